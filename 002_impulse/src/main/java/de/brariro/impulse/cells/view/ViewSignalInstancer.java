/*
 * Creates view signal cells in three modes: the default route of the base instancer, a copy bound
 * to an editor controller, and a copy bound to a list of sources. The controller copy offers one
 * extra entry per record signal cell of the edited document under a record group, with ids made of
 * the RECORD prefix and the cell URI; create later strips that prefix to look the signal up again.
 * The sourced copy turns record signal cells and samples providers into ViewSignal cells. The
 * static createCellsFromSignalSource is shared with ViewFolderInstancer.
 */
package de.brariro.impulse.cells.view;

import de.brariro.impulse.cells.record.AbstractSignalProviderCell;
import de.brariro.impulse.cells.record.IRecord;
import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.painttree.ITlkPaintTreeRow;
import de.brariro.impulse.provider.ISamplesProvider;
import de.brariro.impulse.samples.ISamplesCharacteristic;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IDocument;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.BaseInstancerInformation;
import de.brariro.toolkits.pattern.element.instancer.IBaseContextInstancer;
import de.brariro.toolkits.pattern.element.instancer.IBaseSourcedInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancerInformation;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.information.InformationGroup;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.part.editor.ITlkEditor;

import java.util.ArrayList;
import java.util.List;

@RegistryAnnotation(annotation = ViewSignalInstancer.Annotation.class)
public class ViewSignalInstancer extends AbstractDefaultInstancer implements IBaseContextInstancer, IBaseSourcedInstancer {

	/**
	 * Prefix that marks ids standing for record signal cells; containsId, getDialogId and create
	 * all test for it.
	 */
	protected final static String RECORD = "record";

	protected final static InformationGroup RECORD_GROUP = new InformationGroup(RECORD, I18n.Record_Record, I18n.Record_Record_IconId, I18n.Record_Record_Description, I18n.Record_Record_HelpURL);

	private List<? extends Object> sources;
	private IController context;

	public ViewSignalInstancer() {
	}

	protected ViewSignalInstancer(ViewSignalInstancer source, IController context) {
		super(source);
		this.context = context;
		// The default entry is added first, ahead of the record entries.
		this.informations.add(new BaseInstancerInformation(this, getDefaultGroup(), getDefaultId(), getLabel(), null, getDescription()));

		ITlkEditor editor = (ITlkEditor) context.getPart(ITlkEditor.class);
		IDocument document = editor != null ? editor.getDocument() : null;
		ICell cell = document != null ? document.getCell() : null;

		this.groups.add(RECORD_GROUP);

		// Without an editor, document or bound cell, only the default entry and the record group
		// with no entries are offered.
		if (cell != null && cell.isBound()) {
			List<IRecord.SignalCell> list = cell.getTribe(false, IRecord.SignalCell.class);
			int c = 0;
			for (ICell sources : list) {
				this.informations.add(new BaseInstancerInformation(ViewSignalInstancer.this, RECORD_GROUP, RECORD + sources.getCellUri(), sources.getName(), sources.getIconId(), sources
						.getDescription()));
				// The test runs after each add with the old count, so at most 102 record entries
				// are listed.
				if (c++ > 100) {
					break;
				}
			}
		}
	}

	public ViewSignalInstancer(ViewSignalInstancer source, List<? extends Object> sources) {
		super(source);
		this.sources = sources;
	}

	@Override
	public boolean containsId(String id) {
		// Any id with the record prefix is claimed, even one that names no existing cell.
		return super.containsId(id) || id.startsWith(RECORD);
	}

	public final String getDialogId(String id) {
		if (id.startsWith(RECORD)) {
			// Record entries open no dialog; the cell is built directly from the signal.
			return null;
		}
		return super.getDialogId(id);
	}

