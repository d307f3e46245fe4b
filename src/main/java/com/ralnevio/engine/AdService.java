/*
 * Runs a bound and started Android service that brings up the config, cache, ad, report, stats and
 * module managers in onCreate and shuts them down in onDestroy. Clients reach it through one
 * Messenger whose handler runs on the main looper. A client attaches by sending a message that
 * carries a replyTo, and progress or pop-dialog messages are then copied to every attached client.
 * A detach message removes the client, replies to it, broadcasts a stopped action and stops the
 * service. A broadcast on the control action makes the service stop and start itself again, and
 * the restarted start command announces that with its own broadcast.
 */
package com.ralnevio.engine;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ralnevio.report.ReportManager;
import com.ralnevio.util.PBLog;
import com.ralnevio.util.SdkInitializer;
import com.ralnevio.v4.cache.CacheManager;
import com.ralnevio.v4.config.ConfigManager;
import com.ralnevio.v4.module.ModuleLoader;
import com.ralnevio.v4.module.ModuleManager;
import com.ralnevio.v4.module.ModuleTask;
import com.ralnevio.v4.prefs.PrefKeys;
import com.ralnevio.v4.prefs.PrefsHelper;
import com.ralnevio.v4.stats.StatsManager;

import java.util.ArrayList;

public class AdService extends Service
{
	AdManager adManager;
	HandlerThread workerThread;
	Handler workerHandler;
	ReportManager reportManager;
	PackageManager packageManager;
	/**
	 * Created at field initialisation, before onCreate runs, so it can be handed to
	 * AdManager.getInstance in onCreate and backs the Messenger below.
	 */
	Handler messageHandler = new ServiceHandler(this);
	private final Messenger messenger = new Messenger(messageHandler);
	private ModuleManager moduleManager;
	private CacheManager cacheManager;
	private ConfigManager configManager;
	private StatsManager statsManager;
	private ModuleLoader moduleLoader;
	/**
	 * Set by initConfig from prefs; onDestroy reads it to decide whether the module loader has to
	 * be removed.
	 */
	private boolean isModuleEnabled = false;

	/**
	 * Message codes handled by ServiceHandler: attach is 0 and the other three are negative.
	 */
	public static final int MSG_ATTACH_SERVICE = 0;
	public static final int MSG_DETACH_SERVICE = -1;
	public static final int MSG_UPDATE_PROGRESS = -2;
	public static final int MSG_SHOW_POP_DIALOG = -3;

	private BroadcastReceiver restartReceiver = new ServiceReceiver(this);
	/**
	 * Reply messengers of attached clients, changed only by ServiceHandler on the main thread; a
	 * client that attaches twice is listed twice and gets each forwarded message twice.
	 */
	ArrayList<Messenger> clients = new ArrayList<Messenger>();

	private void initConfig()
	{
		PBLog.i("initConfigSDK");
		PrefsHelper.init(this, "YOUR_APP_KEY");
		PrefsHelper.getString(EngineConstants.CONFIG_SECTION, PrefKeys.appIdentifier,
				"com.ralnevio.AdService");
		PrefsHelper.getString(EngineConstants.CONFIG_SECTION, PrefKeys.appVersion,
				"5.2.4");
		// The interval stays a string and goes unchanged to the loader, with "60000" when nothing
		// is stored.
		String loadAdInterval = PrefsHelper.getString(EngineConstants.CONFIG_SECTION,
				EngineConstants.KEY_LOAD_INTERVAL, "60000");
		isModuleEnabled = PrefsHelper.getBoolean(EngineConstants.CONFIG_SECTION,
				EngineConstants.KEY_MODULE_ENABLED, false);
		// Needs moduleManager and moduleLoader to be set already, which is why onCreate calls
		// initConfig last.
		refreshModule(loadAdInterval, isModuleEnabled);
	}

	private void replyAndStop(Message msg)
	{
		// The detaching client gets a reply with what = 1000 before the stopped broadcast and
		// stopSelf.
		sendReply(msg, 1000);
		Intent intent = new Intent(EngineConstants.ACTION_SERVICE_STOPPED);
		sendBroadcast(intent);
		stopSelf();
	}

