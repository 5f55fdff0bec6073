// Stand-in for the toolkits' supports test (de.brariro.toolkits.pattern.general), written from the project's callers.
package de.brariro.toolkits.pattern.general;

/**
 * Tells whether a kind of use (a bit mask or a type) is supported in a context.
 */
public interface ISupports {

	boolean supports(Object type, Object context);

	/** Marks registry objects whose class answers supports statically. */
	interface Static {
	}
}
