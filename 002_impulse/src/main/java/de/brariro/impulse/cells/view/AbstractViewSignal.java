/*
 * Adds a "deduce" section to view signal cells: a producer chosen from the samples processors, an
 * optional producer configuration and a folder for the producer's properties. The deduceProducer
 * and deduceProperties fields hold the choice. The nested deduceProducer_ and deduceProperties
 * classes supply labels, a default producer id from ImpulseRegistry for the cell's samples, and
 * the property model of the chosen or default producer. Controls builds the section after the
 * inherited controls and toggles the configuration and property controls from the selected
 * producer's information.
 */
package de.brariro.impulse.cells.view;

import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.general.ISupports;
import de.brariro.toolkits.pattern.information.IGroupedInformations;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.provider.IContext;
import de.brariro.toolkits.ui.controller.base.ExpandableController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkExpandable;

/**
 * The Class AbstractViewSignal.
 */
public class AbstractViewSignal extends AbstractViewTreeCell {

	/**
	 * The Class Controls.
	 */
	protected static class Controls extends AbstractViewTreeCell.Controls {

		/**
		 * Instates a new controls.
		 * 
		 * @param clazz
		 *            the clazz
		 */
		public Controls(Class<? extends ICell> clazz) {
			super(clazz);
		}

		/**
		 * These control fields let the selection callback show or hide the controls after fillThis
		 * has created them.
		 */
		ITlkExpandable deduce;

		ITlkComposite deduceProducerConfiguration;

		ITlkComposite deduceProperties;

		@Override
		public boolean fillThis() {
			super.fillThis();

			deduce = tlk().addExpandable(container(), new ExpandableController(editor(), "dialog.plot.deduce", false), 2, cols(), 0,
					new String[] { I18n.View_Signal_Deduce, null, I18n.View_Signal_Deduce_Description, helpURL(I18n.View_Signal_Deduce_HelpFragment) });

			tlk().addSpace(deduce, tlk().ld(1, 4, 10));
			tlk().addSpace(deduce, 1);

			// A single information set feeds both the producer selector and the configuration
			// selector, so both list the same producers.
			IGroupedInformations information = getProducerformation(true);

			fillInformationSelector(deduce, fieldSource("deduceProducer"), 2, 1, information, I18n.View_Signal_DeduceNoProcessor, null, defaultOnEdit,
					defaultOnClear, new String[] { deduceProducer_.label, null, deduceProducer_.description, deduceProducer_.helpURL });

			// show the configuration selector and the properties only if the selected producer supports them
			deduceProducerConfiguration = fillInformationConfigurationSelector(deduce, fieldSource("deduceProducer"), 2, 1, information,
					I18n.View_Signal_DeduceNoProcessorConfig, (controller, holder, configuration, info) -> {
						// The configuration selector is shown only when the chosen information is
						// an ISupports that supports 4096; any other information hides it.
						showControl(info instanceof ISupports ? ((ISupports) info).supports(4096, null) : false,
								deduceProducerConfiguration);
						// The properties folder needs support for 8192 and no chosen
						// configuration. With a configuration it stays hidden.
						showControl(info instanceof ISupports
								? ((ISupports) info).supports(8192, null) && configuration == null : false, deduceProperties);
						// The layout is recomputed after the visibility changes.
						tlk().reflow();
					}, defaultOnEdit, defaultOnClear, new String[] { I18n.SamplesProcessor_ProducerConfiguration, null,
							I18n.SamplesProcessor_ProducerConfiguration_Description, I18n.SamplesProcessor_ProducerConfiguration_HelpURL });

			// deduceProperties is assigned here, after the callback was registered; the lambda
			// reads the field when it runs, not when it was created.
			deduceProperties = fillPropertyTabFolder(deduce, field("deduceProperties"), this.cols(), 2, 8388608,
					new String[0]);

			return true;
		}

	}

	/**
	 * The Class producer.
	 */
	static class deduceProducer_ {

		/** The label. */
		public static final String label = I18n.SamplesProcessor_Producer;

		/** The description. */
		public static final String description = I18n.SamplesProcessor_Producer_Description;

		public static final String helpURL = I18n.SamplesProcessor_Producer_HelpURL;

		public static Object defaultValue(ITlkPart part, ICell cell) {
			// A null part, or a part without an IContext container, leaves context null, and then
			// no default is given.
			IContext context = part != null ? part.getContainer(IContext.class) : null;
			// The default is the registry's default deducer id for the samples this signal reads
			// in that context; for a cell that is not an AbstractViewSignal the result is null.
			return cell instanceof AbstractViewSignal && context != null ? ImpulseRegistry.processors.getDefaultDeducerId(((AbstractViewSignal) cell).getSamples(context)) : null;
		}
	}

	/**
	 * The Class deduceProperties.
	 */
	static class deduceProperties {

		/** The label. */
		public static final String label = I18n.SamplesProcessor_Properties;

		/** The description. */
		public static final String description = I18n.SamplesProcessor_Properties_Description;

		public static final String helpURL = I18n.SamplesProcessor_Producer_HelpURL;

		public static IPropertyModel propertyModel(ITlkPart part, ICell cell) {
			String id = cell instanceof AbstractViewSignal ? ((AbstractViewSignal) cell).deduceProducer : null;
			// Falls back to the default producer when none is chosen. Example: deduceProducer
			// empty and default id "x" gives the model of processor "x".
			if (Utils.isEmpty(id))
				id = Utils.toString(deduceProducer_.defaultValue(part, cell));
			ISamplesProcessorDescriptor processor = ImpulseRegistry.processors.get(id);
			// An unknown id finds no processor and yields a null model; otherwise the model is
			// asked for the cell's "deduceProducer" field.
			return processor != null ? processor.getPropertyModel(cell, "deduceProducer") : null;
		}

	}

	@FieldAnnotation(annotation = deduceProducer_.class)
	public String deduceProducer;

	@FieldAnnotation(annotation = deduceProperties.class, affectedBy = "deduceProducer")
	public String[][] deduceProperties;

	@Override
	public AbstractViewTreeCell createSubConfiguration(IReadableSamples samples) {
		// Signal cells of this kind build no sub configuration for any given samples.
		return null;
	}

	/**
	 * Gets the controls.
	 * 
	 * @return the controls
	 */
	public static ITlkControlProvider getControls() {
		return new Controls(AbstractViewSignal.class);
	}

}
