/*
 * Value object that pins a point in samples through a provider, a domain value, a content number
 * and an index. Equality compares the provider by identity, the domain value through Utils.equals,
 * and the content number; the index counts only when content is nonzero.
 */
package de.brariro.impulse.provider;

import de.brariro.impulse.samples.domain.DomainValue;
import de.brariro.toolkits.core.Utils;

public class SamplePosition {
    
    public ISamplesProvider provider;
    public DomainValue domainValue;
    public int content;
    /** The index in the samples; only compared in equals if content is not 0. */
    public int idx;
    
    public SamplePosition(ISamplesProvider provider, DomainValue domain , int content, int idx) {
        super();
        this.domainValue = domain;
        this.provider = provider;
        this.idx = idx;
        this.content=content;
    }
    
    public ISamplesProvider getProvider() {
        return provider;
    }
    
    public DomainValue getPosition() {
        return domainValue;
    }
    
    public int getContent() {
        return content;
    }
    
    public int getIdx() {
        return idx;
    }
    
    @Override
    public boolean equals(Object obj)
    {
       if (!(obj instanceof SamplePosition))
          return false;
       if (!Utils.equals(domainValue, ((SamplePosition)obj).domainValue))
          return false;
       if (provider!=((SamplePosition)obj).provider)
          return false;
       if (content!=((SamplePosition)obj).content)
          return false;
       if (content!=0&&idx!=((SamplePosition)obj).idx)
          return false;
       
       return true;
    }

    @Override
    public int hashCode()
    {
       // The domain value is left out of the hash, so positions that differ only in domain value
       // share a hash; the identity hash matches the identity comparison of provider in equals,
       // and idx is mixed in only when equals also compares it.
       int h = System.identityHashCode(provider);
       h = 31 * h + content;
       if (content!=0)
          h = 31 * h + idx;
       return h;
    }

}
