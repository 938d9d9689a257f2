/*
 * Builds a level's drawing by adding strokes straight to the activity's list, then switches to
 * play. It waits on the game thread for the ball to move, use a feature and reach the goal. Each
 * test pins one mechanic: falling and rest, power-ups, stars, portals, and gravity flips.
 */
package com.telleria.ballsrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.media.MediaPlayer;

import java.util.Vector;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Play mode: the game thread moves the ball by each ball's physics over the level's and the player's lines. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayModeTest extends GameTest {

	Object ball() {
		return get("ball");
	}

	float ball(String field) {
		return (Float) get(ball(), field);
	}

	/** Lays a stroke given in level pixels, as drawing it in build mode would. */
	void lay(int... xy) {
		Vector<Point> stroke = new Vector<Point>();
		for (int i = 0; i < xy.length; i += 2)
			stroke.add(new Point(xy[i], xy[i + 1]));
		// Skips the screen-to-level mapping that BuildModeTest checks, so the coordinates here are
		// the level's own, at 40 px per unit.
		strokes().add(stroke);
	}

	void play() {
		tap("playAction");
		assertEquals(1, get("playState"));
	}

	void won() throws InterruptedException {
		await("the level is complete", () -> screen() == 6);
	}

	@Test
	public void theBallFallsOntoTheDrawnLineAndRollsAlongItToTheGoal() throws InterruptedException {
		openLevel(0, 0, "chooseWoodBall");
		lay(160, 260, 1120, 1392);
		play();
		// Music plays in build mode and is stopped for play, as the last test confirms.
		assertFalse(((MediaPlayer) get("mediaPlayer")).isPlaying());
		await("the ball rolls down the line", () -> ball("x") > px(15) && (Boolean) get(ball(), "isColliding"));
		won();
	}

	@Test
	public void withoutLinesTheBallFallsBouncesOffTheBorderAndComesToRest() throws InterruptedException {
		openLevel(0, 0, "chooseSteelBall");
		play();
		await("the ball bounces up off the bottom", () -> ball("vy") < 0 && ball("y") > px(30));
		await("the ball comes to rest", () -> (Boolean) get(ball(), "atRest"));
		// The field's bottom edge is px(40) = 1600, so the ball must rest at 1562 within 3 px.
		assertEquals(px(40) - 38, ball("y"), 3);
		assertEquals(5, screen());
	}

	@Test
	public void aPowerUpPushesTheBallItsWay() throws InterruptedException {
		openLevel(0, 2, "choosePaperBall");
		int[] arrow = ((int[][][][]) get(get("lvlData"), "levelPowerUps"))[0][2][0];
		lay(80, 864, 240, 976);
		play();
		await("the arrow is used", () -> arrow[3] == 0);
		won();
	}

	@Test
	public void starsAreCountedAndAllAreNeededForTheGoal() throws InterruptedException {
		openLevel(2, 0, "chooseWoodBall");
		int[] goal = ((int[][][]) get(get("lvlData"), "levelEndPoints"))[2][0];
		play();
		// With no star collected, a ball one unit above the goal does not finish the level.
		synchronized (frameLock()) {
			set(ball(), "x", (float) goal[0]);
			set(ball(), "y", (float) goal[1] - UNIT);
		}
		Thread.sleep(500);
		assertEquals(5, screen());

		tap("buildAction");
		// This line leads the ball past the stars, and all three are counted by the time the level
		// is won.
		lay(1440, 260, 480, 1392);
		play();
		won();
		assertEquals(3, get("starsCollected"));
	}

	@Test
	public void aPortalMovesTheBallIntoTheGoalsBox() throws InterruptedException {
		openLevel(3, 0, "chooseSteelBall");
		lay(120, 260, 844, 1304);
		play();
		// The ball must get past x = 1040 and above y = 1320 in level pixels, the region the
		// portal's exit puts it in.
		await("the ball comes out of the portal", () -> ball("x") > px(26) && ball("y") < px(33));
		won();
	}

	@Test
	public void aTapFlipsGravityAndTheArrowShowsIt() throws InterruptedException {
		openLevel(1, 0, "chooseWoodBall");
		lay(1440, 1340, 480, 208);
		play();
		// Samples the gravity arrow at (120, 240) before and after the tap turns gravity negative.
		assertColor(0xFFFF9080, GameHost.frame(panel).getPixel(3 * UNIT, 240));
		tap(400, 100);
		assertTrue((Float) get("gravity") < 0);
		assertColor(0xFF80C0FF, GameHost.frame(panel).getPixel(3 * UNIT, 240));
		won();
	}

	@Test
	public void buildReturnsTheBallToItsStartAndATapFlipsNothingInPlainPackages() throws InterruptedException {
		openLevel(0, 0, "chooseWoodBall");
		play();
		tap(400, 100);
		assertTrue((Float) get("gravity") > 0);
		await("the ball falls", () -> ball("y") > px(10));
		tap("buildAction");
		assertEquals(0, get("playState"));
		// Build puts the ball back exactly on its start, (6, 5) units or (240, 200) px.
		assertEquals(px(6), ball("x"), 0);
		assertEquals(px(5), ball("y"), 0);
		assertTrue(((MediaPlayer) get("mediaPlayer")).isPlaying());
	}
}
