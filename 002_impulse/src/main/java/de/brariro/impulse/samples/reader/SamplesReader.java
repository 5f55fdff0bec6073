/*
 * Lazily turns the packed fragments of a record signal into parsed samples and groups, and answers
 * index, position, value, group and statistics queries over them. Each update that reports changes
 * bumps a generation counter, and any reader whose settled generation lags calls ensureSettled
 * first, which syncs the fragment readers with the signal's fragment ids and releases and settles
 * them in order. Individual samples and groups then come from two direct-mapped caches of 256
 * slots, parsed onward from a cached predecessor or from the start of the fragment holding them.
 * The two inner iterators walk samples by position and group starts by layer over the same caches.
 * Locks are taken on this reader first and then on the underlying samples.
 */
package de.brariro.impulse.samples.reader;

import de.brariro.impulse.cells.record.RecordSignal;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.IGroupIterator;
import de.brariro.impulse.samples.IMemberDescriptor;
import de.brariro.impulse.samples.IPackedSamples;
import de.brariro.impulse.samples.IReadableGroup;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.ISampleIterator;
import de.brariro.impulse.samples.ISamplePack;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.ISamplesCharacteristic;
import de.brariro.impulse.samples.ISamplesReader;
import de.brariro.impulse.samples.IStatService;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.base.SamplesStat;
import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.toolkits.pattern.systemLog.SystemLog;

import java.util.Collections;
import java.util.List;

public class SamplesReader extends PackedSamples implements ISamplesReader {
	/**
	 * Must stay a power of two so that CACHE_MASK acts as a modulo: index 300 lands in slot 300 &
	 * 255 = 44, and index 556 shares that slot.
	 */
	final static int CACHE_LINES = 256;
	final static int CACHE_MASK = CACHE_LINES - 1;

	/**
	 * Generation counter; it starts at 1 while settled starts at 0, so a new reader reports
	 * isUpdated and settles on first access, and every update that reports changes increments it.
	 */
	protected int updated = 1;
	/**
	 * The value of updated captured when the last ensureSettled run began, stored whether that run
	 * succeeded or not.
	 */
	private int settled;
	private int groups;
	/**
	 * Created on the first ensureSettled call and kept in the same order as the ids of the
	 * underlying samples.
	 */
	private Fragments<SamplesFragmentReader> fragments;
	private IParsedSample sampleCache[];
	private IParsedGroup groupCache[];
	/**
	 * Last sample parsed by any lookup; position lookups on discrete data continue scanning from
	 * it.
	 */
	private IParsedSample lastCachedSample;

	IStatService stat;

	public SamplesReader(RecordSignal samples) {
		super(samples);
		initCache();
	}

	public SamplesReader(PackedSamples samples) {
		super(samples);
		initCache();
	}

	/**
	 * Holds this reader's lock and then the signal's lock so the parent update and the release
	 * check see the same state. Cached samples are invalidated only when the release did not
	 * advance monotonously; otherwise they are kept, and the bumped counter makes the next access
	 * re-settle.
	 */
	public synchronized int update(RecordSignal samples) {
		synchronized (samples) {
			int changed = super.update(samples);
			if (changed > 0) {
				// invalidate cached samples only if update was not monotonous
				if (!ISamplesCharacteristic.isMonotonous(getRelease(), samples.getRelease(), false))
					invalidateCache();
				updated++;
				release(samples.release);
			}
			return changed;
		}
	}

	/**
	 * Same sequence as the RecordSignal variant, with the release read through getRelease.
	 */
	public synchronized int update(IPackedSamples samples) {
		synchronized (samples) {
			int changed = super.update(samples);
			if (changed > 0) {
				// invalidate cached samples only if update was not monotonous
				if (!ISamplesCharacteristic.isMonotonous(getRelease(),samples.getRelease(),false))
					invalidateCache();
				updated++;
				release(samples.getRelease());
			}
			return changed;
		}
	}

	public final boolean isUpdated() {
		return updated > settled;
	}

	public final boolean isSettled() {
		return settled > 0;
	}

