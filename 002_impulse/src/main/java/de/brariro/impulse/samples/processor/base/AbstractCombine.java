/*
 * Shared base for processors that merge several input sample streams into one result. preInit
 * raises an error when every entry in sourceList is null, and destroy drops the per-source index
 * array. Subclasses such as ArrayCombine fill the fields below while instantiating and update them
 * while executing.
 */
package de.brariro.impulse.samples.processor.base;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.processor.AbstractActiveProcessor;
import de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor;
import de.brariro.toolkits.pattern.properties.IPropertyModel;

import java.util.Map;

public abstract class AbstractCombine extends AbstractActiveProcessor {

	// ------------------------------------------------------------------------
	// Members
	// ------------------------------------------------------------------------
	protected int[] sourceIndex;

	/**
	 * Number of non-null sources, which ArrayCombine uses as the length of its value and tags
	 * arrays.
	 */
	protected int dimension;

	/**
	 * Per-member tag flags; tagged counts how many of them are true, so tagged > 0 means the
	 * combined sample is tagged.
	 */
	protected boolean[] tags;

	protected int tagged;

	/**
	 * True until the first combined sample is written, which forces that write even when identical
	 * values are hidden.
	 */
	protected boolean initial;

	// ------------------------------------------------------------------------
	// Constructors
	// ------------------------------------------------------------------------
	public AbstractCombine() {
	}

	public AbstractCombine(ISamplesProcessorDescriptor descriptor, String resultId, String label, String description, String iconURI, String helpURL, Map<Object, IReadableSamples> input, IPropertyModel model, String[][] initialValues) {
		super(descriptor, resultId, label, description, iconURI, helpURL, input, model, initialValues);
	}

	// ------------------------------------------------------------------------
	// Factory Implementation
	// ------------------------------------------------------------------------

	public static boolean supports(Object contributionContext, Object context) {
		int mode = contributionContext instanceof Integer ? (Integer) contributionContext : -1;
		// True only when mode has no bits outside the mask. A non-Integer context maps to -1,
		// which always fails, while 0 passes.
		return mode == (mode & 0x3051);
	}

	// ------------------------------------------------------------------------
	// ASamplesProcessor Implementation
	// ------------------------------------------------------------------------
	@Override
	public void preInit() {
		// Entries in sourceList may be null, so only the non-null ones count as inputs.
		int count = 0;
		for (int i = 0; i < sourceList.size(); i++) {
			IReadableSamples s = sourceList.get(i);
			if (s != null)
				count++;
		}
		if (count == 0)
			setError(I18n.General_NoInput);

		super.preInit();
	}

	@Override
	protected void destroy() {
		super.destroy();
		sourceIndex = null;
	}

}
