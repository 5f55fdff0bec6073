/*
 * Reports the option cell type, which is XmlLogConfiguration.TYPE with ".option" appended but
 * written as a separate literal.
 */
package de.brariro.impulse.extension.log.xml;

import de.brariro.toolkits.ui.instancer.AbstractDefaultInstancer;

public class XmlLogOptionInstancer extends AbstractDefaultInstancer {

   @Override
   public String getCellType() {
      return "impulse.serializer.configuration.log.xml.option"; //$NON-NLS-1$
   }
}
