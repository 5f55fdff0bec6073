/*
 * Works out the samples a view tree cell shows, and how it paints them. With no producer set, the
 * cell passes on the samples of its primary source, which is either a record signal or another
 * view cell. With a producer set, it builds a samples processor from the primary source plus its
 * enabled ViewSource children. Results are kept in the samples cache from the context, and a
 * cycle-check set carried through the recursive getSamples calls stops reference loops. Icon,
 * color, axis, height and paint style fall back to defaults taken from the samples characteristic
 * or the registry. The nested Controls class builds the editor for these fields, and the small
 * static classes give each annotated field its labels, help and property model.
 */
package de.brariro.impulse.cells.view;

import de.brariro.impulse.ImpulseLicense;
import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.cells.record.Record;
import de.brariro.impulse.cells.record.RecordSignal;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.painttree.ITlkPaintTree;
import de.brariro.impulse.painttree.diagrams.IDiagramDescriptor;
import de.brariro.impulse.painttree.diagrams.PropertyPaintStyle;
import de.brariro.impulse.parts.IRecordViewer;
import de.brariro.impulse.provider.ISamplesCache;
import de.brariro.impulse.provider.ISamplesContext;
import de.brariro.impulse.provider.ISamplesProvider;
import de.brariro.impulse.provider.ISignalContext;
import de.brariro.impulse.provider.ISignalProvider;
import de.brariro.impulse.samples.IHierarchicalSamples;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.ISamplesCharacteristic;
import de.brariro.impulse.samples.ISamplesDisplayInformation;
import de.brariro.impulse.samples.ISamplesProcessor;
import de.brariro.impulse.samples.ISamplesReader;
import de.brariro.impulse.samples.base.PackedSamples;
import de.brariro.impulse.samples.processor.ISamplesProcessorDescriptor;
import de.brariro.impulse.samples.processor.base.NoneProcessor;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.cells.IconEnableDescriptionCell;
import de.brariro.toolkits.pattern.general.ISupports;
import de.brariro.toolkits.pattern.information.GroupedInformation;
import de.brariro.toolkits.pattern.information.GroupedInformations;
import de.brariro.toolkits.pattern.information.IGroupedInformation;
import de.brariro.toolkits.pattern.information.IGroupedInformations;
import de.brariro.toolkits.pattern.information.IInformation;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.provider.IContext;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.CellTableController;
import de.brariro.toolkits.ui.controller.base.ComboController;
import de.brariro.toolkits.ui.controller.base.ExpandableController;
import de.brariro.toolkits.ui.controller.commands.CommandButtonController;
import de.brariro.toolkits.ui.controller.source.FieldSource;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkExpandable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AbstractViewTreeCell extends IconEnableDescriptionCell implements IView.TreeCell, ISamplesProvider.PrimarySource {

	/**
	 * Stays -1 until a color is picked; on -1, getIconId and getColorIdx(ISamplesCharacteristic)
	 * fall back to a color derived from the samples characteristic.
	 */
	@FieldAnnotation(annotation = colorIdx.class)
	public short colorIdx = -1;

	/**
	 * On -1, getPreferedHeight asks the diagram registry for the default height of the paint style
	 * instead.
	 */
	public short preferedHeight = -1;

	/**
	 * On AXIS_INHERIT (or any negative value), getAxisIdx takes the axis of the enclosing axis
	 * cell.
	 */
	public static final int AXIS_INHERIT = -1;
	public static final int AXIS_0 = 0;
	public static final int AXIS_1 = 1;

	@FieldAnnotation(annotation = axisIdx.class)
	public byte axisIdx = AXIS_INHERIT;

	/**
	 * getPreferedCombine returns the stored value as is, so these constants are the whole contract
	 * with callers.
	 */
	public static final int COMBINE_NONE = 0;
	public static final int COMBINE_PREVIOUS = 1;
	public static final int COMBINE_NEXT = 2;

	@FieldAnnotation(annotation = combine.class)
	public byte combine = COMBINE_NONE;

	/**
	 * Reference string resolved through baseListener. Without a producer it is the only source of
	 * samples; with a producer its samples become the map entry keyed by this cell.
	 */
	@FieldAnnotation(annotation = primarySource.class)
	public String primarySource;

	// resolves base references: empty or "rec" to the record, "view" to the samples root
	static public ICell.IBaseListener baseListener = (ref, cell, context) -> {
		if (Utils.isEmpty(ref) || "rec".equals(ref))
			return context instanceof ISignalContext ? ((ISignalContext) context).getRecord() : null;
		if ("view".equals(ref)) {
			ICell root = context instanceof ISamplesContext ? ((ISamplesContext) context).getSamplesRoot() : null;
			return root instanceof IView.View ? (IView.View) root : null;
		}
		return null;
	};

	/**
	 * Any non-null value, even an empty string, puts the cell in production mode. The part before
	 * the fragment selects the processor descriptor, and the fragment is passed to it as the
	 * configuration.
	 */
	@FieldAnnotation(annotation = induceProducer.class)
	public String induceProducer;

	/**
	 * Property table handed to the processor descriptor; its editor model comes from the
	 * descriptor of induceProducer (see induceProperties.propertyModel).
	 */
	@FieldAnnotation(annotation = induceProperties.class, affectedBy = { "induceProducer" })
	public String[][] induceProperties;

	/**
	 * Diagram id with an optional fragment; when empty or fragment-only, a default diagram is
	 * picked from the samples characteristic.
	 */
	@FieldAnnotation(annotation = diagram_.class)
	public String diagram;

	@FieldAnnotation(annotation = diagramProperties.class, affectedBy = { "diagram" })
	public String[][] diagramProperties;

	/**
	 * Cached paint style, reused while its diagram and property table still match, so repeated
	 * paint queries do not allocate; transient, so Java serialization skips it.
	 */
	transient PropertyPaintStyle latestPaintStyle;

	/**
	 * Only productions expose anything here. getSamples() runs with a null context, so no cache is
	 * consulted and the samples are built from scratch.
	 */
	@Override
	public void provideToScriptContext(IScriptContextProvider.IScriptContextInterface isci) {
		if (isProduction()) {
			IReadableSamples samples = getSamples();
			if (samples instanceof IScriptContextProvider)
				((IScriptContextProvider) samples).provideToScriptContext(isci);
		}
	}

	/**
	 * Choices in order: a custom icon on the cell wins, tinted with flag true. Next comes the
	 * characteristic's own icon, then RecordSignal's default icon, each tinted with flag false.
	 * The cell's icon is the last resort. Example: colorIdx -1 and a characteristic whose default
	 * color is 3 gives cidx 3, so the chosen icon is tinted with signal color 3; a cidx of -1
	 * leaves the icon untinted.
	 */
	@SuppressWarnings("resource")
	public String getIconId(ISamplesCharacteristic samplesCharacteristic) {
		int cidx = colorIdx;
		if (cidx < 0 && samplesCharacteristic != null)
			cidx = RecordSignal.getDefaultColorIdx(samplesCharacteristic);
		if (!hasDefaultIconId()) {
			String iconId = getIconId();
			if (cidx != -1)
				iconId = IInformation.coloredIconId(iconId, ImpulseRegistry.signalColor(cidx), true);
			return iconId;
		}
		String iconId = samplesCharacteristic != null ? samplesCharacteristic.getIconId() : null;
		if (iconId == null)
			iconId = RecordSignal.getDefaultIconId(samplesCharacteristic, cidx);
		if (iconId != null) {
			if (cidx != -1)
				iconId = IInformation.coloredIconId(iconId, ImpulseRegistry.signalColor(cidx), false);
			return iconId;
		}
		String iconId2 = getIconId();
		if (cidx != -1)
			iconId2 = IInformation.coloredIconId(iconId2, ImpulseRegistry.signalColor(cidx), true);
		return iconId2;
	}

	/**
	 * Only null counts as non-production; an empty producer string still selects the production
	 * path in getSamples.
	 */
	@Override
	public boolean isProduction() {
		return this.induceProducer != null;
	}

	@Override
	public ICell getPrimarySource(IContext context) {
		return (ICell) get(primarySource, baseListener, context, ICell.class);
	}

	/**
	 * Compares by identity: true only when there is no producer and the primary source resolves to
	 * exactly this cell object.
	 */
	@Override
	public boolean isNonProduction(IContext context, ICell cell) {
		return induceProducer == null && getPrimarySource(context) == cell;
	}

	/**
	 * Looks the diagram up by the raw field value, fragment included. An unknown or null diagram
	 * answers false; otherwise the descriptor's capability flag 128 decides.
	 */
	@SuppressWarnings("resource")
	public boolean hasValueAxis() {
		IDiagramDescriptor diagramDescriptor = ImpulseRegistry.diagrams.get(this.diagram);
		return diagramDescriptor != null ? diagramDescriptor.supports(128, null) : false;
	}

	/**
	 * Example: axisIdx -1 inside an axis cell whose index is 1 returns 1; outside any axis cell it
	 * returns 0.
	 */
	@Override
	public int getAxisIdx() {
		if (axisIdx >= 0)
			return axisIdx;
		ICell container = getCellContainer();
		return container instanceof IView.AxisCell ? ((IView.AxisCell) container).getAxisIdx() : 0;
	}

	/**
	 * Without a context no reference can be resolved, so this overload always returns null.
	 */
	@Override
	public RecordSignal getSignal() {
		return null;
	}

	/**
	 * Productions have no single record signal. Otherwise the primary source is resolved as a
	 * record cell, and a signal is returned only if that cell provides one.
	 */
	@Override
	public RecordSignal getSignal(IContext context) {
		if (isProduction())
			return null;
		ICell cell = (ICell) get(primarySource, baseListener, context, IRecord.RecordCell.class);
		return cell instanceof ISignalProvider ? ((ISignalProvider) cell).getSignal() : null;
	}

	/**
	 * A null context means no samples cache and context-less reference resolution, so each call
	 * may rebuild the samples.
	 */
	@Override
	public IReadableSamples getSamples() {
		return getSamples((IContext) null);
	}

	/**
	 * URI relative to the enclosing View under the "view" base, the same base baseListener
	 * resolves, so other cells can refer back to this one.
	 */
	@Override
	public String getSamplesUri() {
		return getCellUri(getContainer(View.class), "view");
	}

	@Override
	public final IReadableSamples getSamples(IContext context) {
		return getSamples(context, null, null);
	}

	/**
	 * Returns only the primary source's samples, even for productions. This cell is put in the
	 * cycle set first, so a primary source that leads back here yields null instead of recursing
	 * forever.
	 */
	@Override
	public final IReadableSamples getPrimarySourceSamples(IContext context) {
		ISamplesCache samplesCache = context instanceof ISamplesContext ? ((ISamplesContext) context).getSamplesCache() : null;
		IReadableSamples samples = null;
		HashSet<AbstractViewTreeCell> cycleCheck = new HashSet<AbstractViewTreeCell>();
		cycleCheck.add(this);
		ICell cell = (ICell) get(primarySource, baseListener, context, ICell.class);
		if (cell != null)
			samples = getSource(context, cycleCheck, samplesCache, cell, primarySource);
		cycleCheck.remove(this);
		return samples;
	}

	/**
	 * Core resolution, with the order cache lookup, cycle test, build, cache store. The cycle set
	 * holds the cells on the current resolution path; callers from outside pass null and a fresh
	 * set is made.
	 */
	@SuppressWarnings("resource")
	protected IReadableSamples getSamples(IContext context, String hid, HashSet<AbstractViewTreeCell> cycleCheck) {
		ISamplesCache samplesCache = context instanceof ISamplesContext ? ((ISamplesContext) context).getSamplesCache() : null;
		IReadableSamples samples = samplesCache != null ? samplesCache.getSamples(this, false) : null;
		if (samples != null)
			return samples;
		// Example: A's primary source is B and B's is A. A adds itself and asks B; B adds itself
		// and asks A; A is found in the set and returns null, so B gets a null source instead of
		// overflowing the stack.
		if (cycleCheck != null && cycleCheck.contains(this))
			return null;
		if (cycleCheck == null)
			cycleCheck = new HashSet<AbstractViewTreeCell>();
		cycleCheck.add(this);
		// Pass-through mode: the samples are exactly those of the resolved primary source, or null
		// when it resolves to nothing.
		if (!isProduction()) {
			ICell cell = (ICell) get(primarySource, baseListener, context, ICell.class);
			if (cell != null) {
				samples = getSource(context, cycleCheck, samplesCache, cell, primarySource);
			}
		} else {
			// The descriptor is found by the producer id without its fragment; the fragment is
			// kept apart to configure the processor.
			ISamplesProcessorDescriptor descriptor = ImpulseRegistry.processors.get(IElement.purgeFragment(IElement.purgeFragment(this.induceProducer)));
			String fragment = IElement.getFragment(this.induceProducer);
			// The processor cached earlier (fetched with flag true) is reused only if its sources
			// equal the newly resolved source map.
			IReadableSamples current = samplesCache != null ? samplesCache.getSamples(this, true) : null;
			Map<Object, IReadableSamples> curSources = null;
			if (current instanceof ISamplesProcessor)
				curSources = ((ISamplesProcessor) current).getSources();
			Map<Object, IReadableSamples> nextSources = getSources(context, cycleCheck, descriptor, samplesCache);
			// When the maps are equal, the old map instance is kept so the processor is not handed
			// a new but equal map. Otherwise current is dropped and a new processor is built.
			if (Utils.equals(nextSources, curSources))
				nextSources = curSources;
			else
				current = null;
			// A locked producer still yields samples, but as a NoneProcessor of type 2 that only
			// wraps the sources.
			if (!ImpulseLicense.isFeatureLocked("de.brariro.impulse.featureDomain.productions", "de.brariro.impulse.feature.default",
					IElement.purgeFragment(this.induceProducer)))
				samples = updateProducer(samplesCache, descriptor, fragment, (ISamplesProcessor) current, nextSources);
			else
				samples = updateNoneProducer(samplesCache, (ISamplesProcessor) current, nextSources, 2);
		}
		// Only non-null results are cached, so a failed resolution is retried on the next call.
		if (samples != null && samplesCache != null)
			samplesCache.putSamples(this, samples);
		// Removing this cell again keeps the set limited to the current path. Two sources that
		// share a cell (a diamond shape) are therefore not mistaken for a loop.
		cycleCheck.remove(this);
		return samples;
	}

	/**
	 * The insertion-ordered map puts the primary source first, keyed by this cell and possibly
	 * with a null value. Each enabled ViewSource child follows in child order, keyed by its name,
	 * or by the ViewSource itself when unnamed. A repeated name overwrites the earlier entry.
	 */
	@SuppressWarnings("resource")
	private Map<Object, IReadableSamples> getSources(IContext context, HashSet<AbstractViewTreeCell> cycleCheck, ISamplesProcessorDescriptor descriptor,
			ISamplesCache samplesCache) {
		Map<Object, IReadableSamples> sources = new LinkedHashMap<Object, IReadableSamples>();
		// When the descriptor has capability flag 32, the resolved cells are collected too, and
		// the descriptor may rewrite the map. Extra cells it adds are resolved through getSource
		// with no reference.
		boolean hasAutoSources = descriptor != null && descriptor.supports(32, null);
		Map<Object, Object> sourceCells = hasAutoSources ? new LinkedHashMap<Object, Object>() : null;
		ICell cell = (ICell) get(primarySource, baseListener, context, ICell.class);
		sources.put(this, cell != null ? getSource(context, cycleCheck, samplesCache, cell, primarySource) : null);
		if (hasAutoSources)
			sourceCells.put(this, cell);
		List<ViewSource> srcs = this.getChildren(ViewSource.class);
		for (int i = 0; i < srcs.size(); i++) {
			ViewSource vsrc = srcs.get(i);
			// Null or disabled ViewSource children get no map entry at all, not even a null one.
			if (vsrc != null && vsrc.enabled) {
				cell = (ICell) get(vsrc.reference, baseListener, context, ICell.class);
				sources.put(vsrc.hasName() ? vsrc.getName() : vsrc, getSource(context, cycleCheck, samplesCache, cell, vsrc.reference));
				if (hasAutoSources)
					sourceCells.put(vsrc, cell);
			}
		}
		if (hasAutoSources)
			sources = descriptor.updateAutoSources((Map) sourceCells, sources, autoCell -> {
				return getSource(context, cycleCheck, samplesCache, autoCell, null);
			});
		return sources;
	}

	/**
	 * Record cells give the reader for their record signal. A view signal referenced with an hid
	 * is asked for that hid; any other view tree cell is asked plainly. Any other cell, or null,
	 * gives null. The casts assume the view interfaces are implemented by this class.
	 */
	private IReadableSamples getSource(IContext context, HashSet<AbstractViewTreeCell> cycleCheck, ISamplesCache samplesCache, ICell cell, String reference) {
		IReadableSamples source = null;
		if (cell instanceof IRecord.RecordCell && cell instanceof ISignalProvider) {
			RecordSignal signal = ((ISignalProvider) cell).getSignal();
			source = getSignalSource(context, samplesCache, signal);
		} else if (cell instanceof IView.Signal && IHierarchicalSamples.hasHid(reference)) {
			String sourceHid = IHierarchicalSamples.hid(reference);
			source = ((AbstractViewTreeCell) cell).getSamples(context, sourceHid, cycleCheck);
		} else if (cell instanceof IView.TreeCell)
			source = ((AbstractViewTreeCell) cell).getSamples(context, null, cycleCheck);
		return source;
	}

	/**
	 * Cached per signal object. On a miss, the earlier reader is kept if update(signal) returns
	 * zero or more; otherwise a new packed-samples reader is created, and the result is stored. A
	 * null signal gives null.
	 */
	private IReadableSamples getSignalSource(IContext context, ISamplesCache samplesCache, RecordSignal signal) {
		IReadableSamples source = samplesCache != null && signal != null ? samplesCache.getSamples(signal, false) : null;
		if (source == null && signal != null) {
			IReadableSamples current = samplesCache != null ? samplesCache.getSamples(signal, true) : null;
			if (current instanceof ISamplesReader && ((ISamplesReader) current).update(signal) >= 0)
				source = current;
			else
				source = PackedSamples.createReader(signal);
			if (samplesCache != null)
				samplesCache.putSamples(signal, source);
		}
		return source;
	}

	/**
	 * A missing descriptor, or a descriptor returning null, falls back to a NoneProcessor of type
	 * 1. When the cache mode is 2, the current processor is kept if update(sources) returns zero
	 * or more. Otherwise the descriptor rebuilds from current, the fragment, the view URI, name,
	 * description, tags, sources and induceProperties.
	 */
	private ISamplesProcessor updateProducer(ISamplesCache samplesCache, ISamplesProcessorDescriptor descriptor, String fragment, ISamplesProcessor current,
			Map<Object, IReadableSamples> sources) {
		if (descriptor == null)
			return updateNoneProducer(samplesCache, current, sources, 1);
		ISamplesProcessor samples = null;
		if (samplesCache != null && samplesCache.getMode() == 2 && current instanceof ISamplesProcessor && current.update(sources) >= 0)
			samples = current;
		else
			samples = descriptor.update(current, fragment, getCellUri(getContainer(View.class), "view"), getName(), description, tags, sources,
					induceProperties, 3);
		if (samples == null)
			samples = updateNoneProducer(samplesCache, current, sources, 1);
		return samples;
	}

	/**
	 * Keeps the current processor when it is a NoneProcessor whose type is 1. Otherwise a new one
	 * is made around the given sources with the requested type.
	 */
	private ISamplesProcessor updateNoneProducer(ISamplesCache samplesCache, ISamplesProcessor current, Map<Object, IReadableSamples> sources, int type) {
		ISamplesProcessor samples = null;
		if (current instanceof NoneProcessor && ((NoneProcessor) current).getType() == 1)
			samples = current;
		else
			samples = new NoneProcessor(null, null, null, null, null, null, sources, null, type);
		return samples;
	}

	@Override
	public int getColorIdx() {
		return colorIdx;
	}

	/**
	 * Order: an explicit colorIdx, then a color other than -1 from the characteristic's display
	 * information, then RecordSignal's default. Example: colorIdx -1 and display color 3 gives 3.
	 */
	public int getColorIdx(ISamplesCharacteristic samplesCharacteristic) {
		if (colorIdx >= 0)
			return colorIdx;
		if (samplesCharacteristic instanceof ISamplesDisplayInformation && ((ISamplesDisplayInformation) samplesCharacteristic).getColorIdx() != -1)
			return ((ISamplesDisplayInformation) samplesCharacteristic).getColorIdx();
		return RecordSignal.getDefaultColorIdx(samplesCharacteristic);
	}

	/**
	 * Uses the plain getPaintStyle, so with no diagram set this is null even when a default
	 * diagram would apply.
	 */
	@Override
	public String getValueColumnFormat() {
		ITlkPaintTree.PaintStyle paintStyle = getPaintStyle();
		return paintStyle != null ? paintStyle.getValueColumnFormat() : null;
	}

	@Override
	public int getPreferedHeight(ITlkPaintTree.PaintStyle paintStyle) {
		if (preferedHeight == -1)
			return ImpulseRegistry.diagrams.getDefaultHeight(paintStyle);
		return preferedHeight;
	}

	@Override
	public int getPreferedCombine() {
		return combine;
	}

	/**
	 * Null when no diagram is set or the field holds nothing but a fragment; the
	 * characteristic-aware overload is needed to get a default.
	 */
	@Override
	public ITlkPaintTree.PaintStyle getPaintStyle() {
		if (Utils.isEmpty(diagram) || Utils.isEmpty(IElement.purgeFragment(diagram)))
			return null;
		if (latestPaintStyle == null || !latestPaintStyle.equals(diagram, diagramProperties))
			latestPaintStyle = new PropertyPaintStyle(diagram, diagramProperties);
		return latestPaintStyle;
	}

	/**
	 * With no diagram base id, a paint style from the characteristic's display information wins.
	 * Otherwise the registry's default diagram id is used, with any fragment from this.diagram
	 * grafted onto it so the configuration still applies. The latestPaintStyle cache is shared
	 * with the no-argument overload.
	 */
	public ITlkPaintTree.PaintStyle getPaintStyle(ISamplesCharacteristic samplesCharacteristic) {
		String diagram = this.diagram;
		if (Utils.isEmpty(diagram) || Utils.isEmpty(IElement.purgeFragment(diagram))) {
			if (samplesCharacteristic == null)
				return null;
			if (samplesCharacteristic instanceof ISamplesDisplayInformation && ((ISamplesDisplayInformation) samplesCharacteristic).getPaintStyle() != null)
				return ((ISamplesDisplayInformation) samplesCharacteristic).getPaintStyle();
			diagram = ImpulseRegistry.diagrams.getDefaultId(samplesCharacteristic);
			if (IElement.hasFragment(this.diagram))
				diagram = IElement.getFragmentUri(diagram, IElement.getFragment(this.diagram));
			if (diagram == null)
				return null;
		}
		if (latestPaintStyle == null || !latestPaintStyle.equals(diagram, diagramProperties))
			latestPaintStyle = new PropertyPaintStyle(diagram, diagramProperties);
		return latestPaintStyle;
	}

	/**
	 * Returns the given style when it already shows the default diagram without properties, so
	 * callers can keep one instance across calls.
	 */
	public static ITlkPaintTree.PaintStyle getDefaultPaintStyle(ISamplesCharacteristic samplesCharacteristic, ITlkPaintTree.PaintStyle latestPaintStyle) {
		if (samplesCharacteristic == null)
			return null;
		String diagram = ImpulseRegistry.diagrams.getDefaultId(samplesCharacteristic);
		if (diagram == null)
			return null;
		if (latestPaintStyle instanceof PropertyPaintStyle && ((PropertyPaintStyle) latestPaintStyle).equals(diagram, null))
			return latestPaintStyle;
		return new PropertyPaintStyle(diagram, null);
	}

	public static ITlkControlProvider getControls() {
		return new Controls(AbstractViewTreeCell.class);
	}

	/**
	 * Builds the cell editor: general fields, then a color selector, then an optional induce
	 * section (producer, its configuration, primary source, additional sources table, producer
	 * properties), then a visualisation section. The composite fields are kept so the
	 * configuration callbacks can show or hide them; setting fillInducer to false skips the induce
	 * section.
	 */
	static protected class Controls extends AbstractSignalControlProvider {

		boolean fillInducer = true;

		ITlkComposite induceProducer;
		ITlkComposite induceProducerConfiguration;
		ITlkComposite induceAdditionalSources;
		ITlkComposite induceProperties;
		ITlkComposite diagramConfiguration;
		ITlkComposite diagramProperties;

		public Controls(Class<? extends ICell> clazz) {
			super(clazz);
		}

		/**
		 * Gives the Record of the document shown by the enclosing record viewer. It is null when
		 * there is no such part, or when its element is missing, unbound or not a document.
		 */
		private Record getRecord() {
			ITlkPart part = (ITlkPart) editor().getContainer(IRecordViewer.class);
			IElement element = part != null ? part.getElement() : null;
			if (element == null || !element.isBound() || !element.isDocument())
				return null;
			return (Record) element.asDocument().getCell(Record.class);
		}

		/**
		 * The first entry has a null id and stands for Default or None. Signal tabs accept
		 * processors with capability 2 or 8 but not 1; otherwise capability 1 or 4 is required.
		 * Locked processors still appear, as plain information entries with a marked label instead
		 * of the descriptor itself.
		 */
		public IGroupedInformations<? extends IGroupedInformation, IInformationGroup> getProducerformation(boolean signalTab) {
			GroupedInformations all = new GroupedInformations();
			all.add(new GroupedInformation(IGroupedInformations.DEFAULT_GROUP, null, new String[] { signalTab ? I18n.General_Default : I18n.General_None, null }));
			Collection<ISamplesProcessorDescriptor> all2 = (Collection<ISamplesProcessorDescriptor>) (Collection) ImpulseRegistry.processors.getAllEnabled();
			for (ISamplesProcessorDescriptor p : all2) {
				if (signalTab) {
					if (!p.supports(2, null) && !p.supports(8, null) || p.supports(1, null))
						continue;
				} else {
					if (!p.supports(1, null) && !p.supports(4, null))
						continue;
				}
				if (ImpulseLicense.isFeatureLocked("de.brariro.impulse.featureDomain.productions", "de.brariro.impulse.feature.default", p.getId())) {
					all.add(new GroupedInformation(p.getGroups(), p.getId(), new String[] { "\uD83D\uDD12 " + p.getLabel(), p.getIconId(), p.getDescription(), null }));
				} else
					all.add(p);
			}
			return (IGroupedInformations) all;
		}

		/**
		 * Starts with a Default entry of null id, followed by every registered diagram, not just
		 * enabled ones.
		 */
		public IGroupedInformations<? extends IGroupedInformation, IInformationGroup> getDiagramInformation() {
			GroupedInformations all = new GroupedInformations();
			all.add(new GroupedInformation(IGroupedInformations.DEFAULT_GROUP, null, new String[] { I18n.General_Default, null }));
			Collection<IDiagramDescriptor> all2 = (Collection<IDiagramDescriptor>) (Collection) ImpulseRegistry.diagrams.getAll();
			for (IDiagramDescriptor p : all2)
				all.add(p);
			return (IGroupedInformations) all;
		}

		/**
		 * Returns the processor, serializer, diagram, formatter and color preference elements.
		 */
		protected List<IElement> getElementsToListen() {
			return Elements.getElements(ImpulsePreferences.processorPreferences, ImpulsePreferences.serializerPreferences, ImpulsePreferences.diagramPreferences,
					ImpulsePreferences.formatterPreferences, ImpulsePreferences.colorPreferences);
		}

		/**
		 * The order decides the on-screen layout. The callbacks below read the composite fields
		 * when they run, not when they are created, so they refer to controls assigned further
		 * down.
		 */
		public boolean fillThis() {
			fillNameDescriptionEnableIconGroupHelp(false, false, true, true, true, true, false);
			fillHid();
			fillColorSelector(container(), field("colorIdx"), cols(), 1, true, "de.brariro.impulse.color.signal.", 32, null);
			if (this.fillInducer) {
				Object lt1 = tlk().lt(2, 10);
				Object lt3 = tlk().lt(cols(), 10);
				ITlkExpandable expandable = tlk().addExpandable(container(), new ExpandableController(editor(), "dialog.plot.induce", true), lt1, cols(), 0,
						new String[] { I18n.View_Signal_Induce, null, I18n.View_Signal_Induce_Description, helpURL(I18n.View_Signal_Induce_HelpFragment) });
				IGroupedInformations<? extends IGroupedInformation, ? extends IInformationGroup> info = getProducerformation(false);
				this.induceProducer = fillInformationSelector(expandable, fieldSource("induceProducer"), 2, 1, info, I18n.View_Signal_InduceNoProcessor, null,
						defaultOnEdit, defaultOnClear, new String[] { I18n.SamplesProcessor_Producer, null, I18n.SamplesProcessor_Producer_Description,
								I18n.SamplesProcessor_Producer_HelpURL });

				// After the configuration changes, the preference for the selected id is looked
				// up. It shows additional sources for capability 16, the configuration selector
				// for 4096, and the property folder for 8192 when original is null, then reflows
				// the layout.
				this.induceProducerConfiguration = fillInformationConfigurationSelector(expandable, fieldSource("induceProducer"), 2, 1, info,
						I18n.View_Signal_InduceNoProcessorConfig, (controller, event, original, configuration) -> {
							IRegistryObject.Preference preference = getSelectorPreference(controller.getValueAsString(), info, null);
							showControl(preference instanceof ISupports && ((ISupports) preference).supports(16, null), induceAdditionalSources);
							showControl(preference instanceof ISupports && ((ISupports) preference).supports(4096, null),
									induceProducerConfiguration);
							showControl(preference instanceof ISupports && ((ISupports) preference).supports(8192, null) && original == null,
									induceProperties);
							tlk().reflow();
						}, defaultOnEdit, defaultOnClear,
						new String[] { I18n.SamplesProcessor_ProducerConfiguration, null, I18n.SamplesProcessor_ProducerConfiguration_Description,
								I18n.SamplesProcessor_ProducerConfiguration_HelpURL });

				// Offers the same two bases baseListener resolves: the record (null base) and the
				// view ("view").
				Map<Object, String> origins = new LinkedHashMap<Object, String>();
				origins.put(I18n.Record_Record, null);
				origins.put(I18n.View_View, "view");
				// A dropped samples provider contributes its samples URI as the reference; any
				// other dropped data gives null.
				AbstractControlProvider.DropHandler dropHandler = (cell, data) -> data instanceof ISamplesProvider ? ((ISamplesProvider) data).getSamplesUri() : null;
				fillUriSelector(expandable, new FieldSource(null, field("primarySource")), baseListener, origins, false,
						(IContext) editor().getContainer(IRecordViewer.class), ISamplesProvider.FolderCell.class, ISamplesProvider.Cell.class, 2, 33554433,
						I18n.General_Serializer_NoSerializer, null, defaultOnEdit, defaultOnClear, dropHandler,
						new String[] { I18n.View_Signal_PrimarySource, null, I18n.View_Signal_PrimarySource_Description, I18n.View_Signal_PrimarySource_HelpURL });

				this.induceAdditionalSources = tlk().addComposite(expandable, null, 2, 2, 1,
						new String[] { I18n.View_Signal_AdditionalSources, null, I18n.View_Signal_AdditionalSources_Description, I18n.View_Signal_AdditionalSources_HelpURL });
				// Table of ViewSource children. The icon shown for a row is the icon of the cell
				// its reference resolves to, falling back to the default when that reference
				// resolves to nothing.
				IController additionalSources = tlk().addTable(induceAdditionalSources, new CellTableController(editor(), "reference") {

					@Override
					protected String getIconId(int columnIdx, ICell cell) {
						if (cell instanceof ViewSource) {
							ICell source = Controls.this.getTarget(((ViewSource) cell).reference, cell, baseListener,
									(IContext) Controls.this.editor().getContainer(IRecordViewer.class), null);
							if (source != null)
								return source.getIconId();
						}
						return super.getIconId(columnIdx, cell);
					}
				}//
						.initCells(ViewSource.class)//
						.initCheckSource("enabled")//
						.initColumnDataSources(false, "reference", "getName", "description")//
						.initLead("s", 40, 1), tlk().ld(1, 524288, 0), 1117794, null, null,
						new String[] { I18n.General_Source, I18n.General_Name, I18n.General_Description });
				// Button bar with the edit buttons for the table; the drop support added after it
				// lets items be dropped onto the table.
				ITlkComposite sb = tlk().addComposite(induceAdditionalSources, null, 1, tlk().ld(1, 4, -1, 128, -1), 0, new String[] { null, null });
				CommandButtonController.addEditDefaultButtons(tlk(), sb, editor(), additionalSources, true, false, false, true, false, true);
				additionalSources.initDropSupport(7, null);

				this.induceProperties = fillPropertyTabFolder(expandable, field("induceProperties"), lt3, 2, 8 * 1024 * 1024, new String[] {});
			}
			ITlkExpandable expandable = tlk().addExpandable(container(), new ExpandableController(editor(), "dialog.plot.visualisation", true), 2, cols(), 0,
					new String[] { I18n.View_Signal_Visualize, null, I18n.View_Signal_Visualize_Description, helpURL(I18n.View_Signal_Visualize_HelpFragment) });
			tlk().addSpace(expandable, tlk().ld(1, 4, 10));
			tlk().addSpace(expandable, 1);
			IGroupedInformations<? extends IGroupedInformation, ? extends IInformationGroup> info = getDiagramInformation();
			fillInformationSelector(expandable, fieldSource("diagram"), 2, 1, info, I18n.View_Signal_VisualizeNoDiagram, null, defaultOnEdit, defaultOnClear,
					new String[] { I18n.Diagram_Diagram, null, I18n.Diagram_Diagram_Description, I18n.Diagram_Diagram_HelpURL });

			// Shows the diagram configuration selector for capability 32, and the diagram property
			// folder for capability 2 when original is null.
			this.diagramConfiguration = fillInformationConfigurationSelector(expandable, fieldSource("diagram"), 2, 1, info, I18n.View_Signal_VisualizeNoDiagramConfig,
					(controller, event, original, configuration) -> {
						showControl(configuration instanceof ISupports && ((ISupports) configuration).supports(32, null),
								diagramConfiguration);
						showControl(configuration instanceof ISupports && ((ISupports) configuration).supports(2, null) && original == null,
								diagramProperties);
						tlk().reflow();
					}, defaultOnEdit, defaultOnClear,
					new String[] { I18n.Diagram_DiagramConfiguration, null, I18n.Diagram_DiagramConfiguration_Description, I18n.Diagram_DiagramConfiguration_HelpURL });
			// Items: Inherit, then at least seven axis entries. They are named after the View's
			// Axis children where present, else a generic label with the index. Example: with two
			// Axis children you get their two names, then generic labels for indexes 2 to 6.
			tlk().addCombo(expandable, new ComboController(editor(), field("axisIdx")) {

				@Override
				public void populate() {
					IView.View view = !getCells().isEmpty() ? (IView.View) ((ICell) getCells().get(0)).getContainer(IView.View.class) : null;
					@SuppressWarnings("unchecked")
					List<IView.Axis> axis = view != null ? (List<IView.Axis>) view.getChildren(IView.Axis.class) : Collections.EMPTY_LIST;
					addItem(I18n.General_Inherit, AXIS_INHERIT);
					for (int i = 0; i < Math.max(7, axis.size()); i++)
						addItem(axis.size() > i ? axis.get(i).getName() : I18n.View_Axis + " " + i, i);
				}
			}, 2, 1);
			// Only two labels are listed, for none and previous.
			tlk().addCombo(expandable, new ComboController(editor(), field("combine"), new String[] { I18n.View_Signal_CombineNone, I18n.View_Signal_CombinePrevious }),
					2, 1);
			this.diagramProperties = fillPropertyTabFolder(expandable, field("diagramProperties"), cols(), 2, 8 * 1024 * 1024, new String[] {});
			return true;
		}

		/**
		 * Called by fillThis right after the general fields; it adds nothing here.
		 */
		protected void fillHid() {

		}
	}

	/**
	 * Static holders read through FieldAnnotation, giving each annotated field its label,
	 * description and help text.
	 */
	static class colorIdx {
		public static final String label = I18n.General_Color;
		public static final String description = I18n.General_Color;
	}

	static class axisIdx {
		public static final String label = I18n.View_Signal_Axis;
		public static final String description = I18n.View_Signal_Axis_Description;
		public static final String helpURL = I18n.View_Signal_Axis_HelpURL;
	}

	static class combine {
		public static final String label = I18n.View_Signal_Combine;
		public static final String description = I18n.View_Signal_Combine_Description;
		public static final String helpURL = I18n.View_Signal_Combine_HelpURL;
	}

	static class primarySource {
		public static final String label = I18n.View_Signal_PrimarySource;
		public static final String description = I18n.View_Signal_PrimarySource_Description;
		public static final String helpURL = I18n.View_Signal_PrimarySource_HelpURL;
	}

	static class induceProducer {
		public static final String label = I18n.SamplesProcessor_Producer;
		public static final String description = I18n.SamplesProcessor_Producer_Description;
		public static final String helpURL = I18n.SamplesProcessor_Producer_HelpURL;
	}

	static class induceProperties {
		public static final String label = I18n.SamplesProcessor_Properties;
		public static final String description = I18n.SamplesProcessor_Properties_Description;
		public static final String helpURL = I18n.SamplesProcessor_Producer_HelpURL;
		/**
		 * The editor model for induceProperties comes from the descriptor registered under the
		 * producer value; with no matching descriptor there is none.
		 */
		public static IPropertyModel propertyModel(ITlkPart part, ICell cell) {
			String producer = cell instanceof AbstractViewTreeCell ? ((AbstractViewTreeCell) cell).induceProducer : null;
			ISamplesProcessorDescriptor samplesProcessorDescriptor = ImpulseRegistry.processors.get(producer);
			if (samplesProcessorDescriptor != null)
				return samplesProcessorDescriptor.getPropertyModel(cell, "induceProperties");
			return null;
		}
	}

	static class diagram_ {

		public static final String label = I18n.Diagram_Diagram;
		public static final String description = I18n.Diagram_Diagram_Description;
		public static final String helpURL = I18n.Diagram_Diagram_HelpURL;

		/**
		 * The default diagram is the registry default for the cell's samples, resolved in the
		 * part's context. It is null when the part has no context or the cell is not a view tree
		 * cell.
		 */
		public static Object defaultValue(ITlkPart part, ICell cell) {
			IContext context = part != null ? (IContext) part.getContainer(IContext.class) : null;
			return cell instanceof AbstractViewTreeCell && context != null ? ImpulseRegistry.diagrams.getDefaultId(((AbstractViewTreeCell) cell).getSamples(context)) : null;
		}
	}

	static class diagramProperties {
		public static final String label = I18n.Diagram_Properties;
		public static final String description = I18n.Diagram_Properties_Description;
		public static final String helpURL = I18n.Diagram_Diagram_HelpURL;

		/**
		 * An empty diagram field falls back to the default diagram id, so properties can be edited
		 * before a diagram is chosen explicitly.
		 */
		public static IPropertyModel propertyModel(ITlkPart part, ICell cell) {
			String diagram = cell instanceof AbstractViewTreeCell ? ((AbstractViewTreeCell) cell).diagram : null;
			if (Utils.isEmpty(diagram))
				diagram = Utils.toString(diagram_.defaultValue(part, cell));
			IDiagramDescriptor diagramDescriptor = ImpulseRegistry.diagrams.get(diagram);
			if (diagramDescriptor != null)
				return diagramDescriptor.getPropertyModel(cell, "diagram");
			return null;
		}
	}
}
