/*
 * Writes named text files into a ralnevio folder under the app's cache directory. start must run
 * before put so that the folder exists. put replaces any earlier file of the same name.
 */
package com.ralnevio.v4.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
		// The text is stored as UTF-8. If the folder is missing, Files.write throws IOException.
		Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public void stop()
	{
		instance = null;
	}
}
