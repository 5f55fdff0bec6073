package de.brariro.impulse.samples.iterator;

import de.brariro.impulse.samples.IMemberDescriptor;
import de.brariro.impulse.samples.ILogicDetector;
import de.brariro.impulse.samples.IPointer;
import de.brariro.impulse.samples.IReadableMembers;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplePack;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.compound.SampleCompound;
import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.impulse.samples.raw.Logic;
import de.brariro.impulse.samples.raw.Struct;

import java.math.BigDecimal;
import java.math.BigInteger;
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
	public int getMinPoint() {
		return 0;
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
	public void setPosition(DomainValue position) {
		DomainValue value = position != null ? position.convertTo(getDomainBase()) : null;
		if (value != null)
			setPosition(value.longMultiple());
	}

	@Override
	public long getPositionAsMultiple() {
		return multPosAt(point);
	}

	/**
	 * With absolute, the position plus the delta.
	 */
	@Override
	public long getPositionAsMultiple(boolean absolute) {
		return multPosAt(point) + (absolute ? delta : 0);
	}

	@Override
	public DomainLongValue getPosition() {
		return new DomainLongValue(getDomainBase(), getPositionAsMultiple());
	}

	@Override
	public DomainValue getPosition(boolean absolute) {
		return new DomainLongValue(getDomainBase(), getPositionAsMultiple(absolute));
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

	// members of the value

	private IReadableMembers members() {
		IReadableSample sample = compoundAt(point);
		return sample != null ? sample : NONE;
	}

	@Override
	public int noOfMembers() {
		return members().noOfMembers();
	}

	@Override
	public String nameOfIdx(int idx) {
		return members().nameOfIdx(idx);
	}

	@Override
	public int idOfIdx(int idx) {
		return members().idOfIdx(idx);
	}

	@Override
	public String pathOfIdx(int idx) {
		return members().pathOfIdx(idx);
	}

	@Override
	public int indexOf(Object member) {
		return members().indexOf(member);
	}

	@Override
	public String nameOf(Object member) {
		return members().nameOf(member);
	}

	@Override
	public String pathOf(Object member) {
		return members().pathOf(member);
	}

	@Override
	public boolean hasMember(Object member) {
		return members().hasMember(member);
	}

	@Override
	public IMemberDescriptor descriptorOf(Object member) {
		return members().descriptorOf(member);
	}

	@Override
	public Object valueOf(Object member) {
		return members().valueOf(member);
	}

	@Override
	public String defaultFormatOf(Object member, String format) {
		return members().defaultFormatOf(member, format);
	}

	@Override
	public String formatOf(Object member, String format) {
		return members().formatOf(member, format);
	}

	@Override
	public String fhexOf(Object member) {
		return members().fhexOf(member);
	}

	@Override
	public String fdecOf(Object member) {
		return members().fdecOf(member);
	}

	@Override
	public String foctOf(Object member) {
		return members().foctOf(member);
	}

	@Override
	public String fbinOf(Object member) {
		return members().fbinOf(member);
	}

	@Override
	public String fasciiOf(Object member) {
		return members().fasciiOf(member);
	}

	@Override
	public Logic logicValueOf(Object member) {
		return members().logicValueOf(member);
	}

	@Override
	public int logicStateOf(Object member) {
		return members().logicStateOf(member);
	}

	@Override
	public boolean isHighOf(Object member, ILogicDetector logicDetector) {
		return members().isHighOf(member, logicDetector);
	}

	@Override
	public boolean isLowOf(Object member, ILogicDetector logicDetector) {
		return members().isLowOf(member, logicDetector);
	}

	@Override
	public boolean isHighOf(Object member) {
		return members().isHighOf(member);
	}

	@Override
	public boolean isLowOf(Object member) {
		return members().isLowOf(member);
	}

	@Override
	public boolean booleanValueOf(Object member) {
		return members().booleanValueOf(member);
	}

	@Override
	public Number numberValueOf(Object member) {
		return members().numberValueOf(member);
	}

	@Override
	public float floatValueOf(Object member) {
		return members().floatValueOf(member);
	}

	@Override
	public double doubleValueOf(Object member) {
		return members().doubleValueOf(member);
	}

	@Override
	public BigDecimal bigDecimalValueOf(Object member) {
		return members().bigDecimalValueOf(member);
	}

	@Override
	public long longValueOf(Object member) {
		return members().longValueOf(member);
	}

	@Override
	public int intValueOf(Object member) {
		return members().intValueOf(member);
	}

	@Override
	public BigInteger bigIntValueOf(Object member) {
		return members().bigIntValueOf(member);
	}

	@Override
	public String stringValueOf(Object member) {
		return members().stringValueOf(member);
	}

	@Override
	public Enumeration enumValueOf(Object member) {
		return members().enumValueOf(member);
	}

	@Override
	public byte[] bytesValueOf(Object member) {
		return members().bytesValueOf(member);
	}

	@Override
	public Struct structValueOf(Object member) {
		return members().structValueOf(member);
	}
}
