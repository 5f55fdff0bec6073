/*
 * Presents a readable-samples view over another readable-samples object held as the reference of
 * ReferencedSamples. Each accessor first checks whether a reference is set. If one is, it passes
 * the call with the same arguments to readable(). If not, it returns a fixed fallback: null for
 * objects, iterators and statistics, an empty list for lists, -1 for index, group, order and
 * layer, and 0 for counts, tags and multiples. Nothing is cached, so every call reads the
 * reference as it is at that moment.
 */
package de.brariro.impulse.samples.base;

import de.brariro.impulse.samples.IGroupIterator;
import de.brariro.impulse.samples.IMemberDescriptor;
import de.brariro.impulse.samples.IReadableGroup;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISampleIterator;
import de.brariro.impulse.samples.ISamplePack;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.raw.Enumeration;

import java.util.Collections;
import java.util.List;

/**
 * Forwards all readable access to the referenced readable samples. Without a reference each
 * accessor gives the same defaults as AdoptedReadableSamples.
 */
@SuppressWarnings("unchecked")
public class ReferencedReadableSamples extends ReferencedSamples implements IReadableSamples {

	/**
	 * The reference is handed to ReferencedSamples and may be null, in which case every accessor
	 * here returns its fallback.
	 */
	public ReferencedReadableSamples(IReadableSamples reference) {
		super(reference);
	}

	/**
	 * Casts the stored reference on each call. Call it only after a null check, as each accessor
	 * here does: the cast of null gives null, and the call that follows would throw a
	 * NullPointerException.
	 */
	protected final IReadableSamples readable() {
		return (IReadableSamples) reference;
	}

	/**
	 * Without a reference the listener is dropped rather than stored, so this object will not pass
	 * notifications on to it later.
	 */
	@Override
	public void addListener(ISamplesReleasedListener listener) {
		if (reference != null)
			reference.addListener(listener);
	}

	@Override
	public void removeListener(ISamplesReleasedListener listener) {
		if (reference != null)
			reference.removeListener(listener);
	}

	/**
	 * With no reference there is nothing to wait for, so the view reports itself settled.
	 */
	@Override
	public boolean isSettled() {
		return reference != null ? readable().isSettled() : true;
	}

	@Override
	public Object valueAt(int index) {
		return reference != null ? readable().valueAt(index) : null;
	}

	@Override
	public Object valueAt(int index, int mode) {
		return reference != null ? readable().valueAt(index, mode) : null;
	}

	@Override
	public IReadableSample compoundAt(int index) {
		return reference != null ? readable().compoundAt(index) : null;
	}

	@Override
	public IReadableSample compoundAt(int index, int mode) {
		return reference != null ? readable().compoundAt(index, mode) : null;
	}

	@Override
	public ISamplePack packedAt(int index, int mode) {
		return reference != null ? readable().packedAt(index, mode) : null;
	}

	/**
	 * The fallback is the shared immutable Collections.EMPTY_LIST, so callers must not add to the
	 * returned list; its raw type is why the class suppresses unchecked warnings.
	 */
	@Override
	public List<IAttachment> attachmentsAt(int index) {
		return reference != null ? readable().attachmentsAt(index) : Collections.EMPTY_LIST;
	}

	@Override
	public List<IAttachment> attachmentsAt(int index, int mode) {
		return reference != null ? readable().attachmentsAt(index, mode) : Collections.EMPTY_LIST;
	}

	/**
	 * Without a reference every index reads as holding no sample, in line with the -1 and 0
	 * fallbacks of the tag, group and position accessors below.
	 */
	@Override
	public boolean isNoneAt(int index) {
		return reference != null ? readable().isNoneAt(index) : true;
	}

	@Override
	public boolean isTaggedAt(int index) {
		return reference != null ? readable().isTaggedAt(index) : false;
	}

	@Override
	public int getTagAt(int index) {
		return reference != null ? readable().getTagAt(index) : 0;
	}

	@Override
	public int groupAt(int index) {
		return reference != null ? readable().groupAt(index) : -1;
	}

	@Override
	public int orderAt(int index) {
		return reference != null ? readable().orderAt(index) : -1;
	}

	@Override
	public int layerAt(int index) {
		return reference != null ? readable().layerAt(index) : -1;
	}

