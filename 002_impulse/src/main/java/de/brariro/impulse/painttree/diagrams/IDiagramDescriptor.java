/*
 * Describes one registered diagram kind: it creates IDiagram instances for a paint-tree row and
 * fills a PropertyPaintStyle from its own settings. Nested interfaces combine it with the
 * registry's preference, multiton and singleton variants.
 */
package de.brariro.impulse.painttree.diagrams;

import de.brariro.impulse.painttree.ITlkPaintTreeRow;
import de.brariro.impulse.painttree.ITlkPaintTreeSamples;
import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;

public interface IDiagramDescriptor extends IRegistryDescriptor<IDiagram> {

	/**
	 * Hands the inherited newInstance the parameter types IDiagramDescriptor and
	 * ITlkPaintTreeSamples, with this descriptor and the row as the matching arguments.
	 */
	public default IDiagram newInstance(ITlkPaintTreeRow row) {
		return (IDiagram) newInstance(new Class[]{IDiagramDescriptor.class,ITlkPaintTreeSamples.class}, new Object[]{this,row});
	}

	public interface Preference extends IDiagramDescriptor, IRegistryDescriptor.Preference<IDiagram> {}
	
	public interface Configuration extends IRegistryDescriptor.Configuration {}

	public interface MultitonPreference extends Preference, IDiagramDescriptor, IRegistryDescriptor.MultitonPreference<IDiagram>{}

	public interface SingletonPreference extends Preference, IDiagramDescriptor, IRegistryDescriptor.SingletonPreference<IDiagram>{}

	/**
	 * Called by the PropertyPaintStyle constructor; its result is stored as the style's extracted
	 * flag.
	 */
	boolean extractStyles(PropertyPaintStyle style);

}
