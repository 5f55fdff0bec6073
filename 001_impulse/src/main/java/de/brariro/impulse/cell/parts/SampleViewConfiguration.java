/*
 * Configures a sample view by storing its rows as SampleViewRow children; the attribute filters
 * and editor page come from AbstractSampleViewConfiguration. assertMember and assertChild add a
 * row for a source only once, returning the existing row when one with the same source and type is
 * already present. Instancer names configurations created under a parent.
 */
package de.brariro.impulse.cell.parts;

import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.ui.i18n.I18n;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;

import java.util.List;

/**
 * Implements the part view configuration
 * 
 */
@CellAnnotation(annotation = SampleViewConfiguration.Annotation.class, 
	dynamicChildOf = "part.builtin",
	dynamicChildren = SampleViewRow.TYPE)
public class SampleViewConfiguration extends AbstractSampleViewConfiguration {

	public static final String TYPE = "part.configuration.sample";
	
	/*
	 *
	 * State Data / Persistent Section
	 * 
	 */
	
	// member rows: no icon, type 1, left justified, not resizable/moveable
	@Override
	public SampleViewRow assertMember(	String name, String label, String description, String source, int width) {
		// Rows made here carry type 1, so selectReasonableAttributes later keeps them only when
		// their source is among the reasonable sources or their visible is 2.
		return assertChild(name, label, description, null, 1, source, width, 0, false, false, false, ISamples.FORMAT_DEFAULT);
	}
	
	public SampleViewRow assertChild(String name, String label, String description, String iconId, int type, String source, int width, int justify, boolean resizable, boolean moveable, boolean showTotal, String format) {
		// No row is added for a null name; the result is then null.
		if (name != null) {
			for (SampleViewRow d : (List<SampleViewRow>) (List) getChildren(SampleViewRow.class)) {
				// Matching ignores the name, so asserting the same source and type under another
				// name returns the first row unchanged.
				if (Utils.equals(source, d.source) && type == d.type) {
					return d;
				}
			}
			SampleViewRow d = new SampleViewRow(name, label, description, iconId, type, source, width, justify, resizable, moveable, showTotal, format);
			// New rows go after the existing children.
			addChild(d);
			return d;
		}
		return null;
	}
	
	/**
	 * Implements a sample view configuration instancer.
	 */
	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {
		@Override
		protected void initOne(String kind, ICell cell, ICell parent) {
			super.initOne(kind, cell, parent);
			// Configurations without a parent keep the name given by the base instancer.
			if (parent != null) {
				cell.setName(I18n.General_Configuration);			
			}
		}
		
		static class Annotation {
		  public static final String id = "de.brariro.instancer.part.configuration.sample";
		  public static final String cellType = TYPE;
		}
		
	}


	
  static class Annotation {
    public static final String id = TYPE; 
    public static final String label = I18n.Part_SampleView_Configuration;
    public static final String description = I18n.Part_SampleView_Configuration_Description;
    public static final String iconId = I18n.Part_SampleView_Configuration_IconId;
    public static final String helpURL = I18n.Part_SampleView_Configuration_HelpURL;
    public static final Class<? extends ICell>[] additional = new Class[] {SampleViewRow.class};
	public static final Class<? extends IInstancer>[] instancer = new Class[] {
			Instancer.class };
  }
}
