package de.brariro.impulse.samples;

import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.impulse.samples.domain.DomainValue;

/**
 * Pointer interface that extends the definition of {@link IReadableValue} by relative and absolute positions.<br>
 * A pointer has a reference, a current point that can be moved, and an optional delta adjustment.
 */
public interface IPointer extends IReadableSamples, IReadableValue, IAbstractValueSupply {

	/**
	 * Get the referenced samples.
	 * @return the reference
	 */
	ISamples getReference();

	/**
	 * Move to the previous position.
	 *
	 * @return
	 * true if success
	 */
	boolean goPrev() ;

	/**
	 * Move to the next position.
	 *
	 * @return
	 * true if success
	 */
	boolean goNext() ;

	/**
	 * Test if goPrev() can be successful
	 *
	 * @return value of the indication
	 */
	boolean hasPrev() ;

	/**
	 * Test if goNext() can be successful
	 *
	 * @return value of the indication
	 */
	boolean hasNext() ;

	/**
	 * Move to the lowest existing sample.
	 * @return true if successful moved
	 */
	boolean goMin() ;

	/**
	 * Move to the highest existing sample
	 * @return true if successful moved
	 */
	boolean goMax();

	/**
	 * Point to a distinct position
	 *
	 * @param i new position
	 */
	void goPoint(int i);

	/**
	 * Get the actual pointing position.
	 *
	 * @return the actually pointed position
	 */
	int getPoint();

	/**
     * Get the current maximum index of the range.
     *
     * @return the maximum position index
     */
	int getMaxPoint();

	/**
	 * Get the current minimum index of the range.
	 *
	 * @return the minimum index
	 */
	int getMinPoint();

	/**
	 * Inherited from IAbstractMeta and listed here beside the boolean overload. Use that overload
	 * when the relative or absolute choice matters.
	 */
	@Override
	long getPositionAsMultiple();

	/**
	 * Get position relative or absolute
	 * @param absolute
	 * @return position as multiple
	 */
	long getPositionAsMultiple(boolean absolute);

	/**
	 * Keeps the narrower DomainLongValue return from IReadableValue. The boolean overload returns
	 * the wider DomainValue.
	 */
	@Override
	DomainLongValue getPosition();
	
	/**
	 * Get position relative or absolute
	 * @param absolute
	 * @return position
	 */
	DomainValue getPosition(boolean absolute);
	
	/**
	 * Move/shift pointer position by delta 
	 * @param delta value to be set
	 */
	void setDelta(long delta);

	/**
	 * Get a delta adjustment to the pointer.
	 * @return delta value
	 */
	long getDelta();

	/**
	 * @return 'true' if a delta is set
	 */
	boolean hasDelta();

	/**
	 * Set position.
	 *
	 * @param position new position
	 */
	void setPosition(long position);

	/**
	 * Set position.
	 *
	 * @param position new position
	 */
	void setPosition(DomainValue position);
	
	/**
	 * Get a pointer relative to this instance.<br>
	 * @param key position string
	 * @return new pointer instance
	 */
	IPointer relative(String key);
	
	/**
	 * Get a pointer relative to this instance.<br>
	 * @param position new position
	 * @return new pointer instance
	 */
	IPointer relative(DomainValue position);
	
	/**
	 * Get a pointer relative to this instance.<br>
	 * @param position new position
	 * @return new pointer instance
	 */
	IPointer relative(long position);
	
	/**
	 * Redeclared from IReadableValue; formats the value at the current pointer position.
	 */
	@Override
	String format(String format);

	/**
	 * Redeclared from IReadableValue alongside format(String). Both produce text for the value
	 * currently pointed to.
	 */
	@Override
	String defaultFormat();

}
