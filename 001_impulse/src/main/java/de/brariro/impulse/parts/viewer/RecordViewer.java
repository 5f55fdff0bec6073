package de.brariro.impulse.parts.viewer;

import de.brariro.impulse.ImpulsePreferences;
import de.brariro.impulse.cell.parts.RecordViewerConfiguration;
import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.cells.view.IView;
import de.brariro.impulse.cells.view.View;
import de.brariro.impulse.parts.IImpulsePart;
import de.brariro.impulse.parts.IRecordViewer;
import de.brariro.impulse.parts.IRecordViewerChildListener;
import de.brariro.impulse.provider.ISamplesCache;
import de.brariro.impulse.provider.ISamplesContext;
import de.brariro.impulse.provider.ISamplesProvider;
import de.brariro.impulse.provider.ISignalContext;
import de.brariro.impulse.provider.SamplePosition;
import de.brariro.impulse.provider.SamplesCache;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.ui.i18n.I18n;
import de.brariro.toolkits.pattern.element.Document;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.element.IDocument;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.instancer.IBaseContextInstancer;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.pattern.element.serializer.ISerializerDescriptor;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.pattern.threading.Progress;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;
import de.brariro.toolkits.ui.tlk.TLK;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The record viewer: a record file, read by the chosen reader (hint reader.atempt, else the
 * reader that applies best) and shown with its view. Its controls are the reader panel; it runs
 * the reload and run commands and keeps the cursor, the selection and the highlights.
 */
@RegistryAnnotation(annotation = RecordViewer.Annotation.class)
public class RecordViewer implements IRecordViewer, ISignalContext, ISamplesContext, ITlkPartContainer {

	static final String RELOAD = "de.brariro.impulse.commands.record.reload", RUN = "de.brariro.impulse.commands.record.run";

	final TLK tlk = new TLK(this);
	RecordDocument baseElement;
	IView.View view;
	DomainValue cursor;
	/** The selected signals; the last highlighted uri or relation and the uri made visible. */
	public final List<ISamplesProvider> selection = new ArrayList<>();
	public Object highlighted;
	public String visible;
	final List<IRecordViewerChildListener> listeners = new ArrayList<>();
	final Map<String, Object> data = new HashMap<>();
	final ISamplesCache cache = new SamplesCache();
	final RecordViewerConfiguration defaultConfiguration = new RecordViewerConfiguration();

	/**
	 * Opens the file with the reader of the id (a fragment names its configuration), else with the
	 * one that applies best; false when no reader read it.
	 */
	public boolean open(File file, String reader) {
		baseElement = new RecordDocument(file);
		baseElement.setHint("reader.atempt", reader);
		new RecordViewerProvider(this).fill(tlk, this, tlk.root, 4);
		return reload();
	}

	/**
	 * Reads the record again, shows its view (the view of the preferences named after the record,
	 * else a new default view of all its signals) and updates the controls; false without record.
	 */
	boolean reload() {
		cache.clear();
		baseElement.load(true, null);
		if (getRecord() != null) {
			ICell v = ImpulsePreferences.viewPreferences.getChildByName(View.Instancer.configurationNameForRecord(baseElement), IView.View.class);
			if (v == null)
				v = ((IBaseContextInstancer) Elements.instancers.get("de.brariro.instancer.view")).forContext(new AbstractController(this, null) {
				}).createOne("allHierarchical", ImpulsePreferences.viewPreferences);
			setView((IView.View) v);
		}
		finallyUpdateControls();
		return getRecord() != null;
	}

	/** Runs the record's active cells, or the one of the uri given as data. */
	void run(Object uri) {
		for (IRecord.ActiveRecordCell c : getRecord().getTribe(false, IRecord.ActiveRecordCell.class))
			if (uri == null || uri.equals(c.getCellUri())) {
				Progress p = new Progress(c.getName());
				c.clean(p);
				c.execute(p);
			}
		cache.clear();
		for (IRecordViewerChildListener l : new ArrayList<>(listeners))
			l.contentChanged(this);
		finallyUpdateControls();
	}

	@Override
	public Object command(String commandId, String menuId, String elementId, int mode, Object data) {
		boolean known = RELOAD.equals(commandId) || RUN.equals(commandId) && getRecord() != null;
		if (mode == 1 || !known)
			return known && baseElement != null && baseElement.isBound();
		if (RELOAD.equals(commandId))
			reload();
		else
			run(data);
		return null;
	}

