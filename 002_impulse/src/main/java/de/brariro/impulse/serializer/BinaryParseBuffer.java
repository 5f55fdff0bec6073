/*
 * Reads binary values from a byte array that can be refilled from an InputStream, tracking the
 * valid bytes (data), a committed read mark (used) and a tentative cursor (pos). A caller starts
 * with begin(), reads through the get, parse and peek methods, then calls end(), which commits pos
 * into used only when the status stayed OK. A parse that ran short can therefore be replayed from
 * the same place once more bytes arrive. When bytes run out, autoFill compacts with clean(), reads
 * more and retries once. insertBytes chains a child buffer that begin() reads first.
 */
package de.brariro.impulse.serializer;

import com.occultusterra.compression.FastLZ;

import de.brariro.toolkits.utils.serializer.ParseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

import kanzi.IndexedByteArray;
import kanzi.function.LZ4Codec;

public final class BinaryParseBuffer {

	/**
	 * Source for refills; the array-based constructors leave it null, so autoFill never reads and
	 * pos(), total() and setPos() are allowed.
	 */
	private final InputStream inputStream;

	public byte[] buffer;

	/**
	 * Capacity that fill may read up to; only resize changes it.
	 */
	int size;

	/**
	 * Count of valid bytes from the start of buffer; no read goes past it.
	 */
	public int data = 0;
	/**
	 * Bytes before this mark belong to a parse that ended OK, and clean() drops them.
	 */
	private int used = 0;
	/**
	 * While set, begin() delegates to this child; the child unlinks itself from its parent once
	 * end() finds it fully consumed.
	 */
	BinaryParseBuffer child;
	BinaryParseBuffer parent;
	/**
	 * begin() resets this to used, and end() commits it only on OK status.
	 */
	public int pos = 0;

	public static final int OK = 0;
	public static final int NOT_ENOUGH_DATA = 1;
	public static final int ERROR = -1;

	/**
	 * True between begin() and end(); clear() does nothing while it is set.
	 */
	private boolean parsing;
	private int status;
	private String statusText;

	/**
	 * Codes accepted by decompressBytes; any other value ends in an "Unsupported compression type"
	 * error.
	 */
	private static final int COMPRESSION_NONE = 0;
	private static final int COMPRESSION_ZLIB = 1;
	private static final int COMPRESSION_GZIP = 2;
	private static final int COMPRESSION_LZ4 = 3;
	private static final int COMPRESSION_LZ4DUO = 4;
	private static final int COMPRESSION_FASTLZ = 5;

	public BinaryParseBuffer(int size) {
		this.size = size;
		this.buffer = new byte[size];
		this.inputStream = null;
	}

	/**
	 * The given array is used directly as fully loaded data, not copied.
	 */
	public BinaryParseBuffer(byte[] buffer) {
		this.size = this.data = buffer.length;
		this.buffer = buffer;
		this.inputStream = null;
	}

	/**
	 * Starts empty; bytes arrive through fill, which autoFill and hasMoreData call.
	 */
	public BinaryParseBuffer(InputStream in, int size) {
		this.size = size;
		this.buffer = new byte[size];
		this.inputStream = in;
	}

	public BinaryParseBuffer(BinaryParseBuffer parent, byte[] buffer) {
		this.size = this.data = buffer.length;
		this.buffer = buffer;
		this.parent = parent;
		this.inputStream = null;
	}

	/**
	 * Replaces any existing child; the next begin() reads these bytes before this buffer's own
	 * data.
	 */
	public void insertBytes(byte[] buffer) {
		child = new BinaryParseBuffer(this, buffer);
	}

	/**
	 * Reads at most the free space size - data after the valid bytes; returns false only at end of
	 * stream, so a zero-byte read still counts as success.
	 */
	public boolean fill(InputStream inputStream) throws IOException {
		int read = inputStream.read(buffer, data, size - data);
		if (read > 0)
			data += read;
		return read != -1;
	}

