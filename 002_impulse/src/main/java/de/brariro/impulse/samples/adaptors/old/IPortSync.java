/*
 * Gives readable samples per trial id and a sample pointer per stage, and records the synced
 * domain value.
 */
package de.brariro.impulse.samples.adaptors.old;

import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.domain.DomainLongValue;

public interface IPortSync {

	
	public IReadableSamples getReadable(String trialId);

	public ISamplePointer getPointer(String stage);

	public void setSynced(DomainLongValue value);
	

}
