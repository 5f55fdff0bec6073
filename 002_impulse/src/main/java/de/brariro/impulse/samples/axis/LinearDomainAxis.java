/*
 * Maps domain values to pixels along a straight axis and back, using the inherited offset, zoom
 * (domain units per pixel), rootPixel and adjust. getScale first runs calcScaleFactors to pick
 * major and minor tick steps, while nextScaleStep uses whatever the last run left. getConverter
 * copies offset and zoom into doubles for mapping raw numbers.
 */
package de.brariro.impulse.samples.axis;

import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.domain.IDomainBase;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Rectangle;

public class LinearDomainAxis extends AbstractDomainAxis {
	
	public static final String TYPE = "Linear"; //$NON-NLS-1$
	
	DomainValue scaleMinor;
	DomainValue scaleMajor;

	public LinearDomainAxis( int id, String name) {
		super(id,name);
	}

	public LinearDomainAxis( LinearDomainAxis axis) {
		super(axis);
	}
	
	protected LinearDomainAxis( String[] values) {
		super(values);
	}
	
	
	@Override
	public LinearDomainAxis clone() {
		return new LinearDomainAxis(this);
	}

	@Override
	public boolean isLinear() {
		return true;
	}

	public String getType() {
		return TYPE;
	}

	public double pixels( DomainValue position) {
		// A null position maps to pixel 0; e.g. offset 100, zoom 0.5, rootPixel 10, adjust 0 sends
		// 155 to (155-100)/0.5+10 = 120.
		return (position != null ? (position.sub(offset).div(zoom, false).doubleValue() + rootPixel + adjust) : 0 );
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
		// Zoom is span per pixel, e.g. 0 to 600 over 300 pixels gives 2; a missing end or zero
		// pixel span gives null.
		return begin == null || end == null || pixelDelta == 0 ? null : end.sub(begin).div(pixelDelta); 
	}
	@Override
	protected void handleZoomChange() {
// Nothing to do
	}

	@Override
	public Map<Double, String> getScale( Rectangle r) {
		calcScaleFactors();
		
		Map<Double, String> scale = new LinkedHashMap<Double, String>();
		if( scaleMajor == null || scaleMajor.isZero())
			return scale;
		
		DomainValue start = position(r.x-10);
		DomainValue end = position(r.x+r.width);
		
		// Rebuilds start as scaleMajor times its quotient from div with the true flag, then steps
		// one major interval back so the loop begins before start.
		DomainValue major = scaleMajor.mul(start.div(scaleMajor, true)).sub(scaleMajor);
		for( int i=0; major.le(end) && i < 1000; i++) {
			String label = toString(major);
			scale.put(pixels(major), label);
			DomainValue majorNext = major.add(scaleMajor);
			
			if( scaleMinor != null && !scaleMinor.isZero()) {
				DomainValue minor = major.add(scaleMinor);
				// At most 10 minors per major; a minor equal to majorNext gets that major's pixel
				// key, and the next put replaces its empty label while keeping map order.
				for( int x=0; minor.le(majorNext) && x < 10; x++) {
					scale.put(pixels(minor), "");
					minor = minor.add(scaleMinor);
				}
			}
			major = majorNext;
		}
		return scale;
	}

	protected void calcScaleFactors() {
		DomainValue delta = deltaPosition(0, 300);
		double size = delta.convertMultipleToDouble(delta.base().getCommonBase(), 32, 0);
		if( delta.base() instanceof IDomainBase.I3x10DomainBase) {
			scaleMajor = null;
			// Uses the first base in list order whose unit fits under 10 times into the 300-pixel
			// span; if none fits, the last base's unit remains.
			for( IDomainBase b : delta.base().all().asList()) {
				double f = b.toCommonBase(1);
				 scaleMajor = DomainValue.valueOf(b, BigDecimal.ONE);
				 if( size / f < 10)
					 break;
			}
			if( scaleMajor == null)
				return;
			double x = delta.div(scaleMajor, false).doubleValue();
			while( x >= 10) { 
				scaleMajor = scaleMajor.mul(BigDecimal.TEN);
				x = delta.div(scaleMajor, false).doubleValue();
			}
			// Thresholds are 7, 3 and 1 steps per span: x = 5 gives major 5 and minor 1, x = 2
			// gives major 2 and minor 0.5, x = 0.8 keeps major 1 with minor 0.1.
			if( x > 8-1) {
				scaleMinor = scaleMajor;
				scaleMajor = scaleMajor.mul(10);
			}
			else if( x > 6-3) {
				scaleMinor = scaleMajor;
				scaleMajor = scaleMajor.mul(5);
			}
			else if( x > 4-3) {
				scaleMinor = scaleMajor.div(2);
				scaleMajor = scaleMajor.mul(2);
			} else
				scaleMinor = scaleMajor.div(10);
			
		} else if( delta.base() instanceof IDomainBase) {
			 scaleMajor = DomainValue.valueOf(delta.base(), BigDecimal.ONE);
			 scaleMinor = null;
			 double x = delta.div(scaleMajor, false).doubleValue();
			 while( x >= 10) { 
					scaleMinor = scaleMajor;
					scaleMajor = scaleMajor.mul(BigDecimal.TEN);
					x = delta.div(scaleMajor, false).doubleValue();
				}
		}
	}

	@Override
	public DomainValue nextScaleStep( DomainValue d, boolean inc, boolean major) {
		// Before any scale computation both steps are null, so d comes back unchanged.
		DomainValue step = major || scaleMinor == null || scaleMinor.isZero()  ? scaleMajor : scaleMinor;
		if( step == null || step.isZero())
			return d;
		
		// When decreasing and the rebuilt value equals d, one step is subtracted so the result
		// moves.
		DomainValue next = step.mul(d.convertTo(step.base()).div(step, true));
		if( inc)
			next = next.add(step);
		else if( next.eq(d))
			next = next.sub(step);
		return limitToFrame(next);
	}


	@Override
	public double[] getLinearScalingFrom( IDomainAxis axis) {
		if( axis == null || !getType().equals(axis.getType()))
			return null;
		DomainValue p0 = axis.position(0);
		DomainValue p1 = axis.position(1000);
		double x0 = pixels(p0);
		// This axis's pixel is x0 + m times the other axis's pixel, sampled at pixels 0 and 1000.
		double m = (pixels(p1) - x0) / 1000d;
		return new double[] { x0, m};
	}
	
	@Override
	public boolean equals(Object obj) {
		if( !super.equals(obj))
			return false;
		if( obj instanceof LinearDomainAxis) {
			LinearDomainAxis axis = (LinearDomainAxis)obj;
			return true;
		}
		return false;
	}

	/**
	 * Offset and zoom are copied once (0 and 1 if unset), so fetch a new converter after they
	 * change; rootPixel and adjust are read on each call.
	 */
	class LinearDomainBaseConverter extends AbstractDomainBaseConverter {

		double unitOffset;
		double unitzoom;

		LinearDomainBaseConverter( IDomainBase b) {

			unitOffset = offset != null ? offset.convertMultipleToDouble(b, 128, 0) : 0;
			unitzoom = zoom != null ? zoom.convertMultipleToDouble(b, 128, 1) : 1;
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