	/**
	 * Brings the fragment readers in line with the current data and checks that their counts add
	 * up to count, returning false and setting an error on any mismatch. A failed run is not
	 * repeated until another update arrives, because settled is set in the finally block even on
	 * failure.
	 */
	protected final boolean ensureSettled() {
		if (isError() && settled == updated)
			return false;
		boolean valid = false;
		// Captured before the work so that settled records the generation this run was based on.
		int current = updated;
		try {

			if (fragments == null)
				fragments = new Fragments<SamplesFragmentReader>();
			clearError();
			if (samples != null) {
				synchronized (samples) {
					int[] ids = samples.ids();
					// Existing readers must match a prefix of the current ids; more readers than
					// ids means fragments disappeared, which is rejected.
					if (fragments.size() > ids.length) {
						SystemLog.error((Object) "Invalid fragment size");
						return false;
					}
					for (int i = 0; i < fragments.size(); i++) {
						SamplesFragmentReader freader = fragments.get(i);
						int fragment = ids[i];
						if (freader == null || freader.getFragmentId() != fragment) {
							SystemLog.error((Object) "Invalid fragments");
							return false;
						}
						// A changed fragment release is accepted only when it progressed
						// monotonously, and the reader is then marked to re-settle; anything else
						// fails the whole settlement.
						long rel = samples.getFragmentRelease(fragment); 
						if (freader.getRelease() != rel) {
							if (!ISamplesCharacteristic.isMonotonous(fragments.getRelease(i),rel,true)) {
								SystemLog.error((Object) "Fragments are not monotonous");
								return false;
							}
							freader.needToSettle();
						}
					}
					// Ids beyond the known readers become new readers, which start unsettled.
					for (int i = fragments.size(); i < ids.length; i++) 
						fragments.add(new SamplesFragmentReader(ids[i]),false);
				}
			}

			// With no fragments the data must be empty, so any positive count is an error.
			if (fragments.size() == 0) {
				if (count > 0) {
					SystemLog.error((Object) "Invalid count");
					return false;
				}
				groups = 0;
				valid = true;
				return true;
			}

			// Running state handed from one fragment to the next: start position, delta, layers,
			// first sample index (fsc) and first group (fsg).
			long fstart = start;
			long fsdelta = 0;
			int[] fslayers = null;
			int fsc = 0;
			int fsg = 0;

			boolean complex = false;
			int blocks = 0;
			for (int i = 0; i < fragments.size(); i++) {
				SamplesFragmentReader freader = fragments.get(i);
				if (freader.needsSettlement()) {
					if (!freader.ensureSettled(fsc, fsg, fstart, fsdelta, fslayers)) {
						if (freader.getError() == null)
							SystemLog.error((Object) "Could not settle fragment", freader.getError());
						setError(freader.getError());
						return false;
					}
				}

				// Records the last fragment reached; lookups and iterators only go up to this
				// index.
				fragments.max = i;

				// Layout is marked complex when fragments differ in block count or when a
				// non-final fragment is not exactly full: with 4 blocks a full fragment holds 1024
				// samples, so one holding 1000 sets complex.
				if (i == 0)
					blocks = freader.getBlocksPerFragment();
				else if (blocks != freader.getBlocksPerFragment())
					complex = true;
				if (i < fragments.size() - 1 && (blocks * 256) != freader.getCount())
					complex = true;

				fsc += freader.getCount();
				fsg += freader.getGroups();
				// Discrete data starts the next fragment at the previous fragment's last position;
				// continuous data advances by count times rate, so 1024 samples at rate 10 move
				// the start by 10240.
				if(isDiscrete()) 
					fstart = freader.getLast();
				else 
					fstart += freader.getCount() * rate;
				fsdelta = freader.getLastDelta();
				fslayers = freader.getLastLayers();
				// Stops once the summed counts reach count, leaving any later fragments unsettled.
				if (fsc >= count)
					break;
			}

			// Ending with fewer summed samples than count, or more from the last fragment, fails
			// settlement.
			if (count != fsc) {
				SystemLog.error((Object) "Size does not match");
				return false;
			}

			groups = fsg;
			fragments.complex = complex;
			fragments.blocksPerFragment = blocks;
			valid = true;
			return true;

		} catch (Throwable e) {
			SystemLog.error(e);
			setError(e.getMessage());
			return false;
		} finally {
			settled = current;
			// Guarantees that every failing path leaves an error message, using a generic one when
			// none was set.
			if (!valid && !isError())
				setError(I18n.General_Error);
		}

	}

