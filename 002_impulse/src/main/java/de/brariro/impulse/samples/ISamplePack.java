package de.brariro.impulse.samples;

import java.io.Serializable;

/**
 * A sample in its packed form: format byte, and the value and attachment ranges in a byte array.
 */
public interface ISamplePack extends ISampleMeta, Serializable {

	byte getFormat0();

	byte[] getBytes();

	int getValuePos();

	int getValueLength();

	int getAttachmentsPos();

	int getAttachmentsLength();

	/**
	 * Compares the value class bits (0xd8) of format0 and the value bytes.
	 */
	default boolean equalValue(ISamplePack other) {
		return other != null && (getFormat0() & 0xd8) == (other.getFormat0() & 0xd8)
				&& equalRange(getBytes(), getValuePos(), getValueLength(), other.getBytes(), other.getValuePos(), other.getValueLength());
	}

	default boolean equalAttachments(ISamplePack other) {
		return other != null && equalRange(getBytes(), getAttachmentsPos(), getAttachmentsLength(), other.getBytes(), other.getAttachmentsPos(), other.getAttachmentsLength());
	}

	static boolean equalRange(byte[] a, int posA, int lenA, byte[] b, int posB, int lenB) {
		if (lenA != lenB)
			return false;
		for (int i = 0; i < lenA; i++)
			if (a[posA + i] != b[posB + i])
				return false;
		return true;
	}
}
