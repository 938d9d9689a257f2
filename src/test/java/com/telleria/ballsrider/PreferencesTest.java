/*
 * Robolectric tests that open the preferences screen from the title, change the control list and
 * the sensitivity seek bar, and check that the values reach both the default SharedPreferences and
 * the running game's fields. openPreferences builds the screen from the intent the title's tap
 * started, and the other helpers act on that screen's list rows. tilt feeds accelerometer readings
 * to the game, and offsetX and offsetY show how far the view moved. The game's controlPref and
 * sensitivityPref follow stored changes even when the screen never applies them.
 */
package com.telleria.ballsrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;

/** The preferences screen, and the control mode and sensitivity reaching the running game. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreferencesTest extends GameTest {

	AppPreferences openPreferences() {
		tap("preferencesButton");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The tap only queues the intent, so the screen is built from it here; setup() carries it
		// through create and resume so its list exists.
		return Robolectric.buildActivity(AppPreferences.class, intent).setup().get();
	}

	void chooseAccelerometer(AppPreferences preferences) {
		// Row 0 is the control preference and opens a choice dialog; idling lets the dialog show
		// before item 1, the accelerometer, is clicked.
		preferences.getListView().performItemClick(null, 0, 0);
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
	}

	SeekBar seekBar(AppPreferences preferences) {
		ListView list = preferences.getListView();
		// Row 1 is the sensitivity preference; its row view comes from the adapter with no view to
		// reuse, and the seek bar is found in it by id.
		return list.getAdapter().getView(1, null, list).findViewById(R.id.seekbar);
	}

	void tilt(float x, float y) {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The shadow hands the event to every registered listener, the game panel included; z is
		// left at 0.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, y, 0 }).build());
	}

	int joystickPixel() {
		Object stick = get("joystick");
		// Samples the frame at the joystick's sx and sy, so a colour change there shows whether
		// the joystick is drawn.
		return GameHost.frame(panel).getPixel((Integer) get(stick, "sx"), (Integer) get(stick, "sy"));
	}

	@Test
	public void choosingTheAccelerometerReachesTheGameAndTiltingMovesTheView() {
		AppPreferences preferences = openPreferences();
		chooseAccelerometer(preferences);
		assertEquals("1", ((ListPreference) preferences.controlPref).getValue());
		// The list stores the string "1", while the game keeps the int 1.
		assertEquals(1, get("controlPref"));

		openLevel(0, 0, "chooseWoodBall");
		int offsetX = (Integer) get("offsetX"), offsetY = (Integer) get("offsetY");
		tilt(3, -2);
		// sensitivity 16 - 8: a tilt of 3 moves the view by 3 * 40 / 8 pixels
		assertEquals(offsetY - 15, get("offsetY"));
		// The y tilt of -2 gives 2 * 40 / 8 = 10 pixels, and it moves offsetX, not offsetY.
		assertEquals(offsetX + 10, get("offsetX"));
		int withoutJoystick = joystickPixel();
		set(activity, "controlPref", 0);
		// Switching to the joystick mode (0) changes the pixel at the joystick's spot, so the
		// joystick is drawn only in that mode.
		assertNotEquals(withoutJoystick, joystickPixel());
	}

	@Test
	public void theSeekBarSavesTheSensitivityThatTheGameFollows() {
		AppPreferences preferences = openPreferences();
		SeekBar bar = seekBar(preferences);
		assertEquals(8, bar.getProgress());
		// The default is 8 on a scale of 0 to 15.
		assertEquals(15, bar.getMax());
		// Calls the listener directly, as a user drag to 12 would.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 12, true);
		assertEquals(12, PreferenceManager.getDefaultSharedPreferences(activity).getInt("sensitivity_preference", 0));
		// The game keeps 16 - 12 = 4, as a float.
		assertEquals(4f, get("sensitivityPref"));

		chooseAccelerometer(preferences);
		openLevel(0, 0, "chooseWoodBall");
		int offsetY = (Integer) get("offsetY");
		tilt(3, 0);
		// With sensitivity 4, a tilt of 3 moves the view 3 * 40 / 4 = 30 pixels.
		assertEquals(offsetY - 30, get("offsetY"));
	}

	@Test
	public void resetToDefaultsSavesJoystickAndEightAndShowsThem() {
		AppPreferences preferences = openPreferences();
		SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(activity);
		// Written straight to storage, and the game's controlPref already reads 1.
		saved.edit().putString("control_preference", "1").putInt("sensitivity_preference", 12).commit();
		assertEquals(1, get("controlPref"));

		// Row 2 is the reset item.
		preferences.getListView().performItemClick(null, 2, 2);
		idle();
		assertEquals("0", saved.getString("control_preference", null));
		assertEquals(8, saved.getInt("sensitivity_preference", 0));
		assertEquals(0, get("controlPref"));
		// Sensitivity 8 is kept by the game as 16 - 8 = 8.
		assertEquals(8f, get("sensitivityPref"));

		// Reset starts the screen anew, and the rebuilt screen must read the saved defaults back.
		Intent again = shadowOf(preferences).getNextStartedActivity();
		AppPreferences shown = Robolectric.buildActivity(AppPreferences.class, again).setup().get();
		assertEquals("0", ((ListPreference) shown.controlPref).getValue());
		assertEquals(8, seekBar(shown).getProgress());
	}
}
