/*
 * Adds a per-index size query to the media resource contract.
 */
package app.remote;

import app.media2.MediaResource;

public interface ResourceIndex extends MediaResource {

	public abstract int getSize(int index);
}
