/*
 * Context samples provider whose samples can hold nested child samples: it looks up a child by its
 * URI, reports whether samples have children, and lists them.
 */
package de.brariro.impulse.provider;

import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.toolkits.pattern.provider.IContext;

import java.util.List;

public interface IHierarchicalSamplesProvider extends IContextSamplesProvider {

    public IReadableSamples getSamples(IContext context, String childSamplesUri);

    public boolean hasChildSamples(IContext context, IReadableSamples samples);

    public List<IReadableSamples> getChildSamples(IContext context, IReadableSamples samples);

}
