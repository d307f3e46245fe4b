/*
 * Preference key names; adUrl holds the ad address that AdRequest reads from the config file.
 */
package com.ralnevio.v4.prefs;

public class PrefKeys
{
	public static final String appIdentifier = "app_identifier";
	public static final String appVersion = "app_version";
	public static final String adUrl = "ad_url";
}
