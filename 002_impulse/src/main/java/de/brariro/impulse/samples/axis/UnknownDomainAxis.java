/*
 * Axis without a mapping: every value goes to pixel 0 and every pixel to DomainValue.NULL. Zoom
 * requests return the current zoom and offsets pass through unlimited. It draws no ticks and steps
 * return their input. It gives neither a converter nor a scaling to other axes, so callers must
 * accept null from getConverter and getLinearScalingFrom.
 */
package de.brariro.impulse.samples.axis;

import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.domain.IDomainBase;

import java.util.Collections;
import java.util.Map;

import org.eclipse.swt.graphics.Rectangle;

public class UnknownDomainAxis extends AbstractDomainAxis {
	
	protected static final String CLAZZ = "Unknown"; //$NON-NLS-1$
	

	public UnknownDomainAxis( int id, String name) {
		super(id,name);
	}
	public UnknownDomainAxis( UnknownDomainAxis axis) {
		super(axis);
	}
	protected UnknownDomainAxis( String[] values) {
		super(values);
	}
	
	@Override
	public UnknownDomainAxis clone() {
		return new UnknownDomainAxis(this);
	}
	@Override
	public boolean isLinear() {
		// Reported as linear although its positions carry no information.
		return true;
	}

	public String getType() {
		return CLAZZ;
	}

	public double pixels( DomainValue position) {
		return 0;
	}

	public DomainValue position( double pixels) {
		return DomainValue.NULL;
	}

	@Override
	public IDomainAxis.DomainBaseConverter getConverter( IDomainBase b) {
		// No converter exists; callers get null and must check for it.
		return null;
	}

	@Override
	public DomainValue limitOffset( DomainValue d) {
		return d;
	}
	
	@Override
	protected void handleOffsetChange() {
// Nothing to do
	}

	@Override
	public DomainValue getIncZoom() {
		return zoom;
	}
	
	@Override
	public DomainValue getDecZoom() {
		return zoom;
	}
	
	@Override
	protected DomainValue calcZoom( DomainValue begin, DomainValue end, double pixelDelta) {
		// Zoom never changes, whatever range or pixel span is requested.
		return zoom;
	}

	@Override
	protected DomainValue limitZoom( DomainValue d) {
		return d;
	}
	
	@Override
	protected void handleZoomChange() {
// Nothing to do
	}

	@Override
	public Map<Double, String> getScale( Rectangle r) {
		// Immutable empty map, so callers must not add ticks to it.
		return Collections.emptyMap();
	}

	@Override
	public DomainValue nextScaleStep( DomainValue d, boolean inc, boolean major) {
		return d;
	}


	@Override
	public double[] getLinearScalingFrom( IDomainAxis axis) {
		return null;
	}
	
	@Override
	public boolean equals(Object obj) {
		if( !super.equals(obj))
			return false;
		if( obj instanceof UnknownDomainAxis) {
			UnknownDomainAxis axis = (UnknownDomainAxis)obj;
			return true;
		}
		return false;
	}
	
}
