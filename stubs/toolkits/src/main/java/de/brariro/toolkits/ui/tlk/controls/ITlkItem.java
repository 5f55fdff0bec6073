// Stand-in for the toolkits' tree item type (de.brariro.toolkits.ui.tlk.controls), written from the project's callers.
package de.brariro.toolkits.ui.tlk.controls;

/**
 * An item of a tree control.
 */
public interface ITlkItem {
}
