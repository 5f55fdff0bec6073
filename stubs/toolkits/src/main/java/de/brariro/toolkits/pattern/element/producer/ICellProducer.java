// Stand-in for the toolkits' cell producer (de.brariro.toolkits.pattern.element.producer), written from the project's callers.
package de.brariro.toolkits.pattern.element.producer;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.pattern.threading.Progress;

/**
 * Produces cells. run modes: 0 produces into a new root, 2 into the given base cell, 1 only
 * creates the root and produces nothing.
 */
public interface ICellProducer {

	ICover run(IProgress progress, ICell base, int mode);

	/** Told when a producer flushed new content; changed holds the producer's change bits. */
	@FunctionalInterface
	interface IFlushListener {
		void flushed(Object producer, ICover cover, int changed);
	}

	/** A progress that also listens to the flushes of the producer it is given to. */
	class ProducerProgress extends Progress implements IFlushListener {

		private final IFlushListener listener;

		public ProducerProgress(String label, IFlushListener listener) {
			super(label);
			this.listener = listener;
		}

		@Override
		public void flushed(Object producer, ICover cover, int changed) {
			listener.flushed(producer, cover, changed);
		}
	}
}
