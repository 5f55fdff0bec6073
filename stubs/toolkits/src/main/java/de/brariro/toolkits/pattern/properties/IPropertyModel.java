// Stand-in for the toolkits' property model (de.brariro.toolkits.pattern.properties), written from the project's callers.
package de.brariro.toolkits.pattern.properties;

import java.util.List;

/**
 * Named, typed properties with defaults, option labels and display labels ({label, iconId,
 * description, helpURL}); the current values travel as a table of {name, value} rows.
 */
public interface IPropertyModel {

	IPropertyModel add(IPropertyModel model);

	/** Adds a control provider class that edits these properties. */
	IPropertyModel add(Class<?> controls);

	IPropertyModel add(String name, boolean def, String[] options, String[] labels);

	IPropertyModel add(String name, String def, String[] options, Object hint, String... labels);

	IPropertyModel add(String name, Number def, String[] options, Object values, Object hint, String[] labels);

	IPropertyModel addIf(boolean condition, Class<?> controls);

	/** Replaces the defaults by the values of the given table. */
	IPropertyModel setDefaults(String[][] defaults);

	IPropertyModel setDefaultVal(String name, String value);

	/** Sets the current values from a {name, value} table (other objects clear them). */
	IPropertyModel setTotal(Object table);

	/** The current value, or the default if none is set. */
	String getVal(String name);

	<T> T getTyped(String name, Class<T> type);

	void setVal(String name, String value);

	/** All current values and defaults as a {name, value} table, in definition order. */
	String[][] getTotal();

	List<String> getNames();

	/** The value class (Boolean, Integer, Double, String...) of a property, or null. */
	Class<?> getType(String name);

	String[] getOptions(String name);

	String[] getLabels(String name);

	/** The control provider classes added. */
	List<Class<?>> getControls();
}
