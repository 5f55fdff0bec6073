// Stand-in for the toolkits' registry entry (de.brariro.toolkits.pattern.registry), written from the project's callers.
package de.brariro.toolkits.pattern.registry;

/**
 * One contribution of a plugin.xml: an element below an extension point, with its attributes.
 */
public interface IRegistry {

	String getPoint();

	/** The element name, e.g. "processor". */
	String getName();

	String getAttribute(String name);

	/** The class named by the "class" attribute, or null. */
	Class<?> getClazz();
}
