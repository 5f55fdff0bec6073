/*
 * Multi-adapter port registered under the id "port.multi.pipe", adding a path base string.
 */
package de.brariro.impulse.samples.adaptors.old;

import de.brariro.toolkits.pattern.element.CellAnnotation;

@CellAnnotation( id = MultiPipePort.TYPE)
public class MultiPipePort extends MultiAdapterPort {

	public static final String TYPE = "port.multi.pipe";
	public String pathBase;


}
