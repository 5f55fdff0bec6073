/*
 * A cursor over a readable sample sequence. It holds a sample index (point) and a non-negative
 * offset within that sample (delta). Value reads go to the inherited ...At(point) accessors. Moves
 * are clamped or refused outside getMinPoint()..getMaxPoint(), and every successful move clears
 * delta. Domain positions are converted to the domain base and reduced to a long multiple before
 * reaching setPosition(long) or relative(long). Member queries are forwarded unchanged to whatever
 * members() returns.
 */
package de.brariro.impulse.samples.iterator;

import de.brariro.impulse.samples.ILogicDetector;
import de.brariro.impulse.samples.IMemberDescriptor;
import de.brariro.impulse.samples.IPointer;
import de.brariro.impulse.samples.IReadableMembers;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.base.ReferencedReadableSamples;
import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.impulse.samples.raw.Logic;
import de.brariro.impulse.samples.raw.Struct;

import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class AbstractPointer extends ReferencedReadableSamples implements IPointer {

	/**
	 * Index of the current sample. It starts at -1, meaning no sample is selected yet.
	 */
	protected int		point;
	/**
	 * Offset within the current sample, added only when an absolute position is requested.
	 * setDelta keeps it at zero or above.
	 */
	protected long	delta;

	public AbstractPointer(IReadableSamples samples) {
		super(samples);
		// -1 is below the default getMinPoint() of 0. hasPrev is then false, and goNext moves to 0
		// when getMaxPoint() is at least 0.
		point = -1;
		delta = 0;
	}

	public AbstractPointer(IReadableSamples samples, int p) {
		this(samples);
		// goPoint runs after this(samples), so the reference is in place before the min and max
		// bounds are read.
		goPoint(p);
	}

	public AbstractPointer(IReadableSamples samples, long pos) {
		this(samples);
		setPosition(pos);
	}

	public AbstractPointer(IReadableSamples samples, DomainValue pos) {
		this(samples);
		setPosition(pos);
	}

	public ISamples getSamples() {
		return reference;
	}

	/*
	 * point
	 */

	public final int getPoint() {
		return point;
	}

	public final void goPoint(int p) {
		// Values outside the bounds are clamped. With min 0 and max 9, goPoint(12) gives 9 and
		// goPoint(-3) gives 0. If max is below min, the second check wins.
		if (p < getMinPoint())
			p = getMinPoint();
		if (p > getMaxPoint())
			p = getMaxPoint();
		point = p;
		// Jumping to a sample discards any offset left from the previous one.
		delta = 0;
	}

	public final long getDelta() {
		return delta;
	}

	public final boolean hasDelta() {
		return delta != 0;
	}

	public final void setDelta(long delta) {
		// Negative input is clamped, so setDelta(-5) stores 0.
		if (delta >= 0)
			this.delta = delta;
		else
			this.delta = 0;
	}

	/*
	 * go
	 */

	public final boolean goPrev() {
		// At the lower bound this returns false and leaves both point and delta untouched.
		if (point > getMinPoint()) {
			point--;
			delta = 0;
			return true;
		} else
			return false;
	}

	public final boolean goNext() {
		if (point < getMaxPoint()) {
			point++;
			delta = 0;
			return true;
		} else
			return false;
	}

	public final boolean hasPrev() {
		return point > getMinPoint();
	}

	public final boolean hasNext() {
		return point < getMaxPoint();
	}

	/**
	 * Returns false when point is already at or below the minimum. From the initial -1 it stays at
	 * -1.
	 */
	public final boolean goMin() {
		if (point > getMinPoint()) {
			point = getMinPoint();
			delta = 0;
			return true;
		} else
			return false;
	}

	/**
	 * Like goMin, this returns false without clearing delta when nothing moves.
	 */
	public final boolean goMax() {
		if (point < getMaxPoint()) {
			point = getMaxPoint();
			delta = 0;
			return true;
		} else
			return false;
	}

	/*
	 * new pointer
	 */

	public final IPointer relative(String delta) {
		// Parses the text in this pointer's domain class, passing the fixed argument 8 through.
		// Unparsable text yields null instead of a pointer.
		DomainValue v = DomainLongValue.parse(getDomainClass(), delta, 8);
		if (v != null)
			return relative(v);
		else
			return null;
	}

	public final IPointer relative(DomainValue delta) {
		// The parameter shadows the delta field. A value that cannot be converted to the domain
		// base makes the result null.
		delta = delta.convertTo(getDomainBase());
		if (delta != null)
			return relative(delta.longMultiple());
		else
			return null;
	}

	/*
	 * Logics access
	 */

	public int logicState() {
		// Each single-value accessor reads the sample at point and ignores delta.
		return logicStateAt(point);
	}

	public Logic logicValue() {
		return logicValueAt(point);
	}

	public boolean isLow() {
		return isLowAt(point, null);
	}

	public boolean isLow(ILogicDetector detector) {
		return isLowAt(point, detector);
	}

	public boolean isHigh() {
		return isHighAt(point, null);
	}

	public boolean isHigh(ILogicDetector detector) {
		return isHighAt(point, detector);
	}

	public Number numberValue() {
		return numberValueAt(point);
	}

	public float floatValue() {
		return floatValueAt(point);
	}

	public double doubleValue() {
		return doubleValueAt(point);
	}

	public BigDecimal bigDecimalValue() {
		return bigDecimalValueAt(point);
	}

	public long longValue() {
		return longValueAt(point);
	}

	public int intValue() {
		return intValueAt(point);
	}

	public BigInteger bigIntValue() {
		return bigIntValueAt(point);
	}

	public Struct structValue() {
		return structValueAt(point);
	}

	public String stringValue() {
		return stringValueAt(point);
	}

	public Enumeration enumValue() {
		return enumValueAt(point);
	}

	public byte[] bytesValue() {
		return bytesValueAt(point);
	}

	public String format(String format) {
		return formatAt(point, format);
	}

	public String defaultFormat() {
		return defaultFormatAt(point);
	}

	public String fhex() {
		// These shortcuts differ only in the format name passed to formatAt.
		return formatAt(point, "hex");
	}

	public String fdec() {
		return formatAt(point, "dec");
	}

	public String foct() {
		return formatAt(point, "oct");
	}

	public String fbin() {
		return formatAt(point, "bin");
	}

	public String fascii() {
		return formatAt(point, "ascii");
	}

	/**
	 * Two pointers are equal only if point and delta match and the inherited comparison of the
	 * referenced samples also succeeds.
	 */
	public final boolean equals(Object o) {
		if (!(o instanceof AbstractPointer))
			return false;
		final AbstractPointer p = (AbstractPointer) o;
		if (point != p.point)
			return false;
		if (delta != p.delta)
			return false;
		return super.equals(o);
	}

	/*
	 * position
	 */

	public int getMinPoint() {
		return 0;
	}

	public void setPosition(DomainValue position) {
		// A null position, or one not convertible to the domain base, leaves the pointer unchanged
		// without signalling.
		DomainValue value = position != null ? position.convertTo(getDomainBase()) : null;
		if (value != null)
			setPosition(value.longMultiple());
	}

	/**
	 * With absolute, the position plus the delta.
	 */
	public long getPositionAsMultiple(boolean absolute) {
		// Example: with a position multiple of 100 and delta 7, absolute gives 107 and relative
		// gives 100.
		return getPositionAsMultiple() + (absolute ? delta : 0);
	}

	public DomainLongValue getPosition() {
		// Ignores delta. Use getPosition(true) to include it.
		return new DomainLongValue(getDomainBase(), getPositionAsMultiple());
	}

	public DomainValue getPosition(boolean absolute) {
		return new DomainLongValue(getDomainBase(), getPositionAsMultiple(absolute));
	}

	/*
	 * members of the value
	 */

	protected abstract IReadableMembers members();

	/**
	 * Every member accessor calls members() again instead of caching it, so each query sees what
	 * the subclass currently returns.
	 */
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
		// Members may be identified by any object accepted by the returned IReadableMembers, such
		// as an index, name or descriptor.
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

	/**
	 * The logic queries forward the detector unchanged. The overloads without one leave the
	 * default to the members object.
	 */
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

	/**
	 * As with the other members, this method adds no conversion of its own.
	 */
	@Override
	public byte[] bytesValueOf(Object member) {
		return members().bytesValueOf(member);
	}

	@Override
	public Struct structValueOf(Object member) {
		return members().structValueOf(member);
	}
}
