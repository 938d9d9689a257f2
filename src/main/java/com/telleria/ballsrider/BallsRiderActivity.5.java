package com.telleria.ballsrider;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.google.ads.AdListener;

public class BallsRiderActivity extends Activity 
implements AdListener, SharedPreferences.OnSharedPreferenceChangeListener
{

	private Paint oneLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private TextPaint helpTextP;

	private float currentZoomLevel;
	private float minZoomLevel;
	private float maxZoomLevel;
	private static int width, height, appUnit;

	private Img zoomIn;
	private Img zoomOut;


	class MyHelpWindow {
		public StaticLayout messageL;
		RectF bgRect = new RectF();

		public MyHelpWindow(){
		}
		public void setSettings(String _text) {
			// Lines wrap at 10 app units. helpTextP and appUnit must be set before this call.
			this.messageL = new StaticLayout(_text, helpTextP, 10 * appUnit, Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
			// The box is centred vertically with appUnit / 3 of integer padding. Height 800, text
			// 200 and appUnit 30 give top 290 and bottom 510. The left edge stays at 0.
			this.bgRect.set(0, (height - messageL.getHeight()) / 2 - (int)(appUnit / 3), 
					(int)messageL.getWidth() + (int)(appUnit / 3), 
					(height  + messageL.getHeight()) / 2  + (int)(appUnit / 3));
		}
	}

	class OneLineText {
		String text;
		int x, y, w, h, fontSize, fontColor;
		Rect textBounds;

		public OneLineText(String _text, int _x, int _y, int _fontSize, int _fontColor) {
			this.text = _text;
			this.x = _x;
			this.y = _y;
			this.fontSize = _fontSize;
			this.fontColor = _fontColor;
			textBounds = new Rect();
			// This changes the shared oneLinePaint, which keeps this size afterwards.
			oneLinePaint.setTextSize(_fontSize);
			oneLinePaint.getTextBounds(text, 0, text.length(), textBounds);
			w = textBounds.width();
			h = textBounds.height();
		}
	}

	class Panel extends SurfaceView implements SurfaceHolder.Callback, SensorEventListener{        
		private MainThread _thread;  
		private boolean buttonPressed = false, joystickPressed = false;
		private int canvasX, canvasY, eventX, eventY;
		private int computedXPos, computedYPos;
		private final SensorManager mSensorManager;
		private final Sensor mAccelerometer;
		
		public Panel(Context context) {   
			super(context);
			getHolder().addCallback(this);
			setFocusable(true);  
	        //create sensor manager
	        mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
	        // Accelerometer
	        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	        // Sensor events may arrive as soon as the panel is constructed.
	        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
		}

	    public void zoomIn() {
	        // The check runs before the step, so the level can end up to 0.1 above maxZoomLevel.
	        if (currentZoomLevel <= maxZoomLevel) {
	            currentZoomLevel += 0.1f;
	        }
	    }
	    
	    public void zoomOut() {
	    	// Likewise, the level can end up to 0.1 below minZoomLevel.
	    	if (currentZoomLevel >= minZoomLevel) {
	    		currentZoomLevel -= 0.1f;
	    	}
	    }

	}
}
