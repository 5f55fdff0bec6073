/*
 * Mutable value object for a diagram's paint style: a diagram name, a numeric type, modifier bits
 * and two format strings. clone uses the copy constructor. toString writes type, mods and the two
 * formats as slash-separated text followed by four fixed zeros, and parse reads that text back;
 * the diagram name is not part of the text. equals compares all five fields.
 */
package de.brariro.impulse.painttree.plan;

import de.brariro.impulse.painttree.ITlkPaintTree;
import de.brariro.toolkits.core.Utils;

public class SimplePaintStyle implements ITlkPaintTree.PaintStyle, Cloneable {
    
    public String diagram;
    public int diagramType;
    /**
     * Bit set tested by hasMod and hasValueAxis; bit 0x80 turns on a value axis for types 4 and 9.
     */
    public int diagramMods;
    public String valueFormat;
    public String columnValueFormat;
    
    public SimplePaintStyle() {
        super();
    }
    
    /**
     * Copies all five fields one by one; the three string fields share their references with
     * other.
     */
    public SimplePaintStyle(SimplePaintStyle other) {
        this.diagram = other.diagram;
        this.diagramType = other.diagramType;
        this.diagramMods = other.diagramMods;
        this.valueFormat = other.valueFormat;
        this.columnValueFormat = other.columnValueFormat;
     }
    
    @Override
    public  SimplePaintStyle clone () {
        return new SimplePaintStyle (this);
    }

    @Override
    public String toString () {
        // Example: type 4, mods 128 and formats "a" and "b" give "4/128/a/b/0/0/0/0".
        StringBuilder sb = new StringBuilder ("");
        sb.append (diagramType);
        sb.append ('/'); 
        sb.append (diagramMods);
        sb.append ('/');
        sb.append (valueFormat);
        sb.append ('/');
        sb.append (columnValueFormat);
        sb.append ('/');
        sb.append (0);
        sb.append ('/');
        sb.append (0);
        sb.append ('/');
        sb.append (0);
        sb.append ('/');
        sb.append (0);
        return sb.toString ();
    }
    
    
    static public SimplePaintStyle parse (String s) {
        SimplePaintStyle response = new SimplePaintStyle ();
        String[] sa = s != null ? s.split ("/") : null;  
        // At least four parts are needed; null or shorter input returns a default style with type
        // 0, mods 0 and null formats, and parts past the fourth are ignored.
        if (sa != null && sa.length > 3) {
            response.diagramType  =  Utils.parseInt (sa[0],0  ) ;
            response.diagramMods =  Utils.parseInt (sa[1], 0 ) ;
            response.valueFormat = sa [2];
            response.columnValueFormat = sa [3];
        }
        return response;
        
    }
    
    @Override
    public boolean hasValueAxis() {
        // Type 8 always has a value axis; types 4 and 9 have one only with bit 0x80, e.g. type 4
        // with mods 0x81 yields true, with 0x01 false.
        return ((diagramType == 4 || diagramType == 9) && (diagramMods&0x80)!=0) || diagramType == 8;
    }
    

    @Override
    public String getDiagram() {
        return diagram;
    }
 
    @Override
    public int getType() {
        return diagramType;
    } 

    @Override
    public boolean hasMod(int mod) {
        return (diagramMods & mod)!=0;
    }
    
    @Override
    public String getFormat() {
        return valueFormat;
    }

    @Override
    public String getValueColumnFormat() {
        return columnValueFormat;
    }

    @Override
    public int getMods() {
        return diagramMods;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SimplePaintStyle) {
            SimplePaintStyle other = (SimplePaintStyle) o;
            // Utils.equals is used for the string fields, which may be null.
            if (! Utils.equals (diagram, other.diagram)) return false;
            if (diagramType!= other.diagramType) return false;
            if (diagramMods != other.diagramMods) return false;
            if (! Utils.equals (valueFormat, other.valueFormat)) return false;
            if (! Utils.equals (columnValueFormat, other.columnValueFormat)) return false;
            return true;
        }
        return false;
    }

 
}
