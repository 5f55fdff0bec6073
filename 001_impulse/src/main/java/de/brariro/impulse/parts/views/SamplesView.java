/*
 * Binds the generic sample view to samples view columns and configurations. The registry finds the
 * part by its annotation id, and getActiveConfiguration picks the configuration that the part
 * preference's hint names, falling back to a built-in default.
 */
package de.brariro.impulse.parts.views;

import de.brariro.impulse.cell.parts.SamplesViewColumn;
import de.brariro.impulse.cell.parts.SamplesViewConfiguration;
import de.brariro.impulse.parts.IImpulsePart;
import de.brariro.impulse.ui.i18n.I18n;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.part.ITlkPartDescriptor;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

/**
 * The samples view part, as far as its configurations need it: it takes samples view
 * configurations and picks the active one.
 */
@RegistryAnnotation(annotation = SamplesView.Annotation.class)
public class SamplesView extends AbstractSampleView<SamplesViewColumn> {

	public static class Annotation {
		public static final String id = "de.brariro.impulse.parts.samples";
	}

	/**
	 * The fallback configuration, used when the part has no preference or when the named
	 * configuration is missing or of another type.
	 */
	SamplesViewConfiguration defaultConfiguration = new SamplesViewConfiguration();

	public SamplesView(ITlkPartContainer parent, int style) {
		super(parent, style);
	}

	public SamplesView() {
	}

	/**
	 * True only for the configuration support type paired with the samples view configuration
	 * type; any other pair, including a null one, gives false.
	 */
	public static boolean supports(Object type, Object subType) {
		return Integer.valueOf(IImpulsePart.SUPPORT_CONFIGURATION).equals(type) && SamplesViewConfiguration.TYPE.equals(subType);
	}

	@Override
	public SamplesViewConfiguration getActiveConfiguration() {
		ITlkPartDescriptor.Preference p = getPreferences();
		// The hint is keyed by the part id and defaults to General_Default, so a preference
		// without a hint selects the configuration named Default, which open adds when it is
		// absent.
		IRegistryObject.Configuration c = p != null ? getConfiguration((String) p.getHint(getId(), I18n.General_Default)) : null;
		return c instanceof SamplesViewConfiguration ? (SamplesViewConfiguration) c : defaultConfiguration;
	}

	@Override
	public String getConfigurationCellType() {
		return SamplesViewConfiguration.TYPE;
	}
}
