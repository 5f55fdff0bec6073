package de.brariro.impulse.samples;

import de.brariro.impulse.samples.raw.Enumeration;

/**
 * Writes events (enumerations of legend domain 0) and event arrays.
 */
public interface IEventSamplesWriter extends ISamplesWriter {

	boolean write(long position, boolean tag, Enumeration[] value);
}
