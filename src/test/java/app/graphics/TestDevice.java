/*
 * Sets up the drawing device the way MidletActivity does, but at any size and without fixing it.
 * It builds a BitmapGraphics surface and fonts from Robolectric's display metrics, plus a
 * DefaultEnvironment over a loader that opens class-path resources.
 */
package app.graphics;

import emulator.core.android.config.Settings;
import emulator.core.device.Platform;
import emulator.core.device.Renderer;
import emulator.core.device.ResourceLoader;
import emulator.core.device.TextMetricsProvider;

import java.io.InputStream;

import org.robolectric.RuntimeEnvironment;

/** Installs a device of the given size, as the host does, for tests that draw without the host. */
public class TestDevice {
    public static void install(int width, int height) {
        Settings.fixedSize = false;
        final TypefaceCache fonts = new TypefaceCache(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
        // A one-slot array lets the loader hand out the surface, which can only be built after the
        // loader because BitmapGraphics takes it.
        final BitmapGraphics[] display = new BitmapGraphics[1];
        ResourceLoader loader = new ResourceLoader() {
            public InputStream getResourceAsStream(Class origin, String name) {
                return res.ResourceLoader.open(origin, name);
            }

            public emulator.core.device.Graphics getGraphics() {
                return display[0];
            }

            public TextMetricsProvider getTextMetrics() {
                return fonts;
            }

            public Renderer getRenderer() {
                return null;
            }
        };
        display[0] = new BitmapGraphics(loader, width, height);
        Platform.setEnvironment(new DefaultEnvironment(loader));
    }
}
