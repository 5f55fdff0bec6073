// Stand-in for the toolkits' tab folder handle (de.brariro.toolkits.ui.tlk.controls), written from the project's callers.
package de.brariro.toolkits.ui.tlk.controls;

/**
 * A composite whose children are tabs.
 */
public interface ITlkTabFolder extends ITlkComposite {
}
