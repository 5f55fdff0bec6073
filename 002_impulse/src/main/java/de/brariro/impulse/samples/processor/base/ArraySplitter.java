/*
 * Splits one compound or array input into separate output signals, with one slave production per
 * member. postInit creates a slave for each visible member descriptor or, for array types without
 * descriptors, one per index up to the source's scale. updateInit adds slaves for descriptors that
 * appeared since. Each slave registers itself in memberMap under its member id, which is how
 * updateInit avoids duplicates. execute reads the compound sample at each iterated point and
 * writes each slave's member value, or none, to that slave's writer.
 */
package de.brariro.impulse.samples.processor.base;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.IMemberDescriptor;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.ISamplesWriter;
import de.brariro.impulse.samples.processor.AbstractMasterSamplesProcessor;
import de.brariro.impulse.samples.processor.AbstractSplitter;
import de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RegistryAnnotation(annotation = ArraySplitter.Annotation.class)
public class ArraySplitter extends AbstractSplitter {

	// ------------------------------------------------------------------------
	// Members
	// ------------------------------------------------------------------------
	private Map<Integer, MemberExtractSlaveProduction> memberMap;

	// ------------------------------------------------------------------------
	// Constructors
	// ------------------------------------------------------------------------
	public ArraySplitter() {
	}

	public ArraySplitter(ISamplesProcessorDescriptor descriptor, String resultId, String label, String description, String iconURI, String helpURL, Map<Object, IReadableSamples> input, String[][] initialValues, int mode) {
		super(descriptor, resultId, label, description, iconURI, helpURL, input, getPropertyModel(descriptor, null), initialValues);
		init();
	}

	// ------------------------------------------------------------------------
	// Factory Implementation
	// ------------------------------------------------------------------------
	public static boolean supports(Object contributionContext, Object context) {
		int mode = contributionContext instanceof Integer ? (Integer) contributionContext : -1;
		// This is the same bit-mask test as AbstractCombine and Delta, but with mask 0x3042, so a
		// different set of mode bits is accepted.
		return mode == (mode & 0x3042);
	}

	public static IPropertyModel getPropertyModel(ISamplesProcessorDescriptor descriptor, Object context) {
		// The model holds just the properties of the AbstractSplitter model, added into a new
		// PropertyModel.
		return new PropertyModel().add((PropertyModel) AbstractSplitter.getPropertyModel(descriptor, null));
	}

	// ------------------------------------------------------------------------
	// ASamplesProcessor Implementation
	// ------------------------------------------------------------------------
	@Override
	public void postInit() {
		super.postInit();
		// The map is created after super.postInit and before any slave, because each slave
		// constructor puts itself into it.
		memberMap = new HashMap<Integer, MemberExtractSlaveProduction>();

		// set slaves
		if (source != null) {

			int sampleType = source.getSampleType();

			List<IMemberDescriptor> members = source.getMemberDescriptors();
			int scale = source.getScale();

			// Descriptors take precedence. Index slaves are created only when the source lists no
			// descriptors and its type is 8 to 11; for example, scale 3 gives slaves labelled 0, 1
			// and 2.
			if (!members.isEmpty()) {
				for (IMemberDescriptor d : members)
					if (!d.isHidden())
						new ArraySplitter.MemberExtractSlaveProduction(d);
			} else if (sampleType == 10 || sampleType == 9 || sampleType == 11 || sampleType == 8)
				// array without member descriptors: one slave per index
				for (int i = 0; i < scale; i++)
					new ArraySplitter.MemberExtractSlaveProduction(i);
		}
	}

	@Override
	protected void updateInit() {
		// Only descriptors whose id is not yet a memberMap key get a new slave; existing slaves
		// are kept as they are.
		for (IMemberDescriptor d : source.getMemberDescriptors())
			if (!d.isHidden())
				if (!memberMap.containsKey(d.getNId()))
					new ArraySplitter.MemberExtractSlaveProduction(d);

		super.updateInit();
	}

