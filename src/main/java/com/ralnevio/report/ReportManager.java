/*
 * Lazily created process-wide instance that holds no state; stop forgets it, so the next
 * getInstance builds a new one.
 */
package com.ralnevio.report;

import android.content.Context;

public class ReportManager
{
	private static ReportManager instance;

	public static synchronized ReportManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new ReportManager();
		}
		return instance;
	}

	public void stop()
	{
		instance = null;
	}
}
