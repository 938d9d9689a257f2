package com.telleria.ballsrider;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.SoundPool;
import android.view.SurfaceHolder;
import com.google.ads.AdListener;
import java.util.Vector;

public class BallsRiderActivity extends Activity implements AdListener, SharedPreferences.OnSharedPreferenceChangeListener{
	class MainThread extends Thread{
		private SurfaceHolder _surfaceHolder;
		private Panel _panel;
		private boolean _run = false;
		
    	boolean tempIsCollision = false;
    	Dot desiredPoint = new Dot(0, 0);

		private int loopDelay = 35;
		@Override
		public void run() {
			new Vector<Dot>();
			while (_run) {
				Canvas c = null;
				// A canvas is only locked and drawn when customSleep returns true.
				if(customSleep(loopDelay)){
					try {
						c = _surfaceHolder.lockCanvas(null);
						synchronized (_surfaceHolder) {
	            			switch(currentScreen){
	            			case 5:
		            			if(controlPref == 0)
		            				_panel.updateOffsets((joystick.sy - joystick.y)/(joystick.radius/10), (joystick.sx - joystick.x)/(joystick.radius/10));
		                    	if(playState == 1){
		                    		if(!ball.onRepaus){
				                        // Shallow copy: the outer vector is fixed for this pass,
				                        // so lines added to drawingsPoints meanwhile don't change
				                        // its size mid-loop, but the inner point vectors are still
				                        // shared.
				                        Vector<Vector<Point>> tempDrawingsPoints = (Vector<Vector<Point>>)drawingsPoints.clone();
		        	                // In packages 2, 4 and 5 the goal only counts once every star
		        	                // is collected; other packages finish on contact alone.
		        	                if(ge.isCircleVsCircleCollision((int)ball.x, (int)ball.y, ball.r, lvlData.levelEndPoints[currentPackage][currentLevel][0], lvlData.levelEndPoints[currentPackage][currentLevel][1], goalImg.w/2) && (
		        	                		((currentPackage == 0 || currentPackage == 1 ||
		                    				(currentPackage == 2 && lvlData.starsPosition3[currentLevel].length-starsCollected == 0) ||
		                    				(currentPackage == 3 ||
		                    				(currentPackage == 4 && lvlData.starsPosition5[currentLevel].length-starsCollected == 0) ||
		                    				(currentPackage == 5 && lvlData.starsPosition6[currentLevel].length-starsCollected == 0) ||
		                    				(currentPackage == 6)))))){
		                	            if(music){
		                	            	 soundPool.play(victorySoundId, 1f, 1f, 0, 0, 1f);
		                	            }
		                	            // Only level 17 with ball 0, when hasRatedUs is 0, goes to
		                	            // screen 7 instead of 6.
		                	            if(currentLevel == 17 && currentBall == 0 && hasRatedUs == 0){
		                        			currentScreen = 7;
		                            	}
		                	            else{
		                	            	currentScreen = 6;
		                	            }
		                    			// The runnable reads currentScreen when it runs, not when
		                    			// it is posted.
		                    			_panel.post(new Runnable() { public void run() { setAdPosition(currentScreen); }} );
		                            	levelComplete(currentPackage, currentLevel, currentBall);
		        	                	// Leaves the screen switch right away, so the rest of
		        	                	// physics and the camera update are skipped, but the frame
		        	                	// is still drawn.
		        	                	break;
			                        }
				                    // Tiny horizontal speeds are snapped to zero so friction
				                    // doesn't leave the ball creeping forever.
				                    if((ball.vx > 0 && ball.vx < 0.005) || (ball.vx < 0 && ball.vx > -0.005)){
				                    	ball.vx = 0;
				                    }
				                    if(ball.isColliding){
				                    	ball.vx = ball.vx*ball.materialFriction;
				                    }
				                    ball.vy += gravity * ball.mass;
				                    // Each axis is clamped to plus or minus one radius, so a
				                    // single frame never moves the ball more than its radius along
				                    // either axis.
				                    if(ball.vx > ball.r){
				                    	ball.vx = ball.r;
				                    }
				                    if(ball.vx < -ball.r){
				                    	ball.vx = -ball.r;
				                    }
				                    if(ball.vy > ball.r){
				                    	ball.vy = ball.r;
				                    }
				                    if(ball.vy < -ball.r){
				                    	ball.vy = -ball.r;
				                    }
				                    // Position moves by the rounded velocity, so an axis with |v|
				                    // below 0.5 does not move. For example, vx = 0.4 adds 0.
				                    ball.x += Math.round(ball.vx);
				                    ball.y += Math.round(ball.vy);
				                    boolean tempIsBallCollision = false;
				                    // The search starts at radius plus half the stroke plus 2, so
				                    // only lines within that reach count. For example, r = 20 and
				                    // strokeWidth = 6 give 20 + 3 + 2 = 25. Borders, level
				                    // drawings and player drawings all compete, and the closest
				                    // point wins.
				                    minDistance = ball.r + strokeWidth/2+2;
		        	                for(int i=1; i<bordersArray.length; i++){
		            	                iPoint = ball.findClosestPoint(new Dot(bordersArray[i-1][0], bordersArray[i-1][1]), new Dot(bordersArray[i][0], bordersArray[i][1]));
		                    			double isBallCollisionFunction = ge.isBallCollision(new Dot(ball.x, ball.y), iPoint, ball.r, strokeWidth/2);
		                                // A result of -1 or zero or less counts as no hit. Ties
		                                // with the current minimum replace it, so a later segment
		                                // at equal distance wins.
		                                if(isBallCollisionFunction != -1 && isBallCollisionFunction > 0 && isBallCollisionFunction <= minDistance){
	                                        desiredPoint = iPoint;
	                                        minDistance = isBallCollisionFunction;
	                                        tempIsBallCollision = true;
		                                }
		                    		}
		                    		for(int k=0; k<lvlData.levelDrawings[currentPackage][currentLevel].length; k++){
		                    			for(int j=1; j<lvlData.levelDrawings[currentPackage][currentLevel][k].length; j++){
		                                    iPoint = ball.findClosestPoint(new Dot(lvlData.levelDrawings[currentPackage][currentLevel][k][j-1][0], lvlData.levelDrawings[currentPackage][currentLevel][k][j-1][1]), new Dot(lvlData.levelDrawings[currentPackage][currentLevel][k][j][0], lvlData.levelDrawings[currentPackage][currentLevel][k][j][1]));
		                        			double isBallCollisionFunction = ge.isBallCollision(new Dot(ball.x, ball.y), iPoint, ball.r, strokeWidth/2);
		
		                                    if(isBallCollisionFunction != -1 && isBallCollisionFunction > 0 && isBallCollisionFunction <= minDistance){
		                                        desiredPoint = iPoint;
		                                        minDistance = isBallCollisionFunction;
		                                        tempIsBallCollision = true;
		                                    }
		                    			}
		                    		}
		            				for(int k=0; k<tempDrawingsPoints.size(); k++){
		            					for(int j=1; j<tempDrawingsPoints.elementAt(k).size(); j++){
		                                    iPoint = ball.findClosestPoint(new Dot(tempDrawingsPoints.elementAt(k).elementAt(j-1).x, tempDrawingsPoints.elementAt(k).elementAt(j-1).y), new Dot(tempDrawingsPoints.elementAt(k).elementAt(j).x, tempDrawingsPoints.elementAt(k).elementAt(j).y));
		                        			double isBallCollisionFunction = ge.isBallCollision(new Dot(ball.x, ball.y), iPoint, ball.r, strokeWidth/2);
		            					
		                                    if(isBallCollisionFunction != -1 && isBallCollisionFunction > 0 && isBallCollisionFunction <= minDistance){
		                                        desiredPoint = iPoint;
		                                        minDistance = isBallCollisionFunction;
		                                        tempIsBallCollision = true;
		                                    }
		            				    }
		            				}
		            				// collisionsBallance rises by 1 per colliding frame, capped at
		            				// 3, and falls by 0.2 per free frame, floored at 0. The second
		            				// colliding frame in a row already exceeds 1.2, so it takes
		            				// the response without sound. After a hit it takes about four
		            				// free frames to drop back to 1.2.
		            				if(tempIsBallCollision){
		                            	ball.isColliding = true;
		                            	if(ball.collisionsBallance > 1.2){
		                                	ball.ballCollisionResponse(desiredPoint, ball.r, strokeWidth/2, false);
		                            	}
		                                else{
		                                	ball.ballCollisionResponse(desiredPoint, ball.r, strokeWidth/2, true);
		                                	if((Math.abs(ball.vx)+Math.abs(ball.vy) > appUnit*0.15) && music)
		                            	 		soundPool.play(ballsSoundIds[currentBall], 1f, 1f, 0, 0, 1f);
		                                }
		                                tempIsCollision = true;
		                                ball.consecutiveCollisions++;
		                                ball.collisionsBallance+=1f;
		                                if(ball.collisionsBallance > 3)
		                                	ball.collisionsBallance = 3f;
			                    		// When the ball has collided for 30 frames in a row with
			                    		// almost no speed, it is frozen. onRepaus then skips the
			                    		// whole physics block on later frames.
			                    		if(ball.consecutiveCollisions >= 30 && Math.abs(ball.vx)+Math.abs(ball.vy) < 0.5){
			                    			ball.vx = 0;
			                    			ball.vy = 0;
			                    			ball.onRepaus = true;
			                    		}
		            				}
		            				else{
		            					tempIsCollision = false;
				                    	ball.isColliding = false;
				                    	ball.consecutiveCollisions = 0;
		                                ball.collisionsBallance = (float) (ball.collisionsBallance - 0.2);
		                                if(ball.collisionsBallance < 0)
		                                	ball.collisionsBallance = 0;
		            				}
		            				
				                    // Power-up respawn timers
									for(int i=0; i<lvlData.levelPowerUps[currentPackage][currentLevel].length; i++){
				            			// An inactive power-up (slot 3 is 0) counts up by delay in
				            			// slot 4. It becomes active again once the count passes
				            			// 1999. With delay = 20 that takes 100 frames.
				            			if(lvlData.levelPowerUps[currentPackage][currentLevel][i][3] == 0){
				            				lvlData.levelPowerUps[currentPackage][currentLevel][i][4] += delay;
				            				if(lvlData.levelPowerUps[currentPackage][currentLevel][i][4] > 1999){
				            					lvlData.levelPowerUps[currentPackage][currentLevel][i][3] = 1;
				            					lvlData.levelPowerUps[currentPackage][currentLevel][i][4] = 0;
				            				}
				            			}
									}
				            		for(int i=0; i<lvlData.levelPowerUps[currentPackage][currentLevel].length; i++){
				            			if(lvlData.levelPowerUps[currentPackage][currentLevel][i][3] == 1){
				            				if(ge.isCircleVsCircleCollision((int)ball.x, (int)ball.y, ball.r, lvlData.levelPowerUps[currentPackage][currentLevel][i][0], lvlData.levelPowerUps[currentPackage][currentLevel][i][1], powerUpImgs[0].w/2)){
				            					// Types 0 to 3 set one axis to half the radius: up,
				            					// down, left or right. Other types are used up with
				            					// no effect.
				            					switch(lvlData.levelPowerUps[currentPackage][currentLevel][i][2]){
					            					case 0:
					            						ball.vy = -ball.r/2;
					            						break;
					            					case 1:
					            						ball.vy = ball.r/2;
					            						break;
					            					case 2:
					            						ball.vx = -ball.r/2;
					            						break;
					            					case 3:
					            						ball.vx = ball.r/2;
					            						break;
					            					default:
					            						break;
				            					}
				            					// The power-up is deactivated even for unknown
				            					// types, which starts its respawn timer.
				            					lvlData.levelPowerUps[currentPackage][currentLevel][i][3] = 0;
				            				}
				            			}
				            		}
				            		if(currentPackage == 2){
				            			for(int j=0; j<lvlData.starsPosition3[currentLevel].length; j++){
						            		// Slot 2 is 1 while the star is still uncollected.
						            		// Clearing it ensures each star adds to starsCollected
						            		// only once.
						            		if(lvlData.starsPosition3[currentLevel][j][2] == 1){
										        if(ge.isCircleVsCircleCollision((int)ball.x, (int)ball.y, ball.r, lvlData.starsPosition3[currentLevel][j][0], lvlData.starsPosition3[currentLevel][j][1], starImg.w/2)){
		            								lvlData.starsPosition3[currentLevel][j][2] = 0;
											        	starsCollected++;
						                            if(music)
						                            	soundPool.play(starSoundId, 1f, 1f, 0, 0, 1f);
										        }
						            		}
				            			}
				            		}
				            		// The teleport trigger radius is the ball's own radius.
				            		if(currentPackage == 3 && ge.isCircleVsCircleCollision((int)ball.x, (int)ball.y, ball.r, lvlData.teleportPoints4[currentLevel][0], lvlData.teleportPoints4[currentLevel][1], ball.r)){
				            				ball.x = lvlData.teleportPoints4[currentLevel][2];
				            				ball.y = lvlData.teleportPoints4[currentLevel][3];
                                            if(music)
                                            	soundPool.play(teleportSoundId, 1f, 1f, 0, 0, 1f);
				            		}
				            		if(currentPackage == 4){
				            			for(int j=0; j<lvlData.starsPosition5[currentLevel].length; j++){
						            		if(lvlData.starsPosition5[currentLevel][j][2] == 1){
										        if(ge.isCircleVsCircleCollision((int)ball.x, (int)ball.y, ball.r, lvlData.starsPosition5[currentLevel][j][0], lvlData.starsPosition5[currentLevel][j][1], starImg.w/2)){
		            								lvlData.starsPosition5[currentLevel][j][2] = 0;
											        	starsCollected++;
						                            if(music)
						                            	soundPool.play(starSoundId, 1f, 1f, 0, 0, 1f);
										        }
						            		}
				            			}
				            		}
				            		if(currentPackage == 5){
				            			for(int j=0; j<lvlData.starsPosition6[currentLevel].length; j++){
						            		if(lvlData.starsPosition6[currentLevel][j][2] == 1){
										        if(ge.isCircleVsCircleCollision((int)ball.x, (int)ball.y, ball.r, lvlData.starsPosition6[currentLevel][j][0], lvlData.starsPosition6[currentLevel][j][1], starImg.w/2)){
		            								lvlData.starsPosition6[currentLevel][j][2] = 0;
											        	starsCollected++;
						                            if(music)
						                            	soundPool.play(starSoundId, 1f, 1f, 0, 0, 1f);
										        }
						            		}
				            			}
				            		}
				            		if(currentPackage == 5 && ge.isCircleVsCircleCollision((int)ball.x, (int)ball.y, ball.r, lvlData.teleportPoints6[currentLevel][0], lvlData.teleportPoints6[currentLevel][1], ball.r)){
				            				ball.x = lvlData.teleportPoints6[currentLevel][2];
				            				ball.y = lvlData.teleportPoints6[currentLevel][3];
                                            if(music)
                                            	soundPool.play(teleportSoundId, 1f, 1f, 0, 0, 1f);
				            		}
				            		if(currentPackage == 6 && ge.isCircleVsCircleCollision((int)ball.x, (int)ball.y, ball.r, lvlData.teleportPoints7[currentLevel][0], lvlData.teleportPoints7[currentLevel][1], ball.r)){
				            				ball.x = lvlData.teleportPoints7[currentLevel][2];
				            				ball.y = lvlData.teleportPoints7[currentLevel][3];
                                            if(music)
                                            	soundPool.play(teleportSoundId, 1f, 1f, 0, 0, 1f);
				            		}
                                }
                    				
                    			// The spin direction follows the sign of gravity, so rolling looks
                    			// right when gravity is reversed.
                    			if(gravity > 0)
                    				rotationAngle += ball.vx;
                    			else
                    				rotationAngle -= ball.vx;
                    				
                    			// Offsets keep the ball at the centre of the screen.
                    			offsetX = width/2 - (int)ball.x;
                    			offsetY = height/2 - (int)ball.y;
	                    		}
	                    		break;
	                    	default:
	                    		break;
	            			}
	            			_panel.onDraw(c);
						}
					} finally {
						// The canvas is released in finally so an exception in the update still
						// unlocks it. It is only released when lockCanvas returned one.
						if (c != null) {
							_surfaceHolder.unlockCanvasAndPost(c);
						}
					}
				}
			}
		}
	}
	private static int width;
	/**
	 * Power-up timers advance by this fixed amount per frame, not by loopDelay.
	 */
	private static int delay = 20;
	private float rotationAngle;
	private Dot iPoint;
	private Levels lvlData;
	private int strokeWidth;
	private float gravity;
	private double minDistance;
	private Vector<Vector<Point>> drawingsPoints;
	private int bordersArray[][];
	private Img goalImg, starImg;
	private Joystick joystick;
	private SoundPool soundPool;
	private static int appUnit;
	private int currentScreen = 0;
	private int[] ballsSoundIds;
	private int teleportSoundId;
	private int victorySoundId;
	private int starSoundId;
	private int currentPackage;
	private int currentLevel;
	private int currentBall;
	private int starsCollected;
	private static int height;
	private int offsetX;
	private int offsetY;
	private Img[] powerUpImgs;
	private Ball ball;
	private GameEngine ge;
	private int playState;
	private int hasRatedUs;

	private boolean music = true;

	private int controlPref;
}
