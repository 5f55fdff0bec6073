/*
 * Contract for a statistics service set up from a sample reader, with content and request masks
 * built from the bit constants below.
 */
package de.brariro.impulse.samples;

import de.brariro.impulse.samples.base.SamplesStat;
import de.brariro.impulse.samples.format.OldSampleInterpreter;

public interface IStatService {
    int FLAGS_VAL = 1;
    int FLAGS_TAG = 1 << 1;
    int FLAGS_CHANGE = 1 << 2;
 
    /**
     * CONTENT_FLAGS combines bits 1, 2 and 4 into 7, and CONTENT_NUM combines 8 and 16 into 24, so
     * the two groups never share a bit.
     */
    int CONTENT_FLAGS = FLAGS_VAL | FLAGS_TAG | FLAGS_CHANGE; 
     
    int CONTENT_NUM_MINMAX = 1 << 3;
    int CONTENT_NUM_MEDIAN = 1 << 4;
    
    int CONTENT_NUM = CONTENT_NUM_MINMAX | CONTENT_NUM_MEDIAN;
    
    
    boolean init(OldSampleInterpreter reader,int flags);
    SamplesStat getStat(int layer,int flags);
    int getContent();
}
