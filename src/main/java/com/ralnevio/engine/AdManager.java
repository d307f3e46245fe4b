/*
 * Process-wide holder that, once started, fetches ads, writes the raw reply to the cache as ads,
 * and sends it to the owner's Handler as a show-pop-dialog message. The Context and Handler from
 * the first getInstance call are kept until stop clears the instance. A cache manager must be set
 * before a started load.
 */
package com.ralnevio.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralnevio.ads.AdRequest;
import com.ralnevio.util.PBLog;
import com.ralnevio.v4.cache.CacheManager;

import java.io.IOException;

public class AdManager
{
	private static AdManager instance;
	private final Context context;
	private final Handler handler;
	private CacheManager cacheManager;
	private boolean started;

	private AdManager(Context context, Handler handler)
	{
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Later arguments are ignored while an instance exists, so a caller passing a null handler
	 * gets the first one.
	 */
	public static synchronized AdManager getInstance(Context context, Handler handler)
	{
		if (instance == null)
		{
			instance = new AdManager(context, handler);
		}
		return instance;
	}

	public void start()
	{
		started = true;
	}

	public void stop()
	{
		started = false;
		// The next getInstance then builds a fresh manager, while references already held keep the
		// stopped one.
		instance = null;
	}

	public void setCacheManager(CacheManager cacheManager)
	{
		this.cacheManager = cacheManager;
	}

	public void loadAd()
	{
		// Loads before start or after stop return quietly.
		if (!started)
		{
			return;
		}
		try
		{
			// Blocks the calling thread for the length of the request.
			String ads = new AdRequest().send(context);
			cacheManager.put("ads", ads);
			Message msg = Message.obtain(null, AdService.MSG_SHOW_POP_DIALOG);
			msg.getData().putString("ads", ads);
			handler.sendMessage(msg);
		} catch (IOException e)
		{
			PBLog.e("AdManager", "load ad error", e);
		}
	}
}
