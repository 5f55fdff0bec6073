// Stand-in for the toolkits' registry object (de.brariro.toolkits.pattern.registry), written from the project's callers.
package de.brariro.toolkits.pattern.registry;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.general.ISupports;

import java.util.List;

/**
 * An object contributed to the registry, described by its annotation holder.
 */
public interface IRegistryObject extends ISupports {

	String getId();

	String getLabel();

	String getDescription();

	String getIconId();

	/** True if the object supports the kind of use (a bit mask, a format, ...) in the context. */
	boolean supports(Object type, Object context);

	/** The preference cell of the object, or null while no preferences are attached. */
	IRegistryObject.Preference getPreferences();

	/**
	 * The preference cell of a registered object: its properties and its configurations.
	 */
	public interface Preference extends ICell {

		/** The configurations of the class: the children of it. */
		default <T extends ICell> List<T> getConfigurations(Class<? extends T> clazz) {
			return getChildren(clazz);
		}

		/** The configuration of that name, or null. */
		default IRegistryObject.Configuration getConfiguration(String name) {
			for (Configuration c : getConfigurations(Configuration.class))
				if (name != null && name.equals(c.getName()))
					return c;
			return null;
		}

		String[][] getProperties();
	}

	/**
	 * A named cell of properties below a preference; its values are read as the cell's.
	 */
	public interface Configuration extends ICell {

		String[][] getProperties();
	}

	/**
	 * A cell that applies a registered object; its property model is the applicant's one.
	 */
	public interface Applicant {
	}
}
