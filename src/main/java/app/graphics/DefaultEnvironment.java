/*
 * Environment2 implementation that forwards graphics, text metrics and renderer lookups to the
 * ResourceLoader given at construction, and keeps its own property map. It reports itself as
 * always ready, visible and enabled. release and reset do nothing, and viewport is never assigned
 * here, so getViewport returns null.
 */
package app.graphics;

import emulator.core.device.Environment2;
import emulator.core.device.Graphics;
import emulator.core.device.Renderer;
import emulator.core.device.ResourceLoader;
import emulator.core.device.TextMetricsProvider;
import emulator.core.device.view.Viewport;

import java.util.HashMap;
import java.util.Map;

public class DefaultEnvironment implements Environment2 {

    private Viewport viewport;
    private Map properties;
    private ResourceLoader delegate;

    public DefaultEnvironment(ResourceLoader delegate) {
        this.delegate = delegate;
        this.properties = new HashMap();
    }

    @Override
    public void release() {

    }

    @Override
    public Graphics getGraphics() {
        return delegate.getGraphics();
    }

    @Override
    public TextMetricsProvider getTextMetrics() {
        return delegate.getTextMetrics();
    }

    @Override
    public Renderer getRenderer() {
        return delegate.getRenderer();
    }

    @Override
    public Viewport getViewport() {
        return viewport;
    }

    @Override
    public Map getProperties() {
        return properties;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void reset() {

    }

}
