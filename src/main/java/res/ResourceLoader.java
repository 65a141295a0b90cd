package res;

import java.io.InputStream;

/**
 * Opens the midlet's resources, which lie on the class path under absolute names such as /data/...
 * They are looked up through the midlet's own class loader, whatever class the caller names.
 */
public class ResourceLoader {
    public static InputStream open(Class origin, String name) {
        // origin is unused. A relative name resolves against the res package, not against the
        // caller's package.
        return ResourceLoader.class.getResourceAsStream(name);
    }
}
