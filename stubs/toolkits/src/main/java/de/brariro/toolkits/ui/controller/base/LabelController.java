// Stand-in for the toolkits' label controller (de.brariro.toolkits.ui.controller.base), written from the project's callers.
package de.brariro.toolkits.ui.controller.base;

import de.brariro.toolkits.ui.controller.abstrac.AbstractController;
import de.brariro.toolkits.ui.part.ITlkPart;
import de.brariro.toolkits.utils.keys.IKey;

import java.util.function.Function;

/**
 * A text label showing its value.
 */
public class LabelController extends AbstractController {

	public LabelController(ITlkPart part, Object binding) {
		super(part, binding);
	}

	/**
	 * Shows one section of a licence key: the key field is decoded by the key provider.
	 */
	public static class KeySection extends LabelController {
		final Function<String, ? extends IKey> keyProvider;
		final String section;

		public KeySection(ITlkPart part, Object binding, Function<String, ? extends IKey> keyProvider, String section) {
			super(part, binding);
			this.keyProvider = keyProvider;
			this.section = section;
		}

		@Override
		protected Object value() {
			Object key = super.value();
			IKey k = key != null ? keyProvider.apply(key.toString()) : null;
			return k != null ? k.get(section) : null;
		}
	}
}
