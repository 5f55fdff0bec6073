/*
 * Builds a dialog whose controls come from a CsvConfigurationControlProvider with a
 * NameDescriptionEnableProvider inserted before it, with the provider's cell class set to
 * CsvConfiguration.
 */
package de.brariro.impulse.extension.log.csv;

import de.brariro.toolkits.pattern.controls.IControlProvider;
import de.brariro.toolkits.ui.part.dialog.ControlProviderElementDialog;
import de.brariro.toolkits.ui.provider.control.NameDescriptionEnableProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

/**
 * A dialog class.
 */
public class CsvConfigurationDialog extends ControlProviderElementDialog {

	/**
	 * getControls() has to be static because the provider is built before the superclass
	 * constructor runs, when no instance method may be called yet.
	 */
	public CsvConfigurationDialog(ITlkPartContainer parent, int style) {
		super(parent, getControls(), style);
	}

	public CsvConfigurationDialog() {
		super();
	}

	/**
	 * Each call creates a new anonymous provider subclass and inserts the name/description/enable
	 * provider before it. The result of insertBefore is cast to ITlkControlProvider so that its
	 * cell class can be set.
	 */
	public static IControlProvider getControls() {
		ITlkControlProvider controlProvider = (ITlkControlProvider) new CsvConfigurationControlProvider() {
		}.insertBefore(new NameDescriptionEnableProvider());
		controlProvider.setCellClass(CsvConfiguration.class);
		return controlProvider;
	}
}
