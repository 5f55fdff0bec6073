package de.brariro.impulse.serializer;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.cells.record.RecordSignal;
import de.brariro.impulse.samples.ISamplesWriter;
import de.brariro.impulse.samples.ISingleDomainRecordProducer;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;
import de.brariro.toolkits.pattern.element.serializer.IUriStream;
import de.brariro.toolkits.pattern.ide.ConfiguredConsoleStream;
import de.brariro.toolkits.pattern.ide.IConsoleStream;
import de.brariro.toolkits.pattern.ide.Ide;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.scripting.IScripting;
import de.brariro.toolkits.pattern.scripting.Scripting;
import de.brariro.toolkits.utils.serializer.ParseException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The base of readers whose signals share one domain: once initRecord(name, domain) has run,
 * every signal added uses that domain, and open and close bracket the written range of all
 * signals of the reader. A reader whose descriptor provides a script runs it through
 * {@link #assertScripting()}.
 */
public abstract class AbstractSingleDomainRecordReader extends AbstractProducingRecordReader implements ISingleDomainRecordProducer {

	private IDomainBase domainBase = DomainBases.Unknown;
	private boolean singleDomain;
	protected boolean opened;
	protected boolean closed;

	/** The older name of the reader's preference, which gives its configurations; null when there is none. */
	protected IRegistryObject.Preference preferences;

	private IScripting scripting;
	/** A failure of the script, set while it runs. */
	protected ParseException parseException;

	public AbstractSingleDomainRecordReader() {
	}

	public AbstractSingleDomainRecordReader(ISerializerDescriptor descriptor, String id, String[][] table, IPropertyModel model, InputStream in) {
		super(descriptor, id, table, model, in);
	}

	/**
	 * The older form: a reader of the registered id, its properties those of the class's
	 * getPropertyModel() with the values of its preference.
	 */
	public AbstractSingleDomainRecordReader(String id, InputStream in) {
		super(Elements.serializers.get(id), id, null, null, in);
		properties = Registry.invoke(getClass(), "getPropertyModel", new Class<?>[0], new Object[0], null);
		if (properties != null)
			properties.setTotal(table);
		preferences = descriptor != null ? descriptor.getPreferences() : null;
	}

	/** Tells what the head of an input is: the bytes, their count and the charset name of the input (or null). */
	public interface IDetector {
		Object detect(byte[] head, int length, String charset);
	}

	/**
	 * What the detector makes of the first bytes (at most sniff) of the input, which is then read
	 * again from its start; null when the input can't be read so.
	 */
	protected Object detect(InputStream in, int sniff, IDetector detector) {
		String charset = in instanceof IUriStream ? ((IUriStream) in).getCharSet() : null;
		if (in == this.in && !in.markSupported())
			in = this.in = new BufferedInputStream(in);
		try {
			in.mark(sniff);
			byte[] head = in.readNBytes(sniff);
			in.reset();
			return detector.detect(head, head.length, charset);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Flushes the written samples up to the current position.
	 */
	public ICover flush() {
		return doFlush(current());
	}

	/**
	 * Flushes the written samples up to position; gives the cover.
	 */
	protected ICover doFlush(long position) {
		changed(3, position);
		doFlush((producer, cover, changed) -> {
		});
		return cover;
	}

	/** The properties of the reader: console logging. */
	public static IPropertyModel getPropertyModel(IRegistryObject descriptor, Object context) {
		return IParsingRecordReader.getPropertyModel(0).add(ConfiguredConsoleStream.getPropertyModel());
	}

	@Override
	public void initRecord(String name, IDomainBase domain) {
		initRecord(name);
		this.domainBase = domain;
		singleDomain = true;
	}

	@Override
	public IRecord.Signal addSignal(ICell parent, String name, String description, String tags, int type, int scale, String format) {
		return addSignal(parent, name, description, tags, type, scale, format, domainBase);
	}

	@Override
	public IRecord.Signal addSignal(ICell parent, String name, String description, String tags, int type, int scale, String format, IDomainBase base) {
		return addSignal(parent, name, description, tags, type, scale, format, base, false);
	}

	@Override
	public IRecord.Signal addSignal(ICell parent, String name, String description, String tags, int type, int scale, String format, IDomainBase base, boolean separate) {
		return opened(ISingleDomainRecordProducer.super.addSignal(parent, name, description, tags, type, scale, format, singleDomain ? domainBase : base, separate));
	}

	/** A signal added between open and close is opened at the current position. */
	private IRecord.Signal opened(IRecord.Signal signal) {
		if (singleDomain && opened && !closed && current != null)
			getWriter(signal).open(current);
		return signal;
	}

	@Override
	public boolean open(long start) {
		// Opens at most once; opened is set only after every writer opened.
		if (!singleDomain || opened)
			return false;
		current = start;
		for (ISamplesWriter<?> writer : writers())
			if (!writer.open(start))
				return false;
		opened = true;
		return true;
	}

	@Override
	public boolean open(long start, long end) {
		return open(start, end, 0);
	}

	@Override
	public boolean open(long start, long end, int id) {
		if (!singleDomain || opened)
			return false;
		current = start;
		opened = true;
		for (ISamplesWriter<?> writer : writers())
			if (!writer.open(start, end, id, null))
				return false;
		return true;
	}

	@Override
	public boolean close(long end) {
		if (!singleDomain || closed)
			return false;
		closed = true;
		for (ISamplesWriter<?> writer : writers())
			writer.close(end);
		return true;
	}

	/** The writers of the signals this reader added. */
	protected Iterable<ISamplesWriter<?>> writers() {
		return () -> base.getTribe(false, RecordSignal.class).stream().filter(c -> c.getData("producer") == this)
				.<ISamplesWriter<?>>map(c -> c.getData("writer")).filter(w -> w != null).iterator();
	}

	// === scripting ===

	/** Declares what reader scripts see besides the reader itself. */
	public static void provideToScriptContext(IScriptContextProvider.IScriptContextInterface isci) {
		isci.addSymbol("console", IConsoleStream.class);
	}

	/**
	 * Sets the symbols of the reader's script and keeps its failures as parse exception.
	 */
	public void initScripting(IScripting.IScriptInitInterface isii, boolean force) {
		isii.setSymbol("console", new ConfiguredConsoleStream(Ide.DEFAULT_CONSOLE, ConfiguredConsoleStream.logging(getProperties())));
		isii.onException(e -> parseException = new ParseException(e.getMessage(), e));
	}

	/** The scripting of the reader's descriptor, made once; null if it provides no script. */
	public IScripting assertScripting() {
		if (scripting == null && descriptor instanceof IScriptContextProvider)
			scripting = Scripting.create((IScriptContextProvider) descriptor, getLabel(), i -> initScripting(i, true));
		return scripting;
	}

	/** How well a scripted reader applies: told by its name patterns. */
	protected int scriptedIsApplicable(String name, String contentType, String info, ICellSerializer.IInputRequest request) {
		return super.isApplicable(name, contentType, info, request);
	}
}
