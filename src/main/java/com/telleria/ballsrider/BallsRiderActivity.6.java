package com.telleria.ballsrider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;
import com.google.ads.AdListener;
import java.util.Vector;

public class BallsRiderActivity extends Activity implements AdListener,
		SharedPreferences.OnSharedPreferenceChangeListener {
	private static int appUnit;
	private static int height;
	private static int width;
	private Img LCNext;
	private Img LCReplay;
	private Img LCReplayWithAnotherBall;
	private Img LCgotoMenu;
	private AlertDialog alertDialog;
	private OneLineText backButton;
	private Ball ball;
	private Img buildAction;
	private Img choosePaperBall;
	private Img chooseSteelBall;
	private Img chooseWoodBall;
	private Img clearAction;
	private Img creditsButton;
	private DBAdapter db;
	private Img exitButton;
	private GameEngine ge;
	private float gravity;
	private Joystick joystick;
	private Img leftArrow;
	private Img moreButton;
	private Img notYetButton;
	private Img packImg;
	private Img playAction;
	private Img playButton;
	private Img preferencesButton;
	private Img rateNowButton;
	private Img rateUsButton;
	private Img rightArrow;
	private Img soundOn;
	private int strokeWidth;
	private Img undoAction;
	private Img zoomIn;
	private Img zoomOut;
	private int currentScreen = 0;
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private boolean music = true;
	private int[] packagesList;
	private int currentPackage;
	private int threeBallsLevels;
	private int threeBallsLevelsRequired;
	private SelectLevelItem[] levels;
	private int currentLevel;
	private int playState;
	private int controlPref;
	private Vector<Vector<Point>> drawingsPoints;
	private int offsetX;
	private int offsetY;
	private float currentZoomLevel;
	private int[][][] levelStats;
	private MyHelpWindow helpWindow;
	private boolean showHelp;

	/**
	 * Game surface that turns touches into actions based on currentScreen, which runs 0 to 7 from
	 * main menu to rate-us dialog.
	 */
	class Panel extends SurfaceView implements SurfaceHolder.Callback,
			SensorEventListener {
		private MainThread _thread;
		private boolean buttonPressed = false;
		private boolean joystickPressed = false;
		private int eventX;
		private int eventY;
		private int canvasX;
		private int canvasY;
		private int computedXPos;
		private int computedYPos;

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			eventX = (int) event.getX();
			eventY = (int) event.getY();

			// Translate the touch from screen coordinates into the zoomed and scrolled canvas
			canvasX = (int) (width - width * currentZoomLevel) / 2 + (int) (offsetX * currentZoomLevel);
			canvasY = (int) (height - height * currentZoomLevel) / 2 + (int) (offsetY * currentZoomLevel);
			
			// Undo the zoom and scroll to get level coordinates. Example: width 480, zoom 0.5,
			// offsetX 0 gives canvasX (480 - 240) / 2 = 120, so a touch at x 240 maps to (240 -
			// 120) / 0.5 = 240.
			computedXPos = (int) ((eventX - canvasX) / currentZoomLevel);
			computedYPos = (int) ((eventY - canvasY) / currentZoomLevel);
			
			// A touch that arrives before the thread or its holder exists is consumed and ignored.
			if (_thread == null || _thread.getSurfaceHolder() == null){		
				return true;
			}
			// All screen, stroke and ball changes happen under the holder's monitor, so code
			// locking the same holder never sees them half done.
			synchronized (_thread.getSurfaceHolder()) {
				// Raw getAction() is compared, so only the first finger's down, move and up events
				// match. Secondary pointer events are ignored.
				if (event.getAction() == MotionEvent.ACTION_DOWN){					
					switch(currentScreen){
					case 0: // main menu
						// These checks are independent ifs, so a tap inside overlapping rectangles
						// fires each matching action.
						if(ge.isPointVsRectCollision(eventX, eventY, playButton.x, playButton.y, playButton.w, playButton.h)){
							currentScreen = 2;
							setAdPosition(currentScreen);
						}							
						if(ge.isPointVsRectCollision(eventX, eventY, rateUsButton.x, rateUsButton.y, rateUsButton.w, rateUsButton.h)){							
							rateUsAction();
						}
						if(ge.isPointVsRectCollision(eventX, eventY, moreButton.x, moreButton.y, moreButton.w, moreButton.h)){
							Intent nextScreen3 = new Intent(BallsRiderActivity.this, MoreApps.class);							
							startActivity(nextScreen3);							
						}
						if(ge.isPointVsRectCollision(eventX, eventY, creditsButton.x, creditsButton.y, creditsButton.w, creditsButton.h)){
							currentScreen = 1;
							setAdPosition(currentScreen);
						}	
						if(ge.isPointVsRectCollision(eventX, eventY, preferencesButton.x, preferencesButton.y, preferencesButton.w, preferencesButton.h)){							
							Intent nextScreen2 = new Intent(BallsRiderActivity.this, AppPreferences.class);							
							startActivity(nextScreen2);
						}		
						if(ge.isPointVsRectCollision(eventX, eventY, exitButton.x, exitButton.y, exitButton.w, exitButton.h)){
							alertDialog.show();
						}
						if(ge.isPointVsRectCollision(eventX, eventY, soundOn.x, soundOn.y, soundOn.w, soundOn.h)){
							if (music){
								music = false;
								// Settings record 1 stores the music flag as 1 for on and 0 for
								// off.
								db.updateRecord("settings", 1L, "value", 0);
								if (mediaPlayer != null){
									if (mediaPlayer.isPlaying()){
										mediaPlayer.pause();
									}
								}								
							} else {
								music = true;
								db.updateRecord("settings", 1L, "value", 1);
								if (mediaPlayer != null){
									if (!mediaPlayer.isPlaying()){
										mediaPlayer.start();
									}
								}
							}
						}						
						break;
					case 1: // credits
						// The back hit box is measured up from y, which serves as the bottom edge,
						// and is padded by appUnit / 2 on every side. For example, appUnit 20
						// makes it 20 pixels wider and taller.
						if(ge.isPointVsRectCollision(eventX, eventY, (backButton.x - appUnit / 2), (backButton.y - backButton.h - appUnit / 2), (backButton.w + appUnit), (backButton.h + appUnit))){
							goBack();
						}
						break;
					case 2: // package selection
						if(ge.isPointVsRectCollision(eventX, eventY, (backButton.x - appUnit / 2), (backButton.y - backButton.h - appUnit / 2), (backButton.w + appUnit), (backButton.h + appUnit))){
							goBack();
						}
						if(ge.isPointVsRectCollision(eventX, eventY, leftArrow.x, leftArrow.y, leftArrow.w, leftArrow.h)){
							// Keeps currentPackage within 0 to packagesList.length - 1.
							if (currentPackage > 0){
								currentPackage -= 1;
							}
						}
						if(ge.isPointVsRectCollision(eventX, eventY, rightArrow.x, rightArrow.y, rightArrow.w, rightArrow.h)){
							if (currentPackage < packagesList.length - 1){
								currentPackage += 1;
							}
						}
						if(ge.isPointVsRectCollision(eventX, eventY, packImg.x, packImg.y, packImg.w, packImg.h)){							
							// Package 5 opens only once threeBallsLevels reaches
							// threeBallsLevelsRequired. Every other package always opens.
							if(currentPackage != 5 || threeBallsLevels >= threeBallsLevelsRequired){
								currentScreen = 3;
								setAdPosition(currentScreen);
							} else {
								Toast.makeText(BallsRiderActivity.this, "This package is locked.", Toast.LENGTH_SHORT).show();
							}							
						}						
						break;
					case 3: // level selection
						if(ge.isPointVsRectCollision(eventX, eventY, (backButton.x - appUnit / 2), (backButton.y - backButton.h - appUnit / 2), (backButton.w + appUnit), (backButton.h + appUnit))){
							goBack();
						}
						// Each package has 18 levels, so levels needs at least 18 entries. Index 3
						// of a level's stats is 1 when the level is unlocked.
						for(int i = 0; i < 18; i++){
							if(ge.isPointVsRectCollision(eventX, eventY, levels[i].x, levels[i].y, levels[i].w, levels[i].h)){ 
								if (levelStats[currentPackage][i][3] == 1){
									startLevel(levels[i].num);
								} else {
									Toast.makeText(BallsRiderActivity.this, "Win the previous levels to unlock this one.", Toast.LENGTH_SHORT).show();
								}
								break;
							}
						}
						
						break;
					case 4: // ball selection
						if(ge.isPointVsRectCollision(eventX, eventY, (backButton.x - appUnit / 2), (backButton.y - backButton.h - appUnit / 2), (backButton.w + appUnit), (backButton.h + appUnit))){
							goBack();
						}
				    	// The ball buttons are not guarded by buttonPressed. The flag only blocks
				    	// other actions until the finger lifts.
				    	if(ge.isPointVsRectCollision(eventX, eventY, chooseWoodBall.x, chooseWoodBall.y, chooseWoodBall.w, chooseWoodBall.h)){				    		
				    		buttonPressed = true;
				    		chooseBall(0);
				    	}
				    	if(ge.isPointVsRectCollision(eventX, eventY, choosePaperBall.x, choosePaperBall.y, choosePaperBall.w, choosePaperBall.h)){				    		
				    		buttonPressed = true;
				    		chooseBall(1);
				    	}	
				    	if(ge.isPointVsRectCollision(eventX, eventY, chooseSteelBall.x, chooseSteelBall.y, chooseSteelBall.w, chooseSteelBall.h)){				    		
				    		buttonPressed = true;
				    		chooseBall(2);
				    	}				    	
						break;
					case 5: // gameplay; play state 0 is drawing, 1 is playing
						// buttonPressed lets one tap trigger a single action. Without it, the tap
						// that starts play would also reach the gravity flip below.
						if (playState == 0 && ge.isPointVsRectCollision(eventX, eventY, playAction.x, playAction.y, playAction.w, playAction.h) && !buttonPressed){
							setPlayState(1);
							ball.onRepaus = false;
							ball.collisionsBallance = 0;								
							buttonPressed = true;
						} else if (playState == 1 && ge.isPointVsRectCollision(eventX, eventY, buildAction.x, buildAction.y, buildAction.w, buildAction.h) && !buttonPressed){
							setPlayState(0);									
							buttonPressed = true;
						}
						// The touch point is tested as a circle of radius 1 against the joystick
						// circle.
						if (playState == 0 && !buttonPressed && 
								ge.isCircleVsCircleCollision(joystick.x, joystick.y, joystick.radius, eventX, eventY, 1)){
							joystick.updateJoystick(eventX, eventY);
							buttonPressed = true;
							joystickPressed = true;							
						} else if (playState == 0 && !buttonPressed && showHelp){
							if(ge.isPointVsRectCollision(eventX, eventY, (int)helpWindow.bgRect.left, (int)helpWindow.bgRect.top,(int)helpWindow.bgRect.width(),(int)helpWindow.bgRect.height())){
								showHelp = false;
								buttonPressed = true;
							}
						}
						// In these packages a tap while playing flips the gravity
						if (playState == 1 && (currentPackage == 1 || currentPackage == 4 || currentPackage == 5 || currentPackage == 6) && !buttonPressed){
							buttonPressed = true;								
							gravity *= -1;
							if (ball.onRepaus){								
								ball.onRepaus = false;
								ball.consecutiveCollisions = 0;								
								ball.vy = gravity * 2;
							}							
						}
						// Buttons are checked in a fixed order. A new stroke, stored in level
						// coordinates, starts only if the tap hit none of them.
						if(playState == 0 && !buttonPressed){
							if(ge.isPointVsRectCollision(eventX, eventY, clearAction.x, clearAction.y, clearAction.w, clearAction.h)){
								clearDrawings();
								buttonPressed = true;
							}							
							if(!buttonPressed && ge.isPointVsRectCollision(eventX, eventY, undoAction.x, undoAction.y, undoAction.w, undoAction.h)){
								undoDrawing();
								buttonPressed = true;
							}
							if(!buttonPressed && ge.isPointVsRectCollision(eventX, eventY, zoomIn.x, zoomIn.y, zoomIn.w, zoomIn.h)){
								zoomIn();
								buttonPressed = true;
							}
							if(!buttonPressed && ge.isPointVsRectCollision(eventX, eventY, zoomOut.x, zoomOut.y, zoomOut.w, zoomOut.h)){
								zoomOut();
								buttonPressed = true;
							}
							if (!buttonPressed){								
								drawingsPoints.add(new Vector<Point>());
								drawingsPoints.elementAt(drawingsPoints.size() - 1).add(new Point(computedXPos, computedYPos));
							}								
						}
						break;
					case 6: // level complete
						// Every button here sets buttonPressed, so only the first matching button
						// fires on a tap.
						if(ge.isPointVsRectCollision(eventX, eventY, LCgotoMenu.x, LCgotoMenu.y, LCgotoMenu.w, LCgotoMenu.h) && !buttonPressed){							
							goBack();
							buttonPressed = true;
						}
						if(ge.isPointVsRectCollision(eventX, eventY, LCReplay.x, LCReplay.y, LCReplay.w, LCReplay.h) && !buttonPressed){							
							setPlayState(0);
							currentScreen = 5;
							buttonPressed = true;
							setAdPosition(currentScreen);							
						}
						if(ge.isPointVsRectCollision(eventX, eventY, LCReplayWithAnotherBall.x, LCReplayWithAnotherBall.y, LCReplayWithAnotherBall.w, LCReplayWithAnotherBall.h) && !buttonPressed){							
							setPlayState(0);
							currentScreen = 4;
							buttonPressed = true;
							setAdPosition(currentScreen);							
						}
						if(ge.isPointVsRectCollision(eventX, eventY, LCNext.x, LCNext.y, LCNext.w, LCNext.h) && !buttonPressed){							
							clearDrawings();
							// Level 17 is the last in a package. After package 6 there is no next
							// package, so the more-apps screen opens instead.
							if (currentLevel == 17){								
								if (currentPackage != 6){
									currentLevel = 0;
									currentPackage += 1;	
									currentScreen = 2;					
									setAdPosition(currentScreen);
								} else {
									Intent nextScreen2 = new Intent(BallsRiderActivity.this, MoreApps.class);								
									startActivity(nextScreen2);
								}								
							} else {								
								setPlayState(0);
								startLevel(currentLevel + 1);
							}							
							buttonPressed = true;
						}
						break;
					case 7: // rate-us dialog
						if(ge.isPointVsRectCollision(eventX, eventY, rateNowButton.x, rateNowButton.y, rateNowButton.w, rateNowButton.h)){
							rateUsAction();				
							currentScreen = 6;
							setAdPosition(currentScreen);
						}
						if(ge.isPointVsRectCollision(eventX, eventY, notYetButton.x, notYetButton.y, notYetButton.w, notYetButton.h)){
							currentScreen = 6;
							setAdPosition(currentScreen);
						}
						break;
					}
				}

				if (event.getAction() == MotionEvent.ACTION_MOVE){
					switch(currentScreen){
					case 5:
						if (playState == 0){
							if (joystickPressed){
								joystick.updateJoystick(eventX, eventY);
							}
							if (drawingsPoints.size() > 0 && !buttonPressed){
								int dx = Math.abs(drawingsPoints.lastElement().lastElement().x-(eventX-offsetX));
								int dy = Math.abs(drawingsPoints.lastElement().lastElement().y-(eventY-offsetY));
								// A point is added only after the finger moves more than appUnit /
								// 2 in summed x and y distance. For example, with appUnit 20 that
								// is more than 10 pixels.
								if(dx + dy > appUnit / 2){									
									drawingsPoints.lastElement().add(new Point(computedXPos, computedYPos));
									for (int cici = 0; cici < drawingsPoints.elementAt(drawingsPoints.size() - 1).size(); cici++){
										
									}
								}
							}
						}
						break;
					}
				}

				if (event.getAction() == MotionEvent.ACTION_UP){
					// Clearing the flag here is what lets the next tap trigger an action again.
					buttonPressed = false;
					// Drop the last stroke if any of its segments touches the ball
					if (drawingsPoints.size() > 0 && playState == 0){
						// Starting at 1 pairs each point with the one before it. A single-point
						// stroke has no segments and is always kept.
						for (int i = 1; i < drawingsPoints.elementAt(drawingsPoints.size() - 1).size(); i++){
							Dot startLinePoint = new Dot(drawingsPoints.lastElement().elementAt(i-1).x, drawingsPoints.lastElement().elementAt(i-1).y);
							Dot endLinePoint = new Dot(drawingsPoints.lastElement().elementAt(i).x, drawingsPoints.lastElement().elementAt(i).y);
							Dot closestPoint = ball.findClosestPoint(startLinePoint, endLinePoint);
							// -1.0 means no contact. The loop stops after the first hit because
							// undoDrawing removes the stroke being scanned.
							if (ge.isBallCollision(new Dot(ball.x, ball.y), closestPoint, ball.r, strokeWidth/2) != -1.0){
								undoDrawing();
								Toast.makeText(BallsRiderActivity.this, "Unable to draw on the ball.", Toast.LENGTH_SHORT).show();
								break;
							}
						}
					}
					// With control mode 0 the joystick returns to its centre once the finger
					// lifts.
					if (controlPref == 0){
						joystick.sx = joystick.x;
						joystick.sy = joystick.y;					
						joystickPressed = false;
					}					
				}
			}
			return true;
		}
	}
}
