// Stand-in for the toolkits' older control provider base (de.brariro.toolkits.ui.tlk), written from the project's callers.
package de.brariro.toolkits.ui.tlk;

/**
 * The control provider base under its older name.
 */
public abstract class AbstractControlProvider extends de.brariro.toolkits.ui.provider.control.AbstractControlProvider {
}
