/*
 * Derives a per-device key as the MD5 of the device's ANDROID_ID followed by a caller-given time
 * string, written as 32 lowercase hex digits.
 */
package com.ralnevio.device;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceKeys
{
	public static String getKey(Context context, String time)
	{
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest((androidId + time).getBytes(StandardCharsets.UTF_8));
			// Signum 1 reads the digest as unsigned, and %032x restores any leading zeros that
			// BigInteger would drop.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e)
		{
			// Every Java platform is required to provide MD5, so this only rethrows the exception
			// unchecked.
			throw new IllegalStateException(e);
		}
	}
}
