/*
 * Static helpers for bit reversal, error logging, integer abs, sign, min and max, random indexes
 * and shuffling from one time-seeded generator, and a require check that throws RuntimeException.
 */
package unnamed;

import java.util.Random;

public final class MathUtil {
	private static final Random random = new Random(System.currentTimeMillis());

	private MathUtil() {
	}

	// Returns the lowest count bits of value in reversed order.
	public static int extractBits(int value, int count) {
		int result = 0;
		for (int i = 0; i < count; ++i) {
			result = (result << 1) + (value & 1);
			value = value >>> 1;
		}
		return result;
	}

	public static void logError(Throwable error) {
		error.printStackTrace();
	}
	
	public static int abs(int value) {
		if (value >= 0) {
			return value;
		} else {
			return -value;
		}
	}

	/**
	 * max must be positive; 0 makes the modulo throw ArithmeticException.
	 */
	public static int randomIndex(int max) {
		return abs(random.nextInt()) % max;
	}

	/**
	 * Each position swaps with a random position anywhere in the array.
	 */
	public static void shuffle(int[] array) {
		for (int i = 0; i < array.length; ++i) {
			int k = randomIndex(array.length);
			int t = array[i];
			array[i] = array[k];
			array[k] = t;
		}
	}

	public static int signum(int a) {
		if (a == 0) {
			return 0;
		} else if (a > 0) {
			return 1;
		} else {
			return -1;
		}
	}

	public static int max(int a, int b) {
		return a >= b ? a : b;
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	public static void require(boolean condition) {
		if (!condition) {
			throw new RuntimeException();
		}
	}
}
