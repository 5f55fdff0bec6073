package de.brariro.impulse.usecase.logging;

import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.cells.record.RecordScope;
import de.brariro.impulse.cells.record.RecordSignal;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.IStructSamplesWriter;
import de.brariro.impulse.samples.domain.DateBase;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.impulse.samples.domain.IndexBase;
import de.brariro.impulse.samples.domain.TimeBase;
import de.brariro.impulse.serializer.AbstractSingleDomainRecordReader;
import de.brariro.impulse.serializer.IParsingRecordReader;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.serializer.AbstractMultitonSerializerPreference;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;
import de.brariro.toolkits.pattern.element.serializer.IUriStream;
import de.brariro.toolkits.pattern.filter.FilterExpression;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.utils.serializer.ParseException;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class AbstractLogReader extends AbstractSingleDomainRecordReader {

  
	protected List<AbstractOptionParser> parser;
	protected List<String> members = new ArrayList<String>();
	protected Map<String, Integer> types = new HashMap<>();
	protected Map<String, String> formats = new HashMap<>();
	protected Map<String, String> contents = new HashMap<>();
	protected Map<String, LogWriter> logWriters=new HashMap<>();
	
	protected IRecord.Signal lines;

	

	
	protected boolean opened;
	protected IDomainBase domainBase;
	protected String charSet;
	protected Closeable closable=null;
	protected String line=null;
	protected int lineNo=0;
	protected boolean relativeDomainValue;
	protected long domainOffset;
	protected boolean hasDomainOffset;
	protected boolean writeLines;
	private List<FilterExpression> includeSignals;
	private List<FilterExpression> excludeSignals;
	/**
	 * The defaults accept every position, add no delay and apply no scaling.
	 */
	private long start = Long.MIN_VALUE;
	private long end = Long.MAX_VALUE;
	private long delay = 0L;
	private double dilate = 1.0;
	
	 public static abstract class AbstractLogReaderPreference extends AbstractMultitonSerializerPreference{
		 
	 }
	
	public AbstractLogReader() {
		super();
	}

	public AbstractLogReader(ISerializerDescriptor descriptor, String cellUri, String[][] sinkDescriptors, IPropertyModel model, InputStream stream) {
		super(descriptor, cellUri, sinkDescriptors, model, stream);
	}

	@Override
	public int isApplicable(String format,String type, String charSet, ICellSerializer.IInputRequest request) {
		IRegistryDescriptor preference = getDescriptor();
		if (preference instanceof  AbstractLogReaderPreference) {
			AbstractLogReaderPreference logPreference = (AbstractLogReaderPreference) preference;
			// Only preferences with a non-empty name pattern report themselves as applicable.
			return  Utils.isEmpty(logPreference.namePattern) ? -1 : 1;
		} else {
			return -1;
		}
	}
	@SuppressWarnings("unchecked")
	public static PropertyModel getPropertyModel(ISerializerDescriptor descriptor, Object data) {
		// The 0x0E bits are added only when the model is not requested for the preference class
		// itself.
		return IParsingRecordReader.getPropertyModel( (data != IRegistryObject.Preference.class ?0x0E:0)| 0x10 | 0x20).add("relativeDomainValue", false, null, new String[]{"Relative",null,null});
	}
	
	  public static boolean supports(Object data, Object property) {
		    // Non-Integer data becomes -1 and is rejected. Otherwise the mask passes when it is
		    // 0x1000 with the default configuration property, or has no bits outside 0x2000.
		    int mask = data instanceof Integer?(Integer)data:-1;
		    return ((mask) == 0x1000 && "serializer.configuration.default".equals(property) ? true
		        : mask==(mask&0x2000));
		  }
	
	@Override
	protected void parse(IProgress progress, InputStream stream) throws ParseException {
			try {
				BufferedInputStream bis = new BufferedInputStream(decompressStream(stream), 8192);
				closable=bis;
				domainBase = DomainBases.parse(getProperty( "domainBase"));
				if (domainBase == DomainBases.Unknown) throw new ParseException(-1, "Invalid domain base");
				charSet=getProperty( "charSet");
				// The charset comes from the property first, then from the URI stream, then from
				// the platform default.
				if (Utils.isEmpty(charSet) && stream instanceof IUriStream) charSet=((IUriStream)stream).getCharSet();
				if (Utils.isEmpty(charSet)) charSet=Charset.defaultCharset().displayName();
				relativeDomainValue = (Boolean) getTypedProperty("relativeDomainValue", Boolean.class);
				writeLines = (Boolean) getTypedProperty("writeLines", Boolean.class);

				
				includeSignals= FilterExpression.createList(getProperty( "include"),3);
				excludeSignals= FilterExpression.createList(getProperty( "exclude"),3);
				start=domainBase.parseMultiple(getProperty( "start"), 9, start).longValue();
				end=domainBase.parseMultiple(getProperty( "end"), 9, end).longValue();
				delay=domainBase.parseMultiple(getProperty( "delay"), 9, delay).longValue();
				dilate=Utils.parseDouble(getProperty( "dilate"), dilate);
				
				AbstractLogReaderPreference preference = (AbstractLogReaderPreference) getDescriptor();
				
				initRecord( preference.getId(),domainBase);
				
				
				if (writeLines) {
					// The optional raw-lines signal is indexed by line count and opened at index 0
					// before any log is parsed.
					lines = addSignal( null, "RawLines", "All input lines", null, 4, -1, ISample.FORMAT_DEFAULT,IndexBase.n,true);
					getWriter(lines).open(0);
				}

				// Collect member names from slots 1 to 20 of every enabled option. The first
				// definition fixes a member's type. Names known to Log are never put in types.
				// Reusing a non-Log name with another type aborts parsing.
				for (ICell cell : preference.getChildren(AbstractLogOption.class)) {
					AbstractLogOption option = (AbstractLogOption) cell;
					if (!option.enabled) continue;
					for (int i=1;i<=20;i++) {
						if (option.hasValidMember(i) && option.hasValidSource(i)) {
							String name=option.getMemberName(i);
							int type=option.getMemberType(i);
							if (!Utils.isEmpty(name) && type!=0) {
								if (!members.contains(name)) {
									members.add(name);
									if (!Log.contains(name)) {
										types.put(name, option.getMemberType(i));
									}
								}
								else if (!Log.contains(name) && types.get(name)!=option.getMemberType(i)) {
									throw new ParseException(-1,"Member "+name+" was defined multiple times with differnt type or descriptor");
								}
							}
						}
					}
				}
				
				// Parsers must be built after the sort, because each parser stores members.indexOf
				// at construction. LogMessage also sizes its values array from members, so members
				// must be complete first.
				Log.sort(members);
				parser = new ArrayList<AbstractLogReader.AbstractOptionParser>();
				for (ICell cell : preference.getChildren(AbstractLogOption.class)) {
					AbstractLogOption option = (AbstractLogOption) cell;
					if (!option.enabled) continue;
					parser.add(createOptionParser(option));
				}
				

				parseLogs(progress, bis);
			} catch (ParseException e) {
				// Errors carry the last line read and its number, so the failing input line can be
				// reported.
				e.snippet=line;
				e.position=lineNo;
				throw e;
			} catch (Throwable e) {
				ParseException ex= new ParseException(-1, e);
				ex.snippet=line;
				ex.position=lineNo;
				throw ex;
			} finally {
				// Cleanup runs on every path: the reader is closed one past its current position,
				// then the raw-lines writer, then the stream, whose close errors are ignored.
				close(current()+1);
				if (lines!=null) getWriter(lines).close();
				try{
					if (closable!=null) closable.close();
				}catch(IOException e){
				}
			}

	}

	
	protected abstract AbstractOptionParser createOptionParser(AbstractLogOption option) throws ParseException;
	
	protected abstract void parseLogs(IProgress progress, InputStream stream) throws ParseException,IOException;

	
	protected LogWriter write(LogMessage message) {
		LogWriter logWriter = message.getLogWriter();
		if (logWriter == null) return null;
		
		// Modes 4 to 7 leave the position null in parseDomain and resolve it here. Modes 4 and 6
		// use the reader's current position; 5 and 7 use this writer's own. Modes 6 and 7 add one
		// once output has been opened, so each message moves to a new position.
		if (message.position==null && message.positionParser!=null) {
			if (message.positionParser.domainMode==4) message.position = current();
			else if (message.positionParser.domainMode==6) message.position = opened?current()+1:current();
			if (message.positionParser.domainMode==5) message.position = logWriter.getCurrent();
			else if (message.positionParser.domainMode==7) message.position = logWriter.isOpen()?logWriter.getCurrent()+1:logWriter.getCurrent();
		}
		// Messages that still have no position are dropped without being written.
		if (message.position==null) return null;
		
		// Position is finished in a fixed order: add position2, subtract the relative offset, add
		// delay, then multiply by dilate. Example: position 1000, offset 400, delay 50, dilate 2
		// gives (600+50)*2 = 1300.
		if (message.position2!=null) message.position+=message.position2;


		// The relative offset is taken from the first message that gets this far, even if the
		// start/end check below then drops it.
		if (relativeDomainValue && !hasDomainOffset) {
			domainOffset=message.position;
			hasDomainOffset=true;
		}
		if (hasDomainOffset) message.position-=domainOffset;
		message.position=(dilate==1?message.position+delay:(long) ((message.position+delay)*dilate));
		// The range check runs on the final, shifted and dilated position. start is inclusive and
		// end is exclusive.
		if (message.position<start) return null;
		if (message.position>=end) return null;
		
		// The reader is opened once, at the first accepted position. Each log writer is opened at
		// its own first position.
		if (!opened) {
			open(message.position);
			opened  = true;
		}
		if (!logWriter.isOpen()) logWriter.open(message.position);
		logWriter.write(message.position, message.tag, message.values, message.lineNo);
		changed(3, message.position);
		return logWriter;
	}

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
		protected IDomainBase domainValueUnit,domain2ValueUnit;
		protected Pattern fatalPattern, errorPattern, warningPattern, successPattern, infoPattern, debugPattern, tracePattern;

		protected String[] sourceMembers = new String[21];
		protected int[] memberIndex = new int[21];
		protected int maxMemberSource;
		
		public AbstractOptionParser(AbstractLogOption option) throws ParseException {
			super();
			action=option.action;
			
			domainSource=option.domainSource;
			domainMode=option.domainMode;
			
			domain2Source=option.domain2Source;
			domain2Mode=option.domain2Mode;
			nameMode=option.nameMode;
			name0=option.name0;
			name1Source=option.name1Source;
			name2Mode=option.name2Mode;
			name2Source=option.name2Source;
			nameSeparator=option.nameSeparator;
			namePrefix=option.namePrefix;
			tagSource=option.tagSource;
			
			
			// A date scanner is created only for mode 3, using English month and day names. Other
			// modes parse a unit, resolved as a time unit when the base is a date base.
			if (domainMode!=0) {
				if (domainMode==3) {
					try {
						dateScanner = new SimpleDateFormat(option.dateFormat,Locale.ENGLISH);
					} catch (Throwable e) {
						throw new ParseException(0, "Invalid date format. Can not create scanner.");
					}	
				} else 
					domainValueUnit= DomainBases.parse(AbstractLogReader.this.domainBase instanceof DateBase?"Time": AbstractLogReader.this.domainBase.getClazz(), option.domainUnit);
			}
			
			if (domain2Mode!=0) {
				domain2ValueUnit= DomainBases.parse(AbstractLogReader.this.domainBase instanceof DateBase?"Time": AbstractLogReader.this.domainBase.getClazz(), option.domain2Unit);
			}
			
			// Unused slots get member index -1. maxMemberSource is the highest valid slot, so
			// loops can stop there.
			for (int i=1;i<=20;i++) {
				if (option.hasValidMember(i) && option.hasValidSource(i)) {
					sourceMembers[i]=option.getMemberName(i);
					memberIndex[i]=AbstractLogReader.this.members.indexOf(sourceMembers[i]);
					maxMemberSource=i;
				} else memberIndex[i]=-1;
			}
			// Tag patterns are compiled only when a tag source is set. Invalid regular expressions
			// abort with a ParseException.
			if (option.tagSource!=0) {
				if (!Utils.isEmpty(option.fatalPattern)) {
					try { fatalPattern = Pattern.compile(option.fatalPattern);	} 	catch (Throwable e) { throw new ParseException(0, "Invalid fatal pattern.");  }
			}
				if (!Utils.isEmpty(option.errorPattern)) {
					try { errorPattern = Pattern.compile(option.errorPattern);	} 	catch (Throwable e) { throw new ParseException(0, "Invalid error pattern.");  }
				}
				if (!Utils.isEmpty(option.warningPattern)) {
					try { warningPattern = Pattern.compile(option.warningPattern);	} 	catch (Throwable e) { throw new ParseException(0, "Invalid warning pattern.");  }
				}
				if (!Utils.isEmpty(option.successPattern)) {
					try { successPattern = Pattern.compile(option.successPattern);	} 	catch (Throwable e) { throw new ParseException(0, "Invalid success pattern.");  }
				}
				if (!Utils.isEmpty(option.infoPattern)) {
					try { infoPattern = Pattern.compile(option.infoPattern);	} 	catch (Throwable e) { throw new ParseException(0, "Invalid info pattern.");  }
				}
				if (!Utils.isEmpty(option.debugPattern)) {
					try { debugPattern = Pattern.compile(option.debugPattern);	} 	catch (Throwable e) { throw new ParseException(0, "Invalid debug pattern.");  }
				}
				if (!Utils.isEmpty(option.tracePattern)) {
					try { tracePattern = Pattern.compile(option.tracePattern);	} 	catch (Throwable e) { throw new ParseException(0, "Invalid trace pattern.");  }
				}
			}

		}
		

		protected Long parseDomain(String value) 	throws ParseException {
			Long position=null;
			if (domainMode==1) {
				try {
					// The empty-value ParseException is not caught by the NumberFormatException
					// handler below, so its message passes through unchanged.
					if (Utils.isEmpty(value)) throw new ParseException(0, "Empty time format");
					// A comma is read as a decimal point and spaces are dropped. Trailing letters
					// are taken as the unit. The result is value * unitFactor / baseFactor,
					// truncated toward zero. Without a unit, "12.9" gives 12.
					String text=value.replace(",", ".").replace(" ", "").trim();
					if (domainValueUnit==null){
						int i=text.length();
						boolean hasUnit=false;
						double d=0;
						while(i > 0 && Character.isLetter(text.charAt(i-1))) { i--;hasUnit=true;}
						
						d=Double.parseDouble(text.substring(0, i));
						if (hasUnit) {
							IDomainBase unit= DomainBases.parse(AbstractLogReader.this.domainBase.getClazz(), text.substring(i));
							if (unit==null) throw new ParseException(0, "Invalid domain unit:"+ text.substring(i));
							position=(long) ((d*unit.toCommonBase(1))/AbstractLogReader.this.domainBase.toCommonBase(1));
						} else 	position=(long)d;
					} else {
						double d = Double.parseDouble(text);
						position=(long) ((d*domainValueUnit.toCommonBase(1))/AbstractLogReader.this.domainBase.toCommonBase(1));
					}
				} catch (NumberFormatException e) {
					throw new ParseException(0, "Invalid time format \"" + value + "\"");
				}
			}
			else if (domainMode==2) {
				try {
					if (Utils.isEmpty(value)) throw new ParseException(0, "Empty time format");
					// Dots, commas, colons and spaces are removed, not read as separators. So
					// "12:34.567" becomes the integer 1234567 in the given or trailing unit.
					String text=value.replaceAll("[\\.,: ]", "").trim();
					long millies=0;
					// time
					if (domainValueUnit==null) {
						int i=text.length();
						boolean hasUnit=false;
						while(i > 0 && Character.isLetter(text.charAt(i-1))) { i--;hasUnit=true;}
						
						if (hasUnit) {
							long l=Long.parseLong(text.substring(0, i).trim());
							IDomainBase unit= DomainBases.parse(AbstractLogReader.this.domainBase.getClazz(), text.substring(i));
							if (unit==null) throw new ParseException(0, "Invalid domain unit:"+ text.substring(i));
							position= unit.convertTo(AbstractLogReader.this.domainBase,l);
						} else position=Long.parseLong(text.trim());
					} else {
						long d=Long.parseLong(text.trim());
						// With an explicit unit on a date base, the value is converted to
						// milliseconds, matching the epoch milliseconds used by date mode.
						if (AbstractLogReader.this.domainBase instanceof DateBase) position=domainValueUnit.convertTo(TimeBase.ms,d);
						else position=domainValueUnit.convertTo(AbstractLogReader.this.domainBase,d);
					}
				} catch (NumberFormatException e) {
					throw new ParseException(0, "Invalid time format \"" + value + "\"");
				}
			}
			else if (domainMode==3 && dateScanner!=null){
				try {
					if (Utils.isEmpty(value)) throw new ParseException(0, "Empty date format");
					// The parsed date is in epoch milliseconds. A time base converts it from ms, a
					// date base takes it as is, and any other base is rejected.
					Date date = dateScanner.parse(value);
					if (AbstractLogReader.this.domainBase instanceof TimeBase) position=TimeBase.ms.convertTo(AbstractLogReader.this.domainBase,date.getTime());	
					else if (AbstractLogReader.this.domainBase instanceof DateBase) position=date.getTime();
					else throw new ParseException(0, "Invalid domain base for 'Date' mode. Use Time or Date.");
				} catch (java.text.ParseException e) {
					throw new ParseException(0, "Invalid date format \"" + value + "\"");
				}
			} else if (domainMode==4) {
				position=null;// -> handle in write method
			} else if (domainMode==5) {
				position=null;// -> handle in write method
				
			} else if (domainMode==6) {
				position=null;// -> handle in write method
				
			} else if (domainMode==7) {
				position=null;// -> handle in write method
			} else if (domainMode==8) {
				// Reception time is the wall clock when the line is parsed, not a value read from
				// the input.
				if (AbstractLogReader.this.domainBase instanceof TimeBase) {
					Long ct;
					position= TimeBase.ms.convertTo(AbstractLogReader.this.domainBase,ct=Utils.millies());	
				}
				else if (AbstractLogReader.this.domainBase instanceof DateBase) position=Utils.millies();
				else throw new ParseException(0, "Invalid domain base for 'Reception time' mode. Use Time or Date.");
			} 
			
			return position;
		}
		/**
		 * Only modes 1 and 2 exist for the second domain. Its result is added to the main position
		 * in write.
		 */
		protected Long parseDomain2(String value) 	throws ParseException {
			Long position=null;
			if (domain2Mode==1) {
				try {
					if (Utils.isEmpty(value)) throw new ParseException(0, "Empty time format");
					String text=value.replace(",", ".").replace(" ", "").trim();
					if (domain2ValueUnit==null){
						int i=text.length();
						boolean hasUnit=false;
						double d=0;
						while(i > 0 && Character.isLetter(text.charAt(i-1))) { i--;hasUnit=true;}
						
						d=Double.parseDouble(text.substring(0, i));
						if (hasUnit) {
							IDomainBase unit= DomainBases.parse(AbstractLogReader.this.domainBase.getClazz(), text.substring(i));
							if (unit==null) throw new ParseException(0, "Invalid domain unit:"+ text.substring(i));
							position=(long) ((d*unit.toCommonBase(1))/AbstractLogReader.this.domainBase.toCommonBase(1));
						} else 	position=(long)d;
					} else {
						double d = Double.parseDouble(text);
						position=(long) ((d*domain2ValueUnit.toCommonBase(1))/AbstractLogReader.this.domainBase.toCommonBase(1));
					}
				} catch (NumberFormatException e) {
					throw new ParseException(0, "Invalid time format \"" + value + "\"");
				}
			}
			else if (domain2Mode==2) {
				try {
					if (Utils.isEmpty(value)) throw new ParseException(0, "Empty time format");
					String text=value.replaceAll("[\\.,: ]", "").trim();
					long millies=0;
					// time
					if (domain2ValueUnit==null) {
						int i=text.length();
						boolean hasUnit=false;
						while(i > 0 && Character.isLetter(text.charAt(i-1))) { i--;hasUnit=true;}
						
						if (hasUnit) {
							long l=Long.parseLong(text.substring(0, i).trim());
							IDomainBase unit= DomainBases.parse(AbstractLogReader.this.domainBase.getClazz(), text.substring(i));
							if (unit==null) throw new ParseException(0, "Invalid domain unit:"+ text.substring(i));
							position= unit.convertTo(AbstractLogReader.this.domainBase,l);
						} else position=Long.parseLong(text.trim());
					} else {
						long d=Long.parseLong(text.trim());
						if (AbstractLogReader.this.domainBase instanceof DateBase) position=domain2ValueUnit.convertTo(TimeBase.ms,d);
						else position=domain2ValueUnit.convertTo(AbstractLogReader.this.domainBase,d);
					}
				} catch (NumberFormatException e) {
					throw new ParseException(0, "Invalid time format \"" + value + "\"");
				}
			}
			return position;
		}
		protected int parseTags(String value) {
			// Patterns are tried from fatal down to trace, and the first full match wins. The
			// result is 1 to 7, or 0 if nothing matches.
			if (fatalPattern!=null && fatalPattern.matcher(value).matches()) 	return 1;
			if (errorPattern!=null &&  errorPattern.matcher(value).matches()) 	return 2;
			if (warningPattern!=null &&  warningPattern.matcher(value).matches()) 	return 3;
			if (successPattern!=null &&  successPattern.matcher(value).matches()) 	return 4;
			if (infoPattern!=null &&  infoPattern.matcher(value).matches()) 	return 5;
			if (debugPattern!=null &&  debugPattern.matcher(value).matches()) 	return 6;
			if (tracePattern!=null &&  tracePattern.matcher(value).matches()) 	return 7;
			return 0;
		}
		
	
	}
	
	public final class LogMessage {
		public Object[] values;
		public Long position;
		public Long position2;
		public int tag;
		public long lineNo;
		public String name1;
		public String name2;
		public AbstractOptionParser nameParser;
		public AbstractOptionParser positionParser;
		public boolean empty=true;
		
		public LogMessage() {
			// The values array has one entry per member and is fixed at construction, so messages
			// must be created after members are collected.
			this.values = new Object[members.size()];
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
			positionParser=null;
			tag=0;
			// lineNo -1 marks a cleared message with no line yet.
			lineNo=-1;
			for (int i=0;i<values.length;i++) values[i] = null;
			empty=true;
		}

		public LogWriter getLogWriter() {
			// Writers are cached under the applied name prefix, name1 and name2, kept apart by a
			// separator, or "log" if there is no name1.
			String prefix = nameParser!=null && (nameParser.nameMode==2 || nameParser.nameMode==4) && !Utils.isEmpty(nameParser.namePrefix) ? nameParser.namePrefix : "";
			String key = name1!=null?prefix + '\u0000' + name1 + '\u0000' + (name2!=null?name2:""):"log";
			LogWriter logWriter = logWriters.get(key);
			if (logWriter != null) return logWriter;
			ICell base = AbstractLogReader.this.base;
			 int nameMode = 0;
			 String nameSeparator = null;
			 String namePrefix = null;
			if (nameParser !=null) {
				nameMode =nameParser.nameMode;
				nameSeparator = nameParser.nameSeparator;
				namePrefix = nameParser.namePrefix;
			}
			String[] parts = null;

			// In name modes 2 and 4, name1 is split into a scope path, and missing scopes are
			// created. The last part names the signal. The separator is used as a regular
			// expression by String.split, so metacharacters must be escaped.
			if ((nameMode==2 || nameMode==4) && !Utils.isEmpty(name1) && !Utils.isEmpty(nameSeparator)) {
				parts = name1.split(nameSeparator);
				for (int i = 0; i < parts.length - 1; i++) {
					String name = parts[i];
					ICell newBase = base.getChild(name,RecordScope.class );
					if (newBase == null) newBase = addScope( base, name);
					base = newBase;
				}
			}

			// Name mode 0 always uses "Log". name2 is appended in parentheses, and the prefix
			// applies only in modes 2 and 4.
			String name =  nameMode!=0 ? (parts!=null&& parts.length>0 ?parts[parts.length - 1]:String.valueOf(name1)) : "Log" ;
			if (!Utils.isEmpty(name2)) name += " (" + name2 + ")";
			if ((nameMode==2 || nameMode==4) && !Utils.isEmpty(namePrefix)) 	name = namePrefix + name;
			ICell signal = base.getChild(name,RecordSignal.class );
			if (signal == null) {
				String uri = base.getCellUri() + "/" + name;
				final boolean include=(FilterExpression.matches(includeSignals, uri, true));
				final boolean exclude=(FilterExpression.matches(excludeSignals, uri, false));
				// Signals filtered out by include or exclude give no writer, so write drops their
				// messages.
				signal = (exclude|!include)?null: addSignal(base, name, null, "log",7, -1,
						ISample.FORMAT_DEFAULT );
			}
			if (signal instanceof RecordSignal) {
				IStructSamplesWriter writer = (IStructSamplesWriter) getWriter((RecordSignal)signal);
				logWriter = new LogWriter(writer, members, types, contents, formats, lines);
			
				logWriters.put(key, logWriter);
			}
			changed(4);

			return logWriter;
		}

		
	}
	
}
