// Stand-in for the toolkits' command handler (de.brariro.toolkits.ui.handler), written from the project's callers.
package de.brariro.toolkits.ui.handler;

/**
 * Runs commands by id. Mode 0 runs the command, mode 1 only asks whether it can run
 * (Boolean.FALSE when not).
 */
public interface ICommandHandler {

	Object command(String commandId, String menuId, String elementId, int mode, Object data);
}
