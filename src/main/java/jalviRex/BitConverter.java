/*
 * Converts numbers, chars and text to byte arrays and back for data exchanged with the unit. The
 * number getBytes overloads share one big-endian writer. The readers share one reader that builds
 * a long and casts it down. byte[] inputs are first boxed to Byte[].
 */
package jalviRex;

import java.nio.charset.Charset;

/**
 * Converts values to and from bytes. Multi-byte values are most significant byte first (b[0]); the
 * Rev readers take the other byte order, as the unit sends it. A char is given low byte first, so
 * that index 0 carries a single-byte character.
 */
public class BitConverter {

	public static byte[] getBytes(int value) {
		return getBytes((long)value, 4);
	}

	public static byte[] getBytes(long value) {
		return getBytes(value, 8);
	}

	public static byte[] getBytes(float value) {
		return getBytes(Float.floatToIntBits(value));
	}

	public static byte[] getBytes(double value) {
		return getBytes(Double.doubleToLongBits(value));
	}

	public static byte[] getBytes(char value) {
		return new byte[] { (byte)value, (byte)(value >> 8) };
	}

	/**
	 * ISO-8859-1 gives one byte per char; chars above 255 cannot be mapped and come out as '?'.
	 */
	public static byte[] getBytes(String value) {
		return value.getBytes(Charset.forName("ISO-8859-1"));
	}

	/**
	 * Byte i takes bits from the top down: 0x01020304 with length 4 gives {1, 2, 3, 4}.
	 */
	private static byte[] getBytes(long value, int length) {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++)
			bytes[i] = (byte)(value >> (8 * (length - 1 - i)));
		return bytes;
	}

	/**
	 * The mask keeps a negative byte from spreading its sign over the value built so far. With
	 * reverse, {0x34, 0x12} read as 2 bytes gives 0x1234. Reading past the array end throws
	 * ArrayIndexOutOfBoundsException, and a null element fails on unboxing.
	 */
	private static long read(Byte[] bytes, int start, int length, boolean reverse) {
		long value = 0;
		for (int i = 0; i < length; i++)
			value = (value << 8) | (bytes[start + (reverse ? length - 1 - i : i)] & 0xFF);
		return value;
	}

	private static Byte[] box(byte[] bytes) {
		Byte[] boxed = new Byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			boxed[i] = bytes[i];
		return boxed;
	}

	public static short toInt16(byte[] bytes, int start) {
		return toInt16(box(bytes), start);
	}

	public static short toInt16(Byte[] bytes, int start) {
		// The cast keeps the low 16 bits as a signed value, so {0xFF, 0xFE} gives -2.
		return (short)read(bytes, start, 2, false);
	}

	public static short toInt16Rev(Byte[] bytes, int start) {
		return (short)read(bytes, start, 2, true);
	}

	public static int toInt32(byte[] bytes, int start) {
		return toInt32(box(bytes), start);
	}

	public static int toInt32(Byte[] bytes, int start) {
		return (int)read(bytes, start, 4, false);
	}

	public static int toInt32Rev(Byte[] bytes, int start) {
		return (int)read(bytes, start, 4, true);
	}

	public static long toInt64(byte[] bytes, int start) {
		return toInt64(box(bytes), start);
	}

	public static long toInt64(Byte[] bytes, int start) {
		return read(bytes, start, 8, false);
	}

	public static float toSingle(byte[] bytes, int start) {
		return toSingle(box(bytes), start);
	}

	public static float toSingle(Byte[] bytes, int start) {
		return Float.intBitsToFloat(toInt32(bytes, start));
	}

	public static double toDouble(byte[] bytes, int start) {
		return toDouble(box(bytes), start);
	}

	public static double toDouble(Byte[] bytes, int start) {
		return Double.longBitsToDouble(toInt64(bytes, start));
	}
}
