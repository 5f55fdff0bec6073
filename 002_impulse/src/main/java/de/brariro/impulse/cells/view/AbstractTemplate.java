package de.brariro.impulse.cells.view;

import de.brariro.toolkits.pattern.element.cells.VersionedInformationHolderCell;

/**
 * The Class AbstractTemplate.
 */
public class AbstractTemplate extends VersionedInformationHolderCell {

}
