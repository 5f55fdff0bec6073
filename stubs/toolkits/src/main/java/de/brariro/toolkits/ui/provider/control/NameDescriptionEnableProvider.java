// Stand-in for the toolkits' name/description/enable provider (de.brariro.toolkits.ui.provider.control), written from the project's callers.
package de.brariro.toolkits.ui.provider.control;

/**
 * The name, description and enable controls of a cell.
 */
public class NameDescriptionEnableProvider extends AbstractControlProvider {

	@Override
	protected boolean fillThis() {
		fillNameDescriptionEnable(true, true);
		return true;
	}
}
