/*
 * Callbacks that InterstitialAd invokes on the main thread for load success, load failure, dialog
 * shown and dialog dismissed.
 */
package com.ralnevio.listener;

import com.ralnevio.exception.PBException;

public interface AdListener
{
	void onReceiveAd();

	void onFailedToReceiveAd(PBException exception);

	void onPresentScreen();

	void onDismissScreen();
}