	private void initCache() {
		sampleCache = new IParsedSample[CACHE_LINES];
		groupCache = new IParsedGroup[CACHE_LINES];
		clearCache();
	}

	/**
	 * Fills every slot with the sentinels so lookups can call isValid on a slot without a null
	 * check.
	 */
	private void clearCache() {
		for (int i = 0; i < sampleCache.length; i++)
			sampleCache[i] = NONESAMPLE;
		for (int i = 0; i < groupCache.length; i++)
			groupCache[i] = NONEGROUP;
		lastCachedSample = NONESAMPLE;
	}

	/**
	 * Marks parsed entries invalid in place instead of replacing them; sentinel entries are left
	 * as they are.
	 */
	private void invalidateCache() {
		for (int i = 0; i < sampleCache.length; i++)
			if (sampleCache[i] instanceof ParsedFragment.ParsedSample)
				((ParsedFragment.ParsedSample) sampleCache[i]).invalidate();
		for (int i = 0; i < groupCache.length; i++)
			if (groupCache[i] instanceof ParsedFragment.ParsedGroup)
				((ParsedFragment.ParsedGroup) groupCache[i]).invalidate();
	}

	/**
	 * Unlocked fast path first, then under the lock it settles if needed and checks the slot
	 * again, since another thread may have filled it meanwhile. Failing a hit, it parses forward
	 * from a cached predecessor, else from the fragment containing idx; any result goes into the
	 * slot and lastCachedSample, and NONESAMPLE is returned when nothing resolves.
	 */
	private IParsedSample resolveSample(int idx) {
		IParsedSample sample = sampleCache[idx & CACHE_MASK];
		if (sample.isValid(idx))
			return sample;

		synchronized (this) {
			if (settled < updated)
				if (!ensureSettled())
					return NONESAMPLE;

			sample = sampleCache[idx & CACHE_MASK];
			if (sample.isValid(idx))
				return sample;

			// continue parsing from a cached predecessor (idx - 1, else idx - 2)
			int prev = idx - 1;
			// When slot idx - 1 does not hold that index, idx - 2 is tried; for idx 0 the masked
			// slots are 255 and 254.
			if (!(sample = sampleCache[prev & CACHE_MASK]).isValid(prev)) 
				sample = sampleCache[--prev & CACHE_MASK];

			if (sample.isValid(prev)) {
				if ((sample = sample.getFragment().resolveSample(sample, idx)) != null) {
					sampleCache[idx & CACHE_MASK] = lastCachedSample = sample;
					return sample;
				}
			}

			SamplesFragmentReader freader = fragments.fragmentAtIdx(idx);
			if (freader != null && (freader.isValid() || freader.makeValid())) {
				if ((sample = freader.resolveSample(null, idx)) != null) {
					sampleCache[idx & CACHE_MASK] = lastCachedSample = sample;
					return sample;
				}
			}

		}
		return NONESAMPLE;
	}

	/**
	 * On continuous data the index is computed directly: start 1000, rate 10 and position 1055
	 * give (1055 - 1000) / 10 = 5, and indexes past the end are clamped to count - 1. Discrete
	 * data is searched under the lock, first from lastCachedSample and then from the fragment
	 * covering the position.
	 */
	private IParsedSample resolveSample(long position, long after) {
		if (isContinuous()) {
			if (rate <= 0 || position < start)
				return NONESAMPLE;
			int idx = (int) ((position - start) / rate);
			if (idx < 0)
				idx = -1;
			if (idx >= count)
				idx = count - 1;
			return resolveSample(idx);
		}
		synchronized (this) {
			if (settled < updated)
				if (!ensureSettled())
					return NONESAMPLE;

			IParsedSample sample = lastCachedSample;
			if (sample.isValid()) {
				if ((sample = sample.getFragment().resolveSample(sample, position, after, false)) != null) {
					lastCachedSample = sample;
					return sample;
				}
			}

			SamplesFragmentReader freader = fragments.fragmentAtUnits(position);
			if (freader != null && (freader.isValid() || freader.makeValid())) {
				if ((sample = freader.resolveSample(null, position, after, true)) != null) {
					lastCachedSample = sample;
					return sample;
				}
			}
		}
		return NONESAMPLE;
	}

