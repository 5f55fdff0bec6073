// Stand-in for the toolkits' value sources (de.brariro.toolkits.ui.controller.source), written from the project's callers.
package de.brariro.toolkits.ui.controller.source;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;

/**
 * Where a controller reads and writes its value: a cell field, a property or a hint.
 */
public abstract class ValueSource {
	protected AbstractController controller;

	public void bind(AbstractController controller) {
		this.controller = controller;
	}

	/** The cell of the source: the controller's cell unless the source names one. */
	public ICell getCell() {
		return controller != null ? controller.getCell() : null;
	}

	public abstract Object getValue();

	/** Writes the value; additional is true for a value added to the existing ones. */
	public abstract void changeValue(Object value, boolean additional);

	public Object getDefaultValue() {
		return null;
	}

	/** Checks a new value; mode bits 0x100/0x200 ask to skip checks. Null or OK is valid. */
	public IValidationResult validate(Object value, int mode) {
		return null;
	}

	/** The bound name (field, property or hint key). */
	public abstract String getName();

	/** The caption of the bound value, or null. */
	public String getLabel() {
		return null;
	}

	/** The value converted to the given type: numbers and booleans are parsed from text. */
	public static Object convert(Object v, Class<?> type) {
		if (v == null || type.isInstance(v) || type == Object.class)
			return v == null && type.isPrimitive() ? convert("0", type) : v;
		String s = v instanceof Boolean && type != String.class && type != boolean.class && type != Boolean.class ? ((Boolean) v ? "1" : "0") : String.valueOf(v).trim();
		if (type == String.class)
			return String.valueOf(v);
		if (type == int.class || type == Integer.class)
			return (int) Double.parseDouble(s);
		if (type == long.class || type == Long.class)
			return (long) Double.parseDouble(s);
		if (type == short.class || type == Short.class)
			return (short) Double.parseDouble(s);
		if (type == byte.class || type == Byte.class)
			return (byte) Double.parseDouble(s);
		if (type == double.class || type == Double.class)
			return Double.parseDouble(s);
		if (type == float.class || type == Float.class)
			return Float.parseFloat(s);
		if (type == boolean.class || type == Boolean.class)
			return "true".equalsIgnoreCase(s) || "1".equals(s);
		return v;
	}
}
