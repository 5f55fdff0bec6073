/*
 * Runs a samples processor's production cycle. It works either on the calling thread or as a
 * background task through Actives. Each run calls instatiate on the first pass and reInstatiate
 * afterwards, then the subclass's execute. Volatile sources keep the processor alive, with the
 * output flushed and the release extended. Otherwise the writer is closed, the release finalized
 * and the processor destroyed. The producing field is non-null while a background run is in
 * progress. The finished flag, set only by destroy, stops all later runs.
 */
package de.brariro.impulse.samples.processor;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplesProcessor;
import de.brariro.impulse.samples.ISamplesReader;
import de.brariro.impulse.samples.ISamplesWriter;
import de.brariro.impulse.samples.iterator.DefaultSamplePointerIterator;
import de.brariro.impulse.samples.writer.SamplesWriter;
import de.brariro.toolkits.pattern.pageable.Release;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.pattern.threading.ICancelable;
import de.brariro.toolkits.pattern.threading.INamedExecutable;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.pattern.threading.IProgressStatus;
import de.brariro.toolkits.pattern.threading.Progress;

import java.util.Map;

@SuppressWarnings("unused")
public abstract class AbstractActiveProcessor extends AbstractSamplesProcessor {


	protected boolean instantiated;

	protected DefaultSamplePointerIterator iter;

	protected ISamplesWriter targetWriter;
	protected IProgress producing;
	protected ICancelable updateSchedule;
	protected boolean finished;

	/**
	 * Progress used when the caller supplies none; its flushed callback does nothing.
	 */
	class ProduceProgress extends Progress implements IFlushListener {

		public ProduceProgress(String label) {
			super(label);
		}
		@Override
		public void flushed(ISamplesProcessor processor, long count) { }
	}
	

	public AbstractActiveProcessor() {
	}

	/**
	 * Instantiates a new abstract samples processor.
	 * 
	 * @param descriptor
	 *            the descriptor
	 * @param id
	 *            the id
	 * @param name
	 *            the name
	 * @param description
	 *            the description
	 * @param type
	 *            the type
	 * @param tag
	 *            the tag
	 * @param sources
	 *            the sources
	 * @param model
	 *            the model
	 * @param labels
	 *            the labels
	 */
	public AbstractActiveProcessor(ISamplesProcessorDescriptor descriptor, String id, String name, String description, String type, String tag, Map<Object, IReadableSamples> sources, IPropertyModel model, String[][] labels) {
		super(descriptor, id, name, description, type, tag, sources, model, labels);
	}


	@Override
	public boolean cancel() {
		// Returns false when no progress is being tracked, so there is nothing to cancel.
		if (producing!=null)
			return producing.cancel();
		return false;
	}

	public boolean isCanceled() {
		if (producing!=null)
			return producing.isCanceled();
		return false;
	}

	@Override
	public void ensureProduction() {
		produce(null, true);
	}

	@Override
	public void produce(final IProgress progress, boolean async) {
		// Skips the run if one is already in progress or the processor is destroyed. It also skips
		// once instantiated until an update is pending: after a run clears updated, a second
		// produce call returns at once.
		if (producing != null || finished || (instantiated && !updated))
			return;

		if (async) {
			// A local progress is made only when the caller passes none, and only that local one
			// is started and ended by the task.
			ProduceProgress localProgress=progress!=null ? null : new ProduceProgress("Producing "+getId());
			// Set before the task is scheduled so that produce calls arriving meanwhile see it and
			// return.
			producing=progress!=null ? progress : localProgress;
			
			Actives.run(new INamedExecutable() {
							public String getLabel() {
								return producing instanceof IProgressStatus ? ((IProgressStatus)producing).getLabel() : "Producing";
							}
							public void execute(IProgress executionProgress) {
								try {
									if (localProgress!=null)
										localProgress.start();
									doproduce(true,executionProgress);
								}finally {
									if (localProgress!=null)
										localProgress.end();
									// Cleared in finally so a later produce can run again even
									// after an exception.
									producing = null;
								}
							}
							public int getPriority() {
								return 0;
							}
						}, producing,true);
		}else
			doproduce(false,progress);
	
	}

