/*
 * Default conversions from a raw sample value to the type a caller asks for. numberValue is the
 * hub: the numeric, boolean, logic-state and most enumeration conversions go through it, so a
 * change there moves them all. Text is tried as logic with a "0b" prefix, then as long, then as
 * double. When a value does not convert, the result depends on the type asked for: null for
 * objects, 0 for long and int, NaN for float and double, and -1 for logicState.
 */
package de.brariro.impulse.samples;

import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.impulse.samples.raw.Logic;
import de.brariro.impulse.samples.raw.Struct;
import de.brariro.impulse.samples.raw.StructMember;
import de.brariro.toolkits.core.Utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Converts sample values (numbers, logic, enumerations, text, bytes, structs) into other types.
 * Values that do not convert give null, 0 or NaN.
 */
public interface ISampleConverter {

	default Logic logicValue(Object value) {
		try {
			// An enumeration is reduced to its numeric value first. A NumberFormatException from
			// Logic.valueOf gives null, while other exceptions pass through.
			return Logic.valueOf(value instanceof Enumeration ? ((Enumeration) value).value : value);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The logic state of bit 0 of a logic value, else 1 for a non-zero number and 0 for zero; -1
	 * for no value.
	 */
	default int logicState(Object value) {
		// This is checked before numberValue, so the state comes from the logic itself; isHigh and
		// isLow also accept states 5 and 4, which the number branch never gives.
		if (value instanceof Logic)
			return ((Logic) value).getState(0);
		Number n = numberValue(value);
		// Example: 2.5 gives 1, 0.0 gives 0 and "abc" gives -1; NaN is not equal to 0, so it gives
		// 1.
		return n == null ? -1 : n.doubleValue() != 0 ? 1 : 0;
	}

	default boolean isHigh(Object value, ILogicDetector logicDetector) {
		int state = logicState(value);
		// -1, meaning no value, is neither high nor low.
		return state == 1 || state == 5;
	}

	default boolean isLow(Object value, ILogicDetector logicDetector) {
		int state = logicState(value);
		return state == 0 || state == 4;
	}

	default boolean booleanValue(Object value) {
		if (value instanceof Boolean)
			return (Boolean) value;
		// Only "true" in any letter case, after trimming, is handled here. "false" and other words
		// reach numberValue, which gives null and so false, while "2" parses as a number and gives
		// true.
		if (value instanceof String && "true".equalsIgnoreCase(((String) value).trim()))
			return true;
		Number n = numberValue(value);
		return n != null && n.doubleValue() != 0;
	}

	/**
	 * Numbers as they are, a logic of defined bits as its integer, booleans as 1 or 0,
	 * enumerations as their value, text parsed as integer, float or logic ("0b...").
	 */
	default Number numberValue(Object value) {
		// Only a logic whose doubleValue is not NaN is turned into its bits; any other logic goes
		// on to the checks below.
		if (value instanceof Logic && !Double.isNaN(((Logic) value).doubleValue()))
			return ((Logic) value).bits();
		if (value instanceof Number)
			return (Number) value;
		if (value instanceof Boolean)
			return (Boolean) value ? 1 : 0;
		if (value instanceof Enumeration)
			return ((Enumeration) value).value;
		if (value instanceof String) {
			String s = ((String) value).trim();
			try {
				// Example: "42" gives Long 42, while "4.2" fails Long.valueOf and falls through to
				// Double.valueOf, giving 4.2.
				return s.startsWith("0b") ? Logic.parse(s) : Long.valueOf(s);
			} catch (NumberFormatException e) {
			}
			try {
				return Double.valueOf(s);
			} catch (NumberFormatException e) {
			}
		}
		return null;
	}

	default float floatValue(Object value) {
		Number n = numberValue(value);
		return n != null ? n.floatValue() : Float.NaN;
	}

	default double doubleValue(Object value) {
		Number n = numberValue(value);
		return n != null ? n.doubleValue() : Double.NaN;
	}

	default BigDecimal bigDecimalValue(Object value) {
		Number n = numberValue(value);
		if (n instanceof BigDecimal)
			return (BigDecimal) n;
		if (n instanceof BigInteger)
			return new BigDecimal((BigInteger) n);
		if (n instanceof Double || n instanceof Float)
			return Double.isFinite(n.doubleValue()) ? BigDecimal.valueOf(n.doubleValue()) : null;
		// Other Number types go through longValue, which may drop a fraction.
		return n != null ? BigDecimal.valueOf(n.longValue()) : null;
	}

	default long longValue(Object value) {
		Number n = numberValue(value);
		return n != null ? n.longValue() : 0;
	}

	default int intValue(Object value) {
		Number n = numberValue(value);
		// For a Long above Integer.MAX_VALUE, intValue keeps only the low 32 bits, so 4294967297L
		// gives 1.
		return n != null ? n.intValue() : 0;
	}

	default BigInteger bigIntValue(Object value) {
		Number n = numberValue(value);
		if (n instanceof BigInteger)
			return (BigInteger) n;
		// toBigInteger cuts off the fraction, so 2.7 gives 2.
		if (n instanceof BigDecimal)
			return ((BigDecimal) n).toBigInteger();
		// A Double also goes through longValue, so NaN gives 0 here, while text that does not
		// parse gives null.
		return n != null ? BigInteger.valueOf(n.longValue()) : null;
	}

	default String stringValue(Object value) {
		if (value == null || value instanceof String)
			return (String) value;
		if (value instanceof byte[])
			return new String((byte[]) value, StandardCharsets.UTF_8);
		return Utils.toString(value);
	}

	default Enumeration enumValue(Object value) {
		if (value instanceof Enumeration)
			return (Enumeration) value;
		// Text is excluded, so "3" gives null rather than an enumeration; other numbers become an
		// enumeration holding n.intValue().
		Number n = value instanceof String ? null : numberValue(value);
		return n != null ? new Enumeration(0, n.intValue()) : null;
	}

	default byte[] bytesValue(Object value) {
		if (value instanceof byte[])
			return (byte[]) value;
		// Only byte arrays and text convert; text is encoded as UTF-8.
		return value instanceof String ? ((String) value).getBytes(StandardCharsets.UTF_8) : null;
	}

	default Struct structValue(Object value) {
		if (value instanceof Struct)
			return (Struct) value;
		return value instanceof StructMember[] ? new Struct((StructMember[]) value) : null;
	}
}
