/*
 * A paint style that carries a diagram's property tables. On construction it looks up the
 * diagram's registry descriptor and takes that descriptor's default properties. For a diagram id
 * with a fragment, it also takes the matching configuration's properties, then lets the descriptor
 * extract style settings into it. equals(String, String[][]) repeats that lookup to decide whether
 * an existing style already matches a diagram and property set.
 */
package de.brariro.impulse.painttree.diagrams;

import de.brariro.impulse.ImpulseRegistry;
import de.brariro.impulse.painttree.plan.SimplePaintStyle;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.registry.IRegistryObject;

public class PropertyPaintStyle extends SimplePaintStyle {
	
	public String[][] defaultProperties;
	public String[][] properties;
	public boolean extracted;
	
	public PropertyPaintStyle() {
		super();
	}
	
	/**
	 * Copies array references only, so the copy shares both property tables with the original.
	 */
	public PropertyPaintStyle(PropertyPaintStyle s) {
		super(s);
		this.defaultProperties=s.defaultProperties;
		this.properties=s.properties;
		this.extracted=s.extracted;
	}
	
	/**
	 * The passed properties are replaced when the fragment names an existing configuration. With
	 * no registered descriptor, defaultProperties stays null and extracted stays false.
	 */
	public PropertyPaintStyle(String diagram, String[][] properties) {
		super();
		this.diagram=diagram;
		this.properties=properties;
		IDiagramDescriptor d = ImpulseRegistry.diagrams.get(diagram);
		if (d!=null) {
			IRegistryObject.Preference preferences = d.getPreferences();
			if (preferences!=null) {
				defaultProperties = preferences.getProperties();
				if (IElement.hasFragment(diagram)) {
					IRegistryObject.Configuration c = preferences.getConfiguration(IElement.getFragment(diagram));
					if (c!=null) {
						this.properties = c.getProperties();
					}
				}
			}
			this.extracted = d.extractStyles(this);
		}
	}

	@Override
	public SimplePaintStyle clone() {
		return new PropertyPaintStyle(this);
	}
	
	/**
	 * The extracted flag takes no part in equality.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PropertyPaintStyle) {
			PropertyPaintStyle j = (PropertyPaintStyle) obj;
			if (!super.equals(obj)) return false;
			if (!Utils.equals(this.properties,j.properties)) return false;
			if (!Utils.equals(this.defaultProperties,j.defaultProperties)) return false;
			return true;
		} else
			return false;
	}
	
	public boolean equals(String diagram, String[][] properties) {
		if (!Utils.equals(this.diagram, diagram)) return false;
		
		IDiagramDescriptor d = ImpulseRegistry.diagrams.get(diagram);
		IRegistryObject.Preference preferences = d!=null?d.getPreferences():null;
		if (preferences!=null) {
			if (!Utils.equals(this.defaultProperties,preferences.getProperties())) return false;
			if (IElement.hasFragment(diagram)) {
				IRegistryObject.Configuration c = preferences.getConfiguration(IElement.getFragment(diagram));
				// As in the constructor, an existing configuration's properties decide the match,
				// and the passed properties are ignored.
				if (c!=null)
					return Utils.equals(this.properties,c.getProperties());
			} 
		}
			
		if (!Utils.equals(this.properties,properties)) return false;
		return true;
	}

}
