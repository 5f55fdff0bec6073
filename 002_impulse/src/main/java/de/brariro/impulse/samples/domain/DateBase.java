/*
 * Defines a one-constant date domain whose values are long millisecond counts, meaning either
 * absolute instants since the epoch or signed durations, and converts them to and from text.
 * parseMultiple tells the two forms apart by how many dot-separated parts the trimmed text has.
 * Four parts are read as a local date and time through java.util.Date, and one or two parts as an
 * optional day count followed by colon-separated time fields. toString(long,int) writes the same
 * two forms, choosing the duration layout when bit 0x10 of the flags is set, and lays the text out
 * so parseMultiple reads it back to the same number. The static set registers the constant with
 * parseDomainValue as its parser, and conversions to any base of class Time go through
 * TimeBase.ms.
 */
package de.brariro.impulse.samples.domain;

import de.brariro.toolkits.core.Assert;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

/**
 * dateTime is the only constant, so getCommonBase, parseDomainValue and every value built here
 * refer to it; its flags value 2 is only handed out by flags().
 */
public enum DateBase implements IDomainBase {

	dateTime(2);

	public final static String DOMAIN_CLASS="Date";
	public final static String DOMAIN_LABEL="Date";
	/**
	 * Initialised after the constants exist, so values() already contains dateTime. The lambda
	 * hands its text, set and int arguments straight to parseDomainValue in that order.
	 */
	public final static BasicDomainSet<DateBase> set=new BasicDomainSet<DateBase>(DOMAIN_CLASS,DOMAIN_LABEL,(i,s,def)->parseDomainValue(i, s, def),Arrays.asList(DateBase.values()));
	
	private int flags;

	private DateBase(int flags){
		this.flags=flags;
	}

	/**
	 * def goes to parseMultiple's factor parameter while the fallback is null, so any text
	 * parseMultiple rejects yields null here instead of a DomainValue.
	 */
	static DomainValue parseDomainValue(String s, DomainSet set, int def){
		Number f=DateBase.dateTime.parseMultiple(s, def, null);
		return f!=null?DomainValue.valueOf(DateBase.dateTime, f):null;
	}

	/**
	 * name must be non-null because it is trimmed before the lookup; surrounding whitespace is
	 * ignored.
	 */
	public static DateBase parse(String name){
		return set.valueOf(name.trim());
	}

	
	public static DateBase valueOf(int orginal){
		return set.get(orginal);
	}

	@Override
	public DomainSet<DateBase> all() {
		return set;
	}
	
	@Override
	public String getClazz() {
		return DOMAIN_CLASS;
	}

	@Override
	public IDomainBase getCommonBase() {
		// With a single constant the common base is always dateTime itself.
		return DateBase.dateTime;
	}
	
	@Override
	public IDomainBase getPreferred() {
		return null;
	}
	
	@Override
	public int flags() {
		return flags;
	}


