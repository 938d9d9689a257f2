/*
 * Gives each test a freshly launched game with a live surface, and helpers that act on it as a
 * player does. Touches go to the panel and are followed by running the main looper, so queued work
 * finishes before the next assertion. State is read and written by reflection on the activity's
 * fields. await and frameLock coordinate with the game thread.
 */
package com.telleria.ballsrider;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the game as GameHost does and drives it as a player would: taps, strokes and keys. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	static final int UNIT = 40; // appUnit on the 800x480 display

	ActivityController<BallsRiderActivity> controller;
	BallsRiderActivity activity;
	SurfaceView panel;

	@Before
	public void startGame() {
		start();
	}

	@After
	public void stopGame() {
		// Mirrors start, so every surface a test created also gets its destroyed callback.
		GameHost.destroySurface(panel);
	}

	void start() {
		controller = GameHost.launch();
		activity = controller.get();
		panel = GameHost.panel(activity);
		GameHost.createSurface(panel);
	}

	/** Leaves the game as the system would, and starts it again. */
	void restart() {
		// The surface goes first, as on a device. The new activity made by start then loads its
		// progress again, which tests use to check what was saved.
		GameHost.destroySurface(panel);
		controller.pause().stop().destroy();
		start();
	}

	static Object get(Object object, String name) {
		try {
			// getDeclaredField looks only at the object's own class, not its superclasses. A
			// missing field fails the test as an AssertionError.
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(object);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object object, String name, Object value) {
		try {
			Field field = object.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(object, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	Object get(String name) {
		return get(activity, name);
	}

	int screen() {
		return (Integer) get("currentScreen");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void touch(int action, float x, float y) {
		panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		idle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Taps the middle of the picture held in the activity's field. */
	void tap(String image) {
		Object img = get(image);
		tap((Integer) get(img, "x") + (Integer) get(img, "w") / 2, (Integer) get(img, "y") + (Integer) get(img, "h") / 2);
	}

	/** Taps the middle of a line of text, whose y is its baseline. */
	void tapText(String text) {
		Object line = get(text);
		tap((Integer) get(line, "x") + (Integer) get(line, "w") / 2, (Integer) get(line, "y") - (Integer) get(line, "h") / 2);
	}

	void draw(float... xy) {
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		// draw(500, 300, 600, 350) sends DOWN at (500, 300), then MOVE to (600, 350) and UP there.
		// A single pair sends only DOWN and UP.
		for (int i = 2; i < xy.length; i += 2)
			touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** From the title to build mode of a level: Play, the package arrows, the package, its level, a ball. */
	void openLevel(int pack, int level, String ball) {
		((int[][][]) get("levelStats"))[pack][level][3] = 1;
		// The line above sets index 3 of the level's stats, its unlocked flag, so this path
		// reaches any level; the right arrow is tapped until the package shows.
		tap("playButton");
		while ((Integer) get("currentPackage") < pack)
			tap("rightArrow");
		tap("packImg");
		tapLevel(level);
		tap(ball);
	}

	/** Taps a level's cell on the level select screen. */
	void tapLevel(int level) {
		Object cell = ((Object[]) get("levels"))[level];
		// One unit in from the cell's top-left corner, inside the cell.
		tap((Integer) get(cell, "x") + UNIT, (Integer) get(cell, "y") + UNIT);
	}

	@SuppressWarnings("unchecked")
	Vector<Vector<Point>> strokes() {
		return (Vector<Vector<Point>>) get("drawingsPoints");
	}

	/** The lock under which the game thread runs each frame. */
	Object frameLock() {
		return get(get(panel, "_thread"), "_surfaceHolder");
	}

	/** Waits while the game thread plays, then for the end of its frame and what it posts to the main thread. */
	void await(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms for up to 60 s, running the main looper between polls so work posted
		// by the game thread is handled.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			idle();
		}
		// Checking under the lock means the game thread is between frames, so the condition is not
		// read halfway through an update.
		synchronized (frameLock()) {
			assertTrue(what, condition.getAsBoolean());
		}
		idle();
	}

	/** Whether a drawn pixel has the colour of a placeholder picture, give or take its colour space. */
	static boolean isColor(int expected, int actual) {
		// Compares the four ARGB bytes one by one: 0xFF262626 against 0xFF2A2626 differs by 4 in
		// red and passes, while a difference of 9 in any byte fails.
		for (int shift = 0; shift < 32; shift += 8)
			if (Math.abs(((expected >> shift) & 255) - ((actual >> shift) & 255)) > 8)
				return false;
		return true;
	}

	static void assertColor(int expected, int actual) {
		assertTrue(Integer.toHexString(actual), isColor(expected, actual));
	}

	/** The level's own coordinates as pixels on this display. */
	static int px(double units) {
		// px(6) is 240 and px(15) is 600.
		return (int) Math.round(units * UNIT);
	}
}
