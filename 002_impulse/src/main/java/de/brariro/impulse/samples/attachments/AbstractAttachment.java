package de.brariro.impulse.samples.attachments;

import de.brariro.impulse.samples.domain.DomainValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of attachments. The style holds '/' separated slots; slot 0 is the message.
 */
public abstract class AbstractAttachment implements IAttachment {

	public String style;
	public DomainValue position;
	protected int kind;
	protected int index;

	/**
	 * @param style the message with its style slots, e.g. "Source/8/dashdot/dot"
	 * @param position the position of the sample
	 * @param kind the kind of content
	 * @param index the index of the sample in its fragment
	 */
	public AbstractAttachment(String style, DomainValue position, int kind, int index) {
		this.style = style;
		this.position = position;
		this.kind = kind;
		this.index = index;
	}

	/**
	 * Reads back what toJson wrote.
	 */
	public AbstractAttachment(Object json) {
		Map<?, ?> map = (Map<?, ?>) json;
		this.style = (String) map.get("style");
		this.position = map.get("position") != null ? DomainValue.parse((String) map.get("position")) : null;
		this.kind = map.get("kind") != null ? (Integer) map.get("kind") : 0;
		this.index = map.get("index") != null ? (Integer) map.get("index") : -1;
	}

	@Override
	public String getMessage() {
		return getStyleContent(0);
	}

	/**
	 * The style slot, or null if the style has fewer slots.
	 */
	public String getStyleContent(int slot) {
		String[] slots = style != null ? style.split("/") : new String[0];
		return slot < slots.length ? slots[slot] : null;
	}

	@Override
	public String getSymbol() {
		return null;
	}

	@Override
	public Object toJson(Object anchor) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("style", style);
		json.put("position", position != null ? position.toString() : null);
		json.put("kind", kind);
		json.put("index", index);
		return json;
	}
}
