/*
 * A record cell that runs a cell producer over the references held by its enabled source children,
 * and builds the editor controls for choosing that producer, its configuration, its properties and
 * its sources. The producer string drives the icon lookup, the property model for the "properties"
 * context, validation and execution. execute collects the sources and asks the producer registry
 * for a new instance; clean strips earlier output first. Controls builds either the full editor
 * (style -1) or an embedded subset picked by the bits of embeddedControls.
 */
package de.brariro.impulse.cells.record;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.parts.IRecordViewer;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.element.producer.CellProducerMessage;
import de.brariro.toolkits.pattern.element.producer.ICellProducer;
import de.brariro.toolkits.pattern.element.producer.ICellProducerDescriptor;
import de.brariro.toolkits.pattern.general.ISupports;
import de.brariro.toolkits.pattern.information.IGroupedInformations;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.IRegisteredObjects;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.pattern.validation.ValidationResult;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.CellTableController;
import de.brariro.toolkits.ui.controller.base.CheckSetController;
import de.brariro.toolkits.ui.controller.commands.CommandButtonController;
import de.brariro.toolkits.ui.handler.ICommandHandler;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to analyze {@link IRecord}s with given producers
 * 
 * 
 */
@CellAnnotation(annotation=RecordAnalysis.Annotation.class, dynamicChildren="record.source")
public class RecordAnalysis extends AbstractActiveRecordCell implements IRecord.Analysis {

	/**
	 * The producer id is looked up as it stands for icons and instantiation, but with its fragment
	 * purged for the descriptor lookup in getPropertyModel.
	 */
	@FieldAnnotation(annotation=producer.class, affects="properties") public String producer;

	@Override
	public String getProducer() {
		return producer;
	}

	@Override
	public String getIconId() {
		// An explicitly set icon wins. Otherwise the producer's registered icon is used, and the
		// superclass default only when neither exists. The local on the next line shadows the
		// field.
		if (iconId!=null) return iconId;
		String iconId = Elements.producers.getIconId(producer);
		if (iconId!=null) return iconId;
		else return super.getIconId();
	}

	@Override
	public IPropertyModel getPropertyModel(ICell source, Object context) {
		// Only requests for this cell (or a null source) in the "properties" context are delegated
		// to the producer descriptor. Unknown producers and any other context fall through to the
		// superclass.
		if ((source==this || source==null) && ICell.IS_PROPERTYMODEL_CONTEXT(context, "properties")){
			ICellProducerDescriptor descriptor = Elements.producers.get(IElement.purgeFragment(producer));
			if (descriptor!=null) return descriptor.getPropertyModel(this, context);
		}
		return super.getPropertyModel(source, context);
	}
	
	@Override
	public void clean(IProgress monitor) {
		// Source children map to 0 and every other child, messages included, maps to 1. The
		// sources have to survive because execute reads them on the next run.
		removeAllChildren(e -> e instanceof IRecord.Source ? 0 : 1); // Messages, and the rest..
		
	}

	@Override
	public void execute(IProgress monitor) {
		// Sources are gathered in child order. Null children, disabled sources and sources without
		// a reference are skipped, so the producer may receive an empty list.
		List<ICell> sources = new ArrayList<>();
		List<IRecord.Source> children = getChildren(IRecord.Source.class);
		for (int i = 0; i < children.size(); i++) {
			IRecord.Source source = children.get(i);
			if ((source != null) && source.isEnabled()) {
				ICell result = source.getReference();
				if (result != null) sources.add(result);
			}
		}
		// The producer instance is created per run with this cell's name and the collected source
		// cells.
		ICellProducer cp = Elements.producers.newInstance(producer, getName(), null, sources);
		if (cp == null){
			// A failed lookup is reported only when a producer is actually set; an empty producer
			// makes execute a silent no-op.
			if (!Utils.isEmpty(producer)) addMessage(Utils.severity(4), 4, I18n.Record_Include_CouldNotResolveElement , null);
		}else {
			// The producer runs with this cell as its target, so its output and messages land as
			// children here.
			cp.run(monitor, this, 2);
		}

	}
	
