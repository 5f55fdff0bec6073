// Plain stand-in of the workbench's paint-tree control (ITlkPaintTree): rows, axis and cursor items,
// painted through an ITlkPainter; only the members the project calls are there.
package de.brariro.impulse.host;

import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.painttree.ITlkPaintTree;
import de.brariro.impulse.painttree.ITlkPaintTreeAxis;
import de.brariro.impulse.painttree.ITlkPaintTreeCursor;
import de.brariro.impulse.painttree.ITlkPaintTreeFolder;
import de.brariro.impulse.painttree.ITlkPaintTreeItem;
import de.brariro.impulse.painttree.ITlkPaintTreeRow;
import de.brariro.impulse.painttree.ITlkPaintTreeSamples;
import de.brariro.impulse.painttree.ITlkPaintTreeTheme;
import de.brariro.impulse.painttree.plan.IPlan;
import de.brariro.impulse.painttree.plan.PaintPlanProvision;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.impulse.samples.axis.LinearDomainAxis;
import de.brariro.impulse.samples.axis.Log10DomainAxis;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.threading.Progress;
import de.brariro.toolkits.ui.tlk.ITlkPainter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.eclipse.swt.graphics.Rectangle;

/**
 * A paint tree of a given width: a names column, the domain axis on top, then the rows, each
 * painted in its diagram, and the cursors across them. {@link #control} is the tree as the project
 * sees it; its calls go to the methods of the same signature here.
 */
public class PaintTree {

	public static final int NAMES_WIDTH = 140, AXIS_HEIGHT = 22, ROW_HEIGHT = 24;

	public final ITlkPaintTree control = (ITlkPaintTree) Proxy.newProxyInstance(PaintTree.class.getClassLoader(), new Class<?>[] { ITlkPaintTree.class },
			this::invoke);
	public final int width;
	private final ITlkPaintTreeTheme theme = new Theme();
	private final List<Row> rows = new ArrayList<>();
	private final List<ITlkPaintTreeAxis> axes = new ArrayList<>();
	private final List<ITlkPaintTreeCursor> cursors = new ArrayList<>();
	private final List<ITlkPaintTree.IActiveDomainAxisChangedListener> activeAxisListeners = new ArrayList<>();
	private final List<ITlkPaintTree.IDomainAxisModifiedListener> axisListeners = new ArrayList<>();
	private Axis activeAxis;
	private String activeClass;

	public PaintTree(int width) {
		this.width = width;
	}

