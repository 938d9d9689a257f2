/*
 * Collision tests for the game's shapes on integer coordinates, plus a float distance test between
 * two balls. The point and Rect overloads reduce to the inclusive rectangle test. The
 * circle-versus-rectangle test hands off to either the rectangle test or the circle test.
 */
package com.telleria.ballsrider;

import android.graphics.Rect;

public class GameEngine {
	
	// Point vs rectangle collisions
	public boolean isPointVsRectCollision(int ptX, int ptY, Rect vs) {
		return isRectCollision(ptX, ptY, 1, 1, vs.left, vs.top, vs.width(), vs.height());
	}
	public boolean isPointVsRectCollision(int ptX, int ptY, int vsX, int vsY, int vsW, int vsH) {
		return isRectCollision(ptX, ptY, 1, 1, vsX, vsY, vsW, vsH);
	}
	
	// Rectangle vs rectangle collisions
	public boolean isRectCollision(Rect r1, Rect r2) {
		return isRectCollision(r1.left, r1.top, r1.width(), r1.height(), r2.left, r2.top, r2.width(), r2.height());
	}
	/**
	 * Edges count as touching. For x1=0, w1=10 and x2=10, both x conditions hold, so rectangles
	 * that share an edge collide.
	 */
	public boolean isRectCollision(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		if (x1 <= (x2+w2) && (x1+w1) >= x2 
				&& y1 <= (y2+h2) && (y1+h1) >= y2)
			return true;
		return false;
	}
	
	// Circle vs rectangle collisions
	public boolean isCircleVsRectCollision(int c1x, int c1y, int c1r, int x, int y, int w, int h) {
		// When the centre lies within the rectangle's horizontal or vertical span, the circle's
		// bounding square is tested. Otherwise the centre is outside both spans and is checked
		// against the nearest corner as a zero-radius circle.
		if ((c1x >= x && c1x <= x+w) || (c1y >= y && c1y <= y+h))
			return isRectCollision(c1x-c1r, c1y-c1r, c1r*2, c1r*2, x, y, w, h);
		else if (c1x < x) {
			if (c1y < y)
				return isCircleVsCircleCollision(c1x, c1y, c1r, x, y, 0);
			else //c1y > y+h
				return isCircleVsCircleCollision(c1x, c1y, c1r, x, y+h, 0);
		} else { // c1x > x+w
			if (c1y < y)
				return isCircleVsCircleCollision(c1x, c1y, c1r, x+w, y, 0);
			else //c1y > y+h
				return isCircleVsCircleCollision(c1x, c1y, c1r, x+w, y+h, 0);
		}
	}

	// Circle vs circle collisions
	public boolean isCircleVsCircleCollision(int x1, int y1, int r1, int x2, int y2, int r2) {
		if (Math.sqrt(Math.pow((x1-x2), 2) + Math.pow((y1-y2), 2)) <= (r1 + r2))
			return true;
		return false;
	}
	
	// Collision detection between two balls
	public double ballCollisionDistance(Dot _p1, Dot _p2, int _r1, int _r2) {
	    float xDiff, yDiff;
	    float slength;
	    double distance; 

	    xDiff = _p1.x - _p2.x;
	    yDiff = _p1.y - _p2.y;
	    slength = xDiff * xDiff + yDiff * yDiff;
	    distance = Math.sqrt(slength);

	    // Returns the centre distance when the balls overlap or touch, and -1.0 otherwise. Centres
	    // (0,0) and (3,4) with radii 2 and 3 give 5.0.
	    return (distance <= _r1+_r2) ? distance : -1.0;
	}
}
