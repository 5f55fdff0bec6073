// Stand-in for the toolkits' enabled flag (de.brariro.toolkits.pattern.general), written from the project's callers.
package de.brariro.toolkits.pattern.general;

public interface IEnabled {

	boolean isEnabled();
}
