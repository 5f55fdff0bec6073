// Stand-in for the toolkits' part registry (de.brariro.toolkits.ui.part), written from the project's callers.
package de.brariro.toolkits.ui.part;

import de.brariro.toolkits.pattern.registry.AbstractRegisteredDescriptors;
import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.pattern.registry.RegistryDescriptor;

/**
 * The parts contributed to one point: views (de.brariro.toolkits.parts), dialogs or editors.
 * Attached to the part preferences, each part has its part preference cell.
 */
public class PartDescriptors extends AbstractRegisteredDescriptors<PartDescriptors.Descriptor, ITlkPart> {

	public static final PartDescriptors parts = new PartDescriptors(Registry.PARTS), dialogs = new PartDescriptors(Registry.DIALOGS),
			editors = new PartDescriptors(Registry.EDITORS);

	PartDescriptors(String point) {
		super(point, Descriptor.class, false, false, null);
	}

	/**
	 * A part class and the values of its annotation holder (menuId, toolbarId, contextIds as a
	 * comma separated list).
	 */
	public static class Descriptor extends RegistryDescriptor<ITlkPart> implements ITlkPartDescriptor {

		public boolean isDialog() {
			return Registry.DIALOGS.equals(registry.getPoint());
		}

		public boolean isView() {
			return Registry.PARTS.equals(registry.getPoint());
		}

		public boolean isEditor() {
			return Registry.EDITORS.equals(registry.getPoint());
		}

		public String[] getCellTypes() {
			return getAnnotation("cellTypes");
		}

		public String getMenuId() {
			return getAnnotation("menuId");
		}

		public String getToolbarId() {
			return getAnnotation("toolbarId");
		}

		public String[] getContextIds() {
			String ids = getAnnotation("contextIds");
			return ids != null ? ids.split(",") : null;
		}

		public int getMultiplicity() {
			Object m = getAnnotation("multiplicity");
			return m instanceof Integer ? (Integer) m : 0;
		}
	}
}
