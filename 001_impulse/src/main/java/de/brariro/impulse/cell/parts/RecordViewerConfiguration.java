/*
 * Holds the persistent settings of a record viewer part and its column cells. The configuration
 * stores a search id, the property values of that search and two flags. getPropertyModel hands the
 * editing of searchProperties to the search descriptor chosen by that id. Columns are added
 * through assertChild, which returns an existing column with the same source and type instead of
 * adding another, and selectVisibleAttributes picks the shown columns by name. Controls builds the
 * editor page with a Columns table, and Instancer names new configurations.
 */
package de.brariro.impulse.cell.parts;

import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.cells.parts.PartPreference;
import de.brariro.impulse.dialog.PartConfigurationDialog;
import de.brariro.impulse.samples.search.ISamplesSearchDescriptor;
import de.brariro.impulse.ui.i18n.I18n;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.controller.abstrac.AbstractColumnAttribute;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.CellTableController;
import de.brariro.toolkits.ui.controller.base.TabFolderController;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkTabFolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the part view configuration
 */
@CellAnnotation(annotation = RecordViewerConfiguration.Annotation.class, 
	dynamicChildOf = "part.builtin",
	dynamicChildren = RecordViewerColumn.TYPE)
public class RecordViewerConfiguration extends PartPreference.AbstractPartConfiguration implements IRegistryObject.Applicant {

	/**
	 * Registry id of this configuration; Annotation and the instancer annotation both refer to it.
	 */
	public static final String TYPE = "part.configuration.record";
	
	/*
	 *
	 * State Data / Persistent Section
	 * 
	 */
	
	public boolean tagBackground = true;
	/**
	 * Default search id, looked up in ImpulseRegistry.searches by getPropertyModel.
	 */
	public String search = "de.brariro.impulse.samplesSearch.expression";
	/**
	 * searchProperties is declared as affected by search, since its property model comes from the
	 * chosen search descriptor.
	 */
	@FieldAnnotation(affectedBy="search")
	public String[][] searchProperties;
	public boolean searchWrap;
	
	
	@Override
	public IPropertyModel getPropertyModel(ICell initiator, Object context) {
		// A request for searchProperties goes to the search descriptor only when it comes from
		// this cell or has no initiator. If the id in search is not registered, or the request is
		// for any other property, the inherited model is returned.
		if (((initiator == this)||(initiator == null)) && ICell.IS_PROPERTYMODEL_CONTEXT(context, "searchProperties")) {
			ISamplesSearchDescriptor d = ImpulseRegistry.searches.get(search);
			if (d != null)
				return d.getPropertyModel(this, context);
		} 
		return super.getPropertyModel(initiator, context);
	}
	
	public RecordViewerColumn assertChild(String name, String label, String description, String iconId, int type, String source, int width, int justify, boolean resizable, boolean moveable, boolean showTotal, String format) {
		// A null name adds nothing and returns null.
		if (name != null) {
			for (RecordViewerColumn d : (List<RecordViewerColumn>) (List) getChildren(RecordViewerColumn.class)) {
				// A column matching both source and type is returned as is, so the other
				// arguments, including name and width, are ignored for it; for example, asserting
				// source x with type 6 twice adds one column.
				if (Utils.equals(source, d.source) && type == d.type) {
					return d;
				}
			}
			// Otherwise the new column is appended as the last child.
			RecordViewerColumn d = new RecordViewerColumn(name, label, description, iconId, type, source, width, justify, resizable, moveable, showTotal, format);
			addChild(d);
			return d;
		}
		return null;
	}
	

	
	// GUI
	
	public static ITlkControlProvider getControls() {
		return new Controls(RecordViewerConfiguration.class);
	}
	
	protected static class Controls extends PartPreference.AbstractPartConfiguration.Controls {
		public Controls(Class<? extends ICell> clazz) {
			super((Class) clazz);
		}

		@Override
		protected void fillSection1() {
			// As in AbstractSampleViewConfiguration, the first section is skipped inside a
			// PartConfigurationDialog.
			if (!(editor() instanceof PartConfigurationDialog)) {
				super.fillSection1();
			}
		}

		@Override
		protected void fillSection2() {
			super.fillSection2();
			ITlkTabFolder fo = tlk().addTabFolder(container(), new TabFolderController(editor(), hintPrefix() + ".config.folder"), cols(), 1048576);
			ITlkComposite co = tlk().addComposite(fo, null, cols(), null, 0, I18n.General_Columns, null);
			// Unlike the sample view table, this one lists AbstractColumnAttribute cells with no
			// row filter and passes plain cols() as its layout.
			IController controller = tlk().addTable(co, new CellTableController(editor(), null) {
				Set<String> reasonableItems;

				public boolean isAffected(IElementEvent event) {
					return true;
				}
				
				@Override
				protected int getRowFormat(int row, ICell cell) {
					return 32768;
				}
			}.initCells(AbstractColumnAttribute.class).initColumnDataSources(true, new Object[]{"getDescription"}).initCheckSource("visible", 2, 0, 1), 
					cols(), 68674, null, null, I18n.General_Name, I18n.General_Description);
			controller.initDragSupport(7, null);
			controller.initDropSupport(7, null);
		}
	}

	/**
	 * Returns a filtered attributes set.
	 */
	public Map<String, RecordViewerColumn> selectVisibleAttributes() {
		Map<String, RecordViewerColumn> map = new LinkedHashMap<String, RecordViewerColumn>();
		// Columns that are visible or conditionally visible are kept in child order. A later
		// column with the same name replaces the earlier value but keeps the earlier key's
		// position, since LinkedHashMap.put does not reorder existing keys.
		for (RecordViewerColumn d : (List<RecordViewerColumn>) (List) getChildren(RecordViewerColumn.class)) {
			if (d.isVisible()||d.isConditionallyVisible()) {
				map.put(d.getName(), d);
			}
		}
		return map;
	}
	
	/**
	 * Implements a record viewer configuration instancer.
	 */
	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {
		@Override
		protected void initOne(String kind, ICell cell, ICell parent) {
			super.initOne(kind, cell, parent);
			// Only a configuration created under a parent gets the generic configuration name; one
			// without a parent keeps the name from the base.
			if (parent != null) {
				cell.setName(I18n.General_Configuration);			
			}
		}
		
		static class Annotation {
		  public static final String id = "de.brariro.instancer.part.configuration.record";
		  public static final String cellType = TYPE;
		}
	}


	
  static class Annotation {
    public static final String id = TYPE; 
    public static final String label =  I18n.Part_RecordViewer_Configuration;
    public static final String description =  I18n.Part_RecordViewer_Configuration_Description;
    public static final String iconId =  I18n.Part_RecordViewer_Configuration_IconId;
    public static final String helpURL =  I18n.Part_RecordViewer_Configuration_HelpURL;
    public static final Class<? extends ICell>[] additional = new Class[] {RecordViewerColumn.class};
	public static final Class<? extends IInstancer>[] instancer = new Class[] {
			Instancer.class };
  }


}
