package de.brariro.impulse.extension.log.xml;

import de.brariro.impulse.extension.log.abstrac.AbstractLogOption;
import de.brariro.impulse.extension.log.i18n.I18n;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.ui.controller.base.ComboController;
import de.brariro.toolkits.ui.controller.base.TextController;

/**
 * An option of an XML log configuration: it takes the record elements of its name; its sources
 * 1, 2... are the listed attributes ("@name") or child elements of a record.
 */
@CellAnnotation(type = XmlLogOption.TYPE, dynamicChildOf = XmlLogConfiguration.TYPE)
public class XmlLogOption extends AbstractLogOption {

	public static final String TYPE = XmlLogConfiguration.TYPE + ".option";

	/** The name of the record elements; none takes every element below the root. */
	public String element;
	/** The attributes ("@name") and child elements of the sources, separated by commas. */
	public String sources;

	String[] sources() {
		return Utils.isEmpty(sources) ? new String[0] : sources.trim().split("\\s*,\\s*");
	}

	@Override
	public boolean hasValidSource(int i) {
		return i >= SOURCE_MIN && i <= getMaxSource();
	}

	@Override
	public String getSourceIdentifier(int i) {
		return hasValidSource(i) ? sources()[i - 1] : null;
	}

	@Override
	public int getMaxSource() {
		return Math.min(sources().length, MEMBER_MAX);
	}

	public static class XmlLogOptionControlProvider extends AbstractLogOptionControlProvider {

		public XmlLogOptionControlProvider() {
			sourceLabels = new String[] { I18n.General_None };
		}

		@Override
		public String getHelpContext() {
			return "de.brariro.impulse.extension.log.xmllog_dialog";
		}

		@Override
		protected void fillMatch() throws NoSuchFieldException, SecurityException {
			tlk().addText(container(), new TextController(editor(), clazz().getField("element")), cols(), 1, I18n.XmlConfigurationDialog_Element_);
			tlk().addText(container(), new TextController(editor(), clazz().getField("sources")), cols(), 1, I18n.LogConfigurationDialog_Sources_);
		}

		/** A record starts a message or is ignored. */
		@Override
		protected void fillAction() throws NoSuchFieldException, SecurityException {
			tlk().addCombo(container(), new ComboController(editor(), clazz().getField("action"), new String[] { I18n.LogConfiguration_ActionIgnore, I18n.LogConfiguration_ActionStart },
					new Object[] { ACTION_IGNORE, ACTION_START }), cols(), 1 << 13 | 1, I18n.LogConfigurationDialog_Action_);
		}
	}
}
