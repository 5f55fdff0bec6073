/*
 * Ties a default instancer to the pattern log option's cell type.
 */
package de.brariro.impulse.extension.log.pattern;

import de.brariro.toolkits.ui.instancer.AbstractDefaultInstancer;

public class PatternLogOptionInstancer extends AbstractDefaultInstancer {

    @Override
    public String getCellType() {
        return PatternLogOption.TYPE;
    }

}
