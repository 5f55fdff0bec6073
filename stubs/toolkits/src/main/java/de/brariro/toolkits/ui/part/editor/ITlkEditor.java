// Stand-in for the toolkits' editor (de.brariro.toolkits.ui.part.editor), written from the project's callers.
package de.brariro.toolkits.ui.part.editor;

import de.brariro.toolkits.pattern.element.IDocument;
import de.brariro.toolkits.ui.part.ITlkPart;

/**
 * An editor part, showing a document.
 */
public interface ITlkEditor extends ITlkPart {

	IDocument getDocument();
}
