/*
 * Runs a registered cell adaptor against this record cell and keeps the adaptor choice and its
 * parameters in the cell. The adaptor id is stored in adapter. execute instantiates that adaptor
 * through Elements.adapters with the cell name and the properties field. getPropertyModel hands
 * the "properties" context to the adaptor descriptor, so the adaptor's parameters are edited and
 * stored here. Controls builds either the full editor (style -1) or an embedded subset chosen by
 * the bits of embeddedControls, which the check set in section 2 edits. Validation of the adaptor
 * field and the embedded run button both report the most severe CellProducerMessage child.
 */
package de.brariro.impulse.cells.record;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.parts.IRecordViewer;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.adaptor.ICellAdaptor;
import de.brariro.toolkits.pattern.element.adaptor.ICellAdaptorDescriptor;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.element.producer.CellProducerMessage;
import de.brariro.toolkits.pattern.general.ISupports;
import de.brariro.toolkits.pattern.information.IGroupedInformations;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.IRegisteredObjects;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.pattern.validation.ValidationResult;
import de.brariro.toolkits.ui.controller.base.CheckSetController;
import de.brariro.toolkits.ui.controller.commands.CommandButtonController;
import de.brariro.toolkits.ui.handler.ICommandHandler;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkGroup;

/**
 * Creates samples by using a {@link ICellAdaptor}. 
 * Samples will appear in the descendant type {@link IRecord.Source}.
 * 
 * The {@link IPropertyModel} of the adaptor can be changed and persisted within the element. 
 */
@CellAnnotation(annotation = RecordInterface.Annotation.class , dynamicChildren = {})

public class RecordInterface extends AbstractActiveRecordCell implements IRecord.Interface {

	// Registry id of the cell adaptor; an empty value makes execute do nothing and add no message.
	// The annotation marks it as affecting the "properties" field, whose property model
	// getPropertyModel derives from this id, and validates it through the nested adapter class.
	@FieldAnnotation(annotation = adapter.class, affects = "properties") public String    adapter;
	

	@Override public String getAdaptor() { return adapter; }

	
	/* ============================================== interfaces, base methods ============================================= */
	
	@Override public IPropertyModel getPropertyModel(ICell cell, Object context) {
		// Only the "properties" context of this cell (or of a null cell) is redirected to the
		// adaptor; any other cell or context goes to the base class.
		if ((cell != this && cell !=null) || !ICell.IS_PROPERTYMODEL_CONTEXT(context, "properties")) return super.getPropertyModel(cell,context);
		ICellAdaptorDescriptor desc = Elements.adapters.get(adapter);
		// An unknown or unset adaptor id yields no descriptor, so the base property model is used
		// instead.
		if (desc!=null) return desc.getPropertyModel(this,context);
		else return super.getPropertyModel(cell,context);
	} 

	@Override public void clean(IProgress progress) {
		// The classifier gives 0 to IRecord.Source children and 1 to every other child, such as
		// messages; removeAllChildren acts on each child according to that value.
		removeAllChildren(c -> {return c instanceof IRecord.Source ? 0 : 1;});
	}

	@Override public void execute(IProgress progress) {
		// The local variable shadows the field, which holds the registry id; a new adaptor
		// instance is created on every run with the current name and properties.
		ICellAdaptor adapter = Elements.adapters.newInstance(this.adapter,getName(),properties);
		// A null adaptor means the id could not be resolved; that is reported as a message only
		// when an id was set, so an empty selection runs nothing silently.
		if (adapter != null) {
			adapter.run(progress,this, 2 );
		} else if (!Utils.isEmpty(this.adapter)) addMessage(Utils.severity(4),4,I18n.Record_Include_CouldNotResolveElement,null);
	}


	
	/* ================================================= controls =======================================================*/
	
	public static ITlkControlProvider getControls() {
		// Style -1 requests the full editor rather than an embedded subset.
		return new Controls(RecordInterface.class,-1);
	}

	@Override public ITlkControlProvider getEmbeddedControls() {
		// embeddedControls holds the bits 1, 2 and 4 set in section 2; 0 selects none of them, so
		// no embedded provider is created.
		return embeddedControls ==0 ? null : new Controls(RecordInterface.class,embeddedControls);
	}
	
	protected static class Controls extends AbstractActiveRecordCell.Controls {
		
		/**
		 * Composite of the property tab folder; it is set only when section 3 builds it (style -1
		 * or bit 4), and the configuration selector callback shows or hides it.
		 */
		ITlkComposite properties;
		int style;

		public Controls(Class<? extends ICell> type, int s) {
			super(type);
			style = s;
		}

		@Override public boolean fillThis() {
			// The full style delegates to the base layout; any other style skips that layout and
			// fills only section 3, shaped by its bits.
			if (style ==-1) super.fillThis();
			else {
				fillSection3();
			}
			return true;
		}
		
		@Override public void fillSection2() {
			 // Option values 1, 2 and 4 are the bits tested in fillSection3 for the adaptor
			 // selector, the configuration selector and the property tabs; a stored value of 5
			 // would show the selector and the property tabs but no configuration selector.
			 tlk().addCheckSet(container(),
			 new CheckSetController(editor(),field("embeddedControls"))
			 .initOptions(new Object[] {1,2,4}),2,cols(),1,new String[] {I18n.General_CellAdaptor,I18n.General_Configuration,I18n.General_Properties}
			 ,null,null,new String[0]
			);
		}

