/*
 * Resolves diagram descriptors by id with the fragment stripped. It also creates the paint planner
 * named by a row's paint style and picks a default diagram id for a sample characteristic. In
 * shadow mode with preferences present, ids that are not valid element names resolve to preference
 * descriptors instead of registered ones.
 */
package de.brariro.impulse.painttree.diagrams;

import de.brariro.impulse.painttree.ITlkPaintTree;
import de.brariro.impulse.painttree.ITlkPaintTreeRow;
import de.brariro.impulse.painttree.plan.IPlan;
import de.brariro.impulse.samples.ISamplesCharacteristic;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.registry.AbstractRegisteredDescriptors;

public class DiagramDescriptors extends AbstractRegisteredDescriptors<IDiagramDescriptor,IDiagram> {

	public DiagramDescriptors() {
		super("de.brariro.impulse.base.diagram", DiagramDescriptor.class, true,false,new String[]{"diagram"});
	}
	
	@Override
	public IDiagramDescriptor get(String id) {
		String plainId=IElement.purgeFragment(id);
		if (preferences!=null && shadowMode && !IElement.isValidName(plainId))
			return preferences.get(plainId, IDiagramDescriptor.Preference.class);
		return super.get(plainId);
	}
	
	public IPlan.IPaintPlanner<? extends ITlkPaintTreeRow> create(ITlkPaintTreeRow plotTree) {
		ITlkPaintTree.PaintStyle ps = plotTree.getPaintStyle();
		// A missing style or an unknown diagram id yields null instead of a planner.
		IDiagramDescriptor d = ps != null ? get(IElement.purgeFragment(ps.getDiagram())) : null;
		return d!=null ? d.newInstance(plotTree) : null;
	}

	public IDiagramDescriptor getDefault(ISamplesCharacteristic characteristic) {
		String def = getDefaultId(characteristic);
		return def!=null ? get(def) : null;
	}
	
	public  String getDefaultId(ISamplesCharacteristic characteristic) {
		if (characteristic==null) return null;
		// map the main sample type to the id of its default diagram
		int m = characteristic.getSampleMainType();
		String d = "de.brariro.impulse.diagram.vector";
		// For example, main type 7 tagged gantt gives the gantt diagram and untagged gives table.
		// Main type 5 needs scale 1 for logic, otherwise it falls back to vector like any
		// unmatched type.
		if (m == 5 && characteristic.getScale()==1) 
			d = "de.brariro.impulse.diagram.logic";
		else if (m == 3) 
			d = "de.brariro.impulse.diagram.line";
		else if (m == 1 || m == 8) {
			if (characteristic.hasTag("gantt")) 
				d = "de.brariro.impulse.diagram.gantt";
			else 
				d = "de.brariro.impulse.diagram.event";
		} else if (m == 7) {
			if (characteristic.hasTag("gantt")) 
				d = "de.brariro.impulse.diagram.gantt";
			else 
				d = "de.brariro.impulse.diagram.table";
		} else if (m == 6 && characteristic.hasTag("image")) 
					d = "de.brariro.impulse.diagram.image";
		
		return d;
	}

	/**
	 * A null style, or any type other than 6 or 8, returns -1.
	 */
	public  int  getDefaultHeight(ITlkPaintTree.PaintStyle ps) {
		if (ps==null) return -1;
		// fixed default heights for some paint style types, -1 for none
		if (ps.getType() == 6)
			return 80;
			else if (ps.getType() == 8)
				return 120;
		return -1;
	}
}
