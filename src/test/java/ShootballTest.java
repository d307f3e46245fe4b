/*
 * Robolectric tests that drive the ad code against a local HTTP server on a free port, whose
 * address is written to the config preferences as ad_url. They cover the game activity's ad
 * display and quit dialog, load failures, the request helpers, and the Messenger-based AdService
 * with its attach and detach messages, control broadcast and periodic module. idleUntil waits for
 * background threads by alternating short sleeps with draining the main looper. destroy resets the
 * server, the service and AppActivity.isadok between tests.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.view.*;
import android.widget.TextView;

import com.ralnevio.ads.*;
import com.ralnevio.device.DeviceKeys;
import com.ralnevio.engine.*;
import com.ralnevio.exception.PBException;
import com.ralnevio.util.SdkInitializer;
import com.ralnevio.v4.prefs.PrefsHelper;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.cocos2dx.shootball.AppActivity;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ShootballTest
{
	/**
	 * abcin(0) is expected to show the YOUR_PLACEMENT_ID entry, so its text Win is asserted. OTHER
	 * checks that only that placement is picked.
	 */
	static final String ADS = "{\"YOUR_PLACEMENT_ID\": {\"text\": \"Win\"}, \"OTHER\": {\"text\": \"x\"}}";
	private final Application app = RuntimeEnvironment.getApplication();
	private final Looper main = Looper.getMainLooper();
	private HttpServer server;
	private ServiceController<AdService> controller;

	/**
	 * Records the what code of every reply and the last ads string received. As a main-looper
	 * Handler, it sees messages only once the looper is idled.
	 */
	class Client extends Handler
	{
		final ArrayList<Integer> got = new ArrayList<>();
		String ads;

		Client()
		{
			super(main);
		}

		@Override
		public void handleMessage(Message msg)
		{
			got.add(msg.what);
			ads = msg.getData().getString("ads");
		}
	}

	/**
	 * Has one instance field and one static field; toJson is expected to give only the instance
	 * field, {"count":2}.
	 */
	static class Probe extends AdRequest
	{
		static final String NAME = "probe";
		int count = 2;

		JSONObject json()
		{
			return toJson(this);
		}
	}

	private void serve(String ads, String path) throws Exception
	{
		// Port 0 lets the system pick a free port. commit writes synchronously, so the URL is in
		// place before any request reads it.
		server = AdServer.start(0, ads);
		app.getSharedPreferences("config", 0).edit()
				.putString("ad_url", "http://localhost:" + server.getAddress().getPort() + path).commit();
	}

	private void idleUntil(BooleanSupplier done) throws Exception
	{
		// Gives up after 100 rounds of 50 ms, about 5 seconds; callers then assert the condition
		// themselves.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(50);
			shadowOf(main).idle();
		}
	}

	@After
	public void destroy()
	{
		if (server != null)
		{
			server.stop(0);
		}
		if (controller != null)
		{
			controller.destroy();
			controller = null;
		}
		// isadok is static and survives between tests, so it is reset here.
		AppActivity.isadok = false;
	}

	private static View adView(Dialog dialog)
	{
		// The dialog's content frame holds the ad view as its first child.
		return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Starts the game activity and waits for it to report a loaded ad. It then asks for placement
	 * 0 and returns the latest dialog, which is null if none was shown.
	 */
	private Dialog launchAndAbcin(String ads) throws Exception
	{
		serve(ads, "/ad");
		Robolectric.buildActivity(AppActivity.class).setup();
		idleUntil(() -> AppActivity.isadok);
		assertTrue(AppActivity.isadok);
		AppActivity.abcin(0);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void abcinShowsTheAdUntilTheDisplayTimeEndsOrATap() throws Exception
	{
		Dialog dialog = launchAndAbcin(ADS);
		assertEquals("Win", ((TextView) adView(dialog)).getText().toString());
		// A close at 15 seconds is expected: the dialog is still up after 14 seconds, and one
		// second later it is gone and isadok is cleared.
		shadowOf(main).idleFor(Duration.ofSeconds(14));
		assertTrue(dialog.isShowing());
		shadowOf(main).idleFor(Duration.ofSeconds(1));
		assertFalse(dialog.isShowing() || AppActivity.isadok);
		// isadok is set by hand to allow a second show without a reload. After a tap closes the
		// dialog, a further abcin is expected to open no new one.
		AppActivity.isadok = true;
		AppActivity.abcin(0);
		dialog = ShadowDialog.getLatestDialog();
		adView(dialog).performClick();
		shadowOf(main).idle();
		assertFalse(dialog.isShowing() || AppActivity.isadok);
		AppActivity.abcin(0);
		assertEquals(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aPlacementWithNoAdIsRefused() throws Exception
	{
		assertNull(launchAndAbcin("{\"OTHER\": {\"text\": \"x\"}}"));
	}

	private String failure() throws Exception
	{
		final String[] failure = new String[1];
		InterstitialAd ad = new InterstitialAd(app);
		// An anonymous AppActivity serves as the listener and overrides only the failure callback,
		// to capture its message.
		ad.setAdListener(new AppActivity()
		{
			@Override
			public void onFailedToReceiveAd(PBException exception)
			{
				failure[0] = exception.getMessage();
			}
		});
		ad.loadAd(new AdRequest());
		idleUntil(() -> failure[0] != null);
		return failure[0];
	}

	@Test
	public void anErrorOrNoServerFailsToReceive() throws Exception
	{
		serve(ADS, "/none");
		// /none lies outside the server's /ad context, so it answers 404. Once the server is
		// stopped, the connection is refused.
		assertTrue(failure().contains("404"));
		server.stop(0);
		assertTrue(failure().contains("ConnectException"));
	}

	@Test
	public void quitAsksAndOnlyThePositiveButtonEndsTheProcess() throws Exception
	{
		launchAndAbcin("{}");
		// The negative button comes first and must leave the process alive; the positive one is
		// then expected to end it.
		for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE})
		{
			assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
			AppActivity.quit(0);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			dialog.getButton(button).performClick();
			shadowOf(main).idle();
			assertFalse(dialog.isShowing());
		}
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void requestsBuildTheirQueryCommonJsonAndObjectJson() throws Exception
	{
		Bundle params = new Bundle();
		params.putString("a b", null);
		params.putString("sign", "x");
		// A null value is expected to become empty and the space in the key to be form-encoded as
		// +, while sign is left out.
		assertEquals("&a+b=", new AdRequest().buildQuery(params, "sign=1"));
		assertEquals("{\"count\":2}", new Probe().json().toString());
		SdkInitializer.init(app, "store");
		PrefsHelper.init(app, "KEY");
		JSONObject json = new AdRequest().buildCommonJson(app);
		// os is Build.VERSION.SDK_INT, so this expects the tests to run at SDK 35.
		assertEquals(app.getPackageName() + " store KEY 35", json.getString("pkg") + " "
				+ json.getString("channel") + " " + json.getString("appkey") + " " + json.getString("os"));
		String dkey = json.getString("dkey");
		// dkey must equal DeviceKeys.getKey over the same time string and must differ for any
		// other string.
		assertEquals(dkey, DeviceKeys.getKey(app, json.getString("time")));
		assertNotEquals(dkey, DeviceKeys.getKey(app, json.getString("time") + "1"));
	}

	private Messenger create(Intent intent)
	{
		// startCommand passes flags 0 and start id 1. The Messenger wraps the binder from onBind
		// so the test can talk to the service as a client would.
		controller = Robolectric.buildService(AdService.class, intent).create().startCommand(0, 1);
		return new Messenger(controller.get().onBind(intent));
	}

	private void send(Messenger service, int what, Client client) throws Exception
	{
		Message msg = Message.obtain(null, what);
		// replyTo lets the service answer this client. Idling the looper delivers the message and
		// any replies.
		msg.replyTo = new Messenger(client);
		service.send(msg);
		shadowOf(main).idle();
	}

	private boolean broadcast(String action)
	{
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}

	@Test
	public void attachedClientsGetProgressAndADetachingOneGets1000() throws Exception
	{
		Messenger service = create(null);
		Client first = new Client();
		Client second = new Client();
		send(service, AdService.MSG_ATTACH_SERVICE, first);
		send(service, AdService.MSG_ATTACH_SERVICE, second);
		send(service, AdService.MSG_UPDATE_PROGRESS, second);
		send(service, AdService.MSG_DETACH_SERVICE, first);
		send(service, AdService.MSG_SHOW_POP_DIALOG, second);
		// The first client is expected to hear -2 on attach and 1000 on detach. The second hears
		// only -2 and -3, and the service broadcasts its stop and stops itself.
		assertEquals("[-2, 1000]", first.got.toString());
		assertEquals("[-2, -3]", second.got.toString());
		assertTrue(broadcast(EngineConstants.ACTION_SERVICE_STOPPED));
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}

	@Test
	public void theControlBroadcastRestartsTheServiceUntilItIsDestroyed() throws Exception
	{
		create(null);
		// The control broadcast is expected to make the service stop itself and queue a restart,
		// which getNextStartedService picks up. Once the service is destroyed, the broadcast
		// starts nothing.
		app.sendBroadcast(new Intent(EngineConstants.ACTION_SERVICE_CONTROL));
		shadowOf(main).idle();
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		destroy();
		create(shadowOf(app).getNextStartedService());
		assertTrue(broadcast(EngineConstants.ACTION_SERVICE_RESTARTED));
		destroy();
		app.sendBroadcast(new Intent(EngineConstants.ACTION_SERVICE_CONTROL));
		shadowOf(main).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	private Client attachWith(boolean enabled) throws Exception
	{
		serve(ADS, "/ad");
		// An interval of 100 ms makes the module run quickly. With the module disabled, no message
		// arrives within the wait.
		app.getSharedPreferences(EngineConstants.CONFIG_SECTION, 0).edit()
				.putBoolean(EngineConstants.KEY_MODULE_ENABLED, enabled)
				.putString(EngineConstants.KEY_LOAD_INTERVAL, "100").commit();
		Client client = new Client();
		send(create(null), AdService.MSG_ATTACH_SERVICE, client);
		idleUntil(() -> client.ads != null);
		destroy();
		return client;
	}

	@Test
	public void onlyAnEnabledModuleOffersTheAdsToClientsOfEachNewService() throws Exception
	{
		assertTrue(attachWith(false).got.isEmpty());
		// Run twice with the module enabled to check that each new service offers the ads again
		// after the previous one was destroyed.
		assertEquals(ADS, attachWith(true).ads);
		assertEquals(ADS, attachWith(true).ads);
	}
}
