/*
 * Declares the diagram paint planner contract plus static helpers that define and read a diagram's
 * user-editable properties. getPropertyModel builds a PropertyModel whose entries are picked by
 * the with* flags. extractStyles reads the same entries back into a PropertyPaintStyle's
 * diagramMods bit mask and value formats. isGroups, getInclude, getExclude and getColors read
 * single entries. Passing the same flags to both builder and extractor keeps extractStyles from
 * reading entries the model was never given. FormatTextController edits a format property,
 * offering the registered sample formatters as choices.
 */
package de.brariro.impulse.painttree.diagrams;

import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.painttree.ITlkPaintTreeSamples;
import de.brariro.impulse.painttree.plan.IPlan;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.formatter.ISamplesFormatter;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.filter.FilterExpression;
import de.brariro.toolkits.pattern.general.ITooltipProvider;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The diagram paint planner interface.
 */
public interface IDiagram extends IPlan.IPaintPlanner<ITlkPaintTreeSamples> {

	/**
	 * Apart from zero, each support flag is a distinct power of two, so several can be combined
	 * with | and tested with &.
	 */
	static final int SUPPORT_NONE = 0;
	static final int SUPPORTS_PROPERTIES = 2;
	static final int SUPPORTS_CONFIGURATION = 32;
	static final int SUPPORTS_MERGE = 64;
	static final int SUPPORTS_VALUEAXIS = 128;
	
	/**
	 * These ids are the keys under which getPropertyModel stores values and the readers below
	 * fetch them, so changing one changes both sides.
	 */
	public static final String PROP_ID_TAGS = "tags";
	public static final String PROP_ID_INTERPOLATED = "interpolated";
	public static final String PROP_ID_ANNOTATED = "annotated";
	public static final String PROP_ID_AXIS = "axis";
	public static final String PROP_ID_SCALE = "scale";
	public static final String PROP_ID_SCALE_FROM = "scaleFrom";
	public static final String PROP_ID_SCALE_TO = "scaleTo";
	public static final String PROP_ID_SCALE_TYPE = "scaleType";
	public static final String PROP_ID_RELATIONS = "relations";
	public static final String PROP_ID_LABELS = "labels";
	public static final String PROP_ID_MULTI_COLOR = "multiColor";
	public static final String PROP_ID_COLORS = "colors";
	public static final String PROP_ID_INCLUDE = "include";
	public static final String PROP_ID_EXCLUDE = "exclude";
	public static final String PROP_ID_GROUPS = "groups";
	public static final String PROP_ID_VALUE_FORMAT = "valueFormat";
	public static final String PROP_ID_COLUMN_VALUE_FORMAT = "columnValueFormat";

	/**
	 * Labels and options line up by index: label 0 (linear) maps to option 0 and label 1 (log10)
	 * to option 1; the scaleType entry defaults to index 0.
	 */
	public final static String[] VALUE_AXIS_OPTION_LABELS = {I18n.Axis_Linear,I18n.Axis_Log10};
	public final static Object[] VALUE_AXIS_OPTIONS = {0,1};

