/*
 * Shows one position of the loaded sample data as a two-column name/value table, with a pane
 * beside it that renders the values of the selected rows as text and as an image. applyFilter
 * picks the readable source (the merged set, or the sole reader) and replaces the pointer over it
 * with a group or sample pointer. Table cells, tooltips and the side pane all read values through
 * pointer.compound() and inputBySamples, so each of them depends on applyFilter having run. The
 * goto command and record viewer position changes move the pointer and then refresh the
 * presentation.
 */
package de.brariro.impulse.parts.views;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.cell.parts.SampleViewConfiguration;
import de.brariro.impulse.cell.parts.SampleViewRow;
import de.brariro.impulse.provider.ISamplesProvider;
import de.brariro.impulse.provider.SamplePosition;
import de.brariro.impulse.samples.IPointer;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.impulse.samples.iterator.GroupPointer;
import de.brariro.impulse.samples.iterator.SamplePointer;
import de.brariro.impulse.ui.i18n.I18n;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.AbstractTableController;
import de.brariro.toolkits.ui.controller.base.ImageController;
import de.brariro.toolkits.ui.controller.base.LabelController;
import de.brariro.toolkits.ui.controller.layout.ShareLayoutController;
import de.brariro.toolkits.ui.part.ITlkPartDescriptor;
import de.brariro.toolkits.ui.part.dialog.Dialogs;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.layout.TlkShareData;
import de.brariro.toolkits.utils.text.MultilineText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The registry reads this part's metadata from the nested Annotation class named here.
 */
