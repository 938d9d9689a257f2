// Stand-in for the ad service's SDK (com.google.ads): the game only needs these members to run.
// It fetches and shows no ad.
package com.google.ads;

/** Something that shows ads; handed to the AdListener callbacks. */
public interface Ad {
}
