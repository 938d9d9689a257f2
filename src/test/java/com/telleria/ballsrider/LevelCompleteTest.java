/*
 * Drives levels to their goal without real play by placing the ball on the goal point. It then
 * checks the level-complete screen (6), its buttons back to play (5), ball choice (4), level
 * select (3) or packages (2), and the rate screen (7). Progress is checked in the database row, in
 * the in-memory levelStats, and after restart in what the new activity loads.
 */
package com.telleria.ballsrider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Reaching the goal: what is saved and unlocked, the level-complete buttons and the rate-us screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelCompleteTest extends GameTest {

	/** Plays the level and lets the ball reach the goal with every star, as a good drawing would. */
	void reachGoal(int expectedScreen) throws InterruptedException {
		tap("playAction");
		int pack = (Integer) get("currentPackage"), level = (Integer) get("currentLevel");
		int[] goal = ((int[][][]) get(get("lvlData"), "levelEndPoints"))[pack][level];
		// The ball is moved under the frame lock, so the game thread never sees x set without y.
		// Package 5 also needs its full star count, taken from starsPosition6.
		synchronized (frameLock()) {
			if (pack == 5)
				set(activity, "starsCollected", ((int[][][]) get(get("lvlData"), "starsPosition6"))[level].length);
			set(get("ball"), "x", (float) goal[0]);
			set(get("ball"), "y", (float) goal[1]);
		}
		await("the level is complete", () -> screen() == expectedScreen);
	}

	int[] row(int pack, int level) {
		// Columns come in the order of updateLevel's stats, and getLevel leaves the cursor on the
		// row.
		Cursor c = ((DBAdapter) get("db")).getLevel(pack, level, new String[] { "check_wood", "check_paper", "check_steel", "active" });
		return new int[] { c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3) };
	}

	int[] stats(int pack, int level) {
		return ((int[][][]) get("levelStats"))[pack][level];
	}

	@Test
	public void theGoalSavesTheBallsTickUnlocksTheNextLevelAndTheButtonsLeadOn() throws InterruptedException {
		openLevel(0, 0, "chooseWoodBall");
		reachGoal(6);
		assertEquals(399, ((LinearLayout) get("linearLayout")).getPaddingTop());
		// The wood tick for 0_0 and the unlock of 0_1 are both in the database at once.
		assertEquals(1, row(0, 0)[0]);
		assertEquals(1, row(0, 1)[3]);

		tap("LCReplay");
		assertEquals(5, screen());
		assertEquals(0, get("playState"));
		reachGoal(6);
		tap("LCReplayWithAnotherBall");
		assertEquals(4, screen());
		tap("chooseSteelBall");
		reachGoal(6);
		assertEquals(1, row(0, 0)[2]);
		tap("LCgotoMenu");
		assertEquals(3, screen());

		tapLevel(0);
		tap("chooseWoodBall");
		reachGoal(6);
		tap("LCNext");
		assertEquals(4, screen());
		assertEquals("Level 1x2", get(get("chooseBallLevel"), "text"));

		restart();
		// After restart, 0_0 holds the wood and steel ticks earned above but not paper. Only 0_1
		// was unlocked, not 0_2.
		assertEquals(1, stats(0, 0)[0]);
		assertEquals(0, stats(0, 0)[1]);
		assertEquals(1, stats(0, 0)[2]);
		assertEquals(1, stats(0, 1)[3]);
		assertEquals(0, stats(0, 2)[3]);
	}

	@Test
	public void theLastLevelOpensTheNextPackageAndPackageSixIsKeptInThePreferences() throws InterruptedException {
		openLevel(0, 17, "choosePaperBall");
		reachGoal(6);
		assertEquals(1, row(1, 0)[3]);
		tap("LCNext");
		assertEquals(2, screen());
		assertEquals(1, get("currentPackage"));

		// Back twice to the title. Then 36 levels done with all three balls, the count MenuTest
		// shows the hidden package needs, lets package 5 open.
		back();
		back();
		set(activity, "threeBallsLevels", 36);
		openLevel(5, 17, "choosePaperBall");
		reachGoal(6);
		assertEquals(1, stats(6, 0)[3]);
		tap("LCNext");
		tap("packImg");
		tapLevel(0);
		tap("chooseSteelBall");
		reachGoal(6);
		// Package 6 is stored as text, with levels split by _ and fields by , in wood, paper,
		// steel, active order. 0_0 has the steel tick and is active, 0_1 is only active, and 0_2
		// is neither. Three 7-character levels and two separators make 23 characters.
		assertEquals("0,0,1,1_0,0,0,1_0,0,0,0", BallsRiderActivity.sharedPref.getString("pack7Pref", "").substring(0, 23));

		restart();
		assertEquals(1, stats(6, 0)[2]);
		assertEquals(1, stats(6, 1)[3]);
		assertEquals(0, stats(6, 2)[3]);
	}

	@Test
	public void afterTheVeryLastLevelMoreOpensMoreApps() throws InterruptedException {
		openLevel(6, 17, "chooseSteelBall");
		reachGoal(6);
		Object more = get("LCMore");
		// Samples one pixel of the LCMore picture in the rendered frame to check that it is drawn
		// after the very last level.
		assertColor(0xFF7A4A9A, GameHost.frame(panel).getPixel((Integer) get(more, "x") + 16, (Integer) get(more, "y") + 80));
		tap("LCNext");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MoreApps.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void theLastLevelWithTheWoodBallAsksForARatingUntilRated() throws InterruptedException {
		openLevel(0, 17, "chooseWoodBall");
		reachGoal(7);
		tap("notYetButton");
		assertEquals(6, screen());

		tap("LCReplay");
		reachGoal(7);
		tap("rateNowButton");
		assertEquals(6, screen());
		assertEquals("market://details?id=com.telleria.ballsrider", shadowOf(activity).getNextStartedActivity().getDataString());
		// Rating changes threeBallsLevelsRequired, and the next completion of the same level skips
		// the rate screen.
		assertEquals(18, get("threeBallsLevelsRequired"));

		tap("LCReplay");
		reachGoal(6);
	}
}
