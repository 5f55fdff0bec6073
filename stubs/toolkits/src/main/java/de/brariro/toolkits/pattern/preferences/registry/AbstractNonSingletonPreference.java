// Stand-in for the toolkits' multiton preference (de.brariro.toolkits.pattern.preferences.registry), written from the project's callers.
package de.brariro.toolkits.pattern.preferences.registry;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.preferences.AbstractPreferenceCell;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.ui.controller.base.TextBoxController;
import de.brariro.toolkits.ui.controller.base.TextController;

import java.lang.reflect.Field;

/**
 * A preference cell the user creates, any number of them (scripted processors, ...). Its id is
 * "cellType/name", which is no valid name, so registries look it up in the preferences.
 */
public abstract class AbstractNonSingletonPreference extends AbstractPreferenceCell implements IRegistryObject, IRegistryObject.Preference {

	public String getId() {
		return getType() + "/" + getName();
	}

	public String getLabel() {
		return getName();
	}

	public IRegistryObject.Preference getPreferences() {
		return this;
	}

	/**
	 * The sections of the singleton's controls, but 1 name, description, enabled and icon; 5 the
	 * script, if any.
	 */
	public abstract static class Controls extends AbstractSingletonPreference.Controls {

		public Controls(Class<? extends ICell> cellClass) {
			super(cellClass);
		}

		@Override
		protected void fillSection1() {
			fillNameDescriptionEnableIconGroupHelp(true, false, true, true, true, false, false);
		}

		/** The script of a scripted preference (a cell class with a script field). */
		@Override
		protected void fillSection5() {
			if (field("script") instanceof Field)
				fillImplementationControls(container(), field("script"), tlk().ld(cols(), 4, 0, 524288, 0), 8388608, "js", new String[0]);
		}

		/** The certificate text of a licensed implementation, bound to source. */
		protected void fillCertificate(Object container, Object source, int cols, int style, Object certificateProvider) {
			tlk().addText(container, new TextController(editor(), source), cols, style, new String[] { "Certificate", null, null, null });
		}

		/** The source text of an implementation in language, bound to field. */
		protected void fillImplementationControls(Object container, Object field, Object layout, int style, String language, String[] labels) {
			tlk().addTextBox(container, new TextBoxController(editor(), field), layout, style, labels);
		}
	}
}
