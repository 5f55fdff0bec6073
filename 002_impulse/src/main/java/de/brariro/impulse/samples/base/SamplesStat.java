package de.brariro.impulse.samples.base;

/**
 * Statistics over a range of samples, merged from block and fragment summaries. request holds
 * IStatService bits (1 values, 2 tags, 4 change, 8 min and max, 16 median). flags: 1 tagged
 * sample seen, 2 untagged seen, 4 value changed, 8 none seen, 0x10 value seen, 0x20 min and max
 * valid. maxTag is the smallest non-zero tag seen.
 */
public class SamplesStat {

	public final int request;
	public byte flags;
	public byte maxTag;
	public float min, med, max, first, last;
	/**
	 * The reference value: format0 followed by the value bytes.
	 */
	public byte[] value;
	public int count;

	public SamplesStat(int request) {
		this.request = request;
	}

	/**
	 * Merges the summary of count samples.
	 */
	public void apply(byte flags, byte maxTag, float min, float med, float max, int count) {
		if ((flags & 0x20) != 0) {
			if ((this.flags & 0x20) == 0) {
				this.min = min;
				this.med = med;
				this.max = max;
			} else {
				this.min = Math.min(this.min, min);
				this.max = Math.max(this.max, max);
			}
		}
		this.flags |= flags;
		if (maxTag > 0 && (this.maxTag == 0 || maxTag < this.maxTag))
			this.maxTag = maxTag;
		this.count += count;
	}

	/**
	 * Same, for samples that all have the value at pos: it becomes the reference value, or is
	 * compared with it.
	 */
	public void apply(byte flags, byte maxTag, float min, float med, float max, byte[] bytes, int pos, int len, byte format0, int count) {
		apply(flags, maxTag, min, med, max, count);
		if (value == null) {
			value = new byte[len + 1];
			value[0] = format0;
			System.arraycopy(bytes, pos, value, 1, len);
		} else if (!cmpvalue(value, bytes, pos, len, format0))
			this.flags |= 4;
	}

	/**
	 * True when the summary of a range does not answer the request for a part of it.
	 */
	public boolean needDetails(byte flags, byte maxTag, float min, float med, float max, int count) {
		return (request & 4) != 0 && (flags & 4) != 0 || (request & 2) != 0 && (flags & 3) == 3 || (request & 1) != 0 && (flags & 0x18) == 0x18
				|| (request & 0x18) != 0 && min != max;
	}

	public static boolean cmpvalue(byte[] reference, byte[] bytes, int pos, int len, byte format0) {
		if (reference.length != len + 1 || reference[0] != format0)
			return false;
		for (int i = 0; i < len; i++)
			if (reference[i + 1] != bytes[pos + i])
				return false;
		return true;
	}

	public static boolean cmpvalue(byte[] bytes, int posA, int lenA, byte formatA, int posB, int lenB, byte formatB) {
		if (lenA != lenB || formatA != formatB)
			return false;
		for (int i = 0; i < lenA; i++)
			if (bytes[posA + i] != bytes[posB + i])
				return false;
		return true;
	}
}
