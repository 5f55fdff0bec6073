package de.brariro.impulse.samples.axis;

import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.domain.IDomainBase;

import java.util.Map;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Maps positions of a domain to pixels and back. Offset is the position at the root pixel, zoom
 * the domain units per pixel.
 */
public interface IDomainAxis {

	public String getType();

	public boolean isLinear();

	public double pixels(DomainValue position);

	public DomainValue position(double pixels);

	/**
	 * A converter working on plain multiples of the given base, or null if the axis has none.
	 */
	public DomainBaseConverter getConverter(IDomainBase base);

	public DomainValue getOffset();

	public void setOffset(DomainValue offset);

	public DomainValue getZoom();

	public void setZoom(DomainValue zoom);

	/**
	 * Shows the range from begin to end over the given number of pixels.
	 */
	public void show(DomainValue begin, DomainValue end, double pixels);

	/**
	 * The domain class of the offset, or null if none is set.
	 */
	public String getDomainClass();

	public DomainValue limitOffset(DomainValue offset);

	public DomainValue getIncZoom();

	public DomainValue getDecZoom();

	/**
	 * Scale ticks within the rectangle: pixel to label, minor ticks with an empty label.
	 */
	public Map<Double, String> getScale(Rectangle area);

	public DomainValue nextScaleStep(DomainValue position, boolean inc, boolean major);

	/**
	 * Returns {x0, m} with pixels on this axis = x0 + m * pixels on the other, or null.
	 */
	public double[] getLinearScalingFrom(IDomainAxis axis);

	public IDomainAxis clone();

	/**
	 * Pixel mapping on plain multiples (units) of one domain base.
	 */
	public static interface DomainBaseConverter {

		public double pixels(double units);

		public double units(double pixels);

		/**
		 * The units spanned by width pixels starting at the given pixel.
		 */
		public double deltaUnits(double pixels, double width);
	}

}
