/*
 * Stores each non-blank line of a text stream as a text sample on a single millisecond-based
 * signal, stamped with the time elapsed since parsing started. After setting up the record and
 * opening it at index 0, parse reads lines until end of input or cancel. It calls changed for each
 * stored line and flushes progress every hundred lines, then closes the record.
 */
package de.brariro.impulse.serializer.base;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.ITextSamplesWriter;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.impulse.serializer.AbstractRecordReader;
import de.brariro.impulse.serializer.AbstractSingleDomainRecordReader;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;
import de.brariro.toolkits.pattern.ide.ConfiguredConsoleStream;
import de.brariro.toolkits.pattern.ide.Ide;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.utils.serializer.ParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

@RegistryAnnotation(annotation = LineReader.Annotation.class)
/**
 * A reader implementation for flat line based files
 */
public class LineReader extends AbstractSingleDomainRecordReader {

    /**
     * Starts at 1 and counts stored lines only, so skipped blank lines are not included in the
     * position reported with a ParseException.
     */
    private int linesProcessed;
    private IRecord.Signal signal;
    private long started;

    public LineReader() {
    }

    public LineReader(
	    ISerializerDescriptor descriptor,
	    String id,
	    String name,
	    String pattern,
	    String defaultNamePattern,
	    String[][] sampleFormat,
	    InputStream inputStream) {
	super(descriptor, defaultNamePattern, sampleFormat, getPropertyModel(descriptor, null), inputStream);
    }

    protected int isApplicable(String name, String mimeType) {
	return -1;
    }

    @Override
    protected void parse(IProgress progress, InputStream inputStream) throws ParseException {
	// An InputStreamReader without a charset decodes with the platform default charset.
	BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

	try {
	    new ConfiguredConsoleStream(Ide.DEFAULT_CONSOLE, ConfiguredConsoleStream.logging(getProperties()));

	    started = Utils.millies();

	    initRecord("Lines", TimeBase.ms);

	    signal = addSignal(base, "Lines", null, null, 4, -1, ISamples.FORMAT_DEFAULT);

	    changed(4);

	    linesProcessed = 1;
	    long index = 0;
	    open(index);
	    changed(2, index);

	    int c = 0;
	    String line;
	    while (((line = br.readLine()) != null) && ((progress == null) || !progress.isCanceled())) {

		// Lines made only of whitespace are skipped before timing or counting.
		if (line.trim().isEmpty())
		    continue;

		long time = Utils.millies() - started;
		((ITextSamplesWriter) getWriter(signal)).write(time, false, line);

		linesProcessed++;

		changed(3, time);

		// c is tested before it is incremented, so flushing happens on the 1st, 101st, 201st
		// stored line and so on.
		if (c++ % 100 == 0)
		    flushAndSetProgress(progress);
	    }

	    // Reached only when the loop ends without an exception; on failure the record is not
	    // closed here, only the reader is.
	    close(current() + 1);
	    changed(0, current() + 1);

	} catch (Throwable e) {
	    throw new ParseException(linesProcessed, e.getMessage(), e);
	} finally {
	    try {
		// Closing the BufferedReader also closes the wrapped input stream.
		br.close();
	    } catch (IOException e) {
		// IGNORE
	    }
	}
    }

    public static class Annotation extends AbstractRecordReader.Annotation {

	public static final String id = "de.brariro.impulse.reader.line";
	public static final String label = I18n.Serializer_LineReader;
	public static final String description = I18n.Serializer_LineReader_Description;
	public static final String helpURL = I18n.Serializer_LineReader_HelpURL;
	public static final String defaultNamePattern = "";
	public static final String formatType = "";
	public static final String certificate = "";

    }

}
