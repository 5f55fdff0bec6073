/*
 * Provides a find dialog attached to a record viewer: the user picks a registered search, its
 * configuration and properties, and runs it forwards, backwards or for all matches over the
 * viewer's signals. The Controls provider builds the form and the tables, while the nested
 * FindContext holds the search state (selected providers, search uri, engine, running progress,
 * results and last message). FindContext is taken from the viewer's data when one is stored there.
 * Hits arrive through a callback from the search engine into FindContext, which tells a listener
 * to schedule table and message refreshes via Actives. Cursor moves flow both ways: selecting a
 * result moves the viewer's cursor, and viewer cursor changes select the matching result row.
 */
package de.brariro.impulse.dialog;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.cell.parts.RecordViewerConfiguration;
import de.brariro.impulse.cells.samplesSearch.SamplesSearchSource;
import de.brariro.impulse.parts.IRecordViewer;
import de.brariro.impulse.parts.IRecordViewerChildListener;
import de.brariro.impulse.provider.IContextSamplesProvider;
import de.brariro.impulse.provider.ISamplesProvider;
import de.brariro.impulse.provider.SamplePosition;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplesSearch;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.search.ISamplesSearchDescriptor;
import de.brariro.impulse.ui.i18n.I18n;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.general.ISupports;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.Actives;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.pattern.threading.Progress;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.AbstractTableController;
import de.brariro.toolkits.ui.controller.base.ButtonController;
import de.brariro.toolkits.ui.controller.base.CheckController;
import de.brariro.toolkits.ui.controller.base.TextBoxController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.part.dialog.ControlProviderElementDialog;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RegistryAnnotation(annotation=FindDialog.Annotation.class)
public class FindDialog extends ControlProviderElementDialog implements IRecordViewerChildListener {

    /**
     * Registry metadata read through RegistryAnnotation: the id, localized label, description and
     * help link for this dialog.
     */
    public static class Annotation {
        public static final String id = "de.brariro.impulse.dialog.find";
        public static final String label = I18n.Part_FindDialog;
        public static final String description = I18n.Part_FindDialog_Description;
        public static final String helpURL = I18n.Part_FindDialog_HelpURL;
    }

    /**
     * When the viewer already holds a FindContext under that class's simple name, that instance is
     * used, so its settings and results are held by the viewer rather than by this dialog.
     */
    private FindContext context;
    /**
     * Containers whose visibility is switched when the selected search changes;
     * searchConfiguration and searchProperties are shown only when the chosen search supports
     * them.
     */
    private ITlkComposite search, searchConfiguration, searchProperties;
    private IController wrapController, signalController;
    private AbstractTableController resultsController;
    private IController messageController;

    /**
     * Cursor position as last seen by this dialog, set by viewer cursor events, result selection
     * and search callbacks; it decides which result row gets selected.
     */
    private DomainValue position;

    public FindDialog(ITlkPartContainer owner, int style){
        super(owner, null, style);
    }

    public FindDialog(){
    }

    @Override
    protected void createProvider() {
        provider = getControls();
        IRecordViewer c = editor().getContainer(IRecordViewer.class);
        if(c!=null) context = (FindContext) c.getData(FindContext.class.getSimpleName(), FindContext.class);
        if(context==null) context = new FindContext(c);
    }
    @Override
    public void positionChanged(SamplePosition signalPosition,ITlkPart from) {
        // Events this dialog caused itself are ignored, because it passes itself as source when
        // moving the cursor, so a row selection does not bounce back. Otherwise the first result
        // at or after the new position is selected: with results at 10, 20 and 30, a cursor at 15
        // selects row 1, and a cursor past 30 selects nothing.
        if(from==this || signalPosition==null||signalPosition.domainValue==null) return;
        position = signalPosition.domainValue;
        int idx = context.getResultIdx(position);
        if(idx >= 0) resultsController.selectRow(idx, false);
    }
    @Override
    public void contentChanged(ITlkPart part) {
    }
    @Override
    public void selectionChanged(List<Object> selection, ITlkPart part) {
    }
    @Override
    public boolean open() {
        // Loads the viewer's selected samples providers and the current search settings into the
        // context before the dialog opens.
        context.open();
        return super.open();
    }
    @Override
    protected void installListener() {
        super.installListener();
        // Registration as child listener is what routes viewer cursor changes to positionChanged.
        if(context.viewer!=null)  context.viewer.addChildListener(this);
    }
    @Override
    protected void removeListener(boolean closed) {
        super.removeListener(closed);
        if(!closed&&context.viewer!=null)  context.viewer.removeChildListener(this);
    }

