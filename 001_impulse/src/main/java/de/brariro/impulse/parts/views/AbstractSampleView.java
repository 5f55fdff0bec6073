package de.brariro.impulse.parts.views;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.cell.parts.AbstractSampleAttribute;
import de.brariro.impulse.cell.parts.AbstractSampleViewConfiguration;
import de.brariro.impulse.parts.IRecordViewer;
import de.brariro.impulse.parts.IRecordViewerChild;
import de.brariro.impulse.parts.IRecordViewerChildListener;
import de.brariro.impulse.provider.IContextSamplesProvider;
import de.brariro.impulse.provider.ISamplesProvider;
import de.brariro.impulse.provider.SamplePosition;
import de.brariro.impulse.samples.IMemberDescriptor;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.attachments.AttachedLabel;
import de.brariro.impulse.samples.attachments.AttachedRelation;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.ui.i18n.I18n;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.threading.IExecutable;
import de.brariro.toolkits.ui.handler.ICommandHandler;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.part.ITlkPartDescriptor;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;
import de.brariro.toolkits.ui.tlk.TLK;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A view of the samples selected in its record viewer: it follows the viewer's selection (the
 * input) and cursor (the position), and shows the attributes (rows or columns) of its active
 * configuration that apply to the input.
 */
public abstract class AbstractSampleView<T extends AbstractSampleAttribute> implements IRecordViewerChild, IRecordViewerChildListener, ITlkPartContainer, ICommandHandler {

	protected final TLK tlk = new TLK(this);
	protected Object mainLayoutData;
	protected IRecordViewer recordViewer;
	/** The shown attributes by name, in configuration order. */
	protected Map<String, T> attributes = new LinkedHashMap<>();
	/** The samples of the selected providers, and the provider of each. */
	protected List<IReadableSamples> readers = new ArrayList<>();
	protected Map<IReadableSamples, ISamplesProvider> inputBySamples = new HashMap<>();
	/** The merged and the filtered input, when there are; the samples the view reads. */
	protected IReadableSamples merged, filtered, readable;
	protected SamplePosition position;
	protected boolean showGroups, inputChanged = true, presentationChanged, presentationApplied;
	/** Moves the viewer's cursor to the position of this view. */
	protected final IExecutable delayedSelectionChanged = p -> {
		if (recordViewer != null && position != null && position.domainValue != null)
			recordViewer.moveActiveCursor(position.domainValue, this);
	};
	Object container;
	boolean open;

	public AbstractSampleView(ITlkPartContainer parent, int style) {
		container = parent;
		recordViewer = parent instanceof IRecordViewer ? (IRecordViewer) parent : null;
	}

	public AbstractSampleView(ITlkPartContainer.ITlkPartSession parent, int style) {
	}

	public AbstractSampleView() {
	}

	@Override
	public abstract AbstractSampleViewConfiguration getActiveConfiguration();

	@Override
	public abstract String getConfigurationCellType();

	@Override
	@SuppressWarnings("unchecked")
	public <R> R getContainer() {
		return (R) container;
	}

	public ITlkPart editor() {
		return this;
	}

	public TLK tlk() {
		return tlk;
	}

	/**
	 * Builds the controls, listens to the record viewer and shows its input. The part preference
	 * gets its Default configuration when it has none.
	 */
	public void open() {
		ITlkPartDescriptor.Preference p = getPreferences();
		if (p != null && p.getConfiguration(I18n.General_Default) == null)
			p.addChild(Elements.cells.newInstance(getConfigurationCellType())).setName(I18n.General_Default);
		createControls(tlk.root);
		open = true;
		if (recordViewer != null)
			recordViewer.addChildListener(this);
		updateControllers(null);
	}

	protected void createControls(Object parent) {
	}

	/** The preference of this part (below the part preferences), or null. */
	public ITlkPartDescriptor.Preference getPreferences() {
		Object p = ImpulsePreferences.partPreferences.getChild(getId());
		return p instanceof ITlkPartDescriptor.Preference ? (ITlkPartDescriptor.Preference) p : null;
	}

	public IRegistryObject.Configuration getConfiguration(String id) {
		ITlkPartDescriptor.Preference p = getPreferences();
		return p != null ? p.getConfiguration(id) : null;
	}

	public boolean isVisible() {
		return open;
	}

	/** True while there are samples to show. */
	public boolean isValid() {
		return readable != null;
	}

	/** Groups are shown whenever the input has some. */
	protected boolean getEnableGroups() {
		return true;
	}

	/** True when the viewer's cursor follows this view. */
	protected boolean getSelectionSync() {
		return recordViewer != null;
	}

