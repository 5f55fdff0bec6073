// Stand-in for the toolkits' serializer preference (de.brariro.toolkits.pattern.element.serializer), written from the project's callers.
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.preferences.registry.AbstractPreferenceConfiguration;
import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonDescriptorPreference;

/**
 * The preference of a built-in serializer (one per serializer); its children are configurations.
 */
@CellAnnotation(id = SingletonSerializerPreference.TYPE, dynamicChildOf = "impulse.serializer", dynamicChildren = SingletonSerializerPreference.DefaultSerializerConfiguration.TYPE)
public class SingletonSerializerPreference extends AbstractSingletonDescriptorPreference<ICellSerializer> {

	public static final String TYPE = "serializer.preference";

	/** A named set of property values for the serializer. */
	@CellAnnotation(id = DefaultSerializerConfiguration.TYPE)
	public static class DefaultSerializerConfiguration extends AbstractPreferenceConfiguration {

		public static final String TYPE = "serializer.configuration.default";
	}
}