	public static ITlkControlProvider getControls() {
		// Style -1 selects the full editor layout in Controls.
		return new Controls(RecordAnalysis.class, -1);
	}

	@Override
	public ITlkControlProvider getEmbeddedControls() {
		// embeddedControls is a bitmask (1 producer, 2 configuration, 4 properties, 8 sources). A
		// value of 0 means no embedded controls at all.
		if (embeddedControls!=0) return new Controls(RecordAnalysis.class, embeddedControls);
		else return null;
	}

	// ---- resources (fields and messages) ----//

	static class producer {
		public static final String label = de.brariro.impulse.i18n.I18n.SamplesProcessor_Producer;
		public static final String description = de.brariro.impulse.i18n.I18n.SamplesProcessor_Producer_Description;
		public static final String helpURL = de.brariro.impulse.i18n.I18n.SamplesProcessor_Producer_HelpURL;

		public static IValidationResult validate(ICell source, Object object, int cause) {
			// Validation applies only when both 0x300 bits of the cause are clear. For example,
			// cause 0x100 returns OK at once. Otherwise the most severe CellProducerMessage child
			// decides, and validOnNull turns "no messages" into a valid result.
			if ((cause & 0x300) == 0
					&& source instanceof RecordAnalysis) {
				return ValidationResult.validOnNull(ValidationResult.mostSevere(source.getChildren(CellProducerMessage.class)));
			}
			return ValidationResult.OK;
		}
	}

	// ---- instancer ----//

	static class Annotation {
		public static final String id = "record.analysis";

		public static final String label = de.brariro.impulse.i18n.I18n.Record_Analysis;
		public static final String description = de.brariro.impulse.i18n.I18n.Record_Analysis_Description;
		public static final String iconId = de.brariro.impulse.i18n.I18n.Record_Analysis_IconId;
		public static final String helpURL = de.brariro.impulse.i18n.I18n.Record_Analysis_HelpURL;

		/**
		 * Links this cell type to the Instancer below, whose cellType must equal this id.
		 */
		@SuppressWarnings("unchecked")
		public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
	}

	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer {

		static class Annotation {
			public static final String id = "de.brariro.instancer.record.analysis";
			public static final String cellType = "record.analysis";
		}

		@Override
		protected void initOne(String name, ICell cell, ICell source) {
			// Adds no extra initialization beyond the default instancer.
			super.initOne(name, cell, source);

		}
	}

	// ---- controls ----//

	protected static class Controls extends  AbstractActiveRecordCell.Controls {

		ITlkComposite properties;
		int style;

		public Controls(Class<? extends ICell> cellClass, int style) {
			super(cellClass);
			this.style = style;
		}

		@Override
		public boolean fillThis() {
			// The full editor defers to the superclass layout, while an embedded editor shows only
			// the producer section.
			if (style == -1) super.fillThis();
			else  fillSection3();
			return true;
		}

		@Override
		public void fillSection2() {
			// The option values 1, 2, 4 and 8 are the same bits fillSection3 tests, in the order
			// of the labels.
			tlk().addCheckSet(container(), new CheckSetController(editor(), field("embeddedControls")).initOptions(1,
					2, 4, 8), 2, cols(), 1, new String[] { I18n.General_CellProducer,
					I18n.General_Configuration, I18n.General_Properties, I18n.General_CellProducer_Sources }, null, null);
		}
		
