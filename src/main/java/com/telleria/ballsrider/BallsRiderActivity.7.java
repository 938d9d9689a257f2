package com.telleria.ballsrider;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.google.ads.AdListener;

/*
 * Sensor handling for the tilt-controlled play view, which moves the board
 * offsets, and the drawing of the stone frame around the play area.
 */
public class BallsRiderActivity
	extends									Activity
	implements 								AdListener, 
												SharedPreferences.OnSharedPreferenceChangeListener {
	
	private static int 	height;
	private int			currentScreen = 0;
	private int			playState;
	private int			controlPref;
	private float		sensitivityPref;
	private int			offsetX, offsetY;
	private Dot 		stoneFrameBottom, stoneFrameRight;
	private Img 		stoneFrameTop, stoneFrameLeft;
	private static int 	appUnit;
	
	// Main SurfaceView for drawing
	class Panel
		extends SurfaceView
		implements SurfaceHolder.Callback, SensorEventListener {
		
			@Override
			public void onAccuracyChanged( Sensor s, int i ) { }
			
			@Override
			public void onSensorChanged( SensorEvent event ) {
				// Sensor x drives offsetY and sensor y drives offsetX, so the two axes are swapped
				// when they reach the board.
				if ( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ) {
					// Tilt control only when selected in the preferences
					if ( controlPref == 1 )
						updateOffsets( event.values[0], event.values[1] );
				}
			}
			
			public void updateOffsets( float x, float y ) {
				if ( currentScreen == 5 && playState == 0 ) {
					// Register changes in sensor and update board coordinates
					if ( Math.abs( x ) > 1 ) {
						// (int)x truncates the reading before scaling, so readings inside ±1 do
						// nothing. With x=2.7, appUnit=10 and sensitivity 2, the step is 2*5=10.
						offsetY -= (int)x * (appUnit / sensitivityPref);
						if ( offsetY > height - appUnit*2 )
							offsetY = height - appUnit*2;
						// offsetY stays within [-38*appUnit, height-2*appUnit].
						if ( offsetY < -appUnit*38 )
							offsetY = -appUnit*38;
					}
					if ( Math.abs( y ) > 1 ) {
						// Here the step is cut to an int, so it is 0 whenever sensitivityPref
						// exceeds appUnit.
						offsetX -= (int)y * (int)((float)appUnit / sensitivityPref);
						if ( offsetX > appUnit*18  )
							offsetX = appUnit*18;
						if ( offsetX < -appUnit*38 )
							offsetX = -appUnit*38;
					}
				}
			}
			
			public void drawStoneFrame( Canvas c ) {
				// Draw stone frame; right and bottom sides are mirrored copies of left and top
				c.drawBitmap( stoneFrameTop.img, stoneFrameTop.x, stoneFrameTop.y, null );
				c.drawBitmap( stoneFrameLeft.img, stoneFrameLeft.x, stoneFrameLeft.y, null );
				c.save();
				// Flipping about right.x + w/2 maps [right.x, right.x+w] onto itself, so the
				// mirrored bitmap lands in place. save/restore keeps the flip from affecting later
				// draws.
				c.scale( -1f, 1f, stoneFrameRight.x + (stoneFrameLeft.w/2), stoneFrameRight.y );
				c.drawBitmap( stoneFrameLeft.img, stoneFrameRight.x, stoneFrameRight.y, null );
				c.restore();
				c.save();
				c.scale( 1f, -1f, stoneFrameBottom.x, stoneFrameBottom.y + (stoneFrameTop.h/2) );
				c.drawBitmap( stoneFrameTop.img, stoneFrameBottom.x, stoneFrameBottom.y, null );
				c.restore();
			}
	}
}
