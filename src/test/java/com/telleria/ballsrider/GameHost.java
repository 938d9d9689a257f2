/*
 * Gives every test the same device. launch fakes music and an accelerometer before the activity
 * starts, and panel digs out the game's SurfaceView. createSurface and destroySurface fire the
 * surface callbacks that the game thread depends on. frame renders the panel's current screen into
 * a bitmap, which start saves as PNG and the other tests sample pixel by pixel.
 */
package com.telleria.ballsrider;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The game's host under Robolectric, run by the README's start: it launches BallsRiderActivity on
 * the 800x480 landscape display of robolectric.properties, creates the panel's surface so the game
 * thread runs, and saves what the panel draws for the current screen to target/screen.png.
 * The tests take the same host's part through its helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHost {
	@Test
	public void start() throws Exception {
		BallsRiderActivity activity = launch().get();
		SurfaceView panel = panel(activity);
		createSurface(panel);
		File png = new File("target/screen.png");
		save(panel, png);
		destroySurface(panel);
		System.out.println("The title screen is drawn in " + png.getAbsolutePath());
	}

	/** The device's part: music that plays and an accelerometer, then the activity's start. */
	static ActivityController<BallsRiderActivity> launch() {
		// Every media data source then reports a 1000 ms duration and no preparation delay, so the
		// game's music can play without real files.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added only when none exists, so launching again in one test does not stack
		// accelerometers.
		if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null)
			shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// setup() drives the activity through create, start and resume and makes it visible, so
		// its views are laid out before panel is called.
		return Robolectric.buildActivity(BallsRiderActivity.class).setup();
	}

	static SurfaceView panel(BallsRiderActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Relies on the layout: the panel is the first child of the first view inside the content
		// frame.
		return (SurfaceView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	static void createSurface(SurfaceView panel) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(panel).getFakeSurfaceHolder();
		// Calls each registered callback directly, as the system would when the surface appears.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
	}

	static void destroySurface(SurfaceView panel) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(panel).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceDestroyed(holder);
	}

	/** One frame of the current screen, as the game thread would draw it on the surface. */
	static Bitmap frame(SurfaceView panel) {
		Bitmap bitmap = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
		// View.draw runs the panel's own drawing on this canvas, and native graphics mode makes
		// the pixels real.
		panel.draw(new Canvas(bitmap));
		return bitmap;
	}

	static void save(SurfaceView panel, File png) throws Exception {
		try (FileOutputStream out = new FileOutputStream(png)) {
			frame(panel).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
