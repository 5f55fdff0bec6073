package de.brariro.impulse.samples.attachments;

/**
 * Something attached to a sample: a label or a relation to a position of samples.
 */
public interface IAttachment {

	/**
	 * A label attached to a sample.
	 */
	interface IAttachedLabel extends IAttachment {
	}

	/**
	 * A relation from a sample to a position of the same or other samples.
	 */
	interface IAttachedRelation extends IAttachment {

		/**
		 * Id of the related samples and the target position, as "id@position".
		 */
		String getUri();
	}

	Object toJson(Object anchor);

	String format(int style);

	String getMessage();

	String getSymbol();
}
