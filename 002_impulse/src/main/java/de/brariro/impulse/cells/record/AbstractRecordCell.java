/*
 * Root of the record cell hierarchy. It resolves cell ids relative to the enclosing record and
 * provides editor Controls that fill four sections in a fixed order, which subclasses extend by
 * overriding single sections and calling super. Its editors listen to the producer, serializer and
 * adaptor preferences.
 */
package de.brariro.impulse.cells.record;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.cells.IconEnableDescriptionCell;
import de.brariro.toolkits.pattern.provider.IContext;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

import java.util.List;

public abstract class AbstractRecordCell extends IconEnableDescriptionCell {

	// resolves an empty base path to the enclosing record
	static IBaseListener baseListener = new IBaseListener() {
		@Override
		public ICell getBaseObject(String basePath, ICell definition, IContext context) {
			// Only an empty base path is handled here; any other path yields null.
			if (Utils.isEmpty(basePath)) {
				ICell p = definition;
				// Stops at the definition itself if it is a Record, else at its first Record
				// ancestor, or returns null when the container chain ends first.
				while (p!=null && !(p instanceof IRecord.Record))
					p = p.getCellContainer();
				return p;
			}
			return null;
		}
	};

	public AbstractRecordCell() {
		super();
	}


	/**
	 * Passing baseListener anchors an id that has no base path at the enclosing record.
	 */
	public IRecord.RecordCell getRecordCell(String id) {
		return get(id, baseListener,null,IRecord.RecordCell.class);
	}

	public static ITlkControlProvider getControls() {
		return new Controls(AbstractRecordCell.class);
	}

	protected static class Controls extends AbstractControlProvider {

		public Controls(Class<? extends ICell> cellClass) {
			super(cellClass);
		}

		@Override
		protected List<IElement> getElementsToListen() {
			return Elements.getElements(ImpulsePreferences.producerPreferences, ImpulsePreferences.serializerPreferences,ImpulsePreferences.adaptorPreferences);
		}

		@Override
		public boolean fillThis() {
			fillSection1();
			fillSection2();
			fillSection3();
			fillSection4();
			return true;
		}

		protected void fillSection1() {
			fillNameDescriptionEnableIconGroupHelp(true, false, true, true, true, true, false);
		}

		protected void fillSection2() {
		}

		protected void fillSection3() {

		}

		/**
		 * By default section four is a table of the record's ExposedCell children.
		 */
		protected void fillSection4() {
			fillChildTable(container(), IRecord.ExposedCell.class, tlk().ld(cols(), 4, 0, 524288, 12),
				41943041, new String[] { I18n.General_Content, null, I18n.Record_Content_Group_Description });
		}

	}

}
