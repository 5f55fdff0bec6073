/*
 * Describes an axis cell of a view, holding a color, a scale type name and an areas text, wired
 * into the cell registry through annotations. The static getControls factory hands the editor a
 * provider whose fillThis lays out the common name, description, enable and icon fields, then a
 * combo bound to type and a text box bound to areas. The nested Instancer is registered under its
 * own id, points back to this cell's type id, and resets type on each cell it creates.
 */
package de.brariro.impulse.cells.view;

import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.cells.IconEnableDescriptionCell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.controller.base.ComboController;
import de.brariro.toolkits.ui.controller.base.TextBoxController;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

@CellAnnotation(annotation = ViewAxis.Annotation.class)
public class ViewAxis extends IconEnableDescriptionCell implements IView.Axis {

	public int color = 0xFFFFFF;

	public static final String LINEAR = "Linear";
	public static final String LOG10 = "Log10";

	public String type = LINEAR;

	public String areas;

	public static ITlkControlProvider getControls() {
		return new Controls(ViewAxis.class);
	}

	protected static class Controls extends AbstractSignalControlProvider {

		public Controls(Class<? extends ICell> clazz) {
			super(clazz);
		}

		public boolean fillThis() {
			fillNameDescriptionEnableIconGroupHelp(true, false, true, true, true, false, false);

			// The combo gets one entry, LINEAR, used as both the shown label and the stored value.
			ComboController controller = new ComboController(editor(), field("type"), new String[] { LINEAR }, new String[] { LINEAR });
			tlk().addCombo(container(), controller, cols(), 1, new String[] { I18n.View_Axis_Type });

			TextBoxController textController = new TextBoxController(editor(), field("areas"));
			tlk().addTextBox(container(), textController, tlk().ld(cols(), 4, 0, 4, 10), 8193, new String[] { I18n.View_Axis_Areas });

			return true;
		}
	}

	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {

		static class Annotation {
			public final static String id = "de.brariro.instancer.view.axis";
			public final static String cellType = ViewAxis.Annotation.id;
		}

		@Override
		public ICell createOne(String name, ICell root) {
			ViewAxis cell = (ViewAxis) super.createOne(name, root);
			// Set after the base instancer has built the cell, so each axis it creates starts with
			// type LINEAR.
			cell.type = LINEAR;
			return cell;
		}

	}

	static class Annotation {

		public static final String id = "view.axis";
		public static final String label = I18n.View_Axis;
		public static final String description = I18n.View_Axis_Description;
		public static final String iconId = I18n.View_Axis_IconId;
		public static final String helpURL = I18n.View_Axis_HelpURL;
		/**
		 * Lists the factories for this cell type; Instancer.Annotation.cellType refers back to id
		 * above.
		 */
		public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };

	}

}
