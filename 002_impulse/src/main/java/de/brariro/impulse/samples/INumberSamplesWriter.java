package de.brariro.impulse.samples;

/**
 * Interface for writing number samples to a samples container.
 * Supports writing numeric values at specific positions.
 */
public interface INumberSamplesWriter extends ISamplesWriter {

    /**
     * Writes a number value to a specific position.
     *
     * @param position the writing position
     * @param reverse {@code true} to overwrite existing samples
     * @param value the number value to write
     * @return {@code true} if successful
     */
    boolean write(long position, boolean reverse, Number value);


}
