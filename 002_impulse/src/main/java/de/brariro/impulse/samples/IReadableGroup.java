package de.brariro.impulse.samples;

import de.brariro.impulse.samples.domain.DomainLongValue;

/**
 * Interface for readable group samples.
 * Combines readable value functionality with group value access.
 */
public interface IReadableGroup extends IReadableValue, IGroupValue {

	/**
	 * Gets the last position of this group.
	 *
	 * @return the last position as a domain long value
	 */
	DomainLongValue getLastPosition();

}
