// Stand-in for the toolkits' widgets (de.brariro.toolkits.ui.tlk), headless: one plain node of the control tree.
package de.brariro.toolkits.ui.tlk;

import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.tlk.controls.ITlkExpandable;
import de.brariro.toolkits.ui.tlk.controls.ITlkGroup;
import de.brariro.toolkits.ui.tlk.controls.ITlkTabFolder;
import de.brariro.toolkits.ui.tlk.controls.ITlkText;

import java.util.ArrayList;
import java.util.List;

/**
 * A control of the headless tree: its kind ("text", "combo", "group", ...), caption texts
 * (label, icon, description, help), the controller bound to it and its children.
 */
public class TlkControl implements ITlkGroup, ITlkExpandable, ITlkTabFolder, ITlkText {
	public final String kind;
	public final TlkControl parent;
	public final List<TlkControl> children = new ArrayList<>();
	public final IController controller;
	public final String[] labels;
	public boolean visible = true, enabled = true;
	public String background, foreground, tooltip;
	public Object options;

	public TlkControl(String kind, TlkControl parent, IController controller, String[] labels) {
		this.kind = kind;
		this.parent = parent;
		this.controller = controller;
		this.labels = labels;
		if (parent != null)
			parent.children.add(this);
	}

	/** The caption, or null. */
	public String getLabel() {
		return labels.length > 0 && labels[0] != null && !labels[0].isEmpty() ? labels[0] : null;
	}

	/** True when this control is the given one or below it. */
	public boolean isIn(TlkControl c) {
		return this == c || parent != null && parent.isIn(c);
	}

	/** True when this control and all its parents are shown. */
	public boolean isShown() {
		return visible && (parent == null || parent.isShown());
	}

	@Override
	public void setBackground(String color) {
		background = color;
	}

	public void setForeground(String color) {
		foreground = color;
	}

	@Override
	public void setOptions(Object options) {
		this.options = options;
	}
}