	/**
	 * Example: data=10, used=6, pos=8 gives data=4, bytes 6..9 moved to 0..3, pos=2 and used=0;
	 * the min guard keeps data from going below zero.
	 */
	public boolean clean() {
		// move the unconsumed bytes to the start of the buffer
		data = data - (used > data ? data : used);
		if (data > 0)
			System.arraycopy(buffer, used, buffer, 0, data);
		pos = pos - used;
		used = 0;
		return true;
	}

	public void clear() {
		if (parsing)
			return;
		data = 0;
		used = 0;
		status = OK;
		child = null;
	}

	public int used() {
		return used;
	}

	/**
	 * Only grows, copying the valid bytes so data and pos keep their meaning; requests not above
	 * buffer.length are ignored.
	 */
	public void resize(int newSize) {
		if (newSize > buffer.length) {
			byte[] newBuf = new byte[newSize];
			System.arraycopy(buffer, 0, newBuf, 0, this.data);
			buffer = newBuf;
			size = newSize;
		}
	}

	/**
	 * Retry callback for autoFill; each reader passes a lambda that calls itself with the same
	 * arguments.
	 */
	@FunctionalInterface
	private interface AutoFill<T> {
		T parse();
	}

	// refills from the input stream and retries the parse once; otherwise flags not enough data
	private <T> T autoFill(AutoFill<T> c, T defaultValue) {
		// With no stream, a refill already running or an earlier failure, nothing is read. The
		// autoFilling flag allows one refill per read, so a value larger than one fill returns the
		// default with NOT_ENOUGH_DATA instead of looping.
		if (inputStream == null || autoFilling || !isOk()) {
			if (isOk())
				setNotEnoughData();
			return defaultValue;
		}
		try {
			autoFilling = true;

			// clean() runs first so the unread tail sits at the buffer start and fill gets the
			// most room; pos shifts along with it.
			if (clean()) {
				if (fill(inputStream)) {
					return c.parse();
				}
			}
		} catch (IOException e) {
			setError("I/O error while reading: " + e.getMessage());
			return defaultValue;
		} finally {
			autoFilling = false;
		}
		// Reached when fill returned false because the stream ended.
		setNotEnoughData();
		return defaultValue;
	}

	boolean autoFilling;

	/**
	 * Descends to the innermost child so inserted bytes are read first; resetting status clears an
	 * earlier NOT_ENOUGH_DATA, and the parse restarts at the committed mark.
	 */
	public BinaryParseBuffer begin() {
		if (child != null)
			return child.begin();
		parsing = true;
		status = OK;
		pos = used;
		return this;
	}

	/**
	 * On failure used stays put, so the next begin() replays the same bytes. A fully consumed
	 * child detaches and ends its parent, which then commits the parent's own pos.
	 */
	public BinaryParseBuffer end() {
		parsing = false;
		if (this.status == OK) {
			used = pos;
			if (parent != null && used >= data && child == null) {
				parent.child = null;
				return parent.end();
			}
		}
		return this;
	}

	public void resetState() {
		status = OK;
	}

	public void setNotEnoughData() {
		status = NOT_ENOUGH_DATA;
	}

	public void setError(String text) {
		status = ERROR;
		this.statusText = text;
	}

	public boolean isOk() {
		return status == OK;
	}

	public boolean isError() {
		return status == ERROR;
	}

	public String getErrorText() {
		return statusText;
	}

	/**
	 * Counts only loaded bytes; it never reads from the stream.
	 */
	public int available() {
		return data - pos;
	}

	public boolean hasMoreData() {
		// An empty window on a stream buffer triggers one clean and fill; if that fails or reads
		// nothing, the result is false.
		if (data - pos <= 0 && inputStream != null) {
			clean();
			try {
				fill(inputStream);
			} catch (IOException e) {
				setError("I/O error while reading: " + e.getMessage());
			}
		}
		return data - pos > 0;
	}

	public int total() {
		// For stream buffers data and pos are relative to the current window, which clean()
		// shifts.
		if (inputStream != null)
			throw new RuntimeException("Not available for stream based parse buffer");
		return data;
	}

