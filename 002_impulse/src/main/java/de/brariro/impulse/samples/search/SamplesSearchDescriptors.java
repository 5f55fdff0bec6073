/*
 * Registry of samples search descriptors that the AbstractRegisteredDescriptors base builds from
 * the given registry id, with SamplesSearchDescriptor as the descriptor class. Lookups strip the
 * uri fragment first; getConfiguration then uses that fragment to pick a configuration from the
 * descriptor's preferences.
 */
package de.brariro.impulse.samples.search;

import de.brariro.impulse.samples.ISamplesSearch;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.registry.AbstractRegisteredDescriptors;
import de.brariro.toolkits.pattern.registry.IRegistryObject;

/**
 * The registered samples searches. A uri is a search id, with a fragment naming one of its
 * configurations.
 */
public class SamplesSearchDescriptors extends AbstractRegisteredDescriptors<ISamplesSearchDescriptor, ISamplesSearch> {

	public SamplesSearchDescriptors() {
		super("de.brariro.impulse.samples.search", SamplesSearchDescriptor.class, true, false, new String[] { "search" });
	}

	@Override
	public ISamplesSearchDescriptor get(String id) {
		id = IElement.purgeFragment(id);
		// In shadow mode, ids that are not valid names are resolved from the preferences as
		// Preference descriptors instead of the registry.
		if (preferences != null && shadowMode && !IElement.isValidName(id))
			return preferences.get(id, ISamplesSearchDescriptor.Preference.class);
		else
			return super.get(id);
	}

	/**
	 * The configuration named by the fragment of uri.
	 */
	public IRegistryObject.Configuration getConfiguration(String uri) {
		ISamplesSearchDescriptor descriptor = get(uri);
		IRegistryObject.Preference preference = descriptor != null ? descriptor.getPreferences() : null;
		// Null when no descriptor is found or it has no preferences; getConfiguration is then
		// never called.
		return preference != null ? preference.getConfiguration(IElement.getFragment(uri)) : null;
	}

	public IElement getPreferences(String id) {
		ISamplesSearchDescriptor descriptor = get(id);
		// The cast relies on the preferences object also being an IElement.
		return descriptor != null ? (IElement) descriptor.getPreferences() : null;
	}
}
