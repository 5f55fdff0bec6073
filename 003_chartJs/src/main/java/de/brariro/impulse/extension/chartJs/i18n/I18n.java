/*
 * Loads translated texts from the chartJs i18n bundle into the public static String fields the
 * first time the class is loaded.
 */
package de.brariro.impulse.extension.chartJs.i18n;

import org.eclipse.osgi.util.NLS;

/**
 * Chart JS I18n
 * 
 */
public class I18n
       extends de.brariro.impulse.i18n.I18n {

      private static final String BASE_NAME = "de.brariro.impulse.extension.chartJs.i18n.i18n";

   static {
      NLS.initializeMessages(BASE_NAME, I18n.class);
   }

   public static String General_ToDo;

}
