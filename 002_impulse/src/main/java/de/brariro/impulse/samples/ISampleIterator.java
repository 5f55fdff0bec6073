package de.brariro.impulse.samples;

import java.util.Iterator;

/**
 * Iterates the samples between two positions; next() returns the index of the next sample and
 * moves this value onto it.
 */
public interface ISampleIterator extends Iterator<Integer>, ISampleValue {

	boolean hasNextBefore(long nextPos);

	int getNextIndex();

	long getNextPosition();

	IReadableSample compound(int compoundDepth);
}
