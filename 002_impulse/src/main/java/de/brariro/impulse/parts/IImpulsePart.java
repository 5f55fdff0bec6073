/*
 * Marks impulse UI parts and defines integer support flags with values 0, 2 and 32.
 */
package de.brariro.impulse.parts;

import de.brariro.toolkits.ui.part.ITlkPart;

public interface IImpulsePart extends ITlkPart {

    static public final int SUPPORT_NONE=0;
    static public final int SUPPORT_PROPERTIES=2;
    static public final int SUPPORT_CONFIGURATION=32;

}
