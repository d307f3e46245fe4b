package com.ralnevio.util;

import android.util.Log;

public class PBLog
{
	private static final String LOG_TAG = "PBLog";

	public static void i(String msg)
	{
		Log.i(LOG_TAG, msg);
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
