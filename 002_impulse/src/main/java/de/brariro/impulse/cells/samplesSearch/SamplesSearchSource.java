/*
 * Defines a search source cell that points, through its reference URI, at a samples provider cell
 * reached from a record viewer's view, and turns that pointer into readable samples. A source is
 * resolved only when the context is an IRecordViewer with a view and the source is enabled. Every
 * other case yields null, which the static list helpers drop. The Instancer either creates a
 * default cell or, once forSource has given it a list of providers, one prefilled source per
 * provider. Controls edit the reference with a URI selector.
 */
package de.brariro.impulse.cells.samplesSearch;

import de.brariro.impulse.cells.view.ViewSignal;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.parts.IRecordViewer;
import de.brariro.impulse.provider.IContextSamplesProvider;
import de.brariro.impulse.provider.IHierarchicalSamplesProvider;
import de.brariro.impulse.provider.ISamplesProvider;
import de.brariro.impulse.samples.IHierarchicalSamples;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.cells.IconEnableDescriptionCell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IBaseSourcedInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancerInformation;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.provider.IContext;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.controller.source.FieldSource;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@CellAnnotation(annotation = SamplesSearchSource.Annotation.class)
public class SamplesSearchSource extends IconEnableDescriptionCell implements IContextSamplesProvider {

    static class Annotation {

        public static final String id = TYPE;
        public static final String label = I18n.SamplesSearch_Source;
        public static final String description = I18n.SamplesSearch_Source_Description;
        public static final String iconId = I18n.SamplesSearch_Source_IconId;
        public static final String helpURL = I18n.SamplesSearch_Source_HelpURL;
        public static final Class<? extends IInstancer>[] instancer = new Class[]{Instancer.class};
    }

    /**
     * This is also the id in the Annotation above, because inside that class TYPE resolves to this
     * class's constant.
     */
    public static final String TYPE = "samplesSearch.source";

    /**
     * Holds the URI of the target provider. It is filled by the Instancer from getSamplesUri or by
     * the editor's URI selector. It is the key looked up in the view and the string tested for a
     * hierarchical id.
     */
    public String reference;

    /**
     * Returns null unless contexts is an IRecordViewer with a non-null view and this source is
     * enabled. Otherwise the view looks up reference with the given cell type. The cast to T is
     * unchecked, so callers must pass the class they actually expect.
     */
    @SuppressWarnings("unchecked")
    public <T extends ICell> T getSource(IContext contexts, Class<T> cellType) {
        ICell sampleCell = null;
        if (contexts instanceof IRecordViewer)
            sampleCell = ((IRecordViewer) contexts).getView();

        if (sampleCell != null && enabled)
            return (T) sampleCell.get(reference, ViewSignal.baseListener, contexts, cellType);
        return null;
    }

    /**
     * Walks the search cell's source children in list order and keeps only non-null results, so
     * disabled or unresolved sources drop out silently. A null search cell, or one with no
     * sources, gives an empty list, never null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ICell> List<T> getSources(IContext context, ICell searchCell, Class<T> cellType) {
        List<T> ret = new ArrayList<T>();
        if (searchCell != null && searchCell.hasChildren(SamplesSearchSource.class)) {
            for (SamplesSearchSource source : (List<SamplesSearchSource>) (List) searchCell.getChildren(SamplesSearchSource.class)) {
                T reposCell = source.getSource(context, cellType);
                if (reposCell != null)
                    ret.add(reposCell);
            }
        }
        return ret;
    }

    /**
     * Without a context nothing can be resolved, so this context-free variant always returns null.
     */
    @Override
    public IReadableSamples getSamples() {
        return null;
    }

    @Override
    public String getSamplesUri() {
        return reference;
    }

    /**
     * The checks run in order. A hierarchical provider is used only when reference carries a
     * hierarchical id, and then only that id is passed. Otherwise a context-aware provider gets
     * the context, and any other provider falls back to its context-free getSamples. A
     * hierarchical provider whose reference has no id therefore falls through to the later
     * branches.
     */
    @Override
    public IReadableSamples getSamples(IContext context) {
        ISamplesProvider repository = getSource(context, ISamplesProvider.Cell.class);
        if (repository instanceof IHierarchicalSamplesProvider && IHierarchicalSamples.hasHid(reference))
            return ((IHierarchicalSamplesProvider) repository).getSamples(context, IHierarchicalSamples.hid(reference));
        else if (repository instanceof IContextSamplesProvider)
            return ((IContextSamplesProvider) repository).getSamples(context);
        else if (repository != null)
            return repository.getSamples();
        return null;
    }

