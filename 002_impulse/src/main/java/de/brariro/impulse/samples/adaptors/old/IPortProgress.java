/*
 * Progress monitor that also reports and starts streaming, and reports updating and iterating
 * states.
 */
package de.brariro.impulse.samples.adaptors.old;

import de.brariro.toolkits.pattern.threading.IProgress;

public interface IPortProgress extends IProgress {

	boolean isStreaming();

	void startStreaming();

	boolean isUpdating();

	boolean isIterating();
	
	void doUpdate();

}