	/*
	 * Absolut: yyyy.MM.dd.HH:mm:ss(:SSS)
	 * Relativ: (-)(d.)(HH:)MM:SS(:SSS) - das letzte Feld mit 3 Stellen sind Millisekunden,
	 * mit 2 Stellen Sekunden; jede andere Ziffernanzahl liefert den Defaultwert.
	 */
	@Override
	public Number parseMultiple(String s,int massToBaseFactor, Number def) {
		
		// Any exception, such as a NumberFormatException from a non-numeric field, lands in the
		// catch and returns def. Callers therefore only ever get a parsed long or def.
		try {
		
			if(s==null)
				return def;
							
			s=s.trim();
			if(s.isEmpty())
				return def;
			
			// Fall 1: Datum + Zeit
			String[] parts=s.split("\\.");
			// Four dot parts select the absolute form yyyy.MM.dd.HH:mm:ss(:SSS), split into year,
			// month, day and the time part.
			if(parts.length==4) {
				int year=Integer.parseInt(parts[0]);
				int month=Integer.parseInt(parts[1]);
				int day=Integer.parseInt(parts[2]);
				
				if(year<0||month<0||day<0)
					return def;
				
				// Months 1 to 12 become the zero-based value Date expects; 0 and anything above 12
				// skip the shift and reach setMonth as given.
				if(month>=1&&month<=12)
					month--; // make it zero based
				
				String timePart=parts[3];
				String[] times=timePart.split(":");
				if(times.length==3||times.length==4) {
					int hour=Integer.parseInt(times[0]);
					int minute=Integer.parseInt(times[1]);
					int second=Integer.parseInt(times[2]);
					int millis=0;
					if(times.length==4) {
						millis=Integer.parseInt(times[3]);
					}
					
					// Starting from instant 0 leaves the sub-second part at zero, so the setters
					// fix whole seconds and millis is added afterwards. The deprecated setters
					// read the fields in the JVM default time zone, so the same text maps to
					// different numbers in different zones.
					Date date=new Date(0);
					date.setYear(year-1900);
					date.setMonth(month);
					date.setDate(day);
					date.setHours(hour);
					date.setMinutes(minute);
					date.setSeconds(second);
				
					return date.getTime()+millis;
				}else return def;
			}
			
			// Fall 2: relative Zeit, optional mit Tagen vor dem Punkt
			if(parts.length==2||parts.length==1) {
				String dayPart;
				String timePart;
				// The sign is taken from the whole trimmed text and stripped from whichever part
				// holds the first field. Thus -1.00:00:00 and -00:05 both come out negative, while
				// parseInt sees only the digits.
				boolean negative=s.startsWith("-");
				int days=0;
				
				if(parts.length==2) {
					dayPart=parts[0];
					if(negative) 
						dayPart=dayPart.substring(1);
					
					days=Integer.parseInt(dayPart);
					// A day part that is still negative after one sign is stripped, as in
					// --1.00:00, is rejected.
					if(days<0)
						return def;
					
					timePart=parts[1];
				}else {
					timePart=parts[0];
					if(negative)
						timePart=timePart.substring(1);
				}
				
				String[] times=timePart.split(":");
				int hours=0;
				int minutes=0;
				int seconds=0;
				int millis=0;
				
				// Between two and four colon fields are accepted; a bare number such as 5, or a
				// five-field text, returns def.
				if(times.length<2||times.length>4)
					return def;
				
				// Letztes Feld: 3 Stellen = Millisekunden, 2 Stellen = Sekunden
				String last=times[times.length-1];
				// The width of the last field decides its unit, and the earlier fields are read
				// right to left from it. For example, 05:000 is five seconds and zero millis,
				// while 12:34 is twelve minutes and 34 seconds. Fields are not range-checked, so
				// 00:75 gives 75 seconds.
				if(last.length()==3) {
					millis=Integer.parseInt(last);
					if(times.length>=2) seconds=Integer.parseInt(times[times.length-2]);
					if(times.length>=3) minutes=Integer.parseInt(times[times.length-3]);
					if(times.length==4) hours=Integer.parseInt(times[times.length-4]);
				}else if(last.length()==2) {
					seconds=Integer.parseInt(last);
					if(times.length>=2) minutes=Integer.parseInt(times[times.length-2]);
					if(times.length==3) hours=Integer.parseInt(times[times.length-3]);
				}else return def;
				
				// Computed in long so large day counts do not overflow int. For example,
				// 2.01:02:03 gives 1000*(3+60*(2+60*(1+24*2))) = 176523000.
				long totalMillis=millis+1000L*(seconds+60L*(minutes+60L*(hours+24L*days)));
				return negative?-totalMillis:totalMillis;
			}
		}catch(Exception e) {
			return def;
		}
		
		// Reached for three dot parts or more than four, which neither branch handles.
		return def;
	}

	@Override
	public double toCommonBase(Number v) {
		// Values are already milliseconds of the common base, so this only widens to double.
		return v.doubleValue();	
	}
	
	@Override
	public boolean isFinerThan(IDomainBase base) {
		return false;
	}
	
	@Override
	public boolean isCompatible(IDomainBase base) {
		// Besides the interface's own rule, any non-null base whose class name is Time counts as
		// compatible.
		return IDomainBase.super.isCompatible(base)||(base!=null&&base.getClazz().equals("Time"));
	}

	@Override
	public double convertTo(IDomainBase base, double original) {
		// A Time target is reached by treating the value as milliseconds and letting TimeBase.ms
		// convert it, while every other target gets the number unchanged. base must be non-null
		// here, unlike in isCompatible; the two overloads below follow the same rule.
		if(base.getClazz().equals("Time"))
			return TimeBase.ms.convertTo(base, original);
		return original;	
	}
	
	@Override
	public long convertTo(IDomainBase base, long original) {
		if(base.getClazz().equals("Time"))
			return TimeBase.ms.convertTo(base, original);
		return original;	
	}

