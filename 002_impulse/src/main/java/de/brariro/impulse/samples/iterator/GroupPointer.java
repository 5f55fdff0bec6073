/*
 * Lets a caller read one group of the samples as a whole: its number, meta data, values and the
 * samples inside it. The group number is held in point, which setPosition derives from the group
 * of the sample found for a position. Each read looks up the group compound for point again, so a
 * missing group gives fixed fallbacks instead of null errors. The typed value getters all convert
 * the whole group value from val(), and the format shortcuts all pass through format.
 */
package de.brariro.impulse.samples.iterator;

import de.brariro.impulse.samples.IGroupPointer;
import de.brariro.impulse.samples.ILogicDetector;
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

	/**
	 * Looks up the compound for the current point on every call; it may be null, so each caller
	 * checks for null.
	 */
	private IReadableGroup group() {
		return compoundAtGroup(point);
	}

	@Override
	protected IReadableMembers members() {
		// Falls back to the shared empty members of SamplePointer so that member access on a
		// missing group works on an empty set rather than on null.
		IReadableGroup group = group();
		return group != null ? group : SamplePointer.NONE;
	}

	@Override
	public int getMaxPoint() {
		// Groups are numbered 0 to count - 1; with no groups the maximum is -1.
		return getGroups() - 1;
	}

	// position

	@Override
	public void setPosition(long position) {
		// indexAt gives the sample at or before the position, negative before the first sample,
		// which leaves the pointer at group -1.
		int index = indexAt(position);
		point = index >= 0 ? groupAt(index) : -1;
		// delta is measured from the group's own position, not from the sample found. If that
		// group position is 100 and the given position is 105, delta is 5; with point -1 delta is
		// 0.
		delta = point >= 0 ? position - getPositionAsMultiple() : 0;
	}

	@Override
	public long getPositionAsMultiple() {
		// The group's position is that of the sample which indexAtGroup returns for the group
		// number.
		return multPosAt(indexAtGroup(point));
	}

	@Override
	public DomainLongValue getLastPosition() {
		IReadableGroup group = group();
		// Without a group, the last position is the pointer's current position.
		return group != null ? group.getLastPosition() : getPosition();
	}

	@Override
	public IPointer relative(long delta) {
		// The new pointer is built from the summed position and not from a group number, so it
		// lands on whatever group holds the last sample at or before that position.
		return new GroupPointer(readable(), getPositionAsMultiple(true) + delta);
	}

	// group

	@Override
	public int getGroup() {
		return point;
	}

	@Override
	public int getLayer() {
		// Like every group getter below, this falls back when no group is at the point: -1 for
		// layer and indices, 0 for tags, counts and positions, and false for flags.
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
		// The value of a group as a whole; the typed getters below all convert this one object.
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
		// The per-sample reads use the compound for the given mode rather than group(), so mode
		// affects them; without one they give null or an empty list.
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
		// Each typed getter passes the group value to the base class converter of the same name.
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
		// A null detector is passed when the caller gives none.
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
		// Null when no group is at the point; the named shortcuts below pass fixed format keys to
		// this method and so share that result.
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
}
