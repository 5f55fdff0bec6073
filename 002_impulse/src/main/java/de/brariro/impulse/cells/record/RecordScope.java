/*
 * Defines a grouping cell of a record whose allowed child types are the ids listed in
 * dynamicChildren, including its own id so scopes can nest. getIconId returns a device icon for
 * scopes tagged "module" that still use the default icon. The controls and the instancer add
 * nothing of their own and defer to AbstractScopeCell and AbstractDefaultInstancer.
 */
package de.brariro.impulse.cells.record;

import de.brariro.impulse.i18n.I18n;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.instancer.AbstractDefaultInstancer;
import de.brariro.toolkits.pattern.element.instancer.IInstancer;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;

/**
 * Groups signals, proxies, relations, interfaces, includes, analyses and nested scopes of a record.
 */
@CellAnnotation(annotation = RecordScope.Annotation.class ,dynamicChildren = {
		"record.signal",
		RecordProxy.Annotation.id,
		RecordScope.Annotation.id,
		RecordRelation.Annotation.id,
		RecordInterface.Annotation.id,
		"record.include",
		"record.analysis",
		"cellProducer.message"
		}
)
public class RecordScope extends AbstractScopeCell implements IRecord.Scope {

	@Override public String getIconId() {
		// An explicitly set icon always takes precedence over the module icon.
		if (!hasDefaultIconId()) return super.getIconId();
		// With the default icon, a "module" tag switches to a device icon; a null tags collection
		// skips this check.
		if (tags !=null && tags.contains("module")) return "ri-device-line";
		return super.getIconId();
	}
	
	/* ================================================= controls =======================================================*/

	public static ITlkControlProvider getControls() {
		// These controls add nothing beyond AbstractScopeCell.Controls.
		return new Controls(RecordScope.class);
	}

	
	
	protected static class Controls extends AbstractScopeCell.Controls {
		
		public Controls(Class<? extends ICell> cell) {
			super(cell);
		}
	}
	/* ================================================= annotations ===================================================== */
	
	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	static public class Instancer extends AbstractDefaultInstancer {

		@Override protected void initOne(String cellType, ICell cell, ICell parent) {
			super.initOne(cellType,cell,parent);
		}
		
		static class Annotation {
			public static final String id = "de.brariro.instancer.record.scope";
			public static final String cellType = "record.scope";
		}
	}
	
	static class Annotation {
		/**
		 * This id appears in dynamicChildren, which lets a scope contain further scopes; the
		 * literal ids there, such as "record.signal", must match the ids in those cells'
		 * annotations.
		 */
		public static final String id = "record.scope";
		public static final String label = I18n.Record_Scope;
		public static final String description = I18n.Record_Scope_Description;
		public static final String iconId = I18n.Record_Scope_IconId;
		public static final String helpURL = I18n.Record_Scope_HelpURL;
		/**
		 * Points the registry to the instancer for "record.scope" cells.
		 */
		@SuppressWarnings("unchecked") public static final Class<? extends IInstancer>[] instancer = new Class[] {Instancer.class};
	}
}
