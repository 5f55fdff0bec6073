// Stand-in for the toolkits' pageable storage (byte fragments), written from the project's callers.
package de.brariro.toolkits.pattern.pageable;

import java.util.Arrays;

/**
 * Pageable of byte arrays. Pages grow by doubling (by four with PageTable boost); get hands out
 * the content of a fragment as an array of its exact size, kept until the fragment changes.
 */
public class BytesPageable extends Pageable<byte[]> {

	private byte[][] pages = new byte[0][];
	private int[] lengths = new int[0];
	private byte[][] views = new byte[0][];

	@Override
	public synchronized void addFragment() {
		super.addFragment();
		int n = releases.length;
		pages = Arrays.copyOf(pages, n);
		lengths = Arrays.copyOf(lengths, n);
		views = Arrays.copyOf(views, n);
		pages[n - 1] = new byte[256];
	}

	@Override
	public synchronized void extend(byte[] bytes, int off, int len) {
		int id = pages.length - 1;
		byte[] page = pages[id];
		int length = lengths[id];
		if (length + len > page.length)
			pages[id] = page = Arrays.copyOf(page, Math.max(length + len, page.length * (PageTable.boost ? 4 : 2)));
		System.arraycopy(bytes, off, page, length, len);
		lengths[id] = length + len;
		views[id] = null;
		extended(id);
	}

	@Override
	public synchronized void replace(int id, byte[] bytes) {
		pages[id] = views[id] = bytes;
		lengths[id] = bytes.length;
		modified(id);
	}

	@Override
	public synchronized byte[] get(int id) {
		if (id < 0 || id >= pages.length)
			return null;
		if (views[id] == null)
			views[id] = pages[id].length == lengths[id] ? pages[id] : Arrays.copyOf(pages[id], lengths[id]);
		return views[id];
	}

	@Override
	public byte[] getBytes(int id) {
		return get(id);
	}

	@Override
	protected void trim() {
		for (int id = 0; id < pages.length; id++)
			pages[id] = get(id);
	}
}
