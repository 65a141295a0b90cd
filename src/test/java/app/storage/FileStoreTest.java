/*
 * Runs FileStoreBackend on a fresh temporary folder for each test to check record stores. It
 * covers increasing ids, persistence across a new backend, and the exception type for each misuse.
 */
package app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileStoreTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Records are added, set and deleted by id, ids are not reused, and every change is on disk. */
    @Test
    public void keepsRecordsByIdOnDisk() throws Exception {
        StreamConnection store = new FileStoreBackend(dir.getRoot()).openStore("s", true);
        assertEquals(1, store.addRecord("a".getBytes(), 0, 1));
        // Offset 1 and length 2 of "xbcx" store only "bc", which is what is read back below.
        assertEquals(2, store.addRecord("xbcx".getBytes(), 1, 2));
        store.setRecord(1, "z".getBytes(), 0, 1);
        store.deleteRecord(1);

        // A second backend on the same folder has to read from disk, so this shows the earlier
        // writes were saved. Id 1 stays deleted, and the next id is 3, not 1.
        store = new FileStoreBackend(dir.getRoot()).openStore("s", false);
        assertEquals(1, store.getNumRecords());
        assertArrayEquals("bc".getBytes(), store.getRecord(2));
        assertEquals(3, store.addRecord(new byte[0], 0, 0));
    }

    /** A missing store or record, a closed store and deleting an open store are refused. */
    @Test
    public void refusesWhatARecordStoreRefuses() throws Exception {
        FileStoreBackend backend = new FileStoreBackend(dir.getRoot());
        StreamConnection store = backend.openStore("s", true);
        // Opening a store that is already open returns the same object rather than a second one.
        assertSame(store, backend.openStore("s", false));
        try {
            store.getRecord(7);
            fail();
        } catch (ProtocolException e) {
        }
        try {
            backend.deleteStore("s");
            fail();
        } catch (ConnectionException e) {
        }
        store.closeRecordStore();
        // A second close is accepted; only using the store after it is closed throws.
        store.closeRecordStore();
        try {
            store.getNumRecords();
            fail();
        } catch (PermissionException e) {
        }
        backend.deleteStore("s");
        try {
            backend.openStore("s", false);
            fail();
        } catch (ConnectionException e) {
        }
    }
}
