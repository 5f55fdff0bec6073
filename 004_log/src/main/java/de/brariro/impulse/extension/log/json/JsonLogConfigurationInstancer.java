/*
 * Default instancer that creates cells of the type constant declared on JsonLogConfiguration.
 */
package de.brariro.impulse.extension.log.json;

import de.brariro.toolkits.ui.instancer.AbstractDefaultInstancer;

public class JsonLogConfigurationInstancer extends AbstractDefaultInstancer {

       public String getCellType() {
              return JsonLogConfiguration.TYPE;
       }

}
