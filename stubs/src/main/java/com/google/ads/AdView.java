// Stand-in for the ad service's SDK (com.google.ads): the game only needs these members to run.
// It fetches and shows no ad: a request is answered at once with NO_FILL, and the view stays an
// empty banner-sized slot.
package com.google.ads;

import android.app.Activity;
import android.view.View;

/** A banner slot in the layout. */
public class AdView extends View implements Ad {
	private final AdSize adSize;
	private AdListener adListener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Fetches nothing and answers NO_FILL at once, where the library requests an ad and calls back
	 * later.
	 */
	public void loadAd(AdRequest adRequest) {
		if (adListener != null)
			adListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
	}

	public void destroy() {
		adListener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
	}
}
