/*
 * Mirrors the ViewAxis children of a view cell onto axis items of a paint tree, creating,
 * disposing and updating them through the base synchronizer. It also restores and records which
 * axis and domain are active. synchronize stores the sync value, record and view, then runs the
 * base pass. initialize, called afterwards, picks the active axis either from the view's
 * ACTIVEAXIS hints or, failing that, from the first row whose samples have a known domain and a
 * non-empty range. The two listener methods write zoom and offset back as FACTOR./OFFSET. hints
 * per domain class, which add reads when it creates an axis item.
 */
package de.brariro.impulse.paint.controller;

import de.brariro.impulse.cells.view.ViewAxis;
import de.brariro.impulse.painttree.ITlkPaintTree;
import de.brariro.impulse.painttree.ITlkPaintTreeAxis;
import de.brariro.impulse.painttree.ITlkPaintTreeRow;
import de.brariro.impulse.painttree.ITlkPaintTreeSamples;
import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.impulse.samples.axis.IDomainAxis;
import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.synchronization.AbstractCell2ObjectSynchronizer;
import de.brariro.toolkits.ui.tlk.TLK;

import java.util.List;

/**
 * A synchronizer for axis items.
 * 
 *
 */
public class ViewerAxisItemSynchronizer extends
AbstractCell2ObjectSynchronizer<ITlkPaintTreeAxis> implements PaintTreeController.IAxisItemSynchronizer {


	private TLK tlk;

	private ITlkPaintTree paintTree;

	private int sync;

	private ICell record;

	private ICell view;
	
	/**
	 * Set when a different non-null view arrives; cleared once an active axis is chosen or an axis
	 * is changed, so initialize only acts until it succeeds.
	 */
	private boolean needToInitializeActiveAxis;
	

	public ViewerAxisItemSynchronizer(TLK tlk, ITlkPaintTree paintTree) {
		super(false, true, new Class[] { ViewAxis.class });
		this.tlk = tlk;
		this.paintTree = paintTree;
	}

	@Override
	public boolean synchronize(int sync, ICell record, ICell view) {
		this.sync = sync;
		// The flag is sticky: passing the same view again keeps a pending initialization, and
		// passing null never requests one.
		needToInitializeActiveAxis = needToInitializeActiveAxis || 
										 this.view != view && view != null;
		this.record = record;
		this.view = view;
		clearSynchronized();
		return this.synchronize(view, paintTree);
	}
	
	@Override
	public boolean initialize() {
		if (needToInitializeActiveAxis) {
		    ViewAxis activeAxis = (ViewAxis) view.getChild((String) view.getHint("ACTIVEAXIS", null), ViewAxis.class);
			String activeAxisDomain = (String) view.getHint("ACTIVEAXISDOMAIN", null);
			List<ITlkPaintTreeAxis> axisItems = paintTree.getAxisItems();
			List<ITlkPaintTreeRow> paintTreeItems = paintTree.getAllTreeItems();
			
			// With no axis items there is nothing to activate; the flag stays set, so a later call
			// retries.
			if (axisItems.isEmpty()) return false;
						
			if (activeAxis != null && activeAxisDomain != null) {
			for (ITlkPaintTreeAxis axi : paintTree.getAxisItems()) {
				// Matches by identity against the cell that add stored as each item's data.
				if (axi.getData() == activeAxis) {   // Hint if axis exists !
					paintTree.setActiveAxis(axi, activeAxisDomain);
					needToInitializeActiveAxis = false;
					return true;
				}
			}
			}
			// Find axis for domain ...
			for (ITlkPaintTreeRow item : paintTreeItems) {
				IReadableSamples samples = item instanceof ITlkPaintTreeSamples?((ITlkPaintTreeSamples) item).getSamples():null;
				if (samples != null) {
					IDomainBase base = samples.getDomainBase();
					// Requires a known domain base and start strictly below end; for example,
					// start 0 and end 100 qualifies, while start 5 and end 5 does not. The first
					// axis item is then activated for that domain and the full range is shown.
					if (base != DomainBases.Unknown && samples.getStartAsMultiple() < samples.getEndAsMultiple()) {
			 	    ITlkPaintTreeAxis axi = axisItems.get(0);
					paintTree.setActiveAxis(axi, base.getClazz());
					paintTree.showAll(true);
					needToInitializeActiveAxis = false;
					return true;
					}
				}
			}
		}
		// Also reached when no row qualifies, which leaves the flag set for the next call.
		return false;
	}
	

	@Override
	public void onActiveDomainAxisChanged(ITlkPaintTreeAxis treeAxis, IDomainAxis axis) {
		ViewAxis viewAxis = (ViewAxis) treeAxis.getData(ViewAxis.class);
		// Only bound view axes are written back. The active axis goes into the view's hints, and
		// zoom and offset go into the axis cell's hints, keyed by domain class.
		if (viewAxis != null && viewAxis.isBound() && axis instanceof IDomainAxis) {
			String domainClass = ((IDomainAxis)axis).getDomainClass();
  		view.setHint("ACTIVEAXIS", viewAxis.getName());
  		view.setHint("ACTIVEAXISDOMAIN", domainClass);
			viewAxis.setHint("FACTOR."+domainClass,String.valueOf(axis.getZoom()));
			viewAxis.setHint("OFFSET."+domainClass,String.valueOf(axis.getOffset()));
			needToInitializeActiveAxis = false;
		}
	}

	@Override
	public void onDomainAxisModified(ITlkPaintTreeAxis treeAxis, IDomainAxis axis) {
		ViewAxis viewAxis = (ViewAxis) treeAxis.getData(ViewAxis.class);
		if (viewAxis != null && viewAxis.isBound() && axis instanceof IDomainAxis) {
			String domainClass = ((IDomainAxis)axis).getDomainClass();
			viewAxis.setHint("FACTOR."+domainClass,String.valueOf(axis.getZoom()));
			viewAxis.setHint("OFFSET."+domainClass,String.valueOf(axis.getOffset()));
			needToInitializeActiveAxis = false;
		}
	}
	
	@Override
	protected Iterable<ITlkPaintTreeAxis> getTargetChildren(Object cell,
			Object target) {
		if (target instanceof ITlkPaintTree)
			return ((ITlkPaintTree) target).getAxisItems();
		else
			return EMPTY;
	}

	@Override
	protected boolean remove(ITlkPaintTreeAxis impl) {
		impl.dispose();
		return true;
	}

	@Override
	protected ITlkPaintTreeAxis add(ICell cell, Object target, int index) {
		// Targets other than a paint tree get no item.
		if (!(target instanceof ITlkPaintTree && cell instanceof ICell))
			return null;

		// The new axis item
		ITlkPaintTreeAxis impl = (ITlkPaintTreeAxis) paintTree.create(ITlkPaintTreeAxis.class, 0);

		// The corresponding cell
		impl.setData(cell);

		// Default type; sync later overwrites it with the cell's own type.
		impl.setType("Linear");
		
		if (cell.isBound()) {
			// Lets set the zoom and offset (if available ...)
			for (String cls : DomainBases.CLASSES) {
				// A domain class is applied only when both its factor and its offset parse to
				// non-null values.
				DomainValue zoom = DomainBases.parseDomainValue(cell.getHint("FACTOR."+cls),15);
				DomainValue offset = DomainBases.parseDomainValue(cell.getHint("OFFSET."+cls),15);
			  if (offset != null && zoom != null) {
			    impl.setZoom(cls, zoom);
			    impl.setOffset(cls, offset);
			  }
			}
		}
		
		return impl;
	}

	@Override
	protected boolean matches(ICell cell, ITlkPaintTreeAxis impl, int index) {
		return cell == impl.getData();
	}

	@Override
	public boolean sync(ICell cell, ITlkPaintTreeAxis impl, int index) {
		boolean update = super.sync(cell, impl, index);

		Object image = null;
		String text = "";
		int color = -1;
		String type = "Linear";

		if (cell instanceof ViewAxis) {
			ViewAxis samples = (ViewAxis) cell;
			color = samples.color;
			text = samples.getName();
			type = samples.type;
		} 

		// Non-short-circuit | makes every setter run even after one reports a change; the result
		// is true if any did. Cells that are not ViewAxis get empty text, color -1, no image and
		// Linear.
		return update |
				impl.setText(text) |
				impl.setColorIdx(color) |
				impl.setImage(image) |
				impl.setType(type);
	}

}
