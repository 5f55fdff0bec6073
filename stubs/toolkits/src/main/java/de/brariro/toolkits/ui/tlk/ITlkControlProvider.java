// Stand-in for the toolkits' control provider interface (de.brariro.toolkits.ui.tlk), written from the project's callers.
package de.brariro.toolkits.ui.tlk;

import de.brariro.toolkits.pattern.controls.IControlProvider;
import de.brariro.toolkits.ui.part.ITlkPart;

/**
 * Fills the controls for a cell class into a TLK.
 */
public interface ITlkControlProvider extends IControlProvider {

	/** The owner of the controllers this provider adds (see {@link TLK#update(Object, de.brariro.toolkits.pattern.element.IElementEvent, Object)}). */
	void initOwner(Object owner);

	Class<?> getCellClass();

	/** Adds the controls into the container, a composite of the TLK with the given columns. */
	void fill(TLK tlk, ITlkPart part, Object container, int cols);

	void partOpened();

	void partClosing(boolean force);
}