    public ITlkControlProvider getControls(){
        return new Controls(RecordViewerConfiguration.class);
    }
    /**
     * Builds the dialog's form (search selectors, wrap check, signals table, results table,
     * message box and four action buttons), all of which read from and write to the FindContext.
     */
    public class Controls extends AbstractControlProvider {

        public Controls(Class<? extends ICell> cellType) {
            super((Class) cellType);
        }
        @Override
        protected List<IElement> getElementsToListen() {
            // Listening to the samples search preferences lets the controls react when those
            // preferences change.
            return Elements.getElements(ImpulsePreferences.samplesSearchPreferences);
        }

        @Override
        public boolean fillThis() {
            ITlkGroup cSearches = (ITlkGroup) tlk().addGroup(container(), null, tlk().lt(cols(), 10), cols(), 0, new String[] { I18n.SamplesSearch_Searches, null, I18n.SamplesSearch_Searches_Description, I18n.SamplesSearch_Searches_HelpURL });

            search = fillInformationSelector(cSearches, fieldSource("search"), cols(), 1, ImpulseRegistry.searches, I18n.SamplesSearch_NoSearch, null, defaultOnEdit, defaultOnClear, new String[] {I18n.SamplesSearch_Search, null, I18n.SamplesSearch_Search_Description, I18n.SamplesSearch_Search_HelpURL });
            // When the selected search changes, its registry preference decides whether the
            // configuration selector and the property tabs are shown; the signals table and the
            // context's search settings are then reloaded before the layout is redone.
            searchConfiguration = fillInformationConfigurationSelector(cSearches, fieldSource("search"), cols(), 1, ImpulseRegistry.searches, I18n.SamplesSearch_NoConfig, (o,event,cell,otherCell)->{
                IRegistryObject.Preference p = getSelectorPreference(o.getValueAsString(),ImpulseRegistry.searches, null);
                showControl(p instanceof ISupports && ((ISupports)p).supports(2, null),searchConfiguration); // Configuration
                showControl(p instanceof ISupports && ((ISupports)p).supports(1, null)&&cell==null,searchProperties); // Properties
                signalController.updateControl(true);
                context.update();
                tlk().reflow();
            } , defaultOnEdit, defaultOnClear, new String[] {I18n.SamplesSearch_SearchConfiguration, null, I18n.SamplesSearch_SearchConfiguration_Description, I18n.SamplesSearch_SearchConfiguration_HelpURL });
            searchProperties = fillPropertyTabFolder(cSearches, field("searchProperties"), cols(), cols(), 1);

            // The check's value is read at each button press and passed to find as the wrap flag.
            wrapController = tlk().addCheck(container(), new CheckController(editor(), field("searchWrap")), cols(), 0, new String[] { I18n.Part_FindDialog_Wrap });

            ITlkGroup cSignals = (ITlkGroup) tlk().addGroup(container(), null, cols(), cols(), 0, new String[] { I18n.Part_FindDialog_Signals, null, I18n.Part_FindDialog_Signals_Description });
            // Lists the samples the search runs over, showing label and id; selecting a row
            // highlights that signal in the viewer by its id.
            signalController = tlk().addTable(cSignals, new AbstractTableController<List<IReadableSamples>,IReadableSamples>(editor(),null) {
                @Override
                protected List<IReadableSamples> getAllRowObjects(List value) {
                    // Recomputing the samples on every fill lets the table follow changes of the
                    // search uri and the providers.
                    context.updateSignals();
                    return context.samples;
                }
                @Override
                protected void onSelectionChanged() {
                    int row = getSelectedTopRow();
                    String signalUri = context.getSignalUri(row);
                    // A row outside the list gives a null uri, and nothing is highlighted.
                    if(signalUri!=null)context.viewer.highlight(signalUri);
                    super.onSelectionChanged();
                }
                @Override
                protected Object getDataValue(int rowIdx, IReadableSamples object, int columnIdx, String fieldUri) {
                    if(object!=null)switch (columnIdx) {
                        case 0: return object.getLabel();
                        case 1: return object.getId();
                        }
                    return "";
                }
            }.initLead("s", 40, 0), tlk().ld(cols(), 4, 0, 4, 8),1115746,null,null, new String[] {I18n.General_Name,I18n.General_Location });
            // Signals

            ITlkGroup cResults = (ITlkGroup) tlk().addGroup(container(), null, cols(), tlk().ld(cols(), 4, 0, 524288, 0), 0, new String[] { I18n.Part_FindDialog_Results, null, I18n.Part_FindDialog_Results_Description });
            // Each row is an Object[] of {search engine, DomainValue position}; column 0 shows the
            // engine and column 1 the position, both through String.valueOf.
            resultsController = (AbstractTableController) (tlk().addTable(cResults, new AbstractTableController<List<?>,Object[]>(editor(),null) {
                @Override
                protected List<?> getValueObject() {
                    return context.results;
                }
                @Override
                protected List<Object[]> getAllRowObjects(List value) {
                    // A null result list is shown as empty.
                    return value!=null?value:Collections.EMPTY_LIST;
                }
                @Override
                protected void onSelectionChanged() {
                    int row = getSelectedTopRow();
                    // The viewer's cursor is moved with this dialog as source, so the resulting
                    // positionChanged call returns early instead of selecting again.
                    position = context.getResultPosition(row);
                    if(position!=null)context.viewer.moveActiveCursor(position,FindDialog.this);
                    super.onSelectionChanged();
                }
                @Override
                protected List<Object[]> getToBeSelectedRowObjects(Object columnKey, List<?> allRowObjects) {
                    // Picks the first result at or after the current position, found by the same
                    // scan as getResultIdx.
                    List<Object[]> list = new ArrayList<>();
                    list.add(context.getResult(position));
                    return list;
                }
                @Override
                protected Object getDataValue(int rowIdx, Object[] object, int columnIdx, String fieldUri) {
                    // The index check makes a column beyond the row's length render as empty text.
                    if(object!=null && object != null && columnIdx>=0 && columnIdx < object.length) {
                        return String.valueOf(object[columnIdx]);
                    }
                    return "";
                }

            }, tlk().ld(cols(), 4, 0, 524288, 0),1115680,null,null, new String[] {I18n.General_Search,I18n.General_Position }));

            // Shows the context's latest search message and is refreshed whenever handleMessage
            // fires.
            messageController = tlk().addTextBox(cResults, new TextBoxController(editor(), null) {
                @Override
                protected Object value() {
                    return context.message;
                }}, tlk().ld(cols(), 4, 0, 4, 3),8192, new String[0]);

            ITlkComposite cButtons = tlk().addComposite(container(), null, 4, cols(), 0, new String[0]);
            tlk().addButton(cButtons, new ButtonController(editor(),null){
                @Override
                public boolean enabled(Object value) {
                    // Each button is disabled while a search runs, that is while context.searching
                    // holds a Progress.
                    return context.searching==null;
                }
                @Override
                public void execute(String method, Object widget) {
                    // Find previous runs a reverse search starting at the viewer's cursor.
                    find(true,wrapController.getValueAsBoolean(),false);
                    super.execute(method, widget);
                }}, 1, 0, new String[] { I18n.Part_FindDialog_FindPrev });
            tlk().addButton(cButtons, new ButtonController(editor(),null){
                @Override
                public boolean enabled(Object value) {
                    return context.searching==null;
                }
                @Override
                public void execute(String method, Object widget) {
                    // Find all runs with the all flag set, with reverse passed as true as well.
                    find(true,wrapController.getValueAsBoolean(),true);
                    super.execute(method, widget);

                }}, 1, 0, new String[] { I18n.Part_FindDialog_FindAll });
            tlk().addButton(cButtons, new ButtonController(editor(),null){
                @Override
                public boolean enabled(Object value) {
                    return context.searching==null;
                }
                @Override
                public void execute(String method, Object widget) {
                    // Results pile up across searches until this button clears them.
                    context.results.clear();
                    resultsController.update(true);
                    super.execute(method, widget);
                }}, 1, 0, new String[] { I18n.Part_FindDialog_Clear });
            tlk().addButton(cButtons, new ButtonController(editor(),null){
                @Override
                public boolean enabled(Object value) {
                    return context.searching==null;
                }
                @Override
                public void execute(String method, Object widget) {
                    // Find next runs a forward search starting at the viewer's cursor.
                    find(false,wrapController.getValueAsBoolean(),false);
                    super.execute(method, widget);
                }}, 1, 0, new String[] { I18n.Part_FindDialog_FindNext });

            return true;
        }
        /**
         * Starts a search through the context and turns its callbacks into UI refreshes; control
         * updates are handed to Actives.runFinallyInMain instead of being made inside the engine's
         * callback.
         */
        void find(boolean find, boolean wrap,boolean all) {
            context.find(find,wrap,all,new FindContext.FindListener() {
                @Override
                public void handleMessage(String message) {
                    Actives.runFinallyInMain((IProgress p)->{
                        messageController.update(true);
                    }, 250, false);
                }
                @Override
                public void handlePosition(DomainValue pos, boolean moveViewer) {
                    Actives.runFinallyInMain((IProgress p)->{
                        // moveViewer carries the engine's finished flag, so only the final
                        // reported position moves the cursor, while each reported position
                        // refreshes the results table.
                        if(moveViewer){
                            IRecordViewer c = editor().getContainer(IRecordViewer.class);
                            position = pos;
                            // This dialog is passed as source so that its own positionChanged
                            // ignores the move.
                            c.moveActiveCursor(pos, FindDialog.this);
                        }
                        resultsController.update(true);
                    }, 250, false);
                }});
        }
    }
    /**
     * Holds one search session for a viewer: settings read from the viewer's active configuration,
     * the reused engine, the running Progress and the accumulated results.
     */
    static class FindContext{
        protected IRecordViewer viewer;
        /**
         * Set by open and null until then; updateSignals reads it to gather samples.
         */
        private List<ISamplesProvider> selectedSamplesProvider;
        private String uri;
        private String[][] properties;
        private boolean reverse,wrap,all;
        private ISamplesSearch engine;
        /**
         * Not null while a search runs; it is reset when the engine reports finished or refuses to
         * start.
         */
        private Progress searching;
        private List<IReadableSamples> samples;
        /**
         * Rows are {engine, position}. A CopyOnWriteArrayList iterates over a snapshot, so the
         * table and the lookups can loop over it while the search callback appends.
         */
        private List<Object[]> results = new CopyOnWriteArrayList<>();
        private String message;

