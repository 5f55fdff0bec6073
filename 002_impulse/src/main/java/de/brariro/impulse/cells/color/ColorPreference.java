/*
 * A built-in color preference whose editor offers an RGB color input. Its icon id carries the
 * current color as a hex suffix. It falls back to a lookup by name in the shared colors registry
 * when no registry object is bound. The "enabled" field is always shown as disabled.
 */
package de.brariro.impulse.cells.color;

import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonPreference;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.pattern.registry.colors.AbstractColorPreference;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.TLK;

import java.lang.reflect.Field;

@CellAnnotation(annotation=ColorPreference.Annotation.class,dynamicChildren="color.set")
public class ColorPreference extends AbstractColorPreference {

	public static final String TYPE = "color.builtin";

	static class Annotation { // metadata
		public static final String id = TYPE; 
		public static final String label = I18n.Color_Color; 
		public static final String description = I18n.Color_Color_Description; 
		public static final String iconId = I18n.Color_Color_IconId; 
		public static final String helpURL = I18n.Color_Color_HelpURL;
	};

	public IRegistryObject getRegistryObject() {
		// The bound registry object wins. Without one, the entry is found in Registry.colors under
		// this cell's name.
		return registryObject!=null?registryObject:Registry.colors.getObject(getName());
	}


	@Override
	public boolean isFieldEnabled(Field field) {
		// The "enabled" field is never editable here; every other field goes to the parent rule.
		if(field!=null&&field.getName().equals("enabled")) return false;
		else return super.isFieldEnabled(field);
	}

	@Override
	public String getIconId() {
		return createColouredIcon(super.getIconId(), colorRgb, true);
	}

	/**
	 * Because | binds tighter than &&, the test reads iconId!=null && (no slash | force). With
	 * force true, any non-null id is rewritten. For example, "base/old" becomes "base/" plus the
	 * hex of rgb. A slash at position 0 is not stripped, and a null id comes back as null.
	 */
	private String createColouredIcon(String iconId, int rgb, boolean force) {
		if(iconId!=null&&!iconId.contains("/")|force) {
			int ind = iconId.indexOf("/");
			if(ind>0) iconId=iconId.substring(0, ind);
			return iconId+"/"+TLK.rgbInt2Hex(rgb);
		}
		else return iconId;
	}


	public static ITlkControlProvider getControls( ) {
		return new Controls( ColorPreference.class );
	}

	static class Controls extends AbstractSingletonPreference.Controls {

		/**
		 * When true, section 1 leaves out the label, id, description, enable and help row.
		 */
		boolean excludeLabel;

		public Controls(Class<? extends ICell> class1) {
			super((Class) class1);
		}
		public Controls(Class<? extends ICell> class1, boolean excludeLabel) {
			super((Class) class1);
			this.excludeLabel = excludeLabel;
		}

		@Override
		protected void fillSection1() {
			if(!excludeLabel) fillLabelIdDescriptionEnableHelp(false, true, false,false);
		}

		@Override
		protected void fillSection3() {
		}

		@Override
		protected void fillSection5() {
			// A single color input, bound to the colorRgb field, fills section 5.
			fillColorInput(
					container(), 
					field("colorRgb") , 
					cols(),
					8388608,
					new String[0]
					);
		}
	}

}