	public int pos() {
		if (inputStream != null)
			throw new RuntimeException("Not available for stream based parse buffer");
		return pos;
	}

	public void setPos(int pos) {
		if (inputStream != null)
			throw new RuntimeException("Not available for stream based parse buffer");
		// data itself is allowed and means at the end.
		if (pos < 0 || pos > data)
			throw new RuntimeException("Position out of range");
		this.pos = pos;
	}

	// unsigned variable length value, 7 bits per byte, low bits first
	public long parsePlus() {
		int shift = 0;
		long result = 0;
		int p = pos;
		// Example: bytes 0xAC 0x02 give 0x2C | (0x02 << 7) = 300. If no byte without the 0x80 bit
		// is found before data, pos is untouched and the whole value is reread after a refill.
		while (p < data) {
			byte curByte = buffer[p++];
			result |= (((long) (curByte & 0x7F)) << shift);
			shift += 7;
			if ((curByte & 0x80) == 0) {
				pos = p;
				return result;
			}
		}
		return autoFill(() -> parsePlus(), 0L);
	}

	/**
	 * Byte count parsePlus consumes for value: 1 below 128, 2 up to 16383, and so on; 300 gives 2.
	 */
	public static int plusLen(long value) {
		int bytes = 1;
		for (long l = value; l >= 128; ) {
			l >>>= 7;
			bytes++;
		}
		return bytes;
	}

	public long parseZigzag() {
		long s = parsePlus();
		// Zigzag maps 0, 1, 2, 3 to 0, -1, 1, -2; for s=3 it gives 1 ^ -1 = -2.
		return (s >>> 1) ^ -(s & 1);
	}

	/**
	 * Same 7-bit layout as parsePlus but signed; for example, the single byte 0x7F gives 127 | -(1
	 * << 7) = -1.
	 */
	public long parseSPlus() {
		int shift = 0;
		long result = 0;
		int p = pos;
		while (p < data) {
			byte curByte = buffer[p++];
			result |= (((long) (curByte & 0x7F)) << shift);
			shift += 7;
			if ((curByte & 0x80) == 0) {
				// sign extension from bit 6 of the last byte
				if (shift < 64 && (curByte & 0x40) != 0)
					result |= -(1L << shift);
				pos = p;
				return result;
			}
		}
		return autoFill(() -> parseSPlus(), 0L);
	}

	public long parseLongLE() {
		// If the payload then runs short, pos has already passed the prefix, but end() does not
		// commit it, so the retry rereads from the prefix.
		int unlen = (int) parsePlus();
		if (status != OK)
			return 0L;
		return getLongLE(unlen, true);
	}

	public long parseLongBE() {
		int unlen = (int) parsePlus();
		if (status != OK)
			return 0L;
		return getLongBE(unlen, true);
	}

	public String parseString() {
		int unlen = (int) parsePlus();
		if (status != OK)
			return null;
		return getString(unlen);
	}

	public byte[] parseBytes() {
		int unlen = (int) parsePlus();
		if (status != OK)
			return null;
		return getBytes(unlen);
	}

	public String parseString(char endToken) {
		// Example: bytes 'a', 'b', ',' with ',' as endToken give "ab" and move pos past all three
		// bytes.
		int p = pos;
		int p1 = pos;
		while (p < data) {
			byte curByte = buffer[p++];
			if (curByte == endToken) {
				pos = p;
				return new String(buffer, p1, p - p1 - 1);
			}
		}
		return autoFill(() -> parseString(endToken), null);
	}

	public byte getByte() {
		if (data - pos >= 1) {
			byte value = buffer[pos];
			pos++;
			return value;
		}
		return autoFill(() -> getByte(), (byte) 0);
	}

	public short getShortLE() {
		if (data - pos >= 2) {
			// Bytes 0x34 0x12 give 0x1234; getShortBE reads 0x12 0x34 as the same value.
			short value = (short) (buffer[pos] & 0xFF | (buffer[(pos + 1)] & 0xFF) << 8 & 0xFFFF);
			pos += 2;
			return value;
		}
		return autoFill(() -> getShortLE(), (short) 0);
	}

