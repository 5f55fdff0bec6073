package de.brariro.impulse.samples.processor;

import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.ISamplesProcessor;
import de.brariro.impulse.samples.base.AdoptedReadableSamples;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.toolkits.core.Assert;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.pageable.Release;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is implementing the basics for a ISamplesProcessor, which derives its samples from one or more sources.
 * It initializes sample type, scale, domain base and range from the properties and the sources, and implements the
 * {@link #update()} handling.
 */
public abstract class AbstractSamplesProcessor extends AdoptedReadableSamples implements ISamplesProcessor, IRegistryDescriptor.DescriptedObject {
	/**
	 * Registry
	 */
	private IRegistryDescriptor.DescriptedObject.DescriptorSet descriptorSet;
	/**
	 * Zero until the first flush, which makes the first progress call always pass.
	 */
	private long lastFlush;


	/**
	 * Default refer flags of a processor.
	 */
	protected static final int REFER = 26816;

	/**
	 * The sources, which should have an identifier.
	 */
	protected Map<Object, IReadableSamples> sources;
	/**
	 * Same order and size as sourceList. A null source keeps a null entry so indexes stay aligned.
	 */
	protected List<SourceRelease> sourceReleases;
	protected List<IReadableSamples> sourceList;

	/**
	 * Whether the end is extended from the sources on update
	 */
	protected boolean updateEndFromSources;
	protected boolean volatileSources;

	protected boolean keepTags;
	protected boolean ignoreNone;
	protected boolean hideIdentical;

	/**
	 * A listener, to observe the changes of the sources.
	 */
	protected ISamples.ISamplesReleasedListener updateListener = (s, r, c) -> update();

	/**
	 * @see de.brariro.impulse.samples.ISamplesOrigin#getMode()
	 */
	@Override
	public int getMode() {
		// Base processors are mode 1. Subclasses return other modes, e.g. 2 for looping.
		return 1;
	}

	/**
	 * Empty constructor
	 */
	public AbstractSamplesProcessor() {
		this.sources = Collections.emptyMap();
		sourceList = Collections.emptyList();
		this.sourceReleases = Collections.emptyList();
	}

	/**
	 * The {@link AbstractSamplesProcessor} constructor. It takes the descriptor, the properties and the
	 * {@link #sources} of this processor.
	 */
	public AbstractSamplesProcessor(ISamplesProcessorDescriptor descriptor, String name, String id, String label, String tags,
			String format, Map<Object, IReadableSamples> sources, IPropertyModel propertyModel, String[][] attributes) {
		super(id, label, tags, format, REFER);
		this.descriptorSet = new IRegistryDescriptor.DescriptedObject.DescriptorSet(descriptor, name, attributes, propertyModel);
		// LinkedHashMap keeps the source order, which sourceList and sourceReleases rely on.
		this.sources = new LinkedHashMap<Object, IReadableSamples>(sources);
		this.sourceList = new ArrayList<IReadableSamples>(sources.values());
		this.sourceReleases = new ArrayList<SourceRelease>();
		for (IReadableSamples source : sources.values()) {
			SourceRelease sourceRelease = source == null ? null : new SourceRelease(source);
			this.sourceReleases.add(sourceRelease);
			if (sourceRelease != null) {
				// One source with a nonzero release is enough to start this processor at release
				// 1.
				if (sourceRelease.release != 0)
					this.release = 1;
				this.volatileSources |= sourceRelease.readable.isVolatile();
			}
		}
	}

	public IRegistryDescriptor.DescriptedObject.DescriptorSet getDescriptorSet() {
		return this.descriptorSet;
	}

	/**
	 * Initializes from properties and sources.
	 */
	protected void init() {
		// Properties are read first. Sources then fill only what is still unset (0, -1 or
		// Unknown).
		preInit();
		initFromSources();

		/*
		 *  Use the loop - as the new reference store
		 */
		if (reference == null && this.getMode()==2 && loopThroughSource() != null)
			setReference(loopThroughSource());

		postInit();
	}

	/**
	 * Default supported types
	 */
	public static boolean supports(Object type, Object context) {
		int myType = type instanceof Integer ? (Integer) type : -1;
		// Accepts only values whose set bits all lie within 0x2001; a non-Integer becomes -1 and
		// fails.
		return myType == (myType & 0x2001);
	}

	
	/**
	 * Provides the default property model
	 */
	public static IPropertyModel getPropertyModel(ISamplesProcessorDescriptor descriptor, Object context) {
		return ISamplesProcessor.getPropertyModel(127);
	}

	

	/**
	 * Initializes the flags, tags, sampleType, scale, format and domain values from the properties
	 */
	protected void preInit() {
		this.keepTags = (Boolean) getTypedProperty("keepTags", Boolean.class);
		this.ignoreNone = (Boolean) getTypedProperty("ignoreNone", Boolean.class);
		this.hideIdentical = (Boolean) getTypedProperty("hideIdentical", Boolean.class);

		if (!isPropertyDefault("tags"))
			this.tags = getProperty("tags");
		if (this.sampleType == 0)
			this.sampleType = (Integer) getTypedProperty("sampleType", Integer.class);
		if (this.scale <= 0)
			this.scale = (Integer) getTypedProperty("scale", Integer.class);

		if (this.format == ISample.FORMAT_DEFAULT)
			this.format = getProperty("format");

		this.scale = (Integer) getTypedProperty("scale", Integer.class);

		// A DomainBase must always be set
		if (this.domainBase == null || this.domainBase == DomainBases.Unknown)
			this.domainBase = DomainBases.parse(getProperty("domainBase"));
		// Range properties are used only while start, end and rate are all still zero.
		if (this.start == 0 && this.end == 0 && this.rate == 0 && this.domainBase != null
				&& this.domainBase != DomainBases.Unknown) {

			this.start = this.domainBase.parseMultiple(getProperty("domainStart"), 15, 0).longValue();
			this.end = this.domainBase.parseMultiple(getProperty("domainEnd"), 15, 0).longValue();
			this.rate = this.domainBase.parseMultiple(getProperty("domainRate"), 15, 0).longValue();
		}
	}

	/**
	 * Initializes the source data base by the accumulated {@link #sources}.
	 * 
	 */
	protected final void initFromSources() {
		Assert.isNotNull(this.sourceList);
		/* define the sample type by sources */
		if (this.sampleType == 0) {
			Integer type = null;
			for (IReadableSamples source : this.sourceList) {
				if (source == null)
					continue;
				// A source of type 0 ends the scan; a type found before it still counts. Mixed
				// types give 0, which leaves sampleType unchanged.
				if (source.getSampleType() == 0) {
					break;
				} else if (type == null)
					type = source.getSampleType();
				else if (!type.equals(source.getSampleType())) {
					type = 0;
					break;
				}
			}
			if (type != null && type != 0)
				this.sampleType = type;
		}

		/* define scale by sources */
		if (this.scale == -1) {
			Integer hScale = null;
			for (IReadableSamples source : this.sourceList) {
				if (source == null)
					continue;
				// Same rule as the type: -1 ends the scan, and differing scales leave the scale at
				// -1.
				if (source.getScale() == -1) {
					break;
				} else if (hScale == null)
					hScale = source.getScale();
				else if (!hScale.equals(source.getScale())) {
					hScale = -1;
					break;
				}
			}
			if (hScale != null && hScale != -1)
				this.scale = hScale;
		}

		/* Define the domain base value by sources */
		if (this.domainBase == null || this.domainBase == DomainBases.Unknown) {
			IDomainBase base = null;
			for (IReadableSamples source : this.sourceList) {
				if (source == null)
					continue;
				if (base == null)
					base = source.getDomainBase();
				else if (!base.equals(source.getDomainBase()))
					return;
			}
			if (base == null || base == DomainBases.Unknown)
				return;
			this.domainBase = base;
			if (this.start == 0 && this.end == 0 && this.rate == 0) {
				this.start = this.domainBase.parseMultiple(getProperty("domainStart"), 15, 0).longValue();
				this.end = this.domainBase.parseMultiple(getProperty("domainEnd"), 15, 0).longValue();
				this.rate = this.domainBase.parseMultiple(getProperty("domainRate"), 15, 0).longValue();
			}
		}

		
		/*
		 *  Define the data base values by sources
		 */
		if ((this.start == 0 && this.end == 0 && this.rate == 0) && this.domainBase != DomainBases.Unknown) {
			// Sentinels. A value that no source replaces leaves the field untouched.
			long start = Long.MAX_VALUE;
			long end = Long.MIN_VALUE;
			long rate = Long.MAX_VALUE;
			for (IReadableSamples source : this.sourceList) {
				if (source == null)
					continue;
				// A source with a different base class ends the scan; later sources are not
				// included.
				if (source.getDomainBase().getClass() != this.domainBase.getClass())
					break;
				// The span covers all sources, with the finest rate. E.g. [0..100] rate 10 and
				// [50..200] rate 5 give start 0, end 200, rate 5.
				long hStart = source.getDomainBase().convertTo(this.domainBase, source.getStartAsMultiple());
				long hEnd = source.getDomainBase().convertTo(this.domainBase, source.getEndAsMultiple());
				long hRate = source.getDomainBase().convertTo(this.domainBase, source.getRateAsMultiple());
				if (hStart < start)
					start = hStart;
				if (hEnd > end)
					end = hEnd;
				if (hRate < rate)
					rate = hRate;
			}
			if (start < Long.MAX_VALUE)
				this.start = start;
			if (end > Long.MIN_VALUE && end >= start)
				this.end = end;
			if (rate < Long.MAX_VALUE)
				this.rate = rate;

			// Only a range taken from sources is extended later by updateInit.
			this.updateEndFromSources = true;
		}

		// Guarantees end >= start, e.g. start 50 and end 0 become end 50.
		if (this.end < this.start)
			this.end = this.start;
	}

	/**
	 * Called at the end of {@link #init()}, after the properties, the sources and an eventual loop
	 * {@link AdoptedReadableSamples#reference} have been evaluated.
	 */
	protected void postInit() {
	}

	protected void updateInit() {
		if (this.updateEndFromSources) {
			long end = this.end;
			for (IReadableSamples source : this.sourceList) {
				if (source == null)
					continue;
				if (source.getDomainBase().getClass() != this.domainBase.getClass())
					break;
				long hEnd = source.getDomainBase().convertTo(this.domainBase, source.getEndAsMultiple());
				// The end only grows. A source ending earlier never shrinks the range.
				if (hEnd > end)
					end = hEnd;

			}
			if (end > this.end && end >= this.start)
				this.end = end;
		}
	}


	/**
	 * In case of a looping sample (mode 2). This implementation should return one of the sources for the reference or
	 * provide a new one.
	 * <p>
	 * Hint: {@link #init()} calls this method to get an initial reference.
	 */
	protected IReadableSamples loopThroughSource() {
		return null;
	};

	@Override
	public long getEndAsMultiple() {
		if ((this.refer & 0x800) != 0) {
			// The flag passed, 2048, is the same bit as 0x800 tested above. The reference's end is
			// used when it is current or can be produced.
			if ((reference != null && !updated) || checkReference(2048)) {
				return reference.getEndAsMultiple();
			} else
				return super.getEndAsMultiple();
		} else
			return super.getEndAsMultiple();
	}

	/**
	 * Updates this processor, if id, label, descriptor and mode match; returns -1 otherwise.
	 */
	@Override
	public synchronized int update(String label, String id, String descriptions, String tags, String properties,
			Map<Object, IReadableSamples> sources, String[][] attributes, int mode) {
		if (!Utils.equals(this.id, id))
			return -1;
		if (!Utils.equals(this.label, descriptions))
			return -1;

		if (descriptorSet == null || descriptorSet.update(label, attributes) != -1) {
			// The requested mode must contain every bit of this processor's mode.
			if ((mode & getMode()) == getMode())
				return update(sources);
		}
		return -1;
	}

	@Override
	public synchronized int update(Map<Object, IReadableSamples> sources) {
		// Any difference in the source map rejects the update with -1.
		if (!Utils.equals(this.sources, sources))
			return -1;
		return update();
	}

	/**
	 * Checks the releases of the sources. Returns -1 if a source is not monotonous, 1 if a source release has changed
	 * (the processor is then updated and released) and 0 otherwise.
	 */
	@Override
	synchronized public int update() {
		int answer = 0;
		boolean sourcesVolatile = false;
		for (SourceRelease sourceRelease : this.sourceReleases) {
			if (sourceRelease == null || sourceRelease.readable == null)
				continue;
			IReadableSamples readable = sourceRelease.readable;
			// Locks the source so its monotony check and release read see the same state.
			synchronized (readable) {
				// A non-monotonous source returns -1 at once. Releases of sources checked earlier
				// keep their new values.
				if (readable.isMonotonous(sourceRelease.release, true)) {
					long newRelease = readable.getRelease();
					answer |= sourceRelease.release != newRelease ? 1 : 0;
					sourceRelease.release = newRelease;
					sourcesVolatile |= sourceRelease.readable.isVolatile();
				} else
					return -1;
			}
		}
		if (answer != 0) {
			// The end is extended before the processor is flagged and a new release is published.
			updateInit();
			updated(true);
			// Recomputed only when a release changed, otherwise the previous flag is kept.
			this.volatileSources = sourcesVolatile;
			this.release(Release.extend(this.release));
			answer = 1;
		}
		return answer;
	}

	public void setAutoUpdate(boolean auto) {
		for (IReadableSamples source : this.sourceList)
			if (source != null)
				if (auto)
					source.addListener(this.updateListener);
				else
					source.removeListener(this.updateListener);
	}

	@Override
	public Map<Object, IReadableSamples> getSources() {
		return this.sources;
	}

	/**
	 * Calls {@link #ensureProduction()}, if the reference is missing or updated, except in loop mode (mode 2).
	 * 
	 */
	@Override
	protected final boolean checkReference(int ifRefer) {
		if (reference == null || updated) {
			// In loop mode (2) the reference comes from loopThroughSource, so nothing is produced
			// here.
			if (getMode()!=2)
				ensureProduction();
		}
		return reference != null;
	}

	/**
	 * This method should create the {@link AdoptedReadableSamples#reference} of this sample.
	 */
	abstract protected void ensureProduction();

	/**
	 * This method must be called during a background calculation. The progress information is updated, but no more
	 * often than every 200 millis.
	 * 
	 * @param progress
	 */
	public final void flushAndSetProgress(IProgress progress) {
		flushAndSetProgress(progress, 0, true);
	}

	/**
	 * This method must be called during a background calculation. The progress information is updated, but no more
	 * often than every 200 millis.
	 * <p>
	 * In case the progress is also a {@link IFlushListener}, the values are flushed to it as well.
	 * 
	 * @param progress
	 */
	public final void flushAndSetProgress(IProgress progress, double diff, boolean checkSettled) {
		long now = Utils.millies();
		// Strict <: a call exactly 200 ms after the last flush is still skipped.
		if (this.lastFlush == 0 || this.lastFlush + 200 < now) {
			if (progress instanceof IFlushListener)
				doFlush((IFlushListener) progress);
			doProgress(progress, diff, checkSettled);
			this.lastFlush = now;
		}
	}

	/**
	 * In case of a sample, which values should be flushed, this method should be implemented to flush the values to
	 * the given listener.
	 * 
	 * @param listener
	 *            the listener
	 * 
	 */
	protected void doFlush(IFlushListener listener) {

	}

	/**
	 * Calls the done method of the given {@link IProgress}, if not null.
	 * <p>
	 * 
	 * @param progress
	 *            the progress
	 * @param done
	 *            the change
	 * @param settled
	 *            the settled flag
	 */
	protected void doProgress(IProgress progress, double done, boolean settled) {
		if (progress != null)
			try {
				// Failures in the progress callback are swallowed so the calculation continues.
				progress.done(done, settled);
			} catch (Throwable e) {
			}
	}

	/**
	 * @see de.brariro.impulse.samples.IReadableSamples#hasChildren()
	 */
	public boolean hasChildren() {
		return false;
	}

	/**
	 * @see de.brariro.impulse.samples.IReadableSamples#getChildren()
	 */
	public List<IReadableSamples> getChildren() {
		return Collections.emptyList();
	}

	/**
	 * @see de.brariro.impulse.samples.IReadableSamples#getSamples(String)
	 */
	public IReadableSamples getSamples(String label) {
		return null;
	}

	/**
	 * Default implementation for equals contract using the class, id, label, source list and domain base.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof AbstractSamplesProcessor))
			return false;
		AbstractSamplesProcessor otherProduction = (AbstractSamplesProcessor) other;
		// Subclasses never equal each other, even with the same id, label and sources.
		if (!Utils.equals(this.getClass(), otherProduction.getClass()))
			return false;
		if (!Utils.equals(this.id, otherProduction.id))
			return false;
		if (!Utils.equals(this.label, otherProduction.label))
			return false;
		if (!Utils.equals(this.sourceList, otherProduction.sourceList))
			return false;
		if (!Utils.equals(this.domainBase, otherProduction.domainBase))
			return false;
		return true;
	}

	class SourceRelease {
		IReadableSamples readable;
		long release;
		int count;

		public SourceRelease(IReadableSamples readable) {
			this.readable = readable;
			// Start values for update(), which compares against these to detect changes.
			this.release = readable.getRelease();
			this.count = readable.getCount();
		}

	}
}
