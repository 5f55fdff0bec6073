// Stand-in for the toolkits' located stream (de.brariro.toolkits.pattern.element.serializer), written from the project's callers.
package de.brariro.toolkits.pattern.element.serializer;

import java.net.URI;

/**
 * An input stream that knows where it comes from and, if known, its character set.
 */
public interface IUriStream {

	URI getLocation();

	String getCharSet();
}
