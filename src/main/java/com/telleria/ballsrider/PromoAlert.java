/*
 * Shows at most one promotion dialog per instance, inviting the user to another app's market page.
 * The constructor loads each app code's stored status from BallsRiderActivity.sharedPref.
 * showPromo waits 90 seconds after construction, then opens the first promotion whose status is
 * still not set or idle. The three buttons store the user's choice under that app code, and
 * promoIdx tells the listeners which entry was shown.
 */
package com.telleria.ballsrider;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class PromoAlert {
	private Context context;
	public AlertDialog.Builder alert;
	public AlertDialog alertDialog;
	private int startSecs;
	
	private boolean promoShown = false;
	private int promoIdx = 0;
	/**
	 * appCodes, promoStatuses and the promo arrays below are parallel: index i in each describes
	 * the same promotion, so they must keep equal lengths.
	 */
	private String[] appCodes = new String[] {"glazebombs"};
	private int[] promoStatuses = new int[] {-2};
	
	private Util util;
	
	public PromoAlert(Context _context) {
		context = _context;
		startSecs = (int)(System.currentTimeMillis()/1000);
		
		util = new Util(BallsRiderActivity.sharedPref);
		for (int i=0; i<appCodes.length; i++) {
			// A key that is not yet stored reads back as NOT_SET through the default, and is then
			// recorded as IDLE so that it counts as eligible.
			if (util.getInt(appCodes[i], promoStatuses[i]) == NOT_SET) {
				promoStatuses[i] = IDLE;
				util.saveInt(appCodes[i], promoStatuses[i]);
			} else
				promoStatuses[i] = util.getInt(appCodes[i], promoStatuses[i]);
		}
		
		alert = new AlertDialog.Builder(context);
		alertDialog = alert.create();
		alertDialog.setCanceledOnTouchOutside(true);
	}
	
	/********** Edit below this line to customize promotions! ****/
	
	public void showPromo() {
		int i;
		
		// Don't interrupt for first 90 seconds
		if (promoShown || (int)(System.currentTimeMillis()/1000)-startSecs <= 90)
			return;
				
		for (i=0; i<appCodes.length; i++) {
			if (promoStatuses[i] == NOT_SET || promoStatuses[i] == IDLE) {
				promoIdx = i;
				setPromoAlert(promoIdx);
				alertDialog.show();
				break;
			}
		}
	}
	
	private void setPromoAlert(int _idx) {
		// The flag is set before the dialog is shown, so later showPromo calls on this instance
		// return at once, whichever button is pressed.
		promoShown = true;
		
		alertDialog.setIcon(promoIcons[_idx]);
		alertDialog.setTitle(promoTitles[_idx]);
		alertDialog.setMessage(promoMessages[_idx]);
		alertDialog.setButton("Yes please!", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				util.saveInt(appCodes[promoIdx], VISITED);
				alertDialog.dismiss();
				try {
					// If no app handles market URIs, the exception is caught after the VISITED
					// status has already been saved.
					context.startActivity(new Intent(Intent.ACTION_VIEW,
						      Uri.parse("market://details?id="+promoLinks[promoIdx])));
				} catch (ActivityNotFoundException e) {}
			}
		});
		
		alertDialog.setButton2("Not now.", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				util.saveInt(appCodes[promoIdx], IDLE);
				alertDialog.dismiss();
			}
		});
		
		alertDialog.setButton3("Never", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				try {
					util.saveInt(appCodes[promoIdx], NEVER);
					alertDialog.dismiss();
				} catch (Exception e) {}
			}
		});
	}
	
	// Statuses
	private static final int NOT_SET = -2;
	private static final int NEVER = -1;
	private static final int IDLE = 0;
	private static final int VISITED = 1;
	
	// Promo images and market links
	private String[] promoTitles = new String[] {
		"Download Glaze Bombs!",
	};	
	private String[] promoMessages = new String[] {
		"Free puzzle game from the makers of Balls Rider!",
	};	
	private String[] promoLinks = new String[] {
		"com.telleria.glazebombs",
	};
	private int[] promoIcons = new int[] {
		R.drawable.glazebombs,
	};
}
