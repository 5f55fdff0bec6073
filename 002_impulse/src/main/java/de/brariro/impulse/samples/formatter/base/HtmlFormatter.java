/*
 * Renders sample values as HTML fragments for a formatter registry. supports accepts an integer
 * type mask, or a pattern that is "html" or starts with "html" plus the path separator. The
 * IReadableValue overload writes an index or group line, a position line and a value line. A
 * Struct value becomes a table of member rows, and any other value goes through
 * ISamplesFormatter.format with the rest of the pattern. It then lists relation attachments as
 * internal anchors. The Object overload writes only the value part, with no header lines and no
 * attachments.
 */
package de.brariro.impulse.samples.formatter.base;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.IReadableGroup;
import de.brariro.impulse.samples.IReadableValue;
import de.brariro.impulse.samples.ISample;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.formatter.ISamplesFormatter;
import de.brariro.impulse.samples.raw.Struct;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.registry.AbstractRegistryObject;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.utils.text.HtmlText;

@RegistryAnnotation(annotation = HtmlFormatter.Annotation.class)
public class HtmlFormatter extends AbstractRegistryObject implements ISamplesFormatter {

    public static final String FORMAT = "html";
    
    @Override
    public boolean supports(Object context, Object value) {
        // An integer context passes only when it sets no bit besides 0x2000, so both 0x2000 and 0
        // pass while 0x2001 fails.
        if (context instanceof Integer){
            int type = (Integer) context;
            return type == (type & 0x2000);
        } if (context instanceof String){
            // A string passes for "html" itself or for any pattern that starts with "html"
            // followed by the separator char, so "htmlx" fails.
            return ((String) context).equals(FORMAT) || ((String) context).startsWith(FORMAT+IElement.PATH_SEPERATOR_CHAR);
        }
        return false;
    }

    /**
     * There are no configurable properties, and each call returns a fresh, empty model.
     */
    public IPropertyModel getPropertyModel(ICell cell, Object context) {
        return new PropertyModel();
    }
    
    @Override
    public String doFormat(IReadableValue value, String pattern) {
 
        
        if (value==null)
            return null;
        
        StringBuilder io = new StringBuilder ();
        
        
        // A group value is labelled as a group and any other value as an index; both read
        // getIndexOrGroup().
        HtmlText.appendTextBR(io, HtmlText.defText(value instanceof IReadableGroup ? I18n.General_Group:I18n.General_Index, value.getIndexOrGroup()));
        HtmlText.appendTextBR(io, HtmlText.defText(I18n.General_Position, value.getPosition()));
        
        if (value.val() instanceof Struct) {
            Struct struct = (Struct) value.val();
            
            StringBuilder table = new StringBuilder ();
            
            // Each member's format comes from defaultFormatOf with the full pattern, so the
            // pattern is not cut down here as it is for plain values.
            for (int i = 0; i< struct.noOfMembers(); i++) {
                Integer key = struct.idOfIdx(i);
                table.append(HtmlText.rowText(false, struct.nameOf(key), ISamplesFormatter.format(struct.valueOf(key),struct.defaultFormatOf(key, pattern)))); 
            }
            
            HtmlText.appendTextBR(io, HtmlText.defText(I18n.General_Value,HtmlText.tableText(table.toString())));
        } else {
            
            // A null pattern, or one of four characters or fewer, falls back to the value's own
            // default format. A longer pattern drops "html" and the one character after it, so
            // "html" plus the separator plus "x" becomes "x".
            String modPattern = pattern==null || pattern.length() <= FORMAT.length() ? value.defaultFormat() : pattern.substring(FORMAT.length()+1);
            HtmlText.appendTextBR(io, HtmlText.defText(I18n.General_Value, ISamplesFormatter.format(value.val(),modPattern)));
        }
        
        
        // Only IAttachedRelation attachments produce links. When every attachment is of another
        // kind, the empty links text is still passed to appendTextHR.
        if (!value.attachments().isEmpty ()) {
            StringBuilder links = new StringBuilder ();
            for (IAttachment a : value.attachments()) 
               if (a instanceof IAttachment.IAttachedRelation)
                   HtmlText.appendTextBR(links, HtmlText.internalAnchorText(a.toString(), ((IAttachment.IAttachedRelation) a).getUri(), null));
            
            HtmlText.appendTextHR(io, links.toString());
        }
        
        return io.toString();
    }
    
    /**
     * Unlike the overload above, this one has no null check, and a plain value falls back to
     * ISample.FORMAT_DEFAULT because a bare Object offers no default format of its own.
     */
    @Override
    public String doFormat(Object value, String pattern) {
        
        StringBuilder io = new StringBuilder ();
        
        
        if (value instanceof Struct) {
            Struct struct = (Struct) value;
            
            StringBuilder table = new StringBuilder ();
            
            for (int i = 0; i< struct.noOfMembers(); i++) {
                Integer key = struct.idOfIdx(i);
                table.append(HtmlText.rowText(false, struct.nameOf(key), ISamplesFormatter.format(struct.valueOf(key),struct.defaultFormatOf(key, pattern)))); 
            }
            
            HtmlText.appendTextBR(io, HtmlText.tableText(table.toString()));
        } else {
            
            String modPattern = pattern==null || pattern.length() <= FORMAT.length() ? ISample.FORMAT_DEFAULT : pattern.substring(FORMAT.length()+1);
            HtmlText.appendTextBR(io, ISamplesFormatter.format(value,modPattern));
        }
        
        return io.toString();
    }
    
    public static class Annotation {
        public static final String id = FORMAT;
        public static final String label = I18n.SamplesFormatter_HtmlFormatter;
        public static final String iconId = I18n.SamplesFormatter_HtmlFormatter_IconId;
        public static final String description = I18n.SamplesFormatter_HtmlFormatter_Description;
        public static final String helpURL = I18n.SamplesFormatter_HtmlFormatter_HelpURL;
    }
}
