// Stand-in for the toolkits' share layout controller (de.brariro.toolkits.ui.controller.layout), written from the project's callers.
package de.brariro.toolkits.ui.controller.layout;

import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;

/**
 * Shares the space of a composite among its children; the id names the state.
 */
public class ShareLayoutController extends AbstractController {
	public final String id;
	int[] shares;

	public ShareLayoutController(ITlkPart part, String id, int columns, int rows) {
		super(part, null);
		this.id = id;
	}

	/** The default shares of the children. */
	public ShareLayoutController initDefaults(int... shares) {
		this.shares = shares;
		return this;
	}

	@Override
	public ShareLayoutController setOwner(Object owner) {
		super.setOwner(owner);
		return this;
	}
}
