/*
 * A Closeable exposing an input stream, unwrapped by stream serializer adapters.
 */
package de.brariro.impulse.samples.adaptors.old;

import java.io.Closeable;
import java.io.InputStream;

public abstract class IClosableInputStreamProvider implements Closeable {
	abstract public InputStream getInputStream();
}
