package de.brariro.impulse.samples.axis;

/**
 * Base of the axis converters: deltaUnits follows from units().
 */
public abstract class AbstractDomainBaseConverter implements IDomainAxis.DomainBaseConverter {

	@Override
	public double deltaUnits(double pixels, double width) {
		return units(pixels + width) - units(pixels);
	}

}
