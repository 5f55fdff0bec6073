package de.brariro.impulse.samples.adaptors.old;

import de.brariro.toolkits.pattern.element.Cell;

/**
 * Shared port cell fields. A port is enabled by default.
 */
public abstract class AbstractPortAdapterBaseCell extends Cell {

	public boolean enabled = true;

	public String description;

	public String domainBase;

	/**
	 * Determine if this port should insert as root.
	 */
	public boolean insertAsRoot = false;

}
