// Stand-in for the toolkits' table column cell (de.brariro.toolkits.ui.controller.abstrac), written from the project's callers.
package de.brariro.toolkits.ui.controller.abstrac;

import de.brariro.toolkits.pattern.element.cells.IconEnableDescriptionCell;
import de.brariro.toolkits.pattern.expression.IExpression;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl.Options.Option;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cell describing a table column (or row): what it shows (type and source), whether it is
 * hidden (0), shown when reasonable (1) or always shown (2), its alignment, width, font and
 * filter options (a comma separated list).
 */
public abstract class AbstractColumnAttribute extends IconEnableDescriptionCell {
	public String label;
	public int type;
	public String source;
	public int visible = 1;
	public int alignment, width;
	public boolean fixedFont, wrap, unconditional;
	public String filterOptions;
	/** The parsed expression of an expression column, and the source it was parsed from. */
	public transient IExpression expression;
	public transient String expressionSource;

	public AbstractColumnAttribute() {
	}

	public AbstractColumnAttribute(String name, String label, String description, String iconId, int type, String source, int alignment, int width, boolean fixedFont,
			boolean wrap, boolean unconditional, String filterOptions) {
		setName(name);
		this.label = label;
		this.description = description;
		this.iconId = iconId;
		this.type = type;
		this.source = source;
		this.alignment = alignment;
		this.width = width;
		this.fixedFont = fixedFont;
		this.wrap = wrap;
		this.unconditional = unconditional;
		this.filterOptions = filterOptions;
	}

	/** The filter options by label. */
	public Map<String, Option> fetchFilterOptions() {
		Map<String, Option> m = new LinkedHashMap<>();
		if (filterOptions != null)
			for (String o : filterOptions.split(","))
				if (!o.trim().isEmpty())
					m.put(o.trim(), new Option(o.trim()));
		return m;
	}

	/** The table format of the column: alignment (0 left, 1 center, 2 right), 4 wrap, 8 fixed font. */
	public int getTableFormat() {
		return alignment | (wrap ? 4 : 0) | (fixedFont ? 8 : 0);
	}
}
