// Stand-in for the toolkits' part container (de.brariro.toolkits.ui.tlk), written from the project's callers.
package de.brariro.toolkits.ui.tlk;

/**
 * What holds parts: the host's screen, or a part that opens dialogs.
 */
public interface ITlkPartContainer {

	/**
	 * A saved session a part is restored from.
	 */
	public interface ITlkPartSession {
	}
}
