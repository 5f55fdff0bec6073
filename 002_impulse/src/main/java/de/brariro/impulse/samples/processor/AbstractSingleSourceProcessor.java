/*
 * Builds a processor output from one input. preInit picks the first non-null entry of the
 * inherited sourceList and flags a missing input. instatiate then wraps that source in a
 * SamplePointer, opens a packed writer over the inherited start, end and rate, and joins both in a
 * DefaultSamplePointerIterator. A reader created from the same writer becomes the reference, so
 * instatiate depends on the source chosen by preInit.
 */
package de.brariro.impulse.samples.processor;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.iterator.DefaultSamplePointerIterator;
import de.brariro.impulse.samples.iterator.SamplePointer;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.Map;

/**
 * Use this base class for all processors that have a single source only.
 * 
 *
 */
public abstract class AbstractSingleSourceProcessor extends
		AbstractActiveProcessor {

	/** The source */
	protected IReadableSamples source;

	/**
	 * Constructor
	 */
	public AbstractSingleSourceProcessor() {
	}

	public AbstractSingleSourceProcessor(ISamplesProcessorDescriptor descriptor, String name,
			String label, String description, String category, String group, Map<Object, IReadableSamples> inputs,
			IPropertyModel propertyModel, String[][] links) {
		super(descriptor, name, label, description, category, group, inputs, propertyModel, links);
	}

	@Override
	protected void preInit() {
		int counter = 0;
		for (int i = 0; i < sourceList.size(); i++) {
			IReadableSamples source = sourceList.get(i);
			if (source != null) {
				counter++;
				// The local variable shadows the field. The loop breaks at the first hit, so
				// counter ends as 0 or 1 and any later inputs are ignored.
				this.source = source;
				break; // only one!
			}
		}
		if (counter == 0)
			setError(I18n.General_NoInput);

		// The superclass step runs even when a missing-input error was just set.
		super.preInit();
	}

	@Override
	protected boolean instatiate(IProgress monitor) {
		ISamplePointer pointers[] = new ISamplePointer[] { new SamplePointer(source) };
		this.targetWriter = PackedSamples.createWriter(this, false);
		if (targetWriter == null)
			return false;
		// The end is clamped to at least start, so start 100 with end 40 opens the range 100 to
		// 100.
		this.targetWriter.open(start, (end > start) ? end : start, rate, 0, null);
		this.iter = new DefaultSamplePointerIterator(this.targetWriter, pointers);
		setReference(PackedSamples.createReader(this.targetWriter));
		// Success depends only on a reader having been created from the writer.
		return reference != null;
	}

}
