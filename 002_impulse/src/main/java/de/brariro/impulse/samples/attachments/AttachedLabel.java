/*
 * Represents a label attachment: a message tied to a domain value with style settings, all kept by
 * the abstract base. toJson extends the base JSON with a type marker of 2, and the JSON
 * constructor rebuilds a label from that form. The symbol comes from style content slot 2, and
 * format returns the message whatever style is asked for. equals and toString look only at the
 * style field.
 */
package de.brariro.impulse.samples.attachments;

import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.json.Json;

public class AttachedLabel extends AbstractAttachment implements IAttachment.IAttachedLabel {

	// ------------------------------------------------------------------------------------------------------------------------------------
	public AttachedLabel(String message, DomainValue domainValue, int styleContent, int styleOpt) {
		super(message, domainValue, styleContent, styleOpt);
	}

	public AttachedLabel(Object json) {
		super(json);
	}

	// ------------------------------------------------------------------------------------------------------------------------------------

	@Override
	public Object toJson(Object anchor) {
		// The base JSON is extended rather than replaced, so the shared attachment fields stay in
		// it.
		Object json = super.toJson(anchor);
		// attachment type: label
		Json.put(json, "__", Integer.valueOf(2));
		return json;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public String getSymbol() {
		return getStyleContent(2);
	}

	// ------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public String format(int style) {
		// The style argument is ignored.
		return getMessage();
	}

	// ------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean equals(Object other) {

		if (other instanceof AttachedLabel) {
			AttachedLabel label = (AttachedLabel) other;
			// Only style is compared, so two labels with different messages but equal style are
			// equal.
			if (!Utils.equals(style, label.style))
				return false;
			return true;
		}

		return false;

	}

	// ------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public String toString() {
		// Shows only the style, matching what equals compares.
		return "->" + style;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------

}
