/*
 * Compares samples by their decoded value and attachments with Utils.equals, while ISamplePack
 * compares the packed bytes.
 */
package de.brariro.impulse.samples;

import de.brariro.toolkits.core.Utils;

/**
 * A sample with its value and attachments.
 */
public interface ISampleValue extends ISampleMeta, IAbstractValue {

	default boolean equalValue(ISampleValue other) {
		return other != null && Utils.equals(val(), other.val());
	}

	default boolean equalAttachments(ISampleValue other) {
		return other != null && Utils.equals(attachments(), other.attachments());
	}
}
