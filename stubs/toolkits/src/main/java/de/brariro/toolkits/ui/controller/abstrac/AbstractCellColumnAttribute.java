// Stand-in for the toolkits' cell table column (de.brariro.toolkits.ui.controller.abstrac), written from the project's callers.
package de.brariro.toolkits.ui.controller.abstrac;

/**
 * A column of a cell table: width, justification, format and column options.
 */
public abstract class AbstractCellColumnAttribute extends AbstractColumnAttribute {
	public boolean resizable, moveable, showTotal;
	public String format;

	public AbstractCellColumnAttribute() {
	}

	public AbstractCellColumnAttribute(String name, String label, String description, String iconId, int type, String source, int width, int justify, boolean resizable,
			boolean moveable, boolean showTotal, String format) {
		super(name, label, description, iconId, type, source, justify, width, false, false, false, null);
		this.resizable = resizable;
		this.moveable = moveable;
		this.showTotal = showTotal;
		this.format = format;
	}

	public boolean isVisible() {
		return visible == 2;
	}

	public boolean isConditionallyVisible() {
		return visible == 1;
	}
}
