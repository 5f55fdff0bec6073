// Stand-in for the toolkits' table controller (de.brariro.toolkits.ui.controller.base), written from the project's callers.
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A table of row objects R taken from a value V: on each update the rows are
 * {@code getFilteredAndSortedRowObjects(getAllRowObjects(getValueObject()))}, and each cell
 * shows {@link #getDataValue(int, Object, int, String)}.
 */
public abstract class AbstractTableController<V, R> extends AbstractController {
	protected List<R> rows = new ArrayList<>();
	protected List<R> selected = new ArrayList<>();
	String lead;

	public AbstractTableController(ITlkPart part, Object binding) {
		super(part, binding);
	}

	/** The lead column: id, width and style. */
	public AbstractTableController<V, R> initLead(String id, int width, int style) {
		lead = id;
		return this;
	}

	@SuppressWarnings("unchecked")
	protected V getValueObject() {
		return (V) getValue();
	}

	protected List<R> getAllRowObjects(V value) {
		return Collections.emptyList();
	}

	protected List<R> getFilteredAndSortedRowObjects(List<R> list, IProgress progress) {
		return new ArrayList<>(list);
	}

	/** The rows to select after an update; null keeps the selection. */
	protected List<R> getToBeSelectedRowObjects(Object columnKey, List<?> allRowObjects) {
		return null;
	}

	protected Object getDataValue(int row, R object, int column, String columnId) {
		return null;
	}

	protected String getIconId(int column, R object) {
		return null;
	}

	protected int getRowFormat(int row, R object) {
		return 0;
	}

	public int getRowCount() {
		return rows.size();
	}

	protected R getRowObject(int row) {
		return row >= 0 && row < rows.size() ? rows.get(row) : null;
	}

	protected List<R> getSelectedRowObjects() {
		return new ArrayList<>(selected);
	}

	/** The selected row objects. */
	public List<R> getSelection() {
		return getSelectedRowObjects();
	}

	public int getSelectedTopRow() {
		for (int i = 0; i < rows.size(); i++)
			if (selected.contains(rows.get(i)))
				return i;
		return -1;
	}

	/** Selects the row; notify reports it as the user's selection. */
	public void selectRow(int row, boolean notify) {
		selected.clear();
		if (getRowObject(row) != null)
			selected.add(getRowObject(row));
		if (notify)
			onSelectionChanged();
	}

	protected void onSelectionChanged() {
		if (tlk != null)
			tlk.updateEnable();
	}

	/** A double click on a cell of the table. */
	protected void defaultSelected(int row, int column) {
	}

	/** A click on an anchor (the uri of a link) in a cell of the column. */
	public void anchorSelected(String value, int column) {
	}

	public void applyTooltip(String tooltip, int row, Object column, int mode) {
		if (control != null)
			control.tooltip = tooltip;
	}

	@Override
	public void doUpdateControl() {
		rows = getFilteredAndSortedRowObjects(getAllRowObjects(getValueObject()), null);
		List<R> s = getToBeSelectedRowObjects(null, rows);
		selected.retainAll(rows);
		if (s != null) {
			selected.clear();
			for (R r : s)
				if (r != null)
					selected.add(r);
		}
		super.doUpdateControl();
	}

	/** The column titles given to the TLK. */
	protected String[] columns() {
		return control != null && control.options instanceof String[] ? (String[]) control.options : new String[0];
	}

	/** A mark in front of the row's text. */
	protected String mark(R row) {
		return "";
	}

	@Override
	public String getText() {
		StringBuilder b = new StringBuilder();
		int n = Math.max(1, columns().length);
		for (int r = 0; r < getRowCount(); r++) {
			b.append("\n").append(selected.contains(getRowObject(r)) ? "> " : "| ").append(mark(getRowObject(r)));
			for (int c = 0; c < n; c++)
				b.append(c > 0 ? " | " : "").append(getDataValue(r, getRowObject(r), c, c < columns().length ? columns()[c] : null));
		}
		return b.toString();
	}
}
