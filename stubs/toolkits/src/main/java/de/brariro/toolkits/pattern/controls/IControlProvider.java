// Stand-in for the toolkits' control provider (de.brariro.toolkits.pattern.controls), written from the project's callers.
package de.brariro.toolkits.pattern.controls;

/**
 * Builds the controls that edit cells of a class.
 */
public interface IControlProvider {

	void setCellClass(Class<?> cellClass);
}
