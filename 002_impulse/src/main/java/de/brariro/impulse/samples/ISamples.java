package de.brariro.impulse.samples;

import de.brariro.impulse.samples.domain.DomainLongValue;
import de.brariro.toolkits.pattern.element.exploits.Markers;
import de.brariro.toolkits.pattern.pageable.Release;

/**
 * A sequence of samples with its meta data, legend, data slots and release listeners. Status 4
 * means error; a final release means the samples will not change any more.
 */
public interface ISamples extends ISamplesCharacteristic, ISample {

	/**
	 * Told when the release of samples changes.
	 */
	interface ISamplesReleasedListener {
		void released(ISamples samples, long oldRelease, long newRelease);
	}

	default String[] getTagArray() {
		String tags = getTags();
		return tags != null && !tags.isBlank() ? tags.trim().split("[,;\\s]+") : new String[0];
	}

	default boolean hasTags() {
		return getTagArray().length > 0;
	}

	default DomainLongValue getStart() {
		return new DomainLongValue(getDomainBase(), getStartAsMultiple());
	}

	default DomainLongValue getEnd() {
		return new DomainLongValue(getDomainBase(), getEndAsMultiple());
	}

	default DomainLongValue getRate() {
		return new DomainLongValue(getDomainBase(), getRateAsMultiple());
	}

	default String getDomainClass() {
		return getDomainBase().getClazz();
	}

	ISamplesLegend getLegend();

	Markers getMarkers();

	Object getData();

	Object getData(String key);

	@SuppressWarnings("unchecked")
	default <T> T getData(String key, Class<T> type) {
		Object data = getData(key);
		return type.isInstance(data) ? (T) data : null;
	}

	void setData(Object value);

	void setData(String key, Object value);

	void addListener(ISamplesReleasedListener listener);

	void removeListener(ISamplesReleasedListener listener);

	int getStatus();

	default boolean isError() {
		return getStatus() == 4;
	}

	default boolean isFinal() {
		return Release.isFinal(getRelease());
	}

	/**
	 * Volatile samples may still change.
	 */
	default boolean isVolatile() {
		return !isFinal();
	}

	/**
	 * Discrete samples store their positions; continuous ones sit at start + rate * index.
	 */
	default boolean isDiscrete() {
		return getRateAsMultiple() <= 0;
	}

	default boolean isContinuous() {
		return getRateAsMultiple() > 0;
	}

	/**
	 * Samples referenced by others carry them as "REF" data.
	 */
	default boolean isReferenced() {
		return getData("REF") != null;
	}

	default ISamples getReferencer() {
		return getData("REF", ISamples.class);
	}
}
