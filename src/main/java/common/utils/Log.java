/*
 * Wraps android.util.Log with fixed tags and extra output: the Class overloads use the class's
 * simple name as the tag, and the overloads that take an exception also print its stack trace.
 */
package common.utils;

public class Log {
	
	private static final boolean DEBUG = true;

	public static void i(final String tag, final String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void i(final Class cls, final String msg) {
		i(cls.getSimpleName(), msg);
	}

	/**
	 * Logs at info priority, the same as i.
	 */
	public static void d(final String tag, final String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void e(final Class cls, final String msg) {
		android.util.Log.e(cls.getSimpleName(), msg);
	}

	/**
	 * Only the exception message reaches the log call; the full trace goes through
	 * printStackTrace.
	 */
	public static void e(final String tag, final Exception e) {
		android.util.Log.e(tag, "ERROR! " + e.getMessage());
		e.printStackTrace();
	}

	public static void e(final String tag, final String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void w(final String tag, final String msg) {
		android.util.Log.w(tag, msg);
	}

	/**
	 * The throwable is not passed to android.util.Log.w; only its printed stack trace records it.
	 */
	public static void w(final String tag, final String msg, final Throwable e) {
		android.util.Log.w(tag, msg);
		e.printStackTrace();
	}

	public static void e(final String tag, final String msg, final Exception e) {
		android.util.Log.e(tag, msg+"!!!!!!!!!!!!!!!!");
		e.printStackTrace();
	}

	public static void e(final Class cls, final String msg, final Exception e) {
		android.util.Log.e(cls.getSimpleName(), msg + "!!!!!!!!!!!!!");
		e.printStackTrace();
	}

	public static void e(final Class cls, final Exception e) {
		// Logs a fixed error text with no message of its own, then prints the trace.
		e(cls.getSimpleName(), "ERROR!!!!!!!!!!!!");
		e.printStackTrace();
	}


}
