package de.brariro.impulse.cells.serializer;

import de.brariro.toolkits.pattern.element.serializer.AbstractSerializerCell;

/**
 * The Reader configuration.
 */
public abstract class ReaderConfiguration extends AbstractSerializerCell.AbstractReaderConfiguration {

    /**
     * Specify the set of parameters required for the configuration of the reader.
     */
    public String parameters[][];

    /**
     * Each subclass decides whether this configuration can be used with the given serializer.
     */
    public abstract boolean supports(Serializer in);

    /** Whether the configuration can be used with the serializer of the id, as supports(Serializer) decides. */
    @Override
    public boolean supports(String serializerId) {
        Serializer serializer = new Serializer();
        serializer.id = serializerId;
        return supports(serializer);
    }

}
