/*
 * Records the raw bytes of an input stream as one binary signal on a millisecond time base. parse
 * sets up a record with a single signal and opens it at index 0. It then reads the stream in
 * chunks of at most 16 bytes, writes each chunk with the time elapsed since start, and calls
 * changed after every chunk. The loop stops at end of stream or when progress is canceled, and the
 * record and the stream are closed after success, cancel or failure alike.
 */
package de.brariro.impulse.serializer.base;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.IBinarySamplesWriter;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.impulse.serializer.AbstractRecordReader;
import de.brariro.impulse.serializer.AbstractSingleDomainRecordReader;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.utils.serializer.ParseException;

import java.io.IOException;
import java.io.InputStream;

@RegistryAnnotation(annotation = ByteBlockReader.Annotation.class)
public class ByteBlockReader extends AbstractSingleDomainRecordReader {

    /**
     * Starts at 1 and grows by each chunk's length, and it is reported as the position of a
     * ParseException; after two full 16-byte chunks it is 33.
     */
    private int bytesProcessed;
    private IRecord.Signal signal;
    private long started;

    public ByteBlockReader() {
    }

    public ByteBlockReader(
	    ISerializerDescriptor descriptor,
	    String id,
	    String name,
	    String pattern,
	    String defaultNamePattern,
	    String[][] sampleFormat,
	    InputStream inputStream) {
	super(descriptor, defaultNamePattern, sampleFormat, getPropertyModel(descriptor, null), inputStream);
    }

    /**
     * Returns -1 for every name and MIME type, the same value the other readers here use for a
     * non-match.
     */
    protected int isApplicable(String name, String mimeType) {
	return -1;
    }

    @Override
    protected void parse(IProgress progress, InputStream inputStream) throws ParseException {
	try {
	    initRecord("Bytes", TimeBase.ms);
	    signal = addSignal(base, "Bytes", null, null, 6, -1, ISamples.FORMAT_DEFAULT);

	    changed(4);

	    bytesProcessed = 1;
	    started = Utils.millies();

	    long index = 0;
	    open(index);
	    changed(2, index);

	    byte[] buffer = new byte[16];
	    int rd;
	    while (((rd = inputStream.read(buffer)) >= 0) && ((progress == null) || !progress.isCanceled())) {

		if (rd <= 0)
		    continue;

		// shrink the buffer so that only the bytes read are written
		if (rd < buffer.length) {
		    // The replacement buffer keeps its smaller size for every later read: after a 5-byte
		    // read, each further chunk holds at most 5 bytes.
		    byte[] buffer2 = new byte[rd];
		    System.arraycopy(buffer, 0, buffer2, 0, rd);
		    buffer = buffer2;
		}

		long time = Utils.millies() - started;
		((IBinarySamplesWriter) getWriter(signal)).write(Utils.millies() - started, false, buffer);

		bytesProcessed += rd;

		changed(3, time);

	    }

	} catch (Throwable e) {
	    // Any Throwable from setup, reading or writing becomes a ParseException that carries
	    // bytesProcessed.
	    throw new ParseException(bytesProcessed, e.getMessage(), e);
	} finally {

	    // A failure while closing the stream is ignored, so it cannot replace a ParseException
	    // already being thrown.
	    close(current() + 1);
	    try {
		inputStream.close();
	    } catch (IOException e) {
		// IGNORE
	    }
	}
    }

    public static class Annotation extends AbstractRecordReader.Annotation {

	public static final String id = "de.brariro.impulse.reader.bytes";
	public static final String label = I18n.Serializer_ByteBlockReader;
	public static final String description = I18n.Serializer_ByteBlockReader_Description;
	public static final String helpURL = I18n.Serializer_ByteBlockReader_HelpURL;
	public static final String defaultNamePattern = "";
	public static final String formatType = "";
	public static final String certificate = "";

    }

}
