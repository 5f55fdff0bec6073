/*
 * Default instancer that reports the fixed cell type "wallet.resource.tool".
 */
package de.brariro.impulse.cells.wallet;

import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;

public class ResourceToolLauncherInstancer extends AbstractDefaultInstancer {
	
	public ResourceToolLauncherInstancer() {
	}

	@Override
	public String getCellType() {
		return "wallet.resource.tool";
	}
}
