package de.brariro.impulse.samples;

/**
 * Pointer interface for accessing group samples.
 * Combines readable group, group value supply, and pointer functionality.
 */
public interface IGroupPointer extends IReadableGroup, IGroupValueSupply, IPointer {




}
