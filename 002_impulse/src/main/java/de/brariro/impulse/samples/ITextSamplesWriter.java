/*
 * Contract for writing text samples at a given time, either as one string or as a string array,
 * with an ordered flag on each call.
 */
package de.brariro.impulse.samples;

public interface ITextSamplesWriter extends ISamplesWriter{
    boolean write (long time ,boolean isOrdered,String value);
    boolean write (long time ,boolean isOrdered,String[] value);
    boolean writeString (long time ,boolean isOrdered,String value);
    boolean writeStringArray  (long time,boolean isOrdered,String[] value);
    boolean writeStringArgs (long time,boolean isOrdered,String... values);
    
    /**
     * The default only allocates an array of the given size with every slot null.
     */
    default public String[] createStringArray(int size) {
        return new String[size];
    }
}
