/*
 * Fetches ads by POST to the address stored under ad_url in the config preferences file.
 */
package com.ralnevio.ads;

import com.ralnevio.engine.EngineConstants;
import com.ralnevio.v4.net.BaseRequest;
import com.ralnevio.v4.prefs.PrefKeys;
import com.ralnevio.v4.prefs.PrefsHelper;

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
		// PrefsHelper.init must have run first, since the lookup goes through its stored context.
		return PrefsHelper.getString(EngineConstants.CONFIG_SECTION, PrefKeys.adUrl,
				"http://localhost:8080/ad");
	}
}
