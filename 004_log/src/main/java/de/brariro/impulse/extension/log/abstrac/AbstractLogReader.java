package de.brariro.impulse.extension.log.abstrac;

import de.brariro.impulse.cells.record.RecordScope;
import de.brariro.impulse.cells.record.IRecord.Signal;
import de.brariro.impulse.cells.serializer.ReaderConfiguration;
import de.brariro.impulse.samples.domain.DateBase;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.IStructSamplesWriter;
import de.brariro.impulse.usecase.logging.Log;
import de.brariro.impulse.usecase.logging.LogWriter;
import de.brariro.impulse.serializer.AbstractSingleDomainRecordReader;
import de.brariro.toolkits.utils.serializer.ParseException;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.bundles.Bundles;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The abstract log reader.<br>
 * Base class for readers that parse logs into struct log signals.
 */
public abstract class AbstractLogReader extends AbstractSingleDomainRecordReader {

	
	/**
	 * Gets the property model.
	 * 
	 * @return the property model
	 */
	public static IPropertyModel getPropertyModel() {

		return getDefaultPropertyModel();
	}

	protected AbstractLogConfiguration logConfiguration = null;
	protected final static int SNIFF_SIZE = 512;

	protected List<AbstractOptionParser> parser;

	protected long current;
	protected int changed;
	protected boolean opened;

	protected IDomainBase domainBase;
	protected boolean relativeDomainValue;
	protected long domainOffset;
	protected boolean hasDomainOffset;

	protected List<String> members = new ArrayList<>();
	protected Map<String, Integer> types = new HashMap<>();
	protected Map<String, String> formats = new HashMap<>();
	protected Map<String, String> contents = new HashMap<>();;
	protected Map<String, LogWriter> logWriters = new HashMap<>();;

	protected Closeable closable = null;
	protected String line = null;
	protected int lineNo = 0;
	protected boolean addRecPos;

	/**
	 * Instantiates a new log reader in abstract log reader.
	 */
	public AbstractLogReader() {
		super();
	}

	/**
	 * Instantiates a new log reader in abstract log reader.
	 * 
	 * @param id the id
	 * @param in the input stream to parse
	 */
	public AbstractLogReader(String id, InputStream in) {

		super(id, in);
	}

	@Override
	protected int isApplicable(byte[] buffer) {

		return 0;
	}

	@Override
	protected int isApplicable(String name, String contentType) {

		return 0;
	}

	public boolean supportsStreaming() {

		return true;
	}

	@Override
	public synchronized ICover flush() {

		if (changed != 0) {
	
			changed = 0;
			// Flushes up to the highest position written and resets the change level.
			return super.doFlush(current);
		}
		return null;
	}

	public int hasChanged() {

		return changed;
	}

	protected ReaderConfiguration defaultConfiguration() {

		int sniffSize = getSniffSize();
		// A sniff size of 0 means no enabled configuration asks for detection, so no default
		// configuration is offered.
		if (sniffSize <= 0)
			return null;
		return (ReaderConfiguration) detect(in, sniffSize, (d, n, e) -> findConfiguration(d, n, e));
	}

