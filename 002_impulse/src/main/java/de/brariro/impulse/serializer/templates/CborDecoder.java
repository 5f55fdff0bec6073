package de.brariro.impulse.serializer.templates;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads CBOR data items (RFC 8949) one by one from a stream.
 */
public class CborDecoder {

	private final PushbackInputStream in;

	public CborDecoder(InputStream in) {
		this.in = new PushbackInputStream(in, 1);
	}

	/** The type of the next item without reading it; null at the end of the stream. */
	public CborType peekType() throws IOException {
		int b = in.read();
		if (b < 0)
			return null;
		in.unread(b);
		return CborType.valueOf(b);
	}

	/** The next byte, or -1 at the end of the stream. */
	public int readRawByte() throws IOException {
		return in.read();
	}

	public void unreadByte(int b) throws IOException {
		in.unread(b);
	}

	/** An unsigned or negative integer. */
	public long readInt() throws IOException {
		int b = initial();
		long value = argument(b);
		switch (b >> 5) {
		case 0:
			return value;
		case 1:
			return -1 - value;
		default:
			throw unexpected(b, "integer");
		}
	}

	public long readTag() throws IOException {
		return expect(6, "tag");
	}

	/** The element count of an array, -1 if it is indefinite (ended by a break). */
	public long readArrayLength() throws IOException {
		return expect(4, "array");
	}

	/** The pair count of a map, -1 if it is indefinite (ended by a break). */
	public long readMapLength() throws IOException {
		return expect(5, "map");
	}

	public byte[] readByteString() throws IOException {
		return readString(2, "byte string");
	}

	public String readTextString() throws IOException {
		return new String(readString(3, "text string"), StandardCharsets.UTF_8);
	}

	public boolean readBoolean() throws IOException {
		int b = initial();
		if (b == 0xf4 || b == 0xf5)
			return b == 0xf5;
		throw unexpected(b, "boolean");
	}

	/** A half, single or double precision float. */
	public double readFloat() throws IOException {
		int b = initial();
		switch (b) {
		case 0xf9:
			return half((int) bits(2));
		case 0xfa:
			return Float.intBitsToFloat((int) bits(4));
		case 0xfb:
			return Double.longBitsToDouble(bits(8));
		default:
			throw unexpected(b, "float");
		}
	}

	/** A half precision float (RFC 8949, appendix D). */
	private static double half(int h) {
		int exp = (h >> 10) & 0x1f, mant = h & 0x3ff;
		double v = exp == 0 ? mant * Math.pow(2, -24) : exp == 31 ? mant == 0 ? Double.POSITIVE_INFINITY : Double.NaN : (mant + 1024) * Math.pow(2, exp - 25);
		return (h & 0x8000) != 0 ? -v : v;
	}

	private byte[] readString(int major, String what) throws IOException {
		long length = expect(major, what);
		if (length >= 0) {
			byte[] data = in.readNBytes((int) length);
			if (data.length < length)
				throw new EOFException();
			return data;
		}
		ByteArrayOutputStream chunks = new ByteArrayOutputStream();
		for (int b = in.read(); b != 0xff; b = in.read()) {
			if (b < 0)
				throw new EOFException();
			in.unread(b);
			chunks.write(readString(major, what));
		}
		return chunks.toByteArray();
	}

	/** The argument of an item of the major type; -1 for indefinite length. */
	private long expect(int major, String what) throws IOException {
		int b = initial();
		if (b >> 5 != major)
			throw unexpected(b, what);
		return (b & 0x1f) == 31 ? -1 : argument(b);
	}

	private int initial() throws IOException {
		int b = in.read();
		if (b < 0)
			throw new EOFException();
		return b;
	}

	private long argument(int initial) throws IOException {
		int info = initial & 0x1f;
		if (info < 24)
			return info;
		if (info > 27)
			throw unexpected(initial, "argument");
		return bits(1 << (info - 24));
	}

	private long bits(int bytes) throws IOException {
		long v = 0;
		for (int i = 0; i < bytes; i++)
			v = v << 8 | initial();
		return v;
	}

	private static IOException unexpected(int initial, String what) {
		return new IOException("CBOR: " + what + " expected, found initial byte 0x" + Integer.toHexString(initial));
	}
}