	public short getShortBE() {
		if (data - pos >= 2) {
			short value = (short) (buffer[(pos + 1)] & 0xFF | (buffer[pos] & 0xFF) << 8 & 0xFFFF);
			pos += 2;
			return value;
		}
		return autoFill(() -> getShortBE(), (short) 0);
	}

	/**
	 * With ext, a set high bit in the last, most significant byte seeds the value with ones.
	 * Example: length 2, bytes 0xFE 0xFF: from -1, (-1<<8)|0xFF = -1, then (-1<<8)|0xFE = -2.
	 */
	public int getIntLE(final int length, final boolean ext) {

		if (length < 0) {
			setError("Invalid length: " + length);
			return 0;
		}
		if (data - pos < length) {
			return autoFill(() -> getIntLE(length, ext), 0);
		}

		final byte[] buffer = this.buffer;
		int p = pos;
		// The cursor moves past the field before the length checks below, so every accepted length
		// consumes its bytes.
		pos += length;

		if (length == 0) {
			return 0;
		}
		if (length > 4) {
			return 0;
		}

		int value = ext & ((buffer[length + p - 1] & 0x80) != 0) ? -1 : 0;
		for (int i = p + length - 1; i >= p; i--) {
			value = value << 8 | (buffer[i] & 0xff);
		}

		return value;
	}

	/**
	 * Example: length 3, bytes 0x01 0x02 0x03 give 0x010203 = 66051; with ext and a first byte of
	 * 0x80 or more, the result is negative.
	 */
	public int getIntBE(final int length, final boolean ext) {
		if (length < 0) {
			setError("Invalid length: " + length);
			return 0;
		}
		if (data - pos < length) {
			return autoFill(() -> getIntBE(length, ext), 0);
		}

		final byte[] buffer = this.buffer;
		int p = pos;
		pos += length;

		if (length == 0) {
			return 0;
		}
		if (length > 4) {
			return 0;

		}
		int value = (ext & ((buffer[p] & 0x80) != 0)) ? -1 : 0;
		for (int i = p; i < p + length; i++) {
			value = value << 8 | (buffer[i] & 0xff);
		}

		return value;
	}

	public long getLongLE(final int length, boolean ext) {

		if (length < 0) {
			setError("Invalid length: " + length);
			return 0L;
		}
		if (data - pos < length) {
			return autoFill(() -> getLongLE(length, ext), 0L);
		}

		final byte[] buffer = this.buffer;
		int p = pos;
		pos += length;

		if (length == 0) {
			return 0L;
		}
		if (length > 8) {
			return 0L;
		}

		long value = ext & ((buffer[length + p - 1] & 0x80) != 0) ? -1L : 0;
		for (int i = p + length - 1; i >= p; i--) {
			// The 0xffL mask keeps each byte unsigned before it is widened and shifted into the
			// long.
			value = value << 8 | (buffer[i] & 0xffL);
		}

		return value;
	}

	public long getLongBE(final int length, final boolean ext) {
		if (length < 0) {
			setError("Invalid length: " + length);
			return 0L;
		}
		if (data - pos < length) {
			return autoFill(() -> getLongBE(length, ext), 0L);
		}

		final byte[] buffer = this.buffer;
		int p = pos;
		pos += length;

		if (length == 0) {
			return 0L;
		}
		if (length > 8) {
			return 0L;
		}
		long value = (ext & ((buffer[p] & 0x80) != 0)) ? -1 : 0;
		for (int i = p; i < p + length; i++) {
			value = value << 8 | (buffer[i] & 0xffL);
		}

		return value;
	}

	public float getFloatLE() {
		if (data - pos >= 4) {
			byte[] data = this.buffer;
			int p = pos;
			pos += 4;
			// The local name data shadows the field and refers to the byte buffer here.
			return Float.intBitsToFloat(data[p] & 0xFF | (data[(p + 1)] & 0xFF) << 8 | (data[(p + 2)] & 0xFF) << 16 | (data[(p + 3)] & 0xFF) << 24);
		}
		return autoFill(() -> getFloatLE(), 0F);
	}

