import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevio.ads.AdRequest;
import com.ralnevio.ads.InterstitialAd;
import com.ralnevio.exception.PBException;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.cocos2dx.shootball.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest
{
	static final String ADS = "{\"YOUR_PLACEMENT_ID\": {\"text\": \"Win\"}, \"OTHER\": {\"text\": \"x\"}}";
	static HttpServer server;

	/** Starts the ad server stand-in on a free port and points ad_url at it. */
	static void serve(String ads, String path) throws Exception
	{
		server = AdServer.start(0, ads);
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
				.putString("ad_url", "http://localhost:" + server.getAddress().getPort() + path).commit();
	}

	/** Lets background requests finish and the main looper run what they posted. */
	static void idleUntil(BooleanSupplier done) throws Exception
	{
		for (int i = 0; i < 40 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@After
	public void tearDown()
	{
		server.stop(0);
		AppActivity.isadok = false;
	}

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
	public void abcinShowsTheAdUntilTheDisplayTimeEnds() throws Exception
	{
		Dialog dialog = launchAndAbcin(ADS);
		TextView view = (TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Win", view.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		assertTrue(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(dialog.isShowing());
		assertFalse(AppActivity.isadok);
	}

	@Test
	public void aTapClosesTheAdAndAbcinThenShowsNone() throws Exception
	{
		Dialog dialog = launchAndAbcin(ADS);
		((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AppActivity.isadok);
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
		InterstitialAd ad = new InterstitialAd(RuntimeEnvironment.getApplication());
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
		assertTrue(failure().contains("404"));
		server.stop(0);
		assertTrue(failure().contains("ConnectException"));
	}

	@Test
	public void quitAsksAndOnlyThePositiveButtonEndsTheProcess() throws Exception
	{
		launchAndAbcin("{}");
		for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE})
		{
			assertFalse(ShadowProcess.wasKilled(Process.myPid()));
			AppActivity.quit(0);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			dialog.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
		}
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