	private Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
		if (m.getName().equals("equals") && m.getParameterCount() == 1)
			return proxy == args[0];
		try {
			return PaintTree.class.getMethod(m.getName(), m.getParameterTypes()).invoke(this, args);
		} catch (NoSuchMethodException e) {
			if (m.isDefault())
				return InvocationHandler.invokeDefault(proxy, m, args);
			throw new UnsupportedOperationException(m.getName());
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/**
	 * The theme: a 12 pixel font, samples merged below 3 pixels.
	 */
	public static class Theme implements ITlkPaintTreeTheme {

		@Override
		public int getFontHeight() {
			return 12;
		}

		@Override
		public int getMinimumSampleSize(int diagramType, int style) {
			return 3;
		}
	}

	public ITlkPaintTreeTheme getTheme() {
		return theme;
	}

	/**
	 * A new row (samples or folder) below the parent; rows are kept in the order they are made.
	 */
	public ITlkPaintTreeRow create(Class<?> treeItemClass, ITlkPaintTreeRow parent, int index) {
		Row row = treeItemClass == ITlkPaintTreeFolder.class ? new Folder() : new Row();
		row.depth = parent instanceof Row ? ((Row) parent).depth + 1 : 0;
		rows.add(row);
		return row;
	}

	/**
	 * A new axis or cursor item.
	 */
	public ITlkPaintTreeItem create(Class<?> itemClass, int flags) {
		if (itemClass == ITlkPaintTreeCursor.class) {
			Cursor cursor = new Cursor();
			cursors.add(cursor);
			return cursor;
		}
		Axis axis = new Axis();
		axes.add(axis);
		return axis;
	}

	public List<ITlkPaintTreeRow> getAllTreeItems() {
		return new ArrayList<>(rows);
	}

	public List<ITlkPaintTreeAxis> getAxisItems() {
		return new ArrayList<>(axes);
	}

	public ITlkPaintTreeAxis getActiveAxis() {
		return activeAxis;
	}

	public IDomainAxis getActiveDomainAxis() {
		return activeAxis != null && activeClass != null ? activeAxis.getDomainAxis(activeClass) : null;
	}

	/**
	 * Activates the axis item for the domain class (update).
	 */
	public void setActiveAxis(ITlkPaintTreeAxis axis, String update) {
		activeAxis = (Axis) axis;
		activeClass = update;
		for (ITlkPaintTree.IActiveDomainAxisChangedListener l : activeAxisListeners)
			l.handle(axis, getActiveDomainAxis());
	}

	/**
	 * Shows the samples of all rows of the active domain class over the paint width (with exact
	 * multiples, so the zoom may be a fraction of the samples' base).
	 */
	public void showAll(boolean notify) {
		IDomainAxis axis = getActiveDomainAxis();
		DomainValue begin = null, end = null;
		for (Row row : rows) {
			IReadableSamples s = row.samples;
			if (s == null || axis == null || !s.getDomainBase().getClazz().equals(activeClass) || s.getCount() <= 0)
				continue;
			DomainValue b = DomainValue.valueOf(s.getDomainBase(), BigDecimal.valueOf(s.getStartAsMultiple()));
			DomainValue e = DomainValue.valueOf(s.getDomainBase(), BigDecimal.valueOf(s.getEndAsMultiple()));
			begin = begin == null || b.lt(begin) ? b : begin;
			end = end == null || e.gt(end) ? e : end;
		}
		if (begin == null || !end.gt(begin))
			return;
		axis.show(begin, end, width - NAMES_WIDTH);
		if (notify)
			fireDomainAxisModified();
	}

	/**
	 * Zooms the active axis.
	 */
	public void setZoom(DomainValue zoom) {
		IDomainAxis axis = getActiveDomainAxis();
		if (axis != null) {
			axis.setZoom(zoom);
			fireDomainAxisModified();
		}
	}

	private void fireDomainAxisModified() {
		for (ITlkPaintTree.IDomainAxisModifiedListener l : axisListeners)
			l.handle(activeAxis, getActiveDomainAxis());
	}

	public void onActiveDomainAxisChanged(ITlkPaintTree.IActiveDomainAxisChangedListener listener) {
		activeAxisListeners.add(listener);
	}

	public void onDomainAxisModified(ITlkPaintTree.IDomainAxisModifiedListener listener) {
		axisListeners.add(listener);
	}

	public int getHeight() {
		int h = AXIS_HEIGHT;
		for (Row row : rows)
			h += row.height;
		return h;
	}

	/**
	 * Paints the axis, each row's name and plan, and the cursors.
	 */
	public boolean paint(ITlkPainter painter) {
		int height = getHeight(), fontHeight = theme.getFontHeight(), w = width - NAMES_WIDTH;
		painter.setClipping(0, 0, width, height);
		painter.setBackground(0xffffff);
		painter.fillRectangle(0, 0, width, height);
		painter.setForeground(0x000000);
		IDomainAxis axis = getActiveDomainAxis();
		painter.drawLine(NAMES_WIDTH, AXIS_HEIGHT - 1, width, AXIS_HEIGHT - 1);
		if (axis != null)
			for (Map.Entry<Double, String> tick : axis.getScale(new Rectangle(0, 0, w, AXIS_HEIGHT)).entrySet()) {
				int x = NAMES_WIDTH + (int) Math.round(tick.getKey());
				boolean major = !Utils.isEmpty(tick.getValue());
				painter.drawLine(x, AXIS_HEIGHT - (major ? 6 : 3), x, AXIS_HEIGHT - 1);
				if (major)
					painter.drawText(tick.getValue(), x + 2, 1);
			}
		int y = AXIS_HEIGHT;
		for (Row row : rows) {
			painter.setClipping(0, y, NAMES_WIDTH, row.height);
			painter.setForeground(0x000000);
			painter.drawText(row.text != null ? row.text : "", 4 + 8 * row.depth, y + (row.height - fontHeight) / 2);
			painter.setForeground(0xc0c0c0);
			painter.drawLine(0, y + row.height - 1, width, y + row.height - 1);
			painter.setClipping(NAMES_WIDTH, y, w, row.height);
			IPlan.IPaintPlanProvision plan = row.plan();
			if (plan instanceof PaintPlanProvision)
				PlanRenderer.paint(painter, (PaintPlanProvision) plan, NAMES_WIDTH, y, w, row.height, fontHeight, row.colorIdx);
			y += row.height;
		}
		painter.setClipping(NAMES_WIDTH, 0, w, height);
		for (ITlkPaintTreeCursor cursor : cursors)
			if (axis != null && cursor.hasPosition() && cursor.getDomainBase().getClazz().equals(activeClass)) {
				int x = NAMES_WIDTH + (int) Math.round(axis.pixels(cursor.getPosition()));
				painter.setForeground(ImpulseRegistry.cursorRgbInt(cursor.getColorIdx()));
				painter.drawLine(x, 0, x, height);
				painter.drawText(((Cursor) cursor).text != null ? ((Cursor) cursor).text : "", x + 2, AXIS_HEIGHT - fontHeight - 6);
			}
		return true;
	}

	/**
	 * The painted tree as an image.
	 */
	public BufferedImage toImage() {
		BufferedImage image = new BufferedImage(width, getHeight(), BufferedImage.TYPE_INT_RGB);
		paint(new AwtPainter(image));
		return image;
	}

	public void writePng(File file) throws IOException {
		ImageIO.write(toImage(), "png", file);
	}

	/**
	 * Common part of the items.
	 */
	public class Item implements ITlkPaintTreeItem {
		Object data;
		String text;
		int colorIdx;
		Object image;
		boolean disposed;

		@Override
		public ITlkPaintTree getControl() {
			return control;
		}

		@Override
		public Object getData() {
			return data;
		}

		@Override
		public Object getData(Class<?> clazz) {
			return clazz.isInstance(data) ? data : null;
		}

		@Override
		public void setData(Object data) {
			this.data = data;
		}

		@Override
		public boolean isDisposed() {
			return disposed;
		}

		@Override
		public void dispose() {
			disposed = true;
			rows.remove(this);
			axes.remove(this);
			cursors.remove(this);
		}

		@Override
		public boolean setText(String text) {
			boolean changed = !Utils.equals(this.text, text);
			this.text = text;
			return changed;
		}

		@Override
		public boolean setColorIdx(int colorIdx) {
			boolean changed = this.colorIdx != colorIdx;
			this.colorIdx = colorIdx;
			return changed;
		}

		@Override
		public boolean setImage(Object image) {
			boolean changed = !Utils.equals(this.image, image);
			this.image = image;
			return changed;
		}

		@Override
		public int getColorIdx() {
			return colorIdx;
		}
	}

	/**
	 * A row of samples, painted in the diagram of its paint style over the active domain axis.
	 * The planner comes from the diagram registry and is made anew when the row changed.
	 */
	public class Row extends Item implements ITlkPaintTreeSamples {
		public int height = ROW_HEIGHT;
		int depth;
		IReadableSamples samples;
		ITlkPaintTree.PaintStyle paintStyle;
		IPlan.IPaintPlanner<?> planner;
		IPlan.IPaintPlanProvision provision;

		IPlan.IPaintPlanProvision plan() {
			if (planner != null && provision != null && planner.checkAndUpdate() != 0)
				return provision;
			if (planner != null)
				planner.dispose();
			planner = paintStyle != null ? ImpulseRegistry.diagrams.create(this) : null;
			return provision = planner != null ? planner.plan(new Progress(text)) : null;
		}

		@Override
		public IReadableSamples getSamples() {
			return samples;
		}

		@Override
		public boolean setSamples(IReadableSamples samples) {
			boolean changed = this.samples != samples;
			this.samples = samples;
			return changed;
		}

		@Override
		public long getSamplesRelease() {
			return samples != null ? samples.getRelease() : 0;
		}

		@Override
		public String getSamplesUri() {
			return null;
		}

		@Override
		public ITlkPaintTree.PaintStyle getPaintStyle() {
			return paintStyle;
		}

		@Override
		public boolean setPaintStyle(ITlkPaintTree.PaintStyle paintStyle) {
			boolean changed = !Utils.equals(this.paintStyle, paintStyle);
			this.paintStyle = paintStyle;
			return changed;
		}

		@Override
		public IDomainAxis getDomainAxis() {
			return getActiveDomainAxis();
		}

		@Override
		public int getPaintWidth() {
			return width - NAMES_WIDTH;
		}

		@Override
		public int getPaintHeight() {
			return height;
		}

		@Override
		public String getLabel() {
			return text;
		}

		@Override
		public String getDescription() {
			return null;
		}
	}

	/**
	 * A folder row.
	 */
	public class Folder extends Row implements ITlkPaintTreeFolder {
		int folderMode;

		@Override
		public int getFolderMode() {
			return folderMode;
		}

		@Override
		public void setFolderMode(int mode) {
			folderMode = mode;
		}
	}

	/**
	 * An axis item: one domain axis (of its type, Linear or Log10) per domain class.
	 */
	public class Axis extends Item implements ITlkPaintTreeAxis {
		String type = LinearDomainAxis.TYPE;
		final Map<String, IDomainAxis> domainAxes = new LinkedHashMap<>();

		private IDomainAxis newAxis(IDomainAxis from) {
			IDomainAxis axis = Log10DomainAxis.TYPE.equals(type) ? new Log10DomainAxis(axes.indexOf(this), text) : new LinearDomainAxis(axes.indexOf(this), text);
			if (from != null) {
				axis.setZoom(from.getZoom());
				axis.setOffset(from.getOffset());
			}
			return axis;
		}

		@Override
		public String getType() {
			return type;
		}

		@Override
		public boolean setType(String type) {
			if (Utils.equals(this.type, type))
				return false;
			this.type = type;
			domainAxes.replaceAll((cls, axis) -> newAxis(axis));
			return true;
		}

		/** The domain axis of the class; a new one starts at 0 of the class's common base, 1 unit a pixel, so it tells its class from the start. */
		@Override
		public IDomainAxis getDomainAxis(String type) {
			return domainAxes.computeIfAbsent(type, cls -> {
				IDomainAxis axis = newAxis(null);
				axis.setZoom(DomainValue.valueOf(DomainBases.getCommon(cls), 1));
				axis.setOffset(DomainValue.valueOf(DomainBases.getCommon(cls), 0));
				return axis;
			});
		}

		@Override
		public Map<String, IDomainAxis> getAllDomainAxes() {
			return domainAxes;
		}

		@Override
		public DomainValue getOffset(String type) {
			return getDomainAxis(type).getOffset();
		}

		@Override
		public boolean setOffset(String type, DomainValue offset) {
			getDomainAxis(type).setOffset(offset);
			return true;
		}

		@Override
		public DomainValue getZoom(String type) {
			return getDomainAxis(type).getZoom();
		}

		@Override
		public boolean setZoom(String type, DomainValue zoom) {
			getDomainAxis(type).setZoom(zoom);
			return true;
		}
	}

	/**
	 * A cursor item at a domain position.
	 */
	public class Cursor extends Item implements ITlkPaintTreeCursor {
		DomainValue position;
		ITlkPaintTreeRow row;
		int idx, content;

		@Override
		public boolean hasPosition() {
			return position != null;
		}

		@Override
		public DomainValue getPosition() {
			return position;
		}

		@Override
		public boolean hasDelta() {
			return false;
		}

		@Override
		public DomainValue getDelta() {
			return null;
		}

		@Override
		public DomainValue getDeltaPosition() {
			return null;
		}

		@Override
		public IDomainBase getDomainBase() {
			return position != null ? position.base() : null;
		}

		@Override
		public boolean hasRowItem() {
			return row != null;
		}

		@Override
		public ITlkPaintTreeRow getRowItem() {
			return row;
		}

		@Override
		public int getIdx() {
			return idx;
		}

		@Override
		public int getContent() {
			return content;
		}

		@Override
		public boolean setPosition(DomainValue position) {
			return setPosition(position, null, 0, 0);
		}

		@Override
		public boolean setPosition(DomainValue position, ITlkPaintTreeRow row, int idx, int content) {
			boolean changed = !Utils.equals(this.position, position);
			this.position = position;
			this.row = row;
			this.idx = idx;
			this.content = content;
			return changed;
		}
	}
}
