/*
 * Splits one logic input into several logic outputs, one per bit or per group of grouped bits.
 * postInit reads the input width and creates a slave production for each group start. execute
 * walks the input once and, for each accepted sample, has every slave with a target write its own
 * part of the value. A first hideIdentical check on the whole value and tag decides whether slaves
 * are visited at all. Each slave keeps its own last state for a second check.
 */
package de.brariro.impulse.samples.processor.base;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.ILogicSamplesWriter;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.processor.AbstractMasterSamplesProcessor;
import de.brariro.impulse.samples.processor.AbstractSplitter;
import de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor;
import de.brariro.impulse.samples.raw.Logic;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.Map;

/**
 * The input is split into the single bits or groups of single bits. Each of them can be connected to
 * handlers and processors.
 */
@RegistryAnnotation(annotation = LogicSplitter.Annotation.class)
public class LogicSplitter extends AbstractSplitter {

	/**
	 * grouped is at least 1 after preInit; bits is the input width read in postInit.
	 */
	private int grouped;
	private boolean swap;
	private boolean invert;
	private int bits;
	private boolean previousTag;
	private Logic previousValue;

	/**
	 * Names a slave by its top and start bit, with the top capped at bits-1. With grouped 4 and
	 * bits 10, start 4 gives [7-4] and start 8 gives [9-8]; with grouped 1, start 3 gives [3].
	 */
	private String slaveLabel(int i) {
		if (grouped == 1)
			return "[" + i + "]";
		return "[" + Math.min(i + grouped - 1, bits - 1) + "-" + i + "]";
	}

	/**
	 * Same form as slaveLabel without brackets, for example 9-8.
	 */
	private String slaveHid(int i) {
		if (grouped == 1)
			return "" + i;
		return "" + Math.min(i + grouped - 1, bits - 1) + "-" + i;
	}

	public LogicSplitter() {
	}

	public LogicSplitter(ISamplesProcessorDescriptor descriptor, String id, String label, String icon, String description, String url, Map<Object, IReadableSamples> productions, String[][] links,
			int options) {
		super(descriptor, id, label, icon, description, url, productions, getPropertyModel(descriptor, null), links);
		init();
	}

	public static boolean supports(Object object, Object context) {
		int value = object instanceof Integer ? ((Integer) object) : -1;
		return value == (value & 0x3042);
	}

	public static IPropertyModel getPropertyModel(ISamplesProcessorDescriptor descriptor, Object context) {
		return new PropertyModel().
				add("grouped", 1, null, null, null, new String[] { I18n.SamplesProcessor_Splitter_Grouped, null, null }).
				add("swap", false, null, new String[] { I18n.SamplesProcessor_LogicExtract_Swap, null, null }).
				add("invert", false, null, new String[] { I18n.SamplesProcessor_LogicExtract_InvertBits, null, null }).
				add((PropertyModel) AbstractSplitter.getPropertyModel(descriptor, null));
	}

	@Override
	protected void preInit() {
		grouped = (Integer) getTypedProperty("grouped", Integer.class);
		swap = (Boolean) getTypedProperty("swap", Boolean.class);
		invert = (Boolean) getTypedProperty("invert", Boolean.class);
		// A step of 0 would keep the loop in postInit from advancing.
		if (grouped < 1)
			grouped = 1;
		super.preInit();
	}

	@Override
	public void postInit() {
		super.postInit();
		if (source != null) {
			bits = source.getScale();
			// Starts run 0, grouped, 2*grouped and so on, staying below both bits and max; 10 bits
			// with grouped 4 give starts 0, 4 and 8. The instance is not kept here; execute
			// reaches slaves through slaveProductions.
			for (int i = 0; i < bits && i < max; i += grouped)
				new LogicExtractSlaveProduction(i);
		}
	}

	@Override
	protected boolean execute(IProgress progress) {
		long counter;
		ISamplePointer pointers[] = iter.pointers();

		int i = 0;
		while (iter.hasNext() && !progress.isCanceled()) {
			counter = iter.next();
			Logic value = pointers[0].logicValue();
			boolean isNone = pointers[0].isNone();
			if ((ignoreNone && isNone) || (!isNone && value == null))
				continue;

			boolean isTag = keepTags ? pointers[0].isTagged() : false;
			// Slaves are visited only when the tag or full value changed, and previousTag and
			// previousValue are updated only then.
			if (!hideIdentical || isTag != previousTag || !Utils.equals(value, previousValue)) {
				for (AbstractMasterSamplesProcessor.AbstractSlaveProcessor slave : slaveProductions) {
					LogicExtractSlaveProduction production = (LogicExtractSlaveProduction) slave;
					ILogicSamplesWriter dest = (ILogicSamplesWriter) production.targetWriter;
					if (dest == null)
						continue;
					if (isNone) {
						dest.writeNone(counter, isTag);
						// Clearing both states makes this slave write its next real value even
						// under hideIdentical.
						production.previousState = -1;
						production.previousStates = null;
					} else {
						// A single bit without invert or swap is read as one state byte instead of
						// building a Logic.
						if (grouped == 1 && !invert && !swap) {
							byte v = value.getState(production.bit);
							// previousTag still holds the tag from before this sample, since it is
							// updated only after all slaves ran. A previousState of -1 means this
							// slave has no earlier state to compare against.
							if (!hideIdentical || production.previousState == -1 || production.previousState != v || previousTag != isTag)
								dest.write(counter, isTag, v);
							production.previousState = v;
						} else {
							// Takes grouped bits from the slave's start bit, then applies invert
							// and swap in the same order as LogicExtract.
							Logic logic = value.extract(production.bit, grouped);
							if (invert)
								logic = logic.not();
							if (swap)
								logic = logic.swap();
							if (!hideIdentical || production.previousStates == null || !Utils.equals(production.previousStates, logic) || previousTag != isTag) {
								dest.write(counter, isTag, logic);
							}
							production.previousStates = logic;
						}
					}
				}
				previousTag = isTag;
				previousValue = value;
			}
			if (i++ % 1000 == 0)
				flushAndSetProgress(progress);
		}

		return true;
	}

	// ----------------------------------------------------------------------------

	class LogicExtractSlaveProduction extends AbstractMasterSamplesProcessor.AbstractWritableSlaveProcessor {
		/**
		 * bit is the slave's start bit. previousStates serves the grouped path and previousState
		 * the single-bit path, where -1 means no earlier state.
		 */
		int bit;
		Logic previousStates;
		int previousState = -1;

		public LogicExtractSlaveProduction(int bit) {
			// hid and label come from the start bit, and the splitter's domain base, start, end
			// and rate are passed on.
			super(LogicSplitter.this, slaveHid(bit), slaveLabel(bit), null, null,  null, 5, grouped, ISample.FORMAT_DEFAULT, LogicSplitter.this.getDomainBase(), LogicSplitter.this.getStartAsMultiple(), LogicSplitter.this.getEndAsMultiple(),
					LogicSplitter.this.getRateAsMultiple(), 26816);
			this.bit = bit;
		}
	}

	// ----------------------------------------------------------------------------

	public static class Annotation {
		public final static String id = "de.brariro.impulse.processor.logicSplitter";
		public final static String label = I18n.SamplesProcessor_LogicSplitter;
		public final static String iconId = I18n.SamplesProcessor_LogicSplitter_IconId;
		public final static String description = I18n.SamplesProcessor_LogicSplitter_Description;
		public final static String helpURL = I18n.SamplesProcessor_LogicSplitter_HelpURL;
	}

}
