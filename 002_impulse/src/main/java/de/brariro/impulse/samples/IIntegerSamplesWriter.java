/*
 * Three overloads write one int, one long or a long array at a position, with its tag flag.
 */
package de.brariro.impulse.samples;

/**
 * Writes integers and integer arrays.
 */
public interface IIntegerSamplesWriter extends INumberSamplesWriter {

	boolean write(long position, boolean tag, int value);

	boolean write(long position, boolean tag, long value);

	boolean write(long position, boolean tag, long[] value);
}
