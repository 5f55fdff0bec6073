/*
 * Samples provider that can resolve its samples against a given context, plus a static helper that
 * gathers samples from a list of providers.
 */
package de.brariro.impulse.provider;

import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.toolkits.pattern.provider.IContext;

import java.util.ArrayList;
import java.util.List;

public interface IContextSamplesProvider extends ISamplesProvider {

    public IReadableSamples getSamples(IContext context);

    /**
     * Returns one entry per provider in list order, asking context-aware providers with the
     * context and others without it; a null list yields an empty list, and null samples are added
     * unchanged.
     */
    static public List<IReadableSamples> getSamples(IContext context, List<? extends ISamplesProvider> cells) {
        List<IReadableSamples> list = new ArrayList<IReadableSamples>();
        if (cells != null) {
            for (ISamplesProvider cell : cells) {
                list.add(cell instanceof IContextSamplesProvider ? ((IContextSamplesProvider) cell).getSamples(context) : cell.getSamples());
            }
        }
        return list;
    }

}
