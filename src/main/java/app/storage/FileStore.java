package app.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * One record store of a FileStoreBackend. Records have ids from 1 up; ids are not reused. The file
 * holds the next id, the record count, then each record's id, length and bytes, and is written
 * again after every change.
 */
class FileStore extends StreamConnection {
    final FileStoreBackend backend;
    final String name;
    final File file;
    /**
     * Opens not yet closed. At 0, every operation throws PermissionException.
     */
    int openCount;
    int nextId = 1;
    /** record ids (Integer) and, at the same index, their bytes */
    final Vector ids = new Vector();
    final Vector records = new Vector();

    FileStore(FileStoreBackend backend, String name, File file) throws ConnectionException {
        this.backend = backend;
        this.name = name;
        this.file = file;
        try {
            if (file.exists()) {
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                nextId = in.readInt();
                // Records keep the file's order, with ids and records filled in step.
                for (int n = in.readInt(); n > 0; n--) {
                    ids.addElement(Integer.valueOf(in.readInt()));
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    records.addElement(data);
                }
                in.close();
            } else {
                // A new store is written at once, so its file exists from the first open.
                save();
            }
        } catch (IOException e) {
            throw new ConnectionException(e.toString());
        }
    }

    /** Closes this opening of the store. */
    public void closeRecordStore() throws PermissionException {
        checkOpen();
        // The backend's open table is shared, so the count and the removal are done under its
        // lock. The store leaves the table only on the last close.
        synchronized (backend) {
            if (--openCount == 0)
                backend.open.remove(name);
        }
    }

    /** Deletes record id. */
    public void deleteRecord(int id) throws ConnectionException {
        checkOpen();
        // indexOf throws ProtocolException for an unknown id before anything is removed.
        int i = indexOf(id);
        ids.removeElementAt(i);
        records.removeElementAt(i);
        save();
    }

    /** Replaces record id with len bytes of buf from offset. */
    public void setRecord(int id, byte[] buf, int offset, int len) throws ConnectionException {
        checkOpen();
        // The caller's bytes are copied, so later changes to buf do not reach the record.
        records.setElementAt(copy(buf, offset, len), indexOf(id));
        save();
    }

    /** Adds a record of len bytes of buf from offset and returns its id. */
    public int addRecord(byte[] buf, int offset, int len) throws ConnectionException {
        checkOpen();
        ids.addElement(Integer.valueOf(nextId));
        records.addElement(copy(buf, offset, len));
        // nextId is saved with the file, so ids freed by deleteRecord are never handed out again.
        nextId++;
        save();
        // The id just given to the new record.
        return nextId - 1;
    }

    /** The number of records. */
    public int getNumRecords() throws PermissionException {
        checkOpen();
        return ids.size();
    }

    /** A copy of record id. */
    public byte[] getRecord(int id) throws ProtocolException, PermissionException {
        checkOpen();
        byte[] data = (byte[]) records.elementAt(indexOf(id));
        // Returns a copy, so changing the result does not change the stored record.
        return copy(data, 0, data.length);
    }

    private void checkOpen() throws PermissionException {
        if (openCount == 0)
            throw new PermissionException();
    }

    private int indexOf(int id) throws ProtocolException {
        int i = ids.indexOf(Integer.valueOf(id));
        if (i < 0)
            throw new ProtocolException();
        return i;
    }

    private static byte[] copy(byte[] buf, int offset, int len) {
        byte[] data = new byte[len];
        System.arraycopy(buf, offset, data, 0, len);
        return data;
    }

    private void save() throws ConnectionException {
        try {
            // Rewrites the whole file. The change is already made in memory, so it stays there
            // even if this throws.
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
            out.writeInt(nextId);
            out.writeInt(ids.size());
            for (int i = 0; i < ids.size(); i++) {
                byte[] data = (byte[]) records.elementAt(i);
                out.writeInt(((Integer) ids.elementAt(i)).intValue());
                out.writeInt(data.length);
                out.write(data);
            }
            out.close();
        } catch (IOException e) {
            throw new ConnectionException(e.toString());
        }
    }
}
