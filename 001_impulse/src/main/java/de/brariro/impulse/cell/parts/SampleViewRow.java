/*
 * Defines a row cell of the sample view, an attribute registered under TYPE. Its Instancer offers
 * three kinds: expression, value and member. createOne builds the row from the default id, then
 * sets its visible value, type and name from the requested kind. When a parent is given, the name
 * is made unique among the parent's children.
 */
package de.brariro.impulse.cell.parts;

import de.brariro.impulse.ui.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.BaseInstancerInformation;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;

/**
 * Implements a row in the table.
 */
@CellAnnotation(annotation = SampleViewRow.Annotation.class)
public class SampleViewRow extends AbstractSampleAttribute {

	/**
	 * Registry id of the row cell; SampleViewConfiguration names it as its dynamic child type.
	 */
	public static final String TYPE = "part.view.sample.row";
	
	/**
	 * Default constructor.
	 */
	public SampleViewRow() {
		super();
	}
	public SampleViewRow(String name, String label, String description, String iconId, int type, String source, int width, int justify, boolean resizable, boolean moveable, boolean showTotal, String format) {
		// The final base argument is passed as null for every row built this way.
		super(name, label, description, iconId, type, source, width, justify, resizable, moveable, showTotal, format, null);
	}


	/**
	 *	Instancer for this cell.
	 */
	@RegistryAnnotation(annotation=Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {

		protected void init() {
			groups.add(DEFAULT_GROUP);
			// Registers the three kinds offered for new rows; they share this instancer's icon,
			// description and help link.
			informations.add(new BaseInstancerInformation(this,DEFAULT_GROUP, "expression", new String[]{I18n.General_Expression,getIconId(),getDescription(),getHelpURL()}));
			informations.add(new BaseInstancerInformation(this,DEFAULT_GROUP, "value", new String[]{I18n.Samples_Value,getIconId(),getDescription(),getHelpURL()}));
			informations.add(new BaseInstancerInformation(this,DEFAULT_GROUP, "member", new String[]{I18n.Samples_Member,getIconId(),getDescription(),getHelpURL()}));
		}
		
		@Override
		public ICell createOne(String groupId, ICell parent) {
			// The requested kind is not passed on: the row is built from the default id and shaped
			// below, so an unknown kind yields a default row that still has visible 2.
			AbstractSampleAttribute row = (AbstractSampleAttribute)super.createOne(getDefaultId(), parent);
			// Visible 2 makes selectVisibleAttributes keep the row whatever its type, and
			// selectReasonableAttributes accept it whatever its source.
			row.visible = 2;
			if ("member".equals(groupId)) {
				// A member row gets type 1 and a name starting with a dot; value rows get type 4
				// and expression rows type 0.
				row.type = 1;			
				if (parent != null) {
					// uniqueChildName keeps the new name distinct from its siblings' names;
					// without a parent, the plain label is used.
					row.setName(parent.uniqueChildName("." + I18n.Samples_Member));
				} else {
					row.setName("." + I18n.Samples_Member);
				}
			} else if ("value".equals(groupId)) {
				row.type = 4;			
				if (parent != null) {
					row.setName(parent.uniqueChildName(I18n.Samples_Value));
				} else {
					row.setName(I18n.Samples_Value);
				}
			} else if ("expression".equals(groupId)) {
				row.type = 0;			
				if (parent != null) {
					row.setName(parent.uniqueChildName(I18n.General_Expression));
				} else {
					row.setName(I18n.General_Expression);
				}
			}
			return row;
		}

		
		static class Annotation {
		  public static final String id = "de.brariro.instancer.part.view.sample.row";
		  public static final String cellType = TYPE;
		}
		
	}
	
  static class Annotation {
    public static final String id = TYPE; 
    public static final String label = I18n.Part_SamplesView_Row;
    public static final String description = I18n.Part_SamplesView_Row_Description;
    public static final String iconId = I18n.Part_SamplesView_Row_IconId;
    public static final String helpURL = I18n.Part_SamplesView_Row_HelpURL;
    public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
  }

}
