/*
 * Holds one shared, eagerly created instance of an ISample implementation that adds no members.
 */
package de.brariro.impulse.samples.format;

import de.brariro.impulse.samples.ISample;

public class OldSampleFormatter implements ISample {
	public static OldSampleFormatter instance = new OldSampleFormatter();

}