		@Override public void fillSection3() {
			// One adaptor list with a None entry feeds both selectors, and the configuration
			// callback looks its preferences up in this same list.
			IRegisteredObjects.ContentInformation adapters = Elements.adapters.select(I18n.General_None,true,null,null,null);
			
			// group
			ITlkGroup group = null;
			if (style == -1) {
				// Only the full editor wraps the controls in a titled group; embedded controls go
				// straight into the container.
				group = tlk().addGroup(container(),null,cols(),cols(),1,new String[] {I18n.General_CellAdaptor,null,I18n.General_CellAdaptor_Description,I18n.General_CellAdaptor_HelpURL});
			}
			
			// In embedded styles other than 0, the clear slot is replaced by a run button that
			// sends the record run command, and every element event counts as affecting it.
			if (style ==-1 || (style & 1) !=0) 
				fillInformationSelector(group!=null ? group : container(),fieldSource("adapter"),cols(),0,adapters,I18n.General_CellAdaptor_NoAdaptor,null,
						defaultOnEdit,
						style == 0 ? defaultOnClear : ((c,r) -> {
							  
							   		return tlk().addButton(c,new CommandButtonController(editor(), "de.brariro.impulse.commands.record.run", (ICommandHandler) editorOrContainer(IRecordViewer.class),false) {
							   						
							   						public boolean isAffected(IElementEvent event) {return true;}
														
							   						@Override public void connect(Object source) {
														super.connect(source);
														// The command parameter is the URI of the cell the
														// button is connected to, and it is taken only when
														// a cell is present.
														if (hasCell()) parameter0 = getCell().getCellUri();
							   						}

							   						public IValidationResult validate(Object value,boolean pre) {
							   							// An unchanged value shows the outcome of the last
							   							// run through the message children; a changed value
							   							// is reported OK, and a cell that is not a
							   							// RecordInterface gives null.
							   							if (Utils.equals(value, getValue())) {
							   								if (getCell() instanceof RecordInterface == false) return null;
							   								return ValidationResult.mostSevere(((RecordInterface) getCell()).getChildren(CellProducerMessage.class));
							   							} else return ValidationResult.OK;
							   						}}.initApplyCmd(false,true,false),1,4096,new String[] {"","de-toem-toolkits-tlk-css-general-reload-image"});
									}),new String[] {I18n.General_CellAdaptor,null,I18n.General_CellAdaptor_Description,I18n.General_CellAdaptor_HelpURL});
			
			if (style ==-1 || (style & 2) !=0) 
				fillInformationConfigurationSelector(group!=null ? group : container(),fieldSource("adapter"),cols(),0,adapters,I18n.General_CellAdaptorConfiguration_NoConfig,
						(c,r,s,o) -> {
							// Looks up the preference of the selected configuration in the shared
							// adaptor list.
							IRegistryObject.Preference configuration = getSelectorPreference(c.getValueAsString(), (IGroupedInformations) adapters, null);
							// The property tabs are visible only when that configuration supports
							// flag 8192 and s is null; reflow then lays out the changed
							// visibility.
							showControl((configuration instanceof ISupports && ((ISupports)configuration).supports(8192, null) && s == null), properties);
							
							tlk().reflow();
						},
						defaultOnEdit,defaultOnClear,
						new String[] {I18n.General_CellAdaptorConfiguration,null,I18n.General_CellAdaptorConfiguration_Description,I18n.General_CellAdaptorConfiguration_HelpURL});

			if (style ==-1 || (style & 4) !=0) {
				// Kept in the field so the configuration callback can toggle the tab folder later.
				properties = fillPropertyTabFolder(group!=null ? group : container(),field("properties"), cols(), cols(), 1, new String[] {});
			}
		}
	}

	
	
	/* ================================================= annotations ===================================================== */
	
	static class adapter {
		public static final String label = I18n.General_CellAdaptor;
		public static final String description = I18n.General_CellAdaptor_Description;
		public static final String helpURL = I18n.General_CellAdaptor_HelpURL;
		public static IValidationResult validate(ICell cell,Object newValue, int reason) {
			// Any reason with a bit of 0x300 set skips the message check and is valid.
			if ((reason&0x300) !=0) return ValidationResult.OK;
			if (!(cell instanceof RecordInterface)) return ValidationResult.OK;
			// Otherwise the result is the most severe CellProducerMessage child, passed through
			// validOnNull for the case where none is found.
			return ValidationResult.validOnNull(ValidationResult.mostSevere(cell.getChildren(CellProducerMessage.class)));
		}
	}
	
	// Registers the instancer for cell type "record.interface", which matches Annotation.id below.
	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	static public class Instancer extends AbstractDefaultInstancer {

		@Override protected void initOne(String cellType, ICell cell, ICell parent) {
			super.initOne(cellType,cell,parent);
		}
		
		static class Annotation {
			public static final String id = "de.brariro.instancer.record.interface";
			public static final String cellType = "record.interface";
		}
	}
	
	static class Annotation {
		public static final String id = "record.interface";
		public static final String label = I18n.Record_Interface;
		public static final String description = I18n.Record_Interface_Description;
		public static final String iconId = I18n.Record_Interface_IconId;
		public static final String helpURL = I18n.Record_Interface_HelpURL;
		/**
		 * Links this cell type to its instancer, so new record.interface cells are created through
		 * it.
		 */
		@SuppressWarnings("unchecked") public static final Class<? extends IInstancer>[] instancer = new Class[] {Instancer.class};
	}
}
