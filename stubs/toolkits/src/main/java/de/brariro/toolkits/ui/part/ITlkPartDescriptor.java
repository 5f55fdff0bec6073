// Stand-in for the toolkits' part descriptor (de.brariro.toolkits.ui.part), written from the project's callers.
package de.brariro.toolkits.ui.part;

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
	 * The preference of a part, holding its hints.
	 */
	public interface Preference {
		Object getHint(Object key, String defaultValue);
	}

	/**
	 * The preference of a built-in part.
	 */
	public interface ObjectPreference extends ITlkPartDescriptor {
	}

	/**
	 * The preference of a scripted part.
	 */
	public interface ScriptedPreference extends ITlkPartDescriptor {
	}
}
