/*
 * Defines a column cell of the record viewer, a column attribute registered under TYPE. Its
 * Instancer offers two kinds in the default group, expression and property. After the inherited
 * initialisation, it sets the column's type and name from the kind chosen. The Annotation class
 * ties the cell type to its labels and to that instancer.
 */
package de.brariro.impulse.cell.parts;

import de.brariro.impulse.ui.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.BaseInstancerInformation;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.controller.abstrac.AbstractCellColumnAttribute;

/**
 * Implements a column in the table.
 */
@CellAnnotation(annotation = RecordViewerColumn.Annotation.class)
public class RecordViewerColumn extends AbstractCellColumnAttribute {

	/**
	 * Registry id of this cell type; RecordViewerConfiguration lists it as its dynamic child type,
	 * and the instancer annotation uses it as cellType.
	 */
	public static final String TYPE = "part.view.record.column";
	
	/**
	 * Default constructor.
	 */
	public RecordViewerColumn() {
		super();
	}
	/**
	 * Passes every argument unchanged to the column attribute base;
	 * RecordViewerConfiguration.assertChild uses it to add columns.
	 */
	public RecordViewerColumn(String name, String label, String description, String iconId, int type, String source, int columnWidth, int justify, boolean resizable, boolean moveable, boolean showTotal, String format) {
		super(name, label, description, iconId, type, source, columnWidth, justify, resizable, moveable, showTotal, format);
	}

	/**
	 *	Instancer for this cell.
	 */
	@RegistryAnnotation(annotation=Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {

		/**
		 * Registers the two creatable kinds, each with its own label and sharing this instancer's
		 * icon, description and help link.
		 */
		protected void init() {
			groups.add(DEFAULT_GROUP);
			informations.add(new BaseInstancerInformation(this,DEFAULT_GROUP, "expression", new String[]{I18n.General_Expression,getIconId(),getDescription(),getHelpURL()}));
			informations.add(new BaseInstancerInformation(this,DEFAULT_GROUP, "property", new String[]{I18n.General_Property,getIconId(),getDescription(),getHelpURL()}));
		}
		
		@Override
		public ICell createOne(String groupId, ICell parent) {
			// The requested groupId is passed on, so initOne sets the kind's type and name.
			return super.createOne(groupId, parent);
		}

		@Override
		protected void initOne(String groupId, ICell cell, ICell parent) {
			super.initOne(groupId, cell, parent);
			// A property column gets type 6 and the member label as its name; an expression column
			// gets type 0; any other kind keeps what the base set.
			if ("property".equals(groupId)) {
				((RecordViewerColumn)cell).type = 6;			
				((RecordViewerColumn)cell).setName(I18n.Samples_Member);			

			} 
			if ("expression".equals(groupId)) {
				((RecordViewerColumn)cell).type = 0;			
				((RecordViewerColumn)cell).setName(I18n.General_Expression);			
			} 
		}

		
		static class Annotation {
		  public static final String id = "de.brariro.instancer.part.view.record.column";
		  public static final String cellType = TYPE;
		}
		
	}
	
  static class Annotation {
    public static final String id = TYPE; 
    public static final String label = I18n.Part_RecordViewer_Column;
    public static final String description = I18n.Part_RecordViewer_Column_Description;
    public static final String iconId = I18n.Part_RecordViewer_Column_IconId;
    public static final String helpURL = I18n.Part_RecordViewer_Column_HelpURL;
    /**
     * Names the instancer class used for this cell type.
     */
    public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
  }

}
