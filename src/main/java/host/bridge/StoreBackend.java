/*
 * Lets the midlet open, create or delete the host's named record stores; both calls can fail with
 * ConnectionException.
 */
package host.bridge;

import app.storage.ConnectionException;
import app.storage.StreamConnection;

/**
 * The host's record stores.
 */
public interface StoreBackend {
    StreamConnection openStore(String name, boolean create) throws ConnectionException;

    void deleteStore(String name) throws ConnectionException;
}
