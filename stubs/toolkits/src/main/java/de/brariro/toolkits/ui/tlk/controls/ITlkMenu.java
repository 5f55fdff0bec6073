// Stand-in for the toolkits' menu type (de.brariro.toolkits.ui.tlk.controls), written from the project's callers.
package de.brariro.toolkits.ui.tlk.controls;

/**
 * A menu of a control.
 */
public interface ITlkMenu {
}
