/*
 * Holds the metadata of one sample together with a byte array and the offsets and lengths of the
 * value and attachment regions inside it. It serves both as a readable sample pack and as writable
 * sample metadata. Tag state lives in the format0 flag bits: bit 0 marks a tagged sample, and bit
 * 0x20 together with it means the tag number is kept in the tag field. getTag and the setTag
 * methods keep that encoding consistent. A sample built here is never "none", and it has no sample
 * store, so its domain base is DomainBases.Unknown unless a subclass supplies getSamples.
 */
package de.brariro.impulse.samples.compound;

import de.brariro.impulse.samples.ISamplePack;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.IWritableSampleMeta;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.IDomainBase;

@SuppressWarnings("serial")
public class PackedSample implements IWritableSampleMeta, ISamplePack {

	protected int idx;
	protected long units;
	protected byte format0;
	/**
	 * Only read when format0 has both 0x21 bits set. Otherwise it may hold a stale value that
	 * getTag ignores.
	 */
	protected int tag;
	protected int order;
	protected int group;
	protected int layer;

	protected byte[] bytes;
	protected int valuePos;
	protected int valueLen;
	protected int attachmentsPos;
	protected int attachmentsLen;

	public PackedSample() {
	}

	/**
	 * Parameter order is group, order, layer, which differs from the field declaration order. The
	 * bytes array is stored as given, without a copy here.
	 */
	public PackedSample(int idx, long units, byte format0, int tag, int group, int order, int layer, byte[] bytes,
			int valuePos, int valueLen, int attachmentsPos, int attachmentsLen) {
		super();
		this.idx = idx;
		this.units = units;
		this.format0 = format0;
		this.tag = tag;
		this.order = order;
		this.layer = layer;
		this.group = group;
		this.bytes = bytes;
		this.valuePos = valuePos;
		this.valueLen = valueLen;
		this.attachmentsPos = attachmentsPos;
		this.attachmentsLen = attachmentsLen;
	}

	public PackedSample(ISamplePack pack) {
		super();
		this.idx = pack.getIndex();
		this.units = pack.getPositionAsMultiple();
		this.format0 = pack.getFormat0();
		this.tag = pack.getTag();
		this.order = pack.getOrder();
		this.layer = pack.getLayer();
		this.group = pack.getGroup();
		// Keeps the array reference returned by the source pack, so both packs can point at the
		// same bytes.
		this.bytes = pack.getBytes();
		this.valuePos = pack.getValuePos();
		this.valueLen = pack.getValueLength();
		this.attachmentsPos = pack.getAttachmentsPos();
		this.attachmentsLen = pack.getAttachmentsLength();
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
	public byte getFormat0() {
		return format0;
	}

	@Override
	public boolean isNone() {
		return false;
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
	public boolean isTagged() {
		// True for both encodings, the plain tag (0x01) and the numbered tag (0x21).
		return (format0 & 1) != 0;
	}

	@Override
	public int getTag() {
		// bit 0: tagged, bits 0x21: tag value stored in field
		return ((format0 & 1) != 0) ? (((format0 & 0x21) == 0x21) ? tag : 1) : 0;
	}

	@Override
	public byte[] getBytes() {
		return bytes;
	}

	@Override
	public int getValuePos() {
		return valuePos;
	}

	@Override
	public int getValueLength() {
		return valueLen;
	}

	@Override
	public int getAttachmentsPos() {
		return attachmentsPos;
	}

	@Override
	public int getAttachmentsLength() {
		return attachmentsLen;
	}
	
	public void setIndex(int idx) {
		this.idx=idx;
	}

	// IWritableSampleMeta

	@Override
	public void setUnits(long units) {
		this.units = units;
	}

	public void setFormat0(byte format0) {
		this.format0 = format0;
	}

	@Override
	public void setNone(boolean none) {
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
	public void setTag(boolean tag) {
		// Clearing both bits first means setTag(true) always yields tag 1, even if a numbered tag
		// was set before.
		format0 &= ~0x21;
		if (tag)
			format0 |= 1;
	}

	@Override
	public void setTag(int tag) {
		format0 &= ~0x21;
		// Tag 0 or any negative tag leaves the sample untagged. The tag field is only written for
		// tags above 1, so tag 1 never needs it.
		if (tag == 0)
			return;
		if (tag == 1)
			format0 |= 1;
		else if (tag > 1) {
			format0 |= 0x21;
			this.tag = tag;
		}
	}

	// ISamplesMeta

	@Override
	public IDomainBase getDomainBase() {
		// In this class getSamples returns null, so the result is DomainBases.Unknown.
		return getSamples() != null ? getSamples().getDomainBase() : DomainBases.Unknown;
	}

	// System

	@Override
	public boolean equals(Object obj) {
		// Any ISamplePack can be equal. Value, attachments and metadata are compared through the
		// interface helpers.
		if (!(obj instanceof ISamplePack))
			return false;
		ISamplePack pack = (ISamplePack) obj;
		return equalValue(pack) && equalAttachments(pack) && equalMeta(pack);
	}

	@Override
	public ISamples getSamples() {
		return null;
	}


}
