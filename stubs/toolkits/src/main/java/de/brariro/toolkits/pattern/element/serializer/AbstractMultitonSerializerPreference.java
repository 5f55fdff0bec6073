// Stand-in for the toolkits' serializer preference (de.brariro.toolkits.pattern.element.serializer), written from the project's callers.
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.preferences.registry.AbstractMultitonDescriptorPreference;
import de.brariro.toolkits.pattern.preferences.registry.AbstractPreferenceConfiguration;
import de.brariro.toolkits.ui.controller.base.TextBoxController;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

import java.io.InputStream;

/**
 * A preference cell that registers a serializer (one of many of its kind): the serializer class,
 * the type of the root cell it reads, the file name pattern it applies to, its format type and
 * property values.
 */
public abstract class AbstractMultitonSerializerPreference extends AbstractMultitonDescriptorPreference<ICellSerializer> implements ISerializerDescriptor {

	public String namePattern;
	public String formatType;

	@Override
	public abstract Class<? extends ICellSerializer> getClazz();

	/** The type of the root cell the serializer reads. */
	public abstract String getCellType();

	@Override
	public boolean isReader() {
		return getClazz() != null && ICellSerializer.ICellReader.class.isAssignableFrom(getClazz());
	}

	@Override
	public ICellSerializer.ICellReader newInstance(InputStream in) {
		return isReader() ? Elements.serializers.newInstance(getId(), getLabel(), null, getCellType(), null, in) : null;
	}

	/** A named set of property values for the serializer. */
	public abstract static class AbstractMultitonSerializerConfiguration extends AbstractPreferenceConfiguration {

		/** Name, description and the property values. */
		public static ITlkControlProvider getControls() {
			return new AbstractPreferenceConfiguration.Controls(AbstractMultitonSerializerConfiguration.class) {
				@Override
				protected void fillSection2() {
					fillPropertyTabFolder(container(), field("properties"), cols(), cols(), 1, new String[0]);
				}
			};
		}
	}

	public abstract static class Controls extends AbstractControlProvider {

		public Controls(Class<? extends ICell> cellClass) {
			super(cellClass);
		}

		@Override
		protected boolean fillThis() {
			fillNameDescriptionEnable(true, true);
			fillSection2();
			fillSection5();
			return true;
		}

		/** The name pattern of the files the serializer applies to. */
		protected void fillSection2() {
			tlk().addText(container(), new TextController(editor(), field("namePattern")), tlk().ld(cols(), 524288, 0), 1048577, new String[0]);
		}

		/** The property values. */
		protected void fillSection5() {
			fillPropertyTabFolder(container(), field("properties"), cols(), cols(), 1, new String[0]);
		}

		/** An editor for a script field, followed by the values of its properties field. */
		protected void fillScriptControls(Object container, Object script, Object properties, Object layout, int style, String[] labels) {
			tlk().addTextBox(container, new TextBoxController(editor(), script), layout, style, labels);
			fillPropertyTabFolder(container, properties, cols(), cols(), 1, new String[0]);
		}
	}
}
