package de.brariro.impulse.samples.processor;

import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplesProcessor;

/**
 * Waits for the samples of processors, which produce them in the background as for a viewer.
 */
public final class Production {

	/** The samples once their processor (or the master of a slave) has finished producing. */
	public static <T extends IReadableSamples> T produced(T samples) {
		Object processor = samples instanceof ISamplesProcessor.ISlaveProcessor ? ((ISamplesProcessor.ISlaveProcessor) samples).getSamplesMaster() : samples;
		if (processor instanceof AbstractActiveProcessor) {
			((AbstractActiveProcessor) processor).produce(null, true);
			long until = System.currentTimeMillis() + 10000;
			while (!((AbstractActiveProcessor) processor).isFinished() && System.currentTimeMillis() < until)
				Thread.onSpinWait();
		}
		return samples;
	}
}
