// Stand-in for the toolkits' painter (de.brariro.toolkits.ui.tlk), written from the project's callers.
package de.brariro.toolkits.ui.tlk;

/**
 * Paints a paint tree.
 */
public interface ITlkPainter {
}