	/**
	 * Finds the first sample of group grp, then builds and caches the whole group through
	 * resolveGroup(IParsedSample). The first sample is reached from a cached preceding group that
	 * has an initial sample when possible, otherwise from the fragment where the group begins.
	 */
	private IParsedGroup resolveGroup(int grp, boolean inclUpdate) {
		IParsedGroup group = groupCache[grp & CACHE_MASK];
		if (group.isValid(grp))
			return group;

		synchronized (this) {
			if (settled < updated)
				if (!ensureSettled())
					return NONEGROUP;

			group = groupCache[grp & CACHE_MASK];
			if (group.isValid(grp))
				return group;

			// continue from a cached predecessor group
			int prev = grp - 1;
			// Steps back to the slot for grp - 2 only when the grp - 1 slot is invalid and still
			// reports an initial sample.
			if (!(group = groupCache[prev & CACHE_MASK]).isValid(prev) && group.hasInitial())
				group = groupCache[--prev & CACHE_MASK];

			IParsedSample sample = null;
			if (group.isValid(prev) && group.hasInitial()) {
				sample = group.parsedAt(0);
				sample = sample != null ? (sample.getFragment().resolveGroupSample(sample, grp, true)) : null;
				if (sample != null)
					sampleCache[sample.getIndex() & CACHE_MASK] = lastCachedSample = sample;
			}

			if (sample == null) {
				SamplesFragmentReader freader = fragments.fragmentAtGroupFirst(grp);
				if (freader != null && (freader.isValid() || freader.makeValid())) {
					sample = freader.resolveGroupSample(null, grp, true);
					if (sample != null)
						sampleCache[sample.getIndex() & CACHE_MASK] = lastCachedSample = sample;
				}
			}

			return sample != null ? resolveGroup(sample) : NONEGROUP;

		}

	}

	/**
	 * Starts the group from its first sample and, unless that sample has order 3, collects the
	 * following samples of the same group fragment by fragment up to fragments.max. Within a
	 * fragment collection stops at the first missing sample or at a sample of order 2; each
	 * collected sample is also placed in the sample cache.
	 */
	private IParsedGroup resolveGroup(IParsedSample sample) {
		synchronized (this) {
			if (settled < updated)
				if (!ensureSettled())
					return NONEGROUP;

			IParsedGroup grp = sample.toGroup();

			if (sample.getOrder() != 3) {
				int frgIndex = fragments.indexOf(sample.getFragment());
				IParsedSample grSample = sample;
				for (int i = frgIndex; i <= fragments.max(); i++) {
					SamplesFragmentReader freader = fragments.get(i);
					while (freader != null && (freader.isValid() || freader.makeValid())) {
						grSample = freader.resolveGroupSample(grSample, grp.getGroup(), false);
						if (grSample == null)
							break;
						grp.add(grSample);
						sampleCache[grSample.getIndex() & CACHE_MASK] = lastCachedSample = grSample;
						if (grSample.getOrder() == 2)
							break;
					}
				}
			}
			groupCache[grp.getGroup() & CACHE_MASK] = grp;
			return grp;
		}

	}

	@Override
	public final int getGroups() {
		if (settled < updated)
			synchronized (this) {
				if (!ensureSettled())
					return 0;
			}
		return groups;
	}

	@Override
	public final int getPackVersion() {
		if (settled < updated)
			synchronized (this) {
				if (!ensureSettled())
					return 0;
			}
		return pversion;
	}

