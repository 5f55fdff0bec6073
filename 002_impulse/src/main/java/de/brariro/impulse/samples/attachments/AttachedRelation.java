package de.brariro.impulse.samples.attachments;

import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.toolkits.core.Utils;

import java.util.Objects;

/**
 * A relation from a sample to a position of samples (the referenced id). With relation format
 * bit 2 the target is an absolute position in its own base, otherwise it is relative to the
 * sample; with bit 4 the target index and tag are known.
 */
public class AttachedRelation extends AbstractAttachment implements IAttachment.IAttachedRelation {

	public final byte relFormat;
	public final String referenced;
	public final DomainValue target;
	public final byte targetTag;
	public final int targetIndex;

	public AttachedRelation(byte relFormat, String other, String referenced, DomainValue target, byte targetTag, int targetIndex, DomainLongValue position, int kind, int index) {
		super(other, position, kind, index);
		this.relFormat = relFormat;
		this.referenced = referenced;
		this.target = target;
		this.targetTag = targetTag;
		this.targetIndex = targetIndex;
	}

	protected DomainValue absoluteTarget() {
		return (relFormat & 2) != 0 || position == null || target == null ? target : position.add(target);
	}

	@Override
	public String getUri() {
		return referenced + "@" + absoluteTarget();
	}

	/**
	 * The message, followed by the target.
	 */
	@Override
	public String format(int style) {
		String message = getMessage();
		return (message != null && !message.isEmpty() ? message + " " : "") + "-> " + getUri();
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof AttachedRelation))
			return false;
		AttachedRelation relation = (AttachedRelation) other;
		return relFormat == relation.relFormat && Utils.equals(style, relation.style) && Utils.equals(referenced, relation.referenced)
				&& Utils.equals(target, relation.target) && targetTag == relation.targetTag && targetIndex == relation.targetIndex;
	}

	@Override
	public int hashCode() {
		return Objects.hash(referenced, style, target);
	}

	@Override
	public String toString() {
		return format(0);
	}
}
