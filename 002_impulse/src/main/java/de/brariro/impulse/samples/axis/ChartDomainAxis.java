/*
 * Defines an axis for the chart that says it is linear and of type "Chart" but maps nothing. Pixel
 * and position conversions return fixed 0 or null. Zoom queries and zoom calculations hand back
 * the inherited zoom field. Offsets and scale steps pass their input through unchanged, and the
 * scale is empty.
 */
package de.brariro.impulse.samples.axis;

import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.domain.IDomainBase;

import java.util.Collections;
import java.util.Map;

import org.eclipse.swt.graphics.Rectangle;

public class ChartDomainAxis extends AbstractDomainAxis {

    /**
     * Returned by getType to identify this axis kind.
     */
    protected static final String CLAZZ = "Chart";//$NON-NLS-1$

    public ChartDomainAxis(int unsortedIndex, String uiidPattern) {
        super(unsortedIndex, uiidPattern);
    }

    public ChartDomainAxis(ChartDomainAxis copy) {
        super(copy);
    }

    protected ChartDomainAxis(String[] extensionPoints) {
        super(extensionPoints);
    }

    /**
     * Copies through the copy constructor, so the result stays a ChartDomainAxis.
     */
    public ChartDomainAxis clone() {
        return new ChartDomainAxis(this);
    }

    public boolean isLinear() {
        return true;
    }

    public String getType() {
        return CLAZZ;
    }

    /**
     * Every domain value maps to pixel 0, so positions along the axis are not spread out.
     */
    public double pixels(DomainValue pos) {
        return 0;
    }

    public DomainValue position(double x) {
        return null;
    }

    public DomainBaseConverter getConverter(IDomainBase target) {
        return null;
    }

    public DomainValue limitOffset(DomainValue offset) {
        return offset;
    }

    protected void handleOffsetChange() {
    }

    public DomainValue getIncZoom() {
        return zoom;
    }

    public DomainValue getDecZoom() {
        return zoom;
    }

    /**
     * Ignores from, to and factor, and returns the current inherited zoom unchanged.
     */
    protected DomainValue calcZoom(DomainValue from, DomainValue to, double factor) {
        return zoom;
    }

    protected DomainValue limitZoom(DomainValue zoom) {
        return zoom;
    }

    protected void handleZoomChange() {
    }

    /**
     * Returns no tick positions or labels, so no scale is drawn for this axis.
     */
    public Map<Double, String> getScale(Rectangle bounds) {
        return Collections.EMPTY_MAP;
    }

    public DomainValue nextScaleStep(DomainValue start, boolean out, boolean magnet) {
        return start;
    }

    public double[] getLinearScalingFrom(IDomainAxis axis) {
        return null;
    }

    /**
     * True only when the superclass comparison holds and the object is also a ChartDomainAxis; no
     * fields of its own are compared.
     */
    public boolean equals(Object object) {
        if (!super.equals(object)) return false;
        if (object instanceof ChartDomainAxis) {
            ChartDomainAxis other = (ChartDomainAxis) object;
        } else return false;
        return true;
    }
}