	@Override
	public final SamplesStat getStat(int idxFrom, int idxTo, int member) {
		synchronized (this) {
			if (settled < updated)
				if (!ensureSettled())
					return null;
			if (fragments == null)
				return null;

			SamplesFragmentReader firstFragment = fragments.fragmentAtIdx(idxFrom);
			SamplesFragmentReader lastFragment = fragments.fragmentAtIdx(idxTo);
			if (firstFragment == null || !(firstFragment.isValid() || firstFragment.makeValid()) || lastFragment == null || !(lastFragment.isValid() || lastFragment.makeValid()))
				return null;

			SamplesStat stat = new SamplesStat(member);
			stat.first = floatValueAt(idxFrom);
			for (int i = fragments.indexOf(firstFragment) + 1; i < fragments.indexOf(lastFragment); i++) {
				SamplesFragmentReader nfragment = fragments.get(i);
				if (nfragment != null && (nfragment.isValid() || nfragment.makeValid()))
					nfragment.fetchStat(stat);
				else
					return null;
			}
			firstFragment.fetchStat(stat, idxFrom, idxTo);
			if (firstFragment != lastFragment)
				lastFragment.fetchStat(stat, idxFrom, idxTo);
			stat.last = floatValueAt(idxTo);
			return stat;
		}
	}

	@Override
	public final int indexAt(long position) {
		return resolveSample(position, 0).getIndex();
	}

	@Override
	public final int indexAt(long position, long unit) {
		return resolveSample(position, unit).getIndex();
	}

	@Override
	public int indexAt(DomainValue value) {
		if (value == null)
			return -1;
		if ((value = value.convertTo(domainBase)) != null)
			return indexAt(value.longMultiple());
		return -1;
	}

	@Override
	public final long multPosAt(int index) {
		if (index < 0)
			return Long.MIN_VALUE;
		else if (index >= count)
			return Long.MAX_VALUE;
		return resolveSample(index).getPositionAsMultiple();
	}

	@Override
	public final DomainLongValue positionAt(int index) {
		return new DomainLongValue(domainBase, multPosAt(index));
	}

	@Override
	public final boolean isNoneAt(int index) {
		return resolveSample(index).isNone();
	}

	@Override
	public final boolean isTaggedAt(int index) {
		return resolveSample(index).isTagged();
	}

	@Override
	public int getTagAt(int index) {
		return resolveSample(index).getTag();
	}

	@Override
	public final Object valueAt(int index) {
		return resolveSample(index).val();
	}

	@Override
	public final Object valueAt(int index, int member) {
		return resolveSample(index).val(member);
	}

	@Override
	public final IReadableSample compoundAt(int index) {
		return resolveSample(index).compound();
	}

	@Override
	public final IReadableSample compoundAt(int index, int member) {
		return resolveSample(index).compound(member);
	}

	@Override
	public final ISamplePack packedAt(int index, int member) {
		return resolveSample(index).packed(member);
	}

	@Override
	public final List<IAttachment> attachmentsAt(int index) {
		return resolveSample(index).attachments();
	}

	@Override
	public final List<IAttachment> attachmentsAt(int index, int member) {
		return resolveSample(index).attachments(member);
	}

	@Override
	public final int groupAt(int index) {
		return resolveSample(index).getGroup();
	}

	@Override
	public int orderAt(int index) {
		return resolveSample(index).getOrder();
	}

	@Override
	public int layerAt(int index) {
		return resolveSample(index).getLayer();
	}

	@Override
	public Object valuesAtGroup(int index) {
		return resolveGroup(index, true).val();
	}

	@Override
	public Object valuesAtGroup(int index, int member) {
		return resolveGroup(index, true).val(member);
	}

	@Override
	public List<IAttachment> attachmentsAtGroup(int index) {
		return resolveGroup(index, false).attachments();
	}

	@Override
	public List<IAttachment> attachmentsAtGroup(int index, int member) {
		return resolveGroup(index, true).attachments(member);
	}

	@Override
	public IReadableGroup compoundAtGroup(int index) {
		return resolveGroup(index, true).compound();
	}

	@Override
	public IReadableGroup compoundAtGroup(int index, int member) {
		return resolveGroup(index, true).compound(member);
	}

	@Override
	public int indexAtGroup(int index) {
		return resolveGroup(index, false).indexAtSample(0);
	}

