// Stand-in for the toolkits' element event (de.brariro.toolkits.pattern.element), written from the project's callers.
package de.brariro.toolkits.pattern.element;

/**
 * Tells which elements were changed.
 */
public interface IElementEvent {

	/** True if the element (or an element inside it) was modified. */
	boolean hasModificationOf(Object element);
}
