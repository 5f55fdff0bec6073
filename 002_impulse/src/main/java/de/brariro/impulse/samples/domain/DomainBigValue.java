/*
 * Represents a domain value whose amount is a BigDecimal multiple of its base. Comparisons and
 * arithmetic take an exact path when both sides share the same base object. When the bases are
 * only compatible, the other operand is converted into this value's base first. Otherwise the code
 * falls back to DomainValue or returns this unchanged. A null multiple reads as zero in every
 * accessor.
 */
package de.brariro.impulse.samples.domain;

import de.brariro.toolkits.core.Utils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class DomainBigValue extends DomainValue {

	public BigDecimal multiple;

	public DomainBigValue(IDomainBase base, BigDecimal multiple) {
		super(base);
		this.multiple = multiple;

	}

	public DomainBigValue(IDomainBase base, Number multiple) {
		// A BigDecimal is kept as is and a Long is converted exactly; any other Number goes
		// through doubleValue and new BigDecimal(double), which keeps the full binary expansion,
		// so 0.1 becomes 0.1000000000000000055511151231257827021181583404541015625.
		this(base, multiple instanceof BigDecimal ? (BigDecimal) multiple : (
				multiple instanceof Long ? new BigDecimal(multiple.longValue()) : new BigDecimal(multiple.doubleValue())));
	}
	
	public DomainBigValue(DomainValue dv) {
		super(dv.base);
		this.multiple = dv.bigMultiple();

	}

	@Override
	public Number multiple() {
		return multiple != null ? multiple : 0;
	}

	@Override
	public long longMultiple() {
		return multiple != null ? multiple.longValue() : 0;
	}

	@Override
	public double doubleMultiple() {
		return multiple != null ? multiple.doubleValue() : 0;
	}
	
	@Override
	public BigDecimal bigMultiple() {
		return multiple != null ? multiple : BigDecimal.ZERO;
	}
	
	@Override
	public DomainBigValue convertTo(IDomainBase targetBase) {
		// Bases are compared by identity; an incompatible target returns this in its old base, so
		// the base of the result shows whether any conversion took place.
		if (this.base == targetBase)
			return this;

		if (this.base.isCompatible(targetBase)) {
			BigDecimal m = this.base.convertTo(targetBase,bigMultiple());
			return new DomainBigValue(targetBase, m);
		} 
		return this;
	}
	
	public BigDecimal convertUnitsTo(IDomainBase targetBase) {
		if (this.base == targetBase)
			return bigMultiple();

		if (this.base.isCompatible(targetBase)) {
			return this.base.convertTo(targetBase, bigMultiple());
		} 
		// An incompatible base gives ZERO, which cannot be told apart from a real zero amount.
		return BigDecimal.ZERO;
	}

	@Override
	public DomainBigValue normalize() {
		try {
			int scale = multiple != null ? multiple.scale() : 0;
			// A whole or null multiple, and any base that is not I3x10, return this unchanged; any
			// exception also returns this.
			if (scale == 0 ) return this;
			if ( ! (base() instanceof IDomainBase.I3x10DomainBase)) return this;
			IDomainBase.I3x10DomainBase b = (IDomainBase.I3x10DomainBase) base();
			// dOrd moves decimal places into the base, bounded by the ordinal and below by ordinal
			// minus maxOrdinal, and the shifted amount is floored to a whole number. Example: 1.25
			// (scale 2) on ordinal 5 with maxOrdinal 8 gives max(min(2,5),-3)=2, so
			// relativeBase(-2) with 125. With ordinal 1, dOrd is 1 and 12.5 floors to 12.
			int dOrd = Math.max(Math.min(scale, b.ordinal()) ,b.ordinal()-b.maxOrdinal());
			return new DomainBigValue(b.relativeBase(-dOrd), multiple.scaleByPowerOfTen(dOrd).setScale(0, RoundingMode.FLOOR));
		} catch (Throwable t) {
			return this;
		}
	}
	
	@Override
	public boolean eq(DomainValue other) {
		if ((other instanceof DomainBigValue) && (this.base == other.base)) {
			// compareTo ignores scale, so 2.0 and 2.00 count as eq.
			return this.bigMultiple().compareTo(((DomainBigValue) other).bigMultiple()) == 0;
		} else
			return super.eq(other);
	}

	@Override
	public boolean lt(DomainValue other) {
		if ((other instanceof DomainBigValue) && (this.base == other.base)) {
			return this.bigMultiple().compareTo(((DomainBigValue) other).bigMultiple()) == -1;
		} else
			return super.lt(other);
	}

	@Override
	public boolean le(DomainValue other) {
		if ((other instanceof DomainBigValue) && (this.base == other.base)) {
			return this.bigMultiple().compareTo(((DomainBigValue) other).bigMultiple()) <= 0;
		} else
			return super.le(other);
	}

	@Override
	public DomainBigValue sub(DomainValue other) {
		if (other != null) {
			if (this.base == other.base) {
				return new DomainBigValue(this.base, this.bigMultiple().subtract(other.bigMultiple()));
			}
			if (this.base.isCompatible(other.base)) {
				// The other amount is converted into this base, so the result keeps this value's
				// base; a null or incompatible operand returns this.
				BigDecimal targetMultiple = other.base.convertTo(this.base, other.bigMultiple());
				return new DomainBigValue(this.base, this.bigMultiple().subtract(targetMultiple));
			}
		}
		return this;
	}

	@Override
	public DomainBigValue add(DomainValue other) {
		if (other != null) {
			if (this.base == other.base) {
				return new DomainBigValue(this.base, this.bigMultiple().add(other.bigMultiple()));
			}
			if (this.base.isCompatible(other.base)) {
				BigDecimal targetMultiple = other.base.convertTo(this.base,other.bigMultiple());
				return new DomainBigValue(this.base, this.bigMultiple().add(targetMultiple));
			}
		}
		return this;
	}

	@Override
	public DomainValue mul(Number multiple) {
		// A factor that is neither BigDecimal nor Long passes through new BigDecimal(double),
		// which carries its binary error into the product.
		if (multiple instanceof BigDecimal) 
			return new DomainBigValue(this.base, this.bigMultiple().multiply((BigDecimal)multiple));
		else if (multiple instanceof Long) 
			return new DomainBigValue(this.base, this.bigMultiple().multiply(new BigDecimal(multiple.longValue())));
		else 
			return new DomainBigValue(this.base, this.bigMultiple().multiply(new BigDecimal(multiple.doubleValue())));
	}

	@Override
	public DomainValue div(Number multiple) {
		try {
			// DECIMAL128 keeps 34 significant digits, so a quotient like 1/3 is rounded instead of
			// throwing; a zero divisor throws, is caught, and returns this unchanged.
			if (multiple instanceof BigDecimal) 
				return new DomainBigValue(this.base, this.bigMultiple().divide((BigDecimal)multiple,MathContext.DECIMAL128));
			else if (multiple instanceof Long) 
				return new DomainBigValue(this.base, this.bigMultiple().divide(new BigDecimal(multiple.longValue()),MathContext.DECIMAL128));
			else 
				return new DomainBigValue(this.base, this.bigMultiple().divide(new BigDecimal(multiple.doubleValue()),MathContext.DECIMAL128));
		} catch (Throwable t) {
			return this;
		}
	}

	@Override
	public Number div(DomainValue other, boolean toLong) {
		try {
			if (other != null) {
				BigDecimal target = this.base == other.base ? other.bigMultiple() : other.base.convertTo(this.base,other.bigMultiple());
				
				// The quotient keeps this multiple's scale and floors, so 7 / 2 gives 3 and 7.0 /
				// 2 gives 3.5; toLong then floors to a whole number. A zero divisor or a null
				// operand yields ZERO.
				BigDecimal div = this.bigMultiple().divide(target,RoundingMode.FLOOR);
				return toLong ? div.setScale(0, RoundingMode.FLOOR) : div;
			}

		} catch (Throwable t) {
		}
		return BigDecimal.ZERO;
	}
	
	@Override
	public DomainBigValue abs() {
		return new DomainBigValue(this.base, this.multiple != null ? this.multiple.abs() : null);
	}
	
	@Override
	public DomainBigValue neg() {
		return new DomainBigValue(this.base, this.multiple != null ? this.multiple.negate() : null);
	}
	
	@Override
	public DomainBigValue round(int scale) {
		try {
			// FLOOR rounds toward negative infinity, so round(1) turns 1.29 into 1.2 and -1.21
			// into -1.3.
			return new DomainBigValue(this.base, this.multiple != null ? this.multiple.setScale(scale,RoundingMode.FLOOR) : null);
		} catch (Throwable t) {
			return this;
		}
	}
	
	@Override
	public DomainValue precision(int figures) {
		try {
			// The new scale keeps the given number of significant digits: 123.456 has precision 6
			// and scale 3, so figures 4 gives scale 1 and the value 123.4.
			return new DomainBigValue(this.base, this.multiple != null ? this.multiple.setScale(figures-this.multiple.precision()+this.multiple.scale(),RoundingMode.FLOOR) : null);
		} catch (Throwable t) {
			return this;
		}
	}

	
	@Override
	public boolean isZero() {
		// A null or Unknown base counts as zero whatever the amount.
		return base == null || base == DomainBases.Unknown || multiple == null || multiple.compareTo(BigDecimal.ZERO)==0;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof DomainBigValue))
			return false;
		DomainBigValue f = (DomainBigValue) other;

		if (!Utils.equals(multiple, f.multiple))
			return false;

		if (base != f.base)
			return false;

		return true;
	}

}
