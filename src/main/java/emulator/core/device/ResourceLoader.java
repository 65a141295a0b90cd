package emulator.core.device;

import java.io.InputStream;

/**
 * What the host hands the device classes: resources, the display, text metrics and input.
 */
public interface ResourceLoader {
    InputStream getResourceAsStream(Class origin, String name);

    /**
     * The device classes use the display, metrics and input they are handed here.
     */
    Graphics getGraphics();

    TextMetricsProvider getTextMetrics();

    Renderer getRenderer();
}
