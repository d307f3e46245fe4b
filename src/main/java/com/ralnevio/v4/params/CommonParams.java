/*
 * Adds the fields sent with every request: current time in milliseconds, package name, channel,
 * app key and SDK level. SdkInitializer.init must have run or the package lookup fails; channel
 * and app key may be null.
 */
package com.ralnevio.v4.params;

import android.os.Build;
import android.os.Bundle;

import com.ralnevio.util.SdkInitializer;
import com.ralnevio.v4.prefs.PrefsHelper;

public class CommonParams
{
	public static void commonParams(Bundle params)
	{
		params.putString("time", String.valueOf(System.currentTimeMillis()));
		params.putString("pkg", SdkInitializer.getContext().getPackageName());
		params.putString("channel", SdkInitializer.getChannel());
		params.putString("appkey", PrefsHelper.getAppKey());
		params.putString("os", String.valueOf(Build.VERSION.SDK_INT));
	}
}
