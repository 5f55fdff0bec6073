// Stand-in for the toolkits' element listener (de.brariro.toolkits.pattern.element), written from the project's callers.
package de.brariro.toolkits.pattern.element;

/**
 * Observes element modifications.
 */
public interface IElementListener {

	void elementModified(IElementEvent event);
}
