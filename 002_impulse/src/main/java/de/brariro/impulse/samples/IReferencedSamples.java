package de.brariro.impulse.samples;

/**
 * Samples that show other samples.
 */
public interface IReferencedSamples extends ISamples {

	ISamples getReference();

	/**
	 * The first samples of the given type along the chain of references.
	 */
	ISamples getReference(Class<? extends ISamples> type);
}
