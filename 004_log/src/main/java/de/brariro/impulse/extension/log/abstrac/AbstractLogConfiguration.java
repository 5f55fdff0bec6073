/*
 * Holds the settings shared by log reader configurations and builds the form that edits them. The
 * nested control provider lays out a priority table of option cells with enable checks, edit
 * buttons, a charset combo, domain class and base selectors, and update controls. Each control is
 * bound by reflection to a field of the configured class. getMatchOption picks the option a reader
 * uses: the enabled cell that match links to, or else the first enabled child.
 * fieldNameForAttribute maps the attribute name "timeBase" to domainBase.
 */
package de.brariro.impulse.extension.log.abstrac;

import de.brariro.impulse.cells.serializer.Serializer;
import de.brariro.impulse.cells.serializer.ReaderConfiguration;
import de.brariro.impulse.cells.view.AbstractSignalControlProvider;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.impulse.extension.log.i18n.I18n;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.Link;
import de.brariro.toolkits.pattern.systemLog.SystemLog;
import de.brariro.toolkits.ui.controller.base.CellTableController;
import de.brariro.toolkits.ui.controller.base.CheckController;
import de.brariro.toolkits.ui.controller.base.ComboController;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.controller.commands.CommandButtonController;

import java.nio.charset.Charset;
import java.util.Iterator;

public class AbstractLogConfiguration extends ReaderConfiguration {

	public static class AbstractLogConfigurationControlProvider extends AbstractSignalControlProvider {

		/**
		 * Hook called after the relative-domain check and before the updates group, so controls
		 * added here appear between them; it adds nothing here.
		 */
		protected void fillAdditional(Object container) throws NoSuchFieldException, SecurityException {
		}

		@Override
		public boolean fillThis() {
			try {

				CellTableController cellTable = new CellTableController(editor(), null) {
					@Override
					public void selectionChanged() {
						tlk().updateEnable();
						super.selectionChanged();
					}

					protected String getCorner() {
						return I18n.General_Priority;
					}
				};
				// Option rows get a check column bound to each option's enabled field and one
				// extra column showing its description.
				cellTable.initCells(null, AbstractLogOption.class).initCheckSource(AbstractLogOption.class.getField("enabled")).initColumnDataSources(true, new Object[] { AbstractLogOption.class.getField("description") }).initLead("", 0, 1);
				tlk().addTable(container(), cellTable, tlk().ld(cols() - 1, 4, 1, 4, 250), 67682, null, new String[] { I18n.General_Name, I18n.General_Description });

				Object composit = tlk().addComposite(container(), null, 1, tlk().ld(1, 4, -1, 128, -1), 0, null, null);
				CommandButtonController.addEditDefaultButtons(tlk(), composit, editor(), cellTable, true, false, false, true);
				// Names come from the JVM's available charsets, which are sorted by name; the same
				// array serves as both item labels and stored values.
				String[] charSets = Charset.availableCharsets().keySet().toArray(new String[Charset.availableCharsets().keySet().size()]);
				tlk().addCombo(container(), new ComboController(editor(), clazz().getField("charSet"), charSets, charSets).setNullItem("Default"), cols(), 8193, I18n.General_CharSet_);

				Object domContainer = tlk().addComposite(container(), null, 2, cols(), 1, I18n.Samples_DomainBase_, null);
				addDomainClass(domContainer, tlk().ld(1, 524288, -1), 0);
				addDomainBase(domContainer, clazz().getField("domainBase"), tlk().ldc(1, 4, 25), 0);

				tlk().addButton(container(), new CheckController(editor(), clazz().getField("relativeDomainValue")), cols(), 2048, I18n.LogConfigurationDialog_UseRelativeDomainValue, null);

				fillAdditional(container());

				Object groupComp = tlk().addGroup(container(), null, cols(), cols(), 0, I18n.General_Updates, null);

				tlk().addButton(groupComp, new CheckController(editor(), clazz().getField("doNotUpdate")), 1, 2048, I18n.PlotTemplateDialog_DoNotUpdate, null);
				// the version field only takes focus when running with the admin property
				tlk().addText(groupComp, new TextController(editor(), clazz().getField("version")), cols() - 1, 0x100001 | ("true".equals(System.getProperty("admin", "false")) ? 0 : 8192), I18n.General_CurrentVersion_);

			} catch (SecurityException e1) {
			} catch (NoSuchFieldException e1) {
				// A NoSuchFieldException means a bound field name is absent from the edited class;
				// controls added before the failing lookup stay in the form.
				SystemLog.log(e1);
			}

			// Reports success even when a field lookup failed above.
			return true;
		}
	}

	public Link match;
	public String charSet;
	/**
	 * Stored as the string form of TimeBase.us, not as the enum itself.
	 */
	public String domainBase = TimeBase.us.toString();
	public boolean relativeDomainValue;
	public boolean addRecPos = true;
	public int detectSniffSize = 512;

	/**
	 * The base implementation accepts no serializer.
	 */
	public boolean supports(Serializer serializer) {
		return false;
	}

	/**
	 * Returns null when there are no children. The linked cell wins only if it resolves to an
	 * enabled option; otherwise the children are scanned in order. Example: children A (disabled)
	 * and B (enabled), with match linking A, gives B.
	 */
	public AbstractLogOption getMatchOption() {
		if (!hasChildren()) return null;
		if (match != null) {
			ICell prio = getCellByLink(match);
			if ((prio instanceof AbstractLogOption) && ((AbstractLogOption) prio).enabled) return (AbstractLogOption) prio;
		}
		Iterator iterator = getChildren().iterator();
		while (iterator.hasNext()) {
			ICell prio = (ICell) iterator.next();
			if ((prio instanceof AbstractLogOption) && ((AbstractLogOption) prio).enabled) return (AbstractLogOption) prio;
		}
		return null;
	}

	/**
	 * Returns null for any other name, meaning no renaming applies.
	 */
	public static String fieldNameForAttribute(String old) {
		if ("timeBase".equals(old)) return "domainBase";
		return null;
	}
}
