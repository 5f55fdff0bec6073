package de.brariro.impulse.samples.processor.base;

import de.brariro.impulse.expression.ISampleExpression;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.ISamplesProcessor;
import de.brariro.impulse.samples.IWritableSampleValue;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.iterator.DefaultSamplePointerIterator;
import de.brariro.impulse.samples.iterator.SamplePointer;
import de.brariro.impulse.samples.processor.AbstractActiveProcessor;
import de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.expression.IExpression;
import de.brariro.toolkits.pattern.ide.ConfiguredConsoleStream;
import de.brariro.toolkits.pattern.ide.IConsoleStream;
import de.brariro.toolkits.pattern.ide.Ide;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.utils.text.MultilineText;

import java.util.Map;

/**
 * This processor processed sample series by use of a expressions. Expressions 
 * are evaluated for each sample time.  
 * 
 * 
 */
@RegistryAnnotation(annotation=ExpressionFilter.Annotation.class)
public class ExpressionFilter extends AbstractActiveProcessor {
	
	private IExpression expression;
	private IConsoleStream console;
	private boolean keepGroups;
	private boolean keepAttachments;
	


	public static class Annotation {

		/**
		 * The id.
		 */
		public static final String id = "de.brariro.impulse.processor.expressionFilter";
		/**
		 * The label.
		 */
		public static final String label = I18n.SamplesProcessor_ExpressionFilter;
		/**
		 * The iconId.
		 */
		public static final String iconId = I18n.SamplesProcessor_ExpressionFilter_IconId;
		/**
		 * The description.
		 */
		public static final String description = I18n.SamplesProcessor_ExpressionFilter_Description;
		/**
		 * The helpURL.
		 */
		public static final String helpURL = I18n.SamplesProcessor_ExpressionFilter_HelpURL;
	}
	
	
	/**
	 * Creates a new instance by specific input data.
	 * 
	 * @param descriptor the descriptor
	 * @param id the id
	 * @param label the label
	 * @param iconId the iconId
	 * @param description the description
	 * @param helpUrl the helpUrl
	 * @param source the source
	 * @param pairs the properties 
	 */
	public ExpressionFilter(ISamplesProcessorDescriptor descriptor, String id, String label, String iconId,  String description, String helpUrl, Map<Object,IReadableSamples> source, String[][] pairs, int config) {
		super(descriptor,id, label, iconId,  description, helpUrl, source, getPropertyModel(descriptor, null), pairs);
		init();
	}

	/**
	 * Creates a new instance.
	 */
	public ExpressionFilter() {
		super();
	}
	
	
	/**
	 * Returns if the context and the input definition is supported.
	 *
	 * @param context the context
	 * @param definition the definition
	 * @return true, if successful
	 */
	public static boolean supports(Object context, Object definition) {
		int capabilities = -1;
		if (context instanceof Integer)
			capabilities = ((Integer)context).intValue();
		// The rule is the same as in Expression, with a narrower mask 0x3041: any set bit outside
		// it, or a non-Integer context, is refused.
		return capabilities == (capabilities & 0x3041);
	}
	
	
	/**
	 * Gets the property model.
	 * 
	 * @param descriptor the descriptor
	 * @param context the context
	 * 
	 * @return the property model
	 */
	public static IPropertyModel getPropertyModel(ISamplesProcessorDescriptor descriptor, Object context) {
		return new PropertyModel()
			.addIf(context != IRegistryObject.Preference.class,"expression", "", null, null, new String [] {I18n.General_Expression, null, null})
			.add("keepAttachments",false,null,new String [] {I18n.SamplesProcessor_KeepAttachments, null, I18n.SamplesProcessor_KeepAttachmentsComment})
			.add("keepGroups",false,null,new String [] {I18n.SamplesProcessor_KeepGroups, null, I18n.SamplesProcessor_KeepGroupsComment})
			.add(ISamplesProcessor.getPropertyModel(115))
			.add(ConfiguredConsoleStream.getPropertyModel())
			.addIf(context != IRegistryObject.Preference.class,Controls.class);
	}
	
