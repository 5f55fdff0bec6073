/*
 * Turns sample values into table column content. An integer column type picks what is read from
 * each IReadableValue: an evaluated expression, start or end position, value, a named member,
 * index, group, signal label, order, layer, compound sample links, labels, relations or tag.
 * getFormatttedValue builds the display text and getRawValue the underlying object; both use the
 * same type switch and, for expression columns, the inherited expression and expressionSource
 * fields that cache the parsed expression. Provider lookups go through inputDescriptor, and the
 * nested Controls class builds the editor form and shows or hides fields as the type changes.
 */
package de.brariro.impulse.cell.parts;

import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.cells.view.AbstractSignalControlProvider;
import de.brariro.impulse.expression.ISampleExpression;
import de.brariro.impulse.provider.ISamplesProvider;
import de.brariro.impulse.samples.IMemberDescriptor;
import de.brariro.impulse.samples.IReadableGroup;
import de.brariro.impulse.samples.IReadableMembers;
import de.brariro.impulse.samples.IReadableSample;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.IReadableValue;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.ISamplesDisplayInformation;
import de.brariro.impulse.samples.ISamplesLegend;
import de.brariro.impulse.samples.attachments.AttachedLabel;
import de.brariro.impulse.samples.attachments.AttachedRelation;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.impulse.samples.formatter.ISamplesFormatter;
import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.impulse.ui.i18n.I18n;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.ui.controller.abstrac.AbstractColumnAttribute;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.CheckController;
import de.brariro.toolkits.ui.controller.base.RadioSetController;
import de.brariro.toolkits.ui.controller.base.TextBoxController;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.controller.base.ValueController;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl.Options.Option;
import de.brariro.toolkits.utils.text.HtmlText;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Column attribute whose inherited type field selects the content of each cell; type 0 means the
 * inherited source field holds an expression over the value, otherwise source names a member for
 * TYPE_MEMBER columns.
 */
public class AbstractSampleAttribute extends AbstractColumnAttribute {

    /**
     * Column kinds stored in the type field; 0 is used separately for expression columns and is
     * not among these constants.
     */
    public static final int TYPE_MEMBER = 1, TYPE_POSITION = 2, TYPE_POSITION_END = 3, TYPE_VALUE = 4, TYPE_INDEX = 5, TYPE_SIGNAL = 6, TYPE_GROUP = 7, TYPE_ORDER = 8, TYPE_LAYER = 9, TYPE_SAMPLES = 10,
	    TYPE_LABEL = 11, TYPE_RELATION = 12, TYPE_TAG = 13, TYPE_DVALUE = 14, TYPE_DPOSITON = 15;
    public static final int FORMAT_DOMAIN_RAW = 0, FORMAT_DOMAIN_PREFFERED = 1, FORMAT_DOMAIN_AUTO = 2;

    /*
     * 
     * Attributes
     * 
     */
    public String format = ISamples.FORMAT_DEFAULT;

    public AbstractSampleAttribute() {
	super();
    }

    /**
     * Instantiates a new abstract sample attribute.
     */
    public AbstractSampleAttribute(String id, String name, String description, String iconId, int visible, String source, int style, int width, boolean fixedFont, boolean wrap, boolean unconditional,
	    String format, String filterOptions) {
	super(id, name, description, iconId, visible, source, style, width, fixedFont, wrap, unconditional, filterOptions);
	this.format = format;
    }

    /*
     * 
     * Overrides/Implements
     * 
     */
    @Override
    public boolean isFieldEnabled(Field field) {
	// The description field is editable only for member columns and expression columns (type 0);
	// for every other type it is disabled here, and all other fields defer to the superclass.
	if (field.getName().equals("description") && type != TYPE_MEMBER && type != 0) {
	    return false;
	}
	return super.isFieldEnabled(field);
    }

    public boolean isMember() {
	return type == TYPE_MEMBER;
    }