	/**
	 * Only entries whose flag is true are added. One withAxis flag adds five entries: the axis
	 * switch, the scale switch, from (0.0), to (1.0) and the scale type. withMultiColor adds both
	 * the multicolor switch and the colors string, and withFilters adds both include and exclude.
	 * Tags, axis, multicolor and groups start switched on; the other switches start off.
	 */
	public static PropertyModel getPropertyModel(boolean withTags,
			boolean withInterpolated, boolean withAnnotated, boolean withAxis, boolean withRelations, boolean withLabels, boolean withMultiColor,
			boolean withFilters, boolean withGroups, boolean withValueFormat, boolean withColumnValueFormat) {
		PropertyModel model = new PropertyModel()
				.addIf(withTags, PROP_ID_TAGS, true, null, new String[] {I18n.Diagram_Tags,null,I18n.Diagram_Tags_Description})
				.addIf(withInterpolated, PROP_ID_INTERPOLATED, false, null, new String[] {I18n.Diagram_Interpolated,null,I18n.Diagram_Interpolated_Description})
				.addIf(withAnnotated, PROP_ID_ANNOTATED, false, null, new String[] {I18n.Diagram_Annotated,null,I18n.Diagram_Annotated_Description})
				.addIf(withAxis, PROP_ID_AXIS, true, null, new String[] {I18n.Diagram_DrawAxis,null,I18n.Diagram_DrawAxis_Description})
				.addIf(withAxis, PROP_ID_SCALE, false, null, new String[] {I18n.Diagram_Scale,null,I18n.Diagram_Scale_Description})
				.addIf(withAxis, PROP_ID_SCALE_FROM, 0D, null, null, null, new String[] {I18n.General_From,null,I18n.Diagram_Scale_Description})
				.addIf(withAxis, PROP_ID_SCALE_TO, 1D, null, null, null, new String[] {I18n.General_To,null,I18n.Diagram_Scale_Description})
				.addIf(withAxis, PROP_ID_SCALE_TYPE, 0, VALUE_AXIS_OPTION_LABELS, null, null, new String[] {I18n.General_Type,null,I18n.Diagram_Scale_Description})
				.addIf(withRelations, PROP_ID_RELATIONS, false, null, new String[] {I18n.Diagram_Relation,null,I18n.Diagram_Relation_Description})
				.addIf(withLabels, PROP_ID_LABELS, false, null, new String[] {I18n.Diagram_Labels,null,I18n.Diagram_Labels_Description})
				.addIf(withMultiColor, PROP_ID_MULTI_COLOR, true, null, new String[] {I18n.Diagram_Multicolor,null,I18n.Diagram_Multicolor_Description})
				.addIf(withMultiColor, PROP_ID_COLORS, null, null, null, new String[] {I18n.Diagram_Colors,null,I18n.Diagram_Multicolor_Description})
				.addIf(withFilters, PROP_ID_INCLUDE, null, null, null, new String[] {I18n.Diagram_Include,null,I18n.Diagram_Include_Description})
				.addIf(withFilters, PROP_ID_EXCLUDE, null, null, null, new String[] {I18n.Diagram_Exclude,null,I18n.Diagram_Exclude_Description})
				.addIf(withGroups, PROP_ID_GROUPS, true, null, new String[] {I18n.Diagram_Groups,null,I18n.Diagram_Groups_Description});
		
		// Both format entries start at ISample.FORMAT_DEFAULT and are added to the model built
		// above, not to a fresh one.
		model.addIf(withValueFormat, PROP_ID_VALUE_FORMAT,  ISample.FORMAT_DEFAULT, null, null, new String[] {I18n.Diagram_ValueFormat,null,I18n.Diagram_ValueFormat_Description});
		model.addIf(withColumnValueFormat, PROP_ID_COLUMN_VALUE_FORMAT,  ISample.FORMAT_DEFAULT, null, null, new String[] {I18n.Diagram_ColumnValueFormat,null,I18n.Diagram_ColumnValueFormat_Description});
		
		return model;
	}
	
	/**
	 * Bits are only ORed into diagramMods and never cleared, so bits already set on the style stay
	 * set. Each with* flag is tested before the model through &&, so a disabled property is never
	 * read. For example, withAxis and withLabels true with axis on, scale off and labels on adds
	 * 128|8192 = 8320. The method always returns true.
	 */
	public static boolean extractStyles(IPropertyModel model,
			PropertyPaintStyle style, boolean withTags, boolean withInterpolated,
			boolean withAnnotated, boolean withAxis, boolean withRelations, boolean withLabels, boolean withMultiColor,
			boolean withFilters, boolean withGroups, boolean withValueFormat, boolean withColumnValueFormat) {
		// diagram modifier flags
		style.diagramMods |= withTags&&(boolean)model.getTyped(PROP_ID_TAGS, Boolean.class)?32768:0;
		style.diagramMods |= withInterpolated&&(boolean)model.getTyped(PROP_ID_INTERPOLATED, Boolean.class)?16:0;	
		style.diagramMods |= withAnnotated&&(boolean)model.getTyped(PROP_ID_ANNOTATED, Boolean.class)?32:0;
		style.diagramMods |= withAxis&&(boolean)model.getTyped(PROP_ID_AXIS, Boolean.class)?128:0;
		// The scale bit is gated by withAxis too, matching getPropertyModel, which adds the scale
		// entries under the same flag.
		style.diagramMods |= withAxis&&(boolean)model.getTyped(PROP_ID_SCALE, Boolean.class)?64:0;
		style.diagramMods |= withRelations&&(boolean)model.getTyped(PROP_ID_RELATIONS, Boolean.class)?4096:0;
		style.diagramMods |= withLabels&&(boolean)model.getTyped(PROP_ID_LABELS, Boolean.class)?8192:0;
		style.diagramMods |= withMultiColor&&(boolean)model.getTyped(PROP_ID_MULTI_COLOR, Boolean.class)?2048:0;

		// Without the flag, the format is reset to ISamples.FORMAT_DEFAULT instead of keeping the
		// style's earlier value.
		style.valueFormat = withValueFormat?model.getVal(PROP_ID_VALUE_FORMAT):ISamples.FORMAT_DEFAULT;
		style.columnValueFormat = withColumnValueFormat?model.getVal(PROP_ID_COLUMN_VALUE_FORMAT):ISamples.FORMAT_DEFAULT;
		
		return true;
	}