	private void sendReply(Message msg, int flag)
	{
		Message newMsg = Message.obtain(null, flag);
		try
		{
			// msg.replyTo must be non-null; a message without it throws NullPointerException here
			// on the main thread rather than a RemoteException.
			msg.replyTo.send(newMsg);
		} catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Both branches remove the current loader first; when enabled, a new ModuleTask with the given
	 * interval takes its place and is registered.
	 */
	private void refreshModule(String loadAdInterval, boolean isEnabled)
	{
		if (!isEnabled)
		{
			moduleManager.removeModule(moduleLoader);
		} else
		{
			moduleManager.removeModule(moduleLoader);
			moduleLoader = new ModuleTask(this);
			moduleLoader.setInterval(loadAdInterval);
			moduleManager.addModule(moduleLoader);
		}
	}

	/**
	 * Returns true only when getApplicationInfo finds the package; NameNotFoundException maps to
	 * false. Needs packageManager, which onCreate sets.
	 */
	private boolean isPackageInstalled(String packageName)
	{
		boolean res = false;
		try
		{
			packageManager.getApplicationInfo(packageName, 0);
			res = true;
		} catch (PackageManager.NameNotFoundException e)
		{
		}
		return res;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		PBLog.d("CoCoAdSDK-AdService", "onBind");
		// Every binding gets the same Messenger, so all clients share one ServiceHandler.
		return messenger.getBinder();
	}

	@Override
	public void onCreate()
	{
		PBLog.d("CoCoAdSDK-AdService",
				"onCreate, service package name:" + getPackageName());
		super.onCreate();
		configManager = ConfigManager.getInstance();
		configManager.init(this);
		// cache manager
		cacheManager = CacheManager.getInstance(this);
		cacheManager.start();
		// ad manager
		adManager = AdManager.getInstance(this, messageHandler);
		adManager.start();
		// The cache manager is handed to AdManager only after adManager.start() has run.
		adManager.setCacheManager(cacheManager);
		// report manager
		reportManager = ReportManager.getInstance(this);
		SdkInitializer.init(this, null);
		// stats manager
		statsManager = StatsManager.getInstance(this);
		statsManager.start();
		moduleManager = ModuleManager.getInstance(this);
		moduleLoader = new ModuleTask(this);
		packageManager = getPackageManager();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(EngineConstants.ACTION_SERVICE_CONTROL);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the service.
		registerReceiver(restartReceiver, intentFilter);
		initConfig();
	}

	@Override
	public void onDestroy()
	{
		PBLog.d("CoCoAdSDK-AdService", "onDestroy");
		super.onDestroy();
		reportManager.stop();
		adManager.stop();
		cacheManager.stop();
		configManager.release();
		statsManager.stop();
		// isModuleEnabled holds the flag read in initConfig, so removal mirrors whether a loader
		// was added.
		if (isModuleEnabled)
		{
			moduleManager.removeModule(moduleLoader);
		}
		unregisterReceiver(restartReceiver);
		releaseHandlers();
		PrefsHelper.release();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		PBLog.d("CoCoAdSDK-AdService",
				"onStartCommand, service package name:" + getPackageName());
		if (intent != null)
		{
			// Only ServiceReceiver sets this extra, so the restarted broadcast follows a
			// self-restart.
			if (intent.getBooleanExtra("restart_by_me", false))
			{
				intent = new Intent(EngineConstants.ACTION_SERVICE_RESTARTED);
				sendBroadcast(intent);
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, and then intent
		// can be null, which is why it is checked above.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		PBLog.d("CoCoAdSDK-AdService", "onUnbind");
		// Returning true asks the system to call onRebind when clients bind again later.
		return true;
	}

	/**
	 * Drops queued work and quits the worker thread when either exists; nulling the fields makes a
	 * second call a no-op.
	 */
	final void releaseHandlers()
	{
		if (workerHandler != null)
		{
			workerHandler.removeCallbacksAndMessages(null);
			workerHandler = null;
		}
		if (workerThread != null)
		{
			workerThread.quit();
			workerThread = null;
		}
	}

	static class ServiceHandler extends Handler
	{
		private final AdService service;

		ServiceHandler(AdService service)
		{
			// Bound to the main looper, so the client list is read and changed on the UI thread
			// only.
			super(Looper.getMainLooper());
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_ATTACH_SERVICE:
					service.clients.add(msg.replyTo);
					break;
				case MSG_DETACH_SERVICE:
					service.clients.remove(msg.replyTo);
					service.replyAndStop(msg);
					break;
				case MSG_UPDATE_PROGRESS:
				case MSG_SHOW_POP_DIALOG:
					for (Messenger client : service.clients)
					{
						try
						{
							// Each client gets its own copy made by Message.obtain(msg); a failed
							// send is only logged and the loop goes on to the next client.
							client.send(Message.obtain(msg));
						} catch (RemoteException e)
						{
							e.printStackTrace();
						}
					}
					break;
			}
		}
	}

	static class ServiceReceiver extends BroadcastReceiver
	{
		private final AdService service;

		ServiceReceiver(AdService service)
		{
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Stops, then starts again with restart_by_me set, which makes onStartCommand send the
			// restarted broadcast.
			service.stopSelf();
			service.startService(new Intent(service, AdService.class).putExtra("restart_by_me", true));
		}
	}

}
