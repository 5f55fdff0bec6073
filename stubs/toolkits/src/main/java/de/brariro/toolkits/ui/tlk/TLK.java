// Stand-in for the toolkits' control factory TLK (de.brariro.toolkits.ui.tlk), headless: it builds a tree of plain controls.
package de.brariro.toolkits.ui.tlk;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.part.dialog.ControlProviderDialog;
import de.brariro.toolkits.ui.part.dialog.Dialogs;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkExpandable;
import de.brariro.toolkits.ui.tlk.controls.ITlkGroup;
import de.brariro.toolkits.ui.tlk.controls.ITlkTabFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Builds the control tree of one part. Each add call takes the parent, the controller, the
 * layout data, a style and the caption texts ({label, icon, description, help} or label and
 * tooltip). Controllers are connected to the model of their owner (null is the part's own
 * model). A buffered TLK (a dialog) keeps edited values until {@link #apply()}.
 */
public class TLK {
	public final ITlkPart part;
	public final TlkControl root = new TlkControl("root", null, null, new String[0]);
	public final List<AbstractController> controllers = new ArrayList<>();
	public boolean buffered;
	/** Property field for the property controllers being added (see fillPropertyTabFolder). */
	public Object properties;
	Object defaultOwner;
	boolean enabled = true;
	final Map<Object, Object> models = new HashMap<>();

	public TLK(ITlkPart part) {
		this.part = part;
	}

	/**
	 * An element event of this TLK: the given element was modified.
	 */
	public static class Event implements IElementEvent {
		final Object element;

		public Event(Object element) {
			this.element = element;
		}

		@Override
		public boolean hasModificationOf(Object o) {
			if (o == null)
				return false;
			for (Object e = element; e != null; e = e instanceof ICell ? ((ICell) e).getCellContainer() : null)
				if (e == o || e instanceof ICell && ((ICell) e).getDocumentContainer() == o)
					return true;
			return false;
		}
	}

	TlkControl add(String kind, Object parent, IController controller, Object[] labels) {
		List<String> l = new ArrayList<>();
		for (Object o : labels != null ? labels : new Object[0])
			if (o instanceof Object[])
				for (Object s : (Object[]) o)
					l.add((String) s);
			else
				l.add((String) o);
		TlkControl c = new TlkControl(kind, parent instanceof TlkControl ? (TlkControl) parent : root, controller, l.toArray(new String[0]));
		if (controller != null)
			((AbstractController) controller).init(this, c);
		return c;
	}

	public IController addText(Object parent, IController c, Object ld, int style, Object... labels) {
		return add("text", parent, c, labels).controller;
	}

	public IController addTextBox(Object parent, IController c, Object ld, int style, Object... labels) {
		return add("textbox", parent, c, labels).controller;
	}

	public IController addCombo(Object parent, IController c, Object ld, int style, Object... labels) {
		return add("combo", parent, c, labels).controller;
	}

	public IController addCheck(Object parent, IController c, Object ld, int style, Object... labels) {
		return add("check", parent, c, labels).controller;
	}

	public IController addButton(Object parent, IController c, Object ld, int style, Object... labels) {
		return add("button", parent, c, labels).controller;
	}

	public IController addImage(Object parent, IController c, Object ld, int style, Object... labels) {
		return add("image", parent, c, labels).controller;
	}

	public IController addLabel(Object parent, IController c, Object ld, int style, Object... labels) {
		return add("label", parent, c, labels).controller;
	}

	/** A plain text label. */
	public TlkControl addLabel(Object parent, Object ld, int style, String text) {
		return add("label", parent, null, new Object[] { text });
	}

	/** A set of checks; items are the check labels. */
	public IController addCheckSet(Object parent, IController c, int cols, Object ld, int style, String[] items, Object tooltips, Object icons, Object... labels) {
		return items(add("checkset", parent, c, labels), items);
	}

	/** A set of radio buttons; items are the labels (an array or a comma separated text). */
	public IController addRadioSet(Object parent, IController c, int cols, Object ld, int style, Object items, Object tooltips, Object icons, Object... labels) {
		return items(add("radioset", parent, c, labels), items instanceof String ? ((String) items).split(",") : (String[]) items);
	}

	public IController addButtonSet(Object parent, IController c, int cols, Object ld, int style, String label, String[] items, Object tooltips) {
		return items(add("radioset", parent, c, new Object[] { label }), items);
	}

	IController items(TlkControl c, String[] items) {
		c.options = items;
		return c.controller;
	}

	/** A table; the texts are the column titles, after any leading nulls. */
	public IController addTable(Object parent, IController c, Object ld, int style, Object... columns) {
		TlkControl t = add("table", parent, c, null);
		List<Object> l = new ArrayList<>(Arrays.asList(columns != null ? columns : new Object[0]));
		while (!l.isEmpty() && l.get(0) == null)
			l.remove(0);
		t.options = l.size() == 1 && l.get(0) instanceof String[] ? l.get(0) : l.toArray(new String[0]);
		return c;
	}

	public void addTree(Object parent, IController c, Object ld, int style, Object a, Object b, Object labels) {
		add("tree", parent, c, new Object[] { labels });
	}

	public ITlkComposite addComposite(Object parent, IController c, Object cols, Object ld, int style, Object... labels) {
		return add("composite", parent, c, labels);
	}

	public ITlkGroup addGroup(Object parent, IController c, Object cols, Object ld, int style, Object... labels) {
		return add("group", parent, c, labels);
	}

	public ITlkExpandable addExpandable(Object parent, IController c, Object cols, Object ld, int style, Object... labels) {
		return add("expandable", parent, c, labels);
	}

	public ITlkTabFolder addTabFolder(Object parent, IController c, Object ld, int style, Object... labels) {
		return add("tabfolder", parent, c, labels);
	}

	/** A composite whose content the body adds: body(label, composite). */
	public ITlkComposite wrap(Object parent, IController c, int cols, Object ld, int style, BiConsumer<String, ITlkComposite> body, Object... labels) {
		TlkControl w = add("composite", parent, c, labels);
		body.accept(w.getLabel(), w);
		return w;
	}

	/** A composite filled by the given provider. */
	public ITlkComposite addControls(Object parent, ITlkControlProvider provider, int cols, Object ld, int style) {
		TlkControl w = add("composite", parent, null, null);
		provider.fill(this, part, w, cols);
		return w;
	}

	public void addInPlaceDialog(Object parent, ITlkComposite anchor, ITlkControlProvider provider, int cols, Object ld, Object... labels) {
		provider.fill(this, part, add("composite", parent, null, labels), cols);
	}

	/** Removes the children of a control and their controllers. */
	public void clear(TlkControl c) {
		controllers.removeIf(k -> k.control != null && k.control != c && k.control.isIn(c));
		c.children.clear();
	}

	/** Updates every controller. */
	public void refresh() {
		for (AbstractController c : new ArrayList<>(controllers))
			c.refresh(null);
	}

	/** A controller without a control. */
	public IController addController(IController c) {
		((AbstractController) c).init(this, null);
		return c;
	}

	/** Spaces, sashes and menus only shape the screen; the headless tree has none. */
	public void addSpace(Object parent, Object ld) {
	}

	public void addSash(Object parent, Object a, Object b, int style) {
	}

	public void addMenu(Object control, IController c, String id, String type, String menuId, String[] items) {
	}

	/** Layout data: kept as given, the headless tree lays nothing out. */
	public Object ld(Object... a) {
		return Arrays.asList(a);
	}

	public Object ldc(Object... a) {
		return ld(a);
	}

	public Object lt(Object... a) {
		return ld(a);
	}

	public Object wc(int chars) {
		return chars;
	}

	/** Layout only: the headless tree needs no reflow. */
	public void reflow() {
	}

	public static String rgbInt2Hex(int rgb) {
		return String.format("#%06x", rgb & 0xffffff);
	}

	public void setDefaultOwner(Object owner) {
		defaultOwner = owner;
	}

	public Object getDefaultOwner() {
		return defaultOwner;
	}

	static TlkControl control(Object o) {
		return o instanceof TlkControl ? (TlkControl) o : o instanceof AbstractController ? ((AbstractController) o).control : null;
	}

	/** Shows or hides a control (a controller's or a composite); null is ignored. */
	public boolean showControl(boolean show, Object o) {
		TlkControl c = control(o);
		if (c == null || c.visible == show)
			return false;
		c.visible = show;
		return true;
	}

	public void enable(IController c, boolean enable) {
		((AbstractController) c).enable(enable);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		updateEnable();
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** Evaluates the enablement of every controller again. */
	public void updateEnable() {
		for (AbstractController c : new ArrayList<>(controllers))
			c.enable(c.enabled());
	}

	/** True when a controller of the owner is affected by the event. */
	public boolean areAffected(IElementEvent event, Object owner) {
		for (AbstractController c : controllers)
			if (c.getOwner() == owner && c.isAffected(event))
				return true;
		return false;
	}

	/** Connects the controllers of the owner to the model (a cell or a list of cells) and updates them. */
	public void update(Object model, IElementEvent event, Object owner) {
		models.put(owner, model);
		for (AbstractController c : new ArrayList<>(controllers))
			if (c.getOwner() == owner) {
				c.connect(model);
				c.refresh(event);
			}
	}

	public Object getModel(Object owner) {
		return models.get(owner);
	}

	/** Passes an element event to every affected controller. */
	public void update(IElementEvent event) {
		for (AbstractController c : new ArrayList<>(controllers))
			c.elementModified(event);
	}

	/** Called by a controller whose value was set: applies it unless buffered, then updates all. */
	public void changed(AbstractController c) {
		if (!buffered)
			c.apply();
		update(new Event(c.getCell()));
	}

	/** Writes every edited value to its model. */
	public void apply() {
		for (AbstractController c : new ArrayList<>(controllers))
			c.apply();
	}

	public ControlProviderDialog openDialog(String id, Object container, List<? extends ICell> cells, boolean instancing, Object data) {
		return Dialogs.open(id, container, cells, instancing);
	}

	/**
	 * The first controller whose caption or bound name is the given text, or, for a captioned
	 * group or composite, the first controller inside it; null when there is none.
	 */
	public IController find(String labelOrName) {
		return find(root, labelOrName, false);
	}

	IController find(TlkControl c, String text, boolean any) {
		AbstractController k = (AbstractController) c.controller;
		if (k != null && (any || text.equals(c.getLabel()) || text.equals(k.getName()) || text.equals(k.getLabel())))
			return k;
		any |= k == null && text.equals(c.getLabel()) && !c.children.isEmpty();
		for (TlkControl child : c.children) {
			IController f = find(child, text, any);
			if (f != null)
				return f;
		}
		return null;
	}

	/** Presses the named button: executes its controller when it is enabled now. */
	public boolean press(String labelOrName) {
		AbstractController c = (AbstractController) find(labelOrName);
		if (c == null || !c.enabled())
			return false;
		c.execute(null, null);
		changed(c);
		return true;
	}

	/** The shown controls as text, one "label: value" a line, indented by nesting. */
	public String print() {
		StringBuilder b = new StringBuilder();
		print(b, root, "");
		return b.toString();
	}

	void print(StringBuilder b, TlkControl c, String indent) {
		if (!c.visible)
			return;
		AbstractController k = (AbstractController) c.controller;
		String label = c.getLabel() != null ? c.getLabel() : k != null ? k.getLabel() : null;
		boolean box = c.kind.equals("group") || c.kind.equals("composite") || c.kind.equals("tabfolder") || c.kind.equals("expandable") || c.kind.equals("root");
		if (box && label == null && k != null && !k.getText().isEmpty())
			label = k.getText();
		if (box && label != null)
			b.append(indent).append('[').append(label).append("]\n");
		else if (k == null && label != null)
			b.append(indent).append(label).append('\n');
		else if (!box && k != null)
			b.append(indent).append(label != null ? label : c.kind).append(k.getText().isEmpty() ? "" : ": " + k.getText().replace("\n", "\n" + indent + "  "))
					.append(!k.isEnabled() ? " (disabled)" : "")
					.append(k.message != null && k.message.getMessage() != null ? " (" + k.message.getMessage() + ")" : "").append('\n');
		for (TlkControl child : c.children)
			print(b, child, box && label != null ? indent + "  " : indent);
	}
}
