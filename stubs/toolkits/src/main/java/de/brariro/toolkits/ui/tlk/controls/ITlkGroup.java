// Stand-in for the toolkits' group handle (de.brariro.toolkits.ui.tlk.controls), written from the project's callers.
package de.brariro.toolkits.ui.tlk.controls;

/**
 * A titled composite.
 */
public interface ITlkGroup extends ITlkComposite {
}
