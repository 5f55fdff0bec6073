// Stand-in for the toolkits' image controller (de.brariro.toolkits.ui.controller.base), written from the project's callers.
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;

/**
 * An image: an image id, a path or the bytes of an image.
 */
public class ImageController extends AbstractController {
	boolean scale, keepRatio;

	public ImageController(ITlkPart part, Object binding) {
		super(part, binding);
	}

	public ImageController initScale(boolean scale, boolean keepRatio) {
		this.scale = scale;
		this.keepRatio = keepRatio;
		return this;
	}

	/** Turns the model's value into what the image shows. */
	protected Object convert(Object value) {
		return value;
	}

	@Override
	protected Object value() {
		return convert(super.value());
	}

	@Override
	public String getText() {
		Object v = getValue();
		return v instanceof byte[] ? "image of " + ((byte[]) v).length + " bytes" : super.getText();
	}
}
