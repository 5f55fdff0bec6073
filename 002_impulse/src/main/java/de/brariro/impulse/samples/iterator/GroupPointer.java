package de.brariro.impulse.samples.iterator;

import de.brariro.impulse.samples.IGroupPointer;
import de.brariro.impulse.samples.ILogicDetector;
import de.brariro.impulse.samples.IMemberDescriptor;
import de.brariro.impulse.samples.IPointer;
import de.brariro.impulse.samples.IReadableGroup;
import de.brariro.impulse.samples.IReadableMembers;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.impulse.samples.raw.Logic;
import de.brariro.impulse.samples.raw.Struct;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collections;
import java.util.List;

/**
 * Points at a group by its number. A position moves the pointer to the group of the last sample
 * at or before it; values, meta data and members are those of the group.
 */
public class GroupPointer extends AbstractPointer implements IGroupPointer {

	public GroupPointer(IReadableSamples samples) {
		super(samples);
	}

	public GroupPointer(IReadableSamples samples, int point) {
		super(samples, point);
	}

	public GroupPointer(IReadableSamples samples, long position) {
		super(samples, position);
	}

	public GroupPointer(IReadableSamples samples, DomainValue position) {
		super(samples, position);
	}

	private IReadableGroup group() {
		return compoundAtGroup(point);
	}

	private IReadableMembers members() {
		IReadableGroup group = group();
		return group != null ? group : SamplePointer.NONE;
	}

	@Override
	public int getMinPoint() {
		return 0;
	}

	@Override
	public int getMaxPoint() {
		return getGroups() - 1;
	}

	// position

	@Override
	public void setPosition(long position) {
		int index = indexAt(position);
		point = index >= 0 ? groupAt(index) : -1;
		delta = point >= 0 ? position - getPositionAsMultiple() : 0;
	}

	@Override
	public void setPosition(DomainValue position) {
		DomainValue value = position != null ? position.convertTo(getDomainBase()) : null;
		if (value != null)
			setPosition(value.longMultiple());
	}

	@Override
	public long getPositionAsMultiple() {
		return multPosAt(indexAtGroup(point));
	}

	@Override
	public long getPositionAsMultiple(boolean absolute) {
		return getPositionAsMultiple() + (absolute ? delta : 0);
	}

	@Override
	public DomainLongValue getPosition() {
		return new DomainLongValue(getDomainBase(), getPositionAsMultiple());
	}

	@Override
	public DomainValue getPosition(boolean absolute) {
		return new DomainLongValue(getDomainBase(), getPositionAsMultiple(absolute));
	}

	@Override
	public DomainLongValue getLastPosition() {
		IReadableGroup group = group();
		return group != null ? group.getLastPosition() : getPosition();
	}

	@Override
	public IPointer relative(long delta) {
		return new GroupPointer(readable(), getPositionAsMultiple(true) + delta);
	}

	// group

	@Override
	public int getGroup() {
		return point;
	}

	@Override
	public int getLayer() {
		IReadableGroup group = group();
		return group != null ? group.getLayer() : -1;
	}

	@Override
	public boolean isTagged() {
		IReadableGroup group = group();
		return group != null && group.isTagged();
	}

	@Override
	public int getTag() {
		IReadableGroup group = group();
		return group != null ? group.getTag() : 0;
	}

	@Override
	public boolean hasInitial() {
		IReadableGroup group = group();
		return group != null && group.hasInitial();
	}

	@Override
	public boolean hasFinal() {
		IReadableGroup group = group();
		return group != null && group.hasFinal();
	}

	@Override
	public int noOfSamples() {
		IReadableGroup group = group();
		return group != null ? group.noOfSamples() : 0;
	}

	@Override
	public int indexAtSample(int sample) {
		IReadableGroup group = group();
		return group != null ? group.indexAtSample(sample) : -1;
	}