	@Override
	public List<ICell> create(String name, ICell root) {
		List<ICell> list = new ArrayList<ICell>();
		// Sources take precedence over a context; each source yields at most one cell, and sources
		// of other kinds are skipped.
		if (sources != null) {
			for (Object source : sources) {
				IElement element = Elements.getElement(source);
				if (element != null && element.isBound() && element.isCell(IRecord.SignalCell.class)) {
					createCellsFromSignalSource((IRecord.SignalCell) element.asCell(IRecord.SignalCell.class), list, false);
				} else if (source instanceof ISamplesProvider) {
					createCellsFromSamplesProvider((ISamplesProvider) source, list);
				}
			}
			return list;
		} else if (context != null) {
			ITlkEditor editor = (ITlkEditor) context.getPart(ITlkEditor.class);
			IDocument document = editor != null ? editor.getDocument() : null;
			ICell cell = document != null ? document.getCell() : null;
			if (cell != null && cell.isBound()) {
				if (name.startsWith(RECORD)) {
					// The rest after the prefix is the cell URI stored when the entry was listed;
					// an unknown URI gives an empty list.
					IRecord.SignalCell record = (IRecord.SignalCell) cell.get(name.substring(RECORD.length()), IRecord.SignalCell.class);
					if (record != null) {
						createCellsFromSignalSource(record, list, false);
					}
					return list;
				}
			}
		}
		// Reached for names without the prefix, for an unusable context, or when neither sources
		// nor context are set.
		return super.create(name, root);
	}

	public static boolean createCellsFromAutoTemplate(ISamplesCharacteristic source, List<ICell> result, boolean ignoreSecretCells) {
		// Returns false in every case, so callers always go on to build a plain ViewSignal.
		return false;
	}

	public static boolean createCellsFromSignalSource(ISamplesCharacteristic source, List<ICell> list, boolean ignoreSecretCells) {
		if (source == null) {
			return false;
		}

		if (createCellsFromAutoTemplate(source, list, ignoreSecretCells)) {
			return true;
		}

		ViewSignal viewSignal = (ViewSignal) Elements.cells.newInstance(ViewSignal.Annotation.id);
		if (viewSignal != null && source != null) {
			// The cell joins the list before its fields are set, and true means one cell was
			// added.
			list.add(viewSignal);
			viewSignal.setName(source.getLabel());
			viewSignal.description = source.getDescription();
			// For a record provider cell the URI is relative to its containing record; other
			// sources give null.
			viewSignal.primarySource = source instanceof AbstractSignalProviderCell ? ((AbstractSignalProviderCell) source)
					.getCellUri(((AbstractSignalProviderCell) source).getContainer(IRecord.Record.class), null) : null;
			return true;
		}

		return false;
	}

	private boolean createCellsFromSamplesProvider(ISamplesProvider source, List<ICell> list) {
		if (source == null) {
			return false;
		}

		ViewSignal viewSignal = (ViewSignal) Elements.cells.newInstance(ViewSignal.Annotation.id);
		if (viewSignal != null && source != null) {
			list.add(viewSignal);
			viewSignal.setName(source.getLabel());
			viewSignal.description = source.getDescription();
			// Here the source supplies its samples URI directly.
			viewSignal.primarySource = source.getSamplesUri();
		}

		return false;
	}

	public ViewSignalInstancer forContext(Object context) {
		if (context instanceof IController) {
			return new ViewSignalInstancer(this, (IController) context);
		}
		return null;
	}

	public boolean supportsSources(int kind) {
		return (kind & 3) != 0;
	}

	public IInstancer<IInstancerInformation, IInformationGroup> forSource(int kind, Object source) {
		// Kind 1 needs every element to be a record signal cell.
		if (kind == 1 && source instanceof List<?>) {
			for (Object o : (List<?>) source) {
				if (!(o instanceof IRecord.SignalCell)) {
					return null;
				}
			}
			return new ViewSignalInstancer(this, (List<?>) source);
		} else if (kind == 2 && source instanceof List<?>) {
			for (Object o : (List<?>) source) {
				// Kind 2 accepts only paint tree rows whose data is not a cell; any other element
				// rejects the whole list.
				if ((o instanceof ITlkPaintTreeRow && !(((ITlkPaintTreeRow) o).getData() instanceof ICell))) {
					continue;
				}
				return null;
			}
			return new ViewSignalInstancer(this, (List<?>) source);
		}
		return null;
	}

	static class Annotation {
		public final static String id = "de.brariro.instancer.view.signal";
		public final static String cellType = ViewSignal.Annotation.id;
	}

}
