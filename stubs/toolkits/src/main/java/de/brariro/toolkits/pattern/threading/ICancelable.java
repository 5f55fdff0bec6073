// Stand-in for the toolkits' cancelable (de.brariro.toolkits.pattern.threading), written from the project's callers.
package de.brariro.toolkits.pattern.threading;

public interface ICancelable {

	void cancel();
}
