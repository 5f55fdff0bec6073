/*
 * Base for record cells that run as executable steps. It keeps a bit selection of embedded
 * controls, a save-content flag and a properties table. It finds dependencies by walking its
 * enabled source children and posts messages as its first child. The small nested classes supply
 * label and description texts for the field annotations, and Controls adds a save-content check
 * after the inherited section-four controls.
 */
package de.brariro.impulse.cells.record;

import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.pattern.element.FieldAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.producer.CellProducerMessage;
import de.brariro.toolkits.ui.controller.base.CheckController;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractActiveRecordCell extends AbstractScopeCell implements IRecord.ActiveRecordCell {


	/**
	 * These are bit flags that combine in embeddedControls, and EMBEDDED_NONE is the empty
	 * selection; for example 1|8 = 9 selects both the descripted and the source flags.
	 */
	public static final int EMBEDDED_NONE 				= 0;
	public static final int EMBEDDED_DESCRIPTED 		= 1;
	public static final int EMBEDDED_CONFIGURATION 		= 2;
	public static final int EMBEDDED_PROPERTIES 		= 4;
	public static final int EMBEDDED_SOURCE 			= 8;

	public @FieldAnnotation(annotation = embeddedControls.class) int embeddedControls;
	public @FieldAnnotation(annotation = saveContent.class) boolean saveContent;

	public @FieldAnnotation(annotation = properties.class) String[][] properties;

	/**
	 * Returns the stored flags unchanged in place of the interface default of 0.
	 */
	@Override
	public int getEmbeddedControlSelection() {
		return embeddedControls;
	}

	/**
	 * Returns true as soon as one non-null, enabled source child references a cell whose container
	 * list contains the given cell. Disabled sources and sources without a reference are skipped,
	 * so a cell with no sources depends on nothing.
	 */
	@Override
	public boolean dependsOn(IRecord.ActiveRecordCell cell) {
		List<IRecord.SignalCell> signals = new ArrayList<>();
		List<IRecord.Source> sources = getChildren(IRecord.Source.class);
		for (int i = 0; i < sources.size(); i++) {
			IRecord.Source s = sources.get(i);
			if (s != null && s.isEnabled()) {
				ICell sig = s.getReference();
				if (sig != null) {
					List<? extends ICell> containers = sig.getCellContainers(null);
					if (containers.contains(cell))
						return true;
				}

			}
		}
		return false;
	}

	/**
	 * Builds alternating key/value strings (identifier, label, description) and then appends any
	 * extra info strings. A null label falls back to this cell's own label.
	 */
	protected void addMessage(String label, int severity, String description, Throwable t, String... info) {
		List<String> additionalInfo = new ArrayList<>();
		additionalInfo.add(I18n.General_Identifier);
		additionalInfo.add(getId());
		additionalInfo.add(I18n.General_Label);
		additionalInfo.add(getLabel());
		additionalInfo.add(I18n.General_Description);
		additionalInfo.add(description);
		for (String s : info)
			additionalInfo.add(s);
		// Inserting at index 0 puts each new message ahead of the earlier ones.
		insertChild(new CellProducerMessage(label != null ? label : getLabel(), severity, t, additionalInfo.toArray(new String[additionalInfo.size()])), 0);
	}

	static class embeddedControls {
		public static final String label = I18n.Record_Active_Embedded;
		public static final String description = I18n.Record_Active_Embedded_Description;
	}

	static class saveContent {
		public static final String label = I18n.Record_Active_SaveContent;
		public static final String description = I18n.Record_Active_SaveContent_Description;
	}

	static class properties {
		final public static String label = I18n.General_Properties;
		final public static String description = I18n.General_Properties_Description;
		final public static String helpURL = I18n.General_Properties_HelpUrl;
	}

	public static ITlkControlProvider getControls() {
		return new Controls(AbstractActiveRecordCell.class);
	}

	protected static class Controls extends AbstractScopeCell.Controls {

		public Controls(Class<? extends ICell> cellClass) {
			super(cellClass);
		}

		@Override
		public void fillSection4() {
			super.fillSection4();
			// Calling super first places the check after the controls that the parent puts in
			// section four.
			tlk().addCheck(container(), new CheckController(editor(), field("saveContent")), tlk().ld(3, 0x00020000, -1), 0x00100000);
		}

	}


}
