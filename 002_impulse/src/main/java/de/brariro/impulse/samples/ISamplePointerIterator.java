package de.brariro.impulse.samples;

import de.brariro.impulse.samples.domain.DomainValue;

/**
 * Moves a set of sample pointers together through the positions of their samples.
 */
public interface ISamplePointerIterator {

	boolean hasNext();

	/**
	 * Moves to the next sample position of any pointer and returns it.
	 */
	long next();

	boolean hasPrev();

	/**
	 * Moves to the previous sample position of any pointer and returns it.
	 */
	long prev();

	/**
	 * Moves all pointers to position; with before just ahead of it, so next() finds a sample at
	 * position.
	 */
	void move(DomainValue position, boolean before);

	DomainValue getPosition();

	DomainValue getStart();

	DomainValue getEnd();
}
