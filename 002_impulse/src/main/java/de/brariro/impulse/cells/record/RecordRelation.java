/*
 * Models a graph edge between two cells whose URIs are stored in the strings source and target.
 * getEdgeSource and getEdgeTarget resolve those URIs on each call with baseListener.
 * getReferencedSignal first asks the base class and then falls back to the target, following
 * chains of reference cells with a set that guards against cycles. Controls adds drop-enabled URI
 * selectors for both ends and drops section 4, and the instancer clears the name of relations
 * created under a parent.
 */
package de.brariro.impulse.cells.record;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.provider.ISamplesProvider;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.controller.base.CellGraphController;
import de.brariro.toolkits.ui.controller.source.FieldSource;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Links a source record cell to a target record cell.
 * The referenced signal is resolved through the target.
 */
@CellAnnotation(annotation = RecordRelation.Annotation.class ,dynamicChildren = {})
public class RecordRelation extends AbstractSignalReferenceCell implements IRecord.Relation, CellGraphController.IGraphCell.Edge {

	// URI of the edge's start cell, resolved by getEdgeSource; the selector can fill it from a
	// dropped samples provider's URI.
	@FieldAnnotation(annotation = source.class) public String source;
	// URI of the edge's end cell; besides getEdgeTarget, getReferencedSignal uses it to find the
	// signal.
	@FieldAnnotation(annotation = target.class) public String target;
	
	/* ================================================= base methods ===================================================== */
	
	@Override public String getLabel() {
		return super.getLabel();
	}

	public ICell getEdgeSource() {
		// Resolved on every call, so a changed URI is reflected without any cached result here.
		return get(source, baseListener, null, null);
	}
	
	public ICell getEdgeTarget() {
		return get(target, baseListener, null, null);
	}
	
	@Override public RecordSignal getReferencedSignal(HashSet<AbstractSignalReferenceCell> cycleCells) {
		RecordSignal refed = super.getReferencedSignal(cycleCells);
		if (refed !=null) return refed;
		// A relation already in the set is part of the current lookup chain, so returning null
		// ends a loop such as A targeting B while B targets A.
		if (cycleCells !=null && cycleCells.contains(this)) return null;
		// The target is resolved restricted to record cells.
		IRecord.RecordCell cell = (IRecord.RecordCell) get(target, baseListener, null, IRecord.RecordCell.class);
		// A signal target ends the search; a relation whose target is itself gives null without
		// recursing.
		if (cell instanceof RecordSignal) return (RecordSignal) cell;
		else if (cell == this) return null;
		else if (cell instanceof AbstractSignalReferenceCell) {
			// The set is created on the first hop and this relation is added before recursing; for
			// A→B→A, B's lookup reaches A with {A, B}, and A returns null at the cycle check.
			if (cycleCells ==null) cycleCells = new HashSet<>();
			cycleCells.add(this);
			RecordSignal sig = ((AbstractSignalReferenceCell)cell).getReferencedSignal(cycleCells);
			// Removed after the call so the set holds only the current chain, and a later lookup
			// that passes through this relation on another path is not mistaken for a cycle.
			cycleCells.remove(this);
			return sig;
		}
		// Any other target, or none at all, references no signal.
		return null;
	}
	
	
	/* ================================================= controls =======================================================*/

	public static ITlkControlProvider getControls() {
		return new Controls(RecordRelation.class);
	}

	
	
	protected static class Controls extends AbstractSignalReferenceCell.Controls {
		
		public Controls(Class<? extends ICell> type) {
			super(type);
		}

		@Override public void fillSection2() {
			super.fillSection2();
			
			// source / target
			Map<String, ICell> cells = new LinkedHashMap<>();
			// Putting the empty key first (LinkedHashMap keeps insertion order) gives both
			// selectors a leading no-selection entry.
			cells.put("", null);
			AbstractControlProvider.DropHandler dropHandler = (c,dropped) -> {
							// Turns a dropped samples provider into its samples URI; any other
							// dropped object yields null.
							return dropped instanceof ISamplesProvider ? ((ISamplesProvider)dropped).getSamplesUri() : null;
						};
			// Both selectors share the cell map, listener, flags and drop handler, and differ only
			// in their field and texts.
			fillUriSelector(container(), new FieldSource<ICell,String>(null,field("source")),  baseListener, cells, false, null, ISamplesProvider.FolderCell.class, ISamplesProvider.Cell.class,
							cols(), 33554433, I18n.Record_RelationSource_NoSourceSelected, null, defaultOnEdit, defaultOnClear, dropHandler,new String[] {I18n.Record_RelationSource,null,I18n.Record_RelationSource_Description});
			fillUriSelector(container(), new FieldSource<ICell,String>(null,field("target")),  baseListener, cells, false, null, ISamplesProvider.FolderCell.class, ISamplesProvider.Cell.class,
					cols(), 33554433, I18n.Record_RelationTarget_NoTargetSelected, null, defaultOnEdit, defaultOnClear, dropHandler,new String[] {I18n.Record_RelationTarget,null,I18n.Record_RelationTarget_Description});
		}

		/**
		 * Empty so the base fourth section is not shown for relations.
		 */
		@Override public void fillSection4() {}
	}

	/* ================================================= annotations ===================================================== */
	
	static class target {
		public static final String label = I18n.Record_RelationTarget;
		public static final String description = I18n.Record_RelationTarget_Description;
	}
	
	static class source {
		public static final String label = I18n.Record_RelationSource;
		public static final String description = I18n.Record_RelationSource_Description;
	}

	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	static public class Instancer extends AbstractDefaultInstancer {

		@Override protected void initOne(String cellType, ICell cell, ICell parent) {
			super.initOne(cellType,cell,parent);
			// Relations created under a parent start with no name.
			if (parent !=null) cell.setName(null);
		}

		
		static class Annotation {
			public static final String id = "de.brariro.instancer.record.relation";
			public static final String cellType = "record.relation";
		}
	}
	
	static class Annotation {
		public static final String id = "record.relation";
		public static final String label = I18n.Record_Relation;
		public static final String description = I18n.Record_Relation_Description;
		public static final String iconId = I18n.Record_Relation_IconId;
		public static final String helpURL = I18n.Record_Relation_HelpURL;
		@SuppressWarnings("unchecked") public static final Class<? extends IInstancer>[] instancer = new Class[] {Instancer.class};
	}
	
}