	/**
	 * Doproduce.
	 * 
	 * @param async
	 *            whether running asynchronously
	 * @param progress
	 *            the progress
	 */
	public void doproduce(boolean async, IProgress progress) {
		
		// Repeats the produce guard because doproduce is public and also runs inline for
		// synchronous calls.
		if (finished || (instantiated && !updated)) return;
		
		try {
			boolean volatileSources=false;
			// Instantiation and the reading and resetting of the update flags happen under the
			// processor's lock.
			synchronized (this) {
				if (!isInstantiated()) {
					if (!instatiate(progress)) {
						setError(I18n.SamplesProcessor_CouldNotBeInstatiated+(getDescription()!=null ? "->"+getDescription() : ""));
						destroy();
						return;
					}
					instantiated = true;
				} else {
					if (!reInstatiate(progress)) {
						setError(I18n.SamplesProcessor_CouldNotBeExecuted);
						destroy();
						return;
					}
				}
				// Snapshot taken under the lock so the decision after execute uses this run's
				// value.
				volatileSources=this.volatileSources;
				// Consumes the pending update, so the next produce waits until the processor is
				// marked updated again.
				updated(false);
			}
			if (execute(progress)) {
				synchronized (this) {
					// A canceled progress makes continueExecution false, so even volatile sources
					// take the closing path and finish the processor for good.
					if (volatileSources && continueExecution()) {
						flush();
						release(Release.extend(release));
					}
					else {
						close();
						// Unlike the volatile path, the extended release is also finalized before
						// destroying.
						release(Release.finalize(Release.extend(release)));
						destroy();
					}
				}
			} else {
				setError(I18n.SamplesProcessor_CouldNotBeExecuted+(getDescription()!=null ? "->"+getDescription() : ""));
				destroy();
				return;
			}
		} catch (Throwable e) {
			SystemLog.error(e);
			setError(I18n.SamplesProcessor_CouldNotBeExecuted+(getDescription()!=null ? "->"+getDescription() : ""));
			destroy();
		} finally {
			// Runs on every exit, including the early returns after errors. The schedule is
			// canceled only once the processor has been destroyed.
			if (finished && updateSchedule != null)
				updateSchedule.cancel();
		}
	}


	protected boolean isInstantiated() {
		return instantiated;
	}

	protected boolean isProducing() {
		return producing != null;
	}

	protected boolean isFinished() {
		return finished;
	}

	
	protected boolean continueExecution() {
		// With no tracked progress, as in a synchronous run without one, execution always
		// continues.
		return producing!=null ? !producing.isCanceled() : true;
	}
	
	/**
	 * Instatiate.
	 * 
	 * @param progress
	 *            the progress
	 * @return true, if successful
	 */
	abstract protected boolean instatiate(IProgress progress);

	/**
	 * Re instatiate.
	 * 
	 * @param progress
	 *            the progress
	 * @return true, if successful
	 */
	protected boolean reInstatiate(IProgress progress) {
		// Relies on iter having been set up by instatiate; this runs on every pass after the
		// first.
		iter.update();
		return true;
	}
	
	/**
	 * Execute.
	 * 
	 * @param progress
	 *            the progress
	 * @return true, if successful
	 */
	abstract protected boolean execute(IProgress progress);

	@Override
	protected void doFlush(IFlushListener listener) {
		// Same steps as the volatile path of doproduce, then the listener receives the new release
		// value.
		flush();
		release(Release.extend(release));
		if (listener != null) {
			listener.flushed(this, release);
		}
	}

	protected void flush() {
		if (targetWriter != null) {
			// Writes up to the iterator's current position for this writer, then refreshes the
			// reader; a null reader is recorded as an error.
			targetWriter.flush(iter.current(targetWriter));
			setReference(((SamplesWriter) targetWriter).flushAndUpdateReader((ISamplesReader) reference));
			if (reference == null)
				setError(I18n.SamplesProcessor_CouldNotBeRead);
		}
	}

	protected void close() {
		if (targetWriter != null) {
			// Closes the writer at the end position before the reader is refreshed one last time.
			targetWriter.close(end);
			setReference(((SamplesWriter) targetWriter).flushAndUpdateReader((ISamplesReader) reference));
			if (reference == null)
				setError(I18n.SamplesProcessor_CouldNotBeRead);
		}
	}



	protected void destroy() {
		// After this produce and doproduce return at once, and flush and close do nothing because
		// the writer is null.
		finished = true;
		targetWriter = null;
		iter = null;
		setAutoUpdate(false);
	}

}
