/*
 * Holds a processor that owns nested slave sample sets, each of which registers itself in the
 * enclosing master's shared list and label map when it is constructed. The master forwards
 * updated, release, flush, close and destroy to every slave unless its mode is 1. reInstatiate
 * instantiates missing slaves in any mode. The tree is stored flat: a node's children are found by
 * scanning the list for slaves whose parent is that node. A writable slave writes into a packed
 * writer opened at the master's start and rate, and replaces its reader reference after each flush
 * and close.
 */
package de.brariro.impulse.samples.processor;

import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.painttree.ITlkPaintTree;
import de.brariro.impulse.painttree.diagrams.PropertyPaintStyle;
import de.brariro.impulse.samples.IHierarchicalSamples;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.ISamplesDisplayInformation;
import de.brariro.impulse.samples.ISamplesProcessor;
import de.brariro.impulse.samples.ISamplesReader;
import de.brariro.impulse.samples.ISamplesWriter;
import de.brariro.impulse.samples.base.AdoptedReadableSamples;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.impulse.samples.writer.SamplesWriter;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.threading.IProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is implementing the basics for a Processor, which contains more IReadableSamples (slaves), to be
 * provided as children of the Processor.
 */
public abstract class AbstractMasterSamplesProcessor extends AbstractActiveProcessor {
	/**
	 * The slaves, which are provided
	 */
	protected List<AbstractSlaveProcessor> slaveProductions;

	/**
	 * Maps each slave's label to the slave and is filled by the slave constructor. A later slave
	 * with the same label replaces the earlier map entry, but both stay in slaveProductions.
	 */
	protected Map<String,ISlaveProcessor> slaveIdMap;
	protected int slaveRelease=-1;
	
	/**
	 * Returned by getMode. The value 1 stops the lifecycle forwarding below and makes the master
	 * report no children.
	 */
	protected int mode;

	/**
	 * @see AbstractSamplesProcessor#AbstractSamplesProcessor()
	 */
	public AbstractMasterSamplesProcessor() {
	}

	/**
	 * @see AbstractSamplesProcessor#AbstractSamplesProcessor(ISamplesProcessorDescriptor, String, String, String,
	 *      String, String, Map, IPropertyModel, String[][])
	 */
	public AbstractMasterSamplesProcessor(ISamplesProcessorDescriptor descriptor, String name, String sourceId, String sourceLabel,
			String sourceTags, String sourceFormat, Map<Object, IReadableSamples> samples, IPropertyModel propertyModel, String[][] attributes, int mode) {
		super(descriptor, name, sourceId, sourceLabel, sourceTags, sourceFormat, samples, propertyModel, attributes);
		this.mode=mode;
	}

	/**
	 * Default supported types
	 */
	public static boolean supports(Object type, Object context) {
		// A non-Integer becomes -1, which has every bit set, so it never passes the mask. An
		// Integer passes only if it has no bits outside 0x2002. For example, 0x2000 and 0 pass,
		// while 0x0001 fails.
		int myType = type instanceof Integer ? (Integer) type : -1;
		return myType == (myType & 0x2002);
	}

	

	@Override
	public int getMode() {
		return mode;
	}
	
	@Override
	public void updated(boolean updated) {
			super.updated(updated);
			// Slaves are refreshed after the master, so they see its new state.
			if (getMode()!=1 && slaveProductions != null)
				for (AbstractSlaveProcessor slave : slaveProductions)
					slave.updated(updated);
	}

	/**
	 * Only direct slaves, whose parent is this master, count here. Slaves nested under another
	 * slave are reached through that slave's getChildren.
	 */
	public boolean hasChildren() {
		if (getMode()!=1 && slaveProductions != null)
			for (AbstractSlaveProcessor slave : slaveProductions)
				if (this == slave.parent)
					return true;
		return false;
	}


	public List<IReadableSamples> getChildren() {
		List<IReadableSamples> answer = new ArrayList<IReadableSamples>();
		if (getMode()!=1 && slaveProductions != null)
			for (AbstractSlaveProcessor slave : slaveProductions)
				if (this == slave.parent)
					answer.add(slave);
		return answer;
	}

	/**
	 * Tries an exact label match first, then the longest slave label that prefixes the given one.
	 * For example, with keys "a" and "a.b", the label "a.b.c" resolves to "a.b". It returns null
	 * if the label is null, no slave exists, or nothing matches.
	 */
	public IReadableSamples getSamples(String label) {
		if(label==null)
			return null;
		if (this.slaveIdMap != null) {
			ISlaveProcessor slave = this.slaveIdMap.get(label);
			if(slave!=null)
				return slave;

			// longest slave key, which is a prefix of the label
			String left=null;
			// The result does not depend on HashMap iteration order. Two different keys of equal
			// length cannot both be prefixes of the same label.
			for(String key:this.slaveIdMap.keySet()){
				if(label.startsWith(key)){
					if(left==null||key.length()>left.length()){
						left=key;
					}
				}
			}
			if(left!=null)
				return this.slaveIdMap.get(left);
		}
		return null;
	}

