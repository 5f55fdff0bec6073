/*
 * Holds one sample in unpacked, mutable form: its position as a multiple of the store's domain
 * base, index, tag, none flag, order, group, layer, value object and attachment list. It can be
 * built from explicit values, copied from another IReadableSample, or filled from a parsed sample,
 * where flags decide whether attachments are parsed. Setters change the fields in place. Unlike
 * PackedSample, the tag is a plain int, and any positive value counts as tagged.
 */
package de.brariro.impulse.samples.compound;

import de.brariro.impulse.samples.IPackedSamples;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.ISampleValue;
import de.brariro.impulse.samples.IWritableSampleValue;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.base.ReadableMembers;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.impulse.samples.domain.IDomainBase;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("serial")
public final class SampleCompound extends ReadableMembers implements IReadableSample, IWritableSampleValue, Cloneable {

	protected IPackedSamples samples;
	protected int idx;
	protected long units;
	protected int tag;
	protected boolean none;
	protected int order;
	protected int group;
	protected int layer;
	protected Object value;
	protected List<IAttachment> attachments;

	public SampleCompound(IPackedSamples samples, int idx, long units, boolean none, int tag, int group, int order,
			int layer, Object value, List<IAttachment> attachments) {
		super();
		this.samples = samples;
		this.idx = idx;
		this.units = units;
		this.none = none;
		this.tag = tag;
		this.order = order;
		this.layer = layer;
		this.group = group;
		this.value = value;
		this.attachments = attachments;
	}

	/**
	 * Defaults to group 0, order -1, layer 0 and no attachments, which attachments() reports as an
	 * empty list.
	 */
	public SampleCompound(IPackedSamples samples, int idx, long units, boolean none, int tag, Object value) {
		this(samples, idx, units, none, tag, 0, -1, 0, value, null);
	}

	/**
	 * Takes the value object and attachment list exactly as the source returns them. The new
	 * instance can share them with the source.
	 */
	public SampleCompound(IPackedSamples samples, IReadableSample unpacked) {
		super();
		this.samples = samples;
		this.idx = unpacked.getIndex();
		this.units = unpacked.getPositionAsMultiple();
		this.none = unpacked.isNone();
		this.tag = unpacked.getTag();
		this.order = unpacked.getOrder();
		this.layer = unpacked.getLayer();
		this.group = unpacked.getGroup();
		this.value = unpacked.val();
		this.attachments = unpacked.attachments();
	}

	/**
	 * The value is always parsed with the given flags, while attachments depend on the 0x1e bits.
	 * For example, flags 0x01 gives an empty list and 0x02 parses them.
	 */
	public SampleCompound(PackedSamples.IParsedSample parsed, int flags) {
		super();
		this.samples = parsed.getSamples();
		this.idx = parsed.getIndex();
		this.units = parsed.getPositionAsMultiple();
		this.none = parsed.isNone();
		this.tag = parsed.getTag();
		this.order = parsed.getOrder();
		this.layer = parsed.getLayer();
		this.group = parsed.getGroup();
		this.value = parsed.val(flags);
		// attachments are only parsed if requested by the flags
		this.attachments = ((flags & 0x1e) != 0) ? parsed.attachments(flags) : Collections.emptyList();
	}

	@Override
	public IPackedSamples getSamples() {
		return samples;
	}

	@Override
	public int getIndex() {
		return idx;
	}

	@Override
	public long getPositionAsMultiple() {
		return units;
	}

	@Override
	public DomainLongValue getPosition() {
		// Null when there is no store or domain base, while getDomainBase falls back to
		// DomainBases.Unknown.
		return samples != null && samples.getDomainBase() != null
				? new DomainLongValue(samples.getDomainBase(), units) : null;
	}

	@Override
	public int getOrder() {
		return order;
	}

	@Override
	public int getGroup() {
		return group;
	}

	@Override
	public int getLayer() {
		return layer;
	}

	@Override
	public Object val() {
		return value;
	}

	@Override
	public List<IAttachment> attachments() {
		// A null field, from the short constructor or setAttachments(null), is reported as an
		// empty list.
		return attachments != null ? attachments : Collections.emptyList();
	}

	@Override
	public boolean isNone() {
		return none;
	}

	@Override
	public boolean isTagged() {
		// Negative tags count as untagged, so setTag(-1) makes isTagged false while getTag still
		// returns -1.
		return tag > 0;
	}

	@Override
	public int getTag() {
		return tag;
	}

	@Override
	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public void setUnits(long units) {
		this.units = units;
	}

	@Override
	public void setTag(boolean tag) {
		// true stores 1 and false stores 0, which drops any numbered tag set earlier.
		this.tag = tag ? 1 : 0;
	}

	@Override
	public void setTag(int tag) {
		this.tag = tag;
	}

	@Override
	public void setNone(boolean none) {
		this.none = none;
	}

	@Override
	public void setOrder(int order) {
		this.order = order;
	}

	@Override
	public void setGroup(int group) {
		this.group = group;
	}

	@Override
	public void setLayer(int layer) {
		this.layer = layer;
	}

	@Override
	public void setAttachments(List<IAttachment> attachments) {
		this.attachments = attachments;
	}

	@Override
	public IDomainBase getDomainBase() {
		return samples != null ? samples.getDomainBase() : DomainBases.Unknown;
	}

	@Override
	public boolean equals(Object obj) {
		// Any ISampleValue can be equal. Value, attachments and metadata are compared through the
		// inherited helpers.
		if (!(obj instanceof ISampleValue))
			return false;
		ISampleValue sample = (ISampleValue) obj;
		return equalValue(sample) && equalAttachments(sample) && equalMeta(sample);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
