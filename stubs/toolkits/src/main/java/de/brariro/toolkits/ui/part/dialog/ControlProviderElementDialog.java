// Stand-in for the toolkits' element dialog (de.brariro.toolkits.ui.part.dialog), headless, written from the project's callers.
package de.brariro.toolkits.ui.part.dialog;

import de.brariro.toolkits.pattern.controls.IControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

/**
 * A dialog editing cells (elements) with the controls of its provider: edits apply to the cells at
 * once, ok() only closes.
 */
public abstract class ControlProviderElementDialog extends ControlProviderDialog {

	public ControlProviderElementDialog() {
	}

	public ControlProviderElementDialog(ITlkPartContainer container, IControlProvider provider, int style) {
		super(container, provider, style);
	}

	@Override
	public boolean open() {
		boolean open = super.open();
		tlk.buffered = false;
		return open;
	}
}
