/*
 * Static store for the application context and channel that the request parameters read. Each init
 * overwrites both, so a later init with a null channel clears it.
 */
package com.ralnevio.util;

import android.content.Context;

public class SdkInitializer
{
	private static Context context;
	private static String channel;

	public static void init(Context ctx, String chan)
	{
		context = ctx.getApplicationContext();
		channel = chan;
	}

	public static Context getContext()
	{
		return context;
	}

	public static String getChannel()
	{
		return channel;
	}
}
