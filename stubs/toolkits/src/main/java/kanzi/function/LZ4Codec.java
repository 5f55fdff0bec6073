// Stand-in for kanzi's LZ4Codec (kanzi compression library), written from the project's callers; hands on to
// org.lz4:lz4-java.
package kanzi.function;

import kanzi.IndexedByteArray;
import net.jpountz.lz4.LZ4Exception;
import net.jpountz.lz4.LZ4Factory;

/** Decodes one LZ4 block. */
public class LZ4Codec {

	/**
	 * Decompresses the rest of the source block into the destination from its index; both indexes move past the
	 * bytes used.
	 * @return false when the block is corrupt or does not fit
	 */
	public boolean inverse(IndexedByteArray source, IndexedByteArray destination) {
		int length = source.array.length - source.index;
		try {
			destination.index += LZ4Factory.fastestInstance().safeDecompressor().decompress(source.array, source.index, length,
					destination.array, destination.index, destination.array.length - destination.index);
			source.index += length;
			return true;
		} catch (LZ4Exception e) {
			return false;
		}
	}

}