	@Override
	public long multPosAt(int index) {
		return reference != null ? readable().multPosAt(index) : 0;
	}

	/**
	 * Falls back to DomainLongValue.NONE rather than null, so callers may use the result without a
	 * null check.
	 */
	@Override
	public DomainLongValue positionAt(int index) {
		return reference != null ? readable().positionAt(index) : DomainLongValue.NONE;
	}

	/**
	 * -1 means no index; for example, indexAt(1000) on a view without a reference gives -1, as
	 * does any other position.
	 */
	@Override
	public int indexAt(long position) {
		return reference != null ? readable().indexAt(position) : -1;
	}

	@Override
	public int indexAt(long position, long delta) {
		return reference != null ? readable().indexAt(position, delta) : -1;
	}

	@Override
	public int indexAt(DomainValue position) {
		return reference != null ? readable().indexAt(position) : -1;
	}

	/**
	 * Zero groups and zero layers make loops over groups or layers run no rounds when no reference
	 * is set.
	 */
	@Override
	public int getGroups() {
		return reference != null ? readable().getGroups() : 0;
	}

	@Override
	public int getLayers() {
		return reference != null ? readable().getLayers() : 0;
	}

	@Override
	public int indexAtGroup(int group) {
		return reference != null ? readable().indexAtGroup(group) : -1;
	}

	@Override
	public Object valuesAtGroup(int group) {
		return reference != null ? readable().valuesAtGroup(group) : null;
	}

	@Override
	public Object valuesAtGroup(int group, int mode) {
		return reference != null ? readable().valuesAtGroup(group, mode) : null;
	}

	@Override
	public List<IAttachment> attachmentsAtGroup(int group) {
		return reference != null ? readable().attachmentsAtGroup(group) : Collections.EMPTY_LIST;
	}

	@Override
	public List<IAttachment> attachmentsAtGroup(int group, int mode) {
		return reference != null ? readable().attachmentsAtGroup(group, mode) : Collections.EMPTY_LIST;
	}

	@Override
	public IReadableGroup compoundAtGroup(int group) {
		return reference != null ? readable().compoundAtGroup(group) : null;
	}

	@Override
	public IReadableGroup compoundAtGroup(int group, int mode) {
		return reference != null ? readable().compoundAtGroup(group, mode) : null;
	}

	/**
	 * Both iterator factories return null, not an empty iterator, when there is no reference, so
	 * callers must check for null before iterating.
	 */
	@Override
	public IGroupIterator groupIterator(long start, long end, int layer) {
		return reference != null ? readable().groupIterator(start, end, layer) : null;
	}

	@Override
	public ISampleIterator sampleIterator(long start, long end) {
		return reference != null ? readable().sampleIterator(start, end) : null;
	}

	/**
	 * No SamplesStat is created when the reference is unset; callers must test the result for
	 * null.
	 */
	@Override
	public SamplesStat getStat(int idxFrom, int idxTo, int request) {
		return reference != null ? readable().getStat(idxFrom, idxTo, request) : null;
	}

	@Override
	public List<IMemberDescriptor> getMemberDescriptors() {
		return reference != null ? readable().getMemberDescriptors() : Collections.EMPTY_LIST;
	}

	@Override
	public IMemberDescriptor getMemberDescriptor(Object member) {
		return reference != null ? readable().getMemberDescriptor(member) : null;
	}

	@Override
	public List<Enumeration> getEnums(int domain) {
		return reference != null ? readable().getEnums(domain) : Collections.EMPTY_LIST;
	}

	@Override
	public List<Enumeration> getMemberEnums(Object member) {
		return reference != null ? readable().getMemberEnums(member) : Collections.EMPTY_LIST;
	}

	/**
	 * Both enumeration lookups, by label and by numeric value, return null when no reference is
	 * set.
	 */
	@Override
	public Enumeration getMemberEnum(Object member, String label) {
		return reference != null ? readable().getMemberEnum(member, label) : null;
	}

	@Override
	public Enumeration getMemberEnum(Object member, int value) {
		return reference != null ? readable().getMemberEnum(member, value) : null;
	}

	@Override
	public List<IMemberDescriptor> getMembersForTag(String tag) {
		return reference != null ? readable().getMembersForTag(tag) : Collections.EMPTY_LIST;
	}
}