	public float getFloatBE() {
		if (data - pos >= 4) {
			byte[] data = this.buffer;
			int p = pos;
			pos += 4;

			return Float.intBitsToFloat((data[p] & 0xFF) << 24 | (data[(p + 1)] & 0xFF) << 16 | (data[(p + 2)] & 0xFF) << 8 | data[(p + 3)] & 0xFF);
		}
		return autoFill(() -> getFloatBE(), 0F);
	}

	public double getDoubleLE() {
		if (data - pos >= 8) {
			byte[] data = this.buffer;
			int p = pos;
			pos += 8;
			return Double.longBitsToDouble(data[p] & 0xFFL | (data[(p + 1)] & 0xFFL) << 8 | (data[(p + 2)] & 0xFFL) << 16 | (data[(p + 3)] & 0xFFL) << 24
					| (data[(p + 4)] & 0xFFL) << 32 | (data[(p + 5)] & 0xFFL) << 40 | (data[(p + 6)] & 0xFFL) << 48
					| (data[(p + 7)] & 0xFFL) << 56);
		}
		return autoFill(() -> getDoubleLE(), 0D);
	}

	public double getDoubleBE() {
		if (data - pos >= 8) {
			byte[] data = this.buffer;
			int p = pos;
			pos += 8;
			return Double.longBitsToDouble((data[p] & 0xFFL) << 56 | (data[(p + 1)] & 0xFFL) << 48 | (data[(p + 2)] & 0xFFL) << 40 | (data[(p + 3)] & 0xFFL) << 32
					| (data[(p + 4)] & 0xFFL) << 24 | (data[(p + 5)] & 0xFFL) << 16 | (data[(p + 6)] & 0xFFL) << 8 | data[(p + 7)] & 0xFFL);
		}
		return autoFill(() -> getDoubleBE(), 0D);
	}

	/**
	 * new String(byte[], int, int) decodes with the platform default charset. A string longer than
	 * the whole buffer first grows it so a single refill can hold it.
	 */
	public String getString(int length) {
		if (length < 0) {
			setError("Invalid length: " + length);
			return null;
		}
		if (data - pos >= length) {
			String value = new String(buffer, pos, length);
			pos += length;
			return value;
		}
		if (length > size)
			resize(length);
		return autoFill(() -> getString(length), null);
	}

	public byte[] getBytes(int length) {
		if (length < 0) {
			setError("Invalid length: " + length);
			return null;
		}
		if (data - pos >= length) {
			byte[] bytes = new byte[length];
			System.arraycopy(buffer, pos, bytes, 0, length);
			pos += length;
			return bytes;
		}
		if (length > size)
			resize(length);
		return autoFill(() -> getBytes(length), null);
	}

	/**
	 * Fills the whole given array; a null array returns null without changing status.
	 */
	public byte[] getBytes(byte[] bytes) {
		if (bytes == null)
			return null;
		int length = bytes.length;
		if (data - pos >= length) {
			System.arraycopy(buffer, pos, bytes, 0, length);
			pos += length;
			return bytes;
		}
		if (length > size)
			resize(length);
		return autoFill(() -> getBytes(bytes), null);
	}

	public byte[] getBytes(byte[] bytes, int start, int length) {
		// A range that does not fit the target returns null with status unchanged; negative start
		// or length sets ERROR.
		if (bytes == null || length + start > bytes.length)
			return null;
		if (start < 0 || length < 0) {
			setError("Invalid range: " + start + "/" + length);
			return null;
		}
		if (data - pos >= length) {
			System.arraycopy(buffer, pos, bytes, start, length);
			pos += length;
			return bytes;
		}
		if (length > size)
			resize(length);
		return autoFill(() -> getBytes(bytes, start, length), null);
	}

