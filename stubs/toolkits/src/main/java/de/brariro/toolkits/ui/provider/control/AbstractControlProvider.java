// Stand-in for the toolkits' control provider base (de.brariro.toolkits.ui.provider.control), written from the project's callers.
package de.brariro.toolkits.ui.provider.control;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.information.IGroupedInformations;
import de.brariro.toolkits.pattern.information.IInformation;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.provider.IContext;
import de.brariro.toolkits.pattern.registry.AbstractRegisteredDescriptors;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.pattern.registry.RegisteredObjects;
import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.controller.base.ButtonController;
import de.brariro.toolkits.ui.controller.base.CellTableController;
import de.brariro.toolkits.ui.controller.base.CheckController;
import de.brariro.toolkits.ui.controller.base.ComboController;
import de.brariro.toolkits.ui.controller.base.TextBoxController;
import de.brariro.toolkits.ui.controller.base.TextController;
import de.brariro.toolkits.ui.controller.commands.CommandButtonController;
import de.brariro.toolkits.ui.controller.source.FieldSource;
import de.brariro.toolkits.ui.controller.source.PropertySource;
import de.brariro.toolkits.ui.controller.source.ValueSource;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.part.dialog.Dialogs;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.TLK;
import de.brariro.toolkits.ui.tlk.TlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkComposite;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl.Options.Option;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Base of the control providers: {@link #fillThis()} adds the controls for the cell class into
 * {@link #container()} with {@link #tlk()}. Providers inserted before or appended are filled
 * along, appended ones for their own owner.
 */
public abstract class AbstractControlProvider implements ITlkControlProvider {

	/**
	 * Drops data on a control: returns the value taken for the cell, or null.
	 */
	public interface DropHandler {
		String getValue(ICell cell, Object data);
	}

	/**
	 * Adds a control next to a controller (e.g. a button acting on it) and returns it.
	 */
	public interface ControlAdder extends BiConsumer<Object, IController> {
		Object add(Object parent, IController controller);

		@Override
		default void accept(Object parent, IController controller) {
			add(parent, controller);
		}
	}

	/**
	 * Told when a selector shows another value: the selector, the event, the chosen
	 * configuration (or null) and the chosen object's preference (or null).
	 */
	public interface ISelectorListener {
		void changed(IController selector, IElementEvent event, Object configuration, Object preference);
	}

	Class<?> cellClass;
	Object owner;
	boolean ownerSet;
	final List<ITlkControlProvider> before = new ArrayList<>(), after = new ArrayList<>();
	TLK tlk;
	ITlkPart part;
	Object container;
	int cols;

	/** Adds a button that clears the selector next to it; a configuration selector keeps the chosen object. */
	protected final ControlAdder defaultOnClear = (parent, c) -> tlk().addButton(parent, new ButtonController(editor(), null) {
		@Override
		public void execute(String method, Object widget) {
			c.setValue(c instanceof Selector && ((Selector) c).configuration ? ((Selector) c).base() : null);
		}
	}, null, 0, "Clear");

	/** Adds a button that opens the dialog of the cell chosen in the selector next to it, where it has one. */
	protected final ControlAdder defaultOnEdit = (parent, c) -> tlk().addButton(parent, new ButtonController(editor(), null) {
		@Override
		protected boolean enabled(Object value) {
			return super.enabled(value) && Dialogs.getForElements(selected()) != null;
		}

		List<ICell> selected() {
			ICell cell = c instanceof Selector ? ((Selector) c).selectedCell() : c instanceof ConfigurationSelector ? ((ConfigurationSelector) c).selectedCell() : null;
			return cell != null ? Collections.singletonList(cell) : Collections.emptyList();
		}

		@Override
		public void execute(String method, Object widget) {
			Dialogs.open(Dialogs.getForElements(selected()), editor(), selected(), false);
		}
	}, null, 0, "Edit");

	public AbstractControlProvider() {
	}

	public AbstractControlProvider(Class<?> cellClass) {
		this.cellClass = cellClass;
	}

	@Override
	public void setCellClass(Class cellClass) {
		this.cellClass = cellClass;
	}

	@Override
	public Class<?> getCellClass() {
		return cellClass;
	}

	@Override
	public void initOwner(Object owner) {
		this.owner = owner;
		ownerSet = true;
	}

	/** Fills the provider before this one; returns this one. */
	@SuppressWarnings("unchecked")
	public <R> R insertBefore(ITlkControlProvider provider) {
		before.add(provider);
		return (R) this;
	}

	/** Fills the provider after this one. */
	public void append(ITlkControlProvider provider) {
		after.add(provider);
	}

	@Override
	public void fill(TLK tlk, ITlkPart part, Object container, int cols) {
		Object o = tlk.getDefaultOwner();
		if (ownerSet)
			tlk.setDefaultOwner(owner);
		for (ITlkControlProvider p : before)
			fillOther(p, tlk, part, container, cols);
		this.tlk = tlk;
		this.part = part;
		this.container = container;
		this.cols = cols;
		fillThis();
		for (ITlkControlProvider p : after)
			fillOther(p, tlk, part, container, cols);
		tlk.setDefaultOwner(o);
	}

	void fillOther(ITlkControlProvider p, TLK tlk, ITlkPart part, Object container, int cols) {
		if (p.getCellClass() == null)
			p.setCellClass(cellClass);
		p.fill(tlk, part, container, cols);
	}

	/** Adds the controls; the result tells whether the provider filled anything. */
	protected boolean fillThis() {
		return true;
	}

	/** Elements whose changes also update the controls. */
	protected List<IElement> getElementsToListen() {
		return Collections.emptyList();
	}

	public String getHelpContext() {
		return null;
	}

	@Override
	public void partOpened() {
		for (ITlkControlProvider p : before)
			p.partOpened();
		for (ITlkControlProvider p : after)
			p.partOpened();
	}

	@Override
	public void partClosing(boolean force) {
		for (ITlkControlProvider p : before)
			p.partClosing(force);
		for (ITlkControlProvider p : after)
			p.partClosing(force);
	}

	public TLK tlk() {
		return tlk;
	}

	/** Shows or hides a control (a controller's or a composite). */
	public void showControl(boolean show, Object control) {
		tlk.showControl(show, control);
	}

	public ITlkPart editor() {
		return part;
	}

	public Object container() {
		return container;
	}

	public int cols() {
		return cols;
	}

	public Class<?> clazz() {
		return cellClass;
	}

	/** The part when it is of the class, else its container of the class. */
	@SuppressWarnings("unchecked")
	public <R> R editorOrContainer(Class<?> clazz) {
		return clazz.isInstance(part) ? (R) part : part.getContainer(clazz);
	}

	/** The help URL of a help fragment. */
	public String helpURL(String fragment) {
		return fragment;
	}

	boolean has(String field) {
		return cellClass != null && Arrays.stream(cellClass.getFields()).anyMatch(f -> f.getName().equals(field));
	}

	/** The field of the cell class, or its name when the class is not known or lacks it. */
	public Object field(String name) {
		return field(cellClass, name);
	}

	public Object field(Class<?> clazz, String name) {
		try {
			return clazz != null ? clazz.getField(name) : name;
		} catch (NoSuchFieldException e) {
			return name;
		}
	}

	public Object fieldSource(String name) {
		return new FieldSource<>(null, field(name));
	}

	/** A property of the property field the controls are added for. */
	public Object property(String name) {
		return new PropertySource(name);
	}

	static ValueSource source(Object binding) {
		return binding instanceof ValueSource ? (ValueSource) binding : new FieldSource<>(null, binding);
	}

	/** The cell the uri names, seen from the cell. */
	public ICell getTarget(String uri, ICell cell, Object baseListener, IContext context, Object type) {
		return cell != null && uri != null ? cell.get(uri, baseListener, context, null) : null;
	}

	static Iterable<?> informations(Object infos) {
		return infos instanceof Iterable ? (Iterable<?>) infos : infos instanceof IGroupedInformations ? ((IGroupedInformations<?, ?>) infos).getInformations()
				: infos instanceof RegisteredObjects ? ((RegisteredObjects<?>) infos).getAll()
				: infos instanceof AbstractRegisteredDescriptors ? (Collection<?>) ((AbstractRegisteredDescriptors<?, ?>) infos).getAll() : Collections.emptyList();
	}

	/** The preference of the registered object the value names (its fragment aside). */
	public IRegistryObject.Preference getSelectorPreference(String value, Object infos, Object type) {
		String id = value != null ? IElement.purgeFragment(value) : null;
		for (Object i : informations(infos))
			if (i instanceof IInformation && Objects.equals(((IInformation) i).getId(), id))
				return i instanceof IRegistryObject ? ((IRegistryObject) i).getPreferences() : i instanceof IRegistryObject.Preference ? (IRegistryObject.Preference) i : null;
		return null;
	}

	/**
	 * Chooses a registered object (the value without fragment) or, as configuration selector,
	 * one of its configurations (the fragment). Both read an edit of the other first.
	 */
	class Selector extends ComboController {
		final Object infos;
		final String none;
		final boolean configuration;
		final ISelectorListener listener;

		Selector(Object binding, Object infos, String none, boolean configuration, ISelectorListener listener) {
			super(AbstractControlProvider.this.part, source(binding));
			this.infos = infos;
			this.none = none;
			this.configuration = configuration;
			this.listener = listener;
		}

		Object current() {
			for (AbstractController c : tlk.controllers)
				if (c instanceof Selector && c.isModified() && Objects.equals(c.getName(), getName()) && c.getCell() == getCell())
					return c.getValue();
			return super.value();
		}

		String base() {
			Object v = current();
			return v != null ? IElement.purgeFragment(v.toString()) : null;
		}

		@Override
		protected Object value() {
			return configuration ? current() : base();
		}

		@Override
		public void populate() {
			IRegistryObject.Preference p = getSelectorPreference(base(), infos, null);
			addItem(none, configuration ? base() : null);
			if (!configuration)
				for (Object i : informations(infos))
					addItem(i instanceof IInformation ? (String) ((IInformation) i).getLabel() : String.valueOf(i), i instanceof IInformation ? ((IInformation) i).getId() : i);
			else if (p != null)
				for (Object c : p.getConfigurations(IRegistryObject.Configuration.class))
					addItem((String) ((ICell) c).getName(), IElement.getFragmentUri(base(), ((ICell) c).getName()));
		}

		/** The chosen configuration cell, else the chosen object's preference cell. */
		ICell selectedCell() {
			Object c = configuration();
			Object p = getSelectorPreference(base(), infos, null);
			return c instanceof ICell ? (ICell) c : !configuration && p instanceof ICell ? (ICell) p : null;
		}

		Object configuration() {
			Object v = current();
			IRegistryObject.Preference p = getSelectorPreference(base(), infos, null);
			return p != null && v != null && IElement.hasFragment(v.toString()) ? p.getConfiguration(IElement.getFragment(v.toString())) : null;
		}

		@Override
		public void doUpdateControl(IElementEvent event) {
			super.doUpdateControl(event);
			if (listener != null)
				listener.changed(this, event, configuration(), getSelectorPreference(base(), infos, null));
		}
	}

	ITlkComposite selector(Object parent, Selector s, int style, ControlAdder onEdit, ControlAdder onClear, Object[] labels) {
		ITlkComposite box = tlk().addComposite(parent, null, cols, null, 0);
		tlk().addCombo(box, s, null, style, labels);
		for (ControlAdder f : Arrays.asList(onEdit, onClear))
			if (f != null)
				f.add(box, s);
		return box;
	}

	/** A selector of a registered object among the informations, with edit and clear buttons. */
	public ITlkComposite fillInformationSelector(Object parent, Object source, Object cols, int style, Object infos, String none, ISelectorListener listener,
			ControlAdder onEdit, ControlAdder onClear, Object... labels) {
		return selector(parent, new Selector(source, infos, none, false, listener), style, onEdit, onClear, labels);
	}

	public ITlkComposite fillInformationSelector(Object parent, Object source, Object cols, int style, Object infos, String none, ISelectorListener listener,
			ControlAdder onEdit, BiConsumer<Object, IController> onClear, Object... labels) {
		return fillInformationSelector(parent, source, cols, style, infos, none, listener, onEdit, (p, c) -> {
			onClear.accept(p, c);
			return null;
		}, labels);
	}

	/** A selector of a configuration of the object chosen in the selector of the same source. */
	public ITlkComposite fillInformationConfigurationSelector(Object parent, Object source, Object cols, int style, Object infos, String none, ISelectorListener listener,
			ControlAdder onEdit, ControlAdder onClear, Object... labels) {
		return selector(parent, new Selector(source, infos, none, true, listener), style, onEdit, onClear, labels);
	}

	/** A selector of a configuration child of the cell, by name. */
	public void fillConfigurationSelector(Object parent, Object source, Object ld, int cols, int style, String none, ISelectorListener listener,
			ControlAdder onEdit, ControlAdder onClear, Object... labels) {
		ConfigurationSelector c = new ConfigurationSelector(source, none, listener);
		ITlkComposite box = tlk().addComposite(parent, null, cols, ld, 0);
		tlk().addCombo(box, c, null, style, labels);
		for (ControlAdder f : Arrays.asList(onEdit, onClear))
			if (f != null)
				f.add(box, c);
	}

	/** Chooses a configuration child of the cell by name. */
	class ConfigurationSelector extends ComboController {
		final String none;
		final ISelectorListener listener;

		ConfigurationSelector(Object source, String none, ISelectorListener listener) {
			super(AbstractControlProvider.this.editor(), AbstractControlProvider.this.source(source));
			this.none = none;
			this.listener = listener;
		}

		@Override
		public void populate() {
			addItem(none, null);
			if (hasCell())
				for (Object o : getCell().getChildren(IRegistryObject.Configuration.class))
					addItem((String) ((ICell) o).getName(), ((ICell) o).getName());
		}

		/** The chosen configuration cell, or null. */
		ICell selectedCell() {
			for (Object o : hasCell() ? getCell().getChildren(IRegistryObject.Configuration.class) : Collections.emptyList())
				if (Objects.equals(((ICell) o).getName(), getValue()))
					return (ICell) o;
			return null;
		}

		@Override
		public void doUpdateControl(IElementEvent event) {
			super.doUpdateControl(event);
			if (listener != null)
				listener.changed(this, event, selectedCell(), null);
		}
	}

	/** A text input for a cell uri, with edit and clear buttons. */
	public void fillUriSelector(Object parent, FieldSource<?, ?> source, Object baseListener, Map<?, ?> bases, boolean relative, IContext context, Class<?> folderClass,
			Class<?> cellClass, int cols, int style, String none, Object filter, ControlAdder onEdit,
			ControlAdder onClear, DropHandler drop, Object... labels) {
		ITlkComposite box = tlk().addComposite(parent, null, cols, null, 0);
		TextController c = new TextController(editor(), source);
		c.setNullText(none);
		tlk().addText(box, c, null, style, labels);
		if (onClear != null)
			onClear.add(box, c);
	}

	/** A combo of the color indices 0..count-1, named by the color id prefix. */
	public void fillColorSelector(Object parent, Object field, int cols, int style, boolean inherit, String prefix, int count, Object filter, Object... labels) {
		ComboController c = new ComboController(editor(), field) {
			@Override
			public void populate() {
				for (int i = 0; i < count; i++)
					addItem(prefix + i, i);
			}
		};
		tlk().addCombo(parent, c, cols, style, labels);
	}

	/** A text box for an expression (a field of the cell, else a property) with its proposals. */
	public IController fillExpressionControls(Object parent, String name, Object ld, int style, String language, Consumer<Object> buttons, Function<String, ?> options,
			Object... labels) {
		TextBoxController c = new TextBoxController(editor(), has(name) ? field(name) : property(name)) {
			@Override
			protected Option[] fetchOptions(String text, boolean all) {
				return options != null ? fetchOptions(text, options, o -> new Option((String) o), all, 1) : super.fetchOptions(text, all);
			}
		};
		tlk().addTextBox(parent, c, ld, style, labels.length > 0 ? labels : new Object[] { name });
		if (buttons != null)
			buttons.accept(parent);
		return c;
	}

	/** Name, description and enable of the cell. */
	public void fillNameDescriptionEnable(boolean description, boolean enable) {
		fillNameDescriptionEnableIconGroupHelp(true, false, description, enable, false, false, false);
	}

	/** Name, (id), description, enable, icon, tags and help of the cell, as asked for. */
	public void fillNameDescriptionEnableIconGroupHelp(boolean name, boolean id, boolean description, boolean enable, boolean icon, boolean group, boolean help) {
		if (name)
			tlk().addText(container(), new TextController(editor(), new ValueSource() {
				@Override
				public Object getValue() {
					return getCell() != null ? getCell().getName() : null;
				}

				@Override
				public void changeValue(Object value, boolean additional) {
					for (ICell c : controller.getCells())
						c.setName(value != null ? value.toString() : null);
				}

				@Override
				public String getName() {
					return "name";
				}
			}), cols(), 0, "Name");
		if (description && (cellClass == null || has("description")))
			tlk().addText(container(), new TextController(editor(), field("description")), cols(), 0, "Description");
		if (enable && (cellClass == null || has("enabled")))
			tlk().addCheck(container(), new CheckController(editor(), field("enabled")), cols(), 0, "Enabled");
		if (icon && has("iconId"))
			tlk().addText(container(), new TextController(editor(), field("iconId")), cols(), 0, "Icon");
		if (group && has("tags"))
			tlk().addText(container(), new TextController(editor(), field("tags")), cols(), 0, "Tags");
		if (help && has("helpURL"))
			tlk().addText(container(), new TextController(editor(), field("helpURL")), cols(), 0, "Help");
	}

	/** A table of the cell's children of the class, with edit and remove buttons. */
	public void fillChildTable(Object parent, Class<?> childClass, Object ld, int style, Object... labels) {
		ITlkComposite g = tlk().addGroup(parent, null, cols(), ld, 0, labels);
		IController t = tlk().addTable(g, new CellTableController(editor(), null) {
		}.initCells(childClass).initColumnDataSources(true, "description"), ld, style, "Name", "Description");
		CommandButtonController.addEditDefaultButtons(tlk(), g, editor(), t);
	}

	/**
	 * The controls of the property model of a String[][] field: the model's control providers
	 * (one tab each), else a text per property. They are rebuilt when the model changes.
	 */
	public ITlkComposite fillPropertyTabFolder(Object parent, Object field, Object cols, Object ld, int style, Object... labels) {
		AbstractController folder = new AbstractController(editor(), field) {
			List<Object> shown;

			@Override
			public void doUpdateControl() {
				super.doUpdateControl();
				IPropertyModel m = ((FieldSource<?, ?>) source).getPropertyModel();
				List<Object> key = m != null ? Arrays.asList(m.getNames(), m.getControls()) : null;
				if (Objects.equals(key, shown))
					return;
				shown = key;
				int n = tlk.controllers.size();
				tlk.clear(control);
				if (m != null)
					fillProperties(control, m, source, getOwner());
				for (AbstractController c : new ArrayList<>(tlk.controllers.subList(Math.min(n, tlk.controllers.size()), tlk.controllers.size())))
					c.refresh(null);
			}

			@Override
			public String getText() {
				return "";
			}
		};
		tlk().addTabFolder(parent, folder, ld, style, labels);
		return folder.control;
	}

	void fillProperties(TlkControl folder, IPropertyModel model, Object field, Object owner) {
		Object p = tlk.properties, o = tlk.getDefaultOwner();
		tlk.properties = field;
		tlk.setDefaultOwner(owner);
		if (model.getControls().isEmpty())
			for (String name : model.getNames())
				tlk.addText(folder, new TextController(part, new PropertySource(name)), null, 0, name);
		for (Class<?> c : model.getControls())
			try {
				Constructor<?> k = c.getDeclaredConstructor();
				k.setAccessible(true);
				((ITlkControlProvider) k.newInstance()).fill(tlk, part, tlk.addComposite(folder, null, 2, null, 0), 2);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		tlk.properties = p;
		tlk.setDefaultOwner(o);
	}
}
