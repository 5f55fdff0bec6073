/*
 * Tests a colour set cell from creation to use. The test creates the set through the instancer
 * registered under its id, below the colour preference root, and edits one of its signal colours
 * in the dialog chosen for that cell. It then selects the set in the preferences editor and checks
 * that the colour the registry reports for signal 0 follows the edit. The two helpers wrap the
 * instancer and dialog calls so the test reads as the steps a user takes.
 */
package de.brariro.impulse.parts.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.cells.color.ColorPreference;
import de.brariro.impulse.cells.color.ColorSet;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.ui.part.dialog.ControlProviderDialog;
import de.brariro.toolkits.ui.part.dialog.Dialogs;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

import org.junit.jupiter.api.Test;

import java.util.List;

/** Preference cells created through their instancers, edited in their controls and used. */
class PreferenceCellsTest {

	@SuppressWarnings("unchecked")
	static <T extends ICell> T create(String instancer, String kind, ICell parent) {
		// The new cell is created for the given parent and then added to that same parent. The
		// unchecked cast to the caller's type means a wrong instancer id or kind shows up as a
		// ClassCastException in the caller.
		return parent.addChild((T) Elements.instancers.get(instancer).createOne(kind, parent));
	}

	static ControlProviderDialog edit(ICell cell) {
		// The dialog is chosen for a list holding only this cell and edits that same list, with no
		// owner part.
		return Dialogs.open(Dialogs.getForElements(List.of(cell)), null, List.of(cell), false);
	}

	/** A colour set made by its instancer, with a colour edited and chosen as the current set, recolours the signals. */
	@Test
	void colourSetRecoloursSignals() {
		ColorSet set = create("de.brariro.instancer.color.set", null, ImpulsePreferences.colorPreferences);
		ColorPreference signal0 = (ColorPreference) set.getChild("de.brariro.impulse.color.signal.0");
		// A new set starts with the registry's colour for signal 0, so the final assertion can
		// only pass because of the edit below.
		assertEquals(ImpulseRegistry.signalRgbInt(0), signal0.colorRgb);
		ControlProviderDialog dialog = edit(signal0);
		// The colour control is found by its field name, given a value and confirmed with ok, as a
		// user would do it.
		dialog.find("colorRgb").setValue(0x123456);
		dialog.ok();

		PreferencesEditor editor = Registry.construct(Registry.classOf(PreferencesEditor.Annotation.id), new Class<?>[] { ITlkPartContainer.class, int.class }, new Object[] { null, 0 });
		editor.open();
		// Choosing the set by its name in the colorSet control is the step that makes it current.
		// The assertion then reads the colour from the registry, not from the cell.
		editor.tlk().find("colorSet").setValue(set.getName());
		assertEquals(0x123456, ImpulseRegistry.signalRgbInt(0));
	}
}
