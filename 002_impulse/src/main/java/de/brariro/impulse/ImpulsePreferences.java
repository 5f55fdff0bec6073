package de.brariro.impulse;

import de.brariro.impulse.cells.diagram.DiagramPreference;
import de.brariro.impulse.cells.preferences.ImpulseAdaptors;
import de.brariro.impulse.cells.preferences.ImpulseCellProducers;
import de.brariro.impulse.cells.preferences.ImpulseColors;
import de.brariro.impulse.cells.preferences.ImpulseDiagrams;
import de.brariro.impulse.cells.preferences.ImpulseFormatters;
import de.brariro.impulse.cells.preferences.ImpulseLicenses;
import de.brariro.impulse.cells.preferences.ImpulseParts;
import de.brariro.impulse.cells.preferences.ImpulseProcessors;
import de.brariro.impulse.cells.preferences.ImpulseSearches;
import de.brariro.impulse.cells.preferences.ImpulseSerializers;
import de.brariro.impulse.cells.preferences.ImpulseTemplates;
import de.brariro.impulse.cells.preferences.ImpulseViews;
import de.brariro.impulse.cells.processor.SamplesProcessorPreference;
import de.brariro.impulse.cells.samplesSearch.SamplesSearchPreference;
import de.brariro.impulse.samples.formatter.SamplesFormatterPreference;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.serializer.SingletonSerializerPreference;
import de.brariro.toolkits.pattern.preferences.Preferences;

/**
 * The preference roots of the core part, loaded from the workspace, with the registries attached
 * to theirs: each registered reader, producer, port, processor, diagram, search and formatter has
 * its preference cell below its root.
 */
public class ImpulsePreferences {

	public static final ICell serializerPreferences = Preferences.getRoot(ImpulseSerializers.TYPE);
	public static final ICell adaptorPreferences = Preferences.getRoot(ImpulseAdaptors.TYPE);
	public static final ICell producerPreferences = Preferences.getRoot(ImpulseCellProducers.TYPE);
	public static final ICell viewPreferences = Preferences.getRoot(ImpulseViews.TYPE);
	public static final ICell processorPreferences = Preferences.getRoot(ImpulseProcessors.TYPE);
	public static final ICell diagramPreferences = Preferences.getRoot(ImpulseDiagrams.TYPE);
	public static final ICell samplesSearchPreferences = Preferences.getRoot(ImpulseSearches.TYPE);
	public static final ICell formatterPreferences = Preferences.getRoot(ImpulseFormatters.TYPE);
	public static final ICell templatePreferences = Preferences.getRoot(ImpulseTemplates.TYPE);
	public static final ICell licensePreferences = Preferences.getRoot(ImpulseLicenses.TYPE);
	public static final ICell colorPreferences = Preferences.getRoot(ImpulseColors.TYPE);
	public static final ICell partPreferences = Preferences.getRoot(ImpulseParts.TYPE);

	static {
		Elements.serializers.setPreferences(serializerPreferences, SingletonSerializerPreference.TYPE);
		Elements.producers.setPreferences(producerPreferences, null);
		Elements.adapters.setPreferences(adaptorPreferences, null);
		ImpulseRegistry.processors.setPreferences(processorPreferences, SamplesProcessorPreference.TYPE);
		ImpulseRegistry.diagrams.setPreferences(diagramPreferences, DiagramPreference.TYPE);
		ImpulseRegistry.searches.setPreferences(samplesSearchPreferences, SamplesSearchPreference.TYPE);
		ImpulseRegistry.formatters.setPreferences(formatterPreferences, SamplesFormatterPreference.TYPE);
	}

	/** Makes sure the roots are loaded and the registries attached (by loading this class). */
	public static void require() {
	}
}
