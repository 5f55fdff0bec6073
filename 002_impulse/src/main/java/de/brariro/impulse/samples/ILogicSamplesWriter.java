package de.brariro.impulse.samples;

import de.brariro.impulse.samples.raw.Logic;

/**
 * Writes logic vectors of scale bits.
 */
public interface ILogicSamplesWriter extends ISamplesWriter {

	boolean write(long position, boolean tag, Logic value);

	/**
	 * Writes all bits in one state (0 '0', 1 '1', 2 'x', 3 'z', ...).
	 */
	boolean write(long position, boolean tag, byte state);
}
