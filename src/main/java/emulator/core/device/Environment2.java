/*
 * The device the midlet runs on: its display, text metrics, input, UI factory and properties, plus
 * lifecycle and state checks.
 */
package emulator.core.device;

import emulator.core.device.view.Viewport;

import java.util.Map;

/**
 * The device the midlet runs on.
 */
public interface Environment2 {
    void reset();

    void release();

    Graphics getGraphics();

    TextMetricsProvider getTextMetrics();

    Renderer getRenderer();

    Viewport getViewport();

    Map getProperties();

    boolean isReady();

    boolean isVisible();

    boolean isEnabled();
}
