/*
 * Formats a value's members as name:value pairs, optionally limited to the member names listed
 * after "keyvalues" and the path separator in the pattern. Both overloads parse that name list
 * once per distinct pattern and keep it in the keys map for later calls. The IReadableValue
 * overload joins pairs with "; " and formats each member through the value itself. The Object
 * overload handles IMemberAccess objects and arrays other than byte[], wrapping the pairs in
 * braces joined by ";", and returns null for anything else.
 */
package de.brariro.impulse.samples.formatter.base;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.IMemberAccess;
import de.brariro.impulse.samples.IReadableValue;
import de.brariro.impulse.samples.ISamples;
import de.brariro.impulse.samples.formatter.ISamplesFormatter;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.AbstractRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@RegistryAnnotation(annotation = KeyValueFormatter.Annotation.class)
public class KeyValueFormatter extends AbstractRegistryObject implements ISamplesFormatter {
    
    public static final String FORMAT = "keyvalues";
    
    /**
     * Maps a full pattern string to the member names it selects; entries are added on first use
     * and never removed.
     */
    private Map<String,Set<String>> keys = new HashMap <> ();

    @Override
    public boolean supports(Object context, Object value) {

        if (context instanceof Integer){
            int type = (Integer) context;
            // Only contexts with no bit besides 0x2000 pass, so 0x2000 and 0 pass but 0x2001 does
            // not.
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
    public String doFormat(IReadableValue value, String pattern) {
        if (value == null)
            return null;
        

        Set<String> matches = null;
        // A pattern that is null or just "keyvalues" leaves matches null, which keeps every
        // member.
        if (pattern!=null && pattern.length() > FORMAT.length()) {

            // On a cache miss, the name list is the text after "keyvalues" and one separator char,
            // split by Utils.decommarize into a set and stored under the full pattern.
            matches = keys.get(pattern);
            if (matches==null)
               keys.put(pattern, matches = Arrays.stream(Utils.decommarize(pattern.substring(FORMAT.length()+1)))
                                                  .collect(Collectors.toCollection(HashSet::new)));
        }        
        StringBuilder io = new StringBuilder ();
        for (int i = 0; i < value.noOfMembers(); i++) {
            Integer key = value.idOfIdx(i);
            String name = value.nameOf(key);
            if (matches==null || matches.contains(name)){
                // The separator goes before every pair but the first, so members a and b give
                // "a:x; b:y" with no trailing "; ".
                if (io.length() >0)
                    io.append("; ");
                io.append(name);
                io.append(':');
                // The value picks the member's format from the full pattern and the member's
                // default, then applies it through formatOf.
                io.append(value.formatOf(key, value.defaultFormatOf(key,pattern)));
            }
        }
        
        return io.toString();
    }
    
    @Override
    public String doFormat(Object value, String pattern) {
        
        
        Set<String> matches = null;
        if (pattern!=null && pattern.length() > FORMAT.length()) {

            matches = keys.get(pattern);
            if (matches==null)
               keys.put(pattern, matches = Arrays.stream(Utils.decommarize(pattern.substring(FORMAT.length()+1)))
                                                  .collect(Collectors.toCollection(HashSet::new)));
        }        
        
        
        // Members are named through IMemberAccess, and each member value goes through
        // ISamplesFormatter.format with that member's default format for this pattern.
        if (value instanceof IMemberAccess) {
            IMemberAccess m = (IMemberAccess) value;
            
            
            StringBuilder io = new StringBuilder ();
            io.append('{');
            for (int i = 0; i < m.noOfMembers(); i++) {
                Integer key = m.idOfIdx(i);
                String name = m.nameOf(key);
                if (matches==null || matches.contains(name)){
                    // The test is length > 1 because '{' is already in the buffer, so the first
                    // pair gets no leading ';'.
                    if (io.length() > 1)
                        io.append(';');
                    io.append(name);
                    io.append(':');
                    io.append(ISamplesFormatter.format(m.valueOf(key), m.defaultFormatOf(key,pattern)));
                }
            }
            io.append('}');
            
            return io.toString();
        } else if (value != null && value.getClass().isArray() && !(value instanceof byte[])) {
            
            
            // Arrays other than byte[] use each element's index as its name, so a filter selects
            // elements by index text, such as "0" for the first. Elements are formatted with
            // ISamples.FORMAT_DEFAULT. A null, a byte[] or any other type falls to the final else
            // and yields null.
            StringBuilder io = new StringBuilder ();
            io.append('{');
            
            for (int i = 0; i < Array.getLength(value); i++) {
                String name = String.valueOf(i);
                if (matches==null || matches.contains(name)){
                    if (io.length() > 1)
                        io.append(';');
                    io.append(name);
                    io.append(':');
                    io.append(ISamplesFormatter.format(Array.get(value, i), ISamples.FORMAT_DEFAULT));
                }
            }
            io.append('}');
          
            return io.toString();
            
        }
        else
            return null; 
    }
    
    public static class Annotation {
        public static final String id = FORMAT;
        public static final String label = I18n.SamplesFormatter_KeyValueFormatter;
        public static final String iconId = I18n.SamplesFormatter_KeyValueFormatter_IconId;
        public static final String description = I18n.SamplesFormatter_KeyValueFormatter_Description;
        public static final String helpURL = I18n.SamplesFormatter_KeyValueFormatter_HelpURL;
    }
}
