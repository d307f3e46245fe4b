/*
 * Process-wide holder of a context set by init. release drops both the context and the instance,
 * so a later getInstance starts with no context until init runs again.
 */
package com.ralnevio.v4.config;

import android.content.Context;

public class ConfigManager
{
	private static ConfigManager instance;
	private Context context;

	public static synchronized ConfigManager getInstance()
	{
		if (instance == null)
		{
			instance = new ConfigManager();
		}
		return instance;
	}

	public void init(Context context)
	{
		this.context = context;
	}

	public void release()
	{
		context = null;
		instance = null;
	}
}
