// Stand-in for kanzi's IndexedByteArray (kanzi compression library), written from the project's callers.
package kanzi;

/** A byte array with a current position. */
public class IndexedByteArray {

	public byte[] array;
	public int index;

	public IndexedByteArray(byte[] array, int index) {
		this.array = array;
		this.index = index;
	}

}
