package de.brariro.impulse.samples;

import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.impulse.samples.raw.Logic;
import de.brariro.impulse.samples.raw.Struct;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Formatted and converted access to the members of a value. A member is named by id or index
 * (Integer), name or path (String) or by its descriptor.
 */
public interface IReadableMembers extends IMemberAccess, ISample {

	String formatOf(Object member, String format);

	String fhexOf(Object member);

	String fdecOf(Object member);

	String foctOf(Object member);

	String fbinOf(Object member);

	String fasciiOf(Object member);

	Logic logicValueOf(Object member);

	int logicStateOf(Object member);

	boolean isHighOf(Object member, ILogicDetector logicDetector);

	boolean isLowOf(Object member, ILogicDetector logicDetector);

	boolean isHighOf(Object member);

	boolean isLowOf(Object member);

	boolean booleanValueOf(Object member);

	Number numberValueOf(Object member);

	float floatValueOf(Object member);

	double doubleValueOf(Object member);

	BigDecimal bigDecimalValueOf(Object member);

	long longValueOf(Object member);

	int intValueOf(Object member);

	BigInteger bigIntValueOf(Object member);

	String stringValueOf(Object member);

	Enumeration enumValueOf(Object member);

	byte[] bytesValueOf(Object member);

	Struct structValueOf(Object member);
}
