// Stand-in for the toolkits' property model (de.brariro.toolkits.pattern.properties), written from the project's callers.
package de.brariro.toolkits.pattern.properties;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.Cell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A property model built fluently; add calls return the model itself.
 */
public class PropertyModel implements IPropertyModel {

	private static class Property {
		Class<?> type;
		String def;
		String[] options;
		String[] labels;
	}

	private final Map<String, Property> properties = new LinkedHashMap<>();
	private final Map<String, String> values = new LinkedHashMap<>();
	private final List<Class<?>> controls = new ArrayList<>();

	public PropertyModel() {
	}

	private PropertyModel put(String name, Class<?> type, Object def, String[] options, String[] labels) {
		Property p = new Property();
		p.type = type;
		p.def = def != null ? String.valueOf(def) : null;
		p.options = options;
		p.labels = labels;
		properties.put(name, p);
		return this;
	}

	@Override
	public PropertyModel add(IPropertyModel model) {
		if (model instanceof PropertyModel) {
			PropertyModel m = (PropertyModel) model;
			properties.putAll(m.properties);
			values.putAll(m.values);
			controls.addAll(m.controls);
		}
		return this;
	}

	@Override
	public PropertyModel add(Class<?> controls) {
		this.controls.add(controls);
		return this;
	}

	@Override
	public PropertyModel add(String name, boolean def, String[] options, String[] labels) {
		return put(name, Boolean.class, def, options, labels);
	}

	@Override
	public PropertyModel add(String name, String def, String[] options, Object hint, String... labels) {
		return put(name, String.class, def, options, labels);
	}

	/** The older form: name, default, label, description and help. */
	public PropertyModel add(String name, String def, String label, String description, String helpURL) {
		return put(name, String.class, def, null, new String[] { label, null, description, helpURL });
	}

	@Override
	public PropertyModel add(String name, Number def, String[] options, Object values, Object hint, String[] labels) {
		return put(name, def != null ? def.getClass() : Double.class, def, options, labels);
	}

	@Override
	public PropertyModel addIf(boolean condition, Class<?> controls) {
		return condition ? add(controls) : this;
	}

	public PropertyModel addIf(boolean condition, String name, boolean def, String[] options, String[] labels) {
		return condition ? add(name, def, options, labels) : this;
	}

	public PropertyModel addIf(boolean condition, String name, String def, String[] options, Object hint, String... labels) {
		return condition ? add(name, def, options, hint, labels) : this;
	}

	public PropertyModel addIf(boolean condition, String name, Number def, String[] options, Object values, Object hint, String[] labels) {
		return condition ? add(name, def, options, values, hint, labels) : this;
	}

	@Override
	public PropertyModel setDefaults(String[][] defaults) {
		if (defaults != null)
			for (String[] row : defaults)
				if (row != null && row.length > 1)
					setDefaultVal(row[0], row[1]);
		return this;
	}

	@Override
	public PropertyModel setDefaultVal(String name, String value) {
		Property p = properties.get(name);
		if (p == null)
			put(name, String.class, value, null, null);
		else
			p.def = value;
		return this;
	}

	@Override
	public PropertyModel setTotal(Object table) {
		values.clear();
		if (table instanceof String[][])
			for (String[] row : (String[][]) table)
				if (row != null && row.length > 1)
					values.put(row[0], row[1]);
		return this;
	}

	@Override
	public String getVal(String name) {
		if (values.containsKey(name))
			return values.get(name);
		Property p = properties.get(name);
		return p != null ? p.def : null;
	}

	/** The value converted to the type (the property's own if null); an option label gives its index. */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getTyped(String name, Class<T> type) {
		String v = getVal(name);
		Property p = properties.get(name);
		if (p != null && p.options != null && v != null && Utils.parseLong(v, Long.MIN_VALUE) == Long.MIN_VALUE) {
			int i = Arrays.asList(p.options).indexOf(v.trim());
			if (i >= 0)
				v = String.valueOf(i);
		}
		return (T) Cell.convert(v, type != null ? type : p != null ? p.type : String.class);
	}

	@Override
	public void setVal(String name, String value) {
		values.put(name, value);
	}

	@Override
	public String[][] getTotal() {
		List<String[]> rows = new ArrayList<>();
		for (String name : properties.keySet())
			rows.add(new String[] { name, getVal(name) });
		for (Map.Entry<String, String> e : values.entrySet())
			if (!properties.containsKey(e.getKey()))
				rows.add(new String[] { e.getKey(), e.getValue() });
		return rows.toArray(new String[rows.size()][]);
	}

	@Override
	public List<String> getNames() {
		return new ArrayList<>(properties.keySet());
	}

	@Override
	public Class<?> getType(String name) {
		Property p = properties.get(name);
		return p != null ? p.type : null;
	}

	@Override
	public String[] getOptions(String name) {
		Property p = properties.get(name);
		return p != null ? p.options : null;
	}

	@Override
	public String[] getLabels(String name) {
		Property p = properties.get(name);
		return p != null ? p.labels : null;
	}

	@Override
	public List<Class<?>> getControls() {
		return controls;
	}
}