	@Override
	public BigDecimal convertTo(IDomainBase base,BigDecimal original) {
		if(base.getClazz().equals("Time"))
			return TimeBase.ms.convertTo(base, original);
		return original;	
	}

	// Zoom
	@Override
	public DomainValue getMinZoom() {
		// The finest zoom step is one millisecond.
		return DomainValue.valueOf(DateBase.dateTime,(long)1);
	}

	@Override
	public DomainValue getMaxZoom() {
		// The cast applies to 1000 before the multiplications, so the product 31536000000 (365
		// days) is computed in long rather than overflowing int.
		return DomainValue.valueOf(DateBase.dateTime,(long)1000*60*60*24*365);
	}

	// Wertebereich
	@Override
	public DomainValue getMin() {
		// The range is the whole long domain, covering instants before the epoch and negative
		// durations alike.
		return DomainValue.valueOf(DateBase.dateTime,Long.MIN_VALUE);
	}

	@Override
	public DomainValue getMax() {
		return DomainValue.valueOf(DateBase.dateTime,Long.MAX_VALUE);
	}
	
	/*
	 * Format:
	 * 0 = yyyy.MM.dd.HH:mm:ss(:SSS)
	 * 16 = -614.14:12:04 oder -14:12:04
	 */
	@Override
	public String toString(long i, int formatFlags) {
		
		StringBuilder builder = new StringBuilder(32);

		// Relative Darstellung wird genutzt, wenn das Bit 4 gesetzt ist
		final int RELATIVE_BIT = 0x0010;
		
		// Only bit 0x10 is tested here; without it the value is printed as a local date and time.
		if((formatFlags & RELATIVE_BIT) != 0) {
	        long value = i;
	        boolean isNegative = value < 0;
	        if (isNegative) value = -value;
	
	        // Splits the magnitude into days, hours, minutes, seconds and millis. For example,
	        // 176523000 gives 2 days, 1 hour, 2 minutes, 3 seconds and 0 millis.
	        long d = value / 86_400_000L;
	        value = value % 86_400_000L;
	        long h = value / 3_600_000L;
	        value = value % 3_600_000L;
	        long m = value / 60_000L;
	        value = value % 60_000L;
	        long s = value / 1_000L;
	        long ms = value % 1_000L;
	
	        if (isNegative)
	            builder.append('-');
	
	        // Die höchste vorhandene Komponente bestimmt, ab wo ausgegeben wird.
	        // 1=SS(:mmm), 2=MM:SS(:mmm), 3=HH:MM:SS(:mmm), 4=dd.HH:MM:SS(:mmm) 
	
	        int format;
	        // Format 1 is chosen only when days, hours and minutes are zero and millis are
	        // non-zero, giving SS:mmm such as 59:999. With zero millis the minutes stay in, as in
	        // 00:05 for 5000, because a lone SS would be a single colon field, which parseMultiple
	        // rejects.
	        if (d > 0) {
	        	format=4;
	        } else if (h > 0) {
	        	format=3;
	        } else if (m > 0||ms==0) {
	        	format=2;
	        } else {
	            format=1;
	        }
	
	        // The cases fall through on purpose, so each larger format writes its leading field
	        // and then every smaller one. The day count is unpadded, and the other fields are
	        // padded to two digits.
	        switch (format) {
	        case 4:
	        	builder.append(d).append('.');
	        case 3:
	        	if (h < 10) builder.append('0');
	        	builder.append(h).append(':');
	        case 2:
	        	if (m < 10) builder.append('0');
	        	builder.append(m).append(':');
	        case 1:
	        	if (s < 10) builder.append('0');
	        	builder.append(s);
	            break;
	        }
	
	        // Millis appear only when non-zero and are always padded to three digits, so 7 becomes
	        // :007 and 42 becomes :042. The padding matters because parseMultiple reads a
	        // three-digit last field as millis and a two-digit one as seconds.
	        if (ms > 0) {
		    	builder.append(':');
		        if (ms < 100) {
		            if (ms < 10) builder.append('0');
		            builder.append('0');
		        }
		        builder.append(ms);
	        }
	        return builder.toString();
		}else {
	        // nicht relative Darstellung
	
	        Date d = new Date(i);
	        
	        // Jahr (1900 addieren, da Date#getYear() als Jahr - 1900 angegeben wird)
	        builder.append(d.getYear() + 1900);
	        // Fields come from Date's deprecated getters in the JVM default time zone, mirroring
	        // how parseMultiple builds the instant, so text and number round-trip within one zone.
	        // The year is not zero-padded.
	        builder.append('.');
	
	        // Monat (Date#getMonth() von 0-11 als 01-12)
	        int month = d.getMonth() + 1;
	        if (month < 10) builder.append('0');
	        builder.append(month);
	        builder.append('.');
	
	        // Tag
	        int day = d.getDate();
	        if (day < 10) builder.append('0');
	        builder.append(day);
	        builder.append('.');
	
	        // Stunde
	        int hour = d.getHours() % 24;
	        if (hour < 10) builder.append('0');
	        builder.append(hour);
	        builder.append(':');
	
	        // Minute
	        int min = d.getMinutes() % 60;
	        if (min < 10) builder.append('0');
	        builder.append(min);
	        builder.append(':');
	
	        // Sekunde
	        int sec = d.getSeconds() % 60;
	        if (sec < 10) builder.append('0');
	        builder.append(sec);
	
	        // Millisekunden (als 000-999)
	        int ms = (int)Math.floorMod(i, 1000L);
	        // floorMod keeps the fraction in 0..999 for instants before the epoch as well, so -1
	        // gives 999. Zero millis are left out, which parseMultiple still accepts as three time
	        // fields.
	        if(ms!=0) {
		    	builder.append(':');
		        if (ms < 10) builder.append('0');
		        if (ms < 100) builder.append('0');
		        builder.append(ms);
	        }
	
	        return builder.toString();
	   }
	}
	
	
	@Override
	public String toString(double d, int flags) {
		// The cast truncates toward zero, so 1.9 and -1.9 format as 1 and -1 ms.
		return toString((long)d,flags);
	}

