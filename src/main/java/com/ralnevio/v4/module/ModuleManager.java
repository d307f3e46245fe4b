/*
 * Runs each added loader on its own single-thread scheduler, first at once and then again one
 * interval after each run ends. removeModule shuts that scheduler down with shutdownNow, which
 * interrupts a run in progress.
 */
package com.ralnevio.v4.module;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ModuleManager
{
	private static ModuleManager instance;
	/**
	 * Keyed by loader. Adding the same loader again starts a second scheduler, and the map then
	 * holds only the newer one.
	 */
	private final HashMap<ModuleLoader, ScheduledExecutorService> executors = new HashMap<>();

	public static synchronized ModuleManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new ModuleManager();
		}
		return instance;
	}

	public synchronized void addModule(ModuleLoader loader)
	{
		ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
		// For example, "100" repeats 100 ms after each run ends. Null or non-numeric text throws
		// NumberFormatException, and zero or less throws IllegalArgumentException.
		executor.scheduleWithFixedDelay(loader, 0, Long.parseLong(loader.getInterval()),
				TimeUnit.MILLISECONDS);
		executors.put(loader, executor);
	}

	public synchronized void removeModule(ModuleLoader loader)
	{
		ScheduledExecutorService executor = executors.remove(loader);
		if (executor != null)
		{
			executor.shutdownNow();
		}
	}
}
