// Stand-in for the toolkits' tree control type (de.brariro.toolkits.ui.tlk.controls), written from the project's callers.
package de.brariro.toolkits.ui.tlk.controls;

/**
 * A tree control of rows R with selections S.
 */
public interface ITlkTreeBase<R, S> {

	/** Highlights the item (flags tell how) or takes the highlight back. */
	void highlightItem(ITlkItem item, int flags, boolean highlight);
}
