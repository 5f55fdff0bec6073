package de.brariro.impulse.samples;

/**
 * Points at one sample of readable samples; its point is the sample index (-1 before the first).
 */
public interface ISamplePointer extends IPointer, IReadableSample, ISampleValueSupply {
}