    /**
     * Finds display information for a value's samples: referenced samples are looked up by their
     * referencer instead. The provider found in the map is returned only if it implements
     * ISamplesDisplayInformation; otherwise, and for values without samples, the result is null.
     */
    public static final ISamplesDisplayInformation inputDescriptor(IReadableValue value, Map<IReadableSamples, ISamplesProvider> provider) {
	ISamples valueSamples = value.getSamples();
	ISamples inputSamples = valueSamples != null && valueSamples.isReferenced() ? valueSamples.getReferencer() : valueSamples;
	Object descriptor = inputSamples != null ? provider.get(inputSamples) : null;
	return descriptor instanceof ISamplesDisplayInformation ? (ISamplesDisplayInformation) descriptor : null;
    }

    public String getFormatttedValue(IReadableValue value, Map<IReadableSamples, ISamplesProvider> provider, boolean allowLimit) {
	String result = null;
	// Cutting is skipped for wrapped columns, so wrapped text is shown at full length even when
	// the caller allows limiting.
	boolean limit = allowLimit & !wrap;
	if (value != null) {
	    switch (type) {
	    case 0:
		// re-parse the expression only when the source has changed
		if (expressionSource != source) {
		    try {
			// expressionSource is assigned before parse runs, so a source that fails to parse is
			// not parsed again on every call; expression is then cleared so evaluation yields
			// null.
			expression = new ISampleExpression.Builder(new String[] { "o" }).parse(expressionSource = source);
		    } catch (Exception e) {
			expression = null;
		    }
		}
		// Any evaluation error is swallowed and leaves result null, as does a source that failed
		// to parse.
		try {
		    result = Utils.toString(expression != null ? expression.eval(new Object[] { value }) : null);
		} catch (Exception e) {
		}
		break;
	    case TYPE_POSITION:
		// An empty format falls back to "domain"; the end position below applies the same fallback
		// and exists only for group values, so plain samples get null.
		DomainLongValue position = value.getPosition();
		result = position != null ? ISamplesFormatter.format(position, Utils.isEmpty(format) ? "domain" : format) : null;
		break;
	    case TYPE_POSITION_END:
		DomainLongValue endPosition = value instanceof IReadableGroup ? ((IReadableGroup) value).getLastPosition() : null;
		result = endPosition != null ? ISamplesFormatter.format(endPosition, Utils.isEmpty(format) ? "domain" : format) : null;
		break;
	    case TYPE_VALUE:
		// The provider's value column format is used only when format is the very FORMAT_DEFAULT
		// object (a reference comparison, not equals) and a provider was found; otherwise the
		// column's own format string is passed to the value.
		ISamplesDisplayInformation valueProvider = inputDescriptor(value, provider);
		result = value != null ? (valueProvider != null && format == ISamples.FORMAT_DEFAULT ? value.format(valueProvider.getValueColumnFormat()) : value.format(format)) : Utils.EMPTY_STRING;
		break;
	    case TYPE_MEMBER:
		result = value instanceof IReadableMembers ? ((IReadableMembers) value).formatOf(source, format) : null;
		break;
	    case TYPE_INDEX:
		result = String.valueOf(value != null && value.isSample() ? value.getIndexOrGroup() : Utils.EMPTY_STRING);
		break;
	    case TYPE_GROUP:
		result = String.valueOf(value != null ? value.getGroup() : -1);
		break;
	    case TYPE_SIGNAL:
		ISamplesDisplayInformation signalProvider = inputDescriptor(value, provider);
		result = signalProvider != null ? signalProvider.getLabel() : Utils.EMPTY_STRING;
		break;
	    case TYPE_ORDER:
		// Only the low three bits of the order select a label, so an order of 10 gives 10 & 7 = 2
		// and the label at index 2; non-sample values show an empty string.
		result = !value.isSample() ? Utils.EMPTY_STRING : ISample.GROUP_ORDER_LABELS[((IReadableSample) value).getOrder() & 7];
		break;
	    case TYPE_LAYER:
		result = String.valueOf(value.getLayer());
		break;
	    case TYPE_SAMPLES:
		ISamplesDisplayInformation samplesProvider = inputDescriptor(value, provider);
		// For a group, each compound sample becomes an anchor labelled with its index, joined by
		// spaces; providerTooltipMessage rebuilds exactly this URI to match a clicked link, so
		// both must stay in step.
		String samplesUri = samplesProvider != null ? samplesProvider.getId() : Utils.EMPTY_STRING;
		if (value instanceof IReadableGroup) {
		    IReadableGroup group = (IReadableGroup) value;
		    for (IReadableSample sample : group.compounds()) {
			// The anchor URI keeps the samples id without its fragment and adds a fragment made of
			// the first fragment slice of that id, the sample position and the sample index.
			String uri = IElement.purgeFragment(samplesUri);
			uri = IElement.getFragmentUri(uri, new String[] { IElement.getFragmentSlice(samplesUri, 0), Utils.toString(sample.getPosition()), Utils.toString(sample.getIndex()) });
			result = HtmlText.combineText(Utils.SPACE, new String[] { result, HtmlText.internalAnchorText(Utils.toString(sample.getIndex()), uri, null) });
		    }
		}
		else if (value instanceof IReadableSample) {
		    result = String.valueOf(((IReadableSample) value).getIndex());
		}
		break;
	    case TYPE_LABEL:
		result = null;
		// Label messages are joined with semicolons and no leading separator, so labels "a" and
		// "b" give "a;b"; a value without labels gives null.
		List<IAttachment> labels = value.attachments();
		if (labels != null) {
		    for (IAttachment attachment : labels) {
			if (attachment instanceof AttachedLabel)
			    result = (result == null ? Utils.EMPTY_STRING : result + Utils.SEMICOLON) + ((AttachedLabel) attachment).getMessage();
		    }
		}
		break;
	    case TYPE_RELATION:
		result = null;
		List<IAttachment> relations = value.attachments();
		if (relations != null) {
		    for (IAttachment attachment : relations) {
			// Each relation becomes an anchor whose text is the relation formatted with argument 2
			// and whose target is its URI, with anchors separated by spaces.
			if (attachment instanceof AttachedRelation && attachment != null) {
			    result = HtmlText.combineText(Utils.SPACE, new String[] { result,
				    HtmlText.internalAnchorText(((AttachedRelation) attachment).format(2), ((AttachedRelation) attachment).getUri(), null) });
			}
		    }
		}
		break;
	    case TYPE_TAG:
		// Only tagged values with a non-zero tag and a legend get text; the label comes from
		// legend enumeration 5, and every other case leaves null.
		if (value != null && value.isTagged()) {
		    ISamplesLegend legend = value.getSamples().getLegend();
		    int tag = value.getTag();
		    result = legend != null && tag != 0 ? legend.labelOfEnum(5, tag) : null;
		}
		break;
	    case TYPE_DPOSITON:
		break;
	    case TYPE_DVALUE:
		break;
	    }
	}
	// Utils.limit is applied to whatever the switch produced, null included, with a cap of 1024.
	if (limit)
	    result = Utils.limit(result, 1024);
	return result;
    }

