/*
 * Splits one input signal into slices that are handled by slave productions. getPropertyModel
 * declares four options with defaults, and preInit takes the non-null input and copies those
 * options into fields. instatiate first instantiates each slave and then builds a pointer iterator
 * over the source without any target writer. value and signalType let subclasses read a sample
 * entry with the accessor for its main type and find the main type of the resulting slice.
 */
package de.brariro.impulse.samples.processor;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.IMemberDescriptor;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.iterator.DefaultSamplePointerIterator;
import de.brariro.impulse.samples.iterator.SamplePointer;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.Map;

/**
 * Abstract class for a samples splitter. A splitter splits the main signal into slices of sub signals.
 * 
 *
 */
public abstract class AbstractSplitter extends AbstractMasterSamplesProcessor {

	protected int max;
	protected boolean keepTags, ignoreNone, hideIdentical;
	protected IReadableSamples source;

	public AbstractSplitter() {
	}

	public AbstractSplitter(ISamplesProcessorDescriptor descriptor, String name, String label, String description,
			String category, String group, Map<Object, IReadableSamples> inputs, IPropertyModel propertyModel,
			String[][] links) {
		super(descriptor, name, label, description, category, group, inputs, propertyModel, links, 2);
	}

	/**
	 * Defaults are keepTags false, ignoreNone true, hideIdentical true and max 64; preInit reads
	 * them back under these same keys.
	 */
	public static IPropertyModel getPropertyModel(ISamplesProcessorDescriptor descriptor, Object context) {
		return new PropertyModel()
				.add("keepTags", false, null, new String[] {
						I18n.SamplesProcessor_KeepTags, null, I18n.SamplesProcessor_KeepTagsComment })
				.add("ignoreNone", true, null, new String[] {
						I18n.SamplesProcessor_IgnoreNone, null, I18n.SamplesProcessor_IgnoreNoneComment })
				.add("hideIdentical", true, null, new String[] {
						I18n.SamplesProcessor_HideIdentical, null, I18n.SamplesProcessor_HideIdenticalComment })
				.add("max", 64, null, null, null, new String[] { I18n.SamplesProcessor_Splitter_Max,
						null, null });
	}

	@Override
	protected IReadableSamples loopThroughSource() {
		return source;
	}

	@Override
	protected void preInit() {
		// Unlike the single-source base, this loop does not break, so source ends as the last
		// non-null input and counter counts all of them.
		int counter = 0;
		for (int i = 0; i < sourceList.size(); i++) {
			IReadableSamples source = sourceList.get(i);
			if (source != null) {
				counter++;
				this.source = source;
			}
		}

		if (counter == 0)
			setError(I18n.General_NoInput);
		// With no input both errors are set, since 0 also differs from 1; with two inputs only the
		// count error is set.
		if (counter != 1)
			setError(I18n.General_InvalidNoOfInput);

		this.keepTags = getTypedProperty("keepTags", Boolean.class);
		this.ignoreNone = getTypedProperty("ignoreNone", Boolean.class);
		this.hideIdentical = getTypedProperty("hideIdentical", Boolean.class);
		this.max = getTypedProperty("max", Integer.class);

		super.preInit();
	}

	@Override
	protected boolean instatiate(IProgress monitor) {
		ISamplePointer pointers[] = new ISamplePointer[] { new SamplePointer(source) };
		// Slaves are instantiated before the iterator exists, and the splitter itself creates no
		// writer or reference here.
		for (AbstractSlaveProcessor slave : slaveProductions)
			slave.instantiate();
		this.iter = new DefaultSamplePointerIterator(pointers);
		// No failure path exists here, unlike the single-source base, which fails when no writer
		// or reader can be made.
		return true;
	}

	protected Object value(IReadableSample sample, Object index, int mainType) {
		// read the value with the accessor matching the signal main type
		switch (mainType) {
		// Main type 0 and any unlisted type yield null; types 2 and 3 share numberValueOf, and
		// types 8 to 11 use the generic valueOf.
		case 0:
			return null;
		case 1:
			return sample.enumValueOf(index);
		case 2:
			return sample.numberValueOf(index);
		case 3:
			return sample.numberValueOf(index);
		case 4:
			return sample.stringValueOf(index);
		case 5:
			return sample.logicValueOf(index);
		case 6:
			return sample.bytesValueOf(index);
		case 7:
			return sample.structValueOf(index);
		case 8:
			return sample.valueOf(index);
		case 9:
			return sample.valueOf(index);
		case 10:
			return sample.valueOf(index);
		case 11:
			return sample.valueOf(index);
		default:
			return null;
		}
	}

	protected int signalType(int mainType, IMemberDescriptor member) {
		// struct members and array elements get the signal type of their element
		switch (mainType) {
		// For type 7 the member's main type is used, unless the member is null or reports 0, in
		// which case 4 is returned.
		case 7:
			mainType = 4;
			if (member != null) {
				if (member.getSampleMainType() != 0)
					mainType = member.getSampleMainType();
			}
			break;
		// Types 8 to 11 map to 1 to 4 in order, so signalType(9, null) returns 2; any other type
		// is returned unchanged.
		case 8:
			mainType = 1;
			break;
		case 9:
			mainType = 2;
			break;
		case 10:
			mainType = 3;
			break;
		case 11:
			mainType = 4;
			break;
		}
		return mainType;
	}

}
