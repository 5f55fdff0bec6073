// Stand-in for the toolkits' script properties (de.brariro.toolkits), written from the project's callers.
package de.brariro.toolkits.pattern.scripting;

import de.brariro.toolkits.pattern.properties.PropertyModel;

/**
 * The properties of a scripted object: the script language, the timeout added to the progress, whether the script
 * is a set of functions called one by one (method script structure) and the logging level.
 */
public class ScriptProperties {

	/** A new model of the script properties, with their defaults. */
	public static PropertyModel getPropertyModel() {
		PropertyModel model = new PropertyModel();
		model.add("language", "js", null, null, new String[] { "Language", "Script language (js)", null });
		model.add("timeout", 0, null, null, null, new String[] { "Timeout", "Time added to the progress timeout", null });
		model.add("methodScriptStructure", false, null, new String[] { "Method script structure", "Call the script's functions one by one", null });
		model.add("scriptLogging", 1, new String[] { "Off", "On" }, null, null, new String[] { "Logging", "Print output of the script", null });
		return model;
	}

	public static int timeout(Object properties) {
		return (Integer) getPropertyModel().setTotal(properties).getTyped("timeout", Integer.class);
	}

	public static boolean methodScriptStructure(Object properties) {
		return (Boolean) getPropertyModel().setTotal(properties).getTyped("methodScriptStructure", Boolean.class);
	}

	public static int logging(Object properties) {
		return (Integer) getPropertyModel().setTotal(properties).getTyped("scriptLogging", Integer.class);
	}

}