    /**
     * Returns the uncut underlying object for the same column types as getFormatttedValue, for use
     * where the cell value rather than its text is needed.
     */
    public Object getRawValue(IReadableValue value, Map<IReadableSamples, ISamplesProvider> provider) {
	Object result = null;
	if (value != null) {
	    switch (type) {
	    case 0:
		// re-parse the expression only when the source has changed
		if (expressionSource != source) {
		    // Same parse-once caching as in getFormatttedValue: both methods share expression and
		    // expressionSource, so a source parsed by either is reused by the other.
		    try {
			expression = new ISampleExpression.Builder(new String[] { "o" }).parse(expressionSource = source);
		    } catch (Exception e) {
			expression = null;
		    }
		}
		try {
		    result = expression != null ? expression.eval(new Object[] { value }) : null;
		} catch (Exception e) {
		}
		break;
	    case TYPE_POSITION:
		result = value.getPosition();
		break;
	    case TYPE_POSITION_END:
		result = value instanceof IReadableGroup ? ((IReadableGroup) value).getLastPosition() : null;
		break;
	    case TYPE_VALUE:
		ISamplesDisplayInformation valueProvider = inputDescriptor(value, provider);
		result = value.val();
		break;
	    case TYPE_MEMBER:
		result = value instanceof IReadableMembers ? ((IReadableMembers) value).valueOf(source) : null;
		break;
	    case TYPE_INDEX:
		result = value != null && value.isSample() ? value.getIndexOrGroup() : null;
		break;
	    case TYPE_GROUP:
		result = value != null ? value.getGroup() : -1;
		break;
	    case TYPE_SIGNAL:
		ISamplesDisplayInformation signalProvider = inputDescriptor(value, provider);
		result = signalProvider != null ? signalProvider.getLabel() : Utils.EMPTY_STRING;
		break;
	    case TYPE_ORDER:
		// Non-sample values report order 0, and the full order is returned here, not the three-bit
		// label index.
		result = !value.isSample() ? 0 : ((IReadableSample) value).getOrder();
		break;
	    case TYPE_LAYER:
		result = value.getLayer();
		break;
	    case TYPE_SAMPLES:
		String indices = null;
		if (value instanceof IReadableGroup) {
		    IReadableGroup group = (IReadableGroup) value;
		    for (IReadableSample sample : group.compounds()) {
			// Compound indices are joined with semicolons, so a group with samples 3 and 7 yields
			// "3;7" instead of the anchors built for display.
			indices = (indices == null ? Utils.EMPTY_STRING : indices + Utils.SEMICOLON) + sample.getIndex();
		    }
		}
		else if (value instanceof IReadableSample) {
		    indices = String.valueOf(((IReadableSample) value).getIndex());
		}
		result = indices;
		break;
	    case TYPE_LABEL:
		result = null;
		// Labels are joined with semicolons exactly as in the formatted case.
		List<IAttachment> labels = value.attachments();
		if (labels != null) {
		    for (IAttachment attachment : labels) {
			if (attachment instanceof AttachedLabel)
			    result = (result == null ? Utils.EMPTY_STRING : result + Utils.SEMICOLON) + ((AttachedLabel) attachment).getMessage();
		    }
		}
		break;
	    case TYPE_RELATION:
		String links = null;
		List<IAttachment> relations = value.attachments();
		if (relations != null) {
		    for (IAttachment attachment : relations) {
			if (attachment instanceof AttachedRelation && attachment != null) {
			    // Unlike the display text, raw relation anchors are separated by line breaks
			    // rather than spaces.
			    links = HtmlText.combineTextBR(new String[] { links,
				    HtmlText.internalAnchorText(((AttachedRelation) attachment).format(2), ((AttachedRelation) attachment).getUri(), null) });
			}
		    }
		}
		result = links;
		break;
	    case TYPE_TAG:
		// The raw tag value is only the marker "tagged" or null, not the legend label used for
		// display.
		result = value != null && value.isTagged() ? "tagged" : null;
		break;
	    case TYPE_DPOSITON:
		break;
	    case TYPE_DVALUE:
		break;
	    }
	}
	return result;
    }

