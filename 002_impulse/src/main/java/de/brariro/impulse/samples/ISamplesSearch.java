package de.brariro.impulse.samples;

import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.toolkits.pattern.threading.IProgress;

/**
 * Searches positions in samples.
 */
public interface ISamplesSearch {

	/**
	 * Told about each position found and about the end of a search.
	 */
	interface FoundListener {
		void handle(boolean finished, DomainValue position, String message);
	}

	/**
	 * Starts a search from a position; false if it could not be started.
	 */
	boolean find(IProgress progress, DomainValue from, boolean reverse, boolean wrap, boolean all, FoundListener listener);
}
