// Stand-in for the toolkits' cell serializer (de.brariro.toolkits.pattern.element.serializer), written from the project's callers.
package de.brariro.toolkits.pattern.element.serializer;

import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.threading.IProgress;

/**
 * Reads or writes cell trees from or to a stream.
 */
public interface ICellSerializer {

	/** A serializer that reads its stream into cells; run modes as for producers. */
	interface ICellReader extends ICellSerializer {

		ICover run(IProgress progress, ICell base, int mode);

		/**
		 * How well the reader applies to an input of the given name, content type and extra
		 * information, whose start can be asked for: negative if not at all, higher is better.
		 */
		int isApplicable(String name, String contentType, String info, IInputRequest request);
	}

	/** Gives the start of the input, for readers deciding whether they apply. */
	interface IInputRequest {

		/** Up to length characters from the start of the input. */
		String text(int length);

		/** Up to length bytes from the start of the input. */
		byte[] bytes(int length);
	}
}
