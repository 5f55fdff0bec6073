// Stand-in for the toolkits' producer message (de.brariro.toolkits.pattern.element.producer), written from the project's callers.
package de.brariro.toolkits.pattern.element.producer;

import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.validation.IValidationResult;

/**
 * A message a producer or reader leaves in the produced tree: a label, a severity (1 info, 2
 * warning, 4 error), the failure if any, and key/value pairs of further information.
 */
@CellAnnotation(id = "cellProducer.message")
public class CellProducerMessage extends Cell implements IValidationResult {

	public int severity;
	public String[] info;
	public transient Throwable failure;

	public CellProducerMessage() {
	}

	public CellProducerMessage(Object label, int severity, Throwable failure, String[] info) {
		this.name = label != null ? label.toString() : null;
		this.severity = severity;
		this.failure = failure;
		this.info = info;
	}

	@Override
	public int getSeverity() {
		return severity;
	}

	@Override
	public String getMessage() {
		return failure != null && failure.getMessage() != null ? name + ": " + failure.getMessage() : name;
	}
}
