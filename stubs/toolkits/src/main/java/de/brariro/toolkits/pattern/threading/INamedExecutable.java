// Stand-in for the toolkits' named executable (de.brariro.toolkits.pattern.threading), written from the project's callers.
package de.brariro.toolkits.pattern.threading;

/**
 * A job with a label and a thread priority offset.
 */
public interface INamedExecutable extends IExecutable {

	String getLabel();

	int getPriority();
}
