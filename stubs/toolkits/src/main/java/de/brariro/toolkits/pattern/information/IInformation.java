// Stand-in for the toolkits' information (de.brariro.toolkits.pattern.information), written from the project's callers.
package de.brariro.toolkits.pattern.information;

/**
 * Something described by an id, a label, an icon and a description.
 */
public interface IInformation {

	String getId();

	String getLabel();

	String getIconId();

	String getDescription();

	default String getHelpURL() {
		return null;
	}

	/** An icon id carrying a color: "iconId:color", with ":filled" for a filled variant. */
	static String coloredIconId(String iconId, Object color, boolean filled) {
		return iconId == null || color == null ? iconId : iconId + ":" + color + (filled ? ":filled" : "");
	}

	static String coloredIconId(String iconId, Object color) {
		return coloredIconId(iconId, color, false);
	}
}
