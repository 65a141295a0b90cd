/*
 * Writes one serialized toll-free number into a stream-backed record store. sendRecord gets a
 * connection from openSession and does nothing if it is null. It writes the version, then the full
 * field list only for an older version, and stores the bytes. The connection is closed in a
 * finally block whatever the write did.
 */
package com.app.billing.toll.records;

import app.storage.ConnectionException;
import app.storage.PermissionException;
import app.storage.StreamConnection;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class RecordSender {
    /**
     * On any failure the stack trace is printed and null is returned, so callers must check for
     * null.
     */
    private static StreamConnection openSession(String tollNumberCode, String category, String expectedAmount, String extras, int vers) {
        StreamConnection conn = null;
        try {
            if (expectedAmount == null || expectedAmount.length() == 0) {
                expectedAmount = "00";
            }
            if (extras == null || extras.length() != 0) {
            }
            StringBuffer uri = new StringBuffer();
            // The name joins all parts in order; e.g. code "A1", category "c", empty amount and
            // vers 3 give "dcnA1c003".
            uri.append("dcn").append(tollNumberCode).append(category).append(expectedAmount).append(vers);
            conn = StreamConnection.openWithOptions(uri.toString(), true, 1, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conn;
    }

    public static void sendRecord(TollFreeNumber number, String accountId, String category, String expectedAmount, String extras, int vers) {
        StreamConnection conn = openSession(accountId, category, expectedAmount, extras, vers);
        if (conn != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(number.getVersion());
                // A number at or above vers stores only its version int. Any reader must consume
                // the fields in exactly this write order.
                if (number.getVersion() < vers) {
                    dos.writeInt(number.getPayPrice());
                    dos.writeUTF(number.getTollNumber());
                    dos.writeUTF(number.getPremiumContent());
                    dos.writeUTF(number.getTollPrompt());
                    dos.writeInt(number.getTollNumberCode());
                    dos.writeUTF(number.getTollFreeNumber());
                    dos.writeUTF(number.getFreeContent());
                    dos.writeBoolean(number.isPremium());
                    dos.writeInt(number.getPriority());
                    dos.writeLong(number.getTimestamp());
                }
                byte[] data = baos.toByteArray();
                // An empty store gets a new record; otherwise record 1 is overwritten
                if (conn.getNumRecords() == 0) {
                    conn.addRecord(data, 0, data.length);
                } else {
                    conn.setRecord(1, data, 0, data.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Reached even when serializing or storing threw, because conn is known
                    // non-null inside this branch.
                    conn.closeRecordStore();
                } catch (PermissionException e) {
                    e.printStackTrace();
                } catch (ConnectionException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
