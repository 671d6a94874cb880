/*
 * Forwards messages to com.debug.log.Logger, using the fixed TAG for single-argument calls and the
 * caller's tag otherwise. The public static enabled flag is read on every call, so setting it to
 * false silences all methods at once.
 */
package com.galmetra.bus.consumer.util;

public class Logger {

	private static final String TAG = "BusgeBus";
	public static boolean enabled = true;

	/**
	 * Throws so that the class is used only through its static methods, even when the constructor
	 * is reached by reflection.
	 */
	private Logger() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	public static void info(String msg) {
		if (enabled) {
			com.debug.log.Logger.info(TAG, msg);
		}
	}

	public static void debug(String msg) {
		if (enabled) {
			// debug and warn pass the message wrapped in a one-element Object array, while info
			// and error pass the String itself.
			com.debug.log.Logger.debug(TAG, new Object[]{msg});
		}
	}

	public static void error(String msg) {
		if (enabled) {
			com.debug.log.Logger.error(TAG, msg);
		}
	}

	public static void errorLog(String msg) { error(msg); }

	/**
	 * Despite its name, this routes to debug, not info.
	 */
	public static void log(String tag, String msg) { debug(tag, msg); }

	public static void warn(String tag, String msg) { if (enabled) { com.debug.log.Logger.warn(tag, new Object[]{msg}); } }

	public static void warn(String msg) {
		if (enabled) {
			com.debug.log.Logger.warn(TAG, new Object[]{msg});
		}
	}

	public static void info(String tag, String msg) {
		if (enabled) {
			com.debug.log.Logger.info(tag, msg);
		}
	}

	public static void debug(String tag, String msg) {
		if (enabled) {
			com.debug.log.Logger.debug(tag, new Object[]{msg});
		}
	}

	public static void error(String tag, String msg) {
		if (enabled) {
			com.debug.log.Logger.error(tag, msg);
		}
	}

	public static void error(String tag, String msg, Throwable e) {
		if (enabled) {
			com.debug.log.Logger.error(tag, msg,e);
		}
	}

	/**
	 * Behaves the same as info(tag, msg).
	 */
	public static void info2(String tag, String msg) {
		if (enabled) {
			com.debug.log.Logger.info(tag, msg);
		}
	}

}
