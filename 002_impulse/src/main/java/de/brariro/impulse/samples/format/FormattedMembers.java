/*
 * Formats and converts single members of the value returned by val(). Each accessor resolves the
 * member through valueOf and passes the result to the converter methods inherited from
 * FormattedSample. formatOf picks a default format through defaultFormatOf when needed. That
 * method looks first at the value's own IMemberAccess, then at a member descriptor passed in or
 * found in the legend, and last at the value's runtime type.
 */
package de.brariro.impulse.samples.format;

import de.brariro.impulse.samples.ILogicDetector;
import de.brariro.impulse.samples.IMemberAccess;
import de.brariro.impulse.samples.IMemberDescriptor;
import de.brariro.impulse.samples.IReadableMembers;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.ISamplesLegend;
import de.brariro.impulse.samples.formatter.ISamplesFormatter;
import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.impulse.samples.raw.Logic;
import de.brariro.impulse.samples.raw.Struct;
import de.brariro.toolkits.core.Utils;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * FormattedMembers formats and converts member values of a sample. <br>
 * If the sample value is an IMemberAccess, its default member format is used.
 * 
 * @see IMemberAccess
 * 
 */
public abstract class FormattedMembers extends FormattedSample implements IReadableMembers {


	/**
	 * Returns null when no samples are attached, so member lookups through the legend are skipped.
	 */
	protected ISamplesLegend getLegend() {
		ISamples samples = getSamples();
		return samples != null ? samples.getLegend() : null;
	}
	
	
	@Override
	public String formatOf(Object member, String format) {
		// The comparison is by reference, so only the FORMAT_DEFAULT constant itself, not an equal
		// string, starts default resolution.
		if (format == FORMAT_DEFAULT)
			format = defaultFormatOf(member, FORMAT_DEFAULT);
		// The format "none" suppresses output, and the method returns null without reading the
		// member.
		if (Utils.equals(format, "none"))
			return null;
		return ISamplesFormatter.format(valueOf(member), format);
	}

	@Override
	public String defaultFormatOf(Object member, String defaultFormat) {
		// The checks run in a fixed order. A value that manages its own members decides first, so
		// descriptors and the legend are never consulted for it.
		Object o = val();
		if (o instanceof IMemberAccess)
			return ((IMemberAccess) o).defaultFormatOf(member, defaultFormat);
		// With no value there is nothing to inspect, so the generic default constant is returned.
		if (o == null)
			return ISamples.FORMAT_DEFAULT;
		if (o instanceof byte[])
			return null;
		// A descriptor passed directly wins over a legend lookup, and the legend is searched only
		// when the member is not a descriptor itself.
		IMemberDescriptor descr = member instanceof IMemberDescriptor ? (IMemberDescriptor) member : null;
		if (descr == null) {
			ISamplesLegend legend = getLegend();
			descr = legend != null ? legend.getMember(member) : null;
		}
		// A descriptor's explicit format is used unless it is the default constant, in which case
		// its own defaultFormat applies. Without a descriptor, int, long, float and double arrays
		// give "dec", Enumeration arrays "event", a Logic value "bin", String arrays "label", and
		// anything else the default constant.
		if (descr != null)
			return descr.getFormat() != ISamples.FORMAT_DEFAULT ? descr.getFormat() : descr.defaultFormat();
		else if (o instanceof int[])
			return "dec";
		else if (o instanceof long[])
			return "dec";
		else if (o instanceof float[])
			return "dec";
		else if (o instanceof double[])
			return "dec";
		else if (o instanceof Enumeration[])
			return "event";
		else if (o instanceof Logic)
			return "bin";
		else if (o instanceof String[])
			return "label";
		else
			return ISamples.FORMAT_DEFAULT;

	}

	@Override
	public String fhexOf(Object member) {
		// Each radix shortcut passes a fixed format, so the default-format lookup is bypassed.
		return formatOf(member, "hex");
	}

	@Override
	public String fdecOf(Object member) {
		return formatOf(member, "dec");
	}

	@Override
	public String foctOf(Object member) {
		return formatOf(member, "oct");
	}

	@Override
	public String fbinOf(Object member) {
		return formatOf(member, "bin");
	}

	@Override
	public String fasciiOf(Object member) {
		return formatOf(member, "ascii");
	}

	@Override
	public Logic logicValueOf(Object member) {
		return logicValue(valueOf(member));
	}

	@Override
	public int logicStateOf(Object member) {
		return logicState(valueOf(member));
	}

	@Override
	public boolean isHighOf(Object member, ILogicDetector logicDetector) {
		return isHigh(valueOf(member), logicDetector);
	}

	@Override
	public boolean isLowOf(Object member, ILogicDetector logicDetector) {
		return isLow(valueOf(member), logicDetector);
	}

	public boolean isHighOf(Object member) {
		// These overloads pass a null logic detector to the converter.
		return isHigh(valueOf(member), null);
	}

	public boolean isLowOf(Object member) {
		return isLow(valueOf(member), null);
	}

	@Override
	public boolean booleanValueOf(Object member) {
		return booleanValue(valueOf(member));
	}

	@Override
	public Number numberValueOf(Object member) {
		return numberValue(valueOf(member));
	}

	@Override
	public float floatValueOf(Object member) {
		return floatValue(valueOf(member));
	}

	@Override
	public double doubleValueOf(Object member) {
		return doubleValue(valueOf(member));
	}

	@Override
	public BigDecimal bigDecimalValueOf(Object member) {
		return bigDecimalValue(valueOf(member));
	}

	@Override
	public long longValueOf(Object member) {
		return longValue(valueOf(member));
	}

	@Override
	public int intValueOf(Object member) {
		return intValue(valueOf(member));
	}

	@Override
	public BigInteger bigIntValueOf(Object member) {
		return bigIntValue(valueOf(member));
	}

	@Override
	public String stringValueOf(Object member) {
		return stringValue(valueOf(member));
	}

	@Override
	public Enumeration enumValueOf(Object member) {
		return enumValue(valueOf(member));
	}

	@Override
	public byte[] bytesValueOf(Object member) {
		return bytesValue(valueOf(member));
	}

	@Override
	public Struct structValueOf(Object member) {
		return structValue(valueOf(member));
	}



}
