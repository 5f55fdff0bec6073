// Stand-in for the toolkits' cell with icon, enable flag and description (de.brariro.toolkits.pattern.element.cells), written from the project's callers.
package de.brariro.toolkits.pattern.element.cells;

/**
 * A cell with its own icon (else the type's) and tags.
 */
public abstract class IconEnableDescriptionCell extends EnableDescriptionCell {

	public String iconId;
	public String tags;

	@Override
	public String getIconId() {
		return iconId != null ? iconId : super.getIconId();
	}

	public boolean hasDefaultIconId() {
		return iconId == null;
	}

	public String getTags() {
		return tags;
	}
}
