// Stand-in for the toolkits' reader adaptor preference (de.brariro.toolkits.pattern.element.adaptor), written from the project's callers.
package de.brariro.toolkits.pattern.element.adaptor;

import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

/**
 * The preference of an adaptor that feeds a reader: it names the reader (serializer id) to use.
 */
public abstract class AbstractCellReaderAdaptorPreference extends AbstractMultitonCellAdaptorPreference {

	public String serializer;

	/** Name, description, enabled, the reader and the property values. */
	public static ITlkControlProvider getControls() {
		return new Controls(null) {
			@Override
			protected void fillSection2() {
				fillInformationSelector(container(), field("serializer"), cols(), 0, Elements.serializers.select(null, true, true, null, true, false), "No reader", null,
						defaultOnEdit, defaultOnClear, "Reader");
				super.fillSection2();
			}
		};
	}
}
