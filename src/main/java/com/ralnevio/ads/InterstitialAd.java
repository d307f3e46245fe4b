/*
 * Fetches a JSON object of ads keyed by placement on a background thread, then shows one
 * placement's text in a dialog sized as a fraction of the screen. The constructor initialises the
 * shared SDK and preference helpers, so that the request can read its URL. loadAd must succeed
 * before showFloatView, which otherwise throws. Every listener callback runs on the main thread
 * through one Handler. The close mode chooses whether a tap, a timer, both or neither dismisses
 * the dialog.
 */
package com.ralnevio.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;
import com.ralnevio.util.SdkInitializer;
import com.ralnevio.v4.prefs.PrefsHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Close mode bits: 1 closes the view when it is tapped, 2 after the display time.
 */
public class InterstitialAd
{
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private int closeMode;
	/**
	 * Length of the display in seconds; it is read only when close-mode bit 2 is set.
	 */
	private int displayTime;
	/**
	 * Holds the whole reply of the last successful load. It stays null until a load succeeds, and
	 * each later success replaces it rather than merging into it.
	 */
	private JSONObject ads;

	public InterstitialAd(Context context)
	{
		this.context = context;
		// Both helpers get null, so any channel or app key set earlier is cleared here.
		SdkInitializer.init(context, null);
		PrefsHelper.init(context, null);
	}

	public void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
	}

	public void setCloseMode(int closeMode)
	{
		this.closeMode = closeMode;
	}

	public void setDisplayTime(int seconds)
	{
		this.displayTime = seconds;
	}

	public void loadAd(final AdRequest request)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The request runs on this worker thread because it does network I/O. A reply
					// that is not a JSON object raises JSONException and reaches the failure
					// callback.
					ads = new JSONObject(request.send(context));
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// The listener is read when the posted task runs on the main thread,
							// so it must be set by then.
							adListener.onReceiveAd();
						}
					});
				} catch (final IOException | JSONException e)
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							adListener.onFailedToReceiveAd(new PBException(e.toString()));
						}
					});
				}
			}
		}).start();
	}

	public void showFloatView(Activity activity, double scale, String placementId) throws PBException
	{
		// Not loading yet and naming an unknown placement end in the same exception. For example,
		// ads holding only OTHER make a request for YOUR_PLACEMENT_ID throw.
		JSONObject ad = ads == null ? null : ads.optJSONObject(placementId);
		if (ad == null)
		{
			throw new PBException("no ad for " + placementId);
		}
		final Dialog dialog = new Dialog(activity);
		TextView view = new TextView(activity);
		view.setText(ad.optString("text"));
		dialog.setContentView(view);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface d)
			{
				adListener.onDismissScreen();
			}
		});
		// With bit 1 set, a tap on the text dismisses the dialog. Either way of closing reaches
		// onDismissScreen through the dismiss listener.
		if ((closeMode & 1) != 0)
		{
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
		}
		if ((closeMode & 2) != 0)
		{
			// With displayTime 15 the dismissal is posted 15000 ms ahead. The timer is not
			// cancelled when a tap closes the dialog first.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					dialog.dismiss();
				}
			}, displayTime * 1000L);
		}
		dialog.show();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// The cast truncates, so scale 0.8 on a 1080x1920 screen gives 864x1536 pixels.
		dialog.getWindow().setLayout((int) (metrics.widthPixels * scale),
				(int) (metrics.heightPixels * scale));
		adListener.onPresentScreen();
	}
}
