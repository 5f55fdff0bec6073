// Stand-in for the toolkits' cell (de.brariro.toolkits.pattern.element), written from the project's callers.
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.provider.IContext;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A node of a cell tree: a named element with public fields (its persistent values), children,
 * transient data and persistent hints.
 * <p>
 * Cell URIs: a cell's path is the names from the root down, each after a '/' ("/scope/signal");
 * the root's path is empty. A relative URI is "ref/path": ref names a base cell that an
 * {@link IBaseListener} resolves, and path walks down from it.
 */
public interface ICell extends IElement {

	/** Tells for each cell whether to collect (or remove) it (bit 1 set) or not. */
	@FunctionalInterface
	interface CellCollector {
		int collect(ICell cell);
	}

	/** Resolves the base of a relative cell URI. */
	@FunctionalInterface
	interface IBaseListener {
		ICell getBaseObject(String basePath, ICell definition, IContext context);
	}

	/** True if a property model request (a context) is for the named field. */
	static boolean IS_PROPERTYMODEL_CONTEXT(Object context, String field) {
		return context instanceof Field ? ((Field) context).getName().equals(field) : field.equals(context);
	}

	/** The cell type (see {@link CellAnnotation}). */
	String getType();

	void setName(String name);

	boolean hasName();

	String getLabel();

	String getDescription();

	String getId();

	// === tree ===

	ICell getCellContainer();

	/** All containers, nearest first, that are instances of the class (all if null). */
	List<ICell> getCellContainers(Class<?> clazz);

	/** The nearest container that is an instance of the class, or null. */
	<T> T getContainer(Class<?> clazz);

	/** The document holding the root of this tree, or null. */
	<T> T getDocumentContainer();

	@Override
	List<ICell> getChildren();

	<T extends ICell> List<T> getChildren(Class<? extends T> clazz);

	boolean hasChildren();

	boolean hasChildren(Class<?> clazz);

	ICell getChild(String name);

	/** The first child of the given name that is an instance of the class (any if null). */
	ICell getChild(String name, Class<?> clazz);

	ICell getChildByName(String name);

	ICell getChildByName(String name, Class<?> clazz);

	/** Appends the child (taking it from its former container) and returns it. */
	<T extends ICell> T addChild(T child);

	void insertChild(ICell child, int index);

	void extractChild(ICell child);

	/** Removes every child the filter collects (all if null). */
	void removeAllChildren(CellCollector filter);

	/** The name, or the name with a number appended so no child has it yet. */
	String uniqueChildName(String name);

	/** All descendants in depth-first order, with this cell first if self. */
	List<ICell> getTribe(boolean self);

	<T extends ICell> List<T> getTribe(boolean self, Class<? extends T> clazz);

	/** Adds to the list every cell of the tribe (this one included) the collector collects. */
	@SuppressWarnings("rawtypes")
	void collectTribe(List list, ElementCollector collector);

	@SuppressWarnings("rawtypes")
	void collectTribe(List list, CellCollector collector);

	// === uris ===

	String getCellUri();

	/** The URI relative to base (a container): ref followed by the path below base. */
	String getCellUri(Object base, String ref);

	/** Resolves a URI from the root of this tree; null unless an instance of the class. */
	<T> T get(String uri, Class<?> clazz);

	/** Resolves a relative URI; the listener (an {@link IBaseListener}) gives the base cell for its ref. */
	<T> T get(String uri, Object listener, IContext context, Class<?> clazz);

	// === values ===

	<T> T getValue(String field, Class<T> type);

	void setValue(String field, Object value);

	int getValueAsInt(String field);

	/** True if the field may be edited. */
	boolean isFieldEnabled(Field field);

	/** The property model of a field holding a property table, filled with its values. */
	IPropertyModel getValueAsPropertyModel(String field);

	/** The property model for a context (usually a field name); null if none. */
	IPropertyModel getPropertyModel(ICell source, Object context);

	<T> T getData(String key);

	void setData(String key, Object value);

	<T> T getHint(String key, Object def);

	Object clone();

	/** A copy without container; with its children copied if deep. */
	Object clone(boolean deep);
}