	/**
	 * A null model yields false; otherwise the stored groups switch is returned.
	 */
	public static boolean isGroups(IPropertyModel model) {
		return model!=null?(boolean)model.getTyped(PROP_ID_GROUPS, Boolean.class):false;
	}

	/**
	 * A null model or an empty include string yields null rather than an empty list, so callers
	 * must test for null before iterating.
	 */
	public static List<FilterExpression> getInclude(IPropertyModel model) {
		String value = model!=null?model.getVal(PROP_ID_INCLUDE):null;
		return !Utils.isEmpty(value)?FilterExpression.createList(value,3):null;
	}
	
	/**
	 * Same rules as getInclude, read from the exclude entry.
	 */
	public static List<FilterExpression> getExclude(IPropertyModel model) {
		String value = model!=null?model.getVal(PROP_ID_EXCLUDE):null;
		return !Utils.isEmpty(value)?FilterExpression.createList(value,3):null;
	}
	
	/**
	 * Parses the colors string as comma-separated key:value integer pairs into a map. For example,
	 * "1:5,x:3,2:7:9,4:2" gives {1=5, 4=2}: "x:3" fails to parse, and "2:7:9" splits into three
	 * parts.
	 */
	public static Map<Integer,Integer> getColors(IPropertyModel model) {
		String value = model!=null?model.getVal(PROP_ID_COLORS):null;
		if (!Utils.isEmpty(value)) {
			Map<Integer,Integer> map = new HashMap<Integer, Integer>();
	        String[] ids = value.split(",");
	        for (String s : ids) {
	        	String[] cs = s.split(":");
	        	// Only pieces with exactly one colon are considered; any other piece is skipped
	        	// silently.
	        	if (cs.length==2) {
	        		final int c0 = Utils.parseInt(cs[0], -1);
		        	final int c1 = Utils.parseInt(cs[1], -1);
		        	// A part that fails to parse becomes -1, so negative or non-numeric parts drop
		        	// the pair. A repeated key keeps the last value, because put overwrites.
		        	if (c0>=0&&c1>=0)
		        		map.put(c0,c1);
	        	}
			}
	        // A non-empty string with no valid pair returns an empty map, which differs from the
	        // null returned when no colors are set.
	        return map;
		} else
			return null;
	}

	/**
	 * A text controller whose choices are the registered sample formatters and whose tooltip
	 * describes the formatter matching the current value.
	 */
	public static class FormatTextController extends TextController {

		public FormatTextController(ITlkPart part, Object value) {
			super(part, value);
		}
		
		/**
		 * Options are offered only when plain values are requested; a request for types gets null.
		 * Each formatter in ImpulseRegistry.formatters is wrapped as one option.
		 */
		protected ITlkControl.Options.Option[] fetchOptions(String path, boolean fetchTypes) {
			return !fetchTypes?fetchOptions(path, (e)->ImpulseRegistry.formatters,(f)->{
				return new ITlkControl.Options.Option((ISamplesFormatter) f,0);
			}, false,1):null;
		}
		
		@Override
		protected void applyTooltip(ITlkControl control, String path, int opt, String tooltip, int mode) {
			// If the current value is a format string that a registered formatter recognises, that
			// formatter's tooltip replaces the given one. Otherwise the passed tooltip is used
			// unchanged.
			ISamplesFormatter formatter = value instanceof String?ImpulseRegistry.formatters.forFormat((String)value):null;
			if (formatter!=null) 
				tooltip = ITooltipProvider.providerTooltipMessage(I18n.General_Label, formatter);
			super.applyTooltip(control, path, opt, tooltip, mode);
		}
		
	}

}