    /**
     * A member column without its own icon borrows the icon of the member descriptor found under
     * source in the value's samples; in any other case the attribute's own icon id is returned.
     */
    public String getIconId(IReadableValue value) {
	if (type == TYPE_MEMBER && Utils.isEmpty(iconId)) {
	    ISamples samples = value != null ? value.getSamples() : null;
	    if (samples instanceof IReadableSamples) {
		IMemberDescriptor descriptor = ((IReadableSamples) samples).getMemberDescriptor(source);
		if (descriptor != null && !Utils.isEmpty(descriptor.getIconId()))
		    return descriptor.getIconId();
	    }
	}
	return getIconId();
    }

    /**
     * Same fallback as getIconId, applied to the description: a member column with an empty
     * description shows the member descriptor's description when it has one.
     */
    public String getDescription(IReadableValue value) {
	if (type == TYPE_MEMBER && Utils.isEmpty(description)) {
	    ISamples samples = value != null ? value.getSamples() : null;
	    if (samples instanceof IReadableSamples) {
		IMemberDescriptor descriptor = ((IReadableSamples) samples).getMemberDescriptor(source);
		if (descriptor != null && !Utils.isEmpty(descriptor.getDescription()))
		    return descriptor.getDescription();
	    }
	}
	return getDescription();
    }

