/*
 * Contract for writing structured samples: members are built as a tree, linked either to a parent
 * member or to an index into a parent array, and each write stores a whole member array at one
 * time, flagged as ordered or given an explicit order, optionally with group and layer.
 */
package de.brariro.impulse.samples;

import de.brariro.impulse.samples.raw.StructMember;

public interface IStructSamplesWriter extends ISamplesWriter{
    boolean write(long time  ,boolean isOrdered,StructMember[] value);
    boolean write(long time ,int order,StructMember[] values);
    boolean write(long time  ,boolean isOrdered,int group,int layer,StructMember[] values);
    boolean write(long time ,int order,int group,int layer,StructMember[] values);

    
    StructMember createMember(StructMember parent,String name,  String id,String units, String type, int layer, int order, String val);
    StructMember[] createMembers(int size);
    StructMember  createMember(StructMember[] parents,int pIndex,String name,  String id,String units, String type, int layer, int order, String val);
    int getFreeLayer();

}