	@Override
	protected boolean execute(IProgress monitor) {
		ISamplePointer[] readerList = iter.pointers();

		int count = 0;
		while (iter.hasNext()) {
			Long point = iter.next();
			// Only the first pointer is read, and its compound sample is shared by all slaves at
			// this point.
			IReadableSample sample = readerList[0].compound();
			for (AbstractSlaveProcessor slave : slaveProductions) {
				ISamplesWriter sink = ((AbstractWritableSlaveProcessor) slave).targetWriter;
				if (sink == null)
					continue;

				int memberId = ((MemberExtractSlaveProduction) slave).memberId;
				boolean hasMember = sample != null && sample.hasMember(memberId);
				// A member counts as none when the sample is null, is itself none, or lacks that
				// member id.
				boolean isNone = sample == null || sample.isNone() || !hasMember;
				if (ignoreNone && isNone)
					continue;

				Object v = !isNone ? value(sample, memberId, slave.getSampleType()) : null;
				// A present member whose extracted value is null causes no write.
				if (isNone || v != null) {
					boolean tag = keepTags && sample != null && sample.isTagged();
					// With hideIdentical, a write happens only when the tag or value differs from
					// the slave's previous pair. That pair is updated only after an actual write.
					if (!hideIdentical || tag != slave.previousTag || !Utils.equals(v, slave.previousValue)) {
						if (isNone)
							sink.writeNone(point, tag);
						else
							sink.writeSample(point, tag, v);

						slave.previousTag = tag;
						slave.previousValue = v;
					}
				}
			}
			// Progress is flushed on the first iteration and on every 1000th after it.
			if ((count++) % 1000 == 0)
				flushAndSetProgress(monitor);
		}
		return true;
	}

	// ------------------------------------------------------------------------
	// Slave Implementation
	// ------------------------------------------------------------------------
	class MemberExtractSlaveProduction extends AbstractMasterSamplesProcessor.AbstractWritableSlaveProcessor {

		/**
		 * Member id used to look up the value in each compound sample, and also the slave's
		 * memberMap key.
		 */
		int memberId;
		
		/**
		 * Parent member id from the descriptor, or -1 for index-based slaves.
		 */
		int parentId;

		public MemberExtractSlaveProduction(IMemberDescriptor descriptor) {
			// The label comes from the descriptor, and the second argument is that label prefixed
			// by a dot. Tags and format also come from the descriptor.
			super(ArraySplitter.this, descriptor.getLabel(), "."+descriptor.getLabel(), null, null, descriptor.getTags(), signalType(source.getSampleType(), descriptor), -1, descriptor.getFormat(), ArraySplitter.this.getDomainBase(), ArraySplitter.this.getStartAsMultiple(), ArraySplitter.this.getEndAsMultiple(), ArraySplitter.this.getRateAsMultiple(), 26816);
			memberId = descriptor.getNId();
			parentId = descriptor.getParentNId();
			memberMap.put(memberId, this);
		}

		public MemberExtractSlaveProduction(int memberId) {
			// Index-based slave: the index serves as label and member id, with no tags and the
			// default format.
			super(ArraySplitter.this, String.valueOf(memberId), "."+String.valueOf(memberId), null, null, null, signalType(source.getSampleType(), null), -1, ISample.FORMAT_DEFAULT, ArraySplitter.this.getDomainBase(), ArraySplitter.this.getStartAsMultiple(), ArraySplitter.this.getEndAsMultiple(), ArraySplitter.this.getRateAsMultiple(), 26816);
			this.memberId = memberId;
			parentId = -1;
			memberMap.put(this.memberId, this);
		}

	}

	// ------------------------------------------------------------------------
	// Annotation Description
	// ------------------------------------------------------------------------
	public static class Annotation {
		public static final String id = "de.brariro.impulse.processor.arraySplitter";
		public static final String label = I18n.SamplesProcessor_ArraySplitter;
		public static final String iconId = I18n.SamplesProcessor_ArraySplitter_IconId;
		public static final String description = I18n.SamplesProcessor_ArraySplitter_Description;
		public static final String helpURL = I18n.SamplesProcessor_ArraySplitter_HelpURL;
	}

}
