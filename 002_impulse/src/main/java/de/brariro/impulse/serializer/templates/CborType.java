package de.brariro.impulse.serializer.templates;

/**
 * The type of a CBOR data item, as its initial byte gives it: the major type (0 unsigned, 1
 * negative, 2 bytes, 3 text, 4 array, 5 map, 6 tag, 7 simple, float or break) and the additional
 * information.
 */
public class CborType {

	private final int major;
	private final int info;

	private CborType(int major, int info) {
		this.major = major;
		this.info = info;
	}

	/** The type of an initial byte; 255 is the break that ends an indefinite item. */
	public static CborType valueOf(int initialByte) {
		return new CborType((initialByte & 0xff) >> 5, initialByte & 0x1f);
	}

	public int getMajorType() {
		return major;
	}

	/** True for the same major type; of major type 7 (simple, float, break) the same item. */
	public boolean isEqualType(CborType other) {
		return other != null && major == other.major && (major != 7 || info == other.info);
	}
}
