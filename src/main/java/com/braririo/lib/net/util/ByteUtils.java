package com.braririo.lib.net.util;

import java.util.Arrays;

public final class ByteUtils {

	// Reads a big-endian 32-bit int starting at offset
	public static int readInt(final byte[] array, final int offset) {
		// Masking with 0xFF stops sign extension, so bytes 00 00 01 02 read as 258. offset + 3
		// must lie inside the array.
		int result = (array[offset] & 0xFF) << 24;
		result |= (array[offset + 1] & 0xFF) << 16;
		result |= (array[offset + 2] & 0xFF) << 8;
		result |= (array[offset + 3] & 0xFF);
		return result;
	}

	// Writes intValue as a big-endian 32-bit int starting at offset
	public static void writeInt(final byte[] array, final int offset,
			final int intValue) {
		int currentIndex = offset;
		// Highest byte goes first, so 258 is written as 00 00 01 02, which readInt reads back.
		array[currentIndex++] = (byte) ((intValue >> 24) & 0xff);
		array[currentIndex++] = (byte) ((intValue >> 16) & 0xff);
		array[currentIndex++] = (byte) ((intValue >> 8) & 0xff);
		array[currentIndex++] = (byte) ((intValue) & 0xff);
	}

	/**
	 * Zeroes the array in place; a null array is ignored.
	 */
	public static void wipe(final byte[] array) {
		if (array != null) {
			Arrays.fill(array, (byte) 0);
		}
	}

}
