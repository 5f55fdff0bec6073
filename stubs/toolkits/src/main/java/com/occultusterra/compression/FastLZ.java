// Stand-in for com.occultusterra.compression.FastLZ (a Java FastLZ port), written from the project's callers:
// the FastLZ level 1 and 2 block decompressor.
package com.occultusterra.compression;

public class FastLZ {

	/**
	 * Decompresses a FastLZ block; the level is in the top 3 bits of its first byte.
	 * @return the number of bytes written
	 */
	public static int decompress(byte[] input, byte[] output) {
		int level = ((input[0] & 255) >> 5) + 1;
		if (level > 2)
			throw new IllegalArgumentException("Unknown FastLZ level " + level);
		int ip = 0;
		int op = 0;
		int ctrl = input[ip++] & 31;
		while (true) {
			if (ctrl >= 32) {
				int length = (ctrl >> 5) - 1;
				int offset = (ctrl & 31) << 8;
				int code;
				if (length == 6)
					if (level == 1)
						length += input[ip++] & 255;
					else
						do {
							code = input[ip++] & 255;
							length += code;
						} while (code == 255);
				code = input[ip++] & 255;
				int ref = op - offset - code - 1;
				if (level == 2 && code == 255 && offset == 31 << 8) {
					offset = (input[ip++] & 255) << 8 | input[ip++] & 255;
					ref = op - offset - 8191 - 1;
				}
				if (ref < 0)
					throw new IllegalArgumentException("FastLZ reference before the start at " + op);
				for (length += 3; length > 0; length--)
					output[op++] = output[ref++];
			} else {
				System.arraycopy(input, ip, output, op, ++ctrl);
				ip += ctrl;
				op += ctrl;
			}
			if (ip >= input.length)
				return op;
			ctrl = input[ip++] & 255;
		}
	}

}
