// Stand-in for the toolkits' message class (de.brariro.toolkits.general.i18n), written from the project's callers.
package de.brariro.toolkits.general.i18n;

import org.eclipse.osgi.util.NLS;

/**
 * Toolkits I18n: general messages, bound from i18n.properties by NLS.
 */
public class I18n
       extends NLS {

   private static final String BASE_NAME = "de.brariro.toolkits.general.i18n.i18n";

   static {
      // Binds each public static String field to the key of the same name in the bundle.
      NLS.initializeMessages(BASE_NAME, I18n.class);
   }

   public static String General_Serializers, General_Serializers_Description, General_Serializers_HelpURL,
         General_Serializers_IconId, General_Templates, General_Templates_Description, General_Templates_HelpURL,
         General_Templates_IconId;

}
