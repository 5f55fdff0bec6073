// Stand-in for the toolkits' part (de.brariro.toolkits.ui.part), written from the project's callers.
package de.brariro.toolkits.ui.part;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.ui.part.dialog.Dialogs;

/**
 * A part of the screen (view, editor or dialog) that shows controls for cells.
 */
public interface ITlkPart {

	/** The id of the part class's annotation holder. */
	default String getId() {
		return Dialogs.idOf(getClass());
	}

	/** The element the part shows, or null. */
	default IElement getElement() {
		return null;
	}

	/** The first edited cell of the class, or null. */
	default ICell getCell(Class<?> clazz) {
		return null;
	}

	/** The container of the part. */
	default <R> R getContainer() {
		return null;
	}

	/** The part, or the first container up the chain, of the class; null when none is. */
	@SuppressWarnings("unchecked")
	default <R> R getContainer(Class<?> clazz) {
		Object c = getContainer();
		return clazz.isInstance(c) ? (R) c : c instanceof ITlkPart ? ((ITlkPart) c).getContainer(clazz) : null;
	}

	/** The part this part was opened from, or null. */
	@SuppressWarnings("unchecked")
	default <R> R getPartContainer() {
		Object c = getContainer();
		return c instanceof ITlkPart ? (R) c : null;
	}

	default Object getActiveConfiguration() {
		return null;
	}

	default Object getConfigurationCellType() {
		return null;
	}
}
