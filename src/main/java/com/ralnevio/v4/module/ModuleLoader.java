/*
 * Base for periodic tasks: a Runnable that carries its repeat interval as a string of milliseconds
 * for ModuleManager to parse.
 */
package com.ralnevio.v4.module;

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
