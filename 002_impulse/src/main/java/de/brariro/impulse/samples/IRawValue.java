package de.brariro.impulse.samples;

/**
 * Marker interface for raw value samples.
 * Provides access to unprocessed sample values.
 */
public interface IRawValue extends ISample {
	


}
