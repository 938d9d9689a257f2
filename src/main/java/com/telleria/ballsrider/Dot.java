package com.telleria.ballsrider;

/**
 * A mutable float point; GameEngine.ballCollisionDistance reads it as a ball centre.
 */
public class Dot {
	public float x;
	public float y;
	
	public Dot(float _x, float _y) {
		x = _x;
		y = _y;
	}
}
