// Stand-in for the ad service's SDK (com.google.ads): the game only needs these members to run.
// It fetches and shows no ad.
package com.google.ads;

/** A request for one ad. */
public class AdRequest {
	/** Why no ad came back. */
	public enum ErrorCode {
		/**
		 * The library also has INVALID_REQUEST and INTERNAL_ERROR.
		 */
		NO_FILL,
		NETWORK_ERROR
	}
}
