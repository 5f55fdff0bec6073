// Stand-in for the toolkits' dialog (de.brariro.toolkits.ui.part.dialog), written from the project's callers.
package de.brariro.toolkits.ui.part.dialog;

import de.brariro.toolkits.ui.part.ITlkPart;

/**
 * A dialog part.
 */
public interface ITlkDialog extends ITlkPart {

	/** True when the dialog edits a cell just created by an instancer. */
	boolean isInstancing();
}
