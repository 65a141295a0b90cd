package app.storage;

import host.bridge.StoreBackend;

import java.io.File;
import java.util.Hashtable;

/**
 * Record stores kept as files NAME.rms in a directory of the app's storage. Opening a store that
 * is open already gives the same store, which stays open until each opening is closed.
 */
public class FileStoreBackend implements StoreBackend {
    final File dir;
    /** open stores by name */
    final Hashtable open = new Hashtable();

    public FileStoreBackend(File dir) {
        this.dir = dir;
    }

    public synchronized StreamConnection openStore(String name, boolean create) throws ConnectionException {
        // A store already open is handed out again, so every opening shares one FileStore.
        FileStore store = (FileStore) open.get(name);
        if (store == null) {
            File file = new File(dir, name + ".rms");
            // A missing file is an error only when create is false.
            if (!file.exists() && !create)
                throw new ConnectionException("No record store " + name);
            store = new FileStore(this, name, file);
            open.put(name, store);
        }
        // Counted on every opening, the first one included.
        store.openCount++;
        return store;
    }

    public synchronized void deleteStore(String name) throws ConnectionException {
        // An open store is never deleted. File.delete also returns false for a missing file, which
        // is reported as no store.
        if (open.containsKey(name))
            throw new ConnectionException("Record store " + name + " is open");
        if (!new File(dir, name + ".rms").delete())
            throw new ConnectionException("No record store " + name);
    }
}