        public FindContext(IRecordViewer viewer) {
            super();
            this.viewer = viewer;
        }

        void open() {
            // Without a viewer an empty provider list is used.
            selectedSamplesProvider = viewer!=null?viewer.getSelectedSamplesProvider():Collections.emptyList();
            update();
        }
        void update() {
            // Reads the search uri and its properties from the viewer's active configuration, then
            // rebuilds the sample list from them.
            if(viewer==null) return;
            IRegistryObject.Configuration config = viewer.getActiveConfiguration();
            uri = config.getValue("search", String.class);
            properties = config.getValue("searchProperties", String[][].class);
            updateSignals();

        }
        void updateSignals(){
            List<IReadableSamples> list = new ArrayList<>();
            // Only a uri with a fragment names a stored search configuration, whose samples come
            // first; the samples of the selected providers follow.
            if(IElement.hasFragment(uri)) {
                IRegistryObject.Configuration c = ImpulseRegistry.searches.getConfiguration(uri);
                if(c!=null) list.addAll(SamplesSearchSource.getSamples(viewer,c));
            }
            list.addAll(IContextSamplesProvider.getSamples(viewer, selectedSamplesProvider));
            // The list is replaced as a whole rather than changed in place.
            samples = list;
        }

        public String getSignalUri(int row) {
            return row>=0&&samples.size()>row?samples.get(row).getId():null;
        }

