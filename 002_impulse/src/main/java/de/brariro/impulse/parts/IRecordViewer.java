package de.brariro.impulse.parts;

import de.brariro.impulse.cells.view.IView;
import de.brariro.impulse.provider.ISamplesProvider;
import de.brariro.impulse.samples.attachments.IAttachment;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.toolkits.pattern.element.IDocument;
import de.brariro.toolkits.pattern.provider.IContext;
import de.brariro.toolkits.pattern.registry.IRegistryObject;
import de.brariro.toolkits.ui.handler.ICommandHandler;
import de.brariro.toolkits.ui.part.ITlkPart;

import java.util.List;

/**
 * The part that shows a record with a view: its document, the view, the selected signals and the
 * active cursor. It runs the record's commands, and its children (sample views, dialogs) follow
 * its position and selection.
 */
public interface IRecordViewer extends IImpulsePart, ICommandHandler, IContext {

	IDocument getDocument();

	IView.View getView();

	void setView(IView.View view);

	/** The data kept under the key if it is of the type, else null. */
	<T> T getData(String key, Class<T> type);

	void addChildListener(IRecordViewerChildListener listener);

	void removeChildListener(IRecordViewerChildListener listener);

	/** Marks the cell of the uri. */
	void highlight(String uri);

	/** Marks the relation of a sample of the provider. */
	void highlight(ISamplesProvider provider, IAttachment.IAttachedRelation relation);

	/** Scrolls the cell of the uri into view. */
	void makeVisible(String uri, ITlkPart source);

	/** Moves the active cursor to the position; source is the part that asks. */
	void moveActiveCursor(DomainValue position, ITlkPart source);

	DomainValue getActiveCursorPosition();

	List<ISamplesProvider> getSelectedSamplesProvider();

	@Override
	IRegistryObject.Configuration getActiveConfiguration();
}
