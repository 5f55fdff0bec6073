/*
 * Samples provider that also accepts samples and reports with a boolean whether it took them.
 */
package de.brariro.impulse.provider;

import de.brariro.impulse.samples.IReadableSamples;

public interface ISamplesRecipient extends ISamplesProvider {

    public boolean setSamples(IReadableSamples samples);
}
