/*
 * Counts starts in the stats preferences: each start adds one to the starts integer, beginning
 * from 0, and writes it asynchronously with apply. stop only forgets the instance, so the count
 * persists.
 */
package com.ralnevio.v4.stats;

import android.content.Context;
import android.content.SharedPreferences;

public class StatsManager
{
	private static StatsManager instance;
	private final SharedPreferences prefs;

	private StatsManager(Context context)
	{
		prefs = context.getSharedPreferences("stats", Context.MODE_PRIVATE);
	}

	public static synchronized StatsManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new StatsManager(context);
		}
		return instance;
	}

	public void start()
	{
		prefs.edit().putInt("starts", prefs.getInt("starts", 0) + 1).apply();
	}

	public void stop()
	{
		instance = null;
	}
}
