package de.brariro.impulse.samples;

import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.impulse.samples.raw.Logic;
import de.brariro.impulse.samples.raw.Struct;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Interface for reading sample values in various formats.
 * Provides methods to access values as different data types and formatted representations.
 */
public interface IReadableValue extends IReadableMembers, IAbstractValue {


	/**
	 * Gets the position of this value.
	 *
	 * @return the position as a domain long value
	 */
	DomainLongValue getPosition();

	/**
	 * Gets the value formatted according to the specified format string.
	 *
	 * @param format the format string
	 * @return the formatted value
	 */
	String format(String format);

	/**
	 * Gets the value formatted according to the default format.
	 *
	 * @return the formatted value
	 */
	String defaultFormat();

	/**
	 * Gets the value formatted in hexadecimal.
	 *
	 * @return the hexadecimal formatted value
	 */
	String fhex();

	/**
	 * Gets the value formatted in decimal.
	 *
	 * @return the decimal formatted value
	 */
	String fdec();

	/**
	 * Gets the value formatted in octal.
	 *
	 * @return the octal formatted value
	 */
	String foct();

	/**
	 * Gets the value formatted in binary.
	 *
	 * @return the binary formatted value
	 */
	String fbin();

	/**
	 * Gets the value formatted as ASCII.
	 *
	 * @return the ASCII formatted value
	 */
	String fascii();

	/**
	 * Gets the logic value of this sample.
	 *
	 * @return the logic value
	 */
	Logic logicValue();

	/**
	 * Gets the logic state of this sample.
	 *
	 * @return the logic state
	 */
	int logicState();

	/**
	 * Checks if this value is high using the specified detector.
	 *
	 * @param detector the logic detector
	 * @return true if the value is high
	 */
	boolean isHigh(ILogicDetector detector);

	/**
	 * Checks if this value is high.
	 *
	 * @return true if the value is high
	 */
	boolean isHigh();

	/**
	 * Checks if this value is low using the specified detector.
	 *
	 * @param detector the logic detector
	 * @return true if the value is low
	 */
	boolean isLow(ILogicDetector detector);

	/**
	 * Checks if this value is low.
	 *
	 * @return true if the value is low
	 */
	boolean isLow();

	/**
	 * Gets the value as a Number.
	 *
	 * @return the Number value
	 */
	Number numberValue();

	/**
	 * Gets the value as a float.
	 *
	 * @return the float value
	 */
	float floatValue();

	/**
	 * Gets the value as a double.
	 *
	 * @return the double value
	 */
	double doubleValue();

	/**
	 * Gets the value as a BigDecimal.
	 *
	 * @return the BigDecimal value
	 */
	BigDecimal bigDecimalValue();

	/**
	 * Gets the value as a long.
	 *
	 * @return the long value
	 */
	long longValue();

	/**
	 * Gets the value as an int.
	 *
	 * @return the int value
	 */
	int intValue();

	/**
	 * Gets the value as a BigInteger.
	 *
	 * @return the BigInteger value
	 */
	BigInteger bigIntValue();

	/**
	 * Gets the value as a Struct.
	 *
	 * @return the Struct value
	 */
	Struct structValue();

	/**
	 * Gets the value as a String.
	 *
	 * @return the String value
	 */
	String stringValue();

	/**
	 * Gets the value as an Enumeration.
	 *
	 * @return the Enumeration value
	 */
	Enumeration enumValue();

	/**
	 * Gets the value as a byte array.
	 *
	 * @return the byte array value
	 */
	byte[] bytesValue();



}
