/*
 * Uses the same value-to-pixel formulas as the linear axis but reports isLinear false, leaves zoom
 * unlimited and picks ticks differently. calcScaleFactors takes the first base whose unit fits
 * under ten times into a 300-pixel span, with no decade scaling. getScale recomputes the steps and
 * nextScaleStep uses the last result.
 */
package de.brariro.impulse.samples.axis;

import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.domain.IDomainBase;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Rectangle;

public class Log10DomainAxis extends AbstractDomainAxis {
	public static final String TYPE = "Log10"; //$NON-NLS-1$
	
	DomainValue scaleMinor;
	DomainValue scaleMajor;
	

	public Log10DomainAxis( int id, String name) {
		super(id,name);
	}

	public Log10DomainAxis( Log10DomainAxis axis) {
		super(axis);
	}
	
	protected Log10DomainAxis( String[] values) {
		super(values);
	}
	
	
	@Override
	public Log10DomainAxis clone() {
		return new Log10DomainAxis(this);
	}
	
	@Override
	public boolean isLinear() {
		return false;
	}

	public String getType() {
		return TYPE;
	}

	public double pixels( DomainValue position) {
		// No null check here, so a null position throws.
		return position.sub(offset).div(zoom, false).doubleValue() + rootPixel + adjust;
	}

	public DomainValue position( double pixels) {
		return zoom.mul(pixels - rootPixel - adjust).add(offset);
	}

	@Override
	public IDomainAxis.DomainBaseConverter getConverter( IDomainBase b) {
		return new LinearDomainBaseConverter(b);
	}


	@Override
	protected void handleOffsetChange() {
// Nothing to do
	}

	@Override
	public DomainValue getIncZoom() {
		return limitZoom(zoom.div(2));
	}
	
	@Override
	public DomainValue getDecZoom() {
		return limitZoom(zoom.mul(2));
	}
	
	@Override
	protected DomainValue calcZoom( DomainValue begin, DomainValue end, double pixelDelta) {
		return begin == null || end == null || pixelDelta == 0 ? null : end.sub(begin).div(pixelDelta); 
	}

	@Override
	protected DomainValue limitZoom( DomainValue d) {
		// Zoom passes through unchanged, so getIncZoom and getDecZoom can halve or double it
		// without bound.
		return d;
	}
	
	@Override
	protected void handleZoomChange() {
// Nothing to do
	}

	@Override
	public Map<Double, String> getScale( Rectangle r) {
		calcScaleFactors();
		
		Map<Double, String> scale = new LinkedHashMap<Double, String>();
		if( scaleMajor == null )
			return scale;
		// Minor ticks per major step, e.g. major 5 with minor 1 gives 5.
		int minorMax = scaleMinor != null ? scaleMajor.div(scaleMinor, true).intValue() : 0;
			
		// Clips the area to the frame before turning its edges into domain values.
		r = limitToFrame(r);
		DomainValue start = position(r.x-10);
		DomainValue end = position(r.x+r.width);
		
		DomainValue major = scaleMajor.mul(start.div(scaleMajor, true));
		// No iteration cap; the loop ends only when major passes end.
		for( ; major.le(end); major = major.add(scaleMajor)) {
			String label = toString(major);
			scale.put(pixels(major), label);
			for( int x=0; x < minorMax; x++) {
				DomainValue minor = major.add(scaleMinor.mul(x));
				// Index 0 lands on the major tick and is skipped, so major 5 with minor 1 adds
				// minors at +1 to +4.
				if( minor.gt(major))
					scale.put(pixels(minor), "");
			}
		} 
		return scale;
	}

	protected void calcScaleFactors() {
		DomainValue delta = deltaPosition(0, 300);
		double size = delta.convertMultipleToDouble(delta.base().getCommonBase(), 32, 0);
		
		scaleMajor = null;
		for( IDomainBase b : delta.base().all().asList()) {
			double f = b.toCommonBase(1);
			// Only a matching base sets scaleMajor; with none, the method returns early and
			// scaleMinor keeps its old value.
			if( size / f < 10) {
			 scaleMajor = DomainValue.valueOf(b, BigDecimal.ONE);
			 break;
			}
		}
		if( scaleMajor == null)
			return;
		// The whole number of steps per span picks the multiplier: 8 or more gives ×10, 4 to 7
		// gives ×5, 2 or 3 gives ×2 with half-unit minors, otherwise minors are tenths.
		int x = delta.div(scaleMajor, false).intValue();
		if( x > 7) {
			scaleMinor = scaleMajor;
			scaleMajor = scaleMajor.mul(10);
		}
		else if( x > 3) {
			scaleMinor = scaleMajor;
			scaleMajor = scaleMajor.mul(5);
		}
		else if( x > 1) {
			scaleMinor = scaleMajor.div(2);
			scaleMajor = scaleMajor.mul(2);
		} else
			scaleMinor = scaleMajor.div(10);
	}

	@Override
	public DomainValue nextScaleStep( DomainValue d, boolean inc, boolean major) {
		if( scaleMajor == null)
			return d;
		
		DomainValue step = major  ? scaleMajor : scaleMinor;
		// The quotient is taken in the major step's base; decreasing returns the rebuilt value
		// even when it equals d.
		long n = d.convertTo(scaleMajor.base()).div(step, true).longValue();
		d = step.mul(n);
		if( inc)
			d = d.add(step);
		return limitToFrame(d);
	}


	@Override
	public double[] getLinearScalingFrom( IDomainAxis axis) {
		if( axis == null || !getType().equals(axis.getType()))
			return null;
		DomainValue p0 = axis.position(0);
		DomainValue p1 = axis.position(1000);
		double x0 = pixels(p0);
		double m = (pixels(p1) - x0) / 1000d;
		return new double[] { x0, m};
	}
	
	@Override
	public boolean equals(Object obj) {
		if( !super.equals(obj))
			return false;
		if( obj instanceof Log10DomainAxis) {
			Log10DomainAxis axis = (Log10DomainAxis)obj;
			return true;
		}
		return false;
	}
	
	class LinearDomainBaseConverter extends AbstractDomainBaseConverter {

		double unitOffset;
		double unitzoom;

		/**
		 * Unlike the linear converter there are no defaults, so offset and zoom must be set before
		 * getConverter is called.
		 */
		LinearDomainBaseConverter( IDomainBase b) {

			unitOffset = offset.convertMultipleToDouble(b, 128, 0);
			unitzoom = zoom.convertMultipleTo(b, 128).doubleValue();
		}

		@Override
		public double pixels( double units) {

			return (units - unitOffset) / unitzoom + rootPixel + adjust;
		}

		@Override
		public double units( double p) {

			return (p - rootPixel - adjust) * unitzoom + unitOffset;
		}
		
	}
	
}
