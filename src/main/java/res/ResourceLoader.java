package res;

import java.io.InputStream;

/**
 * Opens the midlet's resources, which lie on the class path under absolute names such as /data/...
 */
public class ResourceLoader {
    public static InputStream open(Class origin, String name) {
        return origin.getResourceAsStream(name);
    }
}
