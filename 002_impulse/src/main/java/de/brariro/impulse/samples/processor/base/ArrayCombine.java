/*
 * Builds one array-valued signal from several input signals, with one array slot per non-null
 * input. Initialisation turns a scalar sample type into its array counterpart and rejects anything
 * else. instatiate names the members, allocates the value array and wires a sample-pointer
 * iterator over the inputs. execute then walks the iterated points and copies each input's newest
 * value into its slot, holding the last value for inputs that did not advance. It writes the whole
 * array, optionally only when a slot or the combined tag state changed.
 */
package de.brariro.impulse.samples.processor.base;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.IEventSamplesWriter;
import de.brariro.impulse.samples.IFloatSamplesWriter;
import de.brariro.impulse.samples.IIntegerSamplesWriter;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.ITextSamplesWriter;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.iterator.DefaultSamplePointerIterator;
import de.brariro.impulse.samples.iterator.SamplePointer;
import de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor;
import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

@RegistryAnnotation(annotation = ArrayCombine.Annotation.class)
public class ArrayCombine extends AbstractCombine {

	// ------------------------------------------------------------------------
	// Members
	// ------------------------------------------------------------------------
	protected Object value;

	// ------------------------------------------------------------------------
	// Constructors
	// ------------------------------------------------------------------------
	public ArrayCombine() {
	}

	public ArrayCombine(ISamplesProcessorDescriptor descriptor, String resultId, String label, String description, String iconURI, String helpURL, Map<Object, IReadableSamples> input, String[][] initialValues, int mode) {
		super(descriptor, resultId, label, description, iconURI, helpURL, input, getPropertyModel(descriptor, null), initialValues);
		init();
	}

	// ------------------------------------------------------------------------
	// ASamplesProcessor Implementation
	// ------------------------------------------------------------------------
	@Override
	public void preInit() {
		super.preInit();
		// Zero is left unchecked here. postInit converts scalar types 1 to 4 and repeats the
		// check, so only other nonzero values are rejected early.
		if (sampleType != 0) {
			// only array sample types are accepted
			switch (sampleType) {
			case 8:
			case 9:
			case 10:
			case 11:
				break;
			default:
				setError(I18n.SamplesProcessor_ArrayCombiner_InvalidType);
			}
		}
	}

	@Override
	public void postInit() {
		// set dimension
		scale = 0;
		// scale becomes the count of non-null inputs; for example, sourceList [a, null, b] gives
		// 2.
		for (IReadableSamples s : sourceList) {
			if (s != null)
				scale++;
		}

		// correct sample type (scalar type to matching array type)
		switch (sampleType) {
		// Scalar types 1, 2, 3 and 4 become 8, 9, 10 and 11, which instatiate maps to Enumeration,
		// long, double and String arrays.
		case 1:
			sampleType = 8;
			break;
		case 2:
			sampleType = 9;
			break;
		case 3:
			sampleType = 10;
			break;
		case 4:
			sampleType = 11;
			break;
		default:
			break;
		}

		// check setting
		switch (sampleType) {
		// After conversion, any type outside 8 to 11, including 0, is an error.
		case 8:
		case 9:
		case 10:
		case 11:
			break;
		default:
			setError(I18n.SamplesProcessor_ArrayCombiner_InvalidType);
		}

		super.postInit();
	}

	@Override
	protected boolean instatiate(IProgress monitor) {
		targetWriter = PackedSamples.createWriter(this, false);
		if (targetWriter == null)
			return false;

		// The end is raised to start when it is not after it, so the writer never opens with an
		// inverted range.
		targetWriter.open(start, end > start ? end : start, rate, 0, null);

		// set member names
		int memberCount = 0;

		HashSet<String> usedMemberNames = new HashSet<String>();

		Iterator<IReadableSamples> it;
		for (it = sourceList.iterator(); it.hasNext();) {
			IReadableSamples contribution = it.next();
			if (contribution == null)
				continue;

			// Unlabelled inputs get no member name but still take a position, which keeps
			// memberCount aligned with the pos counter used in execute.
			if (!Utils.isEmpty(contribution.getLabel())) {
				String memberName = Utils.uniqueName(contribution.getLabel(), usedMemberNames);
				targetWriter.setMember(memberCount, memberName, null, null);
			}
			memberCount++;
		}
		dimension = memberCount;

		// readerList and sourceIndex are indexed like sourceList, nulls included, so readerList[i]
		// pairs with sourceIndex[i]; execute skips the null slots.
		final ISamplePointer[] readerList = new ISamplePointer[sourceList.size()];
		sourceIndex = new int[sourceList.size()];
		for (int i = 0; i < sourceList.size(); i++) {
			IReadableSamples contribution = sourceList.get(i);
			if (contribution != null) {
				readerList[i] = new SamplePointer(contribution);
			}
			// -1 marks that no point has been read yet, so the first point a reader reports from 0
			// upward counts as new.
			sourceIndex[i] = -1;
		}

		// create array
		switch (sampleType) {
		case 8:
			value = new Enumeration[dimension];
			break;
		case 9:
			value = new long[dimension];
			break;
		case 10:
			value = new double[dimension];
			break;
		case 11:
			value = new String[dimension];
			break;
		}
		tags = new boolean[dimension];
		tagged = 0;
		initial = true;

		iter = new DefaultSamplePointerIterator(targetWriter, readerList);
		setReference(PackedSamples.createReader(targetWriter));
		return reference != null;
	}

