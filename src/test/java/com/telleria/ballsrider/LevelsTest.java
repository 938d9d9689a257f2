/*
 * Checks the static level tables without starting the game. It covers their sizes and that stars,
 * goals, power-ups and portals lie strictly inside the field. It also checks that balls start, and
 * leave portals, more than CLEAR units from any level line. Lines are polylines whose consecutive
 * points form segments.
 */
package com.telleria.ballsrider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The level data's own rules, in units of the 40x40-unit field. */
public class LevelsTest {
	static final double CLEAR = 0.7 + 0.25; // the ball's radius and half a line

	final Levels levels = new Levels();

	static double distance(int[] p, int[] a, int[] b) {
		double dx = b[0] - a[0], dy = b[1] - a[1];
		// u is the projection of p on ab, clamped to 0..1 so the nearest point stays on the
		// segment; a zero-length segment uses a. With a = (0, 0) and b = (2, 0), p = (3, 1) gives
		// u = 1.5, clamped to 1, and a distance of hypot(1, 1) ≈ 1.41.
		double u = dx == 0 && dy == 0 ? 0 : Math.max(0, Math.min(1, ((p[0] - a[0]) * dx + (p[1] - a[1]) * dy) / (dx * dx + dy * dy)));
		return Math.hypot(p[0] - a[0] - u * dx, p[1] - a[1] - u * dy);
	}

	static double distanceToLines(int[] p, int[][][] lines) {
		double nearest = Double.MAX_VALUE;
		// A line with one point adds no segment, and with no segments the result is
		// Double.MAX_VALUE, which always passes.
		for (int[][] line : lines)
			for (int i = 1; i < line.length; i++)
				nearest = Math.min(nearest, distance(p, line[i - 1], line[i]));
		return nearest;
	}

	static void assertInside(String what, int x, int y) {
		// The bounds are strict, so a point on the border at 0 or 40 fails.
		assertTrue(what, x > 0 && x < 40 && y > 0 && y < 40);
	}

	@Test
	public void sevenPackagesOfEighteenLevelsWithTheirFeatures() {
		assertEquals(7, levels.levelStartPoints.length);
		assertEquals(7, levels.levelEndPoints.length);
		assertEquals(7, levels.levelDrawings.length);
		assertEquals(7, levels.levelPowerUps.length);
		for (int pack = 0; pack < 7; pack++) {
			assertEquals(18, levels.levelStartPoints[pack].length);
			assertEquals(18, levels.levelEndPoints[pack].length);
			assertEquals(18, levels.levelDrawings[pack].length);
			assertEquals(18, levels.levelPowerUps[pack].length);
		}
		for (int[][] portals : new int[][][] { levels.teleportPoints4, levels.teleportPoints6, levels.teleportPoints7 })
			assertEquals(18, portals.length);
		for (int[][][] stars : new int[][][][] { levels.starsPosition3, levels.starsPosition5, levels.starsPosition6 }) {
			assertEquals(18, stars.length);
			for (int[][] level : stars) {
				assertTrue(level.length > 0);
				for (int[] star : level) {
					assertInside("star", star[0], star[1]);
					assertEquals(1, star[2]);
				}
			}
		}
	}

	@Test
	public void eachBallStartsClearOfEveryLineAndItsGoalAndPowerUpsLieInTheField() {
		for (int pack = 0; pack < 7; pack++)
			for (int level = 0; level < 18; level++) {
				String name = pack + "_" + level;
				int[] start = levels.levelStartPoints[pack][level], goal = levels.levelEndPoints[pack][level];
				assertInside(name, start[0], start[1]);
				assertInside(name, goal[0], goal[1]);
				assertTrue(name, distanceToLines(start, levels.levelDrawings[pack][level]) > CLEAR);
				for (int[] power : levels.levelPowerUps[pack][level]) {
					assertInside(name, power[0], power[1]);
					// Each power-up has a type from 0 to 3, field 3 set to 1 and field 4 at 0.
					// PlayModeTest shows field 3 drops to 0 once the arrow is used.
					assertTrue(name, power[2] >= 0 && power[2] <= 3 && power[3] == 1 && power[4] == 0);
				}
			}
	}

	@Test
	public void portalsLieInTheFieldAndTheirExitsAreClearOfLines() {
		// teleportPoints4, 6 and 7 belong to package indices 3, 5 and 6. Each entry holds entry x,
		// y, then exit x, y.
		int[] packs = { 3, 5, 6 };
		int[][][] portals = { levels.teleportPoints4, levels.teleportPoints6, levels.teleportPoints7 };
		for (int i = 0; i < 3; i++)
			for (int level = 0; level < 18; level++) {
				int[] portal = portals[i][level];
				assertInside("entry", portal[0], portal[1]);
				assertInside("exit", portal[2], portal[3]);
				int[] exit = { portal[2], portal[3] };
				assertTrue(packs[i] + "_" + level, distanceToLines(exit, levels.levelDrawings[packs[i]][level]) > CLEAR);
			}
	}
}
