/*
 * Periodic task that asks the shared AdManager to load ads. If no manager exists yet, this builds
 * an unstarted one with a null handler, whose loadAd does nothing.
 */
package com.ralnevio.v4.module;

import android.content.Context;

import com.ralnevio.engine.AdManager;

public class ModuleTask extends ModuleLoader
{
	private final Context context;

	public ModuleTask(Context context)
	{
		this.context = context;
	}

	@Override
	public void run()
	{
		AdManager.getInstance(context, null).loadAd();
	}
}