	public void finallyUpdateControls() {
		tlk.refresh();
	}

	public TLK tlk() {
		return tlk;
	}

	@Override
	public IDocument getDocument() {
		return baseElement;
	}

	@Override
	public IElement getElement() {
		return baseElement;
	}

	@Override
	public IRecord.Record getRecord() {
		return baseElement != null ? baseElement.getCell(IRecord.Record.class) : null;
	}

	@Override
	public ICell getSamplesRoot() {
		return getRecord();
	}

	@Override
	public ISamplesCache getSamplesCache() {
		return cache;
	}

	@Override
	public IView.View getView() {
		return view;
	}

	@Override
	public void setView(IView.View view) {
		this.view = view;
		cache.clear();
		for (IRecordViewerChildListener l : new ArrayList<>(listeners))
			l.contentChanged(this);
	}

	@Override
	public <T> T getData(String key, Class<T> type) {
		Object d = data.get(key);
		return type.isInstance(d) ? type.cast(d) : null;
	}

	@Override
	public void addChildListener(IRecordViewerChildListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeChildListener(IRecordViewerChildListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void highlight(String uri) {
		highlighted = uri;
	}

	@Override
	public void highlight(ISamplesProvider provider, IAttachment.IAttachedRelation relation) {
		highlighted = relation;
	}

	@Override
	public void makeVisible(String uri, ITlkPart source) {
		visible = uri;
	}

	/** Sets the cursor and tells the child parts, the asking part among them. */
	@Override
	public void moveActiveCursor(DomainValue position, ITlkPart source) {
		cursor = position;
		for (IRecordViewerChildListener l : new ArrayList<>(listeners))
			l.positionChanged(new SamplePosition(null, position, 0, 0), source);
	}

	@Override
	public DomainValue getActiveCursorPosition() {
		return cursor;
	}

	@Override
	public List<ISamplesProvider> getSelectedSamplesProvider() {
		return selection;
	}

	/** The configuration named by the part preference's hint, else the default one. */
	@Override
	public IRegistryObject.Configuration getActiveConfiguration() {
		ICell p = ImpulsePreferences.partPreferences.getChild(getId());
		Object c = p instanceof IRegistryObject.Preference ? ((IRegistryObject.Preference) p).getConfiguration(p.getHint(getId(), I18n.General_Default)) : null;
		return c instanceof RecordViewerConfiguration ? (RecordViewerConfiguration) c : defaultConfiguration;
	}

	@Override
	public String getConfigurationCellType() {
		return RecordViewerConfiguration.TYPE;
	}

	public static boolean supports(Object type, Object subType) {
		return Integer.valueOf(IImpulsePart.SUPPORT_CONFIGURATION).equals(type) && RecordViewerConfiguration.TYPE.equals(subType);
	}

	/**
	 * The record file; loading reads it with the reader of the hint reader.atempt, else with the
	 * one that applies best to its name and head, and keeps the reader's cover.
	 */
	class RecordDocument extends Document {
		ICover cover;

		RecordDocument(File file) {
			super(file.toURI().toString(), file);
		}

		public boolean isResourceValid() {
			return ((File) getResource()).canRead();
		}

		public ICover getCover() {
			return cover;
		}

		@Override
		protected ICell read(IProgress progress) throws Exception {
			String attempt = getHint("reader.atempt");
			if (attempt == null)
				try (InputStream in = getResourceStream(progress)) {
					ISerializerDescriptor best = Elements.serializers.getApplicable(getName(), in.readNBytes(4096));
					attempt = best != null ? best.getId() : null;
				}
			setHint("reader.atempted", IElement.purgeFragment(attempt));
			ICellSerializer.ICellReader reader = attempt != null ? Elements.serializers.newInstance(attempt, getName(), null, "record", null, getResourceStream(progress)) : null;
			cover = reader != null ? reader.run(new Progress(getName()), null, 0) : null;
			if (cover != null)
				setHint("reader.used", cover.getSerializer());
			return cover != null ? cover.getCell() : null;
		}
	}

	static class Annotation {
		public static final String id = "de.brariro.impulse.editor.record";
	}
}
