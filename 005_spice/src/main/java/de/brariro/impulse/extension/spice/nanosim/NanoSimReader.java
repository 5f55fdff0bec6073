/*
 * Recognizes NanoSim output files, ".out" by name (a missing name passes) with "NanoSim" in their
 * first bytes, and supplies a property model with an empty "path" and a "command" defaulting to
 * "sp2sp -t nsout %f"; all reading is inherited from AbstractSp2SpReader.
 */
package de.brariro.impulse.extension.spice.nanosim;

import de.brariro.impulse.extension.spice.AbstractSp2SpReader;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;

import java.io.InputStream;

public class NanoSimReader extends AbstractSp2SpReader {

	public NanoSimReader() {
		super();
	}

	public NanoSimReader(String id, InputStream stream) {
		super(id, stream);
	}

	/**
	 * The service class is ignored; each call builds a fresh model.
	 */
	public static IPropertyModel getPropertyModel(Class serviceClass) {
		return getPropertyModel();
	}

	public static IPropertyModel getPropertyModel() {
		return new PropertyModel().add("path", "", "Path", null, null).add(
				"command", "sp2sp -t nsout %f", "Command", null, null);
	}

	protected int isApplicable(String fileName, String contentType) {
		if (fileName != null && !fileName.endsWith(".out"))
			return -1;

		return 100;
	}

	protected int isApplicable(byte[] start) {
		if (!new String(start).contains("NanoSim"))
			return -1;

		return 0;
	}

}
