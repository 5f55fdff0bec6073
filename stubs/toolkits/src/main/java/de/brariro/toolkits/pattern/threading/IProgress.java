// Stand-in for the toolkits' progress (de.brariro.toolkits.pattern.threading), written from the project's callers.
package de.brariro.toolkits.pattern.threading;

/**
 * Progress of a running job: what it is doing, how far it is (0..1) and whether it was canceled.
 */
public interface IProgress {

	/** Asks the job to stop; returns true if it was not canceled before. */
	boolean cancel();

	boolean isCanceled();

	void doing(String what);

	default void done(double done) {
		done(done, false);
	}

	/** Sets the fraction done; settled tells that the value is final for now. */
	void done(double done, boolean settled);

	/** Extends the time the job may take by the given milliseconds. */
	void incTimeout(int millis);
}
