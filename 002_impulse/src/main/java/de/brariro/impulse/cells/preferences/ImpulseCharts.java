/*
 * Declares a preferences cell whose id is given directly as TYPE rather than through a nested
 * metadata class, with an empty dynamicChildren list.
 */
package de.brariro.impulse.cells.preferences;

import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.preferences.AbstractPreferencesCell;

@CellAnnotation(id = ImpulseCharts.TYPE, dynamicChildren = {})
public class ImpulseCharts extends AbstractPreferencesCell {

    public static final String TYPE = "preferences.impulse.charts";

	
}
