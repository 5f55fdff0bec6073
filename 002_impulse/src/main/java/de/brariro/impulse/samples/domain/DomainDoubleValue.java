/*
 * Represents a domain value whose amount is a primitive double. Same-base operations use the field
 * directly. Compatible bases are converted through the base's double conversion. Incompatible or
 * null operands leave this value unchanged. normalize and precision return this, and division
 * never throws but can yield Infinity or NaN.
 */
package de.brariro.impulse.samples.domain;

import java.math.BigDecimal;

public class DomainDoubleValue extends DomainValue {

	public double multiple;

	public DomainDoubleValue(IDomainBase base, double multiple) {
		super(base);
		this.multiple = multiple;

	}

	public DomainDoubleValue(IDomainBase base, Number multiple) {
		// doubleValue loses the low digits of large longs, so 2^53 + 1 becomes 2^53.
		this(base, multiple.doubleValue());

	}
	
	public DomainDoubleValue(DomainValue dv) {
		super(dv.base);
		this.multiple = dv.doubleMultiple();

	}

	@Override
	public Number multiple() {
		return multiple;
	}

	@Override
	public long longMultiple() {
		// The cast truncates toward zero, so -2.7 gives -2, and NaN gives 0.
		return (long) multiple;
	}

	@Override
	public double doubleMultiple() {
		return multiple;
	}
	
	@Override
	public BigDecimal bigMultiple() {
		// The BigDecimal holds the exact binary value of the double; NaN or an infinity throws
		// NumberFormatException.
		return new BigDecimal(multiple);
	}
	
	@Override
	public DomainDoubleValue convertTo(IDomainBase targetBase) {
		if (this.base == targetBase)
			return this;

		if (this.base.isCompatible(targetBase)) {
			double m = this.base.convertTo(targetBase,multiple);
			return new DomainDoubleValue(targetBase, m);
		} 
		return this;
	}
	
	public double convertUnitsTo(IDomainBase targetBase) {
		if (this.base == targetBase)
			return multiple;

		if (this.base.isCompatible(targetBase)) {
			return this.base.convertTo(targetBase, multiple);
		} 
		return 0.0;
	}

	@Override
	public DomainDoubleValue normalize() {
		return this;
	}
	
	@Override
	public boolean eq(DomainValue other) {
		if ((other instanceof DomainDoubleValue) && (this.base == other.base)) {
			// With plain ==, a NaN amount is never eq, while 0.0 and -0.0 are.
			return this.multiple == ((DomainDoubleValue) other).multiple;
		} else
			return super.eq(other);
	}

	@Override
	public boolean lt(DomainValue other) {
		if ((other instanceof DomainDoubleValue) && (this.base == other.base)) {
			return this.multiple < ((DomainDoubleValue) other).multiple;
		} else
			return super.lt(other);
	}

	@Override
	public boolean le(DomainValue other) {
		if ((other instanceof DomainDoubleValue) && (this.base == other.base)) {
			return this.multiple <= ((DomainDoubleValue) other).multiple;
		} else
			return super.le(other);
	}

	@Override
	public DomainDoubleValue sub(DomainValue other) {
		if (other != null) {
			if (this.base == other.base) {
				return new DomainDoubleValue(this.base, this.multiple - other.doubleMultiple());
			}
			if (this.base.isCompatible(other.base)) {
				// The other amount is converted into this base first, so the difference keeps this
				// value's base.
				double x = other.base.convertTo(this.base, other.doubleMultiple());
				return new DomainDoubleValue(this.base, this.multiple - x);
			}
		}
		return this;
	}

	@Override
	public DomainDoubleValue add(DomainValue other) {
		if (other != null) {
			if (this.base == other.base) {
				return new DomainDoubleValue(this.base, this.multiple + other.doubleMultiple());
			}
			if (this.base.isCompatible(other.base)) {
				double x = other.base.convertTo(this.base,other.doubleMultiple());
				return new DomainDoubleValue(this.base, this.multiple + x);
			}
		}
		return this;
	}

	@Override
	public DomainValue mul(Number multiple) {
		return new DomainDoubleValue(this.base, this.multiple * multiple.doubleValue());
	}

	@Override
	public DomainValue div(Number multiple) {
		// Dividing by zero gives Infinity or NaN rather than an exception.
		return new DomainDoubleValue(this.base, this.multiple / multiple.doubleValue());

	}

	@Override
	public Number div(DomainValue other, boolean toLong) {
		if (other != null) {
			double m = this.base == other.base ? other.doubleMultiple() : other.base.convertTo(this.base,other.doubleMultiple());
			double div = this.doubleMultiple() / m;
			// toLong rounds half up but still returns a Double, so 2.5 becomes 3.0.
			return toLong ? (double) Math.round(div) : div;
		}
		return 0.0;
	}
	
	@Override
	public DomainDoubleValue abs() {
		return new DomainDoubleValue(this.base, Math.abs(this.multiple));
	}
	
	@Override
	public DomainDoubleValue neg() {
		return new DomainDoubleValue(this.base, - this.multiple);
	}
	
	@Override
	public DomainDoubleValue round(int scale) {
		// Rounds to scale decimal places; scale 0 gives a whole number.
		double factor = Math.pow(10, scale);
		// Example: 1.2345 at scale 2 becomes round(123.45) / 100 = 1.23.
		return new DomainDoubleValue(this.base, Math.round(this.multiple * factor) / factor);
	}
	@Override
	public DomainDoubleValue precision(int figures) {
		return this;
	}
	

	@Override
	public boolean isZero() {
		// A null or Unknown base counts as zero whatever the amount.
		return base == null || base == DomainBases.Unknown || multiple == 0;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof DomainDoubleValue))
			return false;
		DomainDoubleValue f = (DomainDoubleValue) other;

		// A NaN amount makes equals false, even against itself.
		if (!(this.multiple == f.multiple))
			return false;

		if (base != f.base)
			return false;

		return true;
	}


}
