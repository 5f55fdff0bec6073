// Stand-in for the toolkits' control handle (de.brariro.toolkits.ui.tlk.controls), written from the project's callers.
package de.brariro.toolkits.ui.tlk.controls;

import de.brariro.toolkits.pattern.information.IInformation;

/**
 * A control of the headless control tree.
 */
public interface ITlkControl {

	/**
	 * Input proposals of a text control.
	 */
	public static class Options {

		/**
		 * One proposal: label, value (the label when null), icon and flags.
		 */
		public static class Option {
			public final String label, value, iconId;
			public final int flags;

			public Option(String label, String value, String iconId, int flags) {
				this.label = label;
				this.value = value != null ? value : label;
				this.iconId = iconId;
				this.flags = flags;
			}

			public Option(String label) {
				this(label, null, null, 0);
			}

			/** An option for a registered object, by its label and id. */
			public Option(Object object, int flags) {
				this(object instanceof IInformation ? (String) ((IInformation) object).getLabel() : String.valueOf(object),
						object instanceof IInformation ? ((IInformation) object).getId() : null,
						object instanceof IInformation ? (String) ((IInformation) object).getIconId() : null, flags);
			}

			@Override
			public String toString() {
				return value;
			}
		}
	}
}
