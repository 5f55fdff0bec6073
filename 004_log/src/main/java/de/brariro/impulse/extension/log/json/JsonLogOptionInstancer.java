/*
 * Default instancer for JSON log option cells; its type is the configuration type followed by
 * ".option", written out literally.
 */
package de.brariro.impulse.extension.log.json;

import de.brariro.toolkits.ui.instancer.AbstractDefaultInstancer;

public class JsonLogOptionInstancer extends AbstractDefaultInstancer {

       public String getCellType() {
              return "impulse.serializer.configuration.log.json.option";
       }

}
