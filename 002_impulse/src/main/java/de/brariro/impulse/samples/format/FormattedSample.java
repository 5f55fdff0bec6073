/*
 * Formats and converts the single value of a sample. Every conversion forwards val() to the
 * matching ISampleConverter method. format() resolves the default format from the owning samples
 * and hands the sample itself to ISamplesFormatter.
 */
package de.brariro.impulse.samples.format;

import de.brariro.impulse.samples.ILogicDetector;
import de.brariro.impulse.samples.IReadableGroup;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.IReadableValue;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.ISampleConverter;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.formatter.ISamplesFormatter;
import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.impulse.samples.raw.Logic;
import de.brariro.impulse.samples.raw.Struct;
import de.brariro.toolkits.core.Utils;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * FormattedSample formats the sample value returned by val(). <br>
 * 
 */
public abstract class FormattedSample implements ISampleConverter, IReadableValue {

	/**
	 * Shortcut to check if this sample is actual a readable value.
	 */
	@Override
	public final boolean isSample() {
		return this instanceof IReadableSample;
	}

	/**
	 * Shortcut to check if this sample is actual a readable group of values.
	 */
	@Override
	public final boolean isGroup() {
		return this instanceof IReadableGroup;
	}

	/**
	 * Formats this sample with the given format; the default format is resolved
	 * from the samples, "none" yields null.
	 */
	@Override
	public String format(String format) {
		// Only the FORMAT_DEFAULT reference triggers resolution; an equal string built elsewhere
		// is used as given.
		if (format == FORMAT_DEFAULT)
			format = defaultFormat();
		if (Utils.equals(format, "none"))
			return null;
		// The whole sample is passed, not val(), so the formatter can read more than the raw
		// value.
		return ISamplesFormatter.format(this, format);
	}

	@Override
	public String defaultFormat() {
		// The default depends only on the samples' type, scale, configured format and tags, so
		// every sample of one samples object gets the same default. Without samples the generic
		// default constant is returned.
		ISamples samples = getSamples();
		if (samples != null)
			return ISamplesFormatter.getDefaultFormat(samples.getSampleType(), samples.getScale(), samples.getFormat(), samples.getTags());
		else
			return ISample.FORMAT_DEFAULT;
	}
	
	@Override
	public String fhex() {
		// These shortcuts run through format(), so "none" handling still applies, but default
		// resolution is skipped.
		return format("hex");
	}

	@Override
	public String fdec() {
		return format("dec");
	}

	@Override
	public String foct() {
		return format("oct");
	}

	@Override
	public String fbin() {
		return format("bin");
	}

	@Override
	public String fascii() {
		return format("ascii");
	}

	@Override
	public Logic logicValue() {
		// All value accessors below read val() afresh on each call and leave interpretation to the
		// converter methods.
		return logicValue(val());
	}

	@Override
	public int logicState() {
		return logicState(val());
	}

	@Override
	public boolean isHigh(ILogicDetector logicDetector) {
		return isHigh(val(), logicDetector);
	}

	@Override
	public boolean isLow(ILogicDetector logicDetector) {
		return isLow(val(), logicDetector);
	}

	@Override
	public boolean isHigh() {
		// The parameterless forms pass a null logic detector.
		return isHigh(val(), null);
	}

	@Override
	public boolean isLow() {
		return isLow(val(), null);
	}

	@Override
	public Number numberValue() {
		return numberValue(val());
	}

	@Override
	public float floatValue() {
		return floatValue(val());
	}

	@Override
	public double doubleValue() {
		return doubleValue(val());
	}

	@Override
	public BigDecimal bigDecimalValue() {
		return bigDecimalValue(val());
	}

	@Override
	public long longValue() {
		return longValue(val());
	}

	@Override
	public int intValue() {
		return intValue(val());
	}

	@Override
	public BigInteger bigIntValue() {
		return bigIntValue(val());
	}

	@Override
	public String stringValue() {
		return stringValue(val());
	}

	@Override
	public Enumeration enumValue() {
		return enumValue(val());
	}

	@Override
	public byte[] bytesValue() {
		return bytesValue(val());
	}

	@Override
	public Struct structValue() {
		return structValue(val());
	}


}
