// Stand-in for the toolkits' complex number (de.brariro.toolkits.core), written from the project's callers.
package de.brariro.toolkits.core;

/**
 * A complex number; as a Number it gives its real part.
 */
public class Complex extends Number {

	private static final long serialVersionUID = 1L;

	private final double re;
	private final double im;

	public Complex(double re, double im) {
		this.re = re;
		this.im = im;
	}

	public double re() {
		return re;
	}

	public double im() {
		return im;
	}

	@Override
	public int intValue() {
		return (int) re;
	}

	@Override
	public long longValue() {
		return (long) re;
	}

	@Override
	public float floatValue() {
		return (float) re;
	}

	@Override
	public double doubleValue() {
		return re;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Complex && ((Complex) o).re == re && ((Complex) o).im == im;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(re) * 31 + Double.hashCode(im);
	}

	@Override
	public String toString() {
		return im < 0 ? re + "-" + (-im) + "i" : re + "+" + im + "i";
	}
}
