package com.telleria.ballsrider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import java.util.Vector;

public class BallsRiderActivity extends Activity implements AdListener, SharedPreferences.OnSharedPreferenceChangeListener {

	private Panel panel; // the drawing surface
	private Ball ball; // representation of the ball
	private GameEngine ge; // collision helpers
	private Levels lvlData; // representation of the level data
	private DBAdapter db; // representation of the level and user data
	private Util util; // helper functions for loading and saving user progress
	private PowerManager.WakeLock wl; // used for disabling the sleep mode

	// gravity
	private float gravity;

	// size of the screen
	private static int width;
	private static int height;
	
	// size unit relative to the screen
	private static int appUnit;

	// the current play state
	private int playState;

	// GUI elements
	private OneLineText playLevelText; // text showing which level is loaded
	private OneLineText chooseBallLevel;
	private OneLineText[] secretTexts;
	private AlertDialog alertDialog; // the dialog shown when the user wants to quit
	private PromoAlert promoAlert;
	private MyHelpWindow helpWindow;
	private boolean showHelp;

	// the screen that is loaded
	private int currentScreen = 0;

	// data used for the display of the advertisements
	private LinearLayout linearLayout; // the layout where the ads are shown
	private AdView adView; // the actual ad
	private AdRequest adRequest; // used for loading another ad
	/**
	 * Holds 7 slots, so the slot numbers listed in screenAdPositions must stay within 0 to 6.
	 */
	private int[][] adPositions = new int[7][]; // adPositions[x][0] is left, adPositions[x][1] is top
												// adPositions[x][2] is right, adPositions[x][3] is bottom
												// the four padding values in pixels
	private int currentAdPosition = 0;
	// the ad positions for each screen
	private int[][] screenAdPositions = {{0},
										 {5,6},
										 {5,6},
										 {5,6},
										 {5,6},
										 {1,2,3},
										 {4,5,6},
										 {4,5,6}};

	// the package the player is currently in
	private int currentPackage;

	// per level stats: completed with wood, paper, steel ball and whether the level is active
	private int[][][] levelStats;

	// index of the current level
	private int currentLevel;

	// index of the current ball
	private int currentBall;

	// mass, elasticity, air friction and material friction of each ball
	private static final float[][] ballProperties = {{1.0f, 0.85f, 0.99f, 0.995f}, {0.8f, 0.6f, 0.995f, 0.99f},
			{1.4f, 0.5f, 0.995f, 0.995f}};

	private int hasRatedUs;
	private int threeBallsLevels;
	private int threeBallsLevelsRequired;

	// temporary data of the drawing levels stats
	private String[] pack7Data;
	private String[] pack7Temp;

	// the stats of the drawing levels as stored in the preferences
	private String pack7TempPref; // the string is composed here
	private String pack7Pref; // this string is saved in the preferences

	// current control preferences
	private int controlPref; // the preference on how to control the ball
	private float sensitivityPref;
	static SharedPreferences prefs; // necessary for reading and writing the control preferences
	static SharedPreferences.Editor editor; // stores the preferences

	// the drawings of the player
	private Vector<Vector<Point>> drawingsPoints;

	// view offsets and rotation
	private int offsetX;
	private int offsetY;
	private float rotationAngle;

	// stars collected in the current level
	private int starsCollected;

	// the music
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private boolean music = true;

	// request a new ad
	public void loadNewAd() {
		adRequest = new AdRequest();
		adView.loadAd(adRequest);
	}

