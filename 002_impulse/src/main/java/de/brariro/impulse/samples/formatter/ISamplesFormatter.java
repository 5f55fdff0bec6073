/*
 * Defines the contract every sample formatter meets, plus the static entry points other code calls
 * to turn a value into text. The static format methods pass the value and format string to the
 * shared SamplesFormatters registry in ImpulseRegistry, which picks an implementation and calls
 * its doFormat. getDefaultFormat picks a format name from the sample type when the caller asked
 * for the default. Implementations only have to provide the Object variant of doFormat, because
 * the default IReadableValue variant unwraps the value and delegates to it.
 */
package de.brariro.impulse.samples.formatter;

import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.samples.IReadableValue;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.ISampleConverter;
import de.brariro.impulse.samples.formatter.base.BinFormatter;
import de.brariro.impulse.samples.formatter.base.DecFormatter;
import de.brariro.impulse.samples.formatter.base.HexFormatter;
import de.brariro.toolkits.pattern.general.ISupports;
import de.brariro.toolkits.pattern.registry.IRegistryObject;

public interface ISamplesFormatter extends IRegistryObject, ISupports.Static, ISampleConverter {

	/**
	 * The capability flags are distinct powers of two (1, 2, 4, 8), so they can be combined with
	 * bitwise OR and tested with AND.
	 */
	public static final int SUPPORT_FORMAT_VALUE = 1;

	public static final int SUPPORT_FORMAT_META = 2;

	public static final int SUPPORT_FORMAT_SAMPLES = 4;

	public static final int SUPPORT_INLINE_CONFIGURATION = 8;

	public static String format(IReadableValue value, String format) {
		return ImpulseRegistry.formatters.format(value, format);
	}

	public static String format(Object value, String format) {
		return ImpulseRegistry.formatters.format(value, format);
	}

	public static String getDefaultFormat(int sampleType, int precision, String format, String typeName) {
		// only the base type bits are relevant
		sampleType = sampleType & 0xf;

		// The comparison uses ==, so the lookup runs only when the caller passes that same
		// ISample.FORMAT_DEFAULT constant; any other format string is returned unchanged.
		if (format == ISample.FORMAT_DEFAULT) {
			String defaultFormat = ISample.FORMAT_DEFAULT;

			// Type 5 splits on precision: 1 gives bin, above 1 gives hex, and 0 or below keeps the
			// default. Example: sampleType 0x15 masks to 5, so with precision 8 the result is hex.
			// Types not listed here also keep the default.
			if (sampleType == 5 && precision == 1)
				defaultFormat = BinFormatter.FORMAT;
			else if (sampleType == 5 && precision > 1)
				defaultFormat = HexFormatter.FORMAT;
			else if (sampleType == 2)
				defaultFormat = DecFormatter.FORMAT;
			else if (sampleType == 3)
				defaultFormat = DecFormatter.FORMAT;
			else if (sampleType == 1)
				defaultFormat = "event";
			else if (sampleType == 7 || sampleType == 9 || sampleType == 10 || sampleType == 11 || sampleType == 8)
				defaultFormat = "keyvalues";
			else if (sampleType == 4)
				defaultFormat = "label";
			else if (sampleType == 6)
				defaultFormat = "bytes";

			format = defaultFormat;

		}

		return format;

	}

	default String doFormat(IReadableValue value, String format) {
		// A null value gives null without reaching the Object variant.
		return value != null ? doFormat(value.val(), format) : null;
	}

	String doFormat(Object value, String format);

}
