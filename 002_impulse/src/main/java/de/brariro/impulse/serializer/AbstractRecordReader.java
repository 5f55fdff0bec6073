package de.brariro.impulse.serializer;

import de.brariro.impulse.cells.preferences.ImpulseLicenses;
import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.producer.AbstractCellProducer;
import de.brariro.toolkits.pattern.element.serializer.AbstractMultitonSerializerPreference;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.utils.serializer.ParseException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * The base of record readers: a producer that reads its input stream into a record. Its
 * properties are the values it was made with, else those of its preference; whether it applies to
 * an input is told by the name (against its name pattern) and the head of the input.
 */
public abstract class AbstractRecordReader extends AbstractCellProducer implements IRecordReader {

	protected InputStream in;

	public AbstractRecordReader() {
	}

	public AbstractRecordReader(ISerializerDescriptor descriptor, String id, String[][] table, IPropertyModel model, InputStream in) {
		super(descriptor, id, null, table != null ? table : preferenceProperties(descriptor), model);
		this.in = in;
	}

	private static String[][] preferenceProperties(IRegistryObject descriptor) {
		IRegistryObject.Preference p = descriptor != null ? descriptor.getPreferences() : null;
		return p != null ? p.getProperties() : null;
	}

	public IRegistryDescriptor<?> getDescriptor() {
		return descriptor;
	}

	public IPropertyModel getProperties() {
		return properties;
	}

	/**
	 * The configuration the reader was made for, else the one of the preference whose properties
	 * the reader was made with, or null.
	 */
	public IRegistryObject.Configuration getConfiguration() {
		if (configuration != null)
			return configuration;
		IRegistryObject.Preference p = descriptor != null ? descriptor.getPreferences() : null;
		if (p != null && table != null)
			for (IRegistryObject.Configuration c : p.getConfigurations(IRegistryObject.Configuration.class))
				if (Arrays.deepEquals(table, c.getProperties()))
					return c;
		return null;
	}

	/**
	 * Negative if the reader does not apply to the input, else how well: the sum of what the name
	 * and content type and what the head of the input tell.
	 */
	@Override
	public int isApplicable(String name, String contentType, String info, ICellSerializer.IInputRequest request) {
		int byName = isApplicable(name, contentType);
		byte[] head = byName >= 0 && request != null ? request.bytes(4096) : null;
		int byHead = head != null ? isApplicable(head) : 0;
		return byName < 0 || byHead < 0 ? -1 : byName + byHead;
	}

	/**
	 * 1 if the name matches one of the (comma separated) name patterns of the reader, -1 if it
	 * matches none, 0 without patterns.
	 */
	protected int isApplicable(String name, String contentType) {
		String patterns = descriptor instanceof AbstractMultitonSerializerPreference ? ((AbstractMultitonSerializerPreference) descriptor).namePattern
				: Registry.annotation(getClass(), "defaultNamePattern");
		if (Utils.isEmpty(patterns) || name == null)
			return 0;
		for (String p : Utils.decommarize(patterns))
			if (!p.isEmpty() && Pattern.compile(p).matcher(name).find())
				return 1;
		return -1;
	}

	/** What the head of the input tells: negative if the reader does not apply; 0 here. */
	protected int isApplicable(byte[] head) {
		return 0;
	}

	/**
	 * TRUE if the reader may run: it needs no licence (its certificate is empty) or a valid
	 * licence accepts its certificate; else null.
	 */
	protected Object isLicensed() {
		return ImpulseLicenses.isLicensed(Registry.annotation(getClass(), "certificate"));
	}

	/** Leaves the failure as an error message on the record, with its position and snippet. */
	protected void addParseExceptionMessage(Throwable e) {
		ParseException p = e instanceof ParseException ? (ParseException) e : null;
		List<String> info = new ArrayList<>();
		if (p != null && p.position >= 0)
			info.addAll(List.of(I18n.General_Position, String.valueOf(p.position)));
		if (p != null && p.snippet != null)
			info.addAll(List.of(I18n.General_Value, p.snippet));
		addMessage(I18n.General_Error, 4, e.getMessage(), e, info.toArray(new String[0]));
	}

	/** Called after the content was applied; readers that build content apart from the base copy it here. */
	protected void copyContent() {
	}

	protected void flushAndSetProgress(IProgress progress) {
		flushAndSetProgress(progress, 0, false);
	}

	/** The input, unpacked if it is gzip compressed. */
	protected InputStream decompressStream(InputStream in) throws IOException {
		BufferedInputStream b = new BufferedInputStream(in);
		b.mark(2);
		int magic = b.read() | b.read() << 8;
		b.reset();
		return magic == 0x8b1f ? new GZIPInputStream(b) : b;
	}

	/** The values every reader's annotation holder shares. */
	public static class Annotation {
		public static final String cellType = "record";
	}
}
