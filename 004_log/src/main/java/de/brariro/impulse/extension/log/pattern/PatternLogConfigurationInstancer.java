/*
 * Supplies default instancing for cells of the pattern log configuration type, keyed by the shared
 * TYPE.
 */
package de.brariro.impulse.extension.log.pattern;

import de.brariro.toolkits.ui.instancer.AbstractDefaultInstancer;

public class PatternLogConfigurationInstancer extends AbstractDefaultInstancer {

    @Override
    public String getCellType() {
        return PatternLogConfiguration.TYPE;
    }

}
