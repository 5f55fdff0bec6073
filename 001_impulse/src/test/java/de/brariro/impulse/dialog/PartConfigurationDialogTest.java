/*
 * Exercises the part configuration dialog and the part instancers. Cells are made by an instancer
 * and attached to a parent through the create helper. Dialogs opened through Dialogs are then
 * driven by finding controls by label, setting values, pressing buttons, printing the shown text
 * and confirming with ok. The first test works on the sample view's own preference after opening
 * the view; the second uses the record viewer's preference found by part id and a new, detached
 * part preference.
 */
package de.brariro.impulse.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.cell.parts.RecordViewerColumn;
import de.brariro.impulse.cell.parts.RecordViewerConfiguration;
import de.brariro.impulse.cell.parts.SampleViewConfiguration;
import de.brariro.impulse.cell.parts.SampleViewRow;
import de.brariro.impulse.cell.parts.SamplesViewColumn;
import de.brariro.impulse.cell.parts.SamplesViewConfiguration;
import de.brariro.impulse.cells.parts.PartPreference;
import de.brariro.impulse.parts.viewer.RecordViewer;
import de.brariro.impulse.parts.views.SampleView;
import de.brariro.impulse.ui.i18n.I18n;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.ui.part.dialog.ControlProviderDialog;
import de.brariro.toolkits.ui.part.dialog.Dialogs;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

import org.junit.jupiter.api.Test;

import java.util.List;

class PartConfigurationDialogTest {

	@SuppressWarnings("unchecked")
	static <T extends ICell> T create(String instancer, String kind, ICell parent) {
		// The instancer builds the cell for the kind (null for the instancer's plain cell) with
		// the parent as context, and addChild attaches it; the cast lets each call site choose the
		// expected cell class.
		return parent.addChild((T) Elements.instancers.get(instancer).createOne(kind, parent));
	}

	/** A configuration made by its instancer is chosen for the sample view in the part configuration dialog. */
	@Test
	void choosesTheConfigurationOfAPart() {
		// Built through the registry with a null container, so the view has no record viewer and
		// shows no input.
		SampleView view = Registry.construct(Registry.classOf(SampleView.Annotation.id), new Class<?>[] { ITlkPartContainer.class, int.class }, new Object[] { null, 0 });
		view.open();
		// The preference is read after open, so it already holds the Default configuration that
		// open adds when it is missing.
		PartPreference preference = (PartPreference) view.getPreferences();
		assertTrue(preference.canBeAdded(SampleViewConfiguration.TYPE));
		// The sample view's preference accepts only sample view configurations, not samples view
		// ones.
		assertFalse(preference.canBeAdded(SamplesViewConfiguration.TYPE));
		SampleViewConfiguration configuration = create("de.brariro.instancer.part.configuration.sample", null, preference);
		SampleViewRow member = create("de.brariro.instancer.part.view.sample.row", "member", configuration);
		// The member kind gives the row the name .Member and type 1.
		assertEquals(".Member", member.getName());
		assertEquals(1, member.type);

		ControlProviderDialog dialog = Dialogs.open(PartConfigurationDialog.Annotation.id, view, List.of(preference), false);
		// Choosing the configuration by name in the dialog sets the part's hint, so the view's
		// active configuration becomes this cell.
		dialog.find("Configuration").setValue(configuration.getName());
		assertSame(configuration, view.getActiveConfiguration());
		assertTrue(dialog.press("Edit"));
		assertEquals(13, configuration.getChildren().size());
		// The text is printed before ok closes the dialog; it must show the chosen configuration,
		// the member row checked and the Position row unchecked.
		String shown = dialog.print();
		dialog.ok();
		assertTrue(shown.contains("Configuration: " + configuration.getName()) && shown.contains("| [x] .Member |") && shown.contains("| [ ] Position |"), shown);
	}

	/**
	 * The instancers of record viewer columns (below a configuration the record viewer's preference takes) and samples view columns set the kind's type and a
	 * unique name; a column's editor sets its options.
	 */
	@Test
	void instancersOfColumns() {
		// A bare viewer is built only to get its part id, which keys its preference.
		PartPreference preference = (PartPreference) ImpulsePreferences.partPreferences.getChild(new RecordViewer().getId());
		assertTrue(preference.canBeAdded(RecordViewerConfiguration.TYPE));
		RecordViewerConfiguration viewer = create("de.brariro.instancer.part.configuration.record", null, preference);
		RecordViewerColumn expression = create("de.brariro.instancer.part.view.record.column", "expression", viewer);
		RecordViewerColumn property = create("de.brariro.instancer.part.view.record.column", "property", viewer);
		assertEquals(0, expression.type);
		// Each kind sets its own column type: 0 for expression, 6 for property.
		assertEquals(6, property.type);
		// Hiding the property column leaves the expression column as the only visible attribute.
		property.visible = 0;
		assertEquals(List.of(expression.getName()), List.copyOf(viewer.selectVisibleAttributes().keySet()));

		// A fresh, detached part preference is enough as the parent for a samples configuration,
		// which takes the name Configuration.
		SamplesViewConfiguration samples = create("de.brariro.instancer.part.configuration.samples", null, new PartPreference());
		SamplesViewColumn first = create("de.brariro.instancer.part.view.samples.column", "member", samples);
		SamplesViewColumn second = create("de.brariro.instancer.part.view.samples.column", "member", samples);
		assertEquals("Configuration", samples.getName());
		assertEquals(1, second.type);
		// Two columns of the same kind still get distinct names.
		assertFalse(first.getName().equals(second.getName()));

		// The editor dialog is chosen for the column itself; it has no container.
		ControlProviderDialog editor = Dialogs.open(Dialogs.getForElements(List.of(first)), null, List.of(first), false);
		// The field is found by its label text, and ok writes the value back to the column.
		editor.find(I18n.General_Unconditional).setValue(true);
		editor.ok();
		assertTrue(first.unconditional);
	}
}
