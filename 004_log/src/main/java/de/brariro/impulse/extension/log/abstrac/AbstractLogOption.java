/*
 * Holds the settings of one log option as public fields. These are an action, up to twenty member
 * slots (name, signal type and descriptor), a primary and a secondary domain value, a name and
 * name-extension scheme, and tag patterns. Slot values are read back by index with keys built from
 * the field prefixes. Helper methods turn a slot into a type code, a content string and a format.
 * Source availability comes from hasValidSource, getSourceIdentifier and getMaxSource, which in
 * this class report no sources. The nested control provider builds the editing form, finds each
 * control's field by reflection, and enables controls from the current action, modes, member names
 * and sources.
 */
package de.brariro.impulse.extension.log.abstrac;

import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.extension.log.i18n.I18n;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.usecase.logging.Log;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ElementModifierEvent;
import de.brariro.toolkits.pattern.preferences.AbstractPreferenceCell;
import de.brariro.toolkits.ui.controller.abstrac.ControllerListener;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.ComboController;
import de.brariro.toolkits.ui.controller.base.LabelController;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.proposal.PatternContentProposal;
import de.brariro.toolkits.ui.proposal.SimpleDateContentProposal;
import de.brariro.toolkits.ui.tlk.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.controls.ITlkText;

/**
 * Every setting is a public field because the form finds each control's field with Class.getField,
 * which sees only public fields. The indexed helpers and the form build the same names, "member" +
 * i, "s" + i and "d" + i, so renaming a field breaks both.
 */
@SuppressWarnings("javadoc")
public class AbstractLogOption extends AbstractPreferenceCell {

    /**
     * The action constants.
     */
    public final static int ACTION_IGNORE = 0, ACTION_START = 1, ACTION_ADD = 2, ACTION_TERMINATE = 3;

    /**
     * The action.
     */
    public int action = ACTION_IGNORE;

    /**
     * The source constants.
     */
    public final static int SOURCE_NONE = 0, SOURCE_MIN = 1;

    /**
     * The member constants.
     */
    public final static int MEMBER_MIN = 1, MEMBER_MAX = 20;

    /**
     * The member names.
     */
    public String member1, member2, member3, member4, member5, member6, member7, member8, member9, member10, member11,
            member12, member13, member14, member15, member16, member17, member18, member19, member20;

    /**
     * The signal constants.
     */
    public final static int SIGNAL_NONE = 0, SIGNAL_INTEGER = 1, SIGNAL_FLOAT = 2, SIGNAL_TEXT = 3,
            SIGNAL_ENUMERATION = 4;

    /**
     * Labels parallel to SIGNAL_OPTIONS and indexed by the SIGNAL_ constants, so
     * SIGNAL_LABELS[SIGNAL_TEXT] labels option 3. A new signal type needs an entry in both arrays
     * at the same position.
     */
    public final static String[] SIGNAL_LABELS = { I18n.General_None, I18n.Samples_Integer, I18n.Samples_Float,
            I18n.Samples_Text, I18n.Samples_Enumeration };
    /**
     * Each option value equals its own position, which lets TypeController use a SIGNAL_ constant
     * as an index into both arrays.
     */
    public final static Object[] SIGNAL_OPTIONS = { 0, 1, 2, 3, 4 };

    /**
     * The signal type.
     */
    public int s1 = SIGNAL_TEXT, s2 = SIGNAL_TEXT, s3 = SIGNAL_TEXT, s4 = SIGNAL_TEXT, s5 = SIGNAL_TEXT,
            s6 = SIGNAL_TEXT, s7 = SIGNAL_TEXT, s8 = SIGNAL_TEXT, s9 = SIGNAL_TEXT, s10 = SIGNAL_TEXT, s11 = SIGNAL_TEXT,
            s12 = SIGNAL_TEXT, s13 = SIGNAL_TEXT, s14 = SIGNAL_TEXT, s15 = SIGNAL_TEXT, s16 = SIGNAL_TEXT,
            s17 = SIGNAL_TEXT, s18 = SIGNAL_TEXT, s19 = SIGNAL_TEXT, s20 = SIGNAL_TEXT;

    /**
     * The signal descriptors.
     */
    public String d1, d2, d3, d4, d5, d6, d7, d8, d9, d10, d11, d12, d13, d14, d15, d16, d17, d18, d19, d20;

    /**
     * The domain constants.
     */
    public final static int DOMAIN_UNDEFINED = 0, DOMAIN_FLOAT = 1, DOMAIN_INTEGER = 2, DOMAIN_DATE = 3,
            DOMAIN_RECORD_CURRENT = 4, DOMAIN_SIGNAL_CURRENT = 5, DOMAIN_RECORD_INC = 6, DOMAIN_SIGNAL_INC = 7,
            DOMAIN_RECEPTION = 8;

