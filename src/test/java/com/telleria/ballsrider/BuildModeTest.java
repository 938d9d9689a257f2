/*
 * Opens level 0_0 through GameTest's menu path and checks build mode with touch events on the
 * panel. It covers where strokes land in level pixels, that strokes over the ball or joystick
 * touches add nothing, and when help shows. Fields are read by reflection, so renamed fields break
 * these tests.
 */
package com.telleria.ballsrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.preference.PreferenceManager;
import android.text.StaticLayout;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Build mode: drawing strokes, undo, clear, zoom, moving the view and the help window. */
public class BuildModeTest extends GameTest {

	@Test
	public void strokesLandInLevelCoordinatesAndUndoClearAndZoomWork() {
		openLevel(0, 0, "chooseWoodBall");
		// the view is centred on the ball at (6, 5) units: offsets 400 - 240 and 240 - 200
		assertEquals(160, get("offsetX"));
		assertEquals(40, get("offsetY"));
		draw(500, 300, 600, 350, 700, 400);
		assertEquals(1, strokes().size());
		// A level point is the screen point minus the offsets: (500, 300) - (160, 40) gives (340,
		// 260), and (700, 400) gives (540, 360).
		assertEquals(new Point(340, 260), strokes().get(0).firstElement());
		assertEquals(new Point(540, 360), strokes().get(0).lastElement());

		tap("zoomIn");
		// Each zoom step moves the zoom by 0.1: 1.0 becomes 1.1, and two steps out give 0.9.
		assertEquals(1.1f, (Float) get("currentZoomLevel"), 1e-6);
		draw(500, 240);
		assertEquals(new Point(330, 200), strokes().get(1).firstElement());
		tap("undoAction");
		assertEquals(1, strokes().size());
		tap("clearAction");
		assertEquals(0, strokes().size());
		tap("zoomOut");
		tap("zoomOut");
		assertEquals(0.9f, (Float) get("currentZoomLevel"), 1e-6);
	}

	@Test
	public void aStrokeThatTouchesTheBallIsRefused() {
		openLevel(0, 0, "chooseWoodBall");
		// On screen the ball sits at its level point plus the offsets, (400, 240). This stroke
		// passes about 5 px from it, while the next one stays 60 px below it.
		draw(430, 200, 370, 300);
		assertEquals(0, strokes().size());
		assertEquals("Unable to draw on the ball.", ShadowToast.getTextOfLatestToast());
		draw(500, 300, 600, 300);
		assertEquals(1, strokes().size());
	}

	@Test
	public void theJoystickMovesTheViewUntilReleased() throws InterruptedException {
		openLevel(0, 0, "chooseWoodBall");
		Object stick = get("joystick");
		int x = (Integer) get(stick, "x"), y = (Integer) get(stick, "y");
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The knob is dragged two units, 80 px, up. The view keeps moving on the game thread, so
		// await polls until offsetY passes 100 from its start of 40.
		touch(MotionEvent.ACTION_MOVE, x, y - 2 * UNIT);
		assertEquals(y - 2 * UNIT, get(stick, "sy"));
		await("the view moves down", () -> (Integer) get("offsetY") > 100);
		touch(MotionEvent.ACTION_UP, x, y - 2 * UNIT);
		assertEquals(y, get(stick, "sy"));
		assertEquals(0, strokes().size());
	}

	@Test
	public void levelsWithHelpShowItUntilItIsTapped() {
		openLevel(0, 0, "chooseWoodBall");
		assertTrue((Boolean) get("showHelp"));
		StaticLayout help = (StaticLayout) get(get("helpWindow"), "messageLayout");
		assertEquals(activity.getString(R.string.help0_0_joystick), help.getText().toString());
		// A tap on the help window closes it and is not taken as a stroke.
		tap(4 * UNIT, 240);
		assertFalse((Boolean) get("showHelp"));
		assertEquals(0, strokes().size());

		// with the accelerometer, the first level's help tells of tilting
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("control_preference", "1").commit();
		back();
		tapLevel(0);
		tap("chooseSteelBall");
		help = (StaticLayout) get(get("helpWindow"), "messageLayout");
		assertEquals(activity.getString(R.string.help0_0), help.getText().toString());

		// After leaving, level 3 is unlocked in memory and opened; its help flag stays off, so
		// that level has no help.
		back();
		((int[][][]) get("levelStats"))[0][3][3] = 1;
		tapLevel(3);
		tap("chooseWoodBall");
		assertFalse((Boolean) get("showHelp"));
	}
}