		@Override
		public void fillSection3() {
			IRegisteredObjects.ContentInformation selector = Elements.producers.select(de.brariro.impulse.i18n.I18n.General_None, true, null, null, null);
			// The surrounding group exists only in the full editor. Embedded controls go straight
			// into the container, hence the g != null checks below.
			ITlkGroup g = style == -1 ? tlk().addGroup(container(), null, cols(), cols(), 1, new String[] { I18n.General_CellProducer, null,
					I18n.General_CellProducer_Description, I18n.General_CellProducer_HelpURL }) : null;
			if (style == -1 || (style & 1) != 0) {
				// Both factory methods pass a nonzero style, so the selector gets a run button
				// here; defaultOnClear applies only to style 0.
				fillInformationSelector(g != null ? g : container(), fieldSource("producer"), cols(), 0, (IGroupedInformations) selector, I18n.General_CellProducer_NoProducer, null, defaultOnEdit,
						(style != 0) ? (parent, controllerSource) -> tlk().addButton(parent,
						new CommandButtonController(editor(), "de.brariro.impulse.commands.record.run", (ICommandHandler) editorOrContainer(IRecordViewer.class), false) {
							// Returning true makes the button re-evaluate on every element event.
							public boolean isAffected(IElementEvent event) {
								return true;
							}

							@Override
							public void connect(Object source) {
								super.connect(source);
								// Passes this cell's URI as the command parameter so the run
								// command targets this analysis.
								if (hasCell()) this.parameter0 = getCell().getCellUri();
							}
						}.initApplyCmd(false, true, false), 1, 4096, new String[] { "", "de-toem-toolkits-tlk-css-general-reload-image" }) : defaultOnClear,
						new String[] { I18n.General_CellProducer, null, I18n.General_CellProducer_Description, I18n.General_CellProducer_HelpURL });
			}
			if (style == -1 || (style & 2) != 0) {
				fillInformationConfigurationSelector(g != null ? g : container(), fieldSource("producer"), cols(), 0, (IGroupedInformations) selector, I18n.General_CellProducerConfiguration_NoConfig,
						(controller, event, cell, otherCell) -> {
							// When the configuration choice changes, the properties tab is shown
							// only if the selected producer preference supports 8192 and no
							// configuration cell is chosen, then the layout is reflowed.
							IRegistryObject.Preference creator = getSelectorPreference(controller.getValueAsString(), (IGroupedInformations) selector, null);
							showControl(creator instanceof ISupports && ((ISupports) creator).supports(8192, null) && cell == null, properties);
							tlk().reflow();
						}, defaultOnEdit, defaultOnClear, new String[] { I18n.General_CellProducerConfiguration, null, I18n.General_CellProducerConfiguration_Description,
								I18n.General_CellProducerConfiguration_HelpURL });
			}
			if (style == -1 || (style & 4) != 0) {
				// Kept in a field so the configuration callback above can show or hide it later.
				properties = fillPropertyTabFolder(g != null ? g : container(), field("properties"), cols(), cols(), 1, new String[] {});
			}
			// The sources table appears in the full editor and when bit 8 is picked.
			if (style == -1 || (style & 8) != 0) {
				// Sources Table
				ITlkGroup group = tlk().addGroup(container(), null, 2, cols(), 1, new String[] { I18n.General_CellProducer_SourcesN, null,
						I18n.Record_Analysis_Source_Group_Description });
				// Lists RecordSource children. The check column is bound to "enabled", the flag
				// execute reads to skip a source.
				IController sourcesController = tlk().addTable(group, new CellTableController(editor(), "reference") {
					@Override
					protected String getIconId(int index, ICell cell) {
						return super.getIconId(index, cell);
					}
				}.initCells(RecordSource.class).initCheckSource("enabled").initColumnDataSources(false, "reference", "description").initLead("in", 40, 0),
						tlk().ld(1, 524288, 0), 1117794, null, null, new String[] { I18n.General_Source, I18n.General_Description });
				// This composite holds the add/edit/remove buttons that act on the sources table.
				ITlkComposite button = tlk().addComposite(group, null, 1, tlk().ld(1, 4, -1, 128, -1), 0, null, null);
				CommandButtonController.addEditDefaultButtons(tlk(), button, editor(), sourcesController, true, false, false, true, false, true);
				// Enables dropping items onto the sources table.
				sourcesController.initDropSupport(7, null);
			}
		}

	}
}
