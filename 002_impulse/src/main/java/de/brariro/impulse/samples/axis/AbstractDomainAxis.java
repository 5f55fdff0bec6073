package de.brariro.impulse.samples.axis;

import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.domain.IDomainBase;

import java.util.Objects;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Base of the domain axes: holds offset (position at rootPixel + adjust) and zoom (units per
 * pixel) and limits them to the frame and zoom range of their domain base.
 */
public abstract class AbstractDomainAxis implements IDomainAxis {

	protected int id;
	protected String name;
	protected DomainValue offset;
	protected DomainValue zoom;
	protected double rootPixel;
	protected double adjust;

	public AbstractDomainAxis(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public AbstractDomainAxis(AbstractDomainAxis copy) {
		this(copy.id, copy.name);
		offset = copy.offset;
		zoom = copy.zoom;
		rootPixel = copy.rootPixel;
		adjust = copy.adjust;
	}

	/**
	 * Restores an axis from {id, name, offset, zoom}.
	 */
	protected AbstractDomainAxis(String[] values) {
		this(Integer.parseInt(values[0]), values[1]);
		offset = DomainValue.parse(values[2]);
		zoom = DomainValue.parse(values[3]);
	}

	@Override
	public abstract AbstractDomainAxis clone();

	protected abstract void handleOffsetChange();

	protected abstract void handleZoomChange();

	/**
	 * The zoom that shows begin to end over pixelDelta pixels, or null.
	 */
	protected abstract DomainValue calcZoom(DomainValue begin, DomainValue end, double pixelDelta);

	@Override
	public DomainValue getOffset() {
		return offset;
	}

	@Override
	public void setOffset(DomainValue offset) {
		this.offset = limitOffset(offset);
		handleOffsetChange();
	}

	@Override
	public DomainValue getZoom() {
		return zoom;
	}

	@Override
	public void setZoom(DomainValue zoom) {
		this.zoom = limitZoom(zoom);
		handleZoomChange();
	}

	@Override
	public void show(DomainValue begin, DomainValue end, double pixels) {
		DomainValue z = calcZoom(begin, end, pixels);
		if (z != null)
			setZoom(z);
		setOffset(begin);
	}

	@Override
	public String getDomainClass() {
		return offset != null ? offset.base().getClazz() : null;
	}

	/**
	 * The domain distance between two pixels.
	 */
	public DomainValue deltaPosition(int px0, int px1) {
		return position(px1).sub(position(px0));
	}

	/**
	 * The position clamped to the range (getMin/getMax) of its base.
	 */
	public DomainValue limitToFrame(DomainValue d) {
		return d != null ? limit(d, d.base().getMin(), d.base().getMax()) : null;
	}

	/**
	 * The part of the rectangle whose pixels lie within the range of the offset's base.
	 */
	public Rectangle limitToFrame(Rectangle r) {
		IDomainBase b = offset != null ? offset.base() : null;
		DomainBaseConverter c = b != null ? getConverter(b) : null;
		if (c == null)
			return r;
		double x0 = b.getMin() != null ? Math.max(r.x, c.pixels(b.getMin().doubleMultiple())) : r.x;
		double x1 = b.getMax() != null ? Math.min(r.x + r.width, c.pixels(b.getMax().doubleMultiple())) : r.x + r.width;
		return new Rectangle((int) x0, r.y, (int) Math.max(0, x1 - x0), r.height);
	}

	@Override
	public DomainValue limitOffset(DomainValue d) {
		return limitToFrame(d);
	}

	/**
	 * The zoom clamped to getMinZoom/getMaxZoom of its base.
	 */
	protected DomainValue limitZoom(DomainValue d) {
		return d != null ? limit(d, d.base().getMinZoom(), d.base().getMaxZoom()) : null;
	}

	private static DomainValue limit(DomainValue d, DomainValue min, DomainValue max) {
		return min != null && d.lt(min) ? min : max != null && d.gt(max) ? max : d;
	}

	public String toString(DomainValue d) {
		return d != null ? d.toString() : "";
	}

	/**
	 * Same offset, zoom, root pixel and adjustment; subclasses add their type.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AbstractDomainAxis))
			return false;
		AbstractDomainAxis axis = (AbstractDomainAxis) obj;
		return Objects.equals(offset, axis.offset) && Objects.equals(zoom, axis.zoom) && rootPixel == axis.rootPixel
				&& adjust == axis.adjust;
	}

}
