package de.brariro.impulse.extension.log.json;

import de.brariro.impulse.extension.log.abstrac.AbstractLogOption;
import de.brariro.impulse.extension.log.i18n.I18n;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.ui.controller.base.ComboController;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.proposal.PatternContentProposal;

/**
 * An option of a JSON log configuration: it takes the records (JSON objects) whose match key
 * holds a value matching the match pattern; its sources 1, 2... are the values of the listed keys.
 */
@CellAnnotation(type = JsonLogOption.TYPE, dynamicChildOf = JsonLogConfiguration.TYPE)
public class JsonLogOption extends AbstractLogOption {

	public static final String TYPE = JsonLogConfiguration.TYPE + ".option";

	/** The key a record must hold (dotted for nested objects); none takes every record. */
	public String matchKey;
	/** The regular expression the value of the match key must match; none takes any value. */
	public String matchPattern;
	/** The keys (dotted for nested objects) of the sources, separated by commas. */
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

	public static class JsonLogOptionControlProvider extends AbstractLogOptionControlProvider {

		public JsonLogOptionControlProvider() {
			sourceLabels = new String[] { I18n.General_None };
		}

		@Override
		public String getHelpContext() {
			return "de.brariro.impulse.extension.log.jsonlog_dialog";
		}

		@Override
		protected void fillMatch() throws NoSuchFieldException, SecurityException {
			tlk().addText(container(), new TextController(editor(), clazz().getField("matchKey")), cols(), 1, I18n.LogConfigurationDialog_MatchKey_);
			tlk().addText(container(), new TextController(editor(), clazz().getField("matchPattern")).add(new PatternContentProposal()), cols(), 1,
					I18n.LogConfigurationDialog_MatchPattern_);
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
