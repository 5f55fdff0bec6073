package de.brariro.impulse.dialog;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.ui.part.dialog.Dialogs;
import de.brariro.toolkits.utils.text.MultilineText;

import org.junit.jupiter.api.Test;

import java.util.List;

class AboutDialogTest {

	/** The about dialog, opened by its id, shows the imprint and the texts the registry serves. */
	@Test
	void showsTheRegisteredTexts() {
		String shown = Dialogs.open(AboutDialog.Annotation.id, null, List.of(), false).print();
		for (String id : new String[] { "de.brariro.impulse.platform.imprint", "de.brariro.impulse.platform.readme", "de.brariro.impulse.eula",
				"de.brariro.impulse.platform.changelog", "de.brariro.impulse.ui.about" })
			assertTrue(shown.contains(MultilineText.toXml(Registry.texts.getText(id))), id);
	}
}
