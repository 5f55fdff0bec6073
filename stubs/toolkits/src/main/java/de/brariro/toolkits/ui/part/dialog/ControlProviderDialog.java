// Stand-in for the toolkits' control provider dialog (de.brariro.toolkits.ui.part.dialog), headless, written from the project's callers.
package de.brariro.toolkits.ui.part.dialog;

import de.brariro.toolkits.pattern.controls.IControlProvider;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.ui.controller.abstrac.IController;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkPartContainer;
import de.brariro.toolkits.ui.tlk.TLK;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog showing the controls of its provider for the cells it is opened on. {@link #open()}
 * builds and fills the controls; values set on them stay in the dialog until {@link #ok()}
 * writes them to the cells; {@link #cancel()} drops them.
 */
public abstract class ControlProviderDialog implements ITlkDialog, ITlkPartContainer {
	protected IControlProvider provider;
	Object container;
	int style;
	String id;
	List<ICell> cells = new ArrayList<>();
	boolean instancing;
	protected TLK tlk;

	public ControlProviderDialog() {
	}

	public ControlProviderDialog(ITlkPartContainer container, IControlProvider provider, int style) {
		this.container = container;
		this.provider = provider;
		this.style = style;
		createProvider();
	}

	/** Sets up the provider, when the constructor got none. */
	protected void createProvider() {
	}

	public ControlProviderDialog editor() {
		return this;
	}

	/** Builds the controls and fills them from the cells. */
	public boolean open() {
		tlk = new TLK(this);
		tlk.buffered = true;
		if (provider instanceof ITlkControlProvider)
			((ITlkControlProvider) provider).fill(tlk, this, tlk.root, 4);
		installListener();
		tlk.update(cells, null, null);
		if (provider instanceof ITlkControlProvider)
			((ITlkControlProvider) provider).partOpened();
		return true;
	}

	protected void installListener() {
	}

	protected void removeListener(boolean closed) {
	}

	/** Writes the edited values to the cells and closes. */
	public boolean ok() {
		tlk.apply();
		close();
		return true;
	}

	/** Closes without writing. */
	public boolean cancel() {
		close();
		return true;
	}

	void close() {
		if (provider instanceof ITlkControlProvider)
			((ITlkControlProvider) provider).partClosing(false);
		removeListener(false);
	}

	/** Updates all controls from their models. */
	public void finallyUpdateControls() {
		if (tlk != null)
			tlk.refresh();
	}

	public TLK tlk() {
		return tlk;
	}

	/** The first controller whose caption or bound name is the text, or null. */
	public IController find(String labelOrName) {
		return tlk.find(labelOrName);
	}

	/** Presses the named button. */
	public boolean press(String labelOrName) {
		return tlk.press(labelOrName);
	}

	/** The shown controls as text, one "label: value" a line. */
	public String print() {
		return tlk.print();
	}

	@Override
	public boolean isInstancing() {
		return instancing;
	}

	@Override
	public String getId() {
		return id;
	}

	public List<ICell> getCells() {
		return cells;
	}

	@Override
	public IElement getElement() {
		return cells.isEmpty() ? null : cells.get(0);
	}

	@Override
	public ICell getCell(Class<?> clazz) {
		for (ICell c : cells)
			if (clazz.isInstance(c))
				return c;
		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <R> R getContainer() {
		return (R) container;
	}
}
