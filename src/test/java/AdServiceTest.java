import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.ralnevio.engine.AdService;
import com.ralnevio.engine.EngineConstants;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AdServiceTest
{
	/** A client: its messenger keeps what the service sends it. */
	static class Client extends Handler
	{
		final ArrayList<Message> got = new ArrayList<Message>();
		final Messenger messenger = new Messenger(this);

		Client()
		{
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg)
		{
			got.add(Message.obtain(msg));
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<AdService> controller;

	@After
	public void destroy()
	{
		if (controller != null)
		{
			controller.destroy();
			controller = null;
		}
	}

	private Messenger create(Intent intent)
	{
		controller = Robolectric.buildService(AdService.class, intent).create().startCommand(0, 1);
		return new Messenger(controller.get().onBind(intent));
	}

	private static void send(Messenger service, int what, Client client) throws Exception
	{
		Message msg = Message.obtain(null, what);
		msg.replyTo = client.messenger;
		service.send(msg);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean broadcast(String action)
	{
		for (Intent intent : shadowOf(app).getBroadcastIntents())
		{
			if (action.equals(intent.getAction()))
			{
				return true;
			}
		}
		return false;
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
		assertEquals(AdService.MSG_UPDATE_PROGRESS, first.got.get(0).what);
		assertEquals(1000, first.got.get(1).what);
		assertTrue(broadcast(EngineConstants.ACTION_SERVICE_STOPPED));
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		send(service, AdService.MSG_SHOW_POP_DIALOG, second);
		assertEquals(2, first.got.size());
		assertEquals(AdService.MSG_UPDATE_PROGRESS, second.got.get(0).what);
		assertEquals(AdService.MSG_SHOW_POP_DIALOG, second.got.get(1).what);
	}

	@Test
	public void theControlBroadcastRestartsTheServiceUntilItIsDestroyed() throws Exception
	{
		create(null);
		assertFalse(broadcast(EngineConstants.ACTION_SERVICE_RESTARTED));
		app.sendBroadcast(new Intent(EngineConstants.ACTION_SERVICE_CONTROL));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		Intent restart = shadowOf(app).getNextStartedService();
		destroy();
		create(restart);
		assertTrue(broadcast(EngineConstants.ACTION_SERVICE_RESTARTED));
		destroy();
		app.sendBroadcast(new Intent(EngineConstants.ACTION_SERVICE_CONTROL));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	private Client attachWith(boolean enabled) throws Exception
	{
		AppActivityTest.serve(AppActivityTest.ADS, "/ad");
		app.getSharedPreferences(EngineConstants.CONFIG_SECTION, 0).edit()
				.putBoolean(EngineConstants.KEY_MODULE_ENABLED, enabled)
				.putString(EngineConstants.KEY_LOAD_INTERVAL, "100").commit();
		final Client client = new Client();
		send(create(null), AdService.MSG_ATTACH_SERVICE, client);
		AppActivityTest.idleUntil(() -> client.got.size() > 0);
		AppActivityTest.server.stop(0);
		return client;
	}

	@Test
	public void anEnabledModuleOffersTheAdsToClientsOfEachNewService() throws Exception
	{
		for (int round = 0; round < 2; round++)
		{
			Message msg = attachWith(true).got.get(0);
			assertEquals(AdService.MSG_SHOW_POP_DIALOG, msg.what);
			assertEquals(AppActivityTest.ADS, msg.getData().getString("ads"));
			destroy();
		}
	}

	@Test
	public void aDisabledModuleLoadsNothing() throws Exception
	{
		assertTrue(attachWith(false).got.isEmpty());
	}
}
