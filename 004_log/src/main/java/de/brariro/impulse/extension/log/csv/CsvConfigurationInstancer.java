/*
 * Names the fixed cell type string that identifies CSV serializer configuration cells.
 */
package de.brariro.impulse.extension.log.csv;

import de.brariro.toolkits.ui.instancer.AbstractDefaultInstancer;

public class CsvConfigurationInstancer extends AbstractDefaultInstancer {

	public String getCellType() {
		return "impulse.serializer.configuration.csv";
	}
}
