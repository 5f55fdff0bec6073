// Stand-in for the toolkits' information group (de.brariro.toolkits.pattern.information), written from the project's callers.
package de.brariro.toolkits.pattern.information;

public class InformationGroup implements IInformationGroup {

	private final String id;
	private final String label;
	private final String iconId;
	private final String description;
	private final String helpURL;

	public InformationGroup(String id, String label, String iconId, String description, String helpURL) {
		this.id = id;
		this.label = label;
		this.iconId = iconId;
		this.description = description;
		this.helpURL = helpURL;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public String getIconId() {
		return iconId;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getHelpURL() {
		return helpURL;
	}

	@Override
	public String toString() {
		return label;
	}
}