	// set all the stats of the player
	public void setLevelStats() {
		// update the level stats structure
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < levelStats[i].length; j++) {
				// Reads one database row per level. levelStats[i] must already be sized for
				// packages 0 to 5.
				Cursor c = db.getLevel(i, j, new String[] { "check_wood", "check_paper",
						"check_steel", "active" });
				levelStats[i][j][0] = c.getInt(c.getColumnIndex("check_wood")); // wood
				levelStats[i][j][1] = c.getInt(c.getColumnIndex("check_paper")); // paper
				levelStats[i][j][2] = c.getInt(c.getColumnIndex("check_steel")); // steel
				levelStats[i][j][3] = c.getInt(c.getColumnIndex("active")); // is active
			}
		}

		// Drawing-level stats are stored as entries joined by "_", each holding four
		// comma-separated integers: wood, paper, steel, active. For example "1,0,0,1_0,0,0,0". An
		// entry with fewer than four fields or a non-number throws.
		pack7Data = pack7Pref.split("_");

		for (int k = 0; k < pack7Data.length; k++) {
			pack7Temp = pack7Data[k].split(",");
			levelStats[6][k][0] = Integer.parseInt(pack7Temp[0]);
			levelStats[6][k][1] = Integer.parseInt(pack7Temp[1]);
			levelStats[6][k][2] = Integer.parseInt(pack7Temp[2]);
			levelStats[6][k][3] = Integer.parseInt(pack7Temp[3]);
		}
		
		// Finishing the last level of package index 5 with any ball unlocks the first drawing
		// level. This runs after parsing, so it overrides the stored flag.
		if ((levelStats[5][17][0] == 1) || (levelStats[5][17][1] == 1)	|| (levelStats[5][17][2] == 1)) {
			levelStats[6][0][3] = 1;
		}
	}

	// update the control and sensitivity preferences
	public void updatePreferences() {
		// The control preference is stored as a string and must hold an integer.
		controlPref = Integer.parseInt(prefs.getString("control_preference", Integer.toString(0)));
		// The stored slider value is inverted. The default 8 gives 8, and a stored 12 gives 4.
		sensitivityPref = 16 - prefs.getInt("sensitivity_preference", 8);
	}

	// reset the preferences to the default ones
	public static void resetPreferences() {
		// clear() removes every key in these preferences before the defaults are written back.
		editor = prefs.edit();
		editor.clear();
		editor.putString("control_preference", "0");
		editor.putInt("sensitivity_preference", 8);
		editor.commit();
	}

	// count the levels completed with all three balls
	public void updateSecretStats() {
		// calculating the number of three balls levels
		threeBallsLevels = 0;
		// Counts every package, including the drawing levels.
		for (int i = 0; i < levelStats.length; i++) {
			for (int j = 0; j < levelStats[i].length; j++) {
				if ((levelStats[i][j][0] == 1) && (levelStats[i][j][1] == 1) && (levelStats[i][j][2] == 1)) {
					threeBallsLevels += 1;
				}
			}
		}
		secretTexts[3].text = "You have completed: " + Integer.toString(threeBallsLevels) + "/"
				+ Integer.toString(threeBallsLevelsRequired);
	}

	// perform proper action after the user has decided to rate us
	public void rateUsAction() {
		// update bonus if this is the first rating
		if (hasRatedUs == 0) {
			// The lower requirement of 18 is applied only on the first rating. Later ratings keep
			// it.
			hasRatedUs = 1;
			threeBallsLevelsRequired = 18;
		}

		// update the required levels text
		secretTexts[1].text = "Complete " + Integer.toString(threeBallsLevelsRequired) + " levels with ";

		// update 3 balls levels texts
		secretTexts[3].text = "You have completed: " + Integer.toString(threeBallsLevels) + "/"
				+ Integer.toString(threeBallsLevelsRequired);

		// commit to the database
		db.updateRecord("settings", 2, "value", 1);

		// open the app page in the market
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.telleria.ballsrider"));
		startActivity(intent);
	}

	// handle the actions of the Android OS buttons
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// && binds tighter than ||. Keys other than back and menu, and auto-repeats of any key, go
		// to the default handler, so holding back steps back only once.
		if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU
				|| event.getRepeatCount() != 0) {
			return super.onKeyDown(keyCode, event);
		}

		goBack();
		return true;
	}

	// handle the back button
	public void goBack() {
		// Also resets the ball and restarts the music before the screen changes.
		setPlayState(0);
		switch (currentScreen) {
		case 0: // ask before quitting
			alertDialog.show();
			break;
		case 1:
			promoAlert.showPromo();
			currentScreen = 0;
			break;
		case 2:
			promoAlert.showPromo();
			currentScreen = 0;
			break;
		case 3:
			promoAlert.showPromo();
			currentScreen = 2;
			break;
		case 4:
			clearDrawings();
			currentScreen = 3;
			break;
		case 5:
			clearDrawings();
			currentScreen = 3;
			break;
		case 6:
			clearDrawings();
			currentScreen = 3;
			break;
		}
		
		// On the main screen the screen number is unchanged and the dialog stays open.
		setAdPosition(currentScreen);
	}

	// load a level
	public void startLevel(int _num) {
		currentScreen = 4;
		currentLevel = _num;
		chooseBallLevel.text = "Level " + Integer.toString(currentPackage + 1) + "x" + Integer.toString(currentLevel + 1);
		playLevelText.text = "Level " + Integer.toString(currentPackage + 1) + "x" + Integer.toString(currentLevel + 1);
		setAdPosition(currentScreen);
	}

	// load the level with the chosen ball
	public void chooseBall(int _chosenBall) {
		System.gc();
		currentScreen = 5;
		currentBall = _chosenBall;
		
		// changes the ball properties
		ball.mass = ballProperties[currentBall][0];
		ball.elasticity = ballProperties[currentBall][1];
		ball.airFriction = ballProperties[currentBall][2];
		ball.materialFriction = ballProperties[currentBall][3];

		// sets the play state
		setPlayState(0);
		resetBallPosition();
		
		// should new help window be shown?
		showHelp = false;
		// getIdentifier returns 0 when no help string exists for this level, and then no help
		// window is shown.
		if(this.getResources().getIdentifier("help"+Integer.toString(currentPackage)+"_"+Integer.toString(currentLevel), "string", "com.telleria.ballsrider") != 0) {
			// The first level of the first package uses a separate "_joystick" text when
			// controlPref is 0. If that resource is absent, its identifier is 0 and getString
			// throws.
			if(currentPackage == 0 && currentLevel == 0 && controlPref == 0) {
				helpWindow.setSettings(this.getResources().getString(this.getResources().getIdentifier("help"+Integer.toString(currentPackage)+"_"+
										Integer.toString(currentLevel)+"_joystick", "string", "com.telleria.ballsrider")));
			}
			else {
				helpWindow.setSettings(this.getResources().getString(this.getResources().getIdentifier("help"+Integer.toString(currentPackage)+"_"+
										Integer.toString(currentLevel), "string", "com.telleria.ballsrider")));
			}
			showHelp = true;
		}
		
			
		// sets the correct screen position for the ad
		setAdPosition(currentScreen);
	}

	// set the current play state
	public void setPlayState(int _state) {
		// Every state change puts the ball back at the level start.
		resetBallPosition(); // reset the position of the ball

		playState = _state;
		// State 1 pauses the music and every other state starts it.
		if (_state == 1) {
			pauseMusic();
		} else {
			startMusic();
		}
	}

	// reset the ball
	public void resetBallPosition() {
		// set the ball at the appropriate start position
		ball.x = lvlData.levelStartPoints[currentPackage][currentLevel][0];
		ball.y = lvlData.levelStartPoints[currentPackage][currentLevel][1];
		ball.vx = 0;
		ball.vy = 0;

		// center the view on the ball
		offsetX = width / 2 - (int) ball.x;
		offsetY = height / 2 - (int) ball.y;

		rotationAngle = 0;

		// set all stars to be un-collected
		if (currentPackage == 2) {
			for (int i = 0; i < lvlData.starsPosition3[currentLevel].length; i++) {
				lvlData.starsPosition3[currentLevel][i][2] = 1;
			}
		}
		if (currentPackage == 4) {
			for (int i = 0; i < lvlData.starsPosition5[currentLevel].length; i++) {
				lvlData.starsPosition5[currentLevel][i][2] = 1;
			}
		}
		if (currentPackage == 5) {
			for (int i = 0; i < lvlData.starsPosition6[currentLevel].length; i++) {
				lvlData.starsPosition6[currentLevel][i][2] = 1;
			}
		}
		starsCollected = 0;

		// reset the gravity
		gravity = Math.abs(gravity);
	}

	// start the music
	public void startMusic() {
		if (mediaPlayer != null && music && !mediaPlayer.isPlaying())
			mediaPlayer.start();
	}

	// stop the music
	public void pauseMusic() {
		if (mediaPlayer != null && music && mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}
	
	// clear all drawings
	public void clearDrawings() {
		drawingsPoints.clear();
		System.gc();
	}
	
	// undo last drawing
	public void undoDrawing() {
		if (drawingsPoints.size() > 0)
			drawingsPoints.remove(drawingsPoints.size() - 1);
	}
	
	// save the stats of the drawing levels to the preferences
	public void saveLevelData(int _package) {
		// Only the drawing package is kept in preferences. Other package numbers change nothing
		// here.
		if (_package == 6) {
			pack7Data = null;
			pack7Data = new String[18];
			for (int i = 0; i < levelStats[_package].length; i++) {
				// format our levels data
				pack7Data[i] = Integer.toString(levelStats[_package][i][0]) + "," + Integer.toString(levelStats[_package][i][1])
						+ "," + Integer.toString(levelStats[_package][i][2]) + "," + Integer.toString(levelStats[_package][i][3]);
			}

			// compose our final string
			pack7TempPref = "";
			// Joins entries with "_" and puts none after the last, matching the split in
			// setLevelStats.
			for (int i = 0; i < pack7Data.length; i++) {
				pack7TempPref += pack7Data[i];
				if (pack7Data.length > i + 1) {
					pack7TempPref += "_";
				}
			}

			pack7Pref = pack7TempPref;

			util.saveString("pack7Pref", pack7Pref);
		}
	}

	// save the level data and stats
	public void levelComplete(int _packageNum, int _levelNum, int _ball) {
		// set that stat
		levelStats[_packageNum][currentLevel][_ball] = 1;

		if (_packageNum < 6) {
			// The last value, 1, keeps the level marked active when its ball flags are saved.
			db.updateLevel(_packageNum, _levelNum, new int[] { levelStats[_packageNum][currentLevel][0],
					levelStats[_packageNum][currentLevel][1], levelStats[_packageNum][currentLevel][2], 1 });
			// unlock the next level
			if (_levelNum == 17) {
				levelStats[_packageNum + 1][0][3] = 1;
				// Package index 6 has no database rows, so its unlock goes to the preferences
				// string.
				if (_packageNum == 5) { // the drawing levels are stored in the preferences
					saveLevelData(_packageNum + 1);
				} else {
					db.updateLevel(_packageNum + 1, 0, new int[] { levelStats[_packageNum + 1][0][0],
							levelStats[_packageNum + 1][0][1], levelStats[_packageNum + 1][0][2], 1 });
				}
			} else {
				levelStats[_packageNum][currentLevel + 1][3] = 1;
				db.updateLevel(_packageNum, _levelNum + 1, new int[] { levelStats[_packageNum][currentLevel + 1][0],
						levelStats[_packageNum][currentLevel + 1][1], levelStats[_packageNum][currentLevel + 1][2], 1 });
			}

		} else { // for drawing levels
			// The drawing package is the last one, so its final level has nothing after it to
			// unlock.
			if(_levelNum < 17) {
				levelStats[_packageNum][currentLevel + 1][3] = 1;
			}
			
			saveLevelData(_packageNum);
		}

		// update the secret levels stats
		updateSecretStats();

		System.gc();
		startMusic();
	}

	// this method sets the button, and text of the message on the alert dialog
	public void setUpTheAlert() {
		alertDialog.setTitle("Confirmation:");
		alertDialog.setMessage("Are you sure you want to quit?");
		// Ends the process at once, so onPause and onDestroy may not run.
		alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// kill the process
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});

		alertDialog.setCanceledOnTouchOutside(true);
	}
	
	// randomly select screen position
	public void setAdPosition(int _screen) {
		// Picks one ad slot at random from the rows listed for this screen. For screen 5 the
		// choices are slots 1, 2 or 3. Every listed slot must index a filled row of adPositions.
		currentAdPosition = screenAdPositions[_screen][(int)Math.floor(Math.random()*screenAdPositions[_screen].length)];
		linearLayout.setPadding(adPositions[currentAdPosition][0], adPositions[currentAdPosition][1], 
				adPositions[currentAdPosition][2], adPositions[currentAdPosition][3]);
	}

	// method which is called when the application is resumed
	@Override
	protected void onResume() {
		// start the music when the application goes back
		super.onResume();
		// Starts the music without checking isPlaying, unlike startMusic.
		if (mediaPlayer != null && music) {
			mediaPlayer.start();
		}
		// The wake lock is acquired here and released in onPause, so each resume and pause form a
		// pair.
		wl.acquire();
		panel.mSensorManager.registerListener(panel, panel.mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			// The player is released only when the activity is finishing. A plain pause keeps it
			// so onResume can start it again.
			if (isFinishing()) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		}
		wl.release();
		// The accelerometer is registered only while the activity is in the foreground.
		panel.mSensorManager.unregisterListener(panel);
	}

	// release resources when destroyed
	@Override
	public void onDestroy() {
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		updatePreferences();
	}

	// Handlers for the new ads
	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
	}

	// representation of the ball
	class Ball {

		int consecutiveCollisions = 0;

		// the physics variables
		float x, y; // the coordinates of the ball
		float vx = 0, vy = 0; // the x and y velocities
		int r; // the radius of the ball

		public Ball(int _x, int _y, int _r) {
			x = _x;
			y = _y;
			r = _r;
		}

		float collisionsBallance = 0;
		boolean isColliding = false;
		boolean onRepaus = false;

		float mass = 1, elasticity = 0.9f, airFriction = 0.99f, materialFriction = 0.995f;

		public void calculateVect() {

		}

		// these variables are used for finding the closest point
		Dot closestPoint;
		float xDelta, yDelta, u;

		public Dot findClosestPoint(Dot _lineP1, Dot _lineP2) {
			// find the closest point on the line to the center of the ball
			xDelta = _lineP2.x - _lineP1.x;
			yDelta = _lineP2.y - _lineP1.y;

			// A zero-length segment would divide by zero in u, so its single point is returned.
			if ((xDelta == 0) && (yDelta == 0)) {
				return _lineP1;
			}

			// u is the projection of the ball centre onto the segment as a fraction of its length.
			// For P1 (0,0), P2 (10,0) and a centre at (4,3), u = 40/100 = 0.4 and the point is
			// (4,0).
			u = ((x - _lineP1.x) * xDelta + (y - _lineP1.y) * yDelta)
					/ (xDelta * xDelta + yDelta * yDelta);

			// Outside 0..1 the segment end itself is returned, not a copy.
			if (u < 0) {
				closestPoint = _lineP1;
			} else if (u > 1) {
				closestPoint = _lineP2;
			} else {
				closestPoint = new Dot(_lineP1.x + u * xDelta,
						_lineP1.y + u * yDelta);
			}
			return closestPoint;
		}

		// these variables are used for calculating the ball - ball collision
		float xDiff, yDiff, slength, factor, f1, f2x, f2y;
		double distance;

		public void ballCollisionResponse(Dot _p2, int _r1, int _r2, boolean elasticityOption) {
			// drop tiny horizontal velocities
			if ((vx > 0 && vx < 0.005) || (vx < 0 && vx > -0.005)) {
				vx = 0;
			}

			xDiff = x - _p2.x;
			yDiff = y - _p2.y;
			slength = xDiff * xDiff + yDiff * yDiff;
			distance = Math.sqrt(slength);

			// collision of ball onto ball
			factor = (float) ((distance - (_r1 + _r2)) / distance);
			x -= xDiff * factor * 0.5;
			y -= yDiff * factor * 0.5;

			// calc both balls modified speeds and positions
			// the following code deals with only elastic collisions

			f1 = (xDiff * vx + yDiff * vy) / slength;
			f2x = (xDiff * 0 + yDiff * 0) / slength; // the second vx would be used here
			f2y = (xDiff * 0 + yDiff * 0) / slength; // the second vy would be used here

			// modify speed of element
			vx = vx - f1 * xDiff * (1 + 1) - f2x
					* xDiff;
			vy = vy - f1 * yDiff * (1 + 1) - f2y
					* yDiff;
			
			// minimize a bit the speed
			if(elasticityOption) {
				if(Math.abs(vx)+Math.abs(vy) < appUnit*0.2) {
					vx *= 0.996;
					vy *= 0.996;
				}
				else {
					vx *= elasticity;
					vy *= elasticity;
				}
			}
		}
	}

	// this class is used for counting different frames per seconds
	class FpsCounter {
		public int frameSamplesCollected = 0;
		public int frameSampleTime = 0;
		public int fps = 0;
		public long now = System.currentTimeMillis();
		public long mLastTime;

		public FpsCounter() {
		}

		public void countFps() {
			now = System.currentTimeMillis();
			// The first call only records a timestamp, since there is no earlier frame to measure
			// from.
			if (mLastTime != 0) {
				int time = (int) (now - mLastTime);
				frameSampleTime += time;
				frameSamplesCollected++;
				// Every 10 frames fps becomes 10000 over their total milliseconds. Ten frames in
				// 400 ms gives 25. A total of 0 ms would divide by zero.
				if (frameSamplesCollected == 10) {
					fps = 10000 / frameSampleTime;
					frameSampleTime = 0;
					frameSamplesCollected = 0;
				}
			}
			mLastTime = now;
		}
	}

	// this class represents the joystick control
	class Joystick {
		public Paint bigCirclePaint;
		public Paint smallCirclePaint;
		/**
		 * These initialisers read the static appUnit and height, so both must be set before a
		 * Joystick is built.
		 */
		public int radius = appUnit * 2;
		public int sRadius = appUnit / 2;

		public int x = radius + appUnit / 2;
		public int y = height - (radius + appUnit / 2);

		public int sx = x;
		public int sy = y;

		public Joystick() {
			bigCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			bigCirclePaint.setColor(0x99ffffff);
			smallCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			smallCirclePaint.setColor(0x99000000);
		}

		public void updateJoystick(int _eventX, int _eventY) {
			// Each axis is checked separately with the other coordinate kept, so one axis can
			// still follow the touch when the other is refused.
			if (ge.isCircleVsCircleCollision(x, y, radius, _eventX, sy, 1))
				sx = _eventX;
			if (ge.isCircleVsCircleCollision(x, y, radius, sx, _eventY, 1))
				sy = _eventY;
		}
	}

	// thread used for the core game loop
	class MainThread extends Thread {

		private boolean _run = false;

		boolean tempIsCollision = false;

		Dot desiredPoint = new Dot(0, 0);

		int yRepeatSwitch;

		// variables to manipulate a surface view
		private SurfaceHolder _surfaceHolder;
		private Panel _panel;
		
		private int loopDelay = 35;
		private long timeSpent = 0;
		private long prevTime = 0;

		public MainThread(SurfaceHolder surfaceHolder, Panel panel) {
			_surfaceHolder = surfaceHolder;
			_panel = panel;
		}

		public void setRunning(boolean run) {
			_run = run;
		}
		
		public SurfaceHolder getSurfaceHolder() {
			return _surfaceHolder;
		}
		
		// returns true once the given delay in milliseconds has passed
		public boolean customSleep(int _delay) {
			// timeSpent is kept in nanoseconds and compared in milliseconds. The method returns
			// true once per elapsed delay and restarts the count, so the caller must keep polling
			// it.
			if(timeSpent/1000000 >= _delay) {
				timeSpent = 0;
				return true;
			}
			else {
				timeSpent += System.nanoTime() - prevTime;
				prevTime = System.nanoTime();
				return false;
			}
		}
	}
}
