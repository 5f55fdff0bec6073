// Stand-in for the toolkits' information cell (de.brariro.toolkits.pattern.element.cells), written from the project's callers.
package de.brariro.toolkits.pattern.element.cells;

/**
 * A cell describing something by name, icon, description and enable flag.
 */
public abstract class InformationCell extends IconEnableDescriptionCell {
}
