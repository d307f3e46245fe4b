/*
 * Thin wrappers over android.util.Log. i always uses the tag PBLog, while d and e take the
 * caller's tag.
 */
package com.ralnevio.util;

import android.util.Log;

public class PBLog
{
	public static void i(String msg)
	{
		Log.i("PBLog", msg);
	}

	public static void d(String tag, String msg)
	{
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg, Throwable throwable)
	{
		Log.e(tag, msg, throwable);
	}
}
