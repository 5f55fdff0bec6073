// Stand-in for the toolkits' late input stream (de.brariro.toolkits.utils.storage), written from the project's callers.
package de.brariro.toolkits.utils.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An input stream opened only on the first read, through prepareStream. With a log file, every
 * byte read is also written to it.
 */
public abstract class LateInputStream extends InputStream {

	protected volatile boolean closed;
	private final File log;
	private InputStream in;
	private OutputStream logOut;
	private boolean prepared;

	public LateInputStream(File log) {
		this.log = log;
	}

	/** Opens the real stream; null means nothing to read. */
	protected abstract InputStream prepareStream();

	private InputStream in() throws IOException {
		if (!prepared && !closed) {
			prepared = true;
			in = prepareStream();
			if (in != null && log != null)
				logOut = new FileOutputStream(log);
		}
		return closed ? null : in;
	}

	@Override
	public int read() throws IOException {
		InputStream s = in();
		int b = s != null ? s.read() : -1;
		if (b >= 0 && logOut != null)
			logOut.write(b);
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		InputStream s = in();
		int n = s != null ? s.read(b, off, len) : -1;
		if (n > 0 && logOut != null)
			logOut.write(b, off, n);
		return n;
	}

	@Override
	public int available() throws IOException {
		InputStream s = in();
		return s != null ? s.available() : 0;
	}

	@Override
	public void close() throws IOException {
		closed = true;
		if (in != null)
			in.close();
		if (logOut != null)
			logOut.close();
	}
}