	@Override
	protected boolean execute(IProgress monitor) {
		ISamplePointer[] readerList = iter.pointers();
		int count = 0;
		while (iter.hasNext() && !monitor.isCanceled()) {
			Long point = iter.next(targetWriter);
			// pos advances once per non-null reader, whether or not that reader moved, so it
			// always names that reader's array slot.
			int pos = 0;
			boolean isSame = true;
			for (int i = 0; i < readerList.length; i++) {
				ISamplePointer reader = readerList[i];
				if (reader == null)
					continue;

				// Only a reader whose point index moved past the last one seen supplies a new
				// value; otherwise its slot keeps the previous value.
				if (reader.getPoint() > sourceIndex[i]) {

					sourceIndex[i] = reader.getPoint();
					boolean isNone = reader.isNone();
					// With ignoreNone, a none sample leaves the slot's old value in place.
					if (ignoreNone && isNone) {
						pos++;
						continue;
					}

					if (value instanceof long[]) {
						long v = reader.longValue();
						// isSame stays true only while every updated slot equals its old content.
						// Without hideIdentical it stays true but is not consulted.
						isSame &= !hideIdentical || v == ((long[]) value)[pos];
						((long[]) value)[pos] = reader.longValue();
					} else if (value instanceof Enumeration[]) {
						Enumeration v = reader.enumValue();
						isSame &= !hideIdentical || Utils.equals(v, ((Enumeration[]) value)[pos]);
						((Enumeration[]) value)[pos] = reader.enumValue();
					} else if (value instanceof double[]) {
						double v = reader.doubleValue();
						isSame &= !hideIdentical || v == ((double[]) value)[pos];
						((double[]) value)[pos] = reader.doubleValue();
					} else if (value instanceof String[]) {
						String v = reader.stringValue();
						isSame &= !hideIdentical || Utils.equals(v, ((String[]) value)[pos]);
						((String[]) value)[pos] = reader.stringValue();
					}

					boolean isTagged = keepTags && reader.isTagged();
					if (keepTags) {
						// A flip of the combined tag state also counts as a change. With tags
						// [true, false] and tagged 1, untagging slot 0 drops tagged to 0, so
						// wasTagged (true) differs and the array is written.
						boolean wasTagged = tagged > 0;
						if (isTagged != tags[pos]) {
							tags[pos] = isTagged;
							tagged = isTagged ? tagged + 1 : tagged - 1;
						}
						isSame &= !hideIdentical || wasTagged == (tagged > 0);
					}
				}
				pos++;
			}

			// Without hideIdentical the array is written on every point. With it, the array is
			// written only when a slot or the combined tag changed, or for the very first sample.
			if (!hideIdentical || !isSame || initial) {
				if (targetWriter instanceof IIntegerSamplesWriter && value instanceof long[])
					((IIntegerSamplesWriter) targetWriter).write(point, tagged > 0, (long[]) value);
				else if (targetWriter instanceof IFloatSamplesWriter && value instanceof double[])
					((IFloatSamplesWriter) targetWriter).write(point, tagged > 0, (double[]) value);
				else if (targetWriter instanceof IEventSamplesWriter && value instanceof Enumeration[])
					((IEventSamplesWriter) targetWriter).write(point, tagged > 0, (Enumeration[]) value);
				else if (targetWriter instanceof ITextSamplesWriter && value instanceof String[])
					((ITextSamplesWriter) targetWriter).write(point, tagged > 0, (String[]) value);
				initial = false;
			}
			// The post-increment flushes on iterations 0, 1000, 2000 and so on.
			if ((count++) % 1000 == 0)
				flushAndSetProgress(monitor);
		}
		return true;
	}

	// ------------------------------------------------------------------------
	// Annotation Description
	// ------------------------------------------------------------------------
	public static class Annotation {
		/**
		 * Registry metadata read through RegistryAnnotation: an identifier plus a localised label,
		 * icon, description and help link.
		 */
		public static final String id = "de.brariro.impulse.processor.array";
		public static final String label = I18n.SamplesProcessor_ArrayCombine;
		public static final String iconId = I18n.SamplesProcessor_ArrayCombine_IconId;
		public static final String description = I18n.SamplesProcessor_ArrayCombine_Description;
		public static final String helpURL = I18n.SamplesProcessor_ArrayCombine_HelpURL;
	}

}
