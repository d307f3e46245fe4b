import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.ralnevio.ads.AdRequest;
import com.ralnevio.device.DeviceKeys;
import com.ralnevio.util.SdkInitializer;
import com.ralnevio.v4.prefs.PrefsHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest
{
	static class Probe extends AdRequest
	{
		static final String NAME = "probe";
		int count = 2;

		JSONObject json()
		{
			return toJson(this);
		}
	}

	@Test
	public void queryEncodesNullAsEmptyAndSkipsTheExceptedKey()
	{
		Bundle params = new Bundle();
		params.putString("a b", null);
		params.putString("sign", "x");
		assertEquals("&a+b=", new AdRequest().buildQuery(params, "sign=1"));
	}

	@Test
	public void commonJsonCarriesADkeyThatFollowsItsTime() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		SdkInitializer.init(context, "store");
		PrefsHelper.init(context, "KEY");
		JSONObject json = new AdRequest().buildCommonJson(context);
		assertEquals("org.cocos2dx.shootball", json.getString("pkg"));
		assertEquals("store", json.getString("channel"));
		assertEquals("KEY", json.getString("appkey"));
		assertEquals("35", json.getString("os"));
		String dkey = json.getString("dkey");
		assertTrue(dkey.matches("[0-9a-f]{32}"));
		assertEquals(dkey, DeviceKeys.gk(context, json.getString("time")));
		assertTrue(!dkey.equals(DeviceKeys.gk(context, json.getString("time") + "1")));
	}

	@Test
	public void objectsBecomeJsonOfTheirOwnFields() throws Exception
	{
		JSONObject json = new Probe().json();
		assertEquals(1, json.length());
		assertEquals(2, json.getInt("count"));
	}
}
