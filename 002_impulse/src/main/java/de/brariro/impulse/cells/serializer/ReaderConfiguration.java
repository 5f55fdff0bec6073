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

}