    /**
     * With no URI, returns name, description and the limited formatted value as definition lines
     * joined by line breaks. With a URI on a samples column over a group, returns the HTML of the
     * compound sample whose rebuilt anchor URI equals it. Any other combination gives null.
     */
    public String providerTooltipMessage(IReadableValue value, Map<IReadableSamples, ISamplesProvider> provider, String uri) {
	String text = null;
	if (uri == null) {
	    text = HtmlText.combineTextBR(new String[] { text, HtmlText.defText(I18n.General_Name, getName()) });
	    text = HtmlText.combineTextBR(new String[] { text, HtmlText.defText(I18n.General_Description, getDescription(value)) });
	    text = HtmlText.combineTextBR(new String[] { text, HtmlText.defText(I18n.General_Value, getFormatttedValue(value, provider, true)) });
	} else if (type == AbstractSampleAttribute.TYPE_SAMPLES && value instanceof IReadableGroup) {
	    // The URI is built as in the TYPE_SAMPLES display case so a link taken from that text
	    // finds its sample here.
	    ISamplesDisplayInformation samplesProvider = AbstractSampleAttribute.inputDescriptor(value, provider);
	    String samplesUri = samplesProvider != null ? samplesProvider.getId() : Utils.EMPTY_STRING;
	    for (IReadableSample sample : ((IReadableGroup) value).compounds()) {
		String fragmentUri = IElement.purgeFragment(samplesUri);
		fragmentUri = IElement.getFragmentUri(fragmentUri,
			new String[] { IElement.getFragmentSlice(samplesUri, 0), Utils.toString(sample.getPosition()), Utils.toString(sample.getIndex()) });
		// The first compound whose URI matches wins; no match falls through to the null text.
		if (Utils.equals(uri, fragmentUri))
		    return sample.format("html");
	    }
	}
	return text;
    }

    /**
     * Each call creates a new Controls provider bound to this attribute class.
     */
    public static ITlkControlProvider getControls() {
	return new Controls(AbstractSampleAttribute.class);
    }

    /**
     * Extends the superclass filter options with enumeration labels: member columns use the enums
     * of the member named by source, value columns use enums(0). Labels already present keep their
     * existing option, so duplicates are skipped, and a null samples argument leaves the
     * superclass list unchanged.
     */
    public Map<String, Option> fetchFilterOptions(IReadableSamples samples) {
	Map<String, Option> list = super.fetchFilterOptions();
	if (type == AbstractSampleAttribute.TYPE_MEMBER) {
	    if (samples != null) {
		List<Enumeration> enums = samples.getMemberEnums(source);
		if (enums != null) {
		    for (Enumeration enumeration : enums) {
			if (!list.containsKey(enumeration.label))
			    list.put(enumeration.label, new Option(enumeration.label, null, "codicon-symbol-enum-member", 0));
		    }
		}
	    }
	}
	else if (type == AbstractSampleAttribute.TYPE_VALUE) {
	    if (samples != null) {
		List<Enumeration> enums = samples.getEnums(0);
		if (enums != null) {
		    for (Enumeration enumeration : enums) {
			// containsKey guards keep the first option per label when enumerations repeat a label.
			if (!list.containsKey(enumeration.label))
			    list.put(enumeration.label, new Option(enumeration.label, null, "codicon-symbol-enum-member", 0));
		    }
		}
	    }

	}
	return list;
    }

    /*
     * 
     * Controls provider
     * 
     * 
     */

    static protected class Controls extends AbstractSignalControlProvider {
	/**
	 * Controllers kept as fields so the type controller below can show or hide them after the form
	 * has been built.
	 */
	IController visibleController, alignController;
	IController fixedFontController, wrapController, unconditionalController;
	IController formatController, memberController, expressionController;
	IController filterOptionController;

	/**
	 * The model class tells the provider which cell class its fields belong to.
	 */
	public Controls(Class<? extends ICell> modelClass) {
	    super(modelClass);
	}

	@Override
	protected boolean showFilter() {
	    return false;
	}

