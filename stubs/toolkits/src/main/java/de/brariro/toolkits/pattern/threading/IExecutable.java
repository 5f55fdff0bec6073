// Stand-in for the toolkits' executable (de.brariro.toolkits.pattern.threading), written from the project's callers.
package de.brariro.toolkits.pattern.threading;

/**
 * A job that runs with a progress.
 */
@FunctionalInterface
public interface IExecutable {

	void execute(IProgress progress);
}