	@Override
	public synchronized int getLayers() {
		if (settled < updated)
			if (!ensureSettled())
				return 0;
		int layers = 0;
		for (int i = fragments.min(); i <= fragments.max(); i++) {
			SamplesFragmentReader freader = fragments.get(i);
			layers = ((freader.getMaxLayer() + 1) > layers ? (freader.getMaxLayer() + 1) : layers);
		}
		return layers;
	}

	@Override
	public IGroupIterator groupIterator(long start, long end, int layer) {
		if (settled < updated)
			synchronized (this) {
				if (!ensureSettled())
					return null;
			}
		return new GroupIterator(start, end, layer);
	}

	@Override
	public ISampleIterator sampleIterator(long start, long end) {
		if (settled < updated)
			synchronized (this) {
				if (!ensureSettled())
					return null;
			}
		return new SampleIterator(start, end);
	}

	@Override
	public List<IMemberDescriptor> getMemberDescriptors() {
		return legend != null ? legend.getMembers() : Collections.EMPTY_LIST;
	}

	@Override
	public List<Enumeration> getEnums(int type) {
		return legend != null ? legend.getEnums(type) : Collections.EMPTY_LIST;
	}

	@Override
	public IMemberDescriptor getMemberDescriptor(Object member) {
		return legend != null ? legend.getMember(member) : null;
	}

	@Override
	public List<Enumeration> getMemberEnums(Object member) {
		return legend != null ? legend.getMemberEnums(member) : Collections.EMPTY_LIST;
	}

	@Override
	public Enumeration getMemberEnum(Object member, String label) {
		return legend != null ? legend.getMemberEnum(member, label) : null;
	}

	@Override
	public Enumeration getMemberEnum(Object member, int value) {
		return legend != null ? legend.getMemberEnum(member, value) : null;
	}

	@Override
	public List<IMemberDescriptor> getMembersForTag(String tag) {
		return legend != null ? legend.getMembersForTag(tag) : Collections.EMPTY_LIST;
	}

	/**
	 * Steps through the first samples of groups on one layer, beginning with the one found at or
	 * before start and ending at end. next is the look-ahead sample, sample the current one, and
	 * group is resolved from sample on each next() call; the accessors read that group.
	 */
	class GroupIterator implements IGroupIterator {
		private IParsedSample next;
		private IParsedSample sample;
		private IParsedGroup group = NONEGROUP;
		private long end;
		private int layer;

		public GroupIterator(long start, long end, int layer) {
			this.end = end;
			this.layer = layer;
			next = findBefore(start);
		}

		/**
		 * Scans forward from the fragment of the current sample, or from the first fragment before
		 * any next() call, stopping once a fragment begins after end or the found sample lies
		 * after end.
		 */
		private IParsedSample findNext() {
			synchronized (SamplesReader.this) {
				int frgIndex = sample != null ? fragments.indexOf(sample.getFragment()) : fragments.min();

				for (int i = frgIndex; i <= fragments.max(); i++) {
					SamplesFragmentReader frg = fragments.get(i);
					if (frg.getFirst() > end)
						break;
					IParsedSample next = frg.resolveLayerSample(sample, layer);
					if (next != null) {
						if (next.getPositionAsMultiple() > end)
							break;
						return next;
					}
				}
			}
			return null;
		}

		/**
		 * Scans backward from the fragment covering start; a start outside every fragment begins
		 * at the last fragment, or yields nothing when it precedes this reader's start. The scan
		 * stops once a fragment ends before the current sample's index.
		 */
		private IParsedSample findBefore(long start) {
			synchronized (SamplesReader.this) {
				SamplesFragmentReader frg = fragments.fragmentAtUnits(start);
				int ffirst = frg == null ? (start < SamplesReader.this.start ? -1 : fragments.max()) : fragments.indexOf(frg);
				for (int i = ffirst; i >= fragments.min(); i--) {
					frg = fragments.get(i);
					if (sample != null && frg.getFirstIndex() + frg.getCount() < sample.getIndex())
						break;
					IParsedSample next = frg.resolveLayerSample(sample, layer, start);
					if (next != null)
						return next;
				}
			}
			return null;
		}

		@Override
		public boolean hasNext() {
			return next != null || ((next = findNext()) != null);
		}

