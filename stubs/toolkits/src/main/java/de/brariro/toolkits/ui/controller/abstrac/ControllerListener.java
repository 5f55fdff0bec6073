// Stand-in for the toolkits' controller listener (de.brariro.toolkits.ui.controller.abstrac), written from the project's callers.
package de.brariro.toolkits.ui.controller.abstrac;

/**
 * A listener added to a controller C.
 */
public abstract class ControllerListener<C> {
	protected final C controller;
	protected final boolean enabled;

	public ControllerListener(C controller, boolean enabled) {
		this.controller = controller;
		this.enabled = enabled;
	}
}
