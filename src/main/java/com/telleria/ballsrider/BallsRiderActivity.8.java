package com.telleria.ballsrider;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.google.ads.AdListener;
import java.util.Vector;

/**
 * Hosts the game's menus and play screen. It also listens for ad events and for changes to shared
 * preferences.
 */
public class BallsRiderActivity extends Activity  implements AdListener, SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * These are static, so every instance shares them. The Panel reads width/height as the screen
	 * size: the scale pivot and the ball's on-screen centre both use width/2 and height/2.
	 */
	private static int appUnit = 0, width = 0, height = 0;
	
	private float gravity = 0;
	
	private Ball ball;
	private Joystick joystick;
	
	private Path	strangeLineOne,
					strangeLineTwo,
					strangeLineThree,
					strangeLineFour;
	
	private Img		titleImg,
					playButton,
					rateUsButton,
					moreButton,
					creditsButton,
					exitButton,
					preferencesButton;
	
	private Paint	paint,						//general use
					drawingsPathPaint,
					strangeLinePaint;
	
	/**
	 * One background colour per package, indexed by currentPackage. The package arrows keep
	 * currentPackage in 0..6, which matches these seven entries.
	 */
	private static final int[] bgColors = 
	{0xFF333333,
	0xFF663300,
	0xFF612331,
	0xFF356287,
	0xFF085A25,
	0xFF330000,
	0xFF246176
	};
	
	private Levels lvlData;
	
	/**
	 * Indexed by currentBall. Entry 1 is never drawn, because onDraw skips the aura when
	 * currentBall is 1.
	 */
	private static final int[] ballAura = {0xFF683F22, 0xFFFFFFFF, 0xFF565657};
	
	/**
	 * One cell in the 18-cell level grid. The size is truncated to int; for example, appUnit 30
	 * gives 67 x 67.
	 */
	class SelectLevelItem {
		int num, x,y,w,h;
		public SelectLevelItem(int _num, int _x, int _y) {
			num = _num;
			x = _x;
			y = _y;
			w = (int)(appUnit*2.25);
			h = (int)(appUnit*2.25);
		}
	}
	private SelectLevelItem[] levels;
	
	private Img emptySlot, woodSlot, paperSlot, steelSlot, starsOn, teleportOn, gravityOn, starsToCollectImg, 
				teleportStart, teleportDestination, starImg, buildAction, playAction, clearAction, undoAction,
				zoomIn, zoomOut,arrowUp, arrowDown, goalImg, rateNowButton, notYetButton, packImg, choosePaperBall,
				chooseWoodBall, chooseSteelBall, soundOn, soundOff, leftArrow, rightArrow, packFrameEmpty,
				menuFrame, selectLevelActive, selectLevelInactive, okImg;
	
	private OneLineText backButton, creditsTitle, levelCompleteText,
	packagesTitle, selectLevelTitle, chooseBallLevel, chooseBallTitle, choosePaperBallText,
	chooseWoodBallText, chooseSteelBallText, playLevelText, musicCredit, starsToCollect,
	classicPack;
	
	private OneLineText[] secretTexts, rateUsTexts;
	
	private Paint helpRectP;
	
	private Paint oneLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * currentScreen selects the onDraw branch: 0 title, 1 credits, 2 packages, 3 level select, 4
	 * ball choice, 5 play, 6 level complete, 7 rate us.
	 */
	private int currentScreen = 0, currentBall, currentLevel, offsetX, offsetY;
	private boolean music = true;
	private Img LCMore, LCgotoMenu, LCNext, LCReplay, LCReplayWithAnotherBall;
	
	private float currentZoomLevel, rotationAngle;
	
	private int currentPackage, threeBallsLevels, threeBallsLevelsRequired, hasRatedUs,
				controlPref = 0;//controlPref: 0 touch, 1 accelerometer
	
	/**
	 * Per package, [0], [1] and [2] are 1 to show the gravity, stars and teleport badges on the
	 * package screen.
	 */
	private int[][] packProperties;
	
	private int playState = 0;//playState: 0 drawing state, 1 playing state
	
	private Paint levelPathPaint;
	
	private Paint levelNumPaint;
	
	private Vector<Vector<Point>> drawingsPoints;
	private Vector<Vector<Vector<Path>>> levelDrawingsPath;//by package, by level, by path
	
	private Img[] playBall, powerUpImgs;
	
	private MyHelpWindow helpWindow;
	
	private Img woodBg;
	private RectF packBg;
	
	private boolean showHelp;
	
	private int starsCollected;
	
	/**
	 * Indexed [package][level][flag]. Flags 0..2 are set to 1 once the level is done with the
	 * wood, paper or steel ball. Flag 3 picks the active or the inactive cell image.
	 */
	private int[][][] levelStats;
    
    /**
     * A surface view that renders the current screen. A separate MainThread drives the drawing.
     */
    class Panel extends SurfaceView implements SurfaceHolder.Callback, SensorEventListener {//canvas View Class
    	
    	private MainThread _thread;
    	
    	public Panel(Context context) {
	    	super(context);
	    	getHolder().addCallback(this);
    	} 
    	
    	/**
    	 * A new thread is created on every surfaceCreated, because a Java Thread cannot be started
    	 * twice.
    	 */
    	public void startThread () {//thread related
    		_thread = new MainThread(getHolder(), this);
    		_thread.setRunning(true);
    		_thread.start();
    	}
    	
    	public void stopThread () {
    		_thread.setRunning(false);
	    }

		/**
		 * The width and height parameters shadow the outer fields. Nothing here updates those
		 * fields.
		 */
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			startThread();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Keep joining until the render thread has actually ended. An interrupt is ignored and
			// the join is retried, so the thread is never left running after the surface is gone.
			boolean retry = true;
	        stopThread();
	        while (retry) {
	            try {
	                _thread.join();
	                retry = false;
	            } catch (InterruptedException e) {
	                //Do nothing
		        }
	        }
		}

		public void resetSettings() {
		}
    
		@Override
		public void onDraw(Canvas canvas) {
			// Draw nothing when no canvas is supplied.
			if (canvas != null) {//only if canvas exist
			
			// Clear the whole frame first, because each screen draws only over parts of it.
			canvas.drawColor(Color.BLACK);
			
			switch (currentScreen) {
			case 0:
				//titlescreen code
				canvas.drawBitmap(woodBg.img, woodBg.x, woodBg.y, paint);
				// The second copy starts one image width in (x = woodBg.w), so the two copies tile
				// side by side.
				canvas.drawBitmap(woodBg.img, woodBg.w, woodBg.y, paint);
				canvas.drawBitmap(titleImg.img, titleImg.x, titleImg.y, paint);
				canvas.drawBitmap(playButton.img, playButton.x, playButton.y, paint);
				canvas.drawBitmap(rateUsButton.img, rateUsButton.x, rateUsButton.y, paint);
				canvas.drawBitmap(moreButton.img, moreButton.x, moreButton.y, paint);
				canvas.drawBitmap(creditsButton.img, creditsButton.x, creditsButton.y, paint);
				canvas.drawBitmap(preferencesButton.img, preferencesButton.x, preferencesButton.y, paint);
				canvas.drawBitmap(exitButton.img, exitButton.x, exitButton.y, paint);
				if (music) {
					canvas.drawBitmap(soundOn.img, soundOn.x, soundOn.y, paint);
				} else {
					canvas.drawBitmap(soundOff.img, soundOff.x, soundOff.y, paint);
				}
				break;
			case 1:
				//credits screen code
				canvas.drawBitmap(woodBg.img, woodBg.x, woodBg.y, paint);
				canvas.drawBitmap(woodBg.img, woodBg.w, woodBg.y, paint);
				canvas.drawBitmap(menuFrame.img, menuFrame.x, menuFrame.y, paint);
				// oneLinePaint is shared by every text item, so size and colour are set before
				// each item that differs.
				oneLinePaint.setTextSize(creditsTitle.fontSize);
				oneLinePaint.setColor(creditsTitle.fontColor);
				canvas.drawText(creditsTitle.text, creditsTitle.x, creditsTitle.y, oneLinePaint);
				oneLinePaint.setTextSize(musicCredit.fontSize);
				oneLinePaint.setColor(musicCredit.fontColor);
				canvas.drawText(musicCredit.text, musicCredit.x, musicCredit.y, oneLinePaint);
				oneLinePaint.setTextSize(backButton.fontSize);
				oneLinePaint.setColor(backButton.fontColor);
				canvas.drawText(backButton.text, backButton.x, backButton.y, oneLinePaint);
				break;
			case 2:
				//packages screen code
				canvas.drawBitmap(woodBg.img, woodBg.x, woodBg.y, paint);
				canvas.drawBitmap(woodBg.img, woodBg.w, woodBg.y, paint);
				oneLinePaint.setTextSize(packagesTitle.fontSize);
				oneLinePaint.setColor(packagesTitle.fontColor);
				canvas.drawText(packagesTitle.text, packagesTitle.x, packagesTitle.y, oneLinePaint);
				oneLinePaint.setTextSize(backButton.fontSize);
				oneLinePaint.setColor(backButton.fontColor);
				canvas.drawText(backButton.text, backButton.x, backButton.y, oneLinePaint);

				// Package 5 stays locked until enough levels are done with all three balls. Its
				// locked frame shows secretTexts instead of the package. Texts 1-2 reuse text 0's
				// size and colour, and text 5 reuses text 4's.
				if ( currentPackage == 5 && threeBallsLevels < threeBallsLevelsRequired) {
					canvas.drawBitmap(packFrameEmpty.img, packFrameEmpty.x, packFrameEmpty.y, paint);
					oneLinePaint.setTextAlign(Paint.Align.CENTER);
					oneLinePaint.setTextSize(secretTexts[0].fontSize);
					oneLinePaint.setColor(secretTexts[0].fontColor);
					canvas.drawText(secretTexts[0].text, secretTexts[0].x, secretTexts[0].y, oneLinePaint);
					canvas.drawText(secretTexts[1].text, secretTexts[1].x, secretTexts[1].y, oneLinePaint);
					canvas.drawText(secretTexts[2].text, secretTexts[2].x, secretTexts[2].y, oneLinePaint);
					oneLinePaint.setTextSize(secretTexts[3].fontSize);
					oneLinePaint.setColor(secretTexts[3].fontColor);
					canvas.drawText(secretTexts[3].text, secretTexts[3].x, secretTexts[3].y, oneLinePaint);
					// The rate-us lines appear only while hasRatedUs is 0.
					if ( hasRatedUs == 0) {
						oneLinePaint.setTextSize(secretTexts[4].fontSize);
						oneLinePaint.setColor(secretTexts[4].fontColor);
						canvas.drawText(secretTexts[4].text, secretTexts[4].x, secretTexts[4].y, oneLinePaint);
						canvas.drawText(secretTexts[5].text, secretTexts[5].x, secretTexts[5].y, oneLinePaint);
					}
					// Put the alignment back to LEFT, since the other screens draw oneLinePaint
					// text left-aligned.
					oneLinePaint.setTextAlign(Paint.Align.LEFT);
				} else {
				paint.setColor(bgColors[currentPackage]);					//pack bg
				canvas.drawRoundRect(packBg, appUnit, appUnit, paint);
				
				paint.setColor(0xFFFFFFFF);
				canvas.drawBitmap(packImg.img, packImg.x, packImg.y, paint);
				
				if (packProperties[currentPackage][0] == 1) {
					canvas.drawBitmap(gravityOn.img, gravityOn.x, gravityOn.y, paint);
				}
				if (packProperties[currentPackage][1] == 1) {
					canvas.drawBitmap(starsOn.img, starsOn.x, starsOn.y, paint);
				}
				if (packProperties[currentPackage][2] == 1) {
					canvas.drawBitmap(teleportOn.img, teleportOn.x, teleportOn.y, paint);
				}
				}
				// The arrows below appear on both the locked and unlocked package views.
				if (currentPackage == 0) {
					oneLinePaint.setTextSize(classicPack.fontSize);
					oneLinePaint.setColor(classicPack.fontColor);
					canvas.drawText(classicPack.text, classicPack.x, classicPack.y, oneLinePaint);
				}
				
				if (currentPackage > 0) {
					canvas.drawBitmap(leftArrow.img, leftArrow.x, leftArrow.y, paint);
				}
				// Packages run 0..6, so the right arrow stops at 6 and the left arrow at 0.
				if (currentPackage < 6) {
					canvas.drawBitmap(rightArrow.img, rightArrow.x, rightArrow.y, paint);
				}
				
				break;
			case 3:
				//pick level screen code
				canvas.drawBitmap(woodBg.img, woodBg.x, woodBg.y, paint);
				canvas.drawBitmap(woodBg.img, woodBg.w, woodBg.y, paint);
				canvas.drawBitmap(menuFrame.img, menuFrame.x, menuFrame.y, paint);
				oneLinePaint.setTextSize(selectLevelTitle.fontSize);
				oneLinePaint.setColor(selectLevelTitle.fontColor);
				canvas.drawText(selectLevelTitle.text, selectLevelTitle.x, selectLevelTitle.y, oneLinePaint);
				
				oneLinePaint.setTextSize(backButton.fontSize);
				oneLinePaint.setColor(backButton.fontColor);
				canvas.drawText(backButton.text, backButton.x, backButton.y, oneLinePaint);

				// Every package has exactly 18 levels. levels[] and levelStats' second dimension
				// must hold at least 18 entries.
				for (int i = 0; i < 18; i++) {
					if (levelStats[currentPackage][i][3] == 1) {
						canvas.drawBitmap(selectLevelActive.img, levels[i].x, levels[i].y, paint);
					} else {
						canvas.drawBitmap(selectLevelInactive.img, levels[i].x, levels[i].y, paint);
					}
					if (levelStats[currentPackage][i][0] == 1) {
						// The three slots sit along the cell's bottom, 1.2 slot heights up: wood
						// at x, paper at x + w, steel at x + 2w. For example, with a cell height
						// of 90 and a slot height of 20, the slots are at y + 66.
						canvas.drawBitmap(woodSlot.img, levels[i].x, levels[i].y+levels[i].h-(int)(woodSlot.h*1.2), paint);
					} else {
						canvas.drawBitmap(emptySlot.img, levels[i].x, levels[i].y+levels[i].h-(int)(woodSlot.h*1.2), paint);
					}
					if (levelStats[currentPackage][i][1] == 1) {
						canvas.drawBitmap(paperSlot.img, levels[i].x+paperSlot.w, levels[i].y+levels[i].h-(int)(paperSlot.h*1.2), paint);
					} else {
						canvas.drawBitmap(emptySlot.img, levels[i].x+paperSlot.w, levels[i].y+levels[i].h-(int)(paperSlot.h*1.2), paint);
					}
					if (levelStats[currentPackage][i][2] == 1) {
						canvas.drawBitmap(steelSlot.img, levels[i].x+steelSlot.w*2, levels[i].y+levels[i].h-(int)(steelSlot.h*1.2), paint);
					} else {
						canvas.drawBitmap(emptySlot.img, levels[i].x+steelSlot.w*2, levels[i].y+levels[i].h-(int)(steelSlot.h*1.2), paint);
					}
					canvas.drawText(Integer.toString(i+1), levels[i].x+selectLevelActive.w/2, levels[i].y+selectLevelActive.h/2, levelNumPaint);
				}
				break;
			case 4:
				//choose Ball screen code
				canvas.drawBitmap(woodBg.img, woodBg.x, woodBg.y, paint);
				canvas.drawBitmap(woodBg.img, woodBg.w, woodBg.y, paint);
				canvas.drawBitmap(menuFrame.img, menuFrame.x, menuFrame.y, paint);
				oneLinePaint.setTextSize(chooseBallTitle.fontSize);
				oneLinePaint.setColor(chooseBallTitle.fontColor);
				canvas.drawText(chooseBallTitle.text, chooseBallTitle.x, chooseBallTitle.y, oneLinePaint);
				oneLinePaint.setTextSize(chooseBallLevel.fontSize);
				oneLinePaint.setColor(chooseBallLevel.fontColor);
				canvas.drawText(chooseBallLevel.text, chooseBallLevel.x, chooseBallLevel.y, oneLinePaint);
				oneLinePaint.setTextSize(backButton.fontSize);
				oneLinePaint.setColor(backButton.fontColor);
				canvas.drawText(backButton.text, backButton.x, backButton.y, oneLinePaint);
				
				canvas.drawBitmap(chooseWoodBall.img, chooseWoodBall.x, chooseWoodBall.y, paint);
				if (levelStats[currentPackage][currentLevel][0] == 1) {
					// The tick is placed halfway across each ball image. All three ticks share
					// okImg.y.
					canvas.drawBitmap(okImg.img, chooseWoodBall.x+chooseWoodBall.w/2, okImg.y, paint);
				}
				canvas.drawBitmap(choosePaperBall.img, choosePaperBall.x, choosePaperBall.y, paint);
				if (levelStats[currentPackage][currentLevel][1] == 1) {
					canvas.drawBitmap(okImg.img, choosePaperBall.x+choosePaperBall.w/2, okImg.y, paint);
				}
				canvas.drawBitmap(chooseSteelBall.img, chooseSteelBall.x, chooseSteelBall.y, paint);
				if (levelStats[currentPackage][currentLevel][2] == 1) {
					canvas.drawBitmap(okImg.img, chooseSteelBall.x+chooseSteelBall.w/2, okImg.y, paint);
				}
				
				oneLinePaint.setTextSize(chooseWoodBallText.fontSize);
				oneLinePaint.setColor(chooseWoodBallText.fontColor);
				canvas.drawText(chooseWoodBallText.text, chooseWoodBallText.x, chooseWoodBallText.y, oneLinePaint);
				// The paper and steel texts reuse the wood text's size and colour.
				canvas.drawText(choosePaperBallText.text, choosePaperBallText.x, choosePaperBallText.y, oneLinePaint);
				canvas.drawText(chooseSteelBallText.text, chooseSteelBallText.x, chooseSteelBallText.y, oneLinePaint);
				
				break;
			case 5:
				//play level code
				canvas.drawColor(0xFF799221);//background color
				
				// Everything up to restore() is drawn in level coordinates, and the HUD after it
				// in screen pixels. Zoom applies only while drawing lines; in play the view is
				// translated at scale 1.
				canvas.save();	
			if (playState == 0) {
				// Scaling pivots on the screen centre, so zooming keeps the middle of the view
				// fixed.
				canvas.scale(currentZoomLevel, currentZoomLevel, width/2, height/2);
				canvas.translate(offsetX, offsetY);
			} else {
				canvas.translate(offsetX, offsetY);
			}
			
				paint.setColor(bgColors[currentPackage]);
				// The level area is 40 x 40 appUnits.
				canvas.drawRect(0, 0, appUnit*40, appUnit*40, paint);
				paint.setColor(Color.WHITE);
				canvas.drawPath(strangeLineOne, strangeLinePaint);
				canvas.drawPath(strangeLineTwo, strangeLinePaint);
				canvas.drawPath(strangeLineThree, strangeLinePaint);
				canvas.drawPath(strangeLineFour, strangeLinePaint);
				
				drawStoneFrame(canvas);
				
					
					// Built-in level paths come first, so the player's strokes are drawn on top.
					for (int i = 0; i < levelDrawingsPath.elementAt(currentPackage).elementAt(currentLevel).size(); i++) {
						canvas.drawPath(levelDrawingsPath.elementAt(currentPackage).elementAt(currentLevel).elementAt(i), levelPathPaint);
					}
					
					// Each stroke is drawn as segments between consecutive points. A stroke with
					// fewer than two points draws nothing.
					for (int i = 0; i < drawingsPoints.size(); i++) {
							// Vector.elementAt throws ArrayIndexOutOfBoundsException if a stroke
							// shrinks between the size check and the read. When that happens, the
							// rest of that stroke is skipped for this frame.
							try {
								if (drawingsPoints.elementAt(i).size() > 1) {
									for (int j = 0; j < drawingsPoints.elementAt(i).size()-1; j++) {
										canvas.drawLine(drawingsPoints.elementAt(i).elementAt(j).x, drawingsPoints.elementAt(i).elementAt(j).y, drawingsPoints.elementAt(i).elementAt(j+1).x, drawingsPoints.elementAt(i).elementAt(j+1).y, drawingsPathPaint);
									}
								}
							} catch (ArrayIndexOutOfBoundsException e) {
							}
					}
				
				// Each power-up is {x, y, image index, flag}. Flag 1 draws it opaque; otherwise it
				// is drawn at alpha 125. Every type is centred using powerUpImgs[0]'s size.
				for (int i = 0; i < lvlData.levelPowerUps[currentPackage][currentLevel].length; i++) {
					if (lvlData.levelPowerUps[currentPackage][currentLevel][i][3] == 1) {
						canvas.drawBitmap(powerUpImgs[lvlData.levelPowerUps[currentPackage][currentLevel][i][2]].img , lvlData.levelPowerUps[currentPackage][currentLevel][i][0]-powerUpImgs[0].w/2, lvlData.levelPowerUps[currentPackage][currentLevel][i][1]-powerUpImgs[0].h/2, paint);
					} else {
						paint.setAlpha(125);
						canvas.drawBitmap(powerUpImgs[lvlData.levelPowerUps[currentPackage][currentLevel][i][2]].img , lvlData.levelPowerUps[currentPackage][currentLevel][i][0]-powerUpImgs[0].w/2, lvlData.levelPowerUps[currentPackage][currentLevel][i][1]-powerUpImgs[0].h/2, paint);
						// Restore full opacity, because paint is reused for the bitmaps that
						// follow.
						paint.setAlpha(255);
					}
				}
				
				// While drawing lines, the ball sits at its level position. In play it is drawn
				// later at the screen centre instead.
				if (playState == 0) {
					canvas.drawBitmap(playBall[currentBall].img, ball.x-ball.r, ball.y-ball.r, paint);
				}
					canvas.drawBitmap(goalImg.img, lvlData.levelEndPoints[currentPackage][currentLevel][0]-goalImg.w/2, lvlData.levelEndPoints[currentPackage][currentLevel][1]-goalImg.h/2, paint);
					
					// Stars appear only in packages 2, 4 and 5. Only entries whose third value is
					// 1 are drawn.
					if (currentPackage == 2) {
						for (int i = 0; i < lvlData.starsPosition3[currentLevel].length; i++) {
							if (lvlData.starsPosition3[currentLevel][i][2] == 1) {
								canvas.drawBitmap(starImg.img, lvlData.starsPosition3[currentLevel][i][0]-starImg.w/2, lvlData.starsPosition3[currentLevel][i][1]-starImg.h/2, paint);
							}
						}
					}
					// Teleport pairs appear only in packages 3, 5 and 6. Each is {startX, startY,
					// destX, destY}.
					if (currentPackage == 3) {
						canvas.drawBitmap(teleportStart.img, lvlData.teleportPoints4[currentLevel][0]-teleportStart.w/2, lvlData.teleportPoints4[currentLevel][1]-teleportStart.h/2, paint);
						canvas.drawBitmap(teleportDestination.img, lvlData.teleportPoints4[currentLevel][2]-teleportDestination.w/2, lvlData.teleportPoints4[currentLevel][3]-teleportDestination.h/2, paint);
					}
					if (currentPackage == 4) {
						for (int i = 0; i < lvlData.starsPosition5[currentLevel].length; i++) {
							if (lvlData.starsPosition5[currentLevel][i][2] == 1) {
								canvas.drawBitmap(starImg.img, lvlData.starsPosition5[currentLevel][i][0]-starImg.w/2, lvlData.starsPosition5[currentLevel][i][1]-starImg.h/2, paint);
							}
						}
					}
					if (currentPackage == 5) {
						for (int i = 0; i < lvlData.starsPosition6[currentLevel].length; i++) {
							if (lvlData.starsPosition6[currentLevel][i][2] == 1) {
								canvas.drawBitmap(starImg.img, lvlData.starsPosition6[currentLevel][i][0]-starImg.w/2, lvlData.starsPosition6[currentLevel][i][1]-starImg.h/2, paint);
							}
						}
					}
					if (currentPackage == 5) {
						canvas.drawBitmap(teleportStart.img, lvlData.teleportPoints6[currentLevel][0]-teleportStart.w/2, lvlData.teleportPoints6[currentLevel][1]-teleportStart.h/2, paint);
						canvas.drawBitmap(teleportDestination.img, lvlData.teleportPoints6[currentLevel][2]-teleportDestination.w/2, lvlData.teleportPoints6[currentLevel][3]-teleportDestination.h/2, paint);
					}
					if (currentPackage == 6) {
						canvas.drawBitmap(teleportStart.img, lvlData.teleportPoints7[currentLevel][0]-teleportStart.w/2, lvlData.teleportPoints7[currentLevel][1]-teleportStart.h/2, paint);
						canvas.drawBitmap(teleportDestination.img, lvlData.teleportPoints7[currentLevel][2]-teleportDestination.w/2, lvlData.teleportPoints7[currentLevel][3]-teleportDestination.h/2, paint);
					}

				canvas.restore();
				
				if (playState == 0) {
					canvas.drawBitmap(zoomIn.img, zoomIn.x, zoomIn.y, paint);
					canvas.drawBitmap(zoomOut.img, zoomOut.x, zoomOut.y, paint);
					canvas.drawBitmap(undoAction.img, undoAction.x, undoAction.y, paint);
					canvas.drawBitmap(clearAction.img, clearAction.x, clearAction.y, paint);
					canvas.drawBitmap(playAction.img, playAction.x, playAction.y, paint);
					if (showHelp) {
						// The close button is a circle at the window's top-right corner with an
						// "x" centred in it. Paint colour and alignment are reset afterwards for
						// later bitmaps.
						canvas.drawRoundRect(helpWindow.bgRect, appUnit/2, appUnit/2, helpRectP);
						paint.setColor(0xFF009933);
						canvas.drawCircle(helpWindow.bgRect.right-appUnit/2,helpWindow.bgRect.top+appUnit/2,appUnit/2, paint);
						paint.setTextSize((int)(appUnit * 0.6));
						paint.setTextAlign(Paint.Align.CENTER);
						paint.setColor(Color.WHITE);
						canvas.drawText("x", helpWindow.bgRect.right-appUnit/2, helpWindow.bgRect.top+(int)(appUnit * 0.7), paint);
						paint.setTextAlign(Paint.Align.LEFT);
						
						canvas.save();
						// messageL draws from the origin, so this translate places it. The x
						// offset is measured from the screen edge, not from bgRect.left.
						canvas.translate(appUnit/2, helpWindow.bgRect.top+appUnit/3);
						helpWindow.messageL.draw(canvas);
						canvas.restore();
					}
					
					// The on-screen joystick appears only with touch control and only while
					// drawing lines.
					if ( controlPref == 0) {
						canvas.drawCircle(joystick.x, joystick.y, joystick.radius, joystick.bigCirclePaint);
						canvas.drawCircle(joystick.sx, joystick.sy, joystick.sRadius, joystick.smallCirclePaint);
					}
				} else {
					canvas.drawBitmap(buildAction.img, buildAction.x, buildAction.y, paint);
				}
					if (currentPackage == 2 || currentPackage == 4 || currentPackage == 5) {
						canvas.drawBitmap(starsToCollectImg.img, starsToCollectImg.x, starsToCollectImg.y, paint);
						oneLinePaint.setTextSize(starsToCollect.fontSize);
						oneLinePaint.setColor(starsToCollect.fontColor);
						switch (currentPackage) {
						case 2:
							// This shows the stars still to collect. For example, 5 stars with 2
							// collected shows "3".
							canvas.drawText(Integer.toString(lvlData.starsPosition3[currentLevel].length-starsCollected), starsToCollect.x, starsToCollect.y, oneLinePaint);
							break;
						case 4:
							canvas.drawText(Integer.toString(lvlData.starsPosition5[currentLevel].length-starsCollected), starsToCollect.x, starsToCollect.y, oneLinePaint);
							break;
						case 5:
							canvas.drawText(Integer.toString(lvlData.starsPosition6[currentLevel].length-starsCollected), starsToCollect.x, starsToCollect.y, oneLinePaint);
							break;
						}
					}
				if (playState == 1) {
					// The aura is a disc of radius r + r/8 behind the ball, for example 45 for r =
					// 40.
					if (currentBall != 1) {
						paint.setColor(ballAura[currentBall]);
						canvas.drawCircle(width/2, height/2, ball.r+ball.r/8, paint);
						paint.setColor(Color.WHITE);
					}
					canvas.save();
					// The ball rotates about the screen centre, where it is drawn. Save/restore
					// keeps the rotation from affecting anything else.
					canvas.rotate(rotationAngle, width/2, height/2);
					canvas.drawBitmap(playBall[currentBall].img, width/2-ball.r, height/2-ball.r, paint);
					canvas.restore();
					// The gravity arrow appears only in packages 1, 4, 5 and 6. Any gravity that
					// is not positive, including 0, shows the up arrow.
					if (currentPackage == 1 || currentPackage == 4 || currentPackage == 5 || currentPackage == 6) {
						if (gravity > 0) {
							canvas.drawBitmap(arrowDown.img, arrowDown.x, arrowDown.y, paint);
						} else {
							canvas.drawBitmap(arrowUp.img, arrowUp.x, arrowUp.y, paint);
						}
					}
				}
				oneLinePaint.setTextSize(playLevelText.fontSize);
				oneLinePaint.setColor(playLevelText.fontColor);
				canvas.drawText(playLevelText.text, playLevelText.x, playLevelText.y, oneLinePaint);
				break;
			case 6:
				//level complete screen code
				canvas.drawBitmap(woodBg.img, woodBg.x, woodBg.y, paint);
				canvas.drawBitmap(woodBg.img, woodBg.w, woodBg.y, paint);
				canvas.drawBitmap(menuFrame.img, menuFrame.x, menuFrame.y, paint);
				oneLinePaint.setTextSize(levelCompleteText.fontSize);
				oneLinePaint.setColor(levelCompleteText.fontColor);
				canvas.drawText(levelCompleteText.text, levelCompleteText.x, levelCompleteText.y, oneLinePaint);
				canvas.drawBitmap(LCgotoMenu.img, LCgotoMenu.x, LCgotoMenu.y, paint); //goto menu img
				canvas.drawBitmap(LCReplay.img, LCReplay.x, LCReplay.y, paint); //replay img (w/ same ball)
				canvas.drawBitmap(LCReplayWithAnotherBall.img, LCReplayWithAnotherBall.x, LCReplayWithAnotherBall.y, paint); //replay img (w/ another ball)
				// The last level of the last package (package 6, level index 17) has no next
				// level, so it shows "more" instead.
				if (currentPackage == 6 && currentLevel == 17) {
					canvas.drawBitmap(LCMore.img, LCMore.x, LCMore.y, paint); //more!
				} else {
					canvas.drawBitmap(LCNext.img, LCNext.x, LCNext.y, paint); //next level img
				}
				break;
			case 7:
				//rate us screen
				canvas.drawBitmap(woodBg.img, woodBg.x, woodBg.y, paint);
				canvas.drawBitmap(woodBg.img, woodBg.w, woodBg.y, paint);
				canvas.drawBitmap(packFrameEmpty.img, packFrameEmpty.x, packFrameEmpty.y, paint);
				canvas.drawBitmap(rateNowButton.img, rateNowButton.x, rateNowButton.y, paint);
				canvas.drawBitmap(notYetButton.img, notYetButton.x, notYetButton.y, paint);
				
				// The three rate-us lines share text 0's size and colour, and are drawn centred on
				// their x.
				oneLinePaint.setTextAlign(Paint.Align.CENTER);
				oneLinePaint.setTextSize(rateUsTexts[0].fontSize);
				oneLinePaint.setColor(rateUsTexts[0].fontColor);
				canvas.drawText(rateUsTexts[0].text, rateUsTexts[0].x, rateUsTexts[0].y, oneLinePaint);
				canvas.drawText(rateUsTexts[1].text, rateUsTexts[1].x, rateUsTexts[1].y, oneLinePaint);
				canvas.drawText(rateUsTexts[2].text, rateUsTexts[2].x, rateUsTexts[2].y, oneLinePaint);
				oneLinePaint.setTextAlign(Paint.Align.LEFT);
				
				break;
			}
			
			}
		}//end of onDraw

		// sensor input is not handled by this view
		public void onSensorChanged(SensorEvent event) {
		}

		
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
		
	}
	
	
}
