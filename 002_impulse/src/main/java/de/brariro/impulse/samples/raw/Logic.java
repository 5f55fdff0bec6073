package de.brariro.impulse.samples.raw;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * A logic vector of any width. Each bit holds a state: 0 '0', 1 '1', 2 'x', 3 'z', 4 'l' (weak 0),
 * 5 'h' (weak 1), 6 'u', 7 'w', 8 '-'. As a number the high states (1, h) count as 1 and all
 * others as 0; floatValue and doubleValue are NaN unless every bit is 0, 1, l or h.
 */
public class Logic extends Number {

	public static final String STATES = "01xzlhuw-";

	/**
	 * Set in format0 of a packed value holding one state per nibble instead of one bit per state.
	 */
	public static final byte FORMAT_STATES = 0x10;

	private static final byte[] NOT = { 1, 0, 2, 2, 5, 4, 6, 2, 2 };

	/**
	 * Index 0 is the least significant bit.
	 */
	private final byte[] states;

	public Logic(byte... states) {
		this.states = states;
	}

	/**
	 * Parses "0b" followed by state characters, most significant first, e.g. "0b111000zx".
	 */
	public static Logic parse(String text) {
		String t = text.trim();
		if (!t.startsWith("0b") || t.length() < 3)
			throw new NumberFormatException(text);
		byte[] s = new byte[t.length() - 2];
		for (int i = 0; i < s.length; i++) {
			int state = STATES.indexOf(Character.toLowerCase(t.charAt(t.length() - 1 - i)));
			if (state < 0)
				throw new NumberFormatException(text);
			s[i] = (byte) state;
		}
		return new Logic(s);
	}

	/**
	 * The two's complement bits of the integral value, as many as it needs (64 when negative).
	 */
	public static Logic valueOf(Number n) {
		if (n instanceof Logic)
			return (Logic) n;
		BigInteger b = n instanceof BigInteger ? (BigInteger) n : BigInteger.valueOf(n.longValue());
		byte[] s = new byte[b.signum() < 0 ? Math.max(64, b.bitLength() + 1) : Math.max(1, b.bitLength())];
		for (int i = 0; i < s.length; i++)
			s[i] = (byte) (b.testBit(i) ? 1 : 0);
		return new Logic(s);
	}

	/**
	 * Numbers as valueOf(Number), booleans as one bit, text as parse; null for anything else.
	 */
	public static Logic valueOf(Object o) {
		if (o instanceof Number)
			return valueOf((Number) o);
		if (o instanceof Boolean)
			return new Logic((byte) ((Boolean) o ? 1 : 0));
		return o instanceof String ? parse((String) o) : null;
	}

	/**
	 * Unpacks a value of scale bits: with FORMAT_STATES in format0 one state per nibble (low
	 * nibble first), otherwise one bit per state; bytes little endian, states past len are 0.
	 */
	public static Object expand(int scale, byte format0, byte[] bytes, int pos, int len) {
		boolean nibbles = (format0 & FORMAT_STATES) != 0;
		byte[] s = new byte[scale > 0 ? scale : len * (nibbles ? 2 : 8)];
		for (int i = 0; i < s.length; i++) {
			int at = nibbles ? i >> 1 : i >> 3;
			if (at < len)
				s[i] = (byte) (nibbles ? bytes[pos + at] >> (i & 1) * 4 & 0xf : bytes[pos + at] >> (i & 7) & 1);
		}
		return new Logic(s);
	}

	public static float expandToFloat(int scale, byte format0, byte[] bytes, int pos, int len) {
		return ((Logic) expand(scale, format0, bytes, pos, len)).floatValue();
	}

	/**
	 * The format0 bits of pack(): FORMAT_STATES if a state other than 0 and 1 occurs, else 0.
	 */
	public byte format() {
		for (byte s : states)
			if (s > 1)
				return FORMAT_STATES;
		return 0;
	}

	/**
	 * The packed value as expand reads it with format(), trailing zero bytes left out.
	 */
	public byte[] pack() {
		boolean nibbles = format() != 0;
		byte[] b = new byte[nibbles ? (states.length + 1) / 2 : (states.length + 7) / 8];
		int len = 0;
		for (int i = 0; i < states.length; i++) {
			int at = nibbles ? i >> 1 : i >> 3;
			b[at] |= states[i] << (nibbles ? (i & 1) * 4 : i & 7);
			if (b[at] != 0)
				len = at + 1;
		}
		return Arrays.copyOf(b, len);
	}

	public byte getState(int bit) {
		return states[bit];
	}

	/**
	 * count bits from bit upwards; bits past the width are 0.
	 */
	public Logic extract(int bit, int count) {
		return new Logic(Arrays.copyOfRange(states, bit, bit + count));
	}

	/**
	 * Inverts 0/1 and l/h; u stays, other states become x.
	 */
	public Logic not() {
		byte[] s = new byte[states.length];
		for (int i = 0; i < s.length; i++)
			s[i] = NOT[states[i]];
		return new Logic(s);
	}

	/**
	 * The bits in reverse order.
	 */
	public Logic swap() {
		byte[] s = new byte[states.length];
		for (int i = 0; i < s.length; i++)
			s[i] = states[s.length - 1 - i];
		return new Logic(s);
	}

	/**
	 * True for an equal logic value, or if this is fully defined and has the value of n.
	 */
	public boolean eq(Number n) {
		if (n instanceof Logic)
			return equals(n);
		if (n == null || !isDefined())
			return false;
		if (n instanceof Double || n instanceof Float || n instanceof BigDecimal)
			return doubleValue() == n.doubleValue();
		return bits().equals(n instanceof BigInteger ? n : BigInteger.valueOf(n.longValue()));
	}

	private boolean isDefined() {
		for (byte s : states)
			if (s != 0 && s != 1 && s != 4 && s != 5)
				return false;
		return true;
	}

	/** The integer whose bits are the high states (1, h). */
	public BigInteger bits() {
		BigInteger b = BigInteger.ZERO;
		for (int i = 0; i < states.length; i++)
			if (states[i] == 1 || states[i] == 5)
				b = b.setBit(i);
		return b;
	}

	public String toBinaryString() {
		StringBuilder b = new StringBuilder(states.length);
		for (int i = states.length - 1; i >= 0; i--)
			b.append(STATES.charAt(states[i]));
		return b.toString();
	}

	/**
	 * One digit per bitsPerDigit bits (3 octal, 4 hex), most significant first. A digit with
	 * undefined bits shows their state if all bits share it, else x.
	 */
	public String toMultibitString(int bitsPerDigit) {
		StringBuilder b = new StringBuilder();
		for (int low = (states.length - 1) / bitsPerDigit * bitsPerDigit; low >= 0; low -= bitsPerDigit) {
			Logic digit = extract(low, Math.min(bitsPerDigit, states.length - low));
			String bin = digit.toBinaryString();
			b.append(digit.isDefined() ? Character.forDigit(digit.intValue(), 1 << bitsPerDigit)
					: bin.chars().distinct().count() == 1 ? bin.charAt(0) : 'x');
		}
		return b.toString();
	}

	@Override
	public int intValue() {
		return bits().intValue();
	}

	@Override
	public long longValue() {
		return bits().longValue();
	}

	@Override
	public float floatValue() {
		return (float) doubleValue();
	}

	@Override
	public double doubleValue() {
		return isDefined() ? bits().doubleValue() : Double.NaN;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Logic && Arrays.equals(states, ((Logic) obj).states);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(states);
	}

	@Override
	public String toString() {
		return "0b" + toBinaryString();
	}

}
