package com.ralnevio.ads;

import com.ralnevio.engine.EngineConstants;
import com.ralnevio.v4.net.BaseRequest;
import com.ralnevio.v4.prefs.PrefKeys;
import com.ralnevio.v4.prefs.PrefsHelper;

/**
 * Asks the ad server, at the ad_url setting, for the ads of every placement.
 */
public class AdRequest extends BaseRequest
{
	@Override
	public String getMethod()
	{
		return "POST";
	}

	@Override
	public String getUrl()
	{
		return PrefsHelper.getString(EngineConstants.CONFIG_SECTION, PrefKeys.adUrl,
				"http://localhost:8080/ad");
	}
}
