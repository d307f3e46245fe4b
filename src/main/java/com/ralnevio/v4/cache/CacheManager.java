package com.ralnevio.v4.cache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps named texts as files in a folder under the app's cache dir.
 */
public class CacheManager
{
	private static CacheManager instance;
	private final File dir;

	private CacheManager(Context context)
	{
		dir = new File(context.getCacheDir(), "ralnevio");
	}

	public static synchronized CacheManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new CacheManager(context);
		}
		return instance;
	}

	public void start()
	{
		dir.mkdirs();
	}

	public void put(String name, String text) throws IOException
	{
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		try
		{
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} finally
		{
			out.close();
		}
	}

	public void stop()
	{
		instance = null;
	}
}
