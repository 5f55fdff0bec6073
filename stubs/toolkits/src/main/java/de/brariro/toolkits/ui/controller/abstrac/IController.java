// Stand-in for the toolkits' controller interface (de.brariro.toolkits.ui.controller.abstrac), written from the project's callers.
package de.brariro.toolkits.ui.controller.abstrac;

import de.brariro.toolkits.pattern.element.ICell;

/**
 * Binds one control to a value of its model (a cell field, a property, a hint).
 */
public interface IController {

	/** Owner of controllers that are never connected to a model. */
	Object OWNER_UNDEFINED = new Object();

	ICell getCell();

	boolean hasCell();

	/** The part when it is of the given class, else the part's container of that class. */
	<R> R getPart(Class<?> clazz);

	/** The shown value: the edited one, else the model's. */
	<R> R getValue();

	/** Sets the shown value; a bound controller passes it on to its model. */
	void setValue(Object value);

	boolean getValueAsBoolean();

	int getValueAsInt();

	String getValueAsString();

	void update(boolean force);

	void updateControl(boolean force);

	IController initDragSupport(int operations, Object transfer);

	IController initDropSupport(int operations, Object transfer);
}
