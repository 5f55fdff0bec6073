/*
 * Maps numeric values to text labels listed in the pattern and otherwise falls back to the value's
 * plain string form. A pattern such as "label" plus the separator plus "0:off,1:on" is parsed into
 * an id-to-label map and cached in labels under the full pattern. An Enumeration that carries a
 * label is replaced by that label before the lookup.
 */
package de.brariro.impulse.samples.formatter.base;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.formatter.ISamplesFormatter;
import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.AbstractRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;

import java.util.HashMap;
import java.util.Map;

@RegistryAnnotation(annotation = LabelFormatter.Annotation.class)
public class LabelFormatter extends AbstractRegistryObject implements ISamplesFormatter {

    public static final String FORMAT = "label";
 
    /**
     * Maps a full pattern to its parsed id-to-label map; entries are never cleared.
     */
    private Map<String,Map<Integer,String>> labels = new HashMap <> ();

    
    @Override
    public boolean supports(Object context, Object value) {

        if (context instanceof Integer){
            int type = (Integer) context;
            // Only contexts with no bit besides 0x2000 pass, so 0 and 0x2000 pass while 0x2001
            // fails.
            return type == (type & 0x2000);
        } if (context instanceof String){
            return ((String) context).equals(FORMAT) || ((String) context).startsWith(FORMAT+ IElement.PATH_SEPERATOR_CHAR);
        }
        return false;
    }

    public IPropertyModel getPropertyModel(ICell cell, Object context) {
    	return new PropertyModel();
    }

    
    @Override
    public String doFormat(Object value, String pattern) {

        // An Enumeration with a non-null label is swapped for that label before any lookup.
        if (value instanceof Enumeration && ((Enumeration) value).label!=null)
            value = ((Enumeration) value).label;
        
        Map<Integer,String> map = null;
        if (pattern!=null && pattern.length() > FORMAT.length()) {
            try {
                map = labels.get(pattern);
                if (map==null) {
                    String labelPattern = pattern.substring(FORMAT.length()+1);
                    map = new HashMap <> ();
                    // Entries are split on ',' and then on ':'. Only entries with exactly two
                    // parts and an id that parses to zero or more are kept, so "2" and "1:a:b" are
                    // skipped.
                    for (String s : labelPattern.split(","))
                    {
                        String [] s2 = s.split(":");
                        if (s2.length== 2) {
                            int id = Utils.parseInt(s2[0],-1);
                            if (id >= 0)
                               map.put(id,s2[1]);
                        }
                    }
                    
                    // The map is cached only when parsing finishes. If parsing throws, the empty
                    // catch leaves map holding the entries added so far for this call, and the
                    // next call parses the pattern again.
                    labels.put(pattern, map);
                }
            } catch (Throwable t) {
                
            }
        }        
        
        if (map != null) {
            // With the map above, a value of 1 yields "on", while 5 has no entry and falls through
            // to the string form.
            Number id = numberValue(value);
            if (id!= null && map.containsKey(id.intValue()))
                return map.get(id.intValue());
        }
        
        // Without a match the result is Utils.toString of the value, and a null value stays null.
        return  value!=null ? Utils.toString(value): null;
    }

    public static class Annotation {
        public static final String id = FORMAT;
        public static final String label = I18n.SamplesFormatter_LabelFormatter;
        public static final String iconId = I18n.SamplesFormatter_LabelFormatter_IconId;
        public static final String description = I18n.SamplesFormatter_LabelFormatter_Description;
        public static final String helpURL = I18n.SamplesFormatter_LabelFormatter_HelpURL;
    }
}
