// Stand-in for the toolkits' dialog lookup (de.brariro.toolkits.ui.part.dialog), written from the project's callers.
package de.brariro.toolkits.ui.part.dialog;

import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.registry.Registry;
import de.brariro.toolkits.pattern.registry.RegistryAnnotation;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds and opens dialogs: registered dialog classes by id, and for cells the registered dialog
 * whose controls are for their class, else the plain cell dialog built from the static
 * {@code getControls()} of the cell class.
 */
public class Dialogs {

	/** Id of the plain dialog over a cell class's own controls. */
	public static final String CELL_DIALOG = "de.brariro.toolkits.dialog.cell";

	/** The controls of a cell class (a class, or a cell type id), from its static getControls(). */
	public static ITlkControlProvider getControls(Object cellType) {
		Object cell = cellType instanceof String ? Elements.cells.newInstance((String) cellType) : null;
		Class<?> c = cellType instanceof Class ? (Class<?>) cellType : cell != null ? cell.getClass() : null;
		Object p = c != null ? invoke(c, "getControls") : null;
		if (p instanceof ITlkControlProvider && ((ITlkControlProvider) p).getCellClass() == null)
			((ITlkControlProvider) p).setCellClass(c);
		return p instanceof ITlkControlProvider ? (ITlkControlProvider) p : null;
	}

	/** Calls the static method without parameters of the class or its superclasses, or gives null. */
	static Object invoke(Class<?> c, String name) {
		for (Class<?> k = c; k != null; k = k.getSuperclass())
			try {
				Method m = k.getDeclaredMethod(name);
				if (!Modifier.isStatic(m.getModifiers()))
					return null;
				m.setAccessible(true);
				return m.invoke(null);
			} catch (NoSuchMethodException e) {
				continue;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		return null;
	}

	/**
	 * The id of the dialog for the cells: the one whose controls are for the nearest class of the
	 * first cell; null when there is none.
	 */
	public static String getForElements(List<?> cells) {
		if (cells.isEmpty() || !(cells.get(0) instanceof ICell))
			return null;
		Class<?> c = cells.get(0).getClass(), nearest = null;
		String found = null;
		for (String id : Registry.idsOf(ControlProviderDialog.class)) {
			Object p = invoke(Registry.classOf(id), "getControls");
			Class<?> k = p instanceof ITlkControlProvider ? ((ITlkControlProvider) p).getCellClass() : null;
			if (k != null && k.isAssignableFrom(c) && (nearest == null || nearest != k && nearest.isAssignableFrom(k))) {
				nearest = k;
				found = id;
			}
		}
		return found != null ? found : getControls(c) != null ? CELL_DIALOG : null;
	}

	/** The id of a registered class, from its {@code @RegistryAnnotation} holder. */
	public static String idOf(Class<?> clazz) {
		RegistryAnnotation a = clazz.getAnnotation(RegistryAnnotation.class);
		try {
			Field f = a != null ? a.annotation().getDeclaredField("id") : null;
			if (f == null)
				return null;
			f.setAccessible(true);
			return (String) f.get(null);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	/**
	 * Opens the dialog of the id on the cells, its container being the part (or part container)
	 * it is opened from. Returns the open dialog.
	 */
	public static ControlProviderDialog open(String id, Object container, List<? extends ICell> cells, boolean instancing) {
		ControlProviderDialog d;
		if (CELL_DIALOG.equals(id))
			d = new ControlProviderElementDialog(null, getControls(cells.get(0).getClass()), -1) {
			};
		else
			try {
				Class<?> c = Registry.classOf(id);
				Constructor<?> k = c.getDeclaredConstructor(ITlkPartContainer.class, int.class);
				k.setAccessible(true);
				d = (ControlProviderDialog) k.newInstance(container instanceof ITlkPartContainer ? container : null, -1);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("no dialog " + id, e);
			}
		d.id = id;
		d.container = container;
		d.cells = new ArrayList<>(cells != null ? cells : new ArrayList<ICell>());
		d.instancing = instancing;
		d.open();
		return d;
	}
}
