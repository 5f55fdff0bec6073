package de.brariro.impulse.samples;

import de.brariro.impulse.cells.record.RecordSignal;
import de.brariro.impulse.samples.base.PackedSamples;

/**
 * Reads packed samples and follows them while they grow. update returns 1 when the reader took
 * over new content, 0 when nothing changed and -1 when it cannot follow.
 */
public interface ISamplesReader extends IPackedSamples, IReadableSamples {

	/**
	 * Produces content lazily; kept as "producer" data of a signal.
	 */
	interface Producer {
	}

	/**
	 * Fills a signal before its samples are read.
	 */
	interface SignalProducer extends Producer {
		void produceSignal(RecordSignal signal);
	}

	/**
	 * Fills packed samples before they are read.
	 */
	interface SamplesProducer extends Producer {
		void produceSamples(PackedSamples samples);
	}

	/**
	 * Supplies values while they are read.
	 */
	interface ValueProducer extends Producer {
	}

	int update(RecordSignal signal);

	int update(IPackedSamples samples);
}
