package de.brariro.impulse.extension.log.csv;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.extension.log.abstrac.AbstractLogConfiguration;
import de.brariro.impulse.extension.log.abstrac.AbstractLogOption;
import de.brariro.impulse.extension.log.abstrac.AbstractLogReader;
import de.brariro.impulse.samples.IEventSamplesWriter;
import de.brariro.impulse.samples.IFloatSamplesWriter;
import de.brariro.impulse.samples.IIntegerSamplesWriter;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.ITextSamplesWriter;
import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.utils.serializer.ParseException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;
import java.util.regex.Pattern;

/**
 * Reads CSV files as its configuration says: each row (from the first row on) is split by the
 * separator into columns, which become signals of their types (mode 0), the members of one struct
 * signal (mode 1) or the members of log signals named and tagged from the columns (mode 2). The
 * domain, name and tag settings of the configuration are those of a log option whose sources are
 * the columns.
 */
public class CsvReader extends AbstractLogReader {

	protected CsvConfiguration csv;

	public CsvReader() {
	}

	public CsvReader(String id, InputStream in) {
		super(id, in);
	}

	/** A CSV configuration has no match option: none is detected. */
	@Override
	protected boolean optionMatches(AbstractLogConfiguration config, AbstractLogOption op, byte[] data, int n, String charset) {
		return false;
	}

	/**
	 * The configuration the reader was made for, else the first enabled one of its preference; read
	 * as a log configuration of one option.
	 */
	@Override
	protected void selectConfiguration(BufferedInputStream in) throws ParseException {
		Object c = getConfiguration();
		for (CsvConfiguration e : preferences != null && !(c instanceof CsvConfiguration) ? preferences.getConfigurations(CsvConfiguration.class) : List.<CsvConfiguration>of())
			if (e.enabled && c == null)
				c = e;
		if (!(c instanceof CsvConfiguration))
			return;
		csv = (CsvConfiguration) c;
		logConfiguration = new AbstractLogConfiguration();
		logConfiguration.setName(csv.getName());
		logConfiguration.domainBase = csv.domainBase;
		logConfiguration.addRecPos = false;
		logConfiguration.addChild(new CsvOption(csv));
	}

	@Override
	protected AbstractOptionParser createOptionParser(AbstractLogOption option) throws ParseException {
		return new CsvParser(option);
	}

	@Override
	protected void parseLogs(IProgress observer, InputStream in) throws ParseException, IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String separator = Pattern.quote(Utils.isEmpty(csv.separator) ? "," : csv.separator);
		CsvParser p = (CsvParser) parser.get(0);
		LogMessage message = new LogMessage();
		CsvOption option = (CsvOption) logConfiguration.getChildren(AbstractLogOption.class).get(0);
		IRecord.Signal[] signals = new IRecord.Signal[option.getMaxSource() + 1];
		for (int i = 1; csv.mode == 0 && i < signals.length; i++)
			if (option.hasValidMember(i))
				signals[i] = addSignal(null, option.getMemberName(i), null, null, option.getMemberType(i), -1, ISample.FORMAT_DEFAULT);
		List<String> labels = new ArrayList<>();
		while ((line = reader.readLine()) != null && (observer == null || !observer.isCanceled())) {
			if (lineNo++ < csv.firstRow || line.isBlank())
				continue;
			String[] cells = line.split(separator, -1);
			IntFunction<String> source = i -> i >= 1 && i <= cells.length && !cells[i - 1].isBlank() ? cells[i - 1].trim() : null;
			if (csv.mode != 0) {
				p.apply(message, source);
				continue;
			}
			Long position = p.position(source);
			if (position == null)
				continue;
			if (!opened) {
				current = position;
				open(current);
				opened = true;
			} else if (current < position)
				current = position;
			for (int i = 1; i < signals.length && i <= cells.length; i++) {
				String value = cells[i - 1].trim();
				if (signals[i] == null || value.isEmpty())
					continue;
				switch (option.getMemberType(i)) {
				case 2:
					((IIntegerSamplesWriter) getWriter(signals[i])).write((long) position, false, (long) Utils.parseLong(value.replace(".", "").replace(" ", ""), 0l));
					break;
				case 3:
					((IFloatSamplesWriter) getWriter(signals[i])).write((long) position, false, (double) Utils.parseDouble(value.replace(",", ".").replace(" ", ""), 0d));
					break;
				case 4:
					((ITextSamplesWriter) getWriter(signals[i])).write(position, false, value);
					break;
				case 1:
					if (!labels.contains(value))
						labels.add(value);
					getWriter(signals[i]).setEnum(0, labels.indexOf(value), value);
					((IEventSamplesWriter) getWriter(signals[i])).write(position, false, new Enumeration[] { new Enumeration(0, labels.indexOf(value), value) });
				}
			}
			changed = changed > 3 ? changed : 3;
		}
		if (!message.isEmpty())
			write(message);
	}

	class CsvParser extends AbstractOptionParser {

		CsvParser(AbstractLogOption option) throws ParseException {
			super(option);
		}

		/** The position of a row, its extension added; null if it has none. */
		Long position(IntFunction<String> source) throws ParseException {
			Long position = parseDomain(domainSource != 0 ? source.apply(domainSource) : null);
			Long position2 = domain2Mode != 0 ? parseDomain2(source.apply(domain2Source)) : null;
			return position != null && position2 != null ? position + position2 : position;
		}
	}

	/**
	 * The log option of a CSV configuration: its domain, name and tag settings; the columns as
	 * sources and members (as far as there are member slots); in mode 1 one struct of the name.
	 */
	static class CsvOption extends AbstractLogOption {

		final int columns;

		CsvOption(CsvConfiguration csv) {
			for (Field f : CsvConfiguration.class.getDeclaredFields())
				try {
					if (!Modifier.isStatic(f.getModifiers()))
						AbstractLogOption.class.getField(f.getName()).set(this, f.get(csv));
				} catch (ReflectiveOperationException e) {
					// a field of the columns or the mode, which the option has not
				}
			columns = csv.noOfColumns;
			action = ACTION_START;
			for (int i = 1; i <= Math.min(columns, MEMBER_MAX); i++) {
				setValue("member" + i, csv.getValue("column" + i, String.class));
				setValue("s" + i, csv.getValueAsInt("type" + i));
			}
			if (csv.mode == 1) {
				nameMode = Utils.isEmpty(name0) ? NAME_UNDEFINED : NAME_EXPLICIT;
				name2Mode = NAME_UNDEFINED;
				tagSource = SOURCE_NONE;
			}
		}

		@Override
		public boolean hasValidSource(int i) {
			return i >= SOURCE_MIN && i <= getMaxSource();
		}

		@Override
		public int getMaxSource() {
			return Math.min(columns, MEMBER_MAX);
		}
	}
}
