// Stand-in for the toolkits' pageable storage, written from the project's callers.
package de.brariro.toolkits.pattern.pageable;

import java.util.Arrays;

/**
 * Content kept in fragments with ids 0, 1, 2, ...; content is appended to the last fragment. Each
 * fragment has its own release, and the pageable a release over all fragments. Readers lock the
 * pageable to read a release together with its content.
 */
public abstract class Pageable<T> {

	protected long release;
	protected long[] releases = new long[0];

	/**
	 * Pages are held in memory, so there is nothing to map before use.
	 */
	public void open() {
	}

	/**
	 * Ends writing: the content is trimmed to its size and the release is marked final.
	 */
	public synchronized void close() {
		trim();
		release = Release.finalize(release);
	}

	public synchronized void addFragment() {
		releases = Arrays.copyOf(releases, releases.length + 1);
		release = Release.extend(release);
	}

	/**
	 * Appends len bytes of bytes from off to the last fragment.
	 */
	public abstract void extend(byte[] bytes, int off, int len);

	/**
	 * Replaces the content of a fragment; its release and the pageable's count as modified.
	 */
	public abstract void replace(int id, byte[] bytes);

	public abstract T get(int id);

	public abstract byte[] getBytes(int id);

	protected abstract void trim();

	public synchronized int getFragmentCount() {
		return releases.length;
	}

	public synchronized long getFragmentRelease(int id) {
		return id >= 0 && id < releases.length ? releases[id] : 0;
	}

	public synchronized long getRelease() {
		return release;
	}

	public synchronized int[] ids() {
		int[] ids = new int[releases.length];
		for (int i = 0; i < ids.length; i++)
			ids[i] = i;
		return ids;
	}

	protected final void extended(int id) {
		releases[id] = Release.extend(releases[id]);
		release = Release.extend(release);
	}

	protected final void modified(int id) {
		releases[id] = Release.modify(releases[id]);
		release = Release.modify(release);
	}
}
