/*
 * Runs each of the four log configuration kinds (json, xml, yaml, pattern) through one sequence.
 * It creates a configuration under the serializers preferences root with its registered instancer
 * and adds an option to it the same way. It checks the defaults, then edits the option twice and
 * the configuration once in their dialogs, checking after each OK what was written back. The steps
 * build on each other: the first option dialog gives the option four sources, the second then
 * expects member4 enabled and member5 not, and the configuration dialog picks that option by name
 * as its match.
 */
package de.brariro.impulse.extension.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.cells.preferences.ImpulseSerializers;
import de.brariro.impulse.extension.log.abstrac.AbstractLogConfiguration;
import de.brariro.impulse.extension.log.abstrac.AbstractLogOption;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.preferences.Preferences;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.dialog.ControlProviderDialog;
import de.brariro.toolkits.ui.part.dialog.Dialogs;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The JSON, XML, YAML and pattern log configurations and their options, created by their
 * instancers and edited in their dialogs.
 */
class LogConfigurationsTest {

	/**
	 * JUnit makes a fresh folder for each test; it is handed to the impulse.workspace property as
	 * the workspace.
	 */
	@TempDir
	Path dir;

	/**
	 * Looks up the dialog for a one-cell selection and opens it on that same cell.
	 */
	static ControlProviderDialog open(ICell cell) {
		return Dialogs.open(Dialogs.getForElements(List.of(cell)), null, List.of(cell), false);
	}

	@Test
	void createAndEditEachConfigurationAndOption() {
		// Set before Preferences.getRoot, so the root is fetched with the temporary workspace
		// already in place.
		System.setProperty("impulse.workspace", dir.toString());
		ICell serializers = Preferences.getRoot(ImpulseSerializers.TYPE);
		// kind, the fields that give the option its four sources and their values
		String[][] kinds = { { "json", "matchKey", "level", "sources", "ts, level, logger, msg" }, { "xml", "element", "record", "sources", "millis,level,logger,message" },
				{ "yaml", "matchKey", "level", "sources", "ts,level,logger,msg" }, { "pattern", "pattern", "(\\S+ \\S+) (\\w+) \\[.*\\] (\\S+) - (.*)" } };
		for (String[] kind : kinds) {
			// For json this is impulse.serializer.configuration.log.json; the instancer ids prefix
			// it with de.brariro.instancer., and the option's id adds .option.
			String type = "impulse.serializer.configuration.log." + kind[0];
			AbstractLogConfiguration configuration = serializers.addChild((AbstractLogConfiguration) Elements.instancers.get("de.brariro.instancer." + type).createOne(null, serializers));
			AbstractLogOption option = configuration.addChild((AbstractLogOption) Elements.instancers.get("de.brariro.instancer." + type + ".option").createOne(null, configuration));
			assertEquals(type, configuration.getType());
			assertEquals(TimeBase.us.toString(), configuration.domainBase);
			assertEquals(512, configuration.detectSniffSize);
			assertEquals(AbstractLogOption.ACTION_IGNORE, option.action);
			assertEquals("error|ERROR|Error", option.errorPattern);

			ControlProviderDialog dialog = open(option);
			// The dialog id swaps the type's prefix for the package, so
			// impulse.serializer.configuration.log.json becomes
			// de.brariro.impulse.extension.log.json.option.dialog.
			assertEquals(type.replace("impulse.serializer.configuration.log", "de.brariro.impulse.extension.log") + ".option.dialog", dialog.getId());
			// Walks the field/value pairs after the kind: i = 1 and 3 for json, xml and yaml, only
			// i = 1 for pattern, whose regex has four groups.
			for (int i = 1; i < kind.length; i += 2)
				dialog.find(kind[i]).setValue(kind[i + 1]);
			dialog.find("action").setValue("Start");
			dialog.ok();
			// The message names the kind that failed.
			assertEquals(4, option.getMaxSource(), kind[0]);

			dialog = open(option);
			assertTrue(((AbstractController) dialog.find("member4")).isEnabled());
			assertFalse(((AbstractController) dialog.find("member5")).isEnabled());
			dialog.find("member4").setValue("Message");
			dialog.find("member3").setValue("Source");
			dialog.find("d3").setValue("label<text>");
			dialog.find("nameMode").setValue("Name hierarchy source");
			dialog.find("name1Source").setValue(3);
			dialog.find("domainMode").setValue("Domain date");
			dialog.find("domainSource").setValue(1);
			dialog.find("tagSource").setValue(2);
			dialog.ok();
			assertEquals(AbstractLogOption.ACTION_START, option.action);
			assertTrue(option.hasValidMember(4));
			assertEquals("label", option.getMemberContent(3));
			assertEquals("text", option.getMemberFormat(3));
			assertEquals(AbstractLogOption.NAME_SOURCE_HIERARCHY, option.nameMode);
			assertEquals(3, option.name1Source);
			assertEquals(AbstractLogOption.DOMAIN_DATE, option.domainMode);
			assertEquals(2, option.tagSource);

			dialog = open(configuration);
			dialog.find("Sniff bytes:").setValue("1024");
			dialog.find("Detect:").setValue(option.getName());
			dialog.find("Use relative domain value").setValue(true);
			dialog.ok();
			assertEquals(1024, configuration.detectSniffSize);
			assertTrue(configuration.relativeDomainValue);
			assertSame(option, configuration.getCellByLink(configuration.match));
			assertSame(option, configuration.getMatchOption());
		}
	}
}
