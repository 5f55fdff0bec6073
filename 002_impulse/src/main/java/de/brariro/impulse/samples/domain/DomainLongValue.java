/*
 * Represents a domain value whose amount is a long. Same-base operations use the field directly.
 * For compatible bases the other amount is converted and any fraction is dropped. mul and div work
 * in double and truncate back to long, and sums can wrap on overflow. The Long extremes act as
 * markers that print as empty text.
 */
package de.brariro.impulse.samples.domain;

import java.math.BigDecimal;

public class DomainLongValue extends DomainValue {
	
	/**
	 * These sentinels live in the Unknown base. isMax and isMin test only the amount, so any value
	 * holding Long.MAX_VALUE or Long.MIN_VALUE prints as empty text whatever its base.
	 */
	public static final DomainLongValue NONE = new DomainLongValue(UnknownBase.Unknown,0);
	public static final DomainLongValue MAX = new DomainLongValue(UnknownBase.Unknown,Long.MAX_VALUE);
	public static final DomainLongValue MIN = new DomainLongValue(UnknownBase.Unknown,Long.MIN_VALUE);

	public long multiple;

	public DomainLongValue(IDomainBase base, long multiple) {
		super(base);
		this.multiple = multiple;
	}
	
	public DomainLongValue(IDomainBase base, Number multiple) {
		// longValue truncates, so a Number of 2.9 becomes 2.
		this(base,multiple.longValue());
	}
	
	public DomainLongValue(DomainValue dv) {
		super(dv.base);
		this.multiple = dv.longMultiple();

	}

	@Override
	public Number multiple() {
		return multiple;
	}

	@Override
	public long longMultiple() {
		return multiple;
	}

	@Override
	public double doubleMultiple() {
		return multiple;
	}
	
	@Override
	public BigDecimal bigMultiple() {
		return new BigDecimal(multiple);
	}
	
	public boolean isMax() {
		return multiple == Long.MAX_VALUE;
	}
	
	public boolean isMin () {
		return multiple == Long.MIN_VALUE;
	}
	
	public boolean isNull() {
		return multiple == 0;
	}
	
	@Override
	public String toString() {
		// With a null base, the bare digits are printed.
		return isMax() || isMin() ? "" : base != null ? base.toString(Long.valueOf(multiple)) : String.valueOf(multiple) ;
	}
	
	@Override
	public String toString(int figures) {
		return isMax() || isMin() ? "" : base != null ? base.toString(multiple,figures) : String.valueOf(multiple) ;
	}
	
	@Override
	public DomainLongValue convertTo(IDomainBase targetBase) {
		if (base == targetBase)
			return this;

		if (base.isCompatible(targetBase)) {
			long m = base.convertTo(targetBase,multiple);
			return new DomainLongValue(targetBase, m);
		} 
		return this;
	}


	
	public long convertUnitsTo(IDomainBase targetBase) {
		if (this.base == targetBase)
			return multiple;

		if (this.base.isCompatible(targetBase)) {
			return this.base.convertTo(targetBase, multiple);
		} 
		return 0;
	}
	
	@Override
	public DomainLongValue normalize() {
		return this;
	}
	
	@Override
	public boolean eq(DomainValue other) {
		if ((other instanceof DomainLongValue) && (this.base == other.base)) {
			return this.multiple == ((DomainLongValue) other).multiple;
		} else
			return super.eq(other);
	}

	@Override
	public boolean lt(DomainValue other) {
		if ((other instanceof DomainLongValue) && (this.base == other.base)) {
			return this.multiple < ((DomainLongValue) other).multiple;
		} else
			return super.lt(other);
	}

	@Override
	public boolean le(DomainValue other) {
		if ((other instanceof DomainLongValue) && (this.base == other.base)) {
			return this.multiple <= ((DomainLongValue) other).multiple;
		} else
			return super.le(other);
	}

	@Override
	public DomainLongValue sub(DomainValue other) {
		if (other != null) {
			if (this.base == other.base) {
				return new DomainLongValue(this.base, this.multiple - other.longMultiple());
			}
			if (this.base.isCompatible(other.base)) {
				// longValue drops any fraction the conversion produces, so a converted 2.7 counts
				// as 2.
				long m = other.base.convertTo(this.base, other.multiple()).longValue();
				return new DomainLongValue(this.base, this.multiple - m);
			}
		}
		return this;
	}

	@Override
	public DomainLongValue add(DomainValue other) {
		if (other != null) {
			if (this.base == other.base) {
				// Long arithmetic wraps silently, so Long.MAX_VALUE plus 1 gives Long.MIN_VALUE,
				// which then prints as empty text.
				return new DomainLongValue(this.base, this.multiple + other.longMultiple());
			}
			if (this.base.isCompatible(other.base)) {
				long m = other.base.convertTo(this.base, other.multiple()).longValue();
				return new DomainLongValue(this.base, this.multiple + m);
			}
		}
		return this;
	}

	@Override
	public DomainValue mul(Number multiple) {
		// The product is taken in double and truncated toward zero by the constructor: 5 times 0.5
		// is 2.5, which gives 2. Amounts beyond 2^53 lose low digits.
		return new DomainLongValue(this.base, this.multiple * multiple.doubleValue());
	}

	@Override
	public DomainValue div(Number multiple) {
		// 7 / 2 gives 3 and -7 / 2 gives -3. A positive amount divided by zero gives Infinity,
		// which longValue turns into the Long.MAX_VALUE marker, and 0 / 0 gives 0.
		return new DomainLongValue(this.base, (double)this.multiple / multiple.doubleValue());

	}

	@Override
	public Number div(DomainValue other, boolean round) {
		if (other != null) {
			double m = this.base == other.base ? other.doubleMultiple() : other.base.convertTo(this.base,other.multiple()).doubleValue();
			double div = this.doubleMultiple() / m;
			// The rounded result is a Double, while a null operand returns a Long 0, so the result
			// is best read through Number.
			return round ? (double) Math.round(div) : div;
		}
		return 0l;
	}
	
	@Override
	public DomainLongValue abs() {
		// Math.abs and negation leave Long.MIN_VALUE unchanged, so the MIN marker stays MIN.
		return new DomainLongValue(this.base, Math.abs(this.multiple));
	}
	@Override
	public DomainLongValue neg() {
		return new DomainLongValue(this.base, - this.multiple);
	}
	@Override
	public DomainLongValue round(int scale) {
		// A long amount has no decimal places, so round and precision return this.
		return this;
	}
	
	@Override
	public DomainLongValue precision(int figures) {
		return this;
	}

	@Override
	public boolean isZero() {
		return base == null || base == DomainBases.Unknown || multiple == 0;
	}

	@Override
	public boolean equals(Object other) {
		// Unlike eq, equals requires both sides to be DomainLongValue with the same base object.
		if (!(other instanceof DomainLongValue))
			return false;
		DomainLongValue f = (DomainLongValue) other;

		if (!(this.multiple == f.multiple))
			return false;

		if (base != f.base)
			return false;

		return true;
	}

}
