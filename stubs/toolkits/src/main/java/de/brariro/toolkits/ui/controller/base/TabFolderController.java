// Stand-in for the toolkits' tab folder controller (de.brariro.toolkits.ui.controller.base), written from the project's callers.
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;

/**
 * Controls a tab folder; the id names the state.
 */
public class TabFolderController extends AbstractController {
	public final String id;

	public TabFolderController(ITlkPart part, String id) {
		super(part, null);
		this.id = id;
	}

	/** Connects the folder to the model and updates it. */
	public void update(Object model, IElementEvent event, boolean force) {
		connect(model);
		refresh(event);
	}
}
