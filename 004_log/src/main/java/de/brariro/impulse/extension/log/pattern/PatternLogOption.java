package de.brariro.impulse.extension.log.pattern;

import de.brariro.impulse.extension.log.abstrac.AbstractLogOption;
import de.brariro.impulse.extension.log.i18n.I18n;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.ui.controller.base.ComboController;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.proposal.PatternContentProposal;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * An option of a pattern log configuration: it takes the lines its regular expression matches;
 * its sources 1, 2... are the groups of the expression.
 */
@CellAnnotation(type = PatternLogOption.TYPE, dynamicChildOf = PatternLogConfiguration.TYPE)
public class PatternLogOption extends AbstractLogOption {

	public static final String TYPE = PatternLogConfiguration.TYPE + ".option";

	/** The regular expression of the lines. */
	public String pattern;

	@Override
	public boolean hasValidSource(int i) {
		return i >= SOURCE_MIN && i <= getMaxSource();
	}

	/** The number of groups of the expression (at most MEMBER_MAX), 0 when it is missing or invalid. */
	@Override
	public int getMaxSource() {
		try {
			return Utils.isEmpty(pattern) ? 0 : Math.min(Pattern.compile(pattern).matcher("").groupCount(), MEMBER_MAX);
		} catch (PatternSyntaxException e) {
			return 0;
		}
	}

	public static class PatternLogOptionControlProvider extends AbstractLogOptionControlProvider {

		/** Sources are labelled as the groups are referred to: $1, $2... */
		public PatternLogOptionControlProvider() {
			sourceLabels = new String[MEMBER_MAX + 1];
			sourceLabels[0] = I18n.General_None;
			for (int i = 1; i <= MEMBER_MAX; i++)
				sourceLabels[i] = "$" + i;
		}

		@Override
		public String getHelpContext() {
			return "de.brariro.impulse.extension.log.patternlog_dialog";
		}

		@Override
		protected void fillMatch() throws NoSuchFieldException, SecurityException {
			tlk().addText(container(), new TextController(editor(), clazz().getField("pattern")).add(new PatternContentProposal()), cols(), 1, I18n.General_Pattern_);
		}

		/** A line starts a message, adds to it, terminates it or is ignored. */
		@Override
		protected void fillAction() throws NoSuchFieldException, SecurityException {
			tlk().addCombo(container(), new ComboController(editor(), clazz().getField("action"), new String[] { I18n.LogConfiguration_ActionIgnore, I18n.LogConfiguration_ActionStart,
					I18n.LogConfiguration_ActionAdd, I18n.LogConfiguration_ActionTerminate }, new Object[] { ACTION_IGNORE, ACTION_START, ACTION_ADD, ACTION_TERMINATE }), cols(), 1 << 13 | 1,
					I18n.LogConfigurationDialog_Action_);
		}
	}
}
