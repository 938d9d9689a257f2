// Stand-in for the ad service's SDK (com.google.ads): the game only needs these members to run.
// It fetches and shows no ad.
package com.google.ads;

/** Callbacks of an ad's life. */
public interface AdListener {
	/**
	 * Never called here: this stub's loadAd only reports failure.
	 */
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
