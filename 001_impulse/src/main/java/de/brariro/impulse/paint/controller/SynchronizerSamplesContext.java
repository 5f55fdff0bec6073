package de.brariro.impulse.paint.controller;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.provider.ISamplesCache;
import de.brariro.impulse.provider.ISamplesContext;
import de.brariro.impulse.provider.ISignalContext;
import de.brariro.impulse.provider.SamplesCache;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.provider.IContext;

/**
 * A special signal sampler for 
 * synchronizers to compute some additional
 * indices which depends on the samples
 * required.
 * 
 * The samples cache must be updated <b>after</b>
 * synchronizer job
 * with method {@link #apply()}.
 * 
 * By default the original context is used.
 *
 */
public class SynchronizerSamplesContext implements ISignalContext, ISamplesContext {

	// the original context
	private IContext original;
	// the samples cache - derived
	private ISamplesCache cache;

	/**
	 * Uses a cache derived at the given level from the original's cache, or a fresh SamplesCache
	 * when the original has none. Writes collect here until apply().
	 */
	public SynchronizerSamplesContext(IContext original, int level) {
	    super();
	    this.original = original;
	    ISamplesCache cache = (original instanceof ISamplesContext) ? ((ISamplesContext) original).getSamplesCache() : null;
	    this.cache = cache != null ? cache.derive(level) : new SamplesCache();
    }
	
	@Override
	public ISamplesCache getSamplesCache() {
		return cache;
	}
	
	@Override
	public ICell getSamplesRoot() {
		// Returns null when the original context is not a samples context.
		return (original instanceof ISamplesContext)? ((ISamplesContext) original).getSamplesRoot() : null;
	}
	
	@Override
	public IRecord.Record getRecord() {
		return (original instanceof ISignalContext)? ((ISignalContext) original).getRecord() : null;
	}
	
	public void apply() {
		// just apply to original
		ISamplesCache cache = (original instanceof ISamplesContext) ? ((ISamplesContext) original).getSamplesCache() : null;
		// Merges the derived cache back into the original's cache. Does nothing when the original
		// has no cache.
		if (cache != null) cache.apply(this.cache);
	}
}
