// Stand-in for the toolkits' serializer preference (de.brariro.toolkits.pattern.element.serializer), written from the project's callers.
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.preferences.registry.AbstractPreferenceConfiguration;
import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonDescriptorPreference;
import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonPreference;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The preference of a built-in serializer (one per serializer); its children are configurations.
 */
@CellAnnotation(id = SingletonSerializerPreference.TYPE, dynamicChildOf = "impulse.serializer", dynamicChildren = SingletonSerializerPreference.DefaultSerializerConfiguration.TYPE)
public class SingletonSerializerPreference extends AbstractSingletonDescriptorPreference<ICellSerializer> {

	public static final String TYPE = "serializer.preference";

	/** Its children of the class, then the reader configurations beside it below the root that support its serializer. */
	@Override
	public <T extends ICell> List<T> getConfigurations(Class<? extends T> clazz) {
		List<T> list = new ArrayList<>(getChildren(clazz));
		ICell root = getCellContainer();
		if (root != null)
			for (AbstractSerializerCell.AbstractReaderConfiguration c : root.getChildren(AbstractSerializerCell.AbstractReaderConfiguration.class))
				if (clazz.isInstance(c) && c.supports(getId()))
					list.add((T) c);
		return list;
	}

	/** Label, id, description, enabled and help, and the property values. */
	public static ITlkControlProvider getControls() {
		return new AbstractSingletonPreference.Controls(SingletonSerializerPreference.class) {
		};
	}

	/** A named set of property values for the serializer. */
	@CellAnnotation(id = DefaultSerializerConfiguration.TYPE)
	public static class DefaultSerializerConfiguration extends AbstractPreferenceConfiguration {

		public static final String TYPE = "serializer.configuration.default";

		/** Name, description and the property values. */
		public static ITlkControlProvider getControls() {
			return new AbstractPreferenceConfiguration.Controls(DefaultSerializerConfiguration.class) {
				@Override
				protected void fillSection2() {
					fillPropertyTabFolder(container(), field("properties"), cols(), cols(), 1, new String[0]);
				}
			};
		}
	}
}
