/*
 * Represents a reference to a record signal whose icon, unless the proxy sets its own, is borrowed
 * from the resolved signal. Signal resolution and the editing sections come from
 * AbstractSignalReferenceCell. Controls only blanks section 4, and the instancer names proxies
 * created under a parent.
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
 * A reference to a record signal.
 * Unless an own icon is set, the icon is taken from the referenced signal.
 */
@CellAnnotation(annotation = RecordProxy.Annotation.class ,dynamicChildren = {})
public class RecordProxy extends AbstractSignalReferenceCell implements IRecord.Proxy {

	@Override public String getIconId() {
		// An icon set on the proxy itself takes precedence over the signal's icon.
		if (iconId !=null) return iconId;
		// Resolves the referenced signal through the base class; when none is found, the base icon
		// is used.
		RecordSignal signal = getSignal(null);
		if (signal !=null) return signal.getIconId();
		return super.getIconId();
	}
	
	/* ================================================= controls =======================================================*/
	
	

	public static ITlkControlProvider getControls() {
		return new Controls(RecordProxy.class);
	}

	
	
	protected static class Controls extends AbstractSignalReferenceCell.Controls {
		
		public Controls(Class<? extends ICell> type) {
			super(type);
		}

		/**
		 * Overridden empty so the base class's fourth section is not shown for proxies.
		 */
		@Override protected void fillSection4() {}
	}

	/* ================================================= annotations ===================================================== */
	
	@RegistryAnnotation(annotation = Instancer.Annotation.class)
	static public class Instancer extends AbstractDefaultInstancer {

		@Override protected void initOne(String cellType, ICell cell, ICell parent) {
			super.initOne(cellType,cell,parent);
			// Only proxies created inside a parent get the default proxy name; a parentless
			// instance keeps whatever name the base instancer set.
			if (parent !=null) cell.setName(I18n.Record_Proxy2);
		}

		
		static class Annotation {
			public static final String id = "de.brariro.instancer.record.proxy";
			public static final String cellType = "record.proxy";
		}
	}
	
	static class Annotation {
		public static final String id = "record.proxy";
		public static final String label = I18n.Record_Proxy;
		public static final String description = I18n.Record_Proxy_Description;
		public static final String iconId = I18n.Record_Proxy_IconId;
		public static final String helpURL = I18n.Record_Proxy_HelpURL;
		@SuppressWarnings("unchecked") public static final Class<? extends IInstancer>[] instancer = new Class[] {Instancer.class};
	}
}
