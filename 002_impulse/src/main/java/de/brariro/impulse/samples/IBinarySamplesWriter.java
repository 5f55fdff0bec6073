package de.brariro.impulse.samples;

/**
 * Interface for writing binary sample data to a samples container.
 * Supports writing byte arrays at specific positions.
 */
public interface IBinarySamplesWriter extends ISamplesWriter {

    /**
     * Writes byte array data to a specific position.
     *
     * @param position the writing position
     * @param reverse {@code true} to overwrite existing samples
     * @param value the byte array to write
     * @return {@code true} if successful
     */
    boolean write(long position, boolean reverse,byte[] value);

    /**
     * Writes a portion of a byte array to a specific position.
     *
     * @param position the writing position
     * @param reverse {@code true} to overwrite existing samples
     * @param values the byte array to write from
     * @param off the offset in the array
     * @param len the number of bytes to write
     * @return {@code true} if successful
     */
    boolean write(long position, boolean reverse, byte values[], int off, int len);

}
