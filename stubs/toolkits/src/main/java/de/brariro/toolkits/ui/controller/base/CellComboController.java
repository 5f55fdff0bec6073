// Stand-in for the toolkits' cell combo controller (de.brariro.toolkits.ui.controller.base), written from the project's callers.
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.ui.controller.source.FieldSource;
import de.brariro.toolkits.ui.part.ITlkPart;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * A choice among the child cells of a class. A String field takes the cell's name; another
 * field type is built from the cell by its constructor taking a cell.
 */
public abstract class CellComboController extends ComboController {
	final Class<?> cellClass;

	public CellComboController(ITlkPart part, Object binding, Class<?> cellClass) {
		super(part, binding);
		this.cellClass = cellClass;
	}

	@Override
	public CellComboController setNullItem(String label) {
		super.setNullItem(label);
		return this;
	}

	@Override
	public CellComboController initNullItem(String label) {
		return setNullItem(label);
	}

	/** True drops the cell. */
	protected boolean filter(ICell cell) {
		return false;
	}

	@Override
	public void populate() {
		if (hasCell())
			for (Object o : getCell().getChildren((Class) cellClass))
				if (!filter((ICell) o))
					addItem((String) ((ICell) o).getName(), toFieldValue((ICell) o));
	}

	Object toFieldValue(ICell cell) {
		Field f = source instanceof FieldSource ? ((FieldSource<?, ?>) source).getField() : null;
		if (f == null || f.getType() == String.class)
			return cell.getName();
		for (Constructor<?> c : f.getType().getConstructors())
			if (c.getParameterCount() == 1 && c.getParameterTypes()[0].isInstance(cell))
				try {
					return c.newInstance(cell);
				} catch (ReflectiveOperationException e) {
					return null;
				}
		return null;
	}
}