		@Override
		public boolean hasNextBefore(long position) {
			IParsedSample next = findBefore(position);
			if (next != null) {
				this.next = next;
				return true;
			}
			return false;
		}

		@Override
		public Integer next() {
			if (hasNext()) {
				sample = next;
				next = null;
				group = resolveGroup(sample);
				return sample.getGroup();
			}
			return null;
		}

		@Override
		public int getNextIndex() {
			return next != null ? next.getIndex() : -1;
		}

		@Override
		public int getNextGroup() {
			return next != null ? next.getGroup() : -1;
		}

		@Override
		public long getNextPosition() {
			return next != null ? next.getPositionAsMultiple() : 0;
		}

		@Override
		public IReadableGroup compound(int member) {
			return group.compound(member);
		}

		@Override
		public Object valueAtSample(int idx) {
			return group.valueAtSample(idx);
		}

		@Override
		public List<IAttachment> attachmentsAtSample(int idx) {
			return group.attachmentsAtSample(idx);
		}

		@Override
		public IReadableSample compoundAtSample(int idx) {
			return group.compoundAtSample(idx, 0);
		}

		@Override
		public List<IReadableSample> compounds() {
			return group.compounds();
		}

		@Override
		public int noOfSamples() {
			return group.noOfSamples();
		}

		@Override
		public int indexAtSample(int idx) {
			return group.indexAtSample(idx);
		}

		@Override
		public long multPosAtSample(int idx) {
			return group.multPosAtSample(idx);
		}

		@Override
		public int getTagAtSample(int idx) {
			return group.getTagAtSample(idx);
		}

		@Override
		public int getFirstIndex() {
			return group.getFirstIndex();
		}

		@Override
		public int getLastIndex() {
			return group.getLastIndex();
		}

		@Override
		public long getLastAsMultiple() {
			return group.getLastAsMultiple();
		}

		@Override
		public int getLayer() {
			return group.getLayer();
		}

		@Override
		public long getPositionAsMultiple() {
			return group.getPositionAsMultiple();
		}

		@Override
		public boolean isTagged() {
			return group.isTagged();
		}

		@Override
		public int getTag() {
			return group.getTag();
		}

		@Override
		public Object val() {
			return group.val();
		}

		@Override
		public List<IAttachment> attachments() {
			return group.attachments();
		}

		@Override
		public int getGroup() {
			return group.getGroup();
		}

		@Override
		public IPackedSamples getSamples() {
			return SamplesReader.this;
		}

		@Override
		public IDomainBase getDomainBase() {
			return domainBase;
		}

		@Override
		public boolean hasInitial() {
			return group.hasInitial();
		}

		@Override
		public boolean hasFinal() {
			return group.hasFinal();
		}
	}

	/**
	 * Iterates the samples from the last one at or before start up to end. Until next() is first
	 * called, sample is NONESAMPLE.
	 */
	class SampleIterator implements ISampleIterator {
		private IParsedSample next;
		private IParsedSample sample = NONESAMPLE;
		private long end;

		public SampleIterator(long start, long end) {
			this.end = end;
			next = findBefore(start);
		}

		/**
		 * The index after the current sample is used, and the result is dropped unless it really
		 * holds that index and lies at or before end.
		 */
		private IParsedSample findNext() {
			int index = sample.getIndex() + 1;
			IParsedSample next = index < count ? resolveSample(index) : NONESAMPLE;
			return next.isValid(index) && next.getPositionAsMultiple() <= end ? next : null;
		}

		/**
		 * A sample is accepted only when its index is above the current one, so repositioning
		 * never moves the iterator backward.
		 */
		private IParsedSample findBefore(long start) {
			IParsedSample before = resolveSample(start, 0);
			return before.getIndex() > sample.getIndex() ? before : null;
		}

		@Override
		public boolean hasNext() {
			return next != null || ((next = findNext()) != null);
		}

		@Override
		public boolean hasNextBefore(long position) {
			IParsedSample next = findBefore(position);
			if (next != null) {
				this.next = next;
				return true;
			}
			return false;
		}

		@Override
		public Integer next() {
			if (hasNext()) {
				sample = next;
				next = null;
				return sample.getIndex();
			}
			return null;
		}