    /**
     * One label per DOMAIN_ constant, in constant order; DOMAIN_OPTIONS below holds the matching
     * values 0 to 8.
     */
    public final static String[] DOMAIN_LABELS = { I18n.General_Undefined, I18n.LogConfiguration_DomainFloat,
            I18n.LogConfiguration_DomainInteger, I18n.LogConfiguration_DomainDate, I18n.LogConfiguration_DomainSame,
            I18n.LogConfiguration_DomainSameSignal, I18n.LogConfiguration_DomainIncrementing,
            I18n.LogConfiguration_DomainIncrementingSignal, I18n.LogConfiguration_DomainReceptionTime };
    public final static Object[] DOMAIN_OPTIONS = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };

    /**
     * The mode and value specification.
     */
    public int domainMode = DOMAIN_UNDEFINED;
    /**
     * Index of the source that feeds the domain value; SOURCE_NONE (0) selects none. The form
     * enables its selector only for DOMAIN_SIGNAL_CURRENT and DOMAIN_SIGNAL_INC.
     */
    public int domainSource = SOURCE_NONE;

    /**
     * The Date Format.
     */
    public String dateFormat = "yyyy-MM-dd HH:mm:ss,SSS";

    /**
     * The Unit label.
     */
    public String domainUnit;

    /**
     * The secondary domain offers only the first three primary choices, undefined, float and
     * integer. It reuses the same labels, so the values 0 to 2 mean the same in both modes.
     */
    public final static String[] DOMAIN2_LABELS = { DOMAIN_LABELS[0], DOMAIN_LABELS[1], DOMAIN_LABELS[2] };
    public final static Object[] DOMAIN2_OPTIONS = { 0, 1, 2 };

    /**
     * The secondary mode and value specification.
     */
    public int domain2Mode = DOMAIN_UNDEFINED;
    /**
     * Source of the secondary value; the form enables the secondary unit only when domain2Mode is
     * defined and this is not SOURCE_NONE.
     */
    public int domain2Source = SOURCE_NONE;

    /**
     * The second Unit label.
     */
    public String domain2Unit;

    /**
     * The name constants.
     */
    public final static int NAME_UNDEFINED = 0, NAME_SOURCE = 1, NAME_SOURCE_HIERARCHY = 2, NAME_EXPLICIT = 3,
            NAME_EXPLICIT_HIERARCHY = 4;

    /**
     * The name labels
     */
    public final static String[] NAME_LABELS = { I18n.General_Undefined, I18n.LogConfiguration_NameSource,
            I18n.LogConfiguration_NameHierarchySource, I18n.LogConfiguration_NameExplicit,
            I18n.LogConfiguration_NameHierarchyExplicit };
    /**
     * Values 0 to 4 line up with the NAME_ constants and with the positions in NAME_LABELS.
     */
    public final static Object[] NAME_OPTIONS = { 0, 1, 2, 3, 4 };

    /**
     * The extension mode has only two choices. The form compares name2Mode with NAME_SOURCE (1),
     * so option 1 means the extension is taken from name2Source.
     */
    public final static String[] NAME2_LABELS = { I18n.General_Undefined, I18n.LogConfiguration_NameExtensionSource };
    public final static Object[] NAME2_OPTIONS = { 0, 1 };

    /**
     * Name Mode.
     */
    public int nameMode = NAME_UNDEFINED;

    /**
     * Name Mode explicit: {@link #NAME_EXPLICIT}
     */
    public String name0;

    /**
     * Name source.
     */
    public int name1Source = SOURCE_NONE;

    /**
     * Name Extension Mode.
     */
    public int name2Mode = NAME_UNDEFINED;
    /**
     * 0 is SOURCE_NONE, written as a literal.
     */
    public int name2Source = 0;

    /**
     * Name separator and prefix.
     */
    public String nameSeparator = "\\.";
    /**
     * nameSeparator holds the two characters backslash and dot, which in regular-expression syntax
     * match one literal dot; namePrefix starts unset.
     */
    public String namePrefix = null;

    /**
     * Tag source.
     */
    public int tagSource = 0;

    /**
     * Tag patterns.
     */
    public String fatalPattern, errorPattern = "error|ERROR|Error", warningPattern = "WARN|warning|WARNING|Warning",
            successPattern, infoPattern, debugPattern, tracePattern;

    /**
     * Returns if the source at given index has a valid,i.e. available, value.
     *
     * @param i the index
     * @return true, if available
     */
    public boolean hasValidSource(int i) {
        // No source is available by default, which makes hasValidMember false for every index
        // unless this method is overridden.
        return false;
    }

    /**
     * Returns a human readable identifier of the source or <code>null</code>
     *
     * @param i the index
     * @return the identifier
     */
    public String getSourceIdentifier(int i) {
        // Without an identifier, getSourceLabel in the provider falls back to the static
        // sourceLabels entry for the index.
        return null;
    }

    /**
     * Returns the maximum available source index.
     *
     * @return the maximum source index
     */
    public int getMaxSource() {
        // Zero sources by default. The provider uses this value as the upper bound of its source
        // combo loop and to disable member blocks whose first index lies above it.
        return 0;
    }

    /**
     * Returns if the member specification is valid.
     *
     * @param i the index
     * @return true, if valid
     */
    public boolean hasValidMember(int i) {

        // The checks stop at the first failure: a blank name, then SIGNAL_NONE, then an
        // unavailable source. Example: member 3 named "temp" with s3 = SIGNAL_FLOAT still fails
        // when hasValidSource(3) is false.
        if (Utils.isEmpty(getMemberName(i)))
            return false;

        if (getType(i) == SIGNAL_NONE)
            return false;
        
        if (!hasValidSource(i))return false;
        
        return true;
    }

    /**
     * Returns the member name or <code>null</code>
     *
     * @param i the index
     * @return the member name
     */
    public String getMemberName(int i) {
        // Reads the value stored under "member" + i, e.g. "member7" for index 7, and trims it;
        // only indexes 1 to 20 have a matching field.
        return Utils.trim((String) getValue("member" + i, String.class));
    }

    /**
     * Return the type setting.
     *
     * @param i the index
     * @return the type
     */
    public int getType(int i) {
        // Returns the raw SIGNAL_ constant stored under "s" + i, not the translated code from
        // getSignalType or getMemberType.
        return getValueAsInt("s" + i);
    }

    /**
     * Returns the signal type.
     *
     * @param i the index
     * @return the type
     */
    public int getSignalType(int i) {

        // Translates the stored SIGNAL_ constant into a numeric member type code, e.g.
        // SIGNAL_INTEGER (1) becomes 2 and SIGNAL_ENUMERATION (4) becomes 1. The codes are the
        // same as those of getMemberType.
        switch (getValueAsInt("s" + i)) {
        case SIGNAL_INTEGER:
            return 2;
        case SIGNAL_FLOAT:
            return 3;
        case SIGNAL_TEXT:
            return 4;
        case SIGNAL_ENUMERATION:
            return 1;
        }
        // SIGNAL_NONE and any value outside the known constants give 0.
        return 0;
    }

    /**
     * Returns the descriptor.
     *
     * @param i the index
     * @return the descriptor
     */
    public String getSignalDescriptor(int i) {

        // An empty descriptor gives null, the default descriptor.
        String descriptor = (String) getValue("d" + i, String.class);
        if (Utils.isEmpty(descriptor))
            return null;

        // A bare descriptor gets an empty "<>" appended, so "hex" is read as "hex<>": content
        // before '<', format inside. Text that already contains '<' is passed on untrimmed.
        if (!descriptor.contains("<"))
            descriptor = descriptor.trim() + "<>";

        // A non-null result always contains '<', either typed by the user or appended above.
        // getMemberContent and getMemberFormat rely on this when they call indexOf('<').
        return descriptor;
    }

    /**
     * Returns the member type.
     *
     * @param i the index
     * @return the type
     */
    public int getMemberType(int i) {

        // Numeric member type codes. They are the inverse of the Log.memberType switch in
        // TypeController (4 text, 2 integer, 3 float, 1 enumeration), so both places must change
        // together.
        switch (getValueAsInt("s" + i)) {
        case SIGNAL_INTEGER:
            return 2;
        case SIGNAL_FLOAT:
            return 3;
        case SIGNAL_TEXT:
            return 4;
        case SIGNAL_ENUMERATION:
            return 1;
        }
        return 0;
    }

    /**
     * Returns the member content.
     *
     * @param i the index
     * @return the content
     */
    public String getMemberContent(int i) {
        // Content is the trimmed text before the first '<'. Example: "hex < 08 >" gives "hex",
        // while "<08>" leaves an empty string that is returned as null.
        String descriptor = getSignalDescriptor(i), content = descriptor != null ? Utils.trim(descriptor.substring(0, descriptor.indexOf('<'))) : null;
        return Utils.isEmpty(content) ? null : content;
    }

    /**
     * Returns the member format.
     *
     * @param i the index
     * @return the format
     */
    public String getMemberFormat(int i) {
        // Format is the text after the first '<' with every '>' removed, then trimmed. Example:
        // "hex<08>" gives "08". A bare "hex" was turned into "hex<>", which gives an empty format,
        // so ISample.FORMAT_DEFAULT is returned.
        String descriptor = getSignalDescriptor(i), format = descriptor != null ? Utils.trim(descriptor.substring(descriptor.indexOf('<') + 1).replace(">", "")) : null;
        return Utils.isEmpty(format) ? ISample.FORMAT_DEFAULT : format;
    }

    /**
     * Maps attribute names of older configurations to the current field names.
     *
     * @param name the old attribute name
     * @return the field name or <code>null</code>
     */
    public static String fieldNameForAttribute(String name) {

        // Matching is exact and case-sensitive through equals, so "Time", or "tagGroup" instead of
        // "TagGroup", returns null. Each check is independent, so their order does not matter.
        if ("time".equals(name)) {
            return "domainMode";
        }

        if ("timeUnit".equals(name)) {
            return "domainUnit";
        }

        if ("name".equals(name)) {
            return "nameMode";
        }

        // Only group1 to group10 are mapped, so member11 to member20 have no older attribute name
        // here.
        if ("group1".equals(name)) {
            return "member1";
        }
        if ("group2".equals(name)) {
            return "member2";
        }
        if ("group3".equals(name)) {
            return "member3";
        }
        if ("group4".equals(name)) {
            return "member4";
        }
        if ("group5".equals(name)) {
            return "member5";
        }
        if ("group6".equals(name)) {
            return "member6";
        }
        if ("group7".equals(name)) {
            return "member7";
        }
        if ("group8".equals(name)) {
            return "member8";
        }
        if ("group9".equals(name)) {
            return "member9";
        }
        if ("group10".equals(name)) {
            return "member10";
        }

        if ("domainGroup".equals(name)) {
            return "domainSource";
        }

        if ("name1Group".equals(name)) {
            return "name1Source";
        }

        if ("name2Group".equals(name)) {
            return "name2Source";
        }

        if ("TagGroup".equals(name)) {
            return "tagSource";
        }

        // Null means the name has no renamed counterpart.
        return null;
    }

    /**
     * The Class AbstractLogOptionControlProvider.
     */
    public static class AbstractLogOptionControlProvider extends AbstractControlProvider {

        /**
         * The source labels.
         */
        protected String[] sourceLabels;

        /**
         * Checks for valid source.
         *
         * @param controller the controller
         * @param i          the index
         * @return true, if successful
         */
        private boolean hasValidSource(IController controller, int i) {

            // Without an AbstractLogOption cell, every source counts as valid, so source
            // availability alone never disables a control.
            if (controller.hasCell() && controller.getCell() instanceof AbstractLogOption) {
                return ((AbstractLogOption) controller.getCell()).hasValidSource(i);
            }
            return true;
        }

        /**
         * Returns the max source.
         *
         * @param controller the controller
         * @return the max source
         */
        final int getMaxSource(IController controller) {

            // Without an AbstractLogOption cell, the bound is the number of static source labels,
            // so in that case sourceLabels must be set before the form is filled.
            if (controller.hasCell() && controller.getCell() instanceof AbstractLogOption) {
                return ((AbstractLogOption) controller.getCell()).getMaxSource();
            }
            return sourceLabels.length;
        }

        /**
         * Gets the source label.
         *
         * @param controller the controller
         * @param i          the index
         * @return the source label
         */
        private String getSourceLabel(IController controller, int i) {

            // Label preference: the cell's identifier in single quotes when the source is valid
            // and named, e.g. 'speed'; otherwise the static label for the index; otherwise an
            // empty string when the index lies past the label array.
            if (controller.hasCell() && controller.getCell() instanceof AbstractLogOption) {
                if (((AbstractLogOption) controller.getCell()).hasValidSource(i)) {

                    String name = ((AbstractLogOption) controller.getCell()).getSourceIdentifier(i);
                    if (name != null)
                        return "'" + name + "'";
                }
            }
            return i < sourceLabels.length ? sourceLabels[i] : "";
        }

        /**
         * The Class SourceLabelController.
         */
        class SourceLabelController extends LabelController {

            /**
             * Source index shown by this label. No field is bound, because the label text comes
             * from value().
             */
            int i;

            /**
             * Instantiates a new source label controller.
             *
             * @param editor the editor
             * @param i      the index
             */
            public SourceLabelController(ITlkPart editor, int i) {
                super(editor, null);
                this.i = i;
            }

            public Object value() {
                // The text is computed from the cell rather than read from a field.
                return getSourceLabel(this, i);
            }
        }

        /**
         * The Class MemberController.
         */
        class MemberController extends TextController {

            /**
             * The source index.
             */
            int i;

            /**
             * Instantiates a new member controller.
             *
             * @param editor the editor
             * @param i      the source index
             * @throws NoSuchFieldException if the field is not available
             * @throws SecurityException    the security exception
             */
            public MemberController(ITlkPart editor, int i) throws NoSuchFieldException, SecurityException {
                // Binds to the public field "member" + i through Class.getField. An index without
                // such a field throws NoSuchFieldException, which stops the form building at the
                // catch in fillThis.
                super(editor, clazz().getField("member" + i));
                this.i = i;
            }

            /**
             * After the base update, the text control gets the predefined member names from
             * Log.MEMBERS as its options.
             */
            public void doUpdateControl() {
                super.doUpdateControl();
                access(control -> ((ITlkText) control).setOptions(Log.MEMBERS));
            }

            public boolean enabled() {

                // A name can only be edited while the action is not ACTION_IGNORE and the slot's
                // source is available.
                if (super.enabled() && getCellValueAsInt("action") != ACTION_IGNORE
                        && hasValidSource(this, i)) {
                    return true;
                }
                return false;
            }
        }

        /**
         * The Class TypeController.
         */
        class TypeController extends ComboController {

            /**
             * The source index.
             */
            int i;

            /**
             * Answering true to every modification event, and always needing an update, makes the
             * combo repopulate whenever a cell value changes, in particular when this slot's
             * member name is edited.
             */
            public boolean isAffected(ElementModifierEvent event) {
                return true;
            }

            public boolean needsUpdate() {
                return true;
            }

            @Override
            public void populate() {

                if (!checkControl())
                    return;

                String member = getCellValueAsString("member" + i);

                // Log.contains decides whether the name is predefined. A free name takes the full
                // SIGNAL_LABELS list through super.populate and returns early.
                if (!Log.contains(member)) {
                    super.populate();
                    return;
                }

                // The none entry always comes first, so a predefined member can still be switched
                // off.
                addItem(SIGNAL_LABELS[0], SIGNAL_OPTIONS[0]);

                // predefined log members only offer the type matching their member type
                switch (Log.memberType(member)) {
                // Case labels are Log member type codes, the same codes getMemberType produces,
                // e.g. code 2 adds the integer entry.
                case 4:
                    addItem(SIGNAL_LABELS[SIGNAL_TEXT], SIGNAL_OPTIONS[SIGNAL_TEXT]);
                    break;
                case 2:
                    addItem(SIGNAL_LABELS[SIGNAL_INTEGER], SIGNAL_OPTIONS[SIGNAL_INTEGER]);
                    break;
                case 3:
                    addItem(SIGNAL_LABELS[SIGNAL_FLOAT], SIGNAL_OPTIONS[SIGNAL_FLOAT]);
                    break;
                case 1:
                    addItem(SIGNAL_LABELS[SIGNAL_ENUMERATION], SIGNAL_OPTIONS[SIGNAL_ENUMERATION]);
                    break;
                }
            }

            @Override
            public Object value() {

                // Shown value rules, in order: no name gives 0 (none); a free name shows the
                // stored type; a predefined name stored as none stays 0; otherwise the type fixed
                // by Log.memberType replaces the stored one. Example: a predefined member of code
                // 3 stored as SIGNAL_TEXT shows SIGNAL_FLOAT (2).
                String member = getCellValueAsString("member" + i);

                if (Utils.isEmpty(member))
                    return 0;

                if (!Log.contains(member))
                    return super.value();

                if (super.getValueAsInt() == 0)
                    return super.value();

                switch (Log.memberType(member)) {
                case 4:
                    return SIGNAL_TEXT;
                case 2:
                    return SIGNAL_INTEGER;
                case 3:
                    return SIGNAL_FLOAT;
                case 1:
                    return SIGNAL_ENUMERATION;
                }
                // An unknown member type code gives null rather than a SIGNAL_ constant.
                return null;

            }

            /**
             * Instantiates a new type controller.
             *
             * @param editor the editor
             * @param i      the source index
             * @throws NoSuchFieldException if the field is not available
             * @throws SecurityException    the security exception
             */
            public TypeController(ITlkPart editor, int i) throws NoSuchFieldException, SecurityException {
                // Binds to the field "s" + i with the full label and option arrays, which
                // super.populate uses for free names.
                super(editor, clazz().getField("s" + i), SIGNAL_LABELS, SIGNAL_OPTIONS);
                this.i = i;
            }

            public boolean enabled() {

                // Same enabling rule as MemberController, so the name and type of a slot switch on
                // and off together.
                if (super.enabled() && getCellValueAsInt("action") != ACTION_IGNORE
                        && hasValidSource(this, i)) {
                    return true;
                }
                return false;
            }
        }

        /**
         * The Class DescriptorController.
         */
        class DescriptorController extends TextController {

            /**
             * The source index.
             */
            int i;

            /**
             * Instantiates a new descriptor controller.
             *
             * @param editor the editor
             * @param i      the source index
             * @throws NoSuchFieldException if the field is not available
             * @throws SecurityException    the security exception
             */
            public DescriptorController(ITlkPart editor, int i) throws NoSuchFieldException, SecurityException {
                // Binds to the public field "d" + i.
                super(editor, clazz().getField("d" + i));
                this.i = i;

                add(new ControllerListener<DescriptorController>(this, true) {
                });

            }

            public boolean enabled() {

                // Descriptors apply only to free member names. The slot needs an active action, a
                // non-empty name that is not in Log's predefined set, and an available source.
                if (super.enabled() && getCellValueAsInt("action") != ACTION_IGNORE
                        && !Log.contains(getCellValueAsString("member" + i)) && !Utils.isEmpty(getCellValueAsString("member" + i))
                        && hasValidSource(this, i)) {
                    return true;
                }
                return false;
            }
        }

        /**
         * Combo for picking a source index. It starts with entry 0 labelled sourceLabels[0], then
         * lists only the valid sources, so the option values can have gaps.
         */
        class SourceSelectController extends ComboController {

            String labels[];

            public SourceSelectController(ITlkPart editor, Object field) throws NoSuchFieldException, SecurityException {
                super(editor, field);
            }

            /**
             * Like TypeController, it reacts to every event, so its list is rebuilt on each
             * change.
             */
            public boolean isAffected(ElementModifierEvent event) {
                return true;
            }

            public boolean needsUpdate() {
                return true;
            }

            @Override
            public void populate() {
                // The base populate runs first, and the source entries are appended after whatever
                // it adds.
                super.populate();
                // Entry 0 always uses sourceLabels[0], so sourceLabels needs at least one element.
                addItem(sourceLabels[0], 0);
                // Each source from 1 to getMaxSource inclusive is checked, and the option value is
                // the source index itself. Example: with a maximum of 3 and only sources 1 and 3
                // valid, the items have the values 0, 1 and 3.
                for (int i = 1; i <= getMaxSource(this); i++) {
                    if (hasValidSource(this, i)) {
                        addItem(getSourceLabel(this, i), i);
                    }
                }
            }

            public boolean enabled() {

                // Source selection depends only on the action, not on which source is currently
                // chosen.
                if (super.enabled() && getCellValueAsInt("action") != ACTION_IGNORE) {
                    return true;
                }
                return false;
            }
        }

        /**
         * Fill match.
         *
         * @throws NoSuchFieldException if the field is not available
         * @throws SecurityException    the security exception
         */
        protected void fillMatch() throws NoSuchFieldException, SecurityException {
        }

        /**
         * Fill action.
         *
         * @throws NoSuchFieldException if the field is not available
         * @throws SecurityException    the security exception
         */
        protected void fillAction() throws NoSuchFieldException, SecurityException {
        }

        /*
         * (non-Javadoc)
         *
         * @see de.brariro.toolkits.ui.tlk.AbstractControlProvider#fillThis()
         */
        public boolean fillThis() {

            try {

                // Hooks, empty here, whose controls are placed before the member grid.
                fillMatch();

                fillAction();

                // Member grid group spanning all columns of the container.
                Object group = tlk().addGroup(container(), null, cols(), tlk().ld(cols(), 4, -1), 0, I18n.Samples_Members, null);

                // i takes the values 1, 6, 11 and 16, giving one composite per block of five slots
                // and covering indexes 1 to 20 (MEMBER_MAX).
                for (int i = 1; i <= 16; i = i + 5) {

                    // A final copy, so the anonymous controller below can read the block's first
                    // index.
                    final int index = i;

                    Object composite = tlk().addComposite(group, new LabelController(editor(), null) {

                        public boolean enabled() {
                            // A block is disabled once its first index exceeds the source count.
                            // With 7 sources, the blocks starting at 1 and 6 stay enabled, and
                            // those at 11 and 16 do not.
                            return super.enabled() && index <= getMaxSource(this);
                        }
                    }, 6, cols(), 0, null, null);

                    // Each block has four rows, source, name, type and descriptor. Each row is a
                    // caption followed by five controls for the indexes i to i+4.
                    tlk().addLabel(composite, null, 1, 0, I18n.General_Source_, null);

                    for (int n = i; n < i + 5; n++) {
                        tlk().addLabel(composite, new SourceLabelController(editor(), n), tlk().ld(1, 1 << 19, tlk().wc(20)), 0,
                                null, null);
                    }

                    tlk().addLabel(composite, null, 1, 0, I18n.General_Name_, null);

                    for (int n = i; n < i + 5; n++) {
                        // Controllers are created row by row, so the controls of one index are
                        // spread over the four rows rather than grouped together.
                        tlk().addText(composite, new MemberController(editor(), n), tlk().ld(1, 4, 1), 0, null);
                    }

                    tlk().addLabel(composite, null, 1, 0, I18n.General_Type_, null);

                    for (int n = i; n < i + 5; n++) {
                        tlk().addCombo(composite, new TypeController(editor(), n), tlk().ld(1, 4, 1), 1 << 13, null);
                    }

                    tlk().addLabel(composite, null, 1, 0, I18n.General_Descriptor_, null);

                    for (int n = i; n < i + 5; n++) {
                        tlk().addText(composite, new DescriptorController(editor(), n), tlk().ld(1, 4, 1), 0, null);
                    }
                }

                // Container for the name, domain and tag groups.
                Object group2 = tlk().addComposite(container(), null, 2, cols(), 0, null, null);

                Object group4 = tlk().addGroup(group2, null, cols(), tlk().ld(1, 1 << 19, -1, 4, -1), 0,
                        I18n.LogConfigurationDialog_SignalScopeName, null);

                /*
                 * Name
                 */

                tlk().addCombo(group4, new ComboController(editor(), clazz().getField("nameMode"), NAME_LABELS, NAME_OPTIONS) {

                    // These enable conditions repeat those that the source, name, separator and
                    // prefix controls below apply to themselves. Changing what a name mode means
                    // requires both places to be updated.
                    public void doUpdateControl() {
                        super.doUpdateControl();
                        enable(1, getCellValueAsInt("nameMode") == NAME_SOURCE
                                || getCellValueAsInt("nameMode") == NAME_SOURCE_HIERARCHY);
                        enable(3, getCellValueAsInt("nameMode") == NAME_EXPLICIT);
                        enable(4, getCellValueAsInt("nameMode") == NAME_SOURCE_HIERARCHY
                                || getCellValueAsInt("nameMode") == NAME_EXPLICIT_HIERARCHY);
                        enable(6, getCellValueAsInt("nameMode") == NAME_SOURCE
                                || getCellValueAsInt("nameMode") == NAME_SOURCE_HIERARCHY
                                || getCellValueAsInt("nameMode") == NAME_EXPLICIT_HIERARCHY);
                        enable(8, getCellValueAsInt("nameMode") == NAME_SOURCE
                                || getCellValueAsInt("nameMode") == NAME_SOURCE_HIERARCHY
                                || getCellValueAsInt("nameMode") == NAME_EXPLICIT_HIERARCHY);
                    }
                }, tlk().ld(cols() - 1, 1 << 19, 1), 1 << 13 | 1, I18n.General_Mode_);

                // The name source is enabled only in the two source-based name modes.
                tlk().addCombo(group4, new SourceSelectController(editor(), clazz().getField("name1Source")) {

                    public void doUpdateControl() {
                        super.doUpdateControl();
                        enable(getCellValueAsInt("nameMode") == NAME_SOURCE
                                || getCellValueAsInt("nameMode") == NAME_SOURCE_HIERARCHY);
                    }
                }, tlk().ld(cols() - 1, 1 << 19, 1), 1 << 13 | 1, I18n.General_Source_);

                // The explicit name is enabled only for NAME_EXPLICIT; NAME_EXPLICIT_HIERARCHY
                // does not enable it.
                tlk().addText(group4, new TextController(editor(), clazz().getField("name0")) {

                    public void doUpdateControl() {
                        super.doUpdateControl();
                        enable(getCellValueAsInt("nameMode") == NAME_EXPLICIT);
                    }
                }.add(new PatternContentProposal()), cols(), 1 << 20 | 1, I18n.General_Name_);

                // The separator is enabled only in the two hierarchy modes.
                tlk().addText(group4, new TextController(editor(), clazz().getField("nameSeparator")) {

                    public void doUpdateControl() {
                        super.doUpdateControl();
                        enable(getCellValueAsInt("nameMode") == NAME_SOURCE_HIERARCHY
                                || getCellValueAsInt("nameMode") == NAME_EXPLICIT_HIERARCHY);
                    }
                }.add(new PatternContentProposal()), tlk().ld(cols() - 2, 1 << 19, 1), 1 << 20 | 1,
                        I18n.LogConfigurationDialog_HierarchySepPrefix_);

                // The prefix is enabled in every mode except NAME_UNDEFINED and NAME_EXPLICIT.
                tlk().addText(group4, new TextController(editor(), clazz().getField("namePrefix")) {

                    public void doUpdateControl() {
                        super.doUpdateControl();
                        enable(getCellValueAsInt("nameMode") == NAME_SOURCE
                                || getCellValueAsInt("nameMode") == NAME_SOURCE_HIERARCHY
                                || getCellValueAsInt("nameMode") == NAME_EXPLICIT_HIERARCHY);
                    }
                }.add(new PatternContentProposal()), tlk().ld(1, 1 << 19, 1), 1 << 20, null);

                /*
                 * Name II
                 */

                tlk().addCombo(group4,
                        new ComboController(editor(), clazz().getField("name2Mode"), NAME2_LABELS, NAME2_OPTIONS) {

                            // Option 1 of NAME2_OPTIONS equals NAME_SOURCE, so the mode is
                            // compared with that constant.
                            public void doUpdateControl() {
                                super.doUpdateControl();
                                enable(2, getCellValueAsInt("name2Mode") == NAME_SOURCE);
                            }
                        }, tlk().ld(cols() - 1, 1 << 19, 1), 1 << 13 | 1, I18n.LogConfigurationDialog_ExtensionMode_);

                tlk().addCombo(group4, new SourceSelectController(editor(), clazz().getField("name2Source")) {

                    public void doUpdateControl() {
                        super.doUpdateControl();
                        enable(getCellValueAsInt("name2Mode") == NAME_SOURCE);
                    }
                }, tlk().ld(cols() - 1, 1 << 19, 1), 1 << 13 | 1, I18n.LogConfigurationDialog_ExtensionSource_);

                /*
                 * domain
                 */

                Object group3 = tlk().addGroup(group2, null, cols(), tlk().ld(1, 1 << 19, -1, 4, -1), 0,
                        "Domain value (e.g. time-stamp)", null);

                // The domain mode drives which controls below are active. These conditions repeat
                // the ones the source, date format and unit controls check for themselves.
                tlk().addCombo(group3,
                        new ComboController(editor(), clazz().getField("domainMode"), DOMAIN_LABELS, DOMAIN_OPTIONS) {

                            public void doUpdateControl() {
                                super.doUpdateControl();
                                enable(1, !(getCellValueAsInt("domainMode") == DOMAIN_RECORD_CURRENT
                                        || getCellValueAsInt("domainMode") == DOMAIN_RECORD_INC));
                                enable(2, getCellValueAsInt("domainMode") == DOMAIN_SIGNAL_CURRENT
                                        || getCellValueAsInt("domainMode") == DOMAIN_SIGNAL_INC);
                                enable(4, getCellValueAsInt("domainMode") == DOMAIN_DATE);
                                enable(6, getCellValueAsInt("domainMode") != DOMAIN_UNDEFINED
                                        && getCellValueAsInt("domainMode") != DOMAIN_RECORD_CURRENT
                                        && getCellValueAsInt("domainMode") != DOMAIN_RECORD_INC);
                            }
                        }, tlk().ld(cols() - 1, 1 << 19, 1), 1 << 13 | 1, I18n.General_Mode_);

                // A signal source is needed only when the domain comes from a signal's current or
                // incrementing value.
                tlk().addCombo(group3, new SourceSelectController(editor(), clazz().getField("domainSource")) {

                    public void doUpdateControl() {
                        super.doUpdateControl();
                        enable(getCellValueAsInt("domainMode") == DOMAIN_SIGNAL_CURRENT
                                || getCellValueAsInt("domainMode") == DOMAIN_SIGNAL_INC);
                    }
                }, tlk().ld(cols() - 1, 1 << 19, 1), 1 << 13 | 1, I18n.General_Source_);

                // The date format is editable only for DOMAIN_DATE.
                tlk().addText(group3,
                        new TextController(editor(), clazz().getField("dateFormat")) {

                            public void doUpdateControl() {
                                super.doUpdateControl();
                                enable(getCellValueAsInt("domainMode") == DOMAIN_DATE);
                            }
                        }.add(new SimpleDateContentProposal()), tlk().ld(cols() - 1, 1 << 19, 1), 1 << 20 | 1,
                        I18n.General_DateFormat_);

                /*
                 * Unit label
                 */

                tlk().addCombo(group3,
                        new ComboController(editor(), clazz().getField("domainUnit"), DomainBases.ALL_LABELS_ARRAY, DomainBases.ALL_OPTIONS_ARRAY) {

                            // The unit applies whenever the domain has a defined mode that is not
                            // one of the two record modes.
                            public void doUpdateControl() {
                                super.doUpdateControl();
                                enable(getCellValueAsInt("domainMode") != DOMAIN_UNDEFINED
                                        && getCellValueAsInt("domainMode") != DOMAIN_RECORD_CURRENT
                                        && getCellValueAsInt("domainMode") != DOMAIN_RECORD_INC);
                            }
                        }.setNullItem("Parse unit from value"), tlk().ld(cols() - 1, 1 << 19, 1), 1 << 13 | 1,
                        I18n.Samples_DomainUnit);

                /*
                 * domain secondary
                 */

                tlk().addCombo(group3,
                        new ComboController(editor(), clazz().getField("domain2Mode"), DOMAIN2_LABELS, DOMAIN2_OPTIONS) {

                            // The secondary unit needs both a defined secondary mode and a chosen
                            // source, while the secondary source needs only the mode.
                            public void doUpdateControl() {
                                super.doUpdateControl();
                                enable(2, getCellValueAsInt("domain2Mode") != DOMAIN_UNDEFINED);
                                enable(3, getCellValueAsInt("domain2Mode") != DOMAIN_UNDEFINED
                                        && getCellValueAsInt("domain2Source") != SOURCE_NONE);
                            }

                        }, tlk().ld(cols() - 1, 1 << 19, 1), 1 << 13 | 1, I18n.LogConfigurationDialog_ExtensionMode_);

                tlk().addCombo(group3, new SourceSelectController(editor(), clazz().getField("domain2Source")) {

                    public void doUpdateControl() {
                        super.doUpdateControl();
                        enable(getCellValueAsInt("domain2Mode") != DOMAIN_UNDEFINED);
                    }
                }, tlk().ld(cols() - 1, 1 << 19, 1), 1 << 13 | 1, I18n.LogConfigurationDialog_ExtensionSource_);

                /*
                 * Unit label II
                 */

                tlk().addCombo(group3, new ComboController(editor(), clazz().getField("domain2Unit"), DomainBases.ALL_LABELS_ARRAY,
                        DomainBases.ALL_OPTIONS_ARRAY) {

                            public void doUpdateControl() {
                                super.doUpdateControl();
                                enable(getCellValueAsInt("domain2Mode") != DOMAIN_UNDEFINED
                                        && getCellValueAsInt("domain2Source") != SOURCE_NONE);
                            }
                        }.setNullItem(I18n.LogConfigurationDialog_ParseFromValue), tlk().ld(cols() - 1, 1 << 19, 1),
                        1 << 13 | 1, I18n.LogConfigurationDialog_ExtensionUnit_);

                /*
                 * Tags
                 */

                Object group5 = tlk().addGroup(group2, null, 6, tlk().ld(2, 4, -1, 4, -1), 0, I18n.General_Tag, null);

                // The tag source is gated by the action only, through tlk().enable rather than the
                // controller's own enable.
                tlk().addCombo(group5,
                        new SourceSelectController(editor(), clazz().getField("tagSource")) {
                            public void doUpdateControl() {
                                super.doUpdateControl();
                                tlk().enable(this, getCellValueAsInt("action") != ACTION_IGNORE);
                            }
                        }, tlk().ld(3, true, false), 1 << 13 | 1, I18n.General_Source_);

                // One pattern text per non-empty tag in Log.TAGS. The field name is the
                // lower-cased tag joined with I18n.General_Pattern, and it must match a public
                // pattern field declared above.
                for (String tag : Log.TAGS) {
                    if (!Utils.isEmpty(tag)) {
                        tlk().addText(group5,
                                new TextController(editor(), clazz().getField(tag.toLowerCase() + I18n.General_Pattern)) {

                                    public void doUpdateControl() {
                                        super.doUpdateControl();
                                        // Patterns are editable only with an active action and a
                                        // chosen tag source.
                                        enable(getCellValueAsInt("action") != ACTION_IGNORE
                                                && getCellValueAsInt("tagSource") != SOURCE_NONE);
                                    }
                                }.add(new PatternContentProposal()), 2, 1 << 20 | 1, tag + " pattern:");
                    }
                }

            } catch (SecurityException | NoSuchFieldException e) {
                // a missing field leaves the remaining controls out
            }

            // Returns true even when a field lookup failed and the form was left incomplete.
            return true;
        }
    }
}
