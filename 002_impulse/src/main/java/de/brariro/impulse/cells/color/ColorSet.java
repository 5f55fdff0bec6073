/*
 * A cell that groups ColorPreference children and is offered as a dynamic child of "colors". Its
 * editor shows the description, enable flag and icon, above a table of its child colors. When the
 * cell is created, its instancer fills it from the entries in Registry.colors through a
 * synchronizer that maps registry objects to cells of the color.set and color.builtin types.
 */
package de.brariro.impulse.cells.color;

import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.cells.IconEnableDescriptionCell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.registry.RegistryObjectCellSynchronizer;
import de.brariro.toolkits.pattern.registry.colors.AbstractColorPreference;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

@CellAnnotation(annotation=ColorSet.Annotation.class,dynamicChildOf="colors")
public class ColorSet extends IconEnableDescriptionCell implements AbstractColorPreference.ColorPreferenceHolder {

	public static final String TYPE = "color.set";

	public static ITlkControlProvider getControls(  ) {
		return new Controls( ColorSet.class );
	}
	static class Controls  extends AbstractControlProvider { 

		public Controls(Class<? extends ICell> cl) {
			super((Class) cl);
		}

		@Override
		protected boolean fillThis() {

			// Only the description, enable and icon inputs are shown; id, name, group and help are
			// hidden.
			fillNameDescriptionEnableIconGroupHelp(
					false,  // id
					false,  // name
					true, // description
					true,  //enable
					true,  //icon
					false,  // group
					false); // help
			// The table lists child cells of type ColorPreference and uses the localized Colors
			// label, description and help URL for its header.
			fillChildTable(
					container(), 
					ColorPreference.class, 
					tlk().ld(cols(),4,0, 524288, 0), 
					8390656, 
					new String[]{
							I18n.Color_Colors,
							null,
							I18n.Color_Colors_Description,
							I18n.Color_Colors_HelpURL});

			return true;
		}


	}
	@RegistryAnnotation(annotation=Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {

		@Override
		protected void initOne(String id, ICell cell, ICell parent) {
			super.initOne(id, cell, parent);
			// The synchronizer links Registry.colors to this set type and to the built-in color
			// type. It must be configured through init before initializeFromRegistryObjects
			// creates the child cells from the registry entries.
			new RegistryObjectCellSynchronizer(Registry.colors, ColorSet.TYPE, new String[]{ColorPreference.TYPE}).init(true, false,false).initializeFromRegistryObjects(cell);
		}

		static class Annotation {
			public static final String id = "de.brariro.instancer." + ColorSet.TYPE;
			public static final String cellType = ColorSet.TYPE;
		}
	}

	static class Annotation { 
		public static final String id = TYPE; 
		public static final String label =  I18n.Color_ColorSet; 
		public static final String description =  I18n.Color_ColorSet_Description; 
		public static final String iconId =  I18n.Color_ColorSet_IconId; 
		public static final String helpURL = I18n.Color_ColorSet_HelpURL; 
		public final static Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class }; 
		/**
		 * Registers ColorPreference as an additional cell type alongside the set, matching the
		 * child type shown in the table.
		 */
		public final static Class<? extends ICell>[] additional = new Class[] { ColorPreference.class }; 
	};
}
