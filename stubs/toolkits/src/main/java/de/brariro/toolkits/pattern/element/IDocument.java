// Stand-in for the toolkits' document (de.brariro.toolkits.pattern.element), written from the project's callers.
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.pattern.threading.IProgress;

import java.io.InputStream;

/**
 * An element standing for a resource (a file, an url, bytes) and holding its root cell once
 * loaded.
 */
public interface IDocument extends IElement {

	/** The resource: a File, a URL or a byte array. */
	Object getResource();

	/** Opens the resource for reading, or null if that fails. */
	InputStream getResourceStream(IProgress progress);

	/** The root cell if it is of the given class (any class if null). */
	<T> T getCell(Class<?> clazz);

	void setCell(ICell cell);
}
