/*
 * Three overloads write one float, one double or a double array at a position, with its tag flag.
 */
package de.brariro.impulse.samples;

/**
 * Writes floats and float arrays.
 */
public interface IFloatSamplesWriter extends INumberSamplesWriter {

	boolean write(long position, boolean tag, float value);

	boolean write(long position, boolean tag, double value);

	boolean write(long position, boolean tag, double[] value);
}
