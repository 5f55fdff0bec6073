/*
 * Describes one registered diagram type and reaches a static style helper on its implementation
 * class by reflection.
 */
package de.brariro.impulse.painttree.diagrams;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.IRegistry;
import de.brariro.toolkits.pattern.registry.RegistryDescriptor;

import java.lang.reflect.Method;

public class DiagramDescriptor extends RegistryDescriptor<IDiagram> implements IDiagramDescriptor {
	public DiagramDescriptor() {
		super();
	}
	
	@Override
	public boolean init(IRegistry registry) {
		if (!super.init(registry)) return false;
		return true;
	}
	
	@Override
	public boolean extractStyles(PropertyPaintStyle ps) {
		try {
			// getMethod throws rather than returning null when the method is absent, and the catch
			// turns that into false. The same happens for any invocation failure, including an
			// instance method called with a null target.
			Method method = clazz != null ? clazz.getMethod("extractStyles",PropertyPaintStyle.class ) : null;
			if (method==null) return false;
			// Only a Boolean TRUE result counts as success; null or any other return gives false.
			return Boolean.TRUE.equals(method.invoke(null,ps));
		} catch (Throwable e) {
			return false;			
		} 
	}
	
	public IPropertyModel getPropertyModel(ICell cell,Object registrationBundle) {
		return getPropertyModel(cell, registrationBundle, IDiagramDescriptor.class);
	}
}
