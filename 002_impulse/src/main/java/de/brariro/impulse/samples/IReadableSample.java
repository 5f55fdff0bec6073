package de.brariro.impulse.samples;

/**
 * Interface for readable samples.
 * Combines readable value functionality with sample value access.
 */
public interface IReadableSample extends IReadableValue, ISampleValue {

}
