// Stand-in for the toolkits' control listener type (de.brariro.toolkits.ui.tlk.controls), written from the project's callers.
package de.brariro.toolkits.ui.tlk.controls;

/**
 * Base of the listeners of a control.
 */
public interface ITlkListener {
}
