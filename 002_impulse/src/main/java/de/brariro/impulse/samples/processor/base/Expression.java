package de.brariro.impulse.samples.processor.base;

import de.brariro.impulse.expression.ISampleExpression;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplePointer;
import de.brariro.impulse.samples.ISamplesProcessor;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This processor processed sample series by use of a expressions. Expressions 
 * are evaluated for each sample time.  
 * 
 * 
 */
@RegistryAnnotation(annotation=Expression.Annotation.class)
public class Expression extends AbstractActiveProcessor {
	
	private IExpression expression;
	private IConsoleStream console;
	private Object previousValue;


	public static class Annotation {

		/**
		 * The id.
		 */
		public static final String id = "de.brariro.impulse.processor.expression";
		/**
		 * The label.
		 */
		public static final String label = I18n.SamplesProcessor_Expression;
		/**
		 * The iconId.
		 */
		public static final String iconId = I18n.SamplesProcessor_Expression_IconId;
		/**
		 * The description.
		 */
		public static final String description = I18n.SamplesProcessor_Expression_Description;
		/**
		 * The helpURL.
		 */
		public static final String helpURL = I18n.SamplesProcessor_Expression_HelpURL;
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
	public Expression(ISamplesProcessorDescriptor descriptor, String id, String label, String iconId,  String description, String helpUrl, Map<Object,IReadableSamples> source, String[][] pairs, int config) {
		super(descriptor, id, label, iconId,  description, helpUrl, source, getPropertyModel(descriptor, null), pairs);
		init();
	}

	/**
	 * Creates a new instance.
	 */
	public Expression() {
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
		// A non-Integer context leaves -1, which has bits outside the mask and so is rejected. An
		// Integer passes only if all of its set bits lie inside 0x3051, so 0 passes.
		int capabilities = -1;
		if (context instanceof Integer)
			capabilities = ((Integer)context).intValue();
		return capabilities == (capabilities & 0x3051);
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
			.add(ISamplesProcessor.getPropertyModel(126))
			.add(ConfiguredConsoleStream.getPropertyModel())
			.addIf(context != IRegistryObject.Preference.class,Controls.class);
	}
	
	/**
	 * Inits the processor properties for runtime.
	 * Analyze the source and initialize the processing
	 * 
	 */
	public void preInit() {
		// The index counts null sources too, so the names keep their positions: sources [A, null,
		// B] give s0 and s2.
		int i=0;
		List<String> variables = new ArrayList<String>();
		if (this.sourceList!=null) {
			for (IReadableSamples reference : this.sourceList) {
				if (reference!=null) 
					variables.add("s"+i);
				i++;
			}
		}
		// These names must match the ones bound in instatiate and execute; an unbound name is
		// never set.
		variables.add("p");
		variables.add("console");
		variables.add("iter");
		variables.add("writer");
		
		try {
			IExpression.Builder builder;
			builder = new ISampleExpression.Builder(variables.toArray(new String[variables.size()]));
			String exp = MultilineText.toAscii(getProperty("expression"));
			// An empty expression is no error: expression becomes null, and execute then writes
			// null at each key unless ignoreNone is set.
			expression = Utils.isEmpty(exp) ? null : builder.parse(exp);
		} catch (IExpression.ExpressionException e) {
			// A parse error is recorded, but super.preInit still runs.
			this.setError(e.getFullMessage());
		}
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
		// The end is never less than start, so an inverted range opens as an empty span at start.
		this.targetWriter.open(start,end>start ? end : start  , rate,0, null);
		int i=0;
		// Only non-null sources get pointers, so a key is produced only from existing inputs.
		List<ISamplePointer> pointers = new ArrayList<ISamplePointer>();
		if (this.sourceList!=null) {
			for (IReadableSamples e : this.sourceList) {
				if (e!=null) {
					ISamplePointer pointer = new SamplePointer(e); 
					pointers.add(pointer);
					// variable index follows the source position, as in preInit
					if (this.expression!=null) 
						this.expression.set("s"+i, pointer);
				}
				i++;
			}
		}
		
		this.iter = new DefaultSamplePointerIterator(targetWriter, pointers);
		this.setReference(PackedSamples.createReader(this.targetWriter));
		if (this.expression!=null) {
			// The console is created only when there is an expression; the error path in execute
			// is reached only in that case.
			this.console = new ConfiguredConsoleStream(Ide.DEFAULT_CONSOLE,ConfiguredConsoleStream.logging(this.getProperties()));
			this.expression.set("console",this.console );
			this.expression.set("iter", iter);
			this.expression.set("writer", this.targetWriter);
		}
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
		// Canceling stops the loop between keys; what was written so far stays in the writer.
		while (this.iter.hasNext() && !progress.isCanceled()) {
			long key = iter.next(this.targetWriter);
			// With ignoreNone, a key is skipped as soon as any single input is none.
			if (this.ignoreNone) {
				boolean ignore = false;
				for (ISamplePointer p : pointers) {
					if (p.isNone()) {
						ignore = true;
						break;
					}
				}
				if (ignore)
					continue;
			} 
			
			Object value;
			try {
				value = this.expression==null ? null : this.expression.eval();
			} catch (IExpression.ExpressionException e) {
				this.setError(e.getFullMessage());
				this.console.error(e.getFullMessage());
				// The first evaluation error stops the run, and the method still reports true.
				return true;
			}
			
			// the writer itself as result means the expression has written on its own
			if ((value!=null || !this.ignoreNone) && (!this.hideIdentical || !Utils.equals(value,previousValue)) && value != this.targetWriter) {
				this.targetWriter.writeSample(key, false, value);
				previousValue = value;
			}

			// Skipped keys bypass this counter, so progress is flushed after every 1000 evaluated
			// keys, starting with the first.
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
