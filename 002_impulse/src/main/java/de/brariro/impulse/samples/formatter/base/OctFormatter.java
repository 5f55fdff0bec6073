/*
 * Renders numbers, logic values, enumerations and byte arrays as octal text, prefixed with a
 * configurable string whose default is "0o". The prefix is read lazily from the preferences and
 * the property model on the first doFormat call, and read again after preferenceModified sets
 * clearCache. Values of any other type give null, with no prefix.
 */
package de.brariro.impulse.samples.formatter.base;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.formatter.ISamplesFormatter;
import de.brariro.impulse.samples.raw.Enumeration;
import de.brariro.impulse.samples.raw.Logic;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.AbstractRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;

import java.math.BigInteger;

@RegistryAnnotation(annotation = OctFormatter.Annotation.class)
public class OctFormatter extends AbstractRegistryObject implements ISamplesFormatter {

    public static final String FORMAT = "oct";
    
    /**
     * Holds the cached prefix, which is valid only while clearCache is false.
     */
    private String prefix;
    /**
     * Volatile so that a reset from preferenceModified is seen by the unsynchronized check in
     * doFormat.
     */
    private volatile boolean clearCache = true;
    
    @Override
    public boolean supports(Object context, Object value) {

        if (context instanceof Integer){
            int type = (Integer) context;
            return type == (type & 0x2000);
        } if (context instanceof String){
            return ((String) context).equals(FORMAT) || ((String) context).startsWith(FORMAT+IElement.PATH_SEPERATOR_CHAR);
        }
        return false;
    }

    public IPropertyModel getPropertyModel(ICell cell, Object context) {
    	PropertyModel model = new PropertyModel();
        // Declares the single "prefix" property with the default "0o".
        model.add("prefix", "0o", null, null, new String[] {"Prexfix",null,null});
        return model;
    }

    public void preferenceModified(IElementEvent event) {
        this.clearCache = true;
    }
    
    @Override
    public String doFormat(Object value, String pattern) {
        // Double-checked reload: the flag is tested again under the lock so only one thread
        // rebuilds the prefix, and the flag is cleared only after the prefix is set.
        if (clearCache) { 
            synchronized (this) {
                if (clearCache) {
                    prefix = getPropertyModel(getPreferences(), null).setTotal(getProperties()).getTyped("prefix",String.class);
                    clearCache = false;
                }
            }
        }
        
        String result = null;
        
        if (value instanceof Logic) {
            // A Logic value builds its own text, with 3 passed to toMultibitString.
            result = ((Logic) value).toMultibitString(3);
            
        } else  if (value instanceof Enumeration) {
            // Integer.toOctalString reads the int as unsigned, so an enumeration value of -1 gives
            // "37777777777".
            result = Integer.toOctalString(((Enumeration) value).value);
            
        } else  if (value instanceof Long) {
            // Long is tested before the general Number branch so it keeps all 64 bits; -1L gives
            // "1777777777777777777777".
            result = Long.toOctalString((Long) value);
            
        } else  if (value instanceof BigInteger) {
            BigInteger bi = (BigInteger) value;
            // A negative BigInteger is read as the unsigned magnitude of its two's-complement
            // bytes: -1 has the single byte 0xFF, becomes 255 and prints "377".
            if ( bi.signum() < 0 ) 
                 bi = new BigInteger(1, bi.toByteArray() );
            
            result = bi.toString(8);
          
        } else  if (value instanceof Number) {
            // Other numbers are cut to int first, so 9.7 prints "11" and values beyond int range
            // lose their high bits.
            result = Integer.toOctalString(((Number) value).intValue());
            
        } else if (value instanceof byte []) {
            
            StringBuilder io = new StringBuilder ();
            byte [] buf = (byte[]) value;

            // Each byte is taken unsigned as three digits, concatenated with no
            // separator.
            for (int b : buf) 
                io.append(String.format("%03o", b & 0xff));
            result =  io.toString();
            
        }

        // The prefix is added only to a real result, so 8 with the default prefix gives "0o10".
        return  result!=null ? prefix + result : null;
    }
    
    public static class Annotation {
        public static final String id = FORMAT;
        public static final String label = I18n.SamplesFormatter_OctFormatter;
        public static final String iconId = I18n.SamplesFormatter_OctFormatter_IconId;
        public static final String description = I18n.SamplesFormatter_OctFormatter_Description;
        public static final String helpURL = I18n.SamplesFormatter_OctFormatter_HelpURL;
    }
}