	/**
	 * Inits the processor properties for runtime.
	 * Analyze the source and initialize the processing
	 * 
	 */
	public void preInit() {
		// Only non-null sources are counted; with none, an error is set, and instatiate later
		// fails on the missing pointer.
		int i=0;
		if (this.sourceList!=null) {
			for (IReadableSamples e : this.sourceList) {
				if (e!=null) {
					i++;
				}
			}
		}
		if (i==0)
				this.setError(I18n.General_NoInput);
		
		try {
			IExpression.Builder builder;
			// Only s0 is declared, because a single source is filtered; p and console are bound
			// later.
			builder = new ISampleExpression.Builder("s0","p","console");
			String exp = MultilineText.toAscii(getProperty("expression"));
			expression = Utils.isEmpty(exp) ? null : builder.parse(exp);
		} catch (IExpression.ExpressionException e) {
			this.setError(e.getFullMessage());
		}
		// Both flags default to false in the property model, so groups and attachments are dropped
		// unless enabled.
		this.keepGroups = (boolean)(boolean) this.getTypedProperty("keepGroups",Boolean.class);
		this.keepAttachments = (boolean)(boolean) this.getTypedProperty("keepAttachments",Boolean.class);
		super.preInit();
	}
	

	
	
	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	protected boolean instatiate(IProgress progress) {
		this.targetWriter = PackedSamples.createWriter(this,false);
		if (this.targetWriter==null)
			return false;
		this.targetWriter.open(start,end>start ? end : start  , rate,0, null);
		ISamplePointer[] pointers = new ISamplePointer[1];
		
		// only the first available source is filtered
		if (this.sourceList!=null) {
			for (IReadableSamples e : this.sourceList) {
				if (e!=null) {
					pointers[0] = new SamplePointer(e); 
					break;
				}
			}
		}
		// Without any non-null source there is nothing to filter, and instantiation fails.
		if (pointers[0]==null)
			return false;
		this.iter = new DefaultSamplePointerIterator(targetWriter, pointers);
		this.setReference(PackedSamples.createReader(this.targetWriter));
		// The output takes the legend of the filtered source, because sample values are copied
		// through unchanged.
		this.targetWriter.addAll(pointers[0].getLegend());
		if (this.expression!=null) 
			this.expression.set("console",this.console = new ConfiguredConsoleStream(Ide.DEFAULT_CONSOLE,ConfiguredConsoleStream.logging(this.getProperties())) );
		
		return this.reference!=null;
	}


	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	protected boolean execute(IProgress progress) {
		ISamplePointer[] pointers = iter.pointers(); 
		if (this.expression!=null)
			this.expression.set("p", progress);
		int m = 0;
		// Canceling stops the loop between keys, and the samples already written are kept.
		while (this.iter.hasNext() && !progress.isCanceled()) {
			long key = iter.next(this.targetWriter);
			IReadableSample sample = pointers[0].compound(2);
			// A missing sample skips the key without being counted for progress.
			if (sample==null)
				continue;
			boolean none = sample.isNone();
			if (this.ignoreNone && none)  
				continue;
			
			
			int flag = 0;
			try {
				// Without an expression every sample passes. Otherwise the result is compared by
				// reference with Boolean.TRUE, so null or any other value drops the sample.
				flag = this.expression==null ? 1 : (this.expression.eval(sample) == Boolean.TRUE ? 1 : 0);
			} catch (IExpression.ExpressionException e) {
				this.setError(e.getFullMessage());
				this.console.error(e.getFullMessage());
				// The first evaluation error ends the run, and true is still returned.
				return true;
			}
			if (flag ==1) {
				// The source sample is changed in place before being written: its units are set to
				// the current key.
				IWritableSampleValue value = (IWritableSampleValue) sample;
				value.setUnits(key);
				if (!this.keepTags)
					value.setTag(false);
				if (!this.keepGroups)
					value.setOrder(-1);
				if (!this.keepAttachments)
					value.setAttachments(null);
				targetWriter.writeSample(sample);
			}
			
			// Only keys that reach this point are counted, so flushing happens every 1000 of them,
			// starting with the first.
			if (m++ % 1000 == 0) 
				flushAndSetProgress(progress);

		}
		

		return true;
	}
	
	
	/**
	 * The Class Controls.
	 */
	public static class Controls extends AbstractControlProvider {

		/**
		 * This method fill this container with the default controls specific to this provider.
		 * 
		 * 
		 * @return true, if this container is changed
		 */
		protected boolean fillThis() {
			fillExpressionControls(this.container(), "expression", this.tlk().ld(this.cols(), 4, 0, 524288, 0), 0, "jx",null,null,new String[0]);
			return true;
		}
	}
	

}
