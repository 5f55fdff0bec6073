/*
 * Declares the samples-search preference cell and its nested configuration cell, together with
 * their editor controls and an instancer. The cell annotations chain the types: this preference
 * takes "samplesSearch.configuration.default" cells as dynamic children, and each configuration
 * takes "samplesSearch.source" cells. Editors are built in layers. Each Controls override fills
 * its superclass section first and then appends a table of child cells. The preference's editor
 * lists its configurations, and a configuration's editor lists its sources with edit buttons and a
 * property tab folder.
 */
package de.brariro.impulse.cells.samplesSearch;

import de.brariro.impulse.i18n.I18n;
import de.brariro.impulse.samples.ISamplesSearch;
import de.brariro.impulse.samples.search.ISamplesSearchDescriptor;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.preferences.registry.AbstractPreferenceConfiguration;
import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonDescriptorPreference;
import de.brariro.toolkits.pattern.preferences.registry.AbstractSingletonPreference;
import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.CellTableController;
import de.brariro.toolkits.ui.controller.commands.CommandButtonController;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkGroup;

@CellAnnotation(annotation = SamplesSearchPreference.Annotation.class, dynamicChildren = "samplesSearch.configuration.default")
public class SamplesSearchPreference extends AbstractSingletonDescriptorPreference<ISamplesSearch> implements ISamplesSearchDescriptor.ObjectPreference {

    public static final String TYPE = "samplesSearch.builtin";

    public SamplesSearchPreference() {
    }

    /**
     * The result comes entirely from the inherited supports check; nothing here filters by child
     * type itself.
     */
    public boolean canBeAdded(String childtype) {
        return supports(2, childtype);
    }

    /**
     * The version of the child cell is tested, not this preference's. For example, version 3 has
     * bit 0 set, so the cell is kept, while version 2 has it clear, so the decision passes to the
     * inherited rule.
     */
    @Override
    public boolean canBeRemoved(ICell cell) {
        // fixed cells (version bit 0) cannot be removed
        if ((cell.getValueAsInt("version") & 1) != 0)
            return false;
        return super.canBeRemoved(cell);

    }

    /**
     * Each call returns a new Controls bound to this class, so editors share no control state.
     */
    public static ITlkControlProvider getControls() {
        return new Controls(SamplesSearchPreference.class);

    }

    static class Controls extends AbstractSingletonPreference.Controls {

        public Controls(Class<? extends ICell> cellClass) {
            super(cellClass);
        }

        /**
         * The inherited section is filled first, so the configuration table comes after the
         * standard singleton controls. The table lists the children that are
         * IRegistryDescriptor.Configuration cells, with a localized title, description and help
         * link.
         */
        @Override
        protected void fillSection5() {
            super.fillSection5();
            fillChildTable(container(), IRegistryDescriptor.Configuration.class, tlk().ld(cols(), 4, 0, 524288, 0),
                    8390656, new String[]{I18n.SamplesSearch_SearchConfigurations, null, I18n.SamplesSearch_SearchConfigurations_Description, I18n.SamplesSearch_SearchConfigurations_HelpURL});
        }

    }

    @CellAnnotation(annotation = DefaultSamplesSearchConfiguration.Annotation.class, dynamicChildren = "samplesSearch.source")
    public static class DefaultSamplesSearchConfiguration extends AbstractPreferenceConfiguration implements IRegistryDescriptor.Configuration {

        static class Annotation {

            /**
             * Inside this nested class, TYPE resolves to the configuration's own constant
             * "samplesSearch.configuration.default", not to the outer "samplesSearch.builtin".
             */
            public static final String id = TYPE;
            public static final String label = I18n.SamplesSearch_DefaultSearchConfiguration;
            public static final String description = I18n.SamplesSearch_DefaultSearchConfiguration_Description;
            public static final String iconId = I18n.SamplesSearch_DefaultSearchConfiguration_IconId;
            public static final String helpURL = I18n.SamplesSearch_DefaultSearchConfiguration_HelpURL;

            /**
             * Configuration cells are created through the nested Instancer, which renames copies
             * made from a template.
             */
            public static final Class<? extends IInstancer>[] instancer = new Class[]{DefaultSamplesSearchConfiguration.Instancer.class};
        }

        public static final String TYPE = "samplesSearch.configuration.default";

        public static ITlkControlProvider getControls() {
            return new Controls(DefaultSamplesSearchConfiguration.class);

        }

        protected static class Controls extends AbstractPreferenceConfiguration.Controls {

            public Controls(Class<? extends ICell> cellClass) {
                super(cellClass);
            }

            /**
             * The order matters. The inherited section comes first, then a group holding the
             * sources table, a one-column button strip beside the table, and a property tab folder
             * after the group.
             */
            @Override
            protected void fillSection3() {
                super.fillSection3();

                ITlkGroup group = tlk().addGroup(container(), null, cols(), cols(), 0, new String[]{I18n.SamplesSearch_DefaultSearchConfiguration_Sources});
                // Rows are the SamplesSearchSource children. The check column is bound to the
                // enabled field, which SamplesSearchSource.getSource tests before it resolves
                // anything, and the text columns show each source's description and reference.
                IController controller = tlk().addTable(group, new CellTableController(editor(), "reference") {
                }.initCells(SamplesSearchSource.class)
                        .initCheckSource("enabled")
                        .initColumnDataSources(true, new Object[]{
                                "description",
                                "reference"})
                        .initLead("s", 40, 0), tlk().ld(cols() - 1, 524288, 0, 4, 10), 1117794, null, null, new String[]{I18n.General_Name, I18n.General_Description, I18n.General_Source});
                ITlkComposite holder = tlk().addComposite(group, null, 1, tlk().ld(1, 4, -1, 128, -1), 0, new String[]{null, null});
                // The edit buttons are given this table's controller, so they work on the sources
                // shown in it.
                CommandButtonController.addEditDefaultButtons(tlk(), holder, editor(), controller, true, false, false, true, false, true);

                controller.initDropSupport(7, null);

                // The configuration's "properties" field is edited in a tab folder that spans all
                // columns of the container.
                fillPropertyTabFolder(container(), field("properties"), cols(), tlk().ld(cols(), 4, 0, 524288, 12), 8388608, new String[]{});
            }
        }

        @RegistryAnnotation(annotation = Instancer.Annotation.class)
        public static class Instancer extends AbstractDefaultInstancer {

            static class Annotation {

                public static final String id = "de.brariro.instancer.samplesSearch.configuration.default";
                public static final String cellType = TYPE;

            }

            /**
             * Only cells made from a template get the SamplesSearch_DefaultSearchConfiguration_New
             * name. With a null template, the name set by the inherited initialisation is kept.
             */
            @Override
            protected void initOne(String type, ICell cell, ICell template) {
                super.initOne(type, cell, template);
                if (template != null) {
                    cell.setName(I18n.SamplesSearch_DefaultSearchConfiguration_New);
                }
            }
        }
    }

    /**
     * Holds the metadata for the preference cell itself; here TYPE is the outer
     * "samplesSearch.builtin". The additional array lists the configuration and source cell
     * classes alongside this cell.
     */
    static class Annotation {

        public static final String id = TYPE;
        public static final String label = I18n.SamplesSearch_Search;
        public static final String description = I18n.SamplesSearch_Search_Description;
        public static final String iconId = I18n.SamplesSearch_Search_IconId;
        public static final String helpURL = I18n.SamplesSearch_Search_HelpURL;
        public static final Class<? extends ICell>[] additional = new Class[]{DefaultSamplesSearchConfiguration.class, SamplesSearchSource.class};
    }

}
