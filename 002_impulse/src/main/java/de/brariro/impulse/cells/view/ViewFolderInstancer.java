/*
 * Builds view folders, either by the default route or, for a source-bound copy, by mirroring a
 * list of record elements. forSource makes that copy only when every element is a record scope or
 * signal cell; create then turns each bound scope into a folder tree via createCellFromSource and
 * each bound signal into view signals through ViewSignalInstancer.
 */
package de.brariro.impulse.cells.view;

import de.brariro.impulse.cells.record.AbstractSignalProviderCell;
import de.brariro.impulse.cells.record.IRecord;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IBaseSourcedInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancerInformation;
import de.brariro.toolkits.pattern.information.IInformationGroup;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;

import java.util.ArrayList;
import java.util.List;

@RegistryAnnotation(annotation = ViewFolderInstancer.Annotation.class)
public class ViewFolderInstancer extends AbstractDefaultInstancer implements IBaseSourcedInstancer {

	private List<? extends IElement> sources;

	public ViewFolderInstancer() {
	}

	public ViewFolderInstancer(ViewFolderInstancer source, List<? extends IElement> sources) {
		super(source);
		this.sources = sources;
	}

	@Override
	public List<ICell> create(String name, ICell root) {
		// Only a copy made by forSource has sources; for those, unbound elements and elements of
		// other kinds add no cell, so the list may be empty.
		if (sources != null) {
			List<ICell> cells = new ArrayList<ICell>();

			for (IElement source : sources) {
				if (source.isBound() && source.isCell(IRecord.ScopeCell.class)) {
					ICell cell = createCellFromSource((IRecord.ScopeCell) source.asCell());
					if (cell != null) {
						cells.add(cell);
					}
				} else if (source.isBound() && source.isCell(IRecord.SignalCell.class)) {
					ViewSignalInstancer.createCellsFromSignalSource((AbstractSignalProviderCell) source.asCell(IRecord.SignalCell.class), cells, false);
				}
			}
			return cells;
		}
		return super.create(name, root);
	}

	/**
	 * Recursive: a scope holding a nested scope and one signal yields a folder with a subfolder
	 * and a view signal, while other child kinds are skipped. Returns null for a null source or
	 * when no ViewFolder instance can be made.
	 */
	public static ICell createCellFromSource(IRecord.ScopeCell source) {
		if (source == null) {
			return null;
		}
		ViewFolder viewfolder = (ViewFolder) Elements.cells.newInstance(ViewFolder.Annotation.id);
		if (viewfolder != null) {
			viewfolder.setName(source.getName());
			viewfolder.description = source.getDescription();
			// The URI is taken relative to the containing record; other scope implementations
			// leave primarySource null.
			viewfolder.primarySource = source instanceof AbstractSignalProviderCell ? ((AbstractSignalProviderCell) source)
					.getCellUri(((AbstractSignalProviderCell) source).getContainer(IRecord.Record.class), null) : null;
			for (ICell child : (List<ICell>) (List) source.getChildren()) {
				if (child instanceof IRecord.ScopeCell) {
					ICell childCell = createCellFromSource((IRecord.ScopeCell) child);
					if (childCell != null) {
						viewfolder.addChild(childCell);
					}
				} else if (child instanceof IRecord.SignalCell) {
					List<ICell> cells = new ArrayList<ICell>();
					ViewSignalInstancer.createCellsFromSignalSource((AbstractSignalProviderCell) child, cells, false);
					for (ICell cell : cells) {
						viewfolder.addChild(cell);
					}
				}
			}
			return viewfolder;
		}

		return null;
	}

	public boolean supportsSources(int kind) {
		// Only the lowest bit of kind is tested: kind 1 or 3 passes, kind 2 does not.
		return (kind & 1) != 0;
	}

	public IInstancer<IInstancerInformation, IInformationGroup> forSource(int kind, Object source) {
		if (supportsSources(kind) && source instanceof List<?>) {
			for (Object o : (List<?>) source) {
				// One foreign element rejects the whole list, while an empty list is accepted.
				if (!(o instanceof IRecord.ScopeCell || o instanceof IRecord.SignalCell)) {
					return null;
				}
			}
			return new ViewFolderInstancer(this, (List<? extends IElement>) source);
		}
		return null;
	}

	static class Annotation {
		public final static String id = "de.brariro.instancer.view.folder";
		public final static String cellType = ViewFolder.Annotation.id;
	}

}