		@Override
		public int getIndex() {
			return sample.getIndex();
		}

		@Override
		public boolean isNone() {
			return sample.isNone();
		}

		@Override
		public int getOrder() {
			return sample.getOrder();
		}

		@Override
		public ISamples getSamples() {
			return SamplesReader.this;
		}

		@Override
		public IDomainBase getDomainBase() {
			return domainBase;
		}

		@Override
		public int getNextIndex() {
			return next != null ? next.getIndex() : -1;
		}

		@Override
		public long getNextPosition() {
			return next != null ? next.getPositionAsMultiple() : 0;
		}

		@Override
		public IReadableSample compound(int member) {
			return sample.compound(member);
		}

		@Override
		public int getGroup() {
			return sample.getGroup();
		}

		@Override
		public int getLayer() {
			return sample.getLayer();
		}

		@Override
		public long getPositionAsMultiple() {
			return sample.getPositionAsMultiple();
		}

		@Override
		public boolean isTagged() {
			return sample.isTagged();
		}

		@Override
		public int getTag() {
			return sample.getTag();
		}

		@Override
		public Object val() {
			return sample.val();
		}

		@Override
		public List<IAttachment> attachments() {
			return sample.attachments();
		}

	}

	/**
	 * Parses one fragment of packed bytes. initialized means init ran against the current release,
	 * and settled means settle succeeded; both are cleared when the release changes
	 * non-monotonously.
	 */
	private final class SamplesFragmentReader extends ParsedFragment {

		boolean initialized;
		boolean settled;

		public SamplesFragmentReader(int fragmentId) {
			super(fragmentId);
			release = SamplesReader.this.samples.getFragmentRelease(fragmentId);
		}

		public void needToSettle() {
			// Drops the local byte copy so the next settlement reads the fragment again.
			localBytes = null;
			settled = false;
		}

		public final boolean needsSettlement() {
			// A fragment with an error is never settled again; otherwise it needs work when not
			// initialized, not settled, or only partly parsed.
			return (!initialized || !settled || this.parsed < this.length) && error == null;
		}

		/**
		 * Reads the release and bytes under the signal's lock, re-initializing when the release
		 * did not advance monotonously. The first index and group it holds after init must equal
		 * the running values from earlier fragments, otherwise settlement fails.
		 */
		public final boolean ensureSettled(int firstIdx, int firstGroup, long start, long startDelta, int[] startLayers) {
			if (error != null)
				return false;
			byte[] mcBytes = null;
			synchronized (SamplesReader.this.samples) {
				long rel = SamplesReader.this.samples.getFragmentRelease(id);
				if (!ISamplesCharacteristic.isMonotonous(release,rel,false)) {
					initialized = false;
				}
				release = rel;
				mcBytes = (byte[]) SamplesReader.this.samples.get(id);
			}
			if (mcBytes != null) {
				if (!initialized)
					initialized = init(mcBytes, firstIdx, firstGroup, start, startDelta, startLayers);
				if (initialized) {
					if (this.firstIdx != firstIdx)
						return false;
					else if (this.firstGroup != firstGroup)
						return false;
					return settled = settle(mcBytes, SamplesReader.this.count);
				}
			}
			return false;

		}

		/**
		 * Returns true without parsing when the release advanced monotonously; otherwise it
		 * re-initializes from the start state this reader already holds and settles against the
		 * current count.
		 */
		public boolean makeValid() {
			if (error != null)
				return false;
			byte[] mcBytes = null;
			synchronized (SamplesReader.this.samples) {
				mcBytes = (byte[]) SamplesReader.this.samples.get(id);
				long rel = SamplesReader.this.samples.getFragmentRelease(id);
				if (ISamplesCharacteristic.isMonotonous(release,rel,false)) 
					return true;
				initialized = false;
				release = rel;
			}
			if (mcBytes != null) {
				if (!initialized)
					initialized = init(mcBytes, firstIdx, firstGroup, start, startdelta, startLayers);
				if (initialized)
					return settled = settle(mcBytes, SamplesReader.this.count);
			}
			return false;
		}

	}

}
