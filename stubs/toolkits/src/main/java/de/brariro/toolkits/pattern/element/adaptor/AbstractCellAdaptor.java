// Stand-in for the toolkits' cell adaptor base (de.brariro.toolkits.pattern.element.adaptor), written from the project's callers.
package de.brariro.toolkits.pattern.element.adaptor;

import de.brariro.toolkits.pattern.element.producer.AbstractCellProducer;
import de.brariro.toolkits.pattern.properties.IPropertyModel;

/**
 * The base of adaptors: a producer whose descriptor is an adaptor descriptor and whose settings
 * may come from its preference cell.
 */
public abstract class AbstractCellAdaptor extends AbstractCellProducer implements ICellAdaptor {

	public AbstractCellAdaptor() {
	}

	public AbstractCellAdaptor(ICellAdaptorDescriptor descriptor, String id, String name, String[][] table, IPropertyModel properties) {
		super(descriptor, id, name, table, properties);
	}

	/** The adaptor's preference cell if it is of the given class, else null. */
	@SuppressWarnings("unchecked")
	protected <T> T getPreferences(Class<T> clazz) {
		Object p = descriptor != null ? descriptor.getPreferences() : null;
		return clazz.isInstance(p) ? (T) p : null;
	}
}
