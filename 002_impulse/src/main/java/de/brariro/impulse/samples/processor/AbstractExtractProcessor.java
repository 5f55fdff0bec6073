package de.brariro.impulse.samples.processor;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;

import java.util.Map;

/**
 * Base class for single source processors that extract values, with options
 * to keep tags, ignore none values and hide identical values.
 */
@SuppressWarnings("unused")
public abstract class AbstractExtractProcessor extends AbstractSingleSourceProcessor {

	protected boolean keepTags;
	protected boolean ignoreNone;
	protected boolean hideIdentical;
	protected boolean previousTag;
	protected Object previousValue;

	/**
	 * Instantiates a new abstract extract processor.
	 */
	public AbstractExtractProcessor() {
		super();
	}

	
	/**
	 * Instantiates a new abstract extract processor.
	 * 
	 * @param descriptor
	 *            the descriptor
	 * @param id
	 *            the id
	 * @param name
	 *            the name
	 * @param description
	 *            the description
	 * @param type
	 *            the type
	 * @param tag
	 *            the tag
	 * @param sources
	 *            the sources
	 * @param model
	 *            the model
	 * @param labels
	 *            the labels
	 */
	public AbstractExtractProcessor(ISamplesProcessorDescriptor descriptor, String id, String name, String description, String type, String tag, Map<Object, IReadableSamples> sources, IPropertyModel model, String[][] labels) {
		super(descriptor, id, name, description, type, tag, sources, model, labels);
	}
	
	public static IPropertyModel getPropertyModel(ISamplesProcessorDescriptor descriptor, Object processor) {
		// Three boolean options, all true by default. The keys must match those read in preInit.
		IPropertyModel model = new PropertyModel().add("keepTags", true, null, new String[] { I18n.SamplesProcessor_KeepTags, null,I18n.SamplesProcessor_KeepTagsComment}).add("ignoreNone", true, null, new String[] { I18n.SamplesProcessor_IgnoreNone, null, I18n.SamplesProcessor_IgnoreNoneComment}).add("hideIdentical", true, null, new String[] { I18n.SamplesProcessor_HideIdentical, null, I18n.SamplesProcessor_HideIdenticalComment});
		return model;
	}
	
	
	@Override
	protected void preInit() {
		// Each value is cast to Boolean and unboxed, so a null property throws
		// NullPointerException.
		keepTags=(Boolean)getTypedProperty("keepTags", Boolean.class);
		ignoreNone=(Boolean)getTypedProperty("ignoreNone", Boolean.class);
		hideIdentical=(Boolean)getTypedProperty("hideIdentical", Boolean.class);
		// The flags are read before super.preInit, so they are set when the base initialization
		// runs.
		super.preInit();
	}

	

}
