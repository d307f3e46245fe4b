package com.ralnevio.v4.module;

/**
 * A job that ModuleManager runs every interval ms.
 */
public abstract class ModuleLoader implements Runnable
{
	private String interval;

	public void setInterval(String interval)
	{
		this.interval = interval;
	}

	public String getInterval()
	{
		return interval;
	}
}
