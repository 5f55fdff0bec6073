package de.brariro.impulse.cells.view;

import de.brariro.impulse.samples.domain.DomainBases;
import de.brariro.impulse.samples.domain.IDomainBase;
import de.brariro.toolkits.ui.controller.base.ComboController;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;

/**
 * Control provider of signal-like cells: the toolkits' controls plus a domain class and a domain
 * base selector, the latter offering the bases of the chosen class (all bases while none is
 * chosen).
 */
public class AbstractSignalControlProvider extends AbstractControlProvider {

	ComboController domainClass;
	ComboController domainBase;

	public AbstractSignalControlProvider() {
	}

	public AbstractSignalControlProvider(Class<?> clazz) {
		super(clazz);
	}

	/**
	 * Hook for subclasses that offer a filter; none here.
	 */
	protected boolean showFilter() {
		return false;
	}

	/**
	 * A domain class selector bound to no field; a choice refreshes the bases of addDomainBase.
	 */
	public void addDomainClass(Object container, Object ld, int style) {
		domainClass = new ComboController(editor(), null, DomainBases.CLASS_LABELS_ARRAY, DomainBases.CLASSES_ARRAY) {
			@Override
			public void setValue(Object value) {
				super.setValue(value);
				if (domainBase != null)
					domainBase.updateControl(true);
			}
		};
		tlk().addCombo(container, domainClass, ld, style);
	}

	/**
	 * A domain base selector bound to the field.
	 */
	public void addDomainBase(Object container, Object field, Object ld, int style) {
		domainBase = new ComboController(editor(), field) {
			@Override
			public void populate() {
				String c = domainClass != null ? domainClass.getValueAsString() : null;
				IDomainBase.DomainSet<? extends IDomainBase> set = c != null ? DomainBases.getSet(c) : null;
				for (IDomainBase b : set != null ? set.select(-1) : DomainBases.domainSets.select(-1))
					addItem(b.toString(1L, 3), b.toString());
			}
		};
		tlk().addCombo(container, domainBase, ld, style);
	}
}
