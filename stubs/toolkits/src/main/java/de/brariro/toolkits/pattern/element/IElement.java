// Stand-in for the toolkits' element (de.brariro.toolkits.pattern.element), written from the project's callers.
package de.brariro.toolkits.pattern.element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

/**
 * An addressable element: a document (a resource holding a root cell) or a cell. An element URI
 * may carry a fragment after '#', whose slices are separated by '.'.
 */
public interface IElement {

	char PATH_SEPERATOR_CHAR = '/';

	/** Tells for each element whether to collect it (bit 1 set) or not. */
	@FunctionalInterface
	interface ElementCollector {
		int collect(IElement element);
	}

	String getName();

	String getUri();

	String getIconId();

	String getHint(String key);

	/** Sets a persistent hint; null removes it. */
	void setHint(String key, String value);

	/** The options kept in a hint, one per line. */
	default Collection<String> getOptionsHint(String key) {
		String v = getHint(key);
		return v != null ? Arrays.asList(v.split("\n")) : new ArrayList<>();
	}

	/** True when the element exists and its content is available. */
	boolean isBound();

	boolean isCell(Class<?> clazz);

	<T> T asCell();

	<T> T asCell(Class<?> clazz);

	boolean hasCell();

	ICell getCell();

	boolean isDocument();

	IDocument asDocument();

	/** True for elements standing for a physical resource (documents). */
	default boolean isBeing() {
		return isDocument();
	}

	default IDocument asBeing() {
		return asDocument();
	}

	IElement getContainer();

	List<? extends IElement> getChildren();

	/** True if the given element contains this one, directly or further up. */
	default boolean isChild(Object container) {
		for (IElement e = getContainer(); e != null; e = e.getContainer())
			if (e == container)
				return true;
		return false;
	}

	/** Loads the content if not yet done (or again if forced) and then calls done. */
	void load(boolean force, Consumer<IElement> done);

	/** Reports loading progress to the element's observers (none headless). */
	default void fireElementLoading(Object progress) {
	}

	/** Reports the end of a load to the element's observers (none headless). */
	default void fireElementLoaded(int result) {
	}

	static boolean hasFragment(String uri) {
		return uri != null && uri.indexOf('#') >= 0;
	}

	static String getFragment(String uri) {
		return hasFragment(uri) ? uri.substring(uri.indexOf('#') + 1) : null;
	}

	static String purgeFragment(String uri) {
		return hasFragment(uri) ? uri.substring(0, uri.indexOf('#')) : uri;
	}

	static boolean hasFragmentSlice(String uri, int index) {
		return getFragmentSlice(uri, index) != null;
	}

	/**
	 * The index-th ';' separated slice of the fragment, or null. Slices hold dots themselves (a
	 * hierarchical id "a.b", a position "1.5us").
	 */
	static String getFragmentSlice(String uri, int index) {
		String f = getFragment(uri);
		if (f == null)
			return null;
		String[] slices = f.split(";", -1);
		return index < slices.length ? slices[index] : null;
	}

	static String getFragmentUri(String uri, String fragment) {
		return fragment == null ? uri : (uri != null ? uri : "") + "#" + fragment;
	}

	static String getFragmentUri(String uri, String[] slices) {
		return getFragmentUri(uri, slices != null ? String.join(";", slices) : null);
	}

	/** A valid element name is not empty and holds no path separator and no '#'. */
	static boolean isValidName(String name) {
		return name != null && !name.trim().isEmpty() && name.indexOf(PATH_SEPERATOR_CHAR) < 0 && name.indexOf('#') < 0;
	}
}
