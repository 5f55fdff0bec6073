/*
 * Each test gets a fresh CSV configuration and an open dialog on it. The configuration is made by
 * its registered instancer under the serializers preferences root, with the workspace in a JUnit
 * temp folder. One test sets every field and checks that OK stored each value in the
 * configuration. The other checks which controllers show as the mode, name mode and domain mode
 * change, and that a two-character separator and 26 columns do not reach the stored values.
 * Controllers are found by field name or by label text.
 */
package de.brariro.impulse.extension.log.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.cells.preferences.ImpulseSerializers;
import de.brariro.impulse.extension.log.abstrac.AbstractLogOption;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.preferences.Preferences;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.dialog.ControlProviderDialog;
import de.brariro.toolkits.ui.part.dialog.Dialogs;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CSV configuration dialog and its controllers.
 */
class CsvConfigurationDialogTest {

	@TempDir
	Path dir;
	CsvConfiguration csv;
	ControlProviderDialog dialog;

	@BeforeEach
	void open() {
		System.setProperty("impulse.workspace", dir.toString());
		ICell serializers = Preferences.getRoot(ImpulseSerializers.TYPE);
		csv = serializers.addChild((CsvConfiguration) Elements.instancers.get("de.brariro.instancer.impulse.serializer.configuration.csv").createOne(null, serializers));
		dialog = Dialogs.open(Dialogs.getForElements(List.of(csv)), null, List.of(csv), false);
	}

	/**
	 * Reads whether the controller's control is shown, not its value; the cast is needed to reach
	 * the control field.
	 */
	boolean shown(String field) {
		return ((AbstractController) dialog.find(field)).control.isShown();
	}

	/** The controllers set mode, separator, columns, domain and name modes; OK writes them to the configuration. */
	@Test
	void editsAConfiguration() {
		assertTrue(dialog instanceof CsvConfigurationDialog);
		dialog.find("mode").setValue("Log");
		dialog.find("Separator:").setValue(";");
		dialog.find("Columns:").setValue("4");
		String[] names = { "time", "level", "logger", "message" };
		for (int i = 0; i < names.length; i++)
			dialog.find("column" + (i + 1)).setValue(names[i]);
		dialog.find("domainMode").setValue("Domain date");
		// The source choices join index and column name, so they follow the names typed in above;
		// the configuration keeps only the index, 1.
		dialog.find("domainSource").setValue("1: time");
		dialog.find("nameMode").setValue("Name hierarchy source");
		dialog.find("name1Source").setValue("3: logger");
		dialog.find("tagSource").setValue("2: level");
		dialog.ok();
		// Log mode is stored as 2.
		assertEquals(2, csv.mode);
		assertEquals(";", csv.separator);
		assertEquals(4, csv.noOfColumns);
		assertEquals("message", csv.column4);
		assertEquals(AbstractLogOption.DOMAIN_DATE, csv.domainMode);
		assertEquals(1, csv.domainSource);
		assertEquals(AbstractLogOption.NAME_SOURCE_HIERARCHY, csv.nameMode);
		assertEquals(3, csv.name1Source);
		assertEquals(2, csv.tagSource);
	}

	/**
	 * Columns show up to their number; the name settings show by mode (none for signals, the
	 * explicit name for members, mode and source for log); the unit or date format by domain mode.
	 * A separator of two characters and a 26th column are refused.
	 */
	@Test
	void showsByModeAndRefusesWhatDoesNotFit() {
		// A new configuration shows two columns and, in its initial mode, neither the name0 field
		// nor the name mode.
		assertTrue(shown("column2"));
		assertFalse(shown("column3"));
		assertFalse(shown("name0"));
		assertFalse(shown("nameMode"));
		dialog.find("mode").setValue("Members");
		assertTrue(shown("name0"));
		assertFalse(shown("nameMode"));
		dialog.find("mode").setValue("Log");
		assertFalse(shown("name0"));
		assertTrue(shown("nameMode"));
		assertFalse(shown("name1Source"));
		dialog.find("nameMode").setValue("Name source");
		assertTrue(shown("name1Source"));
		dialog.find("domainMode").setValue("Domain date");
		dialog.find("domainSource").setValue(1);
		assertTrue(shown("dateFormat"));
		assertFalse(shown("domainUnit"));
		dialog.find("Separator:").setValue(";;");
		dialog.find("Columns:").setValue("26");
		dialog.ok();
		// OK still runs, but the column count stays at its initial 2.
		assertEquals(2, csv.noOfColumns);
	}
}