    /**
     * Uses the same collection rule as getSources: one entry for each source whose
     * getSamples(context) is non-null, and an empty list in the other cases.
     */
    @SuppressWarnings("unchecked")
    public static List<IReadableSamples> getSamples(IContext context, ICell searchCell) {
        List<IReadableSamples> ret = new ArrayList<IReadableSamples>();
        if (searchCell != null && searchCell.hasChildren(SamplesSearchSource.class)) {
            for (SamplesSearchSource source : (List<SamplesSearchSource>) (List) searchCell.getChildren(SamplesSearchSource.class)) {
                IReadableSamples repos = source.getSamples(context);
                if (repos != null)
                    ret.add(repos);
            }
        }
        return ret;

    }

    public static ITlkControlProvider getControls() {
        return new Controls(SamplesSearchSource.class);

    }

    protected static class Controls extends AbstractControlProvider {

        public Controls(Class<? extends ICell> cellClass) {
            super(cellClass);
        }

        /**
         * The map is a LinkedHashMap, so Record is listed before View; Record maps to null and
         * View maps to "view". The selector is bound to the reference field and uses the editor's
         * enclosing IRecordViewer as its context, which is the same kind of context getSource
         * needs.
         */
        public boolean fillThis() {
            fillNameDescriptionEnableIconGroupHelp(true, false, true, true, false, false, false);

            Map<String, String> contexts = new LinkedHashMap<String, String>();
            contexts.put(I18n.Record_Record, null);
            contexts.put(I18n.View_View, "view");
            fillUriSelector(container(), new FieldSource(null, field("reference")), ViewSignal.baseListener, contexts, false, (IContext) editor().getContainer(IRecordViewer.class),
                    ISamplesProvider.FolderCell.class, ISamplesProvider.Cell.class, cols(), 33554433, I18n.General_Serializer_NoSerializer, null, defaultOnEdit, defaultOnClear, null,
                    new String[]{I18n.SamplesSearch_Source_Source, null, I18n.SamplesSearch_Source_Source_Description, I18n.SamplesSearch_Source_Source_HelpURL});

            return true;
        }
    }

    @RegistryAnnotation(annotation = Instancer.Annotation.class)
    public static class Instancer extends AbstractDefaultInstancer implements IBaseSourcedInstancer {

        public static class Annotation {

            public static final String id = "de.brariro.instancer.samplesSearch.source";
            public static final String cellType = TYPE;
        }

        /**
         * This is null for the default instancer; it is set only by the second constructor, which
         * forSource uses.
         */
        private List<ISamplesProvider> sources;

        public Instancer() {
            super();
        }

        public Instancer(Instancer parent, List<ISamplesProvider> sources) {
            super(parent);
            this.sources = sources;
        }

        /**
         * When providers are set, builds one source per provider, named by the provider's label
         * and pointing at its samples URI. A null from newInstance just skips that provider, and
         * an empty provider list gives an empty result rather than a default cell. Without
         * providers, the inherited creation runs.
         */
        @Override
        public List<ICell> create(String type, ICell parent) {
            if (this.sources != null) {
                List<ICell> ret = new ArrayList<ICell>();
                for (ISamplesProvider repos : sources) {
                    SamplesSearchSource source = (SamplesSearchSource) Elements.cells.newInstance(TYPE);
                    if (source != null) {
                        source.setName(repos.getLabel());
                        source.reference = repos.getSamplesUri();
                        ret.add(source);
                    }
                }
                return ret;
            } else
                return super.create(type, parent);
        }

        /**
         * The count is accepted when either of its two lowest bits is set. For example, 1 or 2
         * gives true, while 4 gives 4 & 3 = 0 and so false.
         */
        public boolean supportsSources(int count) {
            return (count & 3) != 0;
        }

        /**
         * Returns null when the count is rejected, when the source is not a List, or when any
         * element is not an ISamplesProvider. An empty list passes and yields an instancer that
         * creates nothing. The new instancer keeps this one as its parent.
         */
        @SuppressWarnings("unchecked")
        public IInstancer<IInstancerInformation, IInformationGroup> forSource(int count, Object source) {
            if (this.supportsSources(count))
                if (source instanceof List) {
                    for (Object s : (List<?>) source)
                        if (!(s instanceof ISamplesProvider))
                            return null;
                    return new Instancer(this, (List<ISamplesProvider>) source);
                }
            return null;
        }

    }

}
