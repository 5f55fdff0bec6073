/*
 * Gives the log extension's dialogs and combos their texts. Each public static String field below
 * is filled once, when the class is initialized, so other classes just read the fields. Field
 * names group the texts by the dialog or configuration that shows them.
 */
package de.brariro.impulse.extension.log.i18n;

import org.eclipse.osgi.util.NLS;

/**
 * Log I18n: the log extension's messages, bound from i18n.properties by NLS.
 */
public class I18n
       extends NLS {

   /**
    * Bundle base name without the .properties suffix; NLS looks it up, with its locale variants,
    * on the class path, so moving the file means changing this string.
    */
   private static final String BASE_NAME = "de.brariro.impulse.extension.log.i18n.i18n";

   static {
      // Binds each public static String field to the key of the same name in the bundle.
      NLS.initializeMessages(BASE_NAME, I18n.class);
   }

   /**
    * Binding goes by field name, so renaming a field also means renaming its key in the bundle.
    */
   public static String CsvConfigurationDialog_FirstRow_, CsvConfigurationDialog_Log, CsvConfigurationDialog_NoOfColumns_,
         CsvConfigurationDialog_Separator_;
   /**
    * General_None labels source 0, both in SourceSelectController and in the option control
    * providers' source labels.
    */
   public static String General_CharSet_, General_ContentDetection, General_CurrentVersion_, General_DateFormat_,
         General_Description, General_Descriptor_, General_Mode_, General_Name, General_Name_, General_None,
         General_Pattern, General_Pattern_, General_Priority, General_Signals, General_Source_, General_Tag, General_Type_,
         General_Undefined, General_Updates;
   public static String JsonConfigurationDialog_UseFirstElement;
   /**
    * MatchKey_, MatchPattern_ and Sources_ label the JSON option's text fields; the XML option
    * reuses Sources_.
    */
   public static String LogConfigurationDialog_Action_, LogConfigurationDialog_AddFilePosition, LogConfigurationDialog_Detect_,
         LogConfigurationDialog_DomainValue, LogConfigurationDialog_MatchKey_, LogConfigurationDialog_MatchPattern_,
         LogConfigurationDialog_Sources_,
         LogConfigurationDialog_ExtensionMode_, LogConfigurationDialog_ExtensionSource_,
         LogConfigurationDialog_ExtensionUnit_, LogConfigurationDialog_HierarchySepPrefix_,
         LogConfigurationDialog_ParseFromValue, LogConfigurationDialog_SignalScopeName,
         LogConfigurationDialog_SniffBytes_, LogConfigurationDialog_UseRelativeDomainValue;
   /**
    * The pattern option's action combo shows all four texts, paired in order with ACTION_IGNORE,
    * ACTION_START, ACTION_ADD and ACTION_TERMINATE; the JSON and XML options show only Ignore and
    * Start.
    */
   public static String LogConfiguration_ActionAdd, LogConfiguration_ActionIgnore, LogConfiguration_ActionStart,
         LogConfiguration_ActionTerminate;
   public static String LogConfiguration_DomainDate, LogConfiguration_DomainFloat,
         LogConfiguration_DomainIncrementing, LogConfiguration_DomainIncrementingSignal,
         LogConfiguration_DomainInteger, LogConfiguration_DomainReceptionTime, LogConfiguration_DomainSame,
         LogConfiguration_DomainSameSignal, LogConfiguration_NameExplicit, LogConfiguration_NameExtensionSource,
         LogConfiguration_NameHierarchyExplicit, LogConfiguration_NameHierarchySource, LogConfiguration_NameSource;
   public static String PatternConfigurationDialog_UseFirstPattern;
   public static String PlotTemplateDialog_DoNotUpdate;
   public static String Samples_DomainBase_, Samples_DomainUnit, Samples_Enumeration, Samples_Float,
         Samples_Integer, Samples_Members, Samples_Text;
   public static String XmlConfigurationDialog_AllowFragments, XmlConfigurationDialog_Element_,
         XmlConfigurationDialog_UseFirstElement;
   public static String YamlConfigurationDialog_UseFirstElement;

}
