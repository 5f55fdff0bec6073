/*
 * Tests a key licence preference and what it locks. One licence is created through its instancer
 * below the shared licence preferences, a key and the EULA acceptance are entered through its
 * dialog, and the dialog is reopened to read the stored state. A Java processor preference with a
 * certificate, added to the shared processor preferences, is then used as the producer of a view
 * signal over a small record, first locked and then freed by clearing the certificate. Two further
 * tests call checkValidiy and checkCertificate directly on KeyLicense instances built only for the
 * check.
 */
package de.brariro.impulse.cells.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.TestData;
import de.brariro.impulse.cells.preferences.ImpulseLicenses;
import de.brariro.impulse.cells.processor.JavaSamplesProcessorPreference;
import de.brariro.impulse.cells.record.Record;
import de.brariro.impulse.cells.view.View;
import de.brariro.impulse.cells.view.ViewSignal;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.processor.Production;
import de.brariro.impulse.samples.processor.base.NoneProcessor;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.ui.controller.base.ComboController;
import de.brariro.toolkits.ui.part.dialog.ControlProviderDialog;
import de.brariro.toolkits.ui.part.dialog.Dialogs;
import de.brariro.toolkits.utils.keys.IKey;
import de.brariro.toolkits.utils.text.MultilineText;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A key entered for a licence is refused, its EULA is accepted once, and what needs a
 * licence stays locked.
 */
class KeyLicenseTest {

	/**
	 * Because the field is static, JUnit creates one temporary directory for the whole class and
	 * deletes it after all tests.
	 */
	@TempDir
	static Path workspace;

	@BeforeAll
	static void workspace() {
		// Runs once before any test, so the workspace property already points into the temporary
		// directory when the preferences are first used.
		System.setProperty("impulse.workspace", workspace.toString());
	}

	/**
	 * Opens the dialog that Dialogs provides for a list holding only this cell; the tests fill,
	 * print, press and confirm it.
	 */
	static ControlProviderDialog open(ICell cell) {
		return Dialogs.open(Dialogs.getForElements(List.of(cell)), null, List.of(cell), false);
	}

	@Test
	void keysAreRefusedAndLockedProcessorsStayLocked() {
		// The new licence's text starts as the registered EULA converted to XML, which the next
		// assertion checks.
		KeyLicense licence = (KeyLicense) Elements.instancers.get("de.brariro.instancer.license.key").createOne(KeyLicense.TYPE, ImpulsePreferences.licensePreferences);
		ImpulsePreferences.licensePreferences.addChild(licence);
		assertEquals(MultilineText.toXml(Registry.texts.getText("de.brariro.impulse.eula")), licence.license);

		ControlProviderDialog dialog = open(licence);
		// The key field takes the value at once, and printing the dialog shows it marked as
		// invalid.
		dialog.find(I18n.General_Key).setValue("ABCD-EFGH-IJKL-MNOP");
		assertTrue(dialog.print().contains(I18n.General_Key + " (Invalid license key)\n"), dialog.print());
		// Acceptance works once: the first press reports true and a second press of the same
		// button reports false.
		assertTrue(dialog.press(I18n.License_AcceptLicense));
		assertFalse(dialog.press(I18n.License_AcceptLicense));
		// Confirming keeps the acceptance but drops the refused key, so the field stays null.
		dialog.ok();
		assertTrue(licence.accepted);
		assertNull(licence.key);
		// Once accepted, the reopened dialog shows both the key field and the acceptance as
		// disabled.
		String shown = open(licence).print();
		assertTrue(shown.contains(I18n.General_Key + " (disabled)\n") && shown.contains(I18n.License_AcceptLicense + ": true (disabled)\n"), shown);

		// A key held by the setting itself is no better: no licence is valid.
		licence.key = "ABCD-EFGH-IJKL-MNOP";
		// Setting the key directly bypasses the dialog, yet the licence is still not valid.
		assertTrue(ImpulseLicenses.getValidLicenses().isEmpty());
		// The tags join the states with a comma, invalid first and then accepted.
		assertEquals(I18n.General_Invalid + "," + I18n.General_Accepted, licence.getTags());

		// A Java processor with a certificate is locked: listed with the lock, it yields nothing.
		JavaSamplesProcessorPreference java = (JavaSamplesProcessorPreference) Elements.instancers.get("de.brariro.instancer.processor.java")
				.createOne(JavaSamplesProcessorPreference.TYPE, null);
		java.setName("certified");
		// Any non-null certificate makes the processor need a licence, and no valid one exists.
		java.certificate = "ABCD-EFGH-IJKL-MNOP";
		ImpulsePreferences.processorPreferences.addChild(java);
		Record record = new Record();
		// Signal a holds three integer samples, 5, 7 and 1, at 0, 10 and 20 ns.
		TestData.signal(record, "a", TestData.write("a", 2, -1, 0, 5L, 10, 7L, 20, 1L));
		View view = (View) Elements.instancers.get("de.brariro.instancer.view").createOne("allHierarchical", null);
		ViewSignal signal = (ViewSignal) Elements.cells.newInstance("view.signal");
		signal.setName("copy");
		signal.primarySource = "/a";
		signal.induceProducer = java.getId();
		view.addChild(signal);
		// Production of a locked producer gives a NoneProcessor whose type is the licence lock and
		// which has no samples.
		IReadableSamples samples = Production.produced(signal.getSamples(new TestData.Context(record, view)));
		assertEquals(NoneProcessor.LICENSE_LOCK, ((NoneProcessor) samples).getType());
		assertEquals(0, samples.getCount());
		// The producer list still offers the locked processor under its lock-prefixed label, next
		// to the registered processors such as expression.
		List<String> producers = ((ComboController) open(signal).find(I18n.SamplesProcessor_Producer)).itemLabels;
		assertTrue(producers.contains("\uD83D\uDD12 certified"), producers.toString());
		assertTrue(producers.contains(ImpulseRegistry.processors.get("de.brariro.impulse.processor.expression").getLabel()), producers.toString());

		// Without a certificate it needs no licence.
		java.certificate = null;
		samples = Production.produced(signal.getSamples(new TestData.Context(record, view)));
		// The three samples of /a pass through once no certificate needs a licence.
		assertEquals(3, samples.getCount());
	}

	/** A key date that can't be read, or today's, makes a licence invalid: it ends as its day starts. */
	@Test
	void checkValidiyRefusesUnreadableDatesAndToday() {
		// The first date does not match the dd.MM.yyyy pattern; the second is today in that
		// pattern.
		for (String date : new String[] { "2099-12-31", new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH).format(new Date()) }) {
			// The anonymous subclass answers only the valid-date section, and every other section
			// is null.
			KeyLicense dated = new KeyLicense() {
				@Override
				public String getSection(String i) {
					return "KEY_VALID_DATE".equals(i) ? date : null;
				}
			};
			assertFalse(dated.checkValidiy(List.of()), date);
		}
	}

	/** A certificate names its users in the first two parts of its ID; a missing one takes none. */
	@Test
	void checkCertificateRefusesOtherUsers() {
		// The certificate's ID is a/b/c, so c, the third part, is not one of its named users.
		IKey certificate = section -> "ID".equals(section) ? "a/b/c" : null;
		assertEquals(Boolean.FALSE, new KeyLicense().checkCertificate("c", certificate));
		// A missing certificate refuses even a named user, and the answer is FALSE rather than
		// null.
		assertEquals(Boolean.FALSE, new KeyLicense().checkCertificate("a", null));
	}
}