	@Override
	protected boolean fillThis() {
	    // Builds the form in a fixed order; the member text field and the expression box both edit
	    // the same source field, and the type controller below decides which of the two is
	    // visible.
	    fillNameDescriptionEnableIconGroupHelp(false, false, true, false, true, false, false);

	    /*
	     * Visible 
	     */
	    visibleController = tlk().addRadioSet(container(), new RadioSetController(editor(), field("visible")), 3, cols(), 1, new String[] { I18n.General_Hidden, I18n.General_Conditional, I18n.General_Visible }, null, null,
		    new String[] { I18n.General_Visible });

	    /*
	     * Member
	     */
	    memberController = tlk().addText(container(), new TextController(editor(), field("source")), cols(), 1, new String[] { I18n.Samples_Member });
	    /*
	     * Expression
	     */
	    expressionController = tlk().addTextBox(container(), new TextBoxController(editor(), field("source")), tlk().ld(cols(), 4, 0, 4, 5), 34603009,
		    new String[] { I18n.General_Expression });

	    /*
	     * Format
	     */
	    formatController = tlk().addText(container(), new TextController(editor(), field("format")) {
		// Offers the ids of all formatters registered in ImpulseRegistry as completion choices; an
		// aborted request yields no options.
		@Override
		protected ITlkControl.Options.Option[] fetchOptions(final String text, boolean aborted) {
		    if (!aborted) {
			return fetchOptions(text, t -> Arrays.asList(ImpulseRegistry.formatters.getAllIds()), i -> new Option((String) i, null, (String) i, 0), aborted, 1);
		    }
		    return null;
		}
	    }, cols(), 1, new String[] { I18n.General_Format });

	    /*
	     * Alignment
	     */
	    alignController = tlk().addRadioSet(container(), new RadioSetController(editor(), field("alignment")), 3, cols(), 1, new String[] { I18n.General_Left, I18n.General_Center, I18n.General_Right }, null, null,
		    new String[] { I18n.General_Alignment });

	    /*
	     * Options
	     */

	    tlk().wrap(container(), null, 1, cols(), 1, (l, p) -> {
		// The three option checkboxes are placed together inside one wrapped group titled Options.
		fixedFontController = tlk().addCheck(p, new CheckController(editor(), field("fixedFont")), 1, 0, new String[] { I18n.General_UseFixedSizeFont, null });
		wrapController = tlk().addCheck(p, new CheckController(editor(), field("wrap")), 1, 0, new String[] { I18n.General_Wrap, null });
		unconditionalController = tlk().addCheck(p, new CheckController(editor(), field("unconditional")), 1, 0, new String[] { I18n.General_Unconditional, null });
	    }, new String[] { I18n.General_Options });

	    /*
	     * Filter
	     */
	    if (showFilter()) {
		// Never reached in this class because showFilter returns false; a subclass that returns
		// true gets the filter box here.
		filterOptionController = tlk().addTextBox(container(), new TextBoxController(editor(), field("filterOptions")), tlk().ld(cols(), 4, 0, 4, 8), 1,
			new String[] { I18n.General_Filter });
	    }

	    /*
	     * Updates
	     */
	    tlk().setDefaultOwner(null);

	    // Listens to the type field and re-runs visibility whenever it changes, so the form always
	    // matches the current column type.
	    tlk().addController(new ValueController(editor(), field("type")) {
		@Override
		protected void doUpdateExternal(IElementEvent message) {

		    // Defaults apply to a missing type and to types without a case: common options shown,
		    // format, member and expression fields hidden.
		    boolean unconditional = true;
		    boolean align = true;
		    boolean fixedFont = true;
		    boolean wrap = true;
		    boolean format = false;
		    boolean member = false;
		    boolean expression = false;
		    int index = 0;

		    // Member columns show format and member; position hides unconditional and shows
		    // format; end position and value show format; type 0 shows the expression box and
		    // hides unconditional.
		    if (hasValue()) {
			switch (getValueAsInt()) {
			case TYPE_MEMBER:
			    format = member = true;
			    break;
			case TYPE_POSITION:
			    unconditional = false;
			    format = true;
			    break;
			case TYPE_POSITION_END:
			    format = true;
			    break;
			case TYPE_VALUE:
			    format = true;
			    break;
			case 0:
			    expression = true;
			    unconditional = false;
			}
		    }

		    // Every controller is shown or hidden on each update, so switching type also hides
		    // fields that belonged to the previous type.
		    tlk().showControl(unconditional, unconditionalController);
		    tlk().showControl(align, alignController);
		    tlk().showControl(fixedFont, fixedFontController);
		    tlk().showControl(wrap, wrapController);
		    tlk().showControl(format, formatController);
		    tlk().showControl(member, memberController);
		    tlk().showControl(expression, expressionController);
		    tlk().showControl(expression, expressionController);

		    // The superclass update runs after visibility is set.
		    super.doUpdateExternal(message);
		}
	    });

	    // Reports that this provider filled the form.
	    return true;
	}
    }
}
