package de.brariro.impulse.samples;

import de.brariro.impulse.samples.attachments.IAttachment;

import java.util.List;

/**
 * Abstract value interface for reading sample data.
 * Provides access to values and attachments at specific positions.
 */
public interface IAbstractValue extends IAbstractMeta {

    /**
     * Gets the value at the current position.
     *
     * @return the value
     */
    Object val();

    /**
     * Gets the attachments associated with this sample/group.
     *
     * @return the list of attachments
     */
    List<IAttachment> attachments();

}
