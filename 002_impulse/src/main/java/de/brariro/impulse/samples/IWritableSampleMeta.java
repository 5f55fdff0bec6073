/*
 * Adds setters to the sample meta contract so a writer can fill in the order, grouping, layer,
 * units and tag of a sample.
 */
package de.brariro.impulse.samples;

public interface IWritableSampleMeta extends ISampleMeta{
    void setNone(boolean none);
    public void setOrder(int order);
    public void setGroup(int group);
    public void setLayer(int layer);
    public void setUnits(long units);
    public void setTag(boolean val);
    public void setTag(int id);
}
