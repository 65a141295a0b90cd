/*
 * Storage connection whose static open and delete calls go to ContextSource's store backend, so
 * the backend decides which connection object is returned. The instance methods declared here
 * return null or -1, or do nothing, unless the returned object overrides them.
 */
package app.storage;

import host.bridge.ContextSource;

public class StreamConnection {

	public static StreamConnection open(String handle, boolean writable) throws ConnectionException {
		// Whatever the backend's openStore throws passes straight to the caller.
		return ContextSource.getStoreBackend().openStore(handle, writable);
	}

	public ReadableSource createSession(ByteFilter filter, ByteArrayComparator cmp, boolean reverse) throws PermissionException {
		return null;
	}

	public void closeRecordStore() throws PermissionException {
	}

	public int skip(int bytes) throws ProtocolException, PermissionException {
		return -1;
	}

	public void deleteRecord(int id) throws ConnectionException {
	}

	public void setRecord(int id, byte[] buf, int offset, int len) throws ConnectionException {
	}

	public int addRecord(byte[] buf, int offset, int len) throws ConnectionException {
		return -1;
	}

	public void setListener(ChannelListener l) {
	}

	public static void delete(String handle) throws ConnectionException {
		ContextSource.getStoreBackend().deleteStore(handle);
	}

	/**
	 * Always returns -1, never a real record count.
	 */
	public int getNumRecords() throws PermissionException {
		return -1;
	}

	public byte[] getRecord(int id) throws ProtocolException, PermissionException {
		return null;
	}

	public int readBlock(int position, byte[] buf, int len) throws ProtocolException, PermissionException {
		return -1;
	}

	public String getName() throws PermissionException {
		return null;
	}

	public int position() throws PermissionException {
		return -1;
	}

	/**
	 * The flags and binary arguments are ignored; this behaves the same as open(handle, writable).
	 */
	public static StreamConnection openWithOptions(String handle, boolean writable, int flags, boolean binary) throws ConnectionException {
		return open(handle, writable);
	}
}
