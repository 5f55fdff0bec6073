// Stand-in for the toolkits' text control handle (de.brariro.toolkits.ui.tlk.controls), written from the project's callers.
package de.brariro.toolkits.ui.tlk.controls;

/**
 * A text input control.
 */
public interface ITlkText extends ITlkControl {

	/** Sets the input proposals offered by the control. */
	void setOptions(Object options);
}
