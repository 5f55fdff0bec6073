/*
 * Gives index-based formatting and conversion over a sequence of samples. Subclasses supply the
 * raw value and the sample object for each index. formatAt formats the sample object from
 * compoundAt with ISamplesFormatter. The ...At converters pass valueAt results to the
 * ISampleConverter methods. isEdgeAt compares the logic states of neighbouring indices.
 */
package de.brariro.impulse.samples.format;

import de.brariro.impulse.samples.ILogicDetector;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.ISampleConverter;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.formatter.ISamplesFormatter;
import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.impulse.samples.raw.Logic;
import de.brariro.impulse.samples.raw.Struct;
import de.brariro.toolkits.core.Utils;

import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class FormattedSamples implements ISampleConverter, ISamples {

	/**
	 * The raw value read by every converter accessor; those accessors do no range check of their
	 * own.
	 */
	protected abstract Object valueAt(int index);

	/**
	 * The sample object that formatAt hands to the formatter.
	 */
	protected abstract IReadableSample compoundAt(int index);

	public String formatAt(int index, String format) {
		// Out-of-range indices return null before any subclass call, so compoundAt is only asked
		// for indices from 0 to getCount() - 1.
		if (index >= getCount() || index < 0)
			return null;
		if (format == FORMAT_DEFAULT)
			format = defaultFormatAt(index);
		if (Utils.equals(format, "none"))
			return null;
		IReadableSample samp = compoundAt(index);
		return ISamplesFormatter.format(samp, format);
	}

	/**
	 * The index is ignored, because the default comes from samples-wide settings only.
	 */
	public String defaultFormatAt(int index) {
		return ISamplesFormatter.getDefaultFormat(getSampleType(), getScale(), getFormat(), getTags());
	}

	public String fhexAt(int index) {
		return formatAt(index, "hex");
	}

	public String fdecAt(int index) {
		return formatAt(index, "dec");
	}

	public String foctAt(int index) {
		return formatAt(index, "oct");
	}

	public String fbinAt(int index) {
		return formatAt(index, "bin");
	}

	public String fasciiAt(int index) {
		return formatAt(index, "ascii");
	}

	public Logic logicValueAt(int index) {
		return logicValue(valueAt(index));
	}

	public int logicStateAt(int index) {
		return logicState(valueAt(index));
	}

	public boolean isEdgeAt(int index, int edge) {
		// Delegates with a null logic detector.
		return isEdgeAt(index, edge, null);
	}

	// edge: 0 = any, 1 = rising (low to high), -1 = falling (high to low)
	public boolean isEdgeAt(int index, int edge, ILogicDetector logicDetector) {
		// States 1 and 5 count as the high side and 0 and 4 as the low side. For example, with
		// previous 0 and current 5, edge 1 or 0 gives true and edge -1 gives false.
		int current = logicStateAt(index);
		// At index 0 the sample is compared with itself, so current equals previous and no edge is
		// ever reported there.
		int previous = logicStateAt(index > 0 ? index - 1 : index);
		if (((edge == 0 || edge == 1) && (current == 1 || current == 5) && (previous == 0 || previous == 4)) || ((edge == 0 || edge == -1) && (current == 0 || current == 4) && (previous == 1 || previous == 5)))
			return true;
		else
			return false;
	}

	public boolean isHighAt(int index, ILogicDetector logicDetector) {
		return isHigh(valueAt(index), logicDetector);
	}

	public boolean isLowAt(int index, ILogicDetector logicDetector) {
		return isLow(valueAt(index), logicDetector);
	}

	public boolean isHighAt(int index) {
		// Delegates with a null logic detector.
		return isHigh(valueAt(index), null);
	}

	public boolean isLowAt(int index) {
		return isLow(valueAt(index), null);
	}

	public boolean booleanValueAt(int index) {
		return booleanValue(valueAt(index));
	}

	public Number numberValueAt(int index) {
		return numberValue(valueAt(index));
	}

	public float floatValueAt(int index) {
		return floatValue(valueAt(index));
	}

	public double doubleValueAt(int index) {
		return doubleValue(valueAt(index));
	}

	public BigDecimal bigDecimalValueAt(int index) {
		return bigDecimalValue(valueAt(index));
	}

	public long longValueAt(int index) {
		return longValue(valueAt(index));
	}

	public int intValueAt(int index) {
		return intValue(valueAt(index));
	}

	public BigInteger bigIntValueAt(int index) {
		return bigIntValue(valueAt(index));
	}

	public String stringValueAt(int index) {
		return stringValue(valueAt(index));
	}

	public Enumeration enumValueAt(int index) {
		return enumValue(valueAt(index));
	}

	public byte[] bytesValueAt(int index) {
		return bytesValue(valueAt(index));
	}

	public Struct structValueAt(int index) {
		return structValue(valueAt(index));
	}

}
