// Stand-in for the toolkits' command button controller (de.brariro.toolkits.ui.controller.commands), written from the project's callers.
package de.brariro.toolkits.ui.controller.commands;

import de.brariro.toolkits.pattern.element.ElementModifierEvent;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.AbstractTableController;
import de.brariro.toolkits.ui.controller.base.ButtonController;
import de.brariro.toolkits.ui.handler.ICommandHandler;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.part.dialog.Dialogs;
import de.brariro.toolkits.ui.tlk.TLK;

import java.util.List;

/**
 * A button running a command with {@link #parameter0} as data, by the given handler, else by
 * the part or its container when they handle commands. It is enabled while the handler does
 * not answer the mode-1 query with false.
 */
public class CommandButtonController extends ButtonController {
	public final String commandId;
	final ICommandHandler handler;
	boolean applyFirst;
	public Object parameter0;

	public CommandButtonController(ITlkPart part, String commandId, ICommandHandler handler, boolean toggle) {
		super(part, null);
		this.commandId = commandId;
		this.handler = handler;
	}

	/** apply: pending edits are applied before the command runs. */
	public CommandButtonController initApplyCmd(boolean save, boolean apply, boolean close) {
		applyFirst = apply;
		return this;
	}

	ICommandHandler handler() {
		return handler != null ? handler : part instanceof ICommandHandler ? (ICommandHandler) part : part != null ? part.getContainer(ICommandHandler.class) : null;
	}

	@Override
	protected boolean enabled(Object value) {
		ICommandHandler h = handler();
		return super.enabled(value) && h != null && !Boolean.FALSE.equals(h.command(commandId, null, null, 1, parameter0));
	}

	@Override
	public void execute(String method, Object widget) {
		if (applyFirst && tlk != null)
			tlk.apply();
		if (handler() != null)
			handler().command(commandId, null, null, 0, parameter0);
	}

	/** Adds buttons to edit (by the cells' dialog) and to remove the selected rows of a table. */
	public static void addEditDefaultButtons(TLK tlk, Object parent, ITlkPart part, IController table, boolean... flags) {
		AbstractTableController<?, ?> t = (AbstractTableController<?, ?>) table;
		tlk.addButton(parent, new ButtonController(part, null) {
			@Override
			protected boolean enabled(Object value) {
				return super.enabled(value) && Dialogs.getForElements(selection(t)) != null;
			}

			@Override
			public void execute(String method, Object widget) {
				Dialogs.open(Dialogs.getForElements(selection(t)), part, selection(t), false);
			}
		}, null, 0, "Edit");
		tlk.addButton(parent, new ButtonController(part, null) {
			@Override
			protected boolean enabled(Object value) {
				return super.enabled(value) && !selection(t).isEmpty();
			}

			@Override
			public void execute(String method, Object widget) {
				for (ICell c : selection(t)) {
					ICell container = c.getCellContainer();
					container.extractChild(c);
					Elements.fireElementModified(new ElementModifierEvent(this, null, container), null);
				}
				t.update(true);
			}
		}, null, 0, "Remove");
	}

	@SuppressWarnings("unchecked")
	static List<ICell> selection(AbstractTableController<?, ?> table) {
		return (List<ICell>) table.getSelection();
	}
}
