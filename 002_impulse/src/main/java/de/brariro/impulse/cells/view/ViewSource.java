/*
 * Defines a cell that stores a reference string and resolves it to another cell through its cell
 * container. Its Controls class edits that reference with a URI selector. Its Instancer creates
 * one such cell per samples provider when it is built for a list of providers, and otherwise falls
 * back to the default creation. The nested Annotation links the cell to that Instancer.
 */
package de.brariro.impulse.cells.view;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.parts.IRecordViewer;
import de.brariro.impulse.provider.ISamplesProvider;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@CellAnnotation(annotation=ViewSource.Annotation.class)
public class ViewSource extends IconEnableDescriptionCell implements IView.Source {

	/**
	 * Filled by Instancer.create from a provider's samples URI, or bound to the editor through the
	 * field name "reference" in Controls.
	 */
	public String reference;

	/**
	 * Asks the containing cell to look up the reference with the view signal listener; returns
	 * null when this cell has no container, and the cast to T is unchecked.
	 */
	public <T extends ICell> T getReference(IContext baseContext, Class<T> type) {
		ICell container = getCellContainer();
		return container != null ? (T) container.get(reference, ViewSignal.baseListener, baseContext, type) : null;
	}

	public static ITlkControlProvider getControls() {
		return new Controls(ViewSource.class);
	}

	protected static class Controls extends AbstractControlProvider {

		public Controls(Class<? extends ICell> cellClass) {
			super(cellClass);
		}

		@Override
		public boolean fillThis() {
			fillNameDescriptionEnableIconGroupHelp(true, false, true, true, false,false,false);
			// A LinkedHashMap keeps insertion order, so the Record entry (mapped to null) stays
			// ahead of the "view" entry in the selector.
			Map<Object, String> references = new LinkedHashMap<Object, String>();
			references.put(I18n.Record_Record, null);
			references.put(I18n.View_View, "view");
			// The selector writes into this cell's "reference" field, and its context is the
			// editor's IRecordViewer container.
			fillUriSelector(container(), new FieldSource(null, field("reference")), ViewSignal.baseListener, references, true, (IContext) editor().getContainer(IRecordViewer.class), ISamplesProvider.FolderCell.class,
					ISamplesProvider.Cell.class, cols(), 33554433, I18n.General_Serializer_NoSerializer, null, defaultOnEdit, defaultOnClear, null, new String[] { I18n.View_Source_Source, null,
							I18n.View_Source_Source_Description, I18n.View_Source_Source_HelpURL });
			return true;
		}
	}

	@RegistryAnnotation(annotation=Instancer.Annotation.class)
	public static class Instancer extends AbstractDefaultInstancer implements IBaseSourcedInstancer {
		
		/**
		 * Null for an instancer made with the no-argument constructor; only the copy constructor
		 * used by forSource sets it.
		 */
		private List<ISamplesProvider> sources;

		public Instancer() {
			super();
		}
		
		public Instancer(Instancer instancer, List<ISamplesProvider> sources) {
			super(instancer);
			this.sources = sources;
		}
		
		@Override
		public List<ICell> create(String cellType, ICell factory) {
			if (this.sources != null) {
				List<ICell> list = new ArrayList<ICell>();
				for (ISamplesProvider source : this.sources) {
					// Inside Instancer, Annotation means Instancer.Annotation, whose cellType
					// equals ViewSource.Annotation.id, so this builds a "view.source" cell.
					ViewSource viewRef = (ViewSource) Elements.cells.newInstance(Annotation.cellType);
					if (viewRef != null) {
						viewRef.setName(source.getLabel());
						viewRef.reference = source.getSamplesUri();
						list.add(viewRef);
					}
				}
				return list;
			}
			else
				return super.create(cellType, factory);
		}
		
		/**
		 * True when either of the two lowest bits is set: 1 and 2 give true, 4 gives false.
		 */
		public boolean supportsSources(int sources) {
			return (sources & 3) !=0;
		}
		
		@Override
		public IInstancer<IInstancerInformation, IInformationGroup> forSource(int sources, Object source) {
			if (supportsSources(sources) && source instanceof List) {
				List<?> list = (List<?>) source;
				for (Iterator<?> iterator = list.iterator(); iterator.hasNext();) {
					Object l = iterator.next();
					if (!(l instanceof ISamplesProvider))
						return null;
				}
				return new Instancer(this, (List<ISamplesProvider>) source);
			}
			return null;
		}
		
		static class Annotation {
			public static final String id = "de.brariro.instancer.view.source"; //$NON-NLS-1$
			public static final String cellType = ViewSource.Annotation.id;
		}
	}

	/**
	 * Registration metadata for the cell; the instancer array makes Instancer available for
	 * creating it.
	 */
	static class Annotation {

		public static final String id = "view.source";

		public static final String label = I18n.View_Source;

		public static final String description = I18n.View_Source_Description;

		public static final String iconId = I18n.View_Source_IconId;

		public static final String helpURL = I18n.View_Source_HelpURL;

		public static final Class<? extends IInstancer>[] instancer = new Class[] { Instancer.class };
	}
}
