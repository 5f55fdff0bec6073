// Stand-in for the toolkits' adaptor preference (de.brariro.toolkits.pattern.element.adaptor), written from the project's callers.
package de.brariro.toolkits.pattern.element.adaptor;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.preferences.registry.AbstractMultitonDescriptorPreference;
import de.brariro.toolkits.ui.controller.base.TextBoxController;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

import java.lang.reflect.Field;

/**
 * A preference cell that registers an adaptor (one of many of its kind): the adaptor class, the
 * type of the cells it fills, and its property values.
 */
public abstract class AbstractMultitonCellAdaptorPreference extends AbstractMultitonDescriptorPreference<ICellAdaptor> implements ICellAdaptorDescriptor {

	@Override
	public abstract Class<? extends ICellAdaptor> getClazz();

	/** The type of the cells the adaptor fills. */
	public abstract String getCellType();

	/** Name, description, enabled and the property values (a script where the class has one). */
	public static ITlkControlProvider getControls() {
		return new Controls(null) {
		};
	}

	public abstract static class Controls extends AbstractControlProvider {

		public Controls(Class<? extends ICell> cellClass) {
			super(cellClass);
		}

		@Override
		protected boolean fillThis() {
			fillNameDescriptionEnable(true, true);
			fillSection2();
			return true;
		}

		/** The script (of a scripted adaptor) and the property values of the adaptor. */
		protected void fillSection2() {
			if (field("script") instanceof Field)
				tlk().addTextBox(container(), new TextBoxController(editor(), field("script")), cols(), 0, new String[0]);
			fillPropertyTabFolder(container(), field("properties"), cols(), cols(), 1, new String[0]);
		}
	}
}