	@Override
	public String toString(BigDecimal d, int flags) {
		// A null value is formatted as 0, and longValue drops any fraction.
		return toString(d!=null?d.longValue():0,flags);
	}
	
	// Für Tests
	public static void main(String[] args) {
		try {
			
			// 1. Stunden:Minuten:Sekunden (mit optionalem 3-stelligem Millisekundenanteil)
			Assert.isTrue(DateBase.dateTime.parseMultiple("01:02:03",0, null).longValue()==3723000L);
			Assert.isTrue("01:02:03".equals(DateBase.dateTime.toString(3723000L,16)));
			Assert.isTrue(DateBase.dateTime.parseMultiple("01:02:03:250",0, null).longValue()==3723250L);
			Assert.isTrue("01:02:03:250".equals(DateBase.dateTime.toString(3723250L,16)));
			
			// 2. Minuten:Sekunden (mit optionalem 3-stelligem Millisekundenanteil)
			Assert.isTrue(DateBase.dateTime.parseMultiple("05:000",0, null).longValue()==5000L);
			Assert.isTrue("00:05".equals(DateBase.dateTime.toString(5000L,16)));
			Assert.isTrue(DateBase.dateTime.parseMultiple("12:34",0, null).longValue()==754000L);
			Assert.isTrue("12:34".equals(DateBase.dateTime.toString(754000L,16)));
	
			// 3. Tage.Stunden:Minuten:Sekunden (mit optionalem 3-stelligem Millisekundenanteil)
			Assert.isTrue(DateBase.dateTime.parseMultiple("2.01:02:03",0, null).longValue()==176523000L);
			Assert.isTrue("2.01:02:03".equals(DateBase.dateTime.toString(176523000L,16)));
			// This text has no dot and four colon fields ending in two digits, so it is accepted;
			// only a non-null result is checked.
			Assert.isFalse(DateBase.dateTime.parseMultiple("2:01:02:03",0, null)==null);
	
			// 4. Negative Zahlen
			Assert.isTrue(DateBase.dateTime.parseMultiple("-00:00:10",0, null).longValue()==-10000L);
			String s=DateBase.dateTime.toString(-10000L,16);
			Assert.isTrue(DateBase.dateTime.parseMultiple(s,0, null).longValue()==-10000L);
	
			// 5. Sonderfälle
			Assert.isTrue(DateBase.dateTime.parseMultiple("00:00:00:001",0, null).longValue()==1L);
			Assert.isTrue("00:01".equals(DateBase.dateTime.toString(1000L,16)));
			Assert.isTrue(DateBase.dateTime.parseMultiple("00:01:00",0, null).longValue()==60000L);
			Assert.isTrue("01:00".equals(DateBase.dateTime.toString(60000L,16)));
			Assert.isTrue(DateBase.dateTime.parseMultiple("10:00:00",0, null).longValue()==36000000L);
			Assert.isTrue("10:00:00".equals(DateBase.dateTime.toString(36000000L,16)));
			Assert.isTrue(DateBase.dateTime.parseMultiple("1.00:00:00",0, null).longValue()==86400000L);
			Assert.isTrue("1.00:00:00".equals(DateBase.dateTime.toString(86400000L,16)));
			Assert.isTrue(DateBase.dateTime.parseMultiple("-1.00:00:00",0, null).longValue()==-86400000L);
			Assert.isTrue("-1.00:00:00".equals(DateBase.dateTime.toString(-86400000L,16)));
	
			// 6. Grenzwerte
			Assert.isTrue(DateBase.dateTime.parseMultiple("00:00:59:999",0, null).longValue()==59999L);
			Assert.isTrue("59:999".equals(DateBase.dateTime.toString(59999L,16)));
			Assert.isTrue(DateBase.dateTime.parseMultiple("00:59:59:999",0, null).longValue()==3599999L);
			Assert.isTrue("59:59:999".equals(DateBase.dateTime.toString(3599999L,16)));
			Assert.isTrue(DateBase.dateTime.parseMultiple("23:59:59:999",0, null).longValue()==86399999L);
			Assert.isTrue("23:59:59:999".equals(DateBase.dateTime.toString(86399999L,16)));
			Assert.isTrue(DateBase.dateTime.parseMultiple("2.23:59:59:999",0, null).longValue()==259199999L);
			Assert.isTrue("2.23:59:59:999".equals(DateBase.dateTime.toString(259199999L,16)));
	
			// Five colon fields exceed the limit of four, so the null default comes back.
			Assert.isTrue(DateBase.dateTime.parseMultiple("2:23:59:59:999",0, null)==null);
			
			// 7. Sonderfall: negative Null
			Assert.isTrue(DateBase.dateTime.parseMultiple("-00:05",0, null).longValue()==-5000L);
			Assert.isTrue("-00:05".equals(DateBase.dateTime.toString(-5000L,16)));
			Assert.isTrue(DateBase.dateTime.parseMultiple("00:00",0, null).longValue()==0L);
			Assert.isTrue("00:00".equals(DateBase.dateTime.toString(0L,16)));
	
			// 8. Mehrstellige Tage
			Assert.isTrue(DateBase.dateTime.parseMultiple("123.01:02:03",0, null).longValue()==10630923000L);
			Assert.isTrue("123.01:02:03".equals(DateBase.dateTime.toString(10630923000L,16)));
			Assert.isTrue(DateBase.dateTime.parseMultiple("1234.12:34:56:789",0, null).longValue()==106662896789L);
			Assert.isTrue("1234.12:34:56:789".equals(DateBase.dateTime.toString(106662896789L,16)));
			Assert.isTrue(DateBase.dateTime.parseMultiple("9999.23:59:59:999",0, null).longValue()==863999999999L);
			Assert.isTrue("9999.23:59:59:999".equals(DateBase.dateTime.toString(863999999999L,16)));
			Assert.isTrue(DateBase.dateTime.parseMultiple("10000.00:00:00",0, null).longValue()==864000000000L);
			Assert.isTrue("10000.00:00:00".equals(DateBase.dateTime.toString(864000000000L,16)));
			Assert.isTrue(DateBase.dateTime.parseMultiple("54321.12:34:56:789",0, null).longValue()==4693379696789L);
			Assert.isTrue("54321.12:34:56:789".equals(DateBase.dateTime.toString(4693379696789L,16)));
			Assert.isTrue(DateBase.dateTime.parseMultiple("123123.12:45:23:765",0, null).longValue()==10637873123765L);
			Assert.isTrue("123123.12:45:23:765".equals(DateBase.dateTime.toString(10637873123765L,16)));	
			Assert.isTrue(DateBase.dateTime.parseMultiple("1234567.23:59:59:999",0, null).longValue()==106666675199999L);
			Assert.isTrue("1234567.23:59:59:999".equals(DateBase.dateTime.toString(106666675199999L,16)));
	
			// Absolute Datumsangabe
			Assert.isTrue(DateBase.dateTime.parseMultiple(DateBase.dateTime.toString(DateBase.dateTime.parseMultiple("1999.03.23.12:45:12:443",0, null).longValue(),0),0, null).longValue()==DateBase.dateTime.parseMultiple("1999.03.23.12:45:12:443",0, null).longValue());
			Assert.isTrue(DateBase.dateTime.parseMultiple(DateBase.dateTime.toString(DateBase.dateTime.parseMultiple("2000.01.01.00:00:00",0, null).longValue(),0),0, null).longValue()==DateBase.dateTime.parseMultiple("2000.01.01.00:00:00",0, null).longValue());
	
			// - Zeit mit Millisekunden
			Assert.isTrue(DateBase.dateTime.parseMultiple(DateBase.dateTime.toString(DateBase.dateTime.parseMultiple("1970.01.01.00:00:01:500",0, null).longValue(),0),0, null).longValue()==DateBase.dateTime.parseMultiple("1970.01.01.00:00:01:500",0, null).longValue());
			Assert.isTrue(DateBase.dateTime.parseMultiple(DateBase.dateTime.toString(DateBase.dateTime.parseMultiple("2020.12.31.23:59:59:999",0, null).longValue(),0),0, null).longValue()==DateBase.dateTime.parseMultiple("2020.12.31.23:59:59:999",0, null).longValue());
			
			// - Sonderfälle
			Assert.isTrue(DateBase.dateTime.parseMultiple(DateBase.dateTime.toString(DateBase.dateTime.parseMultiple("2024.02.29.12:00:00:000",0, null).longValue(),0),0, null).longValue()==DateBase.dateTime.parseMultiple("2024.02.29.12:00:00:000",0, null).longValue());
			Assert.isTrue(DateBase.dateTime.parseMultiple(DateBase.dateTime.toString(DateBase.dateTime.parseMultiple("1980.07.15.01:02:03:004",0, null).longValue(),0),0, null).longValue()==DateBase.dateTime.parseMultiple("1980.07.15.01:02:03:004",0, null).longValue());
			Assert.isTrue(DateBase.dateTime.parseMultiple(DateBase.dateTime.toString(DateBase.dateTime.parseMultiple("2012.12.12.12:12:12:012",0, null).longValue(),0),0, null).longValue()==DateBase.dateTime.parseMultiple("2012.12.12.12:12:12:012",0, null).longValue());
			
			// - Max/Min
			Assert.isTrue(DateBase.dateTime.parseMultiple(DateBase.dateTime.toString(DateBase.dateTime.parseMultiple("1970.01.01.00:00:00:000",0, null).longValue(),0),0, null).longValue()==DateBase.dateTime.parseMultiple("1970.01.01.00:00:00:000",0, null).longValue());
			Assert.isTrue(DateBase.dateTime.parseMultiple(DateBase.dateTime.toString(DateBase.dateTime.parseMultiple("2099.12.31.23:59:59:999",0, null).longValue(),0),0, null).longValue()==DateBase.dateTime.parseMultiple("2099.12.31.23:59:59:999",0, null).longValue());
			
			// - Millisekunden und Zeitzone
			Assert.isTrue(DateBase.dateTime.parseMultiple("1970.01.01.00:00:00:000",0, null).longValue()==-3600000L);
			Assert.isTrue(DateBase.dateTime.parseMultiple("1970.01.01.00:00:01:000",0, null).longValue()==-3599000L);
			Assert.isTrue(DateBase.dateTime.parseMultiple("1970.01.01.00:01:00:000",0, null).longValue()==-3540000L);
			Assert.isTrue(DateBase.dateTime.parseMultiple("1970.01.01.01:00:00:000",0, null).longValue()==0L);
			Assert.isTrue(DateBase.dateTime.parseMultiple("1970.01.02.00:00:00:000",0, null).longValue()==82800000L);
			Assert.isTrue(DateBase.dateTime.parseMultiple("1970.01.02.12:00:00:000",0, null).longValue()==126000000L);
			Assert.isTrue(DateBase.dateTime.parseMultiple("1970.02.01.00:00:00:000",0, null).longValue()==2674800000L);
			Assert.isTrue(DateBase.dateTime.parseMultiple("1971.01.01.00:00:00:000",0, null).longValue()==31532400000L);
			Assert.isTrue(DateBase.dateTime.parseMultiple("2000.01.01.00:00:00:000",0, null).longValue()==946681200000L);
			Assert.isTrue(DateBase.dateTime.parseMultiple("2020.12.31.23:59:59:999",0, null).longValue()==1609455599999L);
			Assert.isTrue(DateBase.dateTime.parseMultiple("2024.02.29.12:00:00:000",0, null).longValue()==1709204400000L);
	
			// - Weitere Testdaten
			Assert.isTrue(DateBase.dateTime.parseMultiple("1980.07.04.01:02:03:004",0, null).longValue()==331513323004L);
			Assert.isTrue(DateBase.dateTime.parseMultiple("2012.12.12.12:12:12:012",0, null).longValue()==1355310732012L);
			Assert.isTrue(DateBase.dateTime.parseMultiple("2099.12.31.23:59:59:999",0, null).longValue()==4102441199999L);
			
			// Gleiche Tests über parseDomainValue() aufrufen
			Assert.isTrue( parseDomainValue("1970.01.01.00:00:00:000",set, 0).longValue()==-3600000L);
			Assert.isTrue( parseDomainValue("1970.01.01.00:00:01:000",set, 0).longValue()==-3599000L);
			Assert.isTrue( parseDomainValue("1970.01.01.00:01:00:000",set, 0).longValue()==-3540000L);
			Assert.isTrue( parseDomainValue("1970.01.01.01:00:00:000",set, 0).longValue()==0L);
			Assert.isTrue( parseDomainValue("1970.01.02.00:00:00:000",set, 0).longValue()==82800000L);
			Assert.isTrue( parseDomainValue("1970.01.02.12:00:00:000",set, 0).longValue()==126000000L);
			Assert.isTrue( parseDomainValue("1970.02.01.00:00:00:000",set, 0).longValue()==2674800000L);
			Assert.isTrue( parseDomainValue("1971.01.01.00:00:00:000",set, 0).longValue()==31532400000L);
			Assert.isTrue( parseDomainValue("2000.01.01.00:00:00:000",set, 0).longValue()==946681200000L);
			Assert.isTrue( parseDomainValue("2020.12.31.23:59:59:999",set, 0).longValue()==1609455599999L);
			Assert.isTrue( parseDomainValue("2024.02.29.12:00:00:000",set, 0).longValue()==1709204400000L);
			Assert.isTrue( parseDomainValue("1980.07.04.01:02:03:004",set, 0).longValue()==331513323004L);
			Assert.isTrue( parseDomainValue("2012.12.12.12:12:12:012",set, 0).longValue()==1355310732012L);
			Assert.isTrue( parseDomainValue("2099.12.31.23:59:59:999",set, 0).longValue()==4102441199999L);
			
			// Test: ABSOLUTE + RELATIVE ROUNDTRIP (positive Fall)
			Number abs = DateBase.dateTime.parseMultiple("2023.01.01.12:00:00:000", 0, null);
			Assert.isTrue(abs != null, "parseMultiple(absFull) returned null");

			// An absolute value written in duration form is just a large day count, and parsing it
			// back must give the same number.
			String rel = DateBase.dateTime.toString(abs.longValue(), 0x0010);
			Number relBack = DateBase.dateTime.parseMultiple(rel, 0, null);
			Assert.isTrue(relBack != null, "parseMultiple(relStr) returned null");

			Assert.isTrue(abs.longValue() == relBack.longValue(),
					"abs->rel->abs roundtrip failed: " + abs + " vs " + relBack + " via '" + rel + "'");

			// Test: RELATIVE für sehr großen Zeitwert
			long big = 106_662_896_789L; // 1234 Tage, 12:34:56:789
			String bigRel = DateBase.dateTime.toString(big, 0x0010);
			Assert.isTrue(bigRel.startsWith("1234.12:34:56"), "rel string for many days unexpected: " + bigRel);

			Number bigParsed = DateBase.dateTime.parseMultiple(bigRel, 0, null);
			Assert.isTrue(bigParsed != null && bigParsed.longValue() == big, "parseManyDays roundtrip failed");

			// Test: ABSOLUTE Variante mit sehr großem Wert
			String bigAbs = DateBase.dateTime.toString(big, 0);
			Number bigAbsParsed = DateBase.dateTime.parseMultiple(bigAbs, 0, null);
			Assert.isTrue(bigAbsParsed != null && bigAbsParsed.longValue() == big, "absManyDays roundtrip failed");
			
			System.out.println("ALL TESTS PASSED");			
		}catch (Throwable e) {
			System.err.println("Test run failed: "+e);
		}
	}

}
