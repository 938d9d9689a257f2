// Stand-in for the ad service's SDK (com.google.ads): the game only needs these members to run.
// It fetches and shows no ad.
package com.google.ads;

/** The size of an ad, in density-independent pixels. */
public class AdSize {
	/**
	 * Only BANNER here; the library has more sizes.
	 */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
