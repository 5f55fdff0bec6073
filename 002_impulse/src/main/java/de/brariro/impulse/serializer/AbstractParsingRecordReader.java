package de.brariro.impulse.serializer;

import de.brariro.impulse.samples.ISamplesWriter;

import java.io.InputStream;

/**
 * The older base of readers that parse their input into scopes and signals of their own domains
 * (one initRecord(name), addScope, addSignal with a domain base per signal).
 */
public abstract class AbstractParsingRecordReader extends AbstractSingleDomainRecordReader {

	/**
	 * The writers of the signals this reader added, e.g. to close them all after a failure.
	 */
	protected final Iterable<ISamplesWriter<?>> writers = writers();

	public AbstractParsingRecordReader() {
	}

	public AbstractParsingRecordReader(String id, InputStream in) {
		super(id, in);
	}
}