	/**
	 * Find configuration.
	 * 
	 * @param data   the data
	 * @param n      the number of bytes
	 * @param string the charset name
	 * @return the abstract log configuration
	 */
	protected AbstractLogConfiguration findConfiguration(byte[] data, int n, String string) {

		// The first enabled configuration whose enabled match option accepts the sniffed bytes
		// wins, so the order of the children decides between several matches.
		if (preferences != null) {
			List<AbstractLogConfiguration> children = preferences.getConfigurations(AbstractLogConfiguration.class);
			for (AbstractLogConfiguration option : children) {
				if (option.enabled) {
					AbstractLogOption op = option.getMatchOption();
					if (op != null && op.enabled && optionMatches(option, op, data, n, string))
						return option;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Gets the sniff size in bytes.
	 * 
	 * @return the sniff size
	 */
	protected int getSniffSize() {

		int detectSniffSize = 0;
		if (preferences != null) {
			List<AbstractLogConfiguration> children = preferences.getConfigurations(AbstractLogConfiguration.class);
			for (AbstractLogConfiguration option : children) {
				if (option != null && option.enabled) {
					if (detectSniffSize < option.detectSniffSize)
						detectSniffSize = option.detectSniffSize;
				}
			}
		}
		// The largest value among the enabled configurations is used.
		return detectSniffSize;
	}

	/**
	 * Checks whether the match option of a configuration matches the sniffed data.
	 * 
	 * @param config  the config
	 * @param op      the match option
	 * @param data    the data
	 * @param n       the number of bytes
	 * @param charset the charset name
	 * @return true if the option matches
	 */
	protected abstract boolean optionMatches(AbstractLogConfiguration config, AbstractLogOption op, byte[] data, int n,
			String charset);

	/**
	 * Select configuration.
	 * 
	 * @param in the in
	 * @throws ParseException the parse exception
	 */
	protected abstract void selectConfiguration(BufferedInputStream in) throws ParseException;

	@Override
	protected void parse(IProgress observer, InputStream in) throws ParseException {

		try {
			BufferedInputStream bin = new BufferedInputStream(in);
			closable = bin;
			// Subclasses must set logConfiguration here; everything below reads it.
			selectConfiguration(bin);
			if (logConfiguration == null)
				throw new ParseException(-1, "Configuration required");
			// An unparsable or missing domain base falls back to milliseconds.
			domainBase = DomainBases.parse(logConfiguration.domainBase);
			if (domainBase == null)
				domainBase = TimeBase.ms;
			initRecord(logConfiguration.getName(), domainBase);
			relativeDomainValue = logConfiguration.relativeDomainValue;
			for (ICell cell : logConfiguration.getChildren(AbstractLogOption.class)) {
				AbstractLogOption option = (AbstractLogOption) cell;
				if (option.enabled) {
					// Member slots are numbered 1..20; the same range is used by the option
					// parsers.
					for (int n = 1; n <= 20; n++) {
						if (option.hasValidMember(n) && option.hasValidSource(n)) {
							String m = option.getMemberName(n);
							int type = option.getMemberType(n);
							if (!Utils.isEmpty(m) && type != 0) {
								if (!members.contains(m)) {
									members.add(m);
									// Members already known to Log get no type, content or format
									// entry here.
									if (!Log.contains(m)) {
										types.put(m, option.getMemberType(n));
										contents.put(m, option.getMemberContent(n));
										formats.put(m, option.getMemberFormat(n));
									}
								} else {
									if (!Log.contains(m)) {
										if (types.get(m) != option.getMemberType(n)
												|| !Utils.equals(contents.get(m), option.getMemberContent(n))
												|| !Utils.equals(formats.get(m), option.getMemberFormat(n)))
											throw new ParseException(-1, "Member " + m
													+ " was defined multiple times with differnt type or descriptor");
									}
								}
							}
						}
					}
				}
			}
			addRecPos = logConfiguration.addRecPos;
			// RecPos is added before sorting so it gets a stable index like every other member.
			if (addRecPos) {
				members.add("RecPos");
				types.put("RecPos", 2);
			}
			// Members must be complete and sorted before any option parser is built, because each
			// parser caches member indices and each LogMessage sizes its values array from this
			// list.
			Log.sort(members);
			parser = new ArrayList<>();
			for (ICell cell : logConfiguration.getChildren(AbstractLogOption.class)) {
				AbstractLogOption option = (AbstractLogOption) cell;
				if (option.enabled) {
					parser.add(createOptionParser(option));
				}
			}
			parseLogs(observer, bin);
			synchronized (this) {
				// Closes one unit past the highest position written, so the last sample has a
				// non-empty extent.
				close(current + 1);
				changed = 0;
			}
		} catch (ParseException e) {
			// Every parse failure carries the current line text and line number.
			e.snippet = line;
			e.position = lineNo;
			throw e;
		} catch (Throwable t) {
			ParseException p = new ParseException(-1, t);
			p.snippet = line;
			p.position = lineNo;
			throw p;
		} finally {
			try {
				// The stream is closed whether parsing succeeds or not; a failing close is
				// ignored.
				if (closable != null)
					closable.close();
			} catch (IOException e) {
			}
		}
	}

	protected abstract AbstractOptionParser createOptionParser(AbstractLogOption option) throws ParseException;

	/**
	 * Parses the log entries from the given stream.
	 * 
	 * @param observer
	 *          the observer
	 * @param in
	 *          the in
	 * @throws ParseException the parse exception
	 * @throws IOException
	 *           Signals that an I/O exception has occured.
	 */
	protected abstract void parseLogs(IProgress observer, InputStream in) throws ParseException, IOException;

	public class AbstractOptionParser {

		protected int action;

		protected int domainMode;
		protected int domainSource;

		protected int domain2Mode;
		protected int domain2Source;

		protected int nameMode;
		protected String name0;
		protected int name1Source;
		protected int name2Mode;
		protected int name2Source;

		protected String nameSeparator;
		protected String namePrefix;

		protected int tagSource;

		protected DateFormat dateScanner;
		protected IDomainBase domainValueUnit;
		protected IDomainBase domain2ValueUnit;

		protected Pattern fatalPattern;
		protected Pattern errorPattern;
		protected Pattern warningPattern;
		protected Pattern successPattern;
		protected Pattern infoPattern;
		protected Pattern debugPattern;
		protected Pattern tracePattern;

		/**
		 * Sized 21 so the slot number 1..20 can be used as the index directly; index 0 is unused.
		 */
		protected String[] sourceMembers = new String[21];
		protected int[] memberIndex = new int[21];
		protected int maxMemberSource;

		protected int recPosIndex;

		public AbstractOptionParser(AbstractLogOption option) throws ParseException {
			super();
			this.action = option.action;
			this.domainSource = option.domainSource;
			this.domainMode = option.domainMode;
			this.domain2Source = option.domain2Source;
			this.domain2Mode = option.domain2Mode;
			this.nameMode = option.nameMode;
			this.name0 = option.name0;
			this.name1Source = option.name1Source;
			this.name2Mode = option.name2Mode;
			this.name2Source = option.name2Source;
			this.nameSeparator = option.nameSeparator;
			this.namePrefix = option.namePrefix;
			this.tagSource = option.tagSource;

			if (this.domainMode != 0) {
				if (this.domainMode == 3) {
					try {
						dateScanner = new SimpleDateFormat(option.dateFormat, Locale.ENGLISH);
					} catch (Throwable t) {
						throw new ParseException(0, "Invalid date format. Can not create scanner.");
					}
				} else if (option.domainUnit != null) {
					// Under a date base the unit is resolved as a time unit, because date
					// positions are kept in milliseconds; without a unit it is parsed from the value.
					domainValueUnit = DomainBases.parse(domainBase instanceof DateBase ? "Time" : domainBase.getClazz(),
							option.domainUnit);
				}
			}
			if (this.domain2Mode != 0 && option.domain2Unit != null) {
				domain2ValueUnit = DomainBases.parse(domainBase instanceof DateBase ? "Time" : domainBase.getClazz(),
						option.domain2Unit);
			}

			for (int n = 1; n <= 20; n++) {
				if (option.hasValidMember(n) && option.hasValidSource(n)) {
					String name = option.getMemberName(n);
					this.sourceMembers[n] = name;
					this.memberIndex[n] = members.indexOf(name);
					maxMemberSource = n;
				} else {
					// -1 marks a slot without a valid member or source; maxMemberSource is the
					// highest valid slot.
					memberIndex[n] = -1;
				}
			}
			if (addRecPos)
				recPosIndex = members.indexOf("RecPos");

			if (option.tagSource != 0) {
				if (!Utils.isEmpty(option.fatalPattern)) {
					try {
						this.fatalPattern = Pattern.compile(option.fatalPattern);
					} catch (Throwable t) {
						throw new ParseException(0, "Invalid fatal pattern.");
					}
				}
				if (!Utils.isEmpty(option.errorPattern)) {
					try {
						this.errorPattern = Pattern.compile(option.errorPattern);
					} catch (Throwable t) {
						throw new ParseException(0, "Invalid error pattern.");
					}
				}
				if (!Utils.isEmpty(option.warningPattern)) {
					try {
						this.warningPattern = Pattern.compile(option.warningPattern);
					} catch (Throwable t) {
						throw new ParseException(0, "Invalid warning pattern.");
					}
				}
				if (!Utils.isEmpty(option.successPattern)) {
					try {
						this.successPattern = Pattern.compile(option.successPattern);
					} catch (Throwable t) {
						throw new ParseException(0, "Invalid success pattern.");
					}
				}
				if (!Utils.isEmpty(option.infoPattern)) {
					try {
						this.infoPattern = Pattern.compile(option.infoPattern);
					} catch (Throwable t) {
						throw new ParseException(0, "Invalid info pattern.");
					}
				}
				if (!Utils.isEmpty(option.debugPattern)) {
					try {
						this.debugPattern = Pattern.compile(option.debugPattern);
					} catch (Throwable t) {
						throw new ParseException(0, "Invalid debug pattern.");
					}
				}
				if (!Utils.isEmpty(option.tracePattern)) {
					try {
						this.tracePattern = Pattern.compile(option.tracePattern);
					} catch (Throwable t) {
						throw new ParseException(0, "Invalid trace pattern.");
					}
				}
			}
		}

		/**
		 * Applies the option to a record whose source i (from 1; null where it has none) the
		 * function gives: a start writes the pending message and begins a new one, an add adds to
		 * the pending message, a terminate adds and writes it; an ignore leaves it.
		 */
		public void apply(LogMessage message, IntFunction<String> source) throws ParseException {
			if (action == AbstractLogOption.ACTION_START && !message.isEmpty()) {
				write(message);
				message.clear();
			}
			if (action != AbstractLogOption.ACTION_IGNORE)
				fill(message, source);
			if (action == AbstractLogOption.ACTION_TERMINATE) {
				write(message);
				message.clear();
			}
		}

		/**
		 * Sets the members of the sources (a member that holds text already gets the new one on a
		 * line of its own); an empty message also gets its names, positions and tag.
		 */
		protected void fill(LogMessage message, IntFunction<String> source) throws ParseException {
			for (int n = 1; n <= maxMemberSource; n++) {
				String value = memberIndex[n] >= 0 ? source.apply(n) : null;
				if (value != null) {
					Object old = message.values[memberIndex[n]];
					message.values[memberIndex[n]] = old instanceof String ? old + "\n" + value : value;
				}
			}
			if (!message.isEmpty())
				return;
			message.setEmpty(false);
			if (addRecPos)
				message.values[recPosIndex] = lineNo;
			message.nameParser = message.positionParser = this;
			message.name1 = nameMode == 1 || nameMode == 2 ? source.apply(name1Source) : nameMode == 3 || nameMode == 4 ? name0 : null;
			message.name2 = name2Mode == 1 ? source.apply(name2Source) : null;
			message.position = parseDomain(domainSource != 0 ? source.apply(domainSource) : null);
			message.position2 = domain2Mode != 0 ? parseDomain2(source.apply(domain2Source)) : null;
			String tag = tagSource != 0 ? source.apply(tagSource) : null;
			message.tag = tag != null ? parseTags(tag) : 0;
		}

		/**
		 * Returns null for modes 4 to 7, for mode 3 without a scanner and for unknown modes; write
		 * then resolves or drops the position.
		 */
		protected Long parseDomain(String value) throws ParseException {

			Long position = null;
			if (domainMode == 1) {
				try {
					if (!Utils.isEmpty(value)) {
						// Decimal mode accepts a comma as the decimal point and ignores spaces,
						// e.g. "1,5 ms" becomes "1.5ms".
						String val = value.replace(",", ".").replace(" ", "").trim();
						double d = 0;
						if (domainValueUnit == null) {
							int vl = val.length();
							boolean foundUnitLetters = false;
							// Without a configured unit, trailing letters are taken as the unit of
							// this value, e.g. "1.5ms" splits into 1.5 and "ms".
							while (vl > 0 && Character.isLetter(val.charAt(vl - 1))) {
								vl--;
								foundUnitLetters = true;
							}
							d = Double.parseDouble(val.substring(0, vl));
							if (foundUnitLetters) {
								IDomainBase domainValueUnit = DomainBases.parse(domainBase.getClazz(), val.substring(vl));
								if (domainValueUnit != null) {
									// Scaled by the ratio of the unit's common base to the
									// record's; the cast truncates toward zero, so 2.9 becomes 2.
									position = (long) (d * domainValueUnit.toCommonBase(1) / domainBase.toCommonBase(1));
								} else
									throw new ParseException(0, "Invalid domain unit:" + val.substring(vl));
							} else
								position = (long) d;
						} else {
							d = Double.parseDouble(val);
							position = (long) (d * domainValueUnit.toCommonBase(1) / domainBase.toCommonBase(1));
						}
					} else
						throw new ParseException(0, "Empty time format");
				} catch (NumberFormatException t) {
					throw new ParseException(0, "Invalid time format " + "\"" + value + "\"");
				}
			} else if (domainMode == 2) {
				try {
					if (!Utils.isEmpty(value)) {
						// Integer mode strips dots, commas, colons and spaces, so "12:34.567" is
						// read as 1234567.
						String val = value.replaceAll("[\\.,: ]", "").trim();
						long l = 0;
						if (domainValueUnit == null) {
							int vl = val.length();
							boolean foundUnitLetters = false;
							while (vl > 0 && Character.isLetter(val.charAt(vl - 1))) {
								vl--;
								foundUnitLetters = true;
							}
							l = Long.parseLong(val.substring(0, vl).trim());
							if (foundUnitLetters) {
								IDomainBase domainValueUnit = DomainBases.parse(domainBase.getClazz(), val.substring(vl));
								if (domainValueUnit != null) {
									position = domainValueUnit.convertTo(domainBase, l);
								} else
									throw new ParseException(0, "Invalid domain unit:" + val.substring(vl));
							} else
								position = l;
						} else {
							l = Long.parseLong(val.trim());
							// Under a date base the value is converted to milliseconds, the unit
							// date positions use.
							if (domainBase instanceof DateBase) {
								position = domainValueUnit.convertTo(TimeBase.ms, l);
							} else {
								position = domainValueUnit.convertTo(domainBase, l);
							}
						}
					} else
						throw new ParseException(0, "Empty time format");
				} catch (NumberFormatException t) {
					throw new ParseException(0, "Invalid time format " + "\"" + value + "\"");
				}
			} else if (domainMode == 3) {
				if (dateScanner != null) {
					try {
						if (!Utils.isEmpty(value)) {
							Date date = dateScanner.parse(value);
							if (domainBase instanceof TimeBase) {
								position = TimeBase.ms.convertTo(domainBase, date.getTime());
							} else if (domainBase instanceof DateBase) {
								position = date.getTime();
							} else
								throw new ParseException(0, "Invalid domain base for 'Date' mode. Use Time or Date.");
						} else
							throw new ParseException(0, "Empty date format");
					} catch (java.text.ParseException p) {
						throw new ParseException(0, "Invalid date format " + "\"" + value + "\"");
					}
				}
			} else if (domainMode == 4) {
				// position is resolved when the message is written
			} else if (domainMode == 5) {
				// position is resolved when the message is written
			} else if (domainMode == 6) {
				// position is resolved when the message is written
			} else if (domainMode == 7) {
				// position is resolved when the message is written
			} else if (domainMode == 8) {
				// Reception time uses the clock at parse time, not any content of the line.
				if (domainBase instanceof TimeBase) {
					position = Utils.millies();
					position = TimeBase.ms.convertTo(domainBase, (long) position);
				} else if (domainBase instanceof DateBase) {
					position = Utils.millies();
				} else
					throw new ParseException(0, "Invalid domain base for 'Reception time' mode. Use Time or Date.");
			}
			return position;
		}

		/**
		 * Domain2 only supports modes 1 and 2; its result is added to the primary position in
		 * write.
		 */
		protected Long parseDomain2(String value) throws ParseException {

			Long position = null;
			if (domain2Mode == 1) {
				try {
					if (!Utils.isEmpty(value)) {
						String val = value.replace(",", ".").replace(" ", "").trim();
						double d = 0;
						if (domain2ValueUnit == null) {
							int vl = val.length();
							boolean foundUnitLetters = false;
							while (vl > 0 && Character.isLetter(val.charAt(vl - 1))) {
								vl--;
								foundUnitLetters = true;
							}
							d = Double.parseDouble(val.substring(0, vl));
							if (foundUnitLetters) {
								IDomainBase domainValueUnit = DomainBases.parse(domainBase.getClazz(), val.substring(vl));
								if (domainValueUnit != null) {
									position = (long) (d * domainValueUnit.toCommonBase(1) / domainBase.toCommonBase(1));
								} else
									throw new ParseException(0, "Invalid domain unit:" + val.substring(vl));
							} else
								position = (long) d;
						} else {
							d = Double.parseDouble(val);
							position = (long) (d * domain2ValueUnit.toCommonBase(1) / domainBase.toCommonBase(1));
						}
					} else
						throw new ParseException(0, "Empty time format");
				} catch (NumberFormatException t) {
					throw new ParseException(0, "Invalid time format " + "\"" + value + "\"");
				}
			} else if (domain2Mode == 2) {
				try {
					if (!Utils.isEmpty(value)) {
						String val = value.replaceAll("[\\.,: ]", "").trim();
						long l = 0;
						if (domain2ValueUnit == null) {
							int vl = val.length();
							boolean foundUnitLetters = false;
							while (vl > 0 && Character.isLetter(val.charAt(vl - 1))) {
								vl--;
								foundUnitLetters = true;
							}
							l = Long.parseLong(val.substring(0, vl).trim());
							if (foundUnitLetters) {
								IDomainBase domainValueUnit = DomainBases.parse(domainBase.getClazz(), val.substring(vl));
								if (domainValueUnit != null) {
									position = domainValueUnit.convertTo(domainBase, l);
								} else
									throw new ParseException(0, "Invalid domain unit:" + val.substring(vl));
							} else
								position = l;
						} else {
							l = Long.parseLong(val.trim());
							if (domainBase instanceof DateBase) {
								position = domain2ValueUnit.convertTo(TimeBase.ms, l);
							} else {
								position = domain2ValueUnit.convertTo(domainBase, l);
							}
						}
					} else
						throw new ParseException(0, "Empty time format");
				} catch (NumberFormatException t) {
					throw new ParseException(0, "Invalid time format " + "\"" + value + "\"");
				}
			}
			return position;
		}

		protected int parseTags(String tag) {

			// Checked from fatal to trace and the first full match wins, giving 1..7; 0 means no
			// match or no patterns, which is always the case when tagSource is 0.
			if (this.fatalPattern != null) {
				Matcher m = fatalPattern.matcher(tag);
				if (m.matches()) {
					return 1;
				}
			}
			if (this.errorPattern != null) {
				Matcher m = errorPattern.matcher(tag);
				if (m.matches()) {
					return 2;
				}
			}
			if (this.warningPattern != null) {
				Matcher m = warningPattern.matcher(tag);
				if (m.matches()) {
					return 3;
				}
			}
			if (this.successPattern != null) {
				Matcher m = successPattern.matcher(tag);
				if (m.matches()) {
					return 4;
				}
			}
			if (this.infoPattern != null) {
				Matcher m = infoPattern.matcher(tag);
				if (m.matches()) {
					return 5;
				}
			}
			if (this.debugPattern != null) {
				Matcher m = debugPattern.matcher(tag);
				if (m.matches()) {
					return 6;
				}
			}
			if (this.tracePattern != null) {
				Matcher m = tracePattern.matcher(tag);
				if (m.matches()) {
					return 7;
				}
			}
			return 0;
		}
	}

	public final class LogMessage {

		public boolean empty = true;
		public String name1;
		public String name2;
		public Long position;
		public Long position2;
		public int tag;
		public Object[] values;

		public AbstractOptionParser nameParser;
		public AbstractOptionParser positionParser;

		public LogMessage() {
			super();
			// The values array matches the member list at construction time, so messages must be
			// created after members are final.
			values = new Object[members.size()];
		}

		public boolean isEmpty() {

			return empty;
		}

		public void setEmpty(boolean empty) {

			this.empty = empty;
		}

		public void clear() {

			nameParser = null;
			name1 = null;
			name2 = null;
			position = null;
			position2 = null;
			positionParser = null;
			tag = 0;
			for (int n = 0; n < values.length; n++) {
				values[n] = null;
			}
			empty = true;
		}

		public LogWriter getLogWriter() {

			// Writers are cached per applied name prefix, name1 and name2, kept apart by a
			// separator; without a name1 every message shares the "log" writer.
			String prefix = nameParser != null && (nameParser.nameMode == 2 || nameParser.nameMode == 4) && !Utils.isEmpty(nameParser.namePrefix) ? nameParser.namePrefix : "";
			String id = name1 != null ? prefix + '\u0000' + name1 + '\u0000' + (name2 != null ? name2 : "") : "log";
			LogWriter logWriter = logWriters.get(id);
			if (logWriter != null)
				return logWriter;
			else {
				Object parent = base;
				int nameMode = 0;
				String nameSeparator = null;
				String namePrefix = null;
				if (nameParser != null) {
					nameMode = nameParser.nameMode;
					nameSeparator = nameParser.nameSeparator;
					namePrefix = nameParser.namePrefix;
				}
				String[] path = null;
				// String.split treats the separator as a regular expression.
				if ((nameMode == 2 || nameMode == 4) && !Utils.isEmpty(name1) && !Utils.isEmpty(nameSeparator)) {
					// create hierarchy of scopes
					path = name1.split(nameSeparator);
					for (int n = 0; n < path.length - 1; n++) {
						String scopeName = path[n];
						Object x = ((ICell) parent).getChildByName(scopeName, RecordScope.class);
						if (x == null)
							x = addScope((ICell) parent, scopeName);
						parent = x;
					}
				}
				// The last path element names the signal; earlier elements become scopes that are
				// reused or created.
				String name = nameMode != 0
						? (path != null && path.length > 0 ? path[path.length - 1] : String.valueOf(name1)) : "Log";

				if (!Utils.isEmpty(name2)) {
					name += " (" + name2 + ")";
				}
				// The prefix applies only in name modes 2 and 4.
				if ((nameMode == 2 || nameMode == 4) && !Utils.isEmpty(namePrefix)) {
					name = namePrefix + name;
				}
				Object x = ((ICell) parent).getChildByName(name, Signal.class);
				if (x == null)
					x = addSignal((ICell) parent, name, null, "log",
							7, -1, ISamples.FORMAT_DEFAULT);

				// If the name belongs to something other than a Signal, null is returned, nothing
				// is cached and write skips the message.
				if (x instanceof Signal) {
					IStructSamplesWriter writer = (IStructSamplesWriter) AbstractLogReader.this.getWriter((Signal) x);
					logWriter = new LogWriter(writer, members, types, contents,formats, null);
					logWriters.put(id, logWriter);
				}
				// 4 marks a structural change; changed only rises, so a pending 4 is never lowered
				// to 3.
				changed = changed > 4 ? changed : 4;
				return logWriter;
			}
		}

	}

	protected void write(LogMessage message) {

		LogWriter logWriter = message.getLogWriter();
		if (logWriter != null) {
			// Modes 4 and 6 follow the reader-wide current position; modes 5 and 7 follow the
			// current position of this signal's writer.
			if (message.position == null && message.positionParser != null) {
				
				if(message.positionParser.domainMode==4) {
					message.position =current;
				}else if(message.positionParser.domainMode==6) {
					// Once the record is open, mode 6 places the message one unit after the latest
					// position.
					message.position =!opened?current:current+1;
				} 
				if(message.positionParser.domainMode==5) {
					message.position =logWriter.getCurrent();
				}else if(message.positionParser.domainMode==7) {
					message.position =!logWriter.isOpen()?logWriter.getCurrent():logWriter.getCurrent()+1;
				} 
				
			}
			// Messages whose position is still null are dropped.
			if (message.position != null) {
				
				if (message.position2 != null) {
					// The secondary domain value is an offset added to the primary position.
					message.position += message.position2;
				}
				// In relative mode the first resolved position becomes the origin, e.g. 1000 then
				// 1500 are written as 0 and 500.
				if(relativeDomainValue&&!hasDomainOffset) {
					domainOffset=message.position;
					hasDomainOffset=true;
				}
				if(hasDomainOffset) {
					message.position-=domainOffset;
				}
				// The record is opened once, at the first position; afterwards current only moves
				// forward, so it always holds the highest position seen.
				if (!opened) {
					current = message.position;
					open(current);
					opened = true;
				} else {
					if (current < message.position) {
						current = message.position;
					}
				}
				// Each writer is opened at its own first position.
				if (!logWriter.isOpen()) {
					logWriter.open(message.position);
				}
				logWriter.write(message.position, message.tag, message.values, lineNo);
				changed = changed > 3 ? changed : 3;
			}
		}
	}

	/**
	 * Gets the initial configurations in abstract log reader.
	 * 
	 * @param clazz the configuration class
	 * @return the initial configurations
	 */
	public static List<ReaderConfiguration> getInitialConfigurations(Class<? extends AbstractLogConfiguration> clazz) {

		// Loads the bundled configurations of the given class as clones; on any failure the
		// configurations collected so far are returned, possibly none.
		final List<ReaderConfiguration> list = new ArrayList<>();
		try {
			byte[] content = Bundles.getBundleEntryAsByteArray("de.brariro.impulse.extension.log", "serializer.walML");
			if (content != null)
				Elements.getElement(content).load(false, e -> {
					if (e.isBound() && e.hasCell()) {
						List<ICell> children = e.getCell().getTribe(false, clazz);
						for (ICell cell : children) {
							list.add((AbstractLogConfiguration) cell.clone());
						}
					}
				});
		} catch (Throwable t) {
		}
		return list;
	}
}
