/*
 * Checks the menus by tapping through them and sampling pixels of the rendered frame. Progress is
 * set up in the database and loaded by a restart. A badge or tick counts as shown when a sampled
 * pixel matches its picture's colour, so the tests read what is drawn rather than a flag.
 */
package com.telleria.ballsrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;

import java.util.Vector;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The packages, level select and ball choice screens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest extends GameTest {

	int pixel(Bitmap frame, String image, int dx, int dy) {
		Object img = get(image);
		return frame.getPixel((Integer) get(img, "x") + dx, (Integer) get(img, "y") + dy);
	}

	boolean shown(String badge) {
		Object img = get(badge);
		// Each badge is tested at its centre against its own colour, and teleportOn takes the last
		// colour.
		int color = badge.equals("gravityOn") ? 0xFF9B59D0 : badge.equals("starsOn") ? 0xFFFFD700 : 0xFF20B8D8;
		return isColor(color, pixel(GameHost.frame(panel), badge, (Integer) get(img, "w") / 2, (Integer) get(img, "h") / 2));
	}

	DBAdapter db() {
		return (DBAdapter) get("db");
	}

	@Test
	public void arrowsBrowseThePackagesWithTheirBadgesAndAPackageOpensItsLevels() {
		tap("playButton");
		assertEquals(2, screen());
		tap("leftArrow");
		assertEquals(0, get("currentPackage"));
		// The badges of packages 0 to 4 are listed in the order gravity, stars, teleport. The loop
		// ends after five right taps, on package 5.
		boolean[][] badges = { { false, false, false }, { true, false, false }, { false, true, false }, { false, false, true },
				{ true, true, false } };
		for (int pack = 0; pack < badges.length; pack++) {
			assertEquals(pack, get("currentPackage"));
			assertEquals(badges[pack][0], shown("gravityOn"));
			assertEquals(badges[pack][1], shown("starsOn"));
			assertEquals(badges[pack][2], shown("teleportOn"));
			tap("rightArrow");
		}
		tap("rightArrow");
		assertEquals(6, get("currentPackage"));
		assertEquals(true, shown("gravityOn"));
		assertEquals(true, shown("teleportOn"));
		// Right at package 6, the last, stays put, as left did at 0.
		tap("rightArrow");
		assertEquals(6, get("currentPackage"));
		tap("packImg");
		assertEquals(3, screen());
	}

	@Test
	public void theHiddenPackageStaysLockedUntilEnoughLevelsAreDoneWithAllThreeBalls() {
		// 18 levels of package 0 and 17 of package 1, each done with all three balls, make 35 of
		// the 36 needed. The restart makes the activity read them.
		for (int level = 0; level < 18; level++)
			db().updateLevel(0, level, new int[] { 1, 1, 1, 1 });
		for (int level = 0; level < 17; level++)
			db().updateLevel(1, level, new int[] { 1, 1, 1, 1 });
		restart();
		tap("playButton");
		for (int pack = 0; pack < 5; pack++)
			tap("rightArrow");
		assertEquals("You have completed: 35/36", get(((Object[]) get("secretTexts"))[3], "text"));
		assertEquals(false, shown("gravityOn"));
		tap("packImg");
		assertEquals("This package is locked.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, screen());

		db().updateLevel(1, 17, new int[] { 1, 1, 1, 1 });
		restart();
		tap("playButton");
		for (int pack = 0; pack < 5; pack++)
			tap("rightArrow");
		assertEquals(true, shown("starsOn"));
		tap("packImg");
		assertEquals(3, screen());
	}

	@Test
	public void levelSelectShowsTicksPerBallRefusesLockedLevelsAndOpensBallChoice() {
		db().updateLevel(0, 0, new int[] { 0, 1, 0, 1 });
		restart();
		tap("playButton");
		tap("packImg");
		Object[] cells = (Object[]) get("levels");
		Bitmap frame = GameHost.frame(panel);
		int slot = (Integer) get(get("paperSlot"), "w");
		// x steps one slot per ball, wood, paper then steel. y is the cell top plus 2.25 units
		// minus one slot, which is 90 px down less a slot with a 40 px unit.
		int x = (Integer) get(cells[0], "x") + slot / 2, y = (Integer) get(cells[0], "y") + 2 * UNIT + UNIT / 4 - slot;
		assertColor(0xFF262626, frame.getPixel(x, y)); // wood: not yet
		assertColor(0xFFF5F0DC, frame.getPixel(x + slot, y)); // paper: done
		assertColor(0xFF262626, frame.getPixel(x + 2 * slot, y)); // steel: not yet

		// Level 1 is still locked, since only level 0 was unlocked.
		tapLevel(1);
		assertEquals("Win the previous levels to unlock this one.", ShadowToast.getTextOfLatestToast());
		assertEquals(3, screen());
		tapLevel(0);
		assertEquals(4, screen());
		assertEquals("Level 1x1", get(get("chooseBallLevel"), "text"));
	}

	@Test
	public void readingTheLevelStatsClosesEachCursor() {
		final Vector<Cursor> read = new Vector<Cursor>();
		// Records every cursor that setLevelStats gets through getLevel while still returning it,
		// so the test can check that each was closed after use.
		DBAdapter db = new DBAdapter(activity) {
			@Override
			public Cursor getLevel(int _package, int _level, String[] _columns) {
				read.add(super.getLevel(_package, _level, _columns));
				return read.lastElement();
			}
		};
		db.openDataBase();
		set(activity, "db", db);
		activity.setLevelStats();
		// Six packages of 18 levels, 108 rows, come from the database. Package 6 is kept in the
		// preferences, as LevelCompleteTest shows.
		assertEquals(6 * 18, read.size());
		for (Cursor c : read)
			assertTrue(c.isClosed());
	}

	@Test
	public void ballChoiceTicksTheBallsUsedAndSetsTheChosenBallsProperties() {
		((int[][][]) get("levelStats"))[0][0][2] = 1;
		// The steel tick of 0_0 was set in memory only, so the ball choice screen must draw it
		// from levelStats.
		tap("playButton");
		tap("packImg");
		tapLevel(0);
		Bitmap frame = GameHost.frame(panel);
		int tickY = (Integer) get(get("okImg"), "y") + UNIT;
		assertColor(0xFF30C030, frame.getPixel((Integer) get(get("chooseSteelBall"), "x") + 3 * UNIT, tickY));
		assertFalse(isColor(0xFF30C030, frame.getPixel((Integer) get(get("chooseWoodBall"), "x") + 3 * UNIT, tickY)));

		tap("choosePaperBall");
		assertEquals(5, screen());
		// Paper is ball 1, matching its index in a level's stats.
		assertEquals(1, get("currentBall"));
		Object ball = get("ball");
		assertEquals(0.8f, get(ball, "mass"));
		assertEquals(0.6f, get(ball, "elasticity"));
		assertEquals(0.995f, get(ball, "airFriction"));
		assertEquals(0.99f, get(ball, "materialFriction"));
	}
}
