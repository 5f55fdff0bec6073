// Stand-in for the toolkits' instancer (de.brariro.toolkits.pattern.element.instancer), written from the project's callers.
package de.brariro.toolkits.pattern.element.instancer;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.information.IGroupedInformations;
import de.brariro.toolkits.pattern.information.IInformationGroup;

import java.util.List;

/**
 * Creates cells of one type; its informations are the variants it offers. Created cells are not
 * added to the parent; the caller does that.
 */
public interface IInstancer<I extends IInstancerInformation, G extends IInformationGroup> extends IGroupedInformations<I, G> {

	/** The type of the cells created. */
	String getCellType();

	boolean containsId(String id);

	/** The cells for an information id. */
	List<ICell> create(String id, ICell parent);

	ICell createOne(String id, ICell parent);

	ICell createDefaultOne(ICell parent);

	/** The dialog to edit a cell just created for the id, or null to add it directly. */
	String getDialogId(String id);
}
