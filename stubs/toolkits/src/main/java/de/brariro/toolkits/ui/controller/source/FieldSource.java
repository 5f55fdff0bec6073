// Stand-in for the toolkits' field source (de.brariro.toolkits.ui.controller.source), written from the project's callers.
package de.brariro.toolkits.ui.controller.source;

import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.ui.part.ITlkPart;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;

/**
 * A public field of a cell, given as {@link Field} or by name. The field's {@code @FieldAnnotation}
 * holder supplies the label and the optional statics {@code defaultValue(ITlkPart, ICell)},
 * {@code validate(ICell, Object, int)} and {@code propertyModel(ITlkPart, ICell)}.
 */
public class FieldSource<C extends ICell, V> extends ValueSource {
	final C cell;
	final Object field;

	/** cell null: the controller's cell; field a {@link Field}, a name or another source. */
	public FieldSource(C cell, Object field) {
		this.cell = cell;
		this.field = field instanceof FieldSource ? ((FieldSource<?, ?>) field).field : field;
	}

	@Override
	public ICell getCell() {
		return cell != null ? cell : super.getCell();
	}

	public Field getField() {
		if (field instanceof Field)
			return (Field) field;
		try {
			return getCell() != null && field != null ? getCell().getClass().getField((String) field) : null;
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	@Override
	public String getName() {
		return field instanceof Field ? ((Field) field).getName() : (String) field;
	}

	@Override
	@SuppressWarnings("unchecked")
	public V getValue() {
		Field f = getField();
		try {
			return f != null && f.getDeclaringClass().isInstance(getCell()) ? (V) f.get(getCell()) : null;
		} catch (IllegalAccessException e) {
			return null;
		}
	}

	@Override
	public void changeValue(Object value, boolean additional) {
		Field f = getField();
		if (f != null)
			for (ICell c : cell != null || controller == null ? Collections.singletonList(getCell()) : controller.getCells())
				if (f.getDeclaringClass().isInstance(c))
					c.setValue(f.getName(), convert(value, f.getType()));
	}

	Object holder(String member, Class<?>[] types, Object... args) {
		Field f = getField();
		FieldAnnotation a = f != null ? f.getAnnotation(FieldAnnotation.class) : null;
		if (a == null || a.annotation() == null)
			return null;
		try {
			if (types == null) {
				Field h = a.annotation().getDeclaredField(member);
				h.setAccessible(true);
				return Modifier.isStatic(h.getModifiers()) ? h.get(null) : null;
			}
			Method m = a.annotation().getDeclaredMethod(member, types);
			m.setAccessible(true);
			return m.invoke(null, args);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	ITlkPart part() {
		return controller != null ? controller.editor() : null;
	}

	@Override
	public String getLabel() {
		Object l = holder("label", null);
		return l instanceof String ? (String) l : null;
	}

	@Override
	public Object getDefaultValue() {
		return holder("defaultValue", new Class<?>[] { ITlkPart.class, ICell.class }, part(), getCell());
	}

	@Override
	public IValidationResult validate(Object value, int mode) {
		return (IValidationResult) holder("validate", new Class<?>[] { ICell.class, Object.class, int.class }, getCell(), value, mode);
	}

	/** The property model of a String[][] field: from its holder, else from the cell. */
	public IPropertyModel getPropertyModel() {
		Object m = holder("propertyModel", new Class<?>[] { ITlkPart.class, ICell.class }, part(), getCell());
		return m != null ? (IPropertyModel) m : getCell() != null ? getCell().getPropertyModel(getCell(), getName()) : null;
	}
}
