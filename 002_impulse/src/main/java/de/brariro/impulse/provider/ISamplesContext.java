/*
 * Context that also exposes the root cell of the samples and the samples cache.
 */
package de.brariro.impulse.provider;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.provider.IContext;

public interface ISamplesContext extends IContext {
    
    public ICell getSamplesRoot();
    
    public ISamplesCache getSamplesCache();


}
