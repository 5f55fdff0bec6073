// Stand-in for the toolkits' cell table controller (de.brariro.toolkits.ui.controller.base), written from the project's callers.
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.ui.controller.source.FieldSource;
import de.brariro.toolkits.ui.part.ITlkPart;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * A table of the child cells of a class. The columns are the cell's name (when asked for)
 * then the data sources: fields (as {@link Field} or name) or getter names. An optional
 * check column shows a boolean field, or an int field against its checked value.
 */
public abstract class CellTableController extends AbstractTableController<ICell, ICell> {
	public final String id;
	Class<?> cellClass = ICell.class;
	Object check;
	int checkedValue = 1;
	boolean nameColumn;
	List<Object> sources = new ArrayList<>();

	public CellTableController(ITlkPart part, String id) {
		super(part, null);
		this.id = id;
	}

	public CellTableController initCells(Class<?> cellClass) {
		this.cellClass = cellClass;
		return this;
	}

	public CellTableController initCells(Object parent, Class<?> cellClass) {
		return initCells(cellClass);
	}

	public CellTableController initCheckSource(Object field) {
		check = field;
		return this;
	}

	/** An int check field: checked and unchecked values, and a third state. */
	public CellTableController initCheckSource(String field, int checked, int unchecked, int other) {
		checkedValue = checked;
		return initCheckSource(field);
	}

	public CellTableController initColumnDataSources(boolean name, Object... sources) {
		nameColumn = name;
		this.sources = Arrays.asList(sources);
		return this;
	}

	@Override
	public CellTableController initLead(String id, int width, int style) {
		super.initLead(id, width, style);
		return this;
	}

	@Override
	protected ICell getValueObject() {
		return getCell();
	}

	/** True drops the row. */
	protected boolean filterRowObjects(ICell cell) {
		return false;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected List<ICell> getAllRowObjects(ICell cell) {
		List<ICell> l = new ArrayList<>();
		if (cell != null)
			for (Object c : cell.getChildren((Class) cellClass))
				if (!filterRowObjects((ICell) c))
					l.add((ICell) c);
		return l;
	}

	@Override
	protected String getIconId(int column, ICell cell) {
		return cell.getIconId();
	}

	/** Reports a changed selection. */
	public void selectionChanged() {
	}

	@Override
	protected void onSelectionChanged() {
		super.onSelectionChanged();
		selectionChanged();
	}

	static Object read(ICell cell, Object source) {
		Object v = new FieldSource<>(cell, source).getValue();
		if (v == null && source instanceof String)
			try {
				v = cell.getClass().getMethod((String) source).invoke(cell);
			} catch (ReflectiveOperationException e) {
				v = null;
			}
		return v;
	}

	@Override
	protected Object getDataValue(int row, ICell cell, int column, String columnId) {
		int c = nameColumn ? column - 1 : column;
		Object v = c < 0 ? cell.getName() : c < sources.size() ? read(cell, sources.get(c)) : null;
		return v != null ? v : "";
	}

	/** True when the row's check field is set. */
	public boolean isChecked(ICell cell) {
		Object v = check != null ? read(cell, check) : null;
		return v instanceof Boolean ? (Boolean) v : Objects.equals(String.valueOf(checkedValue), String.valueOf(v));
	}

	@Override
	protected String mark(ICell cell) {
		return check == null ? "" : isChecked(cell) ? "[x] " : "[ ] ";
	}
}
