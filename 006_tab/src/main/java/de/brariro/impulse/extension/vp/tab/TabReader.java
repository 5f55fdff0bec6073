/*
 * Reader that adds only constructors and inherits all reading behavior from AbstractTabularReader.
 */
package de.brariro.impulse.extension.vp.tab;

import de.brariro.impulse.serializer.AbstractTabularReader;

import java.io.InputStream;

public class TabReader extends AbstractTabularReader{

	public TabReader() {
	}

	/**
	 * Hands the id and stream straight to the superclass constructor.
	 */
	public TabReader(String id, InputStream open) {
		super(id, open);
	}

}
