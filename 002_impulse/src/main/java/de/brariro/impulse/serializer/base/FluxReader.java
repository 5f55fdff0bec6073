/*
 * Parses a flux stream into a record by handing buffered input to a FluxParser. parse first fills
 * the buffer until the parser reports synchronization. It then repeatedly refills the buffer and
 * lets the parser consume entries until the parser finishes, the buffer reports an error or
 * progress is canceled. The parser, the buffer and the synced flag are kept in fields, so a later
 * parse call reuses them and skips synchronization once it has succeeded. Failures surface as
 * ParseExceptions positioned at the number of buffer bytes used.
 */
package de.brariro.impulse.serializer.base;

import de.brariro.impulse.cells.serializer.FluxReaderConfiguration;
import de.brariro.impulse.flux.FluxConfigurationHandler;
import de.brariro.impulse.flux.FluxParser;
import de.brariro.impulse.flux.IFluxHandler;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.serializer.AbstractProducingRecordReader;
import de.brariro.impulse.serializer.AbstractRecordReader;
import de.brariro.impulse.serializer.BinaryParseBuffer;
import de.brariro.impulse.serializer.IParsingRecordReader;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;
import de.brariro.toolkits.pattern.ide.ConfiguredConsoleStream;
import de.brariro.toolkits.pattern.ide.Ide;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.utils.serializer.ParseException;

import java.io.InputStream;

@RegistryAnnotation(annotation = FluxReader.Annotation.class)
public class FluxReader extends AbstractProducingRecordReader {

    private static final String HEAD = "";

    private int version;
    protected BinaryParseBuffer buffer;
    protected FluxParser parser;
    protected IFluxHandler handler;

    /**
     * Becomes true after the first successful synchronization; nothing in this class sets it back
     * to false.
     */
    private boolean synced;

    public FluxReader() {
    }

    public FluxReader(
	    ISerializerDescriptor descriptor,
	    String defaultNamePattern,
	    String[][] formatType,
	    IPropertyModel model,
	    InputStream inputStream) {
	super(descriptor, defaultNamePattern, formatType, model, inputStream);
    }

    public FluxReader(
	    ISerializerDescriptor descriptor,
	    String id,
	    String label,
	    String description,
	    String defaultNamePattern,
	    String[][] formatType,
	    InputStream inputStream) {
	super(descriptor, defaultNamePattern, formatType, getPropertyModel(descriptor, null), inputStream);
    }

    public FluxReader(
	    ISerializerDescriptor descriptor,
	    String id,
	    String label,
	    String description,
	    String defaultNamePattern,
	    String[][] formatType,
	    InputStream inputStream,
	    IFluxHandler handler) {
	super(descriptor, defaultNamePattern, formatType, getPropertyModel(descriptor, null), inputStream);
	this.handler = handler;
    }

    /**
     * True only for the Integer 4096 combined with the exact flux configuration key.
     */
    public static boolean supports(Object type, Object object) {
	if (Integer.valueOf(4096).equals(type) && "impulse.serializer.configuration.flux".equals(object))
	    return true;
	return false;
    }

    public static IPropertyModel getPropertyModel(ISerializerDescriptor descriptor, Object object) {
	return IParsingRecordReader.getPropertyModel(0).add(ConfiguredConsoleStream.getPropertyModel());

    }

    public int isApplicable(String name, String mimeType, String info, ICellSerializer.IInputRequest peer) {
	String value = peer.text(HEAD.length());
	return value != null && value.equals(HEAD) ? 1 : -1;
    }

    @Override
    protected void parse(IProgress progress, InputStream inputStream) throws ParseException {
	new ConfiguredConsoleStream(Ide.DEFAULT_CONSOLE, ConfiguredConsoleStream.logging(getProperties()));
	long started = Utils.millies();
	BinaryParseBuffer buffer = null;
	try {
	    if (getConfiguration() instanceof FluxReaderConfiguration) {
		// A handler passed to the constructor takes precedence; otherwise one is built from a
		// FluxReaderConfiguration, and with any other configuration the handler stays as it is.
		if (handler == null)
		    handler = new FluxConfigurationHandler((FluxReaderConfiguration)getConfiguration());
	    }
	    FluxParser parser = (this.parser == null) ? new FluxParser(this, handler) : this.parser;
	    this.parser = parser;
	    // The 0x80000-byte buffer is created once and cleared on each call, so data left over from
	    // an earlier run is dropped.
	    buffer = (this.buffer == null) ? new BinaryParseBuffer(0x80000) : this.buffer;
	    this.buffer = buffer;
	    buffer.clear();

	    // Stops once synchronized, at end of input, on a buffer error or on cancel; each pass lets
	    // the parser search the newly filled data between begin and end.
	    while (!synced && buffer.fill(inputStream) && !buffer.isError() && ((progress == null) || !progress.isCanceled())) {
		buffer = buffer.begin();
		synced = parser.synchronize(buffer);
		buffer = buffer.end();
		buffer.clean();
	    }

	    // Without synchronization nothing is parsed, but the finally block still reports a buffer
	    // error if one occurred.
	    if (!synced) {
		return;
	    }

	    // the first pass parses what is left in the buffer after synchronization, later passes refill it first
	    boolean dataAvailable = true;
	    while (!parser.isFinished() && !buffer.isError() && ((progress == null) || !progress.isCanceled())
		    && (dataAvailable || buffer.fill(inputStream))) {
		dataAvailable = false;
		synchronized (this) {
		    // Entries are parsed until the buffer stops reporting ok, and each result is passed to
		    // changed; holding this reader's lock keeps other synchronized access out while
		    // entries are added.
		    do {
			buffer = buffer.begin();
			changed(parser.parseEntry(progress, buffer));
			buffer = buffer.end();
		    } while (buffer.isOk());
		}
		if (progress != null) {
		    // Ratio of bytes consumed so far to bytes the stream still reports as available; for
		    // example, 1000 used with 4000 available gives 0.25.
		    double work = 1.0 * buffer.used() / inputStream.available();
		    progress.done(work, false);
		}
		buffer.clean();
	    }
	} catch (Throwable e) {
	    if (!(e instanceof ParseException))
		e = new ParseException(e.getMessage(), e);
	    // The position is the number of buffer bytes used when the failure happened.
	    if (buffer != null)
		((ParseException) e).position = buffer.used();
	    throw (ParseException) e;
	} finally {
	    // A buffer error is raised here even after a normal end, and a throw from finally replaces
	    // any exception already propagating from the catch block.
	    if (buffer != null && buffer.isError()) {
		ParseException e = new ParseException(buffer.getErrorText());
		e.position = buffer.used();
		throw e;
	    }
	}
    }

    public static class Annotation extends AbstractRecordReader.Annotation {

	public static final String id = "de.brariro.impulse.reader.flux";
	public static final String label = I18n.Serializer_FluxReader;
	public static final String description = I18n.Serializer_FluxReader_Description;
	public static final String helpURL = I18n.Serializer_FluxReader_HelpURL;
	/**
	 * Comma-separated regular expressions that match the .recTR, .recTr, .flux and .FLUX
	 * extensions.
	 */
	public static final String defaultNamePattern = "\\.recTR$,\\.recTr$,\\.flux$,\\.FLUX$";
	public static final String formatType = "flux";
	public static final String certificate = "";

    }

}
