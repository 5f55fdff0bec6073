/*
 * Holds the user interface texts of the parts as public static String fields, filled once by
 * Eclipse NLS when the class is initialized. Each field takes the value of the bundle key with
 * exactly its name, so renaming a field without renaming its key leaves that field with NLS's
 * missing-message placeholder instead of a text. The fields are grouped by prefix: shared words,
 * part texts, search texts, sample texts and serializer texts. Code elsewhere reads them directly,
 * for example General_Default as the name of a part's default configuration and as the fallback
 * hint when choosing the active one.
 */
package de.brariro.impulse.ui.i18n;

import org.eclipse.osgi.util.NLS;

/**
 * UI I18n: the user interface parts' messages, bound from i18n.properties by NLS.
 */
public class I18n
       extends NLS {

   /**
    * Dotted bundle name that NLS resolves on the class path as i18n.properties beside this class,
    * trying locale-specific variants of the same base first.
    */
   private static final String BASE_NAME = "de.brariro.impulse.ui.i18n.i18n";

   static {
      // Binds each public static String field to the key of the same name in the bundle.
      NLS.initializeMessages(BASE_NAME, I18n.class);
   }

   /**
    * Shared words used across parts; their values are looked up by name, so General_Unconditional
    * is also the label by which a dialog field is found. A text change in the bundle therefore
    * also changes what such lookups must match.
    */
   public static String General_Alignment, General_Bundles3rdParty, General_Center, General_Changelog,
         General_Columns, General_Conditional, General_Configuration, General_Default, General_Description,
         General_EndUserLicense, General_Expression, General_Filter, General_Format, General_Hidden, General_Left,
         General_Location, General_Name, General_Options, General_Position, General_Property, General_Readme,
         General_Right, General_Search, General_Serializer, General_SerializerConfiguration,
         General_SerializerConfiguration_Description, General_SerializerConfiguration_HelpURL,
         General_SerializerConfigurations_NoConfig, General_Serializer_Description, General_Serializer_HelpURL,
         General_Serializer_NoSerializer, General_Unconditional, General_UseFixedSizeFont, General_Value, General_Visible,
         General_Wrap;
   /**
    * Texts of parts and their configuration items; the _Description, _HelpURL and _IconId suffixes
    * give further entries of the item whose key precedes them. These fields must stay public,
    * static and non-final for NLS to assign them.
    */
   public static String Part_AboutDialog, Part_AboutDialog_Description, Part_AboutDialog_HelpURL, Part_FindDialog,
         Part_FindDialog_Clear, Part_FindDialog_Description, Part_FindDialog_FindAll, Part_FindDialog_FindNext,
         Part_FindDialog_FindPrev, Part_FindDialog_HelpURL, Part_FindDialog_Results,
         Part_FindDialog_Results_Description, Part_FindDialog_Signals, Part_FindDialog_Signals_Description,
         Part_FindDialog_Wrap, Part_PartConfigurationDialog, Part_PartConfigurationDialog_Description,
         Part_PartConfigurationDialog_HelpURL, Part_PartConfiguration_HelpURL,
         Part_PartPreferencesDialog_Configuration, Part_PartPreferencesDialog_Configuration_Description,
         Part_PartPreferencesDialog_Configuration_NoConfig, Part_PreferencesEditor,
         Part_PreferencesEditor_Description, Part_PreferencesEditor_HelpURL, Part_RecordViewer_Column,
         Part_RecordViewer_Column_Description, Part_RecordViewer_Column_HelpURL, Part_RecordViewer_Column_IconId,
         Part_RecordViewer_Configuration, Part_RecordViewer_Configuration_Description,
         Part_RecordViewer_Configuration_HelpURL, Part_RecordViewer_Configuration_IconId, Part_SampleItem_End,
         Part_SampleItem_End_Description, Part_SampleItem_End_IconId, Part_SampleItem_Group,
         Part_SampleItem_Group_Description, Part_SampleItem_Group_IconId, Part_SampleItem_Index,
         Part_SampleItem_Index_Description, Part_SampleItem_Index_IconId, Part_SampleItem_Label,
         Part_SampleItem_Label_Description, Part_SampleItem_Label_IconId, Part_SampleItem_Layer,
         Part_SampleItem_Layer_Description, Part_SampleItem_Layer_IconId, Part_SampleItem_Order,
         Part_SampleItem_Order_Description, Part_SampleItem_Order_IconId, Part_SampleItem_Position,
         Part_SampleItem_Position_Description, Part_SampleItem_Position_IconId, Part_SampleItem_Relation,
         Part_SampleItem_Relation_Description, Part_SampleItem_Relation_IconId, Part_SampleItem_Samples,
         Part_SampleItem_Samples_Description, Part_SampleItem_Samples_IconId, Part_SampleItem_Signal,
         Part_SampleItem_Signal_Description, Part_SampleItem_Signal_IconId, Part_SampleItem_Tag,
         Part_SampleItem_Tag_Description, Part_SampleItem_Tag_IconId, Part_SampleItem_Value,
         Part_SampleItem_Value_Description, Part_SampleItem_Value_IconId, Part_SampleView,
         Part_SampleView_Configuration, Part_SampleView_Configuration_Description,
         Part_SampleView_Configuration_HelpURL, Part_SampleView_Configuration_IconId, Part_SampleView_Description,
         Part_SampleView_HelpURL, Part_SampleView_IconId, Part_SamplesView_Column,
         Part_SamplesView_Column_Description, Part_SamplesView_Column_HelpURL, Part_SamplesView_Column_IconId,
         Part_SamplesView_Configuration, Part_SamplesView_Configuration_Description,
         Part_SamplesView_Configuration_HelpURL, Part_SamplesView_Configuration_IconId, Part_SamplesView_Row,
         Part_SamplesView_Row_Description, Part_SamplesView_Row_HelpURL, Part_SamplesView_Row_IconId;
   /**
    * Texts of the samples search and its configurations, bound by name like the groups above.
    */
   public static String SamplesSearch_NoConfig, SamplesSearch_NoSearch, SamplesSearch_Search,
         SamplesSearch_SearchConfiguration, SamplesSearch_SearchConfiguration_Description,
         SamplesSearch_SearchConfiguration_HelpURL, SamplesSearch_Search_Description, SamplesSearch_Search_HelpURL,
         SamplesSearch_Searches, SamplesSearch_Searches_Description, SamplesSearch_Searches_HelpURL;
   /**
    * Texts for sample members and values.
    */
   public static String Samples_Member, Samples_Value;
   /**
    * A single serializer text, bound by its name as it stands.
    */
   public static String Serializer_NeedToReload1;

}
