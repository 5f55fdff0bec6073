/*
 * Declares a raw sample value: its member description, identity, type and name data, typed
 * getters, and typed setters for scalars, arrays, structs and struct members.
 */
package de.brariro.impulse.samples;

import de.brariro.impulse.samples.raw.Struct;
import de.brariro.impulse.samples.raw.StructMember;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Marker interface for raw value samples.
 * Provides access to unprocessed sample values.
 */
public interface IRawValue extends ISample {

	/**
	 * The descriptor of the member this value belongs to.
	 */
	IMemberDescriptor getDescriptor();

	ISamplesLegend getLegend();

	int getId();

	int getType();

	int getMainType();

	/**
	 * IMemberDescriptor computes flags of the same names from bits 0x80 and 0x40 of its sample
	 * type.
	 */
	boolean isHidden();

	boolean isValidUntilChange();

	String getName();

	String getPath();

	String getContent();

	String getFormat();

	String defaultFormat();

	Object getValue();

	int getIntValue();

	long getLongValue();

	double getDoubleValue();

	float getFloatValue();

	String getStringValue();

	byte[] getBytesValue();

	/**
	 * The validity flag is kept apart from the value and is changed through setValid.
	 */
	boolean isValid();

	void setValid(boolean valid);

	void setValue(Object value);

	/**
	 * Sets the value; with force also when it equals the current one.
	 */
	void setValue(Object value, boolean force);

	/**
	 * Beside the generic setValue, there is one typed setter for each scalar and array type.
	 */
	void setIntValue(int value);

	void setIntArrayValue(int[] value);

	void setLongValue(long value);

	void setLongArrayValue(long[] value);

	void setBigIntegerValue(BigInteger value);

	void setBigIntegerArrayValue(BigInteger[] value);

	void setDoubleValue(double value);

	void setDoubleArrayValue(double[] value);

	void setFloatValue(float value);

	void setFloatArrayValue(float[] value);

	void setBigDecimalValue(BigDecimal value);

	void setBigDecimalArrayValue(BigDecimal[] value);

	void setStringValue(String value);

	void setStringArrayValue(String[] value);

	void setBytesValue(byte[] value);

	void setStructValue(Struct value);

	void setStructMemberValue(StructMember[] value);
}
