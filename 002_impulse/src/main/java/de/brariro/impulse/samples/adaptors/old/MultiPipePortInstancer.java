/*
 * Default instancer reporting "port.multi.pipe", the same id MultiPipePort registers under.
 */
package de.brariro.impulse.samples.adaptors.old;

import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;

public class MultiPipePortInstancer extends AbstractDefaultInstancer {
	
	public String getCellType() {
		return "port.multi.pipe";
	}

	
}
