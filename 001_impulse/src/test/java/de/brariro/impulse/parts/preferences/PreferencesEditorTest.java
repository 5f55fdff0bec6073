/*
 * Opens the preferences editor and checks that its tab labels equal the names of the twelve
 * preference roots, in order. It then selects the delta processor row in the processors tab and
 * opens the dialog for that selection. Finally it checks that clearing Enabled there removes the
 * processor from the registry's enabled processors.
 */
package de.brariro.impulse.parts.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.ImpulseRegistry;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.ui.controller.base.AbstractTableController;
import de.brariro.toolkits.ui.part.dialog.ControlProviderDialog;
import de.brariro.toolkits.ui.part.dialog.Dialogs;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;
import de.brariro.toolkits.ui.tlk.TlkControl;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

class PreferencesEditorTest {

	/** The editor shows a tab per preference root; a processor disabled in its dialog is no longer enabled. */
	@Test
	void editsThePreferencesOfEveryRoot() {
		PreferencesEditor editor = Registry.construct(Registry.classOf(PreferencesEditor.Annotation.id), new Class<?>[] { ITlkPartContainer.class, int.class },
				new Object[] { null, 0 });
		editor.open();
		// The tab folder is reached as the first child of the first child of the editor's root
		// control, so a change in that nesting breaks this path.
		TlkControl tabs = editor.tlk().root.children.get(0).children.get(0);
		// Order matters: the assertion compares whole lists, so the tabs must appear in exactly
		// this order.
		List<ICell> roots = List.of(ImpulsePreferences.serializerPreferences, ImpulsePreferences.adaptorPreferences, ImpulsePreferences.producerPreferences,
				ImpulsePreferences.viewPreferences, ImpulsePreferences.processorPreferences, ImpulsePreferences.diagramPreferences, ImpulsePreferences.samplesSearchPreferences,
				ImpulsePreferences.formatterPreferences, ImpulsePreferences.templatePreferences, ImpulsePreferences.licensePreferences, ImpulsePreferences.colorPreferences,
				ImpulsePreferences.partPreferences);
		assertEquals(roots.stream().map(ICell::getName).toList(), tabs.children.stream().map(TlkControl::getLabel).toList());

		// Index 4 is the processors tab because processorPreferences is the fifth root in the list
		// above.
		TlkControl processors = tabs.children.get(4);
		// Takes the first child control of kind "table"; get throws NoSuchElementException if the
		// tab has none.
		AbstractTableController<?, ?> table = (AbstractTableController<?, ?>) processors.children.stream().filter(c -> c.kind.equals("table")).findFirst().get().controller;
		// The table text is split into rows after dropping its first character. A row is then
		// matched only by its exact "| name | " form.
		List<String> rows = Arrays.asList(table.getText().substring(1).split("\n"));
		table.selectRow(rows.indexOf("| de.brariro.impulse.processor.delta | "), true);
		@SuppressWarnings("unchecked")
		List<ICell> selected = (List<ICell>) table.getSelection();
		// The selection holds the processor's preference cell from the processor root, not the
		// registry descriptor.
		assertEquals(ImpulsePreferences.processorPreferences.getChild("de.brariro.impulse.processor.delta"), selected.get(0));

		ControlProviderDialog dialog = Dialogs.open(Dialogs.getForElements(selected), editor, selected, false);
		// The precondition is checked before the edit, so the later assertFalse shows a change
		// made by the dialog.
		assertTrue(ImpulseRegistry.processors.getAllEnabled().contains(ImpulseRegistry.processors.get("de.brariro.impulse.processor.delta")));
		dialog.find("Enabled").setValue(false);
		dialog.ok();
		assertFalse(ImpulseRegistry.processors.getAllEnabled().contains(ImpulseRegistry.processors.get("de.brariro.impulse.processor.delta")));
	}
}
