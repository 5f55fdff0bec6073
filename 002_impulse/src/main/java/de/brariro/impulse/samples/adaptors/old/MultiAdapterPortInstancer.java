/*
 * Default instancer whose getCellType reports the "port.records" cell type.
 */
package de.brariro.impulse.samples.adaptors.old;

import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;

public class MultiAdapterPortInstancer extends AbstractDefaultInstancer {

	
	public String getCellType() {
		return "port.records";
	}


	

}
