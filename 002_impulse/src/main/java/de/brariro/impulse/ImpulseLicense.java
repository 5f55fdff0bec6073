package de.brariro.impulse;

import de.brariro.impulse.cells.preferences.ImpulseLicenses;
import de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.registry.Registry;

/**
 * Licence locks of features.
 */
public class ImpulseLicense {

	/** The feature everybody may use. */
	public static final String DEFAULT_FEATURE = "de.brariro.impulse.feature.default";

	/**
	 * True if the feature of the domain is locked for the object of the id (a processor): a
	 * feature other than the default one needs a valid licence that lists it, and an object whose
	 * certificate is not empty needs a valid licence that accepts it.
	 */
	public static boolean isFeatureLocked(String domain, String feature, String id) {
		if (!DEFAULT_FEATURE.equals(feature) && !ImpulseLicenses.isFeatureLicensed(feature))
			return true;
		ISamplesProcessorDescriptor d = id != null ? ImpulseRegistry.processors.get(id) : null;
		Object certificate = d instanceof ICell ? ((ICell) d).getValue("certificate", String.class) : d != null ? Registry.annotation(d.getClazz(), "certificate") : null;
		return ImpulseLicenses.isLicensed((String) certificate) != Boolean.TRUE;
	}
}
