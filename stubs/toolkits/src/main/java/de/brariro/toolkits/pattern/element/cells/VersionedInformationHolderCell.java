// Stand-in for the toolkits' versioned information cell (de.brariro.toolkits.pattern.element.cells), written from the project's callers.
package de.brariro.toolkits.pattern.element.cells;

/**
 * An information cell with a version number.
 */
public abstract class VersionedInformationHolderCell extends InformationCell {

	public int version;
}
