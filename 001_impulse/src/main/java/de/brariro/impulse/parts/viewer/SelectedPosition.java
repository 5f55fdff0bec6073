/*
 * Mutable holder that groups a selected index, its domain position and the samples provider it
 * belongs to.
 */
package de.brariro.impulse.parts.viewer;

import de.brariro.impulse.provider.ISamplesProvider;
import de.brariro.impulse.samples.domain.DomainLongValue;

public class SelectedPosition {

	public int index;
	public DomainLongValue position;
	public ISamplesProvider samplesProvider;
	
}
