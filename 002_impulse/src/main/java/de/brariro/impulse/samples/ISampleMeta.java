package de.brariro.impulse.samples;

/**
 * Meta data of a single sample: index, none flag and group order, besides the common meta data.
 */
public interface ISampleMeta extends IAbstractMeta {

	boolean isNone();

	int getIndex();

	int getOrder();

	@Override
	default boolean isSample() {
		return true;
	}

	@Override
	default boolean isGroup() {
		return false;
	}

	@Override
	default int getIndexOrGroup() {
		return getIndex();
	}

	/**
	 * Compares index, position, tag, order, group, layer and the none flag.
	 */
	default boolean equalMeta(ISampleMeta meta) {
		return meta != null && getIndex() == meta.getIndex() && getPositionAsMultiple() == meta.getPositionAsMultiple() && getTag() == meta.getTag()
				&& getOrder() == meta.getOrder() && getGroup() == meta.getGroup() && getLayer() == meta.getLayer() && isNone() == meta.isNone();
	}
}
