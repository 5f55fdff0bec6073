/*
 * Builds the edit controls of a CSV configuration. Each controller is bound by reflection to a
 * field of clazz() looked up by name, and the controls are added in the order they appear. A name
 * without a field throws NoSuchFieldException, which is logged and ends the filling at that point,
 * while the method still reports true. The domain, name and tag groups reuse the labels, options
 * and mode constants of AbstractLogOption, because CsvReader copies these settings into a log
 * option whose sources are the columns.
 */
package de.brariro.impulse.extension.log.csv;

import static de.brariro.impulse.extension.log.abstrac.AbstractLogOption.*;

import de.brariro.impulse.cells.view.AbstractSignalControlProvider;
import de.brariro.impulse.extension.log.i18n.I18n;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.usecase.logging.Log;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.proposal.SimpleDateContentProposal;

import java.util.Arrays;

/**
 * The controls of a CSV configuration: mode, separator, first row and number of columns; name and
 * type of each column; domain base and value; the signal name and the tags (log mode).
 */
public class CsvConfigurationControlProvider extends AbstractSignalControlProvider {

	/**
	 * Controls that come earlier stay in place if a later field lookup fails, so the dialog can
	 * show only part of the form.
	 */
	@Override
	public boolean fillThis() {
		try {
			// The three choices in this order match mode values 0, 1 and 2 (signals, members,
			// log).
			tlk().addRadioSet(container(), new ModeRadioController(editor(), clazz().getField("mode")), 3, cols(), 0,
					new String[] { I18n.General_Signals, I18n.Samples_Members, I18n.CsvConfigurationDialog_Log }, null, null, I18n.General_Mode_);
			tlk().addText(container(), new SeparatorController(editor(), clazz().getField("separator")), cols(), 1, I18n.CsvConfigurationDialog_Separator_);
			tlk().addText(container(), new FirstRowController(editor(), clazz().getField("firstRow")), cols(), 1, I18n.CsvConfigurationDialog_FirstRow_);
			tlk().addText(container(), new NoOfColumnsController(editor(), clazz().getField("noOfColumns")), cols(), 1, I18n.CsvConfigurationDialog_NoOfColumns_);

			// a row a column, shown while the number of columns reaches it
			Object columns = tlk().addGroup(container(), new ModeLabelController(editor(), null), cols(), cols(), 0);
			// The bound of 25 matches the fields column1..column25 and type1..type25. Raising it
			// without adding fields makes getField throw and stops the rest of the form.
			for (int i = 1; i <= 25; i++) {
				// Each row gets its own index, so it can be shown or hidden against noOfColumns.
				Object column = tlk().addComposite(columns, new ColumnsCompositeController(editor(), null, i), 3, cols(), 0);
				tlk().addText(column, new TextController(editor(), clazz().getField("column" + i)), 2, 0, String.valueOf(i));
				// Casting null to Object[] passes no label array at all, rather than an array
				// holding one null label.
				tlk().addCombo(column, new PlainThirdComboController(editor(), clazz().getField("type" + i), SIGNAL_LABELS, SIGNAL_OPTIONS), 1, 1 << 13, (Object[]) null);
			}

			Object domContainer = tlk().addComposite(container(), null, 2, cols(), 1, I18n.Samples_DomainBase_, null);
			addDomainClass(domContainer, tlk().ld(1, 524288, -1), 0);
			addDomainBase(domContainer, clazz().getField("domainBase"), tlk().ldc(1, 4, 25), 0);

			// the value modes read from a column: undefined, float, integer, date
			Object domain = tlk().addGroup(container(), null, cols(), cols(), 0, I18n.LogConfigurationDialog_DomainValue, null);
			// The label and option arrays are both cut to their first four entries, so they stay
			// aligned and only the value modes a column can give are offered.
			tlk().addCombo(domain, new PlainComboController(editor(), clazz().getField("domainMode"), Arrays.copyOf(DOMAIN_LABELS, 4), Arrays.copyOf(DOMAIN_OPTIONS, 4)), cols(),
					1 << 13 | 1, I18n.General_Mode_);
			tlk().addCombo(domain, new DomainModeSourceController(editor(), clazz().getField("domainSource")), cols(), 1 << 13 | 1, I18n.General_Source_);
			// A null unit is offered as its own item under the ParseFromValue label.
			tlk().addCombo(domain, new DomainModeComboController(editor(), clazz().getField("domainUnit"), DomainBases.ALL_LABELS_ARRAY, DomainBases.ALL_OPTIONS_ARRAY)
					.setNullItem(I18n.LogConfigurationDialog_ParseFromValue), cols(), 1 << 13 | 1, I18n.Samples_DomainUnit);
			tlk().addText(domain, new DomainSourceTextController(editor(), clazz().getField("dateFormat")).add(new SimpleDateContentProposal()), cols(), 1,
					I18n.General_DateFormat_);
			tlk().addCombo(domain, new PlainSecondComboController(editor(), clazz().getField("domain2Mode"), DOMAIN2_LABELS, DOMAIN2_OPTIONS), cols(), 1 << 13 | 1,
					I18n.LogConfigurationDialog_ExtensionMode_);
			tlk().addCombo(domain, new Domain2ModeSourceController(editor(), clazz().getField("domain2Source")), cols(), 1 << 13 | 1, I18n.LogConfigurationDialog_ExtensionSource_);
			tlk().addCombo(domain, new Domain2ComboController(editor(), clazz().getField("domain2Unit"), DomainBases.ALL_LABELS_ARRAY, DomainBases.ALL_OPTIONS_ARRAY)
					.setNullItem(I18n.LogConfigurationDialog_ParseFromValue), cols(), 1 << 13 | 1, I18n.LogConfigurationDialog_ExtensionUnit_);

			Object name = tlk().addGroup(container(), null, cols(), cols(), 0, I18n.LogConfigurationDialog_SignalScopeName, null);
			tlk().addCombo(name, new ModeComboController(editor(), clazz().getField("nameMode"), NAME_LABELS, NAME_OPTIONS), cols(), 1 << 13 | 1, I18n.General_Mode_);
			tlk().addCombo(name, new NameModeSourceController(editor(), clazz().getField("name1Source")), cols(), 1 << 13 | 1, I18n.General_Source_);
			tlk().addText(name, new NameModeTextController(editor(), clazz().getField("name0")), cols(), 1, I18n.General_Name_);
			// The separator (cols() - 1 wide) and the unlabelled prefix (1 wide) share one row.
			tlk().addText(name, new NameModeSecondTextController(editor(), clazz().getField("nameSeparator")), cols() - 1, 1, I18n.LogConfigurationDialog_HierarchySepPrefix_);
			tlk().addText(name, new NameModeThirdTextController(editor(), clazz().getField("namePrefix")), 1, 1, (Object[]) null);
			tlk().addCombo(name, new ModeSecondComboController(editor(), clazz().getField("name2Mode"), NAME2_LABELS, NAME2_OPTIONS), cols(), 1 << 13 | 1,
					I18n.LogConfigurationDialog_ExtensionMode_);
			tlk().addCombo(name, new NameSourceController(editor(), clazz().getField("name2Source")), cols(), 1 << 13 | 1, I18n.LogConfigurationDialog_ExtensionSource_);

			// a pattern a tag, in the field named after it
			Object tags = tlk().addGroup(container(), null, cols(), cols(), 0, I18n.General_Tag, null);
			tlk().addCombo(tags, new ModeSourceController(editor(), clazz().getField("tagSource")), cols(), 1 << 13 | 1, I18n.General_Source_);
			// Empty tags are skipped. The field name is the lower-cased tag followed by the text
			// of I18n.General_Pattern. It must name a field of the configuration, such as
			// errorPattern, or NoSuchFieldException ends the form here.
			for (String tag : Log.TAGS)
				if (!Utils.isEmpty(tag))
					tlk().addText(tags, new TagSourceTextController(editor(), clazz().getField(tag.toLowerCase() + I18n.General_Pattern)), cols(), 1, tag + " pattern:");
		} catch (NoSuchFieldException e) {
			// The error is only logged; the method still returns true with the controls built so
			// far.
			SystemLog.log(e);
		}
		return true;
	}
}