	/** True when one (all) of the input samples has groups. */
	protected boolean detectGroups(boolean all) {
		for (IReadableSamples r : readers)
			if ((r.getGroups() > 0) != all)
				return !all;
		return all && !readers.isEmpty();
	}

	/** Takes the samples of the viewer's selected providers as input. */
	protected void applyInput() {
		inputChanged = false;
		readers.clear();
		inputBySamples.clear();
		for (ISamplesProvider p : recordViewer != null ? recordViewer.getSelectedSamplesProvider() : new ArrayList<ISamplesProvider>()) {
			IReadableSamples s = p instanceof IContextSamplesProvider ? ((IContextSamplesProvider) p).getSamples(recordViewer) : p.getSamples();
			if (s != null && !inputBySamples.containsKey(s)) {
				readers.add(s);
				inputBySamples.put(s, p);
			}
		}
		if (position == null && recordViewer != null)
			position = new SamplePosition(null, recordViewer.getActiveCursorPosition(), 0, 0);
		applyFilter();
		readable = filtered != null ? filtered : merged != null ? merged : readers.size() == 1 ? readers.get(0) : null;
		presentationChanged = true;
	}

	/** Sets merged and filtered for the input; this view merges and filters none. */
	protected void applyFilter() {
		merged = null;
		filtered = null;
	}

	/** The pointer index of a position in the read samples: a group index when groups are shown. */
	protected int positionToIndex(SamplePosition p) {
		if (readable == null || p == null || p.domainValue == null)
			return -1;
		int i = readable.indexAt(p.domainValue);
		return showGroups && i >= 0 ? readable.groupAt(i) : i;
	}

	protected SamplePosition index2Position(int i) {
		int idx = showGroups ? readable.indexAtGroup(i) : i;
		return new SamplePosition(inputBySamples.get(readable), readable.positionAt(idx), 0, idx);
	}

	/** The attributes of the active configuration that apply to the input, member rows added. */
	protected Map<String, T> selectReasonableAttributes() {
		AbstractSampleViewConfiguration c = getActiveConfiguration();
		Set<String> sources = new HashSet<>();
		for (IReadableSamples r : readers)
			for (IMemberDescriptor m : r.getMemberDescriptors())
				if (!m.isHidden() && m.getPath() != null) {
					c.assertMember("." + m.getPath(), m.getLabel(), m.getDescription(), m.getPath(), 0);
					sources.add(m.getPath());
				}
		return c.selectReasonableAttributes(detectGroups(false), readers.size() > 1, false, showGroups, false, false, false, false, sources);
	}

	/** Drops the attributes that do not apply to the input and the sample at the position. */
	protected Map<String, T> selectVisibleAttributes(Map<String, T> map) {
		boolean labels = false, relations = false, members = false;
		int i = readable != null && position != null && position.domainValue != null ? readable.indexAt(position.domainValue) : -1;
		List<IAttachment> l = i >= 0 ? readable.attachmentsAt(i) : null;
		for (IAttachment a : l != null ? l : new ArrayList<IAttachment>()) {
			labels |= a instanceof AttachedLabel;
			relations |= a instanceof AttachedRelation;
		}
		for (IReadableSamples r : readers)
			members |= !r.getMemberDescriptors().isEmpty();
		return getActiveConfiguration().selectVisibleAttributes(detectGroups(false), readers.size() > 1, !showGroups, members, showGroups, labels, relations,
				i >= 0 && readable.isTaggedAt(i), map);
	}

	/** The names of the attributes that apply to the input. */
	public Collection<String> getReasonableItems() {
		return selectReasonableAttributes().keySet();
	}

	/** Shows the pointed sample again. */
	protected void updatePresentation() {
		updateControllers(null);
	}

	/** Applies a changed presentation, then updates the controls. */
	protected void updateControllers(IElementEvent event) {
		if (!isVisible())
			return;
		if (inputChanged)
			applyInput();
		if (presentationChanged) {
			attributes = selectVisibleAttributes(selectReasonableAttributes());
			presentationChanged = false;
			presentationApplied = true;
		}
		if (event != null)
			tlk.update(event);
		else
			tlk.refresh();
		presentationApplied = false;
	}

	protected void recordViewerPositionChanged(SamplePosition newPosition) {
		position = newPosition;
	}

	@Override
	public void positionChanged(SamplePosition position, ITlkPart source) {
		if (source != this)
			recordViewerPositionChanged(position);
	}

	@Override
	public void selectionChanged(List<Object> selection, ITlkPart source) {
		inputChanged = true;
		updateControllers(null);
	}

	@Override
	public void contentChanged(ITlkPart source) {
		inputChanged = true;
		updateControllers(null);
	}

	@Override
	public Object command(String commandId, String menuId, String elementId, int mode, Object data) {
		return null;
	}
}
