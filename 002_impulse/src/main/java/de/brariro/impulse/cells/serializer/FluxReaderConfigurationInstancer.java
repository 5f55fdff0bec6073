/*
 * Gives new flux reader configuration cells their default script: initOne stores the text of the
 * resource "fluxReader.js", loaded relative to this class, in the cell's "script" value, and
 * getCellType ties the instancer to the "impulse.serializer.configuration.flux" cell type.
 */
package de.brariro.impulse.cells.serializer;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.scripting.Scripting;

/**
 * The Class FluxReaderConfigurationInstancer.
 */
public class FluxReaderConfigurationInstancer extends AbstractDefaultInstancer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer#getCellType()
	 */
	@Override
	public String getCellType() {
		return "impulse.serializer.configuration.flux";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer#initOne(java.lang.String, de.brariro.toolkits.pattern.element.ICell,
	 * de.brariro.toolkits.pattern.element.ICell)
	 */
	@Override
	protected void initOne(String type, ICell one, ICell parent) {
		// super.initOne is not called here, so the script value is the only thing this method sets
		// on the new cell.
		one.setValue("script", Scripting.loadScriptFromResources(FluxReaderConfigurationInstancer.class, "fluxReader.js"));
	}

}
