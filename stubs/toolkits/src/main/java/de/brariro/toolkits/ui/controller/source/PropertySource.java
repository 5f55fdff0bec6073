// Stand-in for the toolkits' property source (de.brariro.toolkits.ui.controller.source), written from the project's callers.
package de.brariro.toolkits.ui.controller.source;

import de.brariro.toolkits.pattern.properties.IPropertyModel;

import java.util.Arrays;

/**
 * One property of a cell's property field (String[][] rows of {name, value}): the field the
 * controller was added for, else "properties". Unset properties read their model default.
 */
public class PropertySource extends ValueSource {
	final String name;

	public PropertySource(String name) {
		this.name = name;
	}

	FieldSource<?, ?> properties() {
		Object p = controller != null ? controller.getProperties() : null;
		FieldSource<?, ?> s = new FieldSource<>(null, p != null ? p : "properties");
		s.bind(controller);
		return s;
	}

	@Override
	public Object getValue() {
		FieldSource<?, ?> p = properties();
		Object rows = p.getValue();
		if (rows instanceof String[][])
			for (String[] r : (String[][]) rows)
				if (r.length > 1 && name.equals(r[0]))
					return r[1];
		IPropertyModel m = p.getPropertyModel();
		return m != null ? m.setTotal(rows).getVal(name) : null;
	}

	@Override
	public void changeValue(Object value, boolean additional) {
		FieldSource<?, ?> p = properties();
		String[][] rows = p.getValue() instanceof String[][] ? (String[][]) p.getValue() : new String[0][];
		int i = 0;
		while (i < rows.length && !(rows[i].length > 0 && name.equals(rows[i][0])))
			i++;
		rows = Arrays.copyOf(rows, Math.max(rows.length, i + 1));
		rows[i] = new String[] { name, value != null ? value.toString() : null };
		p.changeValue(rows, additional);
	}

	@Override
	public String getName() {
		return name;
	}
}
