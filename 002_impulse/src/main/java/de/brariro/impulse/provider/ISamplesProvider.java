/*
 * Provider of readable samples identified by a URI, with a static helper that collects samples
 * from a provider list and nested types for sample cells, folder cells and primary sources.
 */
package de.brariro.impulse.provider;

import de.brariro.impulse.samples.IReadableSamples;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.provider.IContext;
import de.brariro.toolkits.pattern.provider.IProvider;

import java.util.ArrayList;
import java.util.List;

public interface ISamplesProvider extends IProvider {

    public IReadableSamples getSamples();

    public String getSamplesUri();

    /**
     * Gives one entry per provider in list order, null samples included; a null list gives an
     * empty list.
     */
    static public List<IReadableSamples> getSamples(List<? extends ISamplesProvider> cells) {
        List<IReadableSamples> list = new ArrayList<IReadableSamples>();
        if (cells != null) {
            for (ISamplesProvider cell : cells) {
                list.add(cell.getSamples());
            }
        }
        return list;
    }

    static public interface Cell extends ISamplesProvider, ICell {

    }

    static public interface FolderCell extends ICell {

    }
    
    /**
     * A primary source cell resolves its own samples against a given context.
     */
    static public interface PrimarySource extends ICell {
        
        public IReadableSamples getPrimarySourceSamples(IContext context);
            
    }

}
