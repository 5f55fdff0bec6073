package de.brariro.impulse.flux;

import de.brariro.impulse.samples.IRecordProducer;

/**
 * Sees the entries of a flux trace: the parser hands each decoded entry to the handler before it applies the
 * entry to the record.
 */
public interface IFluxHandler {

	/**
	 * An entry of the kind (see {@link FluxParser}) with its decoded fields; changed fields are what the parser applies.
	 */
	void entry(IRecordProducer producer, int kind, Object[] fields);
}
