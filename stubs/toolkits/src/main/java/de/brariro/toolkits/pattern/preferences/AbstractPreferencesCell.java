// Stand-in for the toolkits' preference root cell (de.brariro.toolkits.pattern.preferences), written from the project's callers.
package de.brariro.toolkits.pattern.preferences;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.ui.controller.base.CellTableController;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;

/**
 * A root of the preference tree (processors, diagrams, colours, ...), one per type, see
 * {@link Preferences#getRoot(String)}.
 */
public abstract class AbstractPreferencesCell extends AbstractPreferenceCell {

	/**
	 * Lists the children of the root, except those {@link #filterCells(ICell, ICell)} filters.
	 */
	public abstract static class Controls extends AbstractControlProvider {

		public Controls(Class<? extends ICell> cellClass) {
			super(cellClass);
		}

		@Override
		protected boolean fillThis() {
			tlk().addTable(container(), new CellTableController(editor(), null) {
				@Override
				protected boolean filterRowObjects(ICell cell) {
					return filterCells(cell.getCellContainer(), cell);
				}
			}.initCells(ICell.class).initCheckSource("enabled"), tlk().ld(cols(), 4, 0, 524288, 0), 8390656, null, null,
					new String[] { Registry.annotation(clazz(), "label"), null, Registry.annotation(clazz(), "description"), Registry.annotation(clazz(), "helpURL") });
			return true;
		}

		/** True for a child of parent that is not listed. */
		protected boolean filterCells(ICell parent, ICell cell) {
			return false;
		}
	}
}
