/*
 * Robolectric tests of the title screen (screen 0) and the places its buttons and the back key
 * lead. Each button is checked by the colour drawn inside its shape. Choices are checked in the
 * settings table and SharedPreferences, and again after restart() to show they persist. Back
 * presses walk down the menu screens, and the promo dialog appears once startSecs is zeroed to end
 * its wait. Pausing and resuming the activity controller must free and then take back the music,
 * the wake lock and the sensor listener.
 */
package com.telleria.ballsrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.Process;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

/** The title screen and what its buttons and the back key open. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleScreenTest extends GameTest {

	int pixel(Bitmap frame, String image) {
		Object img = get(image);
		// beside the button's word, inside its shape
		return frame.getPixel((Integer) get(img, "x") + (Integer) get(img, "w") / 10 + 1, (Integer) get(img, "y") + (Integer) get(img, "h") / 2);
	}

	int setting(long row) {
		Cursor c = ((DBAdapter) get("db")).getRecord("settings", row, new String[] { "value" });
		// Reads the "value" column of one settings row: row 1 holds the sound choice and row 2 the
		// rating flag.
		return c.getInt(0);
	}

	/** Opens a menu and goes back to the title once the promo's first 90 seconds are over. */
	PromoAlert leaveAMenuAfterNinetySeconds(String button) {
		PromoAlert promo = (PromoAlert) get("promoAlert");
		set(promo, "startSecs", 0);
		tap(button);
		back();
		return promo;
	}

	@Test
	public void startShowsTheTitleWithAllItsButtonsAndHidesTheBanner() {
		assertEquals(0, screen());
		Bitmap frame = GameHost.frame(panel);
		assertColor(0xFF2E8B3A, pixel(frame, "playButton"));
		assertColor(0xFFB8860B, pixel(frame, "rateUsButton"));
		assertColor(0xFF4A5FB0, pixel(frame, "moreButton"));
		assertColor(0xFF7A4A9A, pixel(frame, "creditsButton"));
		assertColor(0xFFB22222, pixel(frame, "exitButton"));
		assertColor(0xFF35607A, pixel(frame, "preferencesButton"));
		assertColor(0xFF2E8B3A, pixel(frame, "soundOn"));
		// The music is already playing on the title at start.
		assertTrue(((MediaPlayer) get("mediaPlayer")).isPlaying());
		// the title's banner position lies ten units above the screen
		assertEquals(-10 * UNIT, ((LinearLayout) get("linearLayout")).getPaddingTop());
	}

	@Test
	public void soundButtonPausesAndStartsTheMusicAndTheChoiceIsKept() {
		MediaPlayer music = (MediaPlayer) get("mediaPlayer");
		tap("soundOn");
		assertFalse(music.isPlaying());
		// The sound choice is saved as 0 in row 1.
		assertEquals(0, setting(1));
		// The button now drawn is soundOff, in grey.
		assertColor(0xFF6E6E6E, pixel(GameHost.frame(panel), "soundOff"));

		restart();
		// After the restart the saved 0 keeps the music flag off and the player silent.
		assertFalse((Boolean) get("music"));
		assertFalse(((MediaPlayer) get("mediaPlayer")).isPlaying());
		tap("soundOff");
		assertTrue(((MediaPlayer) get("mediaPlayer")).isPlaying());
		assertEquals(1, setting(1));
	}

	@Test
	public void creditsOpenAndBackReturnsByTheTextOrTheKey() {
		tap("creditsButton");
		assertEquals(1, screen());
		tapText("backButton");
		assertEquals(0, screen());
		tap("creditsButton");
		// The back key leaves the credits just as the text button does.
		back();
		assertEquals(0, screen());
	}

	@Test
	public void exitAsksFirstThenNoStaysAndYesEndsTheProcess() {
		tap("exitButton");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// ShadowProcess records a kill without ending the test process, so both outcomes can be
		// checked.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		back();
		// Back on the title shows the same exit dialog again.
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void rateUsOpensTheMarketAndTheFirstRatingHalvesTheHiddenPackagesRequirement() {
		assertEquals(36, get("threeBallsLevelsRequired"));
		tap("rateUsButton");
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.telleria.ballsrider", market.getDataString());
		// The first rating halves 36 to 18 and sets row 2 of the settings to 1.
		assertEquals(18, get("threeBallsLevelsRequired"));
		assertEquals(1, setting(2));
		tap("rateUsButton");
		// A second tap leaves 18 as it is, so the halving happens only once.
		assertEquals(18, get("threeBallsLevelsRequired"));

		restart();
		assertEquals(18, get("threeBallsLevelsRequired"));
		// The requirement survives a restart and shows in the second secret text.
		assertEquals("Complete 18 levels with ", get(((Object[]) get("secretTexts"))[1], "text"));
	}

	@Test
	public void moreOpensMoreAppsWithItsPage() {
		tap("moreButton");
		Intent more = shadowOf(activity).getNextStartedActivity();
		assertEquals(MoreApps.class.getName(), more.getComponent().getClassName());
		MoreApps moreApps = Robolectric.buildActivity(MoreApps.class, more).setup().get();
		WebView page = moreApps.findViewById(R.id.webview);
		// MoreApps loads its page from the app's bundled assets.
		assertEquals("file:///android_asset/moreapps.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void backFromMenusAndThePromoAfterNinetySecondsOnce() {
		tap("playButton");
		tap("packImg");
		assertEquals(3, screen());
		back();
		// Back goes one step at a time, from the pack screen (3) to screen 2, then to the title.
		assertEquals(2, screen());
		back();
		assertEquals(0, screen());
		// Before the promo's 90 seconds are over, returning to the title shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		PromoAlert promo = leaveAMenuAfterNinetySeconds("creditsButton");
		assertTrue(promo.alertDialog.isShowing());
		promo.alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		// The neutral button stores -1 under "glazebombs", and the promo then stays hidden on the
		// next return.
		assertEquals(-1, BallsRiderActivity.sharedPref.getInt("glazebombs", 0));
		tap("creditsButton");
		back();
		assertFalse(promo.alertDialog.isShowing());
	}

	@Test
	public void promoYesOpensTheMarketAndNotNowIsSaved() {
		PromoAlert promo = leaveAMenuAfterNinetySeconds("playButton");
		promo.alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// The negative button stores 0, and the promo is shown again after a restart.
		assertEquals(0, BallsRiderActivity.sharedPref.getInt("glazebombs", -2));

		restart();
		promo = leaveAMenuAfterNinetySeconds("playButton");
		promo.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, BallsRiderActivity.sharedPref.getInt("glazebombs", -2));
		// The positive button stores 1 and opens the store page of the promoted package.
		assertEquals("market://details?id=com.telleria.glazebombs", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void withoutAStoreRatingAndThePromosYesKeepTheGameRunning() {
		// From here on, starting an activity that nothing resolves throws, as on a device without
		// the store; rating and promo must still save their choices and keep the title up.
		shadowOf(activity.getApplication()).checkActivities(true);
		tap("rateUsButton");
		assertEquals(1, setting(2));
		assertEquals(0, screen());

		PromoAlert promo = leaveAMenuAfterNinetySeconds("creditsButton");
		promo.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, BallsRiderActivity.sharedPref.getInt("glazebombs", -2));
	}

	@Test
	public void pauseStopsTheMusicAndFreesTheSensorAndTheWakeLockUntilResume() {
		MediaPlayer music = (MediaPlayer) get("mediaPlayer");
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// While resumed, the game holds the wake lock and the panel listens to the sensors.
		assertTrue(shadowOf(sensors).hasListener((android.hardware.SensorEventListener) panel));

		// Pausing must release all three, and resuming must take all three back.
		controller.pause();
		assertFalse(music.isPlaying());
		assertFalse(lock.isHeld());
		assertFalse(shadowOf(sensors).hasListener((android.hardware.SensorEventListener) panel));

		controller.resume();
		assertTrue(music.isPlaying());
		assertTrue(lock.isHeld());
		assertTrue(shadowOf(sensors).hasListener((android.hardware.SensorEventListener) panel));
	}
}
