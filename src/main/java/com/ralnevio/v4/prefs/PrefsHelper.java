/*
 * Static access to named SharedPreferences files through the application context, plus an app key.
 * init must come before getString or getBoolean, and after release they need init again.
 */
package com.ralnevio.v4.prefs;

import android.content.Context;

public class PrefsHelper
{
	private static Context context;
	private static String appKey;

	public static void init(Context ctx, String key)
	{
		// Keeping the application context avoids holding an activity. Each init also overwrites
		// the app key, null included.
		context = ctx.getApplicationContext();
		appKey = key;
	}

	public static String getAppKey()
	{
		return appKey;
	}

	public static String getString(String section, String key, String defValue)
	{
		return context.getSharedPreferences(section, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static boolean getBoolean(String section, String key, boolean defValue)
	{
		return context.getSharedPreferences(section, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	public static void release()
	{
		// Only the context is dropped; the app key survives release.
		context = null;
	}
}
