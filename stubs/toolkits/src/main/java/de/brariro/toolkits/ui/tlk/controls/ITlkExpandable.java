// Stand-in for the toolkits' expandable handle (de.brariro.toolkits.ui.tlk.controls), written from the project's callers.
package de.brariro.toolkits.ui.tlk.controls;

/**
 * A composite that can be collapsed.
 */
public interface ITlkExpandable extends ITlkComposite {
}
