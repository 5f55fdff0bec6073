// Stand-in for the toolkits' part descriptor (de.brariro.toolkits.ui.part), written from the project's callers.
package de.brariro.toolkits.ui.part;

import de.brariro.toolkits.pattern.registry.IRegistryObject;

/**
 * What the registry knows of a part.
 */
public interface ITlkPartDescriptor {

	boolean isDialog();

	boolean isView();

	boolean isEditor();

	String[] getCellTypes();

	String getMenuId();

	String getToolbarId();

	String[] getContextIds();

	int getMultiplicity();

	/**
	 * A configuration cell of a part.
	 */
	public interface Configuration {
	}

	/**
	 * The preference of a part: a cell holding its hints and configurations.
	 */
	public interface Preference extends IRegistryObject.Preference {
	}

	/**
	 * The preference of a built-in part.
	 */
	public interface ObjectPreference extends ITlkPartDescriptor, Preference {
	}

	/**
	 * The preference of a scripted part.
	 */
	public interface ScriptedPreference extends ITlkPartDescriptor, Preference {
	}
}