	/**
	 * A short read returns null and leaves the status from getBytes for the caller.
	 */
	public byte[] decompressBytes(int length, int compressed, int uncompressed) {
		byte[] bytes = getBytes(length);
		if (isOk())
			return decompressBytes(bytes, compressed, uncompressed);
		else
			return null;

	}

	/**
	 * Output is sized by the declared uncompressed length. Several error paths set ERROR yet still
	 * return the allocated array, so callers must check isOk() rather than null.
	 */
	public byte[] decompressBytes(byte[] bytes, int compressed, int uncompressed) {
		if (bytes == null || uncompressed <= 0 || uncompressed > Integer.MAX_VALUE) {
			setError("Invalid compressed data or size: " + uncompressed);
			return null;
		}
		final byte[] decompressedBytes = new byte[uncompressed];
		try {
			switch (compressed) {
			case COMPRESSION_NONE: {
				// Uncompressed data must match the declared length exactly.
				if (bytes.length != uncompressed) {
					setError("Uncompressed data size mismatch: expected " + uncompressed + " got " + bytes.length);
					return decompressedBytes;
				}
				System.arraycopy(bytes, 0, decompressedBytes, 0, bytes.length);
				return decompressedBytes;
			}
			case COMPRESSION_FASTLZ: {
				try {
					FastLZ.decompress(bytes, decompressedBytes);
					return decompressedBytes;
				} catch (Exception e) {
					setError("FastLZ decompression error: " + e.getMessage());
					return decompressedBytes;
				}
			}
			case COMPRESSION_ZLIB: {
				Inflater inflater = new Inflater();
				inflater.setInput(bytes);
				int bytesRead;
				try {
					// A single inflate call fills as much of the output as the input allows; each
					// path calls end() to release the Inflater's native resources.
					bytesRead = inflater.inflate(decompressedBytes);
				} catch (DataFormatException e) {
					inflater.end();
					throw e;
				}
				if (inflater.needsInput() && bytesRead < uncompressed) {
					inflater.end();
					setError("Inflater needs more input but no more data available");
					return decompressedBytes;
				}
				inflater.end();
				if (bytesRead != uncompressed) {
					// A stream that ended early but produced bytes comes back as a trimmed array
					// with no error set.
					if (bytesRead > 0 && bytesRead < uncompressed) {
						byte[] exact = new byte[bytesRead];
						System.arraycopy(decompressedBytes, 0, exact, 0, bytesRead);
						return exact;
					}
					setError("Decompression size mismatch. Expected: " + uncompressed + " got: " + bytesRead);
				}
				return decompressedBytes;
			}
			case COMPRESSION_GZIP: {
				try (ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes); GZIPInputStream gzipStream = new GZIPInputStream(byteStream)) {
					int totalBytesRead = 0;
					int bytesRead;

					// GZIPInputStream.read may return fewer bytes than asked, so the loop reads
					// until the output is full or the stream ends.
					while (totalBytesRead < decompressedBytes.length && (bytesRead = gzipStream.read(decompressedBytes, totalBytesRead, decompressedBytes.length - totalBytesRead)) > 0) {
						totalBytesRead += bytesRead;
					}

					if (totalBytesRead != uncompressed) {
						setError("Gzip size mismatch: expected " + uncompressed + " got " + totalBytesRead);
					}

					return decompressedBytes;
				}
			}

			case COMPRESSION_LZ4: {
				try {
					IndexedByteArray srcArray = new IndexedByteArray(bytes, 0);
					IndexedByteArray dstArray = new IndexedByteArray(decompressedBytes, 0);
					LZ4Codec codec = new LZ4Codec();
					// A false result from inverse sets ERROR and returns null.
					if (!codec.inverse(srcArray, dstArray)) {
						setError("LZ4 decompression failed");
						return null;
					}
					return decompressedBytes;
				} catch (Exception e) {
					setError("LZ4 decompression error: " + e.getMessage());
					return decompressedBytes;
				}
			}
			case COMPRESSION_LZ4DUO: {
				try {
					// Example: 100 input bytes and 1000 uncompressed give max(400, 1000 + 3 + 16)
					// = 1019 bytes for the first pass.
					int estimatedFirstSize = Math.max(bytes.length * 4, uncompressed + uncompressed / 255 + 16);
					byte[] intermediate = new byte[estimatedFirstSize];
					IndexedByteArray srcArray = new IndexedByteArray(bytes, 0);
					IndexedByteArray midArray = new IndexedByteArray(intermediate, 0);
					LZ4Codec codec1 = new LZ4Codec();
					if (!codec1.inverse(srcArray, midArray)) {
						throw new ParseException("LZ4DUO first stage decompression failed");
					}
					// The index reached in midArray after the first pass is used as the length, so
					// only that prefix feeds the second pass.
					IndexedByteArray midSrcArray = new IndexedByteArray(java.util.Arrays.copyOf(intermediate, midArray.index), 0);
					IndexedByteArray dstArray = new IndexedByteArray(decompressedBytes, 0);
					LZ4Codec codec2 = new LZ4Codec();
					if (!codec2.inverse(midSrcArray, dstArray)) {
						setError("LZ4DUO second stage decompression failed");
					}

					return decompressedBytes;
				} catch (Exception e) {
					setError("LZ4DUO decompression error: " + e.getMessage());
					return decompressedBytes;
				}
			}
			default: {
				// Caught below and turned into ERROR status with a null result.
				throw new ParseException("Unsupported compression type: " + compressed);
			}
			}
		} catch (DataFormatException e) {
			setError("Data format error during decompression: " + e.getMessage());
		} catch (Exception e) {
			setError("Decompression failed: " + e.getMessage());
		}
		return null;
	}

	public byte peekByte() {
		// Returns the next byte without moving pos.
		if (data - pos >= 1) {
			return buffer[pos];
		}
		return autoFill(() -> peekByte(), (byte) 0);
	}

	public byte peekByte(int pre) {
		if (pre < 0) {
			setError("Invalid offset: " + pre);
			return (byte) 0;
		}
		// Looks pre bytes ahead of pos; pre 0 matches peekByte().
		if (data - pos >= pre + 1) {
			return buffer[pos + pre];
		}
		return autoFill(() -> peekByte(pre), (byte) 0);
	}

	public byte[] peekBytes(int length) {
		if (length < 0) {
			setError("Invalid length: " + length);
			return null;
		}
		if (data - pos >= length) {
			byte[] bytes = new byte[length];
			System.arraycopy(buffer, pos, bytes, 0, length);
			return bytes;
		}
		return autoFill(() -> peekBytes(length), null);
	}

	/**
	 * Each byte this stream hands out is read through this buffer and advances its pos.
	 */
	public InputStream getStream(int size) {
		return new BinaryInputStream(size);
	}

	public void skipBytes(int length) {
		if (length < 0) {
			setError("Invalid length: " + length);
			return;
		}
		// Advances pos without copying; a short buffer gets the same single refill as the readers.
		if (data - pos >= length) {
			pos += length;
			return;
		}
		autoFill(() -> {
			skipBytes(length);
			return null;
		}, null);
	}

	public void close() {
		if (inputStream != null) {
			// Any failure while closing is ignored.
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Stops at size bytes; once that limit is reached or the buffer status is not OK, reads return
	 * -1.
	 */
	class BinaryInputStream extends InputStream {
		private final long size;
		private long bytesRead = 0;

		public BinaryInputStream(long size) {
			this.size = size;
		}

		@Override
		public int read() throws IOException {
			if (bytesRead >= size) {
				return -1;
			}
			byte value = getByte();
			if (!isOk())
				return -1;
			bytesRead++;
			return value & 0xFF;
		}

		@Override
		public int read(byte[] bytes, int start, int length) throws IOException {
			if (bytesRead >= size) {
				return -1;
			}
			// Example: size 10 with 7 already read and a request of 8 reads 3.
			length = (int) Math.min(length, size - bytesRead);
			if (length == 0)
				return -1;
			getBytes(bytes, start, length);
			if (!isOk())
				return -1;
			bytesRead += length;
			return length;
		}
	}
}
