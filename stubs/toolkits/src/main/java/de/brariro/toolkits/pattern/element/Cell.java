// Stand-in for the toolkits' cell base (de.brariro.toolkits.pattern.element), written from the project's callers.
package de.brariro.toolkits.pattern.element;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.properties.PropertyModel;
import de.brariro.toolkits.pattern.provider.IContext;

import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * The cell base: a name, children, a container link, transient data and persistent hints. The
 * persistent values of a cell are its public non-static fields, read and written by name.
 */
public abstract class Cell implements ICell, Cloneable {

	public String name;

	private ICell container;
	private IDocument document;
	private List<ICell> children = new ArrayList<>();
	private Map<String, Object> data = new ConcurrentHashMap<>();
	private Map<String, String> hints = new LinkedHashMap<>();

	public Cell() {
	}

	// === annotation ===

	/** The @CellAnnotation of the class or of its nearest annotated superclass. */
	public static CellAnnotation annotationOf(Class<?> clazz) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass())
			if (c.getDeclaredAnnotation(CellAnnotation.class) != null)
				return c.getDeclaredAnnotation(CellAnnotation.class);
		return null;
	}

	/** A public static field of a holder class (or of its superclasses), or null. */
	public static Object holderValue(Class<?> holder, String field) {
		if (holder == null || holder == void.class)
			return null;
		try {
			Field f = holder.getField(field);
			f.setAccessible(true);
			return Modifier.isStatic(f.getModifiers()) ? f.get(null) : null;
		} catch (NoSuchFieldException | IllegalAccessException e) {
			return null;
		}
	}

	/** A field of the class's cell annotation holder, or null. */
	public static Object annotationValue(Class<?> clazz, String field) {
		CellAnnotation a = annotationOf(clazz);
		return a != null ? holderValue(a.annotation(), field) : null;
	}

	/** The cell type of a class: the annotation's type, else its id, else the holder's id, else the class name. */
	public static String typeOf(Class<?> clazz) {
		CellAnnotation a = annotationOf(clazz);
		if (a != null && !a.type().isEmpty())
			return a.type();
		if (a != null && !a.id().isEmpty())
			return a.id();
		Object id = a != null ? holderValue(a.annotation(), "id") : null;
		return id != null ? id.toString() : clazz.getName();
	}

	@Override
	public String getType() {
		return typeOf(getClass());
	}

	// === naming ===

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean hasName() {
		return !Utils.isEmpty(name);
	}

	@Override
	public String getLabel() {
		return hasName() ? name : (String) annotationValue(getClass(), "label");
	}

	@Override
	public String getDescription() {
		return (String) annotationValue(getClass(), "description");
	}

	@Override
	public String getIconId() {
		return (String) annotationValue(getClass(), "iconId");
	}

	@Override
	public String getId() {
		return getCellUri();
	}

	@Override
	public String getUri() {
		return getCellUri();
	}

	@Override
	public String toString() {
		return getLabel();
	}

	// === element ===

	@Override
	public boolean isBound() {
		return true;
	}

	@Override
	public boolean isCell(Class<?> clazz) {
		return clazz == null || clazz.isInstance(this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T asCell() {
		return (T) this;
	}

	@Override
	public <T> T asCell(Class<?> clazz) {
		return isCell(clazz) ? asCell() : null;
	}

	@Override
	public boolean hasCell() {
		return true;
	}

	@Override
	public ICell getCell() {
		return this;
	}

	@Override
	public boolean isDocument() {
		return false;
	}

	@Override
	public IDocument asDocument() {
		return null;
	}

	@Override
	public IElement getContainer() {
		return container != null ? container : document;
	}

	@Override
	public void load(boolean force, Consumer<IElement> done) {
		if (done != null)
			done.accept(this);
	}

	// === tree ===

	@Override
	public ICell getCellContainer() {
		return container;
	}

	@Override
	public List<ICell> getCellContainers(Class<?> clazz) {
		List<ICell> list = new ArrayList<>();
		for (ICell c = container; c != null; c = c.getCellContainer())
			if (clazz == null || clazz.isInstance(c))
				list.add(c);
		return list;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getContainer(Class<?> clazz) {
		for (ICell c = container; c != null; c = c.getCellContainer())
			if (clazz == null || clazz.isInstance(c))
				return (T) c;
		return null;
	}

	private ICell root() {
		ICell c = this;
		while (c.getCellContainer() != null)
			c = c.getCellContainer();
		return c;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getDocumentContainer() {
		ICell r = root();
		return (T) (r instanceof Cell ? ((Cell) r).document : null);
	}

	/** Binds this cell as the root of a document (null unbinds). */
	public void setDocument(IDocument document) {
		this.document = document;
	}

	@Override
	public List<ICell> getChildren() {
		synchronized (children) {
			return new ArrayList<>(children);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends ICell> List<T> getChildren(Class<? extends T> clazz) {
		List<T> list = new ArrayList<>();
		for (ICell c : getChildren())
			if (clazz == null || clazz.isInstance(c))
				list.add((T) c);
		return list;
	}

	@Override
	public boolean hasChildren() {
		synchronized (children) {
			return !children.isEmpty();
		}
	}

	@Override
	public boolean hasChildren(Class<?> clazz) {
		for (ICell c : getChildren())
			if (clazz == null || clazz.isInstance(c))
				return true;
		return false;
	}

	@Override
	public ICell getChild(String name) {
		return getChild(name, null);
	}

	@Override
	public ICell getChild(String name, Class<?> clazz) {
		for (ICell c : getChildren())
			if (name != null && name.equals(c.getName()) && (clazz == null || clazz.isInstance(c)))
				return c;
		return null;
	}

	@Override
	public ICell getChildByName(String name) {
		return getChild(name, null);
	}

	@Override
	public ICell getChildByName(String name, Class<?> clazz) {
		return getChild(name, clazz);
	}

	@Override
	public <T extends ICell> T addChild(T child) {
		insertChild(child, Integer.MAX_VALUE);
		return child;
	}

	@Override
	public void insertChild(ICell child, int index) {
		if (child.getCellContainer() != null)
			child.getCellContainer().extractChild(child);
		if (child instanceof Cell)
			((Cell) child).container = this;
		synchronized (children) {
			children.add(Math.max(0, Math.min(index, children.size())), child);
		}
	}

	@Override
	public void extractChild(ICell child) {
		boolean removed;
		synchronized (children) {
			removed = children.remove(child);
		}
		if (removed && child instanceof Cell)
			((Cell) child).container = null;
	}

	@Override
	public void removeAllChildren(CellCollector filter) {
		for (ICell c : getChildren())
			if (filter == null || (filter.collect(c) & 1) != 0)
				extractChild(c);
	}

	@Override
	public String uniqueChildName(String name) {
		Set<String> used = new HashSet<>();
		for (ICell c : getChildren())
			used.add(c.getName());
		return Utils.uniqueName(name, used);
	}

	@Override
	public List<ICell> getTribe(boolean self) {
		return getTribe(self, ICell.class);
	}

	@Override
	public <T extends ICell> List<T> getTribe(boolean self, Class<? extends T> clazz) {
		List<T> list = new ArrayList<>();
		collectTribe(list, (CellCollector) c -> (self || c != this) && (clazz == null || clazz.isInstance(c)) ? 1 : 0);
		return list;
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void collectTribe(List list, CellCollector collector) {
		if ((collector.collect(this) & 1) != 0)
			list.add(this);
		for (ICell c : getChildren())
			c.collectTribe(list, collector);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void collectTribe(List list, ElementCollector collector) {
		collectTribe(list, (CellCollector) collector::collect);
	}

	// === uris ===

	@Override
	public String getCellUri() {
		return getCellUri(null, null);
	}

	@Override
	public String getCellUri(Object base, String ref) {
		StringBuilder b = new StringBuilder();
		for (ICell c = this; c != base && c.getCellContainer() != null; c = c.getCellContainer())
			b.insert(0, PATH_SEPERATOR_CHAR + c.getName());
		return ref != null ? ref + b : b.toString();
	}

	@Override
	public <T> T get(String uri, Class<?> clazz) {
		return uri != null ? resolve(root(), uri, clazz) : null;
	}

	@Override
	public <T> T get(String uri, Object listener, IContext context, Class<?> clazz) {
		if (uri == null)
			return null;
		int i = uri.indexOf(PATH_SEPERATOR_CHAR);
		String ref = i < 0 ? uri : uri.substring(0, i);
		ICell base = listener instanceof IBaseListener ? ((IBaseListener) listener).getBaseObject(ref, this, context) : ref.isEmpty() ? root() : null;
		return resolve(base, i < 0 ? "" : uri.substring(i + 1), clazz);
	}

	/** The cell the link names, or null. */
	public ICell getCellByLink(Link link) {
		return link != null ? get(link.uri, null) : null;
	}

	@SuppressWarnings("unchecked")
	private static <T> T resolve(ICell base, String path, Class<?> clazz) {
		ICell c = base;
		for (String n : path.split(String.valueOf(PATH_SEPERATOR_CHAR)))
			if (c != null && !n.isEmpty())
				c = c.getChild(n);
		return c != null && (clazz == null || clazz.isInstance(c)) ? (T) c : null;
	}

	// === values ===

	private Field field(String name) {
		try {
			Field f = getClass().getField(name);
			f.setAccessible(true);
			return Modifier.isStatic(f.getModifiers()) ? null : f;
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	private Object fieldValue(String name) {
		Field f = field(name);
		try {
			return f != null ? f.get(this) : null;
		} catch (IllegalAccessException e) {
			return null;
		}
	}

	/**
	 * Converts a value to a type: to text, to a number or boolean from text, numbers or booleans
	 * (null and unreadable text give zero or false), else unchanged.
	 */
	public static Object convert(Object value, Class<?> type) {
		if (type == null || type.isInstance(value))
			return value;
		Class<?> t = type.isPrimitive() ? MethodType.methodType(type).wrap().returnType() : type;
		if (t.isInstance(value))
			return value;
		if (t == String.class)
			return value != null ? String.valueOf(value) : null;
		String s = value != null ? value.toString().trim() : "";
		if (t == Boolean.class)
			return value instanceof Number ? ((Number) value).doubleValue() != 0 : Boolean.valueOf(s) || "1".equals(s);
		if (t == Character.class)
			return s.isEmpty() ? '\0' : s.charAt(0);
		if (!Number.class.isAssignableFrom(t))
			return value;
		Number n = value instanceof Number ? (Number) value : value instanceof Boolean ? (Boolean) value ? 1 : 0 : null;
		if (n == null) {
			long l = Utils.parseLong(s, Long.MIN_VALUE);
			n = l != Long.MIN_VALUE ? (Number) l : (Number) Utils.parseDouble(s, 0);
		}
		if (t == Integer.class)
			return n.intValue();
		if (t == Long.class)
			return n.longValue();
		if (t == Double.class)
			return n.doubleValue();
		if (t == Float.class)
			return n.floatValue();
		if (t == Short.class)
			return n.shortValue();
		if (t == Byte.class)
			return n.byteValue();
		return value;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getValue(String field, Class<T> type) {
		Object v = fieldValue(field);
		return (T) (v == null && (type == null || !type.isPrimitive()) ? null : convert(v, type));
	}

	@Override
	public void setValue(String field, Object value) {
		Field f = field(field);
		if (f != null && !(value == null && f.getType().isPrimitive()))
			try {
				f.set(this, convert(value, f.getType()));
			} catch (IllegalAccessException | IllegalArgumentException e) {
				throw new IllegalArgumentException("Cannot set " + field + " of " + getType(), e);
			}
	}

	@Override
	public int getValueAsInt(String field) {
		return (Integer) convert(fieldValue(field), int.class);
	}

	/** All fields may be edited. */
	@Override
	public boolean isFieldEnabled(Field field) {
		return true;
	}

	@Override
	public IPropertyModel getValueAsPropertyModel(String field) {
		Object v = fieldValue(field);
		IPropertyModel m = getPropertyModel(this, field);
		if (m == null && v == null)
			return null;
		return (m != null ? m : new PropertyModel()).setTotal(v);
	}

	@Override
	public IPropertyModel getPropertyModel(ICell source, Object context) {
		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getData(String key) {
		return (T) data.get(key);
	}

	@Override
	public void setData(String key, Object value) {
		if (value == null)
			data.remove(key);
		else
			data.put(key, value);
	}

	@Override
	public String getHint(String key) {
		synchronized (hints) {
			return hints.get(key);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getHint(String key, Object def) {
		String v = getHint(key);
		return (T) (v != null ? v : def);
	}

	@Override
	public void setHint(String key, String value) {
		synchronized (hints) {
			if (value == null)
				hints.remove(key);
			else
				hints.put(key, value);
		}
	}

	/** All hints, for persistence. */
	public Map<String, String> getHints() {
		synchronized (hints) {
			return new LinkedHashMap<>(hints);
		}
	}

	// === copies ===

	@Override
	public Object clone() {
		return clone(true);
	}

	@Override
	public Object clone(boolean deep) {
		try {
			Cell c = (Cell) super.clone();
			c.container = null;
			c.document = null;
			c.children = new ArrayList<>();
			c.data = new ConcurrentHashMap<>();
			c.hints = new LinkedHashMap<>(getHints());
			for (Field f : getClass().getFields())
				if (f.getType().isArray() && !Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()))
					f.set(c, copy(f.get(this)));
			if (deep)
				for (ICell child : getChildren())
					c.addChild((ICell) child.clone(true));
			return c;
		} catch (CloneNotSupportedException | IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object copy(Object array) {
		if (array == null)
			return null;
		int n = Array.getLength(array);
		Object c = Array.newInstance(array.getClass().getComponentType(), n);
		for (int i = 0; i < n; i++) {
			Object e = Array.get(array, i);
			Array.set(c, i, e != null && e.getClass().isArray() ? copy(e) : e);
		}
		return c;
	}
}