@RegistryAnnotation(annotation = SampleView.Annotation.class)
public class SampleView extends
        AbstractSampleView<SampleViewRow> implements
        ISamples.ISamplesReleasedListener {

    /**
     * Static part metadata for the registry: the id, localized texts, the menu and toolbar ids,
     * and the binding contexts.
     */
    public static class Annotation {
        public static final String id = "de.brariro.impulse.parts.sample";
        public final static String label = I18n.Part_SampleView;
        public final static String description = I18n.Part_SampleView_Description;
        public final static String iconId = I18n.Part_SampleView_IconId;
        public final static String helpURL = I18n.Part_SampleView_HelpURL;
        public final static String menuId = "de.brariro.impulse.menu.sample.main";
        public final static String toolbarId = "de.brariro.impulse.toolbar.sample.main";
        /**
         * Both binding context ids sit in one string and are separated only by the comma.
         */
        public final static String contextIds = "de.brariro.toolkits.bindingcontext.default," + "de.brariro.impulse.bindingcontext.goto";
    }

    // Make sure the impulse preferences are loaded
    static {
        ImpulsePreferences.require();  
    }

    /**
     * Assigned in createControls and not touched anywhere else in this class.
     */
    private AbstractTableController<SampleViewConfiguration, SampleViewRow> tableController;
    
    /**
     * Built in createControls after the table, yet the table's onSelectionChanged calls update on
     * both of these controllers.
     */
    private LabelController textController;
    private ImageController imageController;

    /**
     * Replaced by a fresh pointer on every applyFilter call; many readers dereference it without a
     * null check, so it must be set before the table renders.
     */
    protected IPointer pointer;
    /**
     * A copy of the table's current selection, refreshed on each selection change and read by the
     * text and image controllers.
     */
    protected List<SampleViewRow> selectedAttributes = new ArrayList<SampleViewRow>();
    protected ITlkControlProvider provider;

    /**
     * Returned whenever no preferences exist or the registry has no SampleViewConfiguration for
     * the hinted id; it is also the cache's starting value.
     */
    SampleViewConfiguration defaultConfiguration = new SampleViewConfiguration();
    /**
     * Cache key for currentConfiguration: the preference hint id it was loaded for.
     */
    private String currentConfigurationName;
    private SampleViewConfiguration currentConfiguration = defaultConfiguration;

    public SampleView(ITlkPartContainer parent, int style) {
        super(parent, style);
    }

    public SampleView(ITlkPartContainer.ITlkPartSession parent, int style) {
        super(parent, style);
    }

    public SampleView() {
        super();
    }

    /**
     * True only for the Integer 32 together with the same subtype string that
     * getConfigurationCellType returns.
     */
    public static boolean supports(Object type, Object subType) {
        if (Integer.valueOf(32).equals(type) && "part.configuration.sample".equals(subType)) return true;
        return false;
    }

    /**
     * Resolves the configuration id from this part's preference hint, defaulting to
     * I18n.General_Default, and reloads it only when the id changed, the cache is null, or the
     * cached configuration is no longer a child of the preferences. On reload, twelve column
     * children are asserted so that every row kind exists before the table reads it.
     */
    @Override
    public SampleViewConfiguration getActiveConfiguration() {
        ITlkPartDescriptor.Preference pref = getPreferences();
        if (pref != null) {
            String id = (String) pref.getHint(getId(), I18n.General_Default);
            // Any one of the three conditions forces a fresh registry lookup; otherwise the cached
            // configuration is returned unchanged.
            if (!Utils.equals(currentConfigurationName, id) || currentConfiguration == null || !currentConfiguration.isChild(pref)) {
                IRegistryObject.Configuration c = getConfiguration(id);
                if (c instanceof SampleViewConfiguration) {
                    currentConfiguration = (SampleViewConfiguration) c;
                    currentConfigurationName = id;
                    // Each reload runs these assertions again. Position is the only child whose
                    // later numeric arguments are 2 and 2; the others use 1 and 0, and they differ
                    // only in their fifth argument.
                    currentConfiguration.assertChild(I18n.Part_SampleItem_Position, I18n.Part_SampleItem_Position_Description,
                            I18n.Part_SampleItem_Position_IconId, null, 2, null, 2,
                            2, false, false, false, ISample.FORMAT_DEFAULT);
                    currentConfiguration.assertChild(I18n.Part_SampleItem_Index, I18n.Part_SampleItem_Index_Description,
                            I18n.Part_SampleItem_Index_IconId, null, 5, null, 1,
                            0, false, false, false, ISample.FORMAT_DEFAULT);
                    currentConfiguration.assertChild(I18n.Part_SampleItem_Signal, I18n.Part_SampleItem_Signal_Description,
                            I18n.Part_SampleItem_Signal_IconId, null, 6, null, 1,
                            0, false, false, false, ISample.FORMAT_DEFAULT);
                    currentConfiguration.assertChild(I18n.Part_SampleItem_End, I18n.Part_SampleItem_End_Description,
                            I18n.Part_SampleItem_End_IconId, null, 3, null, 1,
                            0, false, false, false, ISample.FORMAT_DEFAULT);
                    currentConfiguration.assertChild(I18n.Part_SampleItem_Group, I18n.Part_SampleItem_Group_Description,
                            I18n.Part_SampleItem_Group_IconId, null, 7, null, 1,
                            0, false, false, false, ISample.FORMAT_DEFAULT);
                    currentConfiguration.assertChild(I18n.Part_SampleItem_Order, I18n.Part_SampleItem_Order_Description,
                            I18n.Part_SampleItem_Order_IconId, null, 8, null, 1,
                            0, false, false, false, ISample.FORMAT_DEFAULT);
                    currentConfiguration.assertChild(I18n.Part_SampleItem_Layer, I18n.Part_SampleItem_Layer_Description,
                            I18n.Part_SampleItem_Layer_IconId, null, 9, null, 1,
                            0, false, false, false, ISample.FORMAT_DEFAULT);
                    currentConfiguration.assertChild(I18n.Part_SampleItem_Samples, I18n.Part_SampleItem_Samples_Description,
                            I18n.Part_SampleItem_Samples_IconId, null, 10, null, 1,
                            0, false, false, false, ISample.FORMAT_DEFAULT);
                    currentConfiguration.assertChild(I18n.Part_SampleItem_Label, I18n.Part_SampleItem_Label_Description,
                            I18n.Part_SampleItem_Label_IconId, null, 11, null, 1,
                            0, false, false, false, ISample.FORMAT_DEFAULT);
                    currentConfiguration.assertChild(I18n.Part_SampleItem_Relation, I18n.Part_SampleItem_Relation_Description,
                            I18n.Part_SampleItem_Relation_IconId, null, 12, null, 1,
                            0, false, false, false, ISample.FORMAT_DEFAULT);
                    currentConfiguration.assertChild(I18n.Part_SampleItem_Tag, I18n.Part_SampleItem_Tag_Description,
                            I18n.Part_SampleItem_Tag_IconId, null, 13, null, 1,
                            0, false, false, false, ISample.FORMAT_DEFAULT);
                    currentConfiguration.assertChild(I18n.Part_SampleItem_Value, I18n.Part_SampleItem_Value_Description, I18n.Part_SampleItem_Value_IconId, null, 4,
                            null, 1, 0, false, false, false, ISample.FORMAT_DEFAULT);
                } else {
                    // The cache fields are left untouched here, so the next call repeats the
                    // lookup.
                    return defaultConfiguration;
                }
            }
        } else {
            return defaultConfiguration;
        }
        return currentConfiguration;
    }

    @Override
    public String getConfigurationCellType() {
        // Must match the subtype string that supports accepts.
        return "part.configuration.sample";
    }

    @Override
    protected void createControls(Object parent) {
        super.createControls(parent);

        // Two-child share layout: the table on one side and the text/image pane on the other, with
        // a sash between them.
        ITlkComposite samples_h = (ITlkComposite) tlk().addComposite(parent, new ShareLayoutController(this, getId() + ".samples.h", 2, 1).initDefaults(60, 0).setOwner(
                IController.OWNER_UNDEFINED), null, mainLayoutData, 0, new String[] { null, null });

        tableController = (AbstractTableController<SampleViewConfiguration, SampleViewRow>) tlk().addTable(samples_h,
                new AbstractTableController<SampleViewConfiguration, SampleViewRow>(this, null) {

                    // URI of the last anchor selected in column 0; the column 1 tooltip uses it,
                    // so no value tooltip appears until such an anchor has been selected.
                    private String lastAnchorHoverUri;

                    protected void setContextMenus() {
                        tlk().addMenu(control, this, "MENU", "de.brariro.toolkits.popupmenu.table",
                                "de.brariro.impulse.menu.samples.context", new String[] { "add", "insert", "clone", "cut", "paste", "delete",
                                        "rename", "updown" });
                    }

                    @Override
                    public boolean isAffected(IElementEvent event) {
                        // Also refreshes while a presentation change is being applied, or when the
                        // event modifies the active configuration; that check calls
                        // getActiveConfiguration, which may itself reload the configuration.
                        return super.isAffected(event) || presentationApplied || event != null && event.hasModificationOf(getActiveConfiguration());
                    }

                    @Override
                    public int getRowCount() {
                        // One extra row for the leading summary row.
                        return attributes.size() + 1;
                    }

                    @Override
                    protected SampleViewConfiguration getValueObject() {
                        return getActiveConfiguration();
                    }

                    @Override
                    protected List<SampleViewRow> getAllRowObjects(SampleViewConfiguration value) {
                        // Copies the attribute rows in the map's key iteration order; filtering
                        // and sorting happen afterwards.
                        List<SampleViewRow> list = new ArrayList<SampleViewRow>();
                        List<String> names = new ArrayList<String>(attributes.keySet());
                        for (String key : names) {
                            list.add(attributes.get(key));
                        }
                        return list;
                    }
                    
                    @Override
                    protected List<SampleViewRow> getFilteredAndSortedRowObjects(List<SampleViewRow> list, IProgress progress) {
                        // The null row is inserted after the superclass filters and sorts, so it
                        // always stays first and never takes part in either step.
                        List<SampleViewRow> list2=super.getFilteredAndSortedRowObjects(list, progress);
                        // leading null row shows the pointer summary
                        list2.add(0, null);
                        return list2;
                    }

                    @Override
                    protected String getIconId(int col, SampleViewRow obj) {
                        // The summary row has no icon.
                        return obj != null ? obj.getIconId(pointer.compound()) : null;
                    }

                    // Row 0 with a null object is the summary row. Column 0 shows the label and
                    // range, column 1 the current point. For example, one reader, no filter,
                    // groups shown and a max of 99 give "Groups 0-99"; several readers or an
                    // active filter give "N 0-99". Other rows show their name and the formatted
                    // value at the pointer.
                    public Object getDataValue(int row, SampleViewRow rowObject, int col, String colId) {              
                        if (row == 0 && rowObject == null) {
                            if (col == 0){
                                boolean multi = readers.size() > 1;
                                boolean filt = filtered != null;
                                return (filt || multi ? "N " : showGroups ? "Groups " : "Samples ") + 0 + "-" + pointer.getMaxPoint() ;
                            } else if (col == 1) return pointer != null ? String.valueOf(pointer.getPoint()) : null;
                        } else if (col == 0)
                            return rowObject != null ? rowObject.getName() : null;
                        else if (col == 1) 
                            return rowObject != null ? rowObject.getFormatttedValue(pointer.compound(), inputBySamples, true) : null;
                        return null;
                    }

                    protected int getCellFormat(int row, SampleViewRow rowObject, int col, String colId) {
                        // Only the value column of real rows takes the row's format; the name
                        // column and the summary row use 0.
                        return col == 1 && rowObject != null ? rowObject.getTableFormat() : 0;
                    }

                    protected int getRowFormat(int row, SampleViewRow rowObject) {
                        return 0;
                    }

                    @Override
                    protected void onSelectionChanged() {
                        super.onSelectionChanged();
                        selectedAttributes.clear();
                        selectedAttributes.addAll(getSelectedRowObjects());
                        textController.update(true);
                        imageController.update(true);
                    }

                    @Override
                    protected void defaultSelected(int row, int col) {
                        super.defaultSelected(row, col);
                    }

                    // A column 0 anchor is highlighted in the record viewer and remembered for
                    // tooltips; an anchor in any other column asks the record viewer to make the
                    // target visible.
                    public void anchorSelected(String value, int column) {
                        if (column == 0) {
                            highlightTarget(value);
                            lastAnchorHoverUri = value;
                        } else if (recordViewer != null) recordViewer.makeVisible(value, SampleView.this);
                    }

                    // Resolves the record provider through the referencer when the pointer's
                    // samples are referenced, then highlights the first attached relation whose
                    // URI equals the value. If no relation matches, it falls back to highlighting
                    // the value string itself.
                    protected void highlightTarget(String value) {
                        if (recordViewer != null && pointer != null) {
                            ISamples groupInput = pointer.getSamples();
                            ISamples sampleInput = groupInput != null && groupInput.isReferenced() ? groupInput.getReferencer() : groupInput;
                            ISamplesProvider recordProvider = sampleInput != null ? inputBySamples.get(sampleInput) : null;
                            // Raw-type cast: the pointer's attachments are treated as IAttachment
                            // without any element checks.
                            List<IAttachment> actRelations = (List<IAttachment>) (List) pointer.attachments();
                            for (IAttachment r : actRelations) {
                                if (r instanceof IAttachment.IAttachedRelation && Utils.equals(((IAttachment.IAttachedRelation) r).getUri(), value)) {
                                    recordViewer.highlight(recordProvider, (IAttachment.IAttachedRelation) r);
                                    return;
                                }
                            }
                            recordViewer.highlight(value);
                        }
                    }

                    // Modes 0 and 1 both need a selection: with none they return false. Mode 0
                    // opens the dialog that Dialogs picks for the selected rows, if there is one,
                    // while mode 1 only answers true. Any other mode returns null.
                    protected Object doEdit(String commandId, String menuId, int mode, Object data) {
                        if (mode == 0 || mode == 1) {
                            List<SampleViewRow> rows = getSelectedRowObjects();
                            if (rows.isEmpty()) return false;
                            if (mode == 0) {
                                String id = Dialogs.getForElements(rows);
                                if (id != null) tlk.openDialog(id, editor(), rows, false,null);
                            }
                            return true;
                        }
                        return null;
                    }
                    
                    // A command id with a String value runs a mode 0 goto to that value; anything
                    // else opens the edit dialog for the selection.
                    public void execute(String commandId, Object value) {
                        if (commandId != null && value instanceof String) doGoto((String) value, 0, this);
                        else doEdit(null, null, 0, this);
                    }
                    
                    // The name column shows the provider tooltip without an anchor; the value
                    // column shows it only for the last selected anchor URI. The summary row gives
                    // no tooltip.
                    protected void applyDataTooltip(int row, int column) {
                        SampleViewRow rowObject = getRowObject(row);
                        if (rowObject != null && column == 0) this.applyTooltip(rowObject.providerTooltipMessage(pointer.compound(), inputBySamples, null),
                                0, null, 16);
                        if (rowObject != null && column == 1 && lastAnchorHoverUri != null) this.applyTooltip(
                                rowObject.providerTooltipMessage(pointer.compound(), inputBySamples, lastAnchorHoverUri), 0, null,
                                16);
                    }

                }, new TlkShareData(1),
                67138
                , null, null, new String[] { I18n.General_Name, I18n.General_Value, });

        // Sash between the table and the text/image pane.
        tlk().addSash(samples_h, null, null, 2);

        ITlkComposite texts = (ITlkComposite) tlk().addComposite(samples_h, null, 2, new TlkShareData(2), 0, new String[] { null, null });
        // Appends each selected row's formatted value followed by the XML separator, including
        // after the last one, and null values add only the separator. For example, rows "a" and
        // "b" give "a", sep, "b", sep; an empty selection gives "".
        textController = (LabelController) tlk.addLabel(texts, new LabelController(editor(), null) {
            protected Object value() {
                String text = "";
                for (SampleViewRow a : selectedAttributes) {
                    String t = a.getFormatttedValue(pointer.compound(), inputBySamples, false);
                    text += (t != null ? t : "") + MultilineText.xmlSeparator;
                }
                return text;
            }
        }, tlk().ld(1, 524288, 0), 24, new String[0]);
        // Shows the first selected row whose raw value is a byte array; it returns null when no
        // selected row has one.
        imageController = (ImageController) tlk.addImage(texts, new ImageController(editor(), null) {
            @Override
            protected Object value() {
                for (SampleViewRow a : selectedAttributes) {
                    Object v = a.getRawValue(pointer.compound(), inputBySamples);
                    if (v instanceof byte[]) return v;
                }
                return null;
            }
        }, 1, 8, new String[0]);

    }

    @Override
    protected void updateControllers(IElementEvent event) {
        if (isVisible()) {
            if (inputChanged) {
                applyInput();
            } else {
                Map<String, SampleViewRow> newAttributes = selectReasonableAttributes();
                newAttributes = selectVisibleAttributes(newAttributes);
                Set<String> newNames = newAttributes.keySet();
                Set<String> plus = new HashSet<String>(newNames);
                plus.removeAll(attributes.keySet());
                Set<String> minus = new HashSet<String>(attributes.keySet());
                minus.removeAll(newNames);
                // Example: current {a,b} and new {b,c} give plus {c} and minus {a}, so the
                // presentation is marked changed. The same names mapped to different row objects
                // give no change.
                if (!plus.isEmpty() || !minus.isEmpty()) presentationChanged = true;
            }
        }
        super.updateControllers(event);
    }

    @Override
    protected void applyFilter() {
        // After the superclass filter, groups are shown only when they are enabled and detected.
        // The source is the merged set if one exists, else the single reader, and null when there
        // are several readers without a merge or none at all.
        super.applyFilter();
        showGroups = getEnableGroups() && detectGroups(false);
        IReadableSamples rSamples = merged != null ? merged : readers.size() == 1 ? readers.get(0) : null;
        // Listener registration changes only when the source changes: a new volatile source gets
        // this listener, and the old source loses it.
        if (readable != rSamples) {
            if (rSamples != null && rSamples.isVolatile()) rSamples.addListener(this);
            if (readable != null) readable.removeListener(this);
        }
        readable = rSamples;

        // Carries the current index into the new pointer; a stored position with a domain value
        // takes precedence over it.
        int p = pointer != null ? pointer.getPoint() : 0;
        if (showGroups) {
            pointer = position != null && position.domainValue != null ? new GroupPointer(rSamples, position.domainValue)
                    : new GroupPointer(
                            rSamples, p);
        } else {
            pointer = position != null && position.domainValue != null ? new SamplePointer(rSamples, position.domainValue)
                    : new SamplePointer(
                            rSamples, p);
        }
    }
    @Override
    public void released(ISamples samples, long position, long numberOfSamples) {

    }

    protected void applyInputText() {

    }

    @Override
    protected void recordViewerPositionChanged(SamplePosition newPosition) {
        super.recordViewerPositionChanged(newPosition);
        if (newPosition != null && readable != null) {
            IDomainBase base = readable.getDomainBase();
            if (base != null && base.isCompatible(newPosition.domainValue)){
                pointer.goPoint(positionToIndex(newPosition));
                updatePresentation();
            }
        }
    }
    
    @Override
    public Object command(String commandId, String menuId, String elementId, int mode, Object data) {
        if (!isValid()) return null;
        if (commandId.equals("de.brariro.impulse.commands.goto")) {
            if (mode != 5) {
                return doGoto(menuId, mode, data);
            } else {
                if (mode == 5) return true;
            }
            return null;
        } else return super.command(commandId, menuId, elementId, mode, data);
    }

    /**
     * Modes 0 and 1 check whether the move is possible, and mode 0 also performs it; other modes
     * return null. Example: with min 0, max 9 and point 9, "next" returns false; "prev" moves to
     * 8, recomputes position, schedules the selection sync and refreshes. "back" always returns
     * false, and other string ids need a record viewer.
     */
    private Object doGoto(Object id, int mode, Object data) {
        if (mode == 0 || mode == 1) {
            int max = pointer.getMaxPoint();
            int min = pointer.getMinPoint();
            int p = pointer.getPoint();
            if ("prev".equals(id)) {
                if (p <= min) return false;
            } else if ("pos1".equals(id)) {
                if (p == min) return false;
            } else if ("next".equals(id)) {
                if (p >= max) return false;
            } else if ("end".equals(id)) {
                if (p == max) return false;
            } else if ("back".equals(id))
                return false;
            else if (id instanceof String && recordViewer == null) return false;
            // For a non-navigation string id, i stays equal to p, so the record viewer only
            // scrolls to it and the pointer does not move.
            if (mode == 0) {
                int i = p;
                if ("prev".equals(id)) i--;
                else if ("pos1".equals(id)) i = min;
                else if ("next".equals(id)) i++;
                else if ("end".equals(id)) i = max;
                else if ("back".equals(id)) return false;
                else if (id instanceof String && recordViewer != null) {
                    recordViewer.makeVisible((String) id, this);
                }
                // Pointer, position and presentation are updated only when the index actually
                // changes.
                if (i != p) {
                    pointer.goPoint(i);
                    position = index2Position(i);
                    // When selection sync is on, the delayed selection notification runs on the
                    // main thread after a 100 ms delay.
                    if (getSelectionSync()) Actives.runFinallyInMain(delayedSelectionChanged, 100);
                    updatePresentation();

                }
            }
            // Mode 1 reaches here only when the checks passed, so true means the move is possible.
            return true;
        }
        return null;
    }

}
