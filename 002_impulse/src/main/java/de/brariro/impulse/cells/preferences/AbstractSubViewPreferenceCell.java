/*
 * An empty subclass of Cell that adds no fields or behavior.
 */
package de.brariro.impulse.cells.preferences;

import de.brariro.toolkits.pattern.element.Cell;

public class AbstractSubViewPreferenceCell extends Cell {

}
