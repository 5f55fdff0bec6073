// Stand-in for the toolkits' progress status (de.brariro.toolkits.pattern.threading), written from the project's callers.
package de.brariro.toolkits.pattern.threading;

/**
 * Readable state of a progress.
 */
public interface IProgressStatus {

	String getLabel();
}
