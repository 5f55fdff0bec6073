package de.brariro.impulse.samples;

import java.util.Iterator;

/**
 * Iterator over group positions with additional group value access.
 * Extends Iterator&lt;Integer&gt; to iterate over group positions.
 */
public interface IGroupIterator extends Iterator<Integer>, IGroupValue {
	
	/**
	 * Check content be next position
	 * @param nextPos next position
	 * @return 'true' If value will change
	 */
	boolean hasNextBefore(long nextPos);

	/**
	 * Get next index
	 * @return index of next sample
	 */
	int getNextIndex();
	
	/**
	 * Get group of next position
	 * @return group id
	 */
	int getNextGroup();
	
	/**
	 * Get next position
	 * @return next position
	 */
	long getNextPosition();
	
	/**
	 * Create a compound value copy
	 * @param compoundDepth new compound depth
	 * @return new instance
	 */
	IReadableGroup compound(int compoundDepth);

	/**
	 * Create a compound value copy with default depth (30)
	 * @return new instance
	 */
	default IReadableGroup compound() {
		// IGroupIterator does not extend IAbstractValueSupply, so it declares its own no-arg
		// compound. This returns IReadableGroup with the same default depth of 30.
		return compound(30);
	}
	
}