        void find(boolean reverse,boolean wrap,boolean all, FindListener l) {
            // The flags are kept in fields because find(FindListener) passes them to the engine.
            this.reverse=reverse;
            this.wrap=wrap;
            this.all=all;
            find(l);
        }
        void find(FindListener l) {
            // Settings are refreshed first so the search uses the configuration as it is at this
            // moment.
            update();
            if(viewer==null) return;
            DomainValue from = viewer.getActiveCursorPosition();
            ISamplesSearchDescriptor descriptor2 = ImpulseRegistry.searches.get(uri);
            if(descriptor2==null) return;
            // The descriptor updates the previous engine or supplies another one for the uri's
            // fragment, the current samples and the properties; a null engine ends the call
            // without searching.
            engine = descriptor2.update(engine, IElement.getFragment(uri), samples, properties);
            if(engine==null) return;
            searching = new Progress(I18n.General_Search);
            searching.start();
            // For each callback, a reported position is added to the results; on finished the
            // results are sorted and searching is cleared. The position goes to the listener, and
            // the message is passed on only when it differs from the previous one and is not null.
            if(!engine.find(searching, from, reverse,wrap,all,(finished,pos,message)->{
                if(pos!=null)addResult(pos);
                if(finished){
                    sortResults();
                    searching.end();
                    searching = null;
                }
                if(l!=null && pos!=null) {
                    l.handlePosition(pos,finished);
                }
                if(!Utils.equals(this.message, message)){
                    this.message = message;
                    if(l!=null && this.message!=null) l.handleMessage(this.message);
                }
            })){
                // A false return from the engine ends the progress at once, which enables the
                // buttons again.
                searching.end();
                searching = null;
            }

        }
        void addResult(DomainValue pos) {
            // A row with the same engine instance and an equal position is skipped, so repeated
            // searches add no duplicate hits; a hit with an equal position but another engine
            // instance is still added.
            for (Object[] objects : results) {
                if(objects[0]==engine && Utils.equals(objects[1], pos)) return;
            }
            results.add(new Object[] {engine,pos});
        }
        
