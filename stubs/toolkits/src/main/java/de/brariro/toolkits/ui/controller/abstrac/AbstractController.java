// Stand-in for the toolkits' controller base (de.brariro.toolkits.ui.controller.abstrac), written from the project's callers.
package de.brariro.toolkits.ui.controller.abstrac;

import de.brariro.toolkits.pattern.element.ElementModifierEvent;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElementEvent;
import de.brariro.toolkits.pattern.validation.IValidationResult;
import de.brariro.toolkits.ui.controller.source.FieldSource;
import de.brariro.toolkits.ui.controller.source.ValueSource;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.ui.tlk.TLK;
import de.brariro.toolkits.ui.tlk.TlkControl;
import de.brariro.toolkits.ui.tlk.controls.ITlkControl;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Base of all controllers. The binding is a {@link ValueSource}, a {@link Field} or a field name
 * (both read through a {@link FieldSource}), or null. The model is a cell or a list of cells,
 * connected by the TLK for the controller's owner. An edited value stays pending until
 * {@link #apply()}; a TLK that is not buffered applies it at once.
 */
public abstract class AbstractController implements IController {
	static final Object UNSET = new Object();
	protected final ITlkPart part;
	protected final ValueSource source;
	public TLK tlk;
	public TlkControl control;
	protected boolean enabled = true;
	/** The shown value. */
	protected Object value;
	boolean modified;
	Object owner = UNSET, model, properties;
	/** The last validation message of the model value, or null. */
	public IValidationResult message;

	public AbstractController(ITlkPart part, Object binding) {
		this.part = part;
		this.source = binding instanceof ValueSource ? (ValueSource) binding : binding instanceof Field || binding instanceof String ? new FieldSource<>(null, binding) : null;
		if (source != null)
			source.bind(this);
	}

	/** Called by the TLK when the controller is added, with its control (or null). */
	public void init(TLK tlk, TlkControl control) {
		this.tlk = tlk;
		this.control = control;
		if (owner == UNSET)
			owner = tlk.getDefaultOwner();
		properties = tlk.properties;
		tlk.controllers.add(this);
		if (tlk.getModel(owner) != null)
			connect(tlk.getModel(owner));
	}

	public TLK tlk() {
		return tlk;
	}

	public ITlkPart editor() {
		return part;
	}

	public Object getOwner() {
		return owner;
	}

	public AbstractController setOwner(Object owner) {
		this.owner = owner;
		return this;
	}

	/** The property field this controller was added for, or null. */
	public Object getProperties() {
		return properties;
	}

	/** Connects the model: a cell, a list of cells or null. Pending edits are dropped. */
	public void connect(Object model) {
		this.model = model;
		modified = false;
	}

	@SuppressWarnings("unchecked")
	public List<ICell> getCells() {
		return model instanceof List ? (List<ICell>) model : model instanceof ICell ? Collections.singletonList((ICell) model) : Collections.emptyList();
	}

	@Override
	public ICell getCell() {
		return getCells().isEmpty() ? null : getCells().get(0);
	}

	@Override
	public boolean hasCell() {
		return getCell() != null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <R> R getPart(Class<?> clazz) {
		return part == null || clazz.isInstance(part) ? (R) part : part.getContainer(clazz);
	}

	/** The bound name, or null. */
	public String getName() {
		return source != null ? source.getName() : null;
	}

	/** The caption of the bound value, or null. */
	public String getLabel() {
		return source != null ? source.getLabel() : null;
	}

	/** The model's value (its default when unset); an unbound controller shows what was set. */
	protected Object value() {
		return source == null ? value : sourceValue();
	}

	Object sourceValue() {
		Object v = source.getValue();
		return v != null ? v : source.getDefaultValue();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <R> R getValue() {
		return (R) (modified ? value : (value = value()));
	}

	public boolean hasValue() {
		return getValue() != null;
	}

	/** Checks a value before it is taken; an invalid result refuses it. */
	protected IValidationResult validate(Object value, boolean save) {
		return null;
	}

	/** Sets the value; a refused or unconvertible value leaves the controller unchanged. */
	@Override
	public void setValue(Object value) {
		IValidationResult r = validate(value, false);
		message = r;
		if (r != null && !r.isValid())
			return;
		if (source == null) {
			this.value = value;
			return;
		}
		Field f = source instanceof FieldSource ? ((FieldSource<?, ?>) source).getField() : null;
		try {
			this.value = f != null ? ValueSource.convert(value, f.getType()) : value;
		} catch (NumberFormatException e) {
			return;
		}
		modified = true;
		if (tlk != null)
			tlk.changed(this);
	}

	public boolean isModified() {
		return modified;
	}

	/** Writes a pending value to the model. */
	/** Writes the edited value to its source and reports the modification (preferences save it). */
	public void apply() {
		if (modified && source != null) {
			source.changeValue(value, false);
			if (getCell() != null)
				Elements.fireElementModified(new ElementModifierEvent(this, getName(), getCell()), null);
		}
		modified = false;
	}

	@Override
	public boolean getValueAsBoolean() {
		return (Boolean) ValueSource.convert(getValue(), boolean.class);
	}

	/** The pending value, else the model's, as int; read without {@link #value()}, which may be computed from it. */
	@Override
	public int getValueAsInt() {
		return (Integer) ValueSource.convert(modified || source == null ? getValue() : sourceValue(), int.class);
	}

	@Override
	public String getValueAsString() {
		Object v = getValue();
		return v != null ? v.toString() : null;
	}

	/** The shown text of the control. */
	public String getText() {
		String s = getValueAsString();
		return s != null ? s : "";
	}

	/** A field of the cell, the pending value when a controller of this TLK edits it. */
	@SuppressWarnings("unchecked")
	public <R> R getCellValue(String name, Class<?> type) {
		ICell cell = getCell();
		if (cell == null)
			return null;
		if (tlk != null)
			for (AbstractController c : tlk.controllers)
				if (c.modified && c.getCell() == cell && name.equals(c.getName()))
					return (R) ValueSource.convert(c.value, type);
		FieldSource<ICell, Object> f = new FieldSource<>(cell, name);
		return (R) ValueSource.convert(f.getValue(), type);
	}

	public int getCellValueAsInt(String name) {
		return (Integer) getCellValue(name, int.class);
	}

	public String getCellValueAsString(String name) {
		return getCellValue(name, String.class);
	}

	public boolean getCellValueAsBoolean(String name) {
		return (Boolean) getCellValue(name, boolean.class);
	}

	/** True unless the TLK is disabled or the cell disables the bound field. */
	public boolean enabled() {
		return enabled(getValue());
	}

	protected boolean enabled(Object value) {
		Field f = source instanceof FieldSource ? ((FieldSource<?, ?>) source).getField() : null;
		return (tlk == null || tlk.isEnabled()) && (f == null || !hasCell() || getCell().isFieldEnabled(f));
	}

	/** The enablement last set. */
	public boolean isEnabled() {
		return enabled;
	}

	public void enable(boolean enable) {
		enabled = enable;
		if (control != null)
			control.enabled = enable;
	}

	public boolean isAffected(IElementEvent event) {
		return event instanceof ElementModifierEvent && isAffected((ElementModifierEvent) event) || event != null && hasCell() && event.hasModificationOf(getCell());
	}

	public boolean isAffected(ElementModifierEvent event) {
		return false;
	}

	public boolean needsUpdate(IElementEvent event) {
		return needsUpdate();
	}

	public boolean needsUpdate() {
		return true;
	}

	/** Updates the controller when the event affects it. */
	public void elementModified(IElementEvent event) {
		if (isAffected(event) && needsUpdate(event))
			doUpdateExternal(event);
	}

	/** Updates the controller for the event (null: a plain update). */
	public void refresh(IElementEvent event) {
		doUpdateExternal(event);
	}

	protected void doUpdateExternal(IElementEvent event) {
		doUpdatePre();
		doUpdateControl(event);
	}

	protected void doUpdatePre() {
		if (!modified)
			value = value();
		message = source != null ? source.validate(getValue(), 0) : null;
	}

	public void doUpdateControl(IElementEvent event) {
		doUpdateControl();
	}

	public void doUpdateControl() {
		enable(enabled());
	}

	@Override
	public void update(boolean force) {
		doUpdateExternal(null);
	}

	@Override
	public void updateControl(boolean force) {
		doUpdateControl();
	}

	public void populate() {
	}

	/** Runs the controller's action (buttons). */
	public void execute(String method, Object widget) {
	}

	/** True while the control exists. */
	public boolean checkControl() {
		return control != null;
	}

	/** Runs the action on the control, if there is one. */
	public void access(Consumer<ITlkControl> action) {
		if (control != null)
			action.accept(control);
	}

	@Override
	public IController initDragSupport(int operations, Object transfer) {
		return this;
	}

	@Override
	public IController initDropSupport(int operations, Object transfer) {
		return this;
	}
}
