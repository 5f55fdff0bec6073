package de.brariro.impulse.samples;

import de.brariro.toolkits.pattern.element.IElement;

import java.util.List;

/**
 * Interface that supports hierarchical samples structure with parent
 * {@link IReadableSamples} referencing children {@link IReadableSamples}. 
 * <p>
 * Hierarchy IDs (HID):<br>
 * Samples in a parent-child relation get a hierarchical ID (HID) to identify the location in a hierarchy.<br>
 * A HID consists of node segments separated by '.' and is carried in the fragment part of a URI.
 */
public interface IHierarchicalSamples extends IReadableSamples {
	
	/**
	 * Link key for HIDs as fragment part of the URI.
	 */
	final public static String LINK_KEY_HIERARCHICAL_ID = "hid";
	
	/**
	 * Declares no members and acts as a type only.
	 */
	public static interface IHierarchicalSamplesContext {

	}

	/**
	 * Test if this instance is parent of other {@link IHierarchicalSamples}.
	 * @return 'true' If there are hierarchical children.
	 */
	boolean hasChildren();

	/**
	 * Get a list of all hierarchical child instances.
	 * @return a list of all children
	 */
	List<IReadableSamples> getChildren() ;


	/**
	 * Get a sub sample using hierarchical ID
	 * @param hierarchicalId hierarchical ID
	 * @return a sub model or null
	 */
	IReadableSamples getSamples(String hierarchicalId);
	
	
    /** Concatenate a URI base with an HID.
     * If the base already has a fragment, the HID is appended with '.', otherwise with '#'.
     * @param base URI base
     * @param hid HID
     * @return concatenated URI
     */
    public static String uri(String base, String hid) {
    	// Example: base "a" and hid "x" give "a#x"; base "a#p" gives "a#p.x". A null base without
    	// a fragment becomes "#x".
    	return IElement.hasFragment(base) ? base+"."+hid : 	(base!=null?base:"")+"#"+hid;
    }  
    
    /**  Get the HID part from a URI (fragment slice 0).
     *
     * @param uri URI
     * @return fragment slice or null
     */
    public static String hid(String uri) {
        // A null uri returns null without consulting IElement. Otherwise the result is fragment
        // slice 0.
        return uri!=null? IElement.getFragmentSlice(uri,0):null;
    }  
    
    /** Test for the HID part in a URI (fragment slice 0).
     *
     * @param uri URI
     * @return true if fragment slice exists
     */
    public static boolean hasHid(String uri) {
        // A null uri is reported as having no HID.
        return uri!=null?IElement.hasFragmentSlice(uri,0):false;
    }       

    /** Split a hid string to components.
     *
     * @param hid string
     * @return component array
     */
    public static String[] split(String hid) {
        // split takes a regex, so the dot is escaped to split on literal '.'. Example: "a.b.c"
        // gives {"a","b","c"}. A null hid gives an empty array, not null.
        return hid!=null?hid.split("\\."):new String[0];
    }
    
    /** Get last hid segment of an uri.
     *
     * @param uri string
     * @return last component or null
     */
    public static String lastHidSegment(String uri) {
    	String hid = hid(uri);
    	if (hid!=null) {
    		String components[] = split(hid);
    		// The last component is the leaf node. Example: uri "f#a.b.c" yields "c".
    		return components[components.length-1];
    	}
    	// Reached when the uri is null or has no HID.
    	return null;
    }
    
}
