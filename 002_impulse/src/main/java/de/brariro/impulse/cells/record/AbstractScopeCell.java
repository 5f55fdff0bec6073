/*
 * Scope-level step between signal references and active record cells that adds no state of its
 * own. Its Controls only delegate section four to the parent, which gives subclasses a scope-level
 * place to extend it.
 */
package de.brariro.impulse.cells.record;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

public class AbstractScopeCell extends AbstractSignalReferenceCell {

	public static ITlkControlProvider getControls() {
		return new Controls(AbstractScopeCell.class);
	}

	protected static class Controls extends AbstractSignalReferenceCell.Controls {

		public Controls(Class<? extends ICell> cellClass) {
			super(cellClass);
		}

		@Override
		public void fillSection4() {
			super.fillSection4();
		}

	}

}
