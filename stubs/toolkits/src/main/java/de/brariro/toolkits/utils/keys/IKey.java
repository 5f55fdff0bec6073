// Stand-in for the toolkits' key (de.brariro.toolkits.utils.keys), written from the project's callers.
package de.brariro.toolkits.utils.keys;

/**
 * A decoded licence key: its sections by name.
 */
public interface IKey {

	String get(String section);
}
