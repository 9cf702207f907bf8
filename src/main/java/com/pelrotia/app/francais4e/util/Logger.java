/*
 * Offers logging entry points whose bodies ignore all their arguments; the int-returning ones
 * return 0, and nothing is written anywhere.
 */
package com.pelrotia.app.francais4e.util;

public class Logger {
	public static boolean debugEnabled = false;

	public static int error(Object msg, Object tag) {
		return 0;
	}

	public static int errorWithThrowable(Object tag, Object msg, Object t) {
		return 0;
	}

	public static int info(Object msg, Object tag) {
		return 0;
	}

	public static void warnWithThrowable(Object tag, Object msg, Object t) {
	}

	public static int verbose(Object msg, Object tag) {
		return 0;
	}

	public static int debug(Object msg, Object tag) {
		return 0;
	}

	public static int warning(Object msg, Object tag) {
		return 0;
	}
}
