package de.brariro.impulse.samples.iterator;

import de.brariro.impulse.samples.IPointer;
import de.brariro.impulse.samples.IReadableMembers;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplePack;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.compound.SampleCompound;
import de.brariro.impulse.samples.domain.DomainValue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Points at a sample by its index. A position moves the pointer to the last sample at or before
 * it (point -1 before the first) and keeps the distance as delta. The members are those of the
 * value at the point.
 */
public class SamplePointer extends AbstractPointer implements ISamplePointer {

	/**
	 * Members of no value.
	 */
	static final IReadableMembers NONE = new SampleCompound(null, -1, 0, true, 0, null);

	public SamplePointer(IReadableSamples samples) {
		super(samples);
	}

	public SamplePointer(IReadableSamples samples, int point) {
		super(samples, point);
	}

	public SamplePointer(IReadableSamples samples, long position) {
		super(samples, position);
	}

	public SamplePointer(IReadableSamples samples, DomainValue position) {
		super(samples, position);
	}

	/**
	 * One pointer for each samples, under the same key (null for null samples).
	 */
	public static Map<Object, ISamplePointer> fromMap(Map<Object, IReadableSamples> samples) {
		Map<Object, ISamplePointer> pointers = new LinkedHashMap<Object, ISamplePointer>();
		for (Map.Entry<Object, IReadableSamples> e : samples.entrySet())
			pointers.put(e.getKey(), e.getValue() != null ? new SamplePointer(e.getValue()) : null);
		return pointers;
	}

	@Override
	public int getMaxPoint() {
		return getCount() - 1;
	}

	// position

	@Override
	public void setPosition(long position) {
		point = indexAt(position);
		delta = point >= 0 ? position - multPosAt(point) : 0;
	}

	@Override
	public long getPositionAsMultiple() {
		return multPosAt(point);
	}

	/**
	 * A new pointer at the absolute position of this one plus delta.
	 */
	@Override
	public IPointer relative(long delta) {
		return new SamplePointer(readable(), getPositionAsMultiple(true) + delta);
	}

	// sample

	@Override
	public boolean isNone() {
		return isNoneAt(point);
	}

	@Override
	public int getIndex() {
		return point;
	}

	@Override
	public int getOrder() {
		return orderAt(point);
	}

	@Override
	public int getGroup() {
		return groupAt(point);
	}

	@Override
	public int getLayer() {
		return layerAt(point);
	}

	@Override
	public boolean isTagged() {
		return isTaggedAt(point);
	}

	@Override
	public int getTag() {
		return getTagAt(point);
	}

	@Override
	public Object val() {
		return valueAt(point);
	}

	@Override
	public Object val(int mode) {
		return valueAt(point, mode);
	}

	@Override
	public List<IAttachment> attachments() {
		return attachmentsAt(point);
	}

	@Override
	public List<IAttachment> attachments(int mode) {
		return attachmentsAt(point, mode);
	}

	@Override
	public IReadableSample compound(int mode) {
		return compoundAt(point, mode);
	}

	@Override
	public ISamplePack packed(int valueMode) {
		return packedAt(point, valueMode);
	}

	@Override
	protected IReadableMembers members() {
		IReadableSample sample = compoundAt(point);
		return sample != null ? sample : NONE;
	}
}