	/**
	 * Runs in every mode, unlike the other forwards, and touches only slaves without a reference.
	 * The master is re-instantiated first.
	 */
	protected boolean reInstatiate(IProgress progress) {
		boolean answer = super.reInstatiate(progress);
		if (slaveProductions != null)
			for (AbstractSlaveProcessor slave : slaveProductions)
				if (!slave.isInstantiated())
					slave.instantiate();
		return answer;
	}


	protected void release(long newRelease) {
		super.release(newRelease);
		if (getMode()!=1 && slaveProductions != null)
			for (AbstractSlaveProcessor slave : slaveProductions)
				slave.release(newRelease);
	}


	protected void flush() {
		super.flush();
		if (getMode()!=1 && slaveProductions != null)
			for (AbstractSlaveProcessor slave : slaveProductions)
				slave.flush();
	}

	protected void close() {
		super.close();
		if (getMode()!=1 && slaveProductions != null)
			for (AbstractSlaveProcessor slave : slaveProductions)
				slave.close();
	}

	protected void destroy() {
		super.destroy();
		if (getMode()!=1 && slaveProductions != null)
			for (AbstractSlaveProcessor slave : slaveProductions)
				slave.destroy();
	}
	


	/**
	 * This is an abstract slave production, which provides a sub sample of the master.
	 * 
	 */
	protected abstract class AbstractSlaveProcessor extends AdoptedReadableSamples implements ISlaveProcessor, IHierarchicalSamples, ISamplesDisplayInformation {
		/**
		 * This is either the master or another slave. It decides whose getChildren list includes
		 * this slave.
		 */
		public IHierarchicalSamples parent;
		public boolean previousTag;
		public Object previousValue;
		public String iconId;

		public AbstractSlaveProcessor(IHierarchicalSamples parent, String id, String label, String tags, String iconId, String format,
				int sampleType, int scale, String unit, IDomainBase base, long start, long end, long rate, int refer) {
			// The sample id combines the master's id with the slave id. The label passed here
			// becomes the key in slaveIdMap.
			super(IHierarchicalSamples.uri(AbstractMasterSamplesProcessor.this.getId(),id), label, tags, format, sampleType, scale, unit, base, start, end, rate, refer);
			this.parent = parent;
			this.iconId = iconId;
			// The collections are created by the first slave. A master without slaves keeps them
			// null, which is why every master loop checks for null.
			if (slaveProductions == null)
				slaveProductions = new ArrayList<AbstractSlaveProcessor>();

			if (slaveIdMap == null)
				slaveIdMap = new HashMap<String,ISlaveProcessor>();
			slaveProductions.add(this);
			slaveIdMap.put(super.label, this);
		}

		public AbstractMasterSamplesProcessor getSamplesMaster() {
			return AbstractMasterSamplesProcessor.this;
		}

		public IHierarchicalSamples getSamplesParent() {
			return parent;
		}

		public boolean hasChildren() {
			if (slaveProductions != null)
				for (AbstractSlaveProcessor slave : slaveProductions)
					if (this == slave.parent)
						return true;
			return false;
		}

		public List<IReadableSamples> getChildren() {
			List<IReadableSamples> answer = new ArrayList<IReadableSamples>();
			if (slaveProductions != null)
				for (AbstractSlaveProcessor slave : slaveProductions)
					if (this == slave.parent)
						answer.add(slave);
			return answer;
		}

		public IReadableSamples getSamples(String label) {
			return null;
		}

		/**
		 * Becomes true once instantiate has set a reference. reInstatiate uses this to skip slaves
		 * that are already built.
		 */
		public boolean isInstantiated() {
			return reference != null;
		}

		abstract public void instantiate();

		abstract public void flush();

		abstract public void close();

		protected abstract void destroy();

		public ITlkPaintTree.PaintStyle getPaintStyle() {
			return null;
		}
		public String getValueColumnFormat() {
			return ISample.FORMAT_DEFAULT;
		}
		public int getColorIdx() {
			return -1;
		}

		public String getIconId() {
			return this.iconId;
		}
		
		
		@Override
		protected final boolean checkReference(int refer) {
			// Rebuilds when the reference is missing or the updated flag is set. It reports
			// whether a reference exists afterwards.
			if (reference == null || updated)
				ensureProduction();
			return reference != null;
		}

