/*
 * Checks that the toll-number record RecordSender writes goes into a file-backed record store and
 * can be read back after a fresh backend is installed. useStoresIn installs a ContextSource host
 * whose record store manager is a FileStoreBackend over the given folder.
 */
package com.app.billing.toll;

import static org.junit.Assert.assertEquals;

import app.storage.FileStoreBackend;
import app.storage.StreamConnection;
import com.app.billing.toll.records.RecordSender;
import com.app.billing.toll.records.TollFreeNumber;
import host.bridge.ContextSource;
import host.bridge.StoreBackend;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TollRecordTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    static void useStoresIn(File folder) {
        final StoreBackend stores = new FileStoreBackend(folder);
        ContextSource.setHost(new ContextSource() {
            // Returns null for every app property and does nothing on destroy; only the store
            // backend matters to these tests.
            protected String getAppProperty(String key) {
                return null;
            }

            protected void notifyDestroyed() {
            }

            protected StoreBackend getRecordStoreManager() {
                return stores;
            }
        });
    }

    /** The toll-number record RecordSender writes is read back from the store reopened. */
    @Test
    public void tollRecordSurvivesReopening() throws Exception {
        useStoresIn(dir.getRoot());
        TollFreeNumber number = new TollFreeNumber();
        number.setPayPrice(200);
        number.setTollNumber("10658888");
        RecordSender.sendRecord(number, "acc", "cat", "2", null, 1);
        number.setPayPrice(400);
        // Sent a second time under the same names, yet the store still holds a single record,
        // carrying the later price of 400.
        RecordSender.sendRecord(number, "acc", "cat", "2", null, 1);

        // Installs a new backend over the same folder, so the read below comes from disk.
        useStoresIn(dir.getRoot());
        StreamConnection store = StreamConnection.open("dcnacccat21", false);
        assertEquals(1, store.getNumRecords());
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        // The record holds an int 0, then the price as an int, then the toll number as UTF.
        assertEquals(0, in.readInt());
        assertEquals(400, in.readInt());
        assertEquals("10658888", in.readUTF());
        store.closeRecordStore();
    }
}
