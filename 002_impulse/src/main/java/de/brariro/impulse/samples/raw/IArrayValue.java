package de.brariro.impulse.samples.raw;

/**
 * A value made of indexed elements.
 */
public interface IArrayValue {

	public int length();

	public Object getArray();

}