		public final boolean isSettled() {
			return super.isSettled();
		}

		@Override
		protected void release(long newRelease) {
			super.release(newRelease);
		}
	}

	/**
	 * This is the default implementation for a slave, which is used for a very simple sub sample.
	 * 
	 */
	public class DefaultSlaveProcessor extends AbstractWritableSlaveProcessor {
		private ITlkPaintTree.PaintStyle paintStyle;
		private int preferredHeight=-1;
		private int colorIdx=-1;
		private int preferredCombine=0;
		
		public DefaultSlaveProcessor(IHierarchicalSamples parent, String label, String unit, String tags, String iconId, String format,
				int sampleType, int scale, String description, IDomainBase base, long start, long end, long rate, int refer) {
			super(parent, label, unit, tags, iconId, format, sampleType, scale, description, base, start, end, rate, refer);
		}

		public ITlkPaintTree.PaintStyle getPaintStyle() {
			if(this.paintStyle!=null)
				return this.paintStyle;
			// Created once from the registry's default diagram id and cached. Calling
			// setPaintStyle(null) causes it to be created again on the next call.
			return this.paintStyle=new PropertyPaintStyle(ImpulseRegistry.diagrams.getDefaultId(this),null);
		}
		
		@Override
		public int getColorIdx() {
			return this.colorIdx;
		}
		
		@Override
		public String getIconId() {
			return this.iconId;
		}

		@Override
		public int getPreferedHeight(ITlkPaintTree.PaintStyle style){
			return this.preferredHeight;
		}
		
		public int getPreferedCombine() {
			return this.preferredCombine;
		}
		
		public void setPaintStyle(ITlkPaintTree.PaintStyle paintStyle) {
			this.paintStyle = paintStyle;
		}
		
		public void setPreferedCombine(int preferedCombine) {
			this.preferredCombine = preferedCombine;
		}
		public void setPreferedHeight(int preferedHeight) {
			this.preferredHeight = preferedHeight;
		}
		public void setColorIdx(int colorIdx) {
			this.colorIdx = colorIdx;
		}
	}

	/**
	 * This is the {@link ISamplesWriter} based implementation for a {@link ISlaveProcessor}. This one is using the
	 * {@link PackedSamples} implementation to work on the given sample.
	 * 
	 */
	protected class AbstractWritableSlaveProcessor extends AbstractSlaveProcessor implements IWritableSlaveProcessor {
		public ISamplesWriter targetWriter;

		public AbstractWritableSlaveProcessor(IHierarchicalSamples parent, String label, String unit, String tags, String iconId, String format,
				int sampleType, int scale, String description, IDomainBase base, long start, long end, long rate, int refer) {
			super(parent, label, unit, tags, iconId, format, sampleType, scale, description, base, start, end, rate, refer);
		}

		public void instantiate() {
			// If no writer is created, no reference is set. The slave then stays uninstantiated,
			// and flush and close do nothing.
			targetWriter = PackedSamples.createWriter(this, false);
			if (targetWriter != null) {
				// Opens the writer with the master's start as both of the first two arguments and
				// with the master's rate, so slave data aligns with the master's domain.
				targetWriter.open(AbstractMasterSamplesProcessor.this.start, AbstractMasterSamplesProcessor.this.start,
						AbstractMasterSamplesProcessor.this.rate, 0, null);
				setReference(PackedSamples.createReader(targetWriter));
			}
		}

		public void flush() {
			if (targetWriter != null) {
				// Writes up to the master iterator's current position for this writer. The current
				// reader is then swapped for one covering the new data, and a null result sets the
				// error.
				targetWriter.flush(AbstractMasterSamplesProcessor.this.iter.current(targetWriter));
				setReference(((SamplesWriter) targetWriter).flushAndUpdateReader((ISamplesReader) this.reference));
				if (this.reference == null)
					this.setError(I18n.SamplesProcessor_CouldNotBeRead);
			}
		}

		public void close() {
			if (targetWriter != null) {
				// Closes the writer at the master's end, so the slave's range ends where the
				// master's does.
				targetWriter.close(AbstractMasterSamplesProcessor.this.getEndAsMultiple());
				setReference(((SamplesWriter) targetWriter).flushAndUpdateReader((ISamplesReader) this.reference));
				if (this.reference == null)
					this.setError(I18n.SamplesProcessor_CouldNotBeRead);
			}
		}

		protected void destroy() {
			if (targetWriter != null) {
				// Dropping the writer turns later flush and close calls into no-ops. The reader
				// reference already set is kept.
				targetWriter = null;
			}
		}

		public ISamplesWriter getWriter() {
			return targetWriter;
		}

	}
}
