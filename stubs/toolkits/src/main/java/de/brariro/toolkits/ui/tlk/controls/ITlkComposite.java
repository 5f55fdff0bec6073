// Stand-in for the toolkits' composite handle (de.brariro.toolkits.ui.tlk.controls), written from the project's callers.
package de.brariro.toolkits.ui.tlk.controls;

/**
 * A control holding other controls.
 */
public interface ITlkComposite extends ITlkControl {

	void setBackground(String color);
}
