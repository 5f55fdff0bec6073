package de.brariro.impulse.samples.domain;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * A multiple of a domain base, e.g. 5 of ms. Subclasses hold the multiple as long, double or
 * BigDecimal; values of different bases compare through conversion.
 */
public abstract class DomainValue extends Number {

	public static final DomainValue NULL = new DomainLongValue(UnknownBase.Unknown, 0);

	public final IDomainBase base;

	public DomainValue(IDomainBase base) {
		this.base = base;
	}

	/**
	 * Long, Integer and Short give a DomainLongValue, BigDecimal and BigInteger a DomainBigValue,
	 * any other number a DomainDoubleValue.
	 */
	public static DomainValue valueOf(IDomainBase base, Number multiple) {
		if (multiple instanceof Long || multiple instanceof Integer || multiple instanceof Short)
			return new DomainLongValue(base, multiple.longValue());
		if (multiple instanceof BigDecimal)
			return new DomainBigValue(base, (BigDecimal) multiple);
		if (multiple instanceof BigInteger)
			return new DomainBigValue(base, new BigDecimal((BigInteger) multiple));
		return new DomainDoubleValue(base, multiple.doubleValue());
	}

	/**
	 * Parses text like "5ms" in any registered domain; the multiple is a BigDecimal. Null if no
	 * domain accepts the text.
	 */
	public static DomainValue parse(String text) {
		return DomainBases.parseDomainValue(text, IDomainBase.PARSE_ANY);
	}

	public static DomainValue parse(String domainClass, String text, int flags) {
		return DomainBases.parseDomainValue(domainClass, text, flags);
	}

	public IDomainBase base() {
		return base;
	}

	public abstract Number multiple();

	public abstract long longMultiple();

	public abstract double doubleMultiple();

	public abstract BigDecimal bigMultiple();

	public abstract DomainValue convertTo(IDomainBase targetBase);

	public abstract DomainValue normalize();

	public abstract DomainValue add(DomainValue other);

	public abstract DomainValue sub(DomainValue other);

	public abstract DomainValue mul(Number multiple);

	public abstract DomainValue div(Number multiple);

	public abstract Number div(DomainValue other, boolean round);

	public abstract DomainValue abs();

	public abstract DomainValue neg();

	public abstract DomainValue round(int scale);

	public abstract DomainValue precision(int figures);

	public abstract boolean isZero();

	/**
	 * Compares exactly in one base. The other value is converted into this base unless its base
	 * does not accept this one (e.g. Time against Date), then this value is converted into the
	 * other's base.
	 */
	protected int compare(DomainValue other) {
		if (other.base.isCompatible(base))
			return bigMultiple().compareTo(other.base.convertTo(base, other.bigMultiple()));
		return base.convertTo(other.base, bigMultiple()).compareTo(other.bigMultiple());
	}

	public boolean eq(DomainValue other) {
		return other != null && compare(other) == 0;
	}

	public boolean lt(DomainValue other) {
		return other != null && compare(other) < 0;
	}

	public boolean le(DomainValue other) {
		return other != null && compare(other) <= 0;
	}

	public boolean gt(DomainValue other) {
		return other != null && !le(other);
	}

	public boolean ge(DomainValue other) {
		return other != null && !lt(other);
	}

	/**
	 * The value in the common base of its domain, e.g. 5ms gives 0.005.
	 */
	public double commonBaseMultiple() {
		return base.toCommonBase(multiple());
	}

	/**
	 * The multiple converted to the target base, retyped by the CONVERT_ flags.
	 */
	public Number convertMultipleTo(IDomainBase target, int flags) {
		return base.convertTo(target, multiple(), flags);
	}

	/**
	 * The multiple converted to the target base as double, or fallback if the bases are not
	 * compatible.
	 */
	public double convertMultipleToDouble(IDomainBase target, int flags, double fallback) {
		return base == target || base.isCompatible(target) ? convertMultipleTo(target, flags).doubleValue() : fallback;
	}

	public String toString(int flags) {
		return base != null ? base.toString(multiple(), flags) : String.valueOf(multiple());
	}

	@Override
	public String toString() {
		return toString(IDomainBase.STYLE_DEFAULT);
	}

	@Override
	public int intValue() {
		return (int) longMultiple();
	}

	@Override
	public long longValue() {
		return longMultiple();
	}

	@Override
	public float floatValue() {
		return (float) doubleMultiple();
	}

	@Override
	public double doubleValue() {
		return doubleMultiple();
	}

}
