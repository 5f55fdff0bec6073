/*
 * Reports XmlLogConfiguration.TYPE as the cell type handled by this default instancer.
 */
package de.brariro.impulse.extension.log.xml;

import de.brariro.toolkits.ui.instancer.AbstractDefaultInstancer;

public class XmlLogConfigurationInstancer extends AbstractDefaultInstancer {

   @Override
   public String getCellType() {
      return XmlLogConfiguration.TYPE;
   }

}