	@Override
	public long multPosAtSample(int sample) {
		IReadableGroup group = group();
		return group != null ? group.multPosAtSample(sample) : 0;
	}

	@Override
	public int getTagAtSample(int sample) {
		IReadableGroup group = group();
		return group != null ? group.getTagAtSample(sample) : 0;
	}

	@Override
	public int getFirstIndex() {
		IReadableGroup group = group();
		return group != null ? group.getFirstIndex() : -1;
	}

	@Override
	public int getLastIndex() {
		IReadableGroup group = group();
		return group != null ? group.getLastIndex() : -1;
	}

	@Override
	public long getLastAsMultiple() {
		IReadableGroup group = group();
		return group != null ? group.getLastAsMultiple() : 0;
	}

	// values

	@Override
	public Object val() {
		return valuesAtGroup(point);
	}

	@Override
	public Object val(int mode) {
		return valuesAtGroup(point, mode);
	}

	@Override
	public List<IAttachment> attachments() {
		return attachmentsAtGroup(point);
	}

	@Override
	public List<IAttachment> attachments(int mode) {
		return attachmentsAtGroup(point, mode);
	}

	@Override
	public IReadableGroup compound(int mode) {
		return compoundAtGroup(point, mode);
	}

	@Override
	public Object valueAtSample(int sample, int mode) {
		IReadableGroup group = compound(mode);
		return group != null ? group.valueAtSample(sample) : null;
	}

	@Override
	public List<IAttachment> attachmentsAtSample(int sample, int mode) {
		IReadableGroup group = compound(mode);
		return group != null ? group.attachmentsAtSample(sample) : Collections.emptyList();
	}

	@Override
	public IReadableSample compoundAtSample(int sample, int mode) {
		IReadableGroup group = compound(mode);
		return group != null ? group.compoundAtSample(sample) : null;
	}

	@Override
	public List<IReadableSample> compounds(int mode) {
		IReadableGroup group = compound(mode);
		return group != null ? group.compounds() : Collections.emptyList();
	}

	@Override
	public Logic logicValue() {
		return logicValue(val());
	}

	@Override
	public int logicState() {
		return logicState(val());
	}

	@Override
	public boolean isHigh(ILogicDetector detector) {
		return isHigh(val(), detector);
	}

	@Override
	public boolean isHigh() {
		return isHigh(val(), null);
	}

	@Override
	public boolean isLow(ILogicDetector detector) {
		return isLow(val(), detector);
	}

	@Override
	public boolean isLow() {
		return isLow(val(), null);
	}

	@Override
	public Number numberValue() {
		return numberValue(val());
	}

	@Override
	public float floatValue() {
		return floatValue(val());
	}

	@Override
	public double doubleValue() {
		return doubleValue(val());
	}

	@Override
	public BigDecimal bigDecimalValue() {
		return bigDecimalValue(val());
	}

	@Override
	public long longValue() {
		return longValue(val());
	}

	@Override
	public int intValue() {
		return intValue(val());
	}

	@Override
	public BigInteger bigIntValue() {
		return bigIntValue(val());
	}

	@Override
	public Struct structValue() {
		return structValue(val());
	}

	@Override
	public String stringValue() {
		return stringValue(val());
	}

	@Override
	public Enumeration enumValue() {
		return enumValue(val());
	}

	@Override
	public byte[] bytesValue() {
		return bytesValue(val());
	}

	@Override
	public String format(String format) {
		IReadableGroup group = group();
		return group != null ? group.format(format) : null;
	}

	@Override
	public String defaultFormat() {
		IReadableGroup group = group();
		return group != null ? group.defaultFormat() : null;
	}

	@Override
	public String fhex() {
		return format("hex");
	}

	@Override
	public String fdec() {
		return format("dec");
	}

	@Override
	public String foct() {
		return format("oct");
	}

	@Override
	public String fbin() {
		return format("bin");
	}

	@Override
	public String fascii() {
		return format("ascii");
	}

	// members of the value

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