        void sortResults(){
            // Sorting runs only when a search finishes, so during a search the rows stay in
            // arrival order.
            results.sort(new Comparator<Object[]>(){
                @Override
                public int compare(Object[] o1, Object[] o2) {
                    return Utils.compare(((DomainValue)o1[1]).commonBaseMultiple(), ((DomainValue)o2[1]).commonBaseMultiple(),2);
                }});
        }
        /**
         * Receives search progress from find; handlePosition is called only for a non-null
         * position, and its flag is true only on the finished callback.
         */
        interface FindListener{
            void handleMessage(String message);
            void handlePosition(DomainValue pos,boolean moveViewer);
        }
        int getResultIdx(DomainValue pos) {
            // Linear scan for the first row whose position is at or after pos; a null pos, or a
            // pos after every row, gives -1. The first match is the nearest one only while the
            // rows are sorted.
            int row = 0;
            for (Object[] o : results) {
                if(pos!=null ) {
                    if(pos.le((DomainValue)o[1])) return row;
                } 
                row++;
            }
            return -1;
        }
        DomainValue getResultPosition(int row) {
            // A row outside the list, such as 3 in a list of three, gives null.
            if(row>=0&&row<results.size())
                return (DomainValue)results.get(row)[1];
            return null;
        }
        Object[] getResult(DomainValue pos) {
            // Same scan as getResultIdx, but it returns the row itself, or null when no row
            // qualifies.
            int row = 0;
            for (Object[] o : results) {
                if(pos!=null ) {
                    if(pos.le((DomainValue)o[1])) return o;
                } 
                row++;
            }
            return null;
        }
    }

}
