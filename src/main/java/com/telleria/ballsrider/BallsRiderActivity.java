/*
 * Runs a line-drawing ball game inside one Activity. onCreate sizes every image, text and level
 * coordinate from appUnit, loads the audio and the saved progress, and stacks an ad banner over a
 * Panel SurfaceView. When the surface is created, Panel starts a MainThread that wakes about every
 * 35 ms, steps the ball physics on the play screen, and calls Panel.onDraw for whichever of the
 * eight screens currentScreen names. Panel.onTouchEvent changes screens, picks a package, level
 * and ball, and records the player's strokes in drawingsPoints, which the thread then tests for
 * collisions. Both the touch handler and the game loop synchronize on the SurfaceHolder, because
 * they share this state. Progress lives in levelStats: packages 0 to 5 go to and from the
 * DBAdapter, package 6 is serialized into the "pack7Pref" preference string, and every screen
 * change calls setAdPosition so the banner follows.
 */
package com.telleria.ballsrider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.util.Vector;

public class BallsRiderActivity extends Activity implements AdListener, SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Holds the wrapped help text and the rounded box behind it. chooseBall fills it through
	 * setSettings, Panel.onDraw draws it while showHelp is true, and a build-mode tap inside
	 * bgRect hides it.
	 */
	class HelpWindow {
		public StaticLayout messageLayout;
		/**
		 * Also the hit rectangle that onTouchEvent tests to close the help, so its bounds must
		 * match what onDraw paints.
		 */
		RectF bgRect = new RectF();

		public HelpWindow() {}

		/**
		 * Reads appUnit, height and helpTextPaint, so call it only after those are set; each call
		 * replaces the previous layout and rectangle.
		 */
		public void setSettings(String _text) {
			// Width is fixed at ten units, so with appUnit 48 the text wraps at 480 px and bgRect
			// spans x 0 to 496, since appUnit/3 truncates to 16. With height 800 and a 200 px text
			// block it spans y 284 to 516.
			// Lines wrap at 10 app units. helpTextPaint and appUnit must be set before this call.
			messageLayout = new StaticLayout(_text, helpTextPaint, appUnit * 10,
					Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
			// centered vertically, padded by a third of a unit
			// The box is centred vertically with appUnit / 3 of integer padding. Height 800, text
			// 200 and appUnit 30 give top 290 and bottom 510. The left edge stays at 0.
			bgRect.set(0, (height - messageLayout.getHeight()) / 2 - appUnit / 3,
					messageLayout.getWidth() + appUnit / 3,
					(height + messageLayout.getHeight()) / 2 + appUnit / 3);
		}
	}

	// A single line of text with its measured bounds.
	class OneLineText {
		String text;
		/**
		 * x and y go straight to drawText, so y is the text baseline, not its top. Most callers
		 * recentre x afterwards from w; the secret and rate-us lines keep x at width / 2 because
		 * they are drawn with centre alignment.
		 */
		int x, y, fontSize, fontColor;
		Rect textBounds;
		int w, h;

		// Constructor.
		public OneLineText(String text, int x, int y, int fontSize, int fontColor)
		{
			this.text = text;
			this.x = x;
			this.y = y;
			this.fontSize = fontSize;
			this.fontColor = fontColor;
			this.textBounds = new Rect();
			// Sets the size on the shared oneLinePaint, which keeps the last constructed item's
			// size afterwards. w and h are measured once here, so changing text or fontSize later
			// leaves them stale; a null text throws at text.length().
			// The shared oneLinePaint is resized for every text, so w and h are tight glyph bounds
			// measured with whatever typeface it holds at construction time; every OneLineText
			// must be built after the typeface is set.
			oneLinePaint.setTextSize(fontSize);
			oneLinePaint.getTextBounds(text, 0, text.length(), textBounds);
			this.w = textBounds.width();
			this.h = textBounds.height();
		}
	}

	/**
	 * One tile of the 3 by 6 level grid. Its rectangle is both where onDraw paints the tile and
	 * the area a tap must hit, and num is the level index 0 to 17 handed to startLevel.
	 */
	class SelectLevelItem {
		int num, x, y, w, h;

		// Constructor.
		public SelectLevelItem(int _num, int _x, int _y) {
			num = _num;
			x = _x;
			y = _y;
			// Same 2.25-unit size as the selectLevelActive image, so the drawn tile and the tap
			// area coincide; with appUnit 24 both are 54 pixels.
			w = (int) (appUnit * 2.25);
			h = (int) (appUnit * 2.25);
		}
	}

	/**
	 * These values index the rows of screenAdPositions and select the branches of goBack,
	 * onTouchEvent, the game loop and onDraw, so they must stay 0 to 7 in this order.
	 */
	private static final int TITLE_SCREEN=0,
			CREDITS_SCREEN=1,
			PACKAGES_SCREEN=2,
			SELECT_LEVEL_SCREEN=3,
			CHOOSE_BALL_SCREEN=4,
			PLAY_SCREEN=5,
			WON_SCREEN=6,
			RATE_US_SCREEN=7;
	/**
	 * These are static, so every instance shares them. The Panel reads width/height as the screen
	 * size: the scale pivot and the ball's on-screen centre both use width/2 and height/2.
	 */
	// size of the screen
	// size unit relative to the screen
	private static int width;
	private static int height;
	/**
	 * onCreate sets it to width / 20, so a 480-pixel-wide display gives 24. Joystick, HelpWindow
	 * and SelectLevelItem read it when built, so they must be created after it is set.
	 */
	private static int appUnit;
	/**
	 * One colour per package, indexed by currentPackage. It fills the package card on the packages
	 * screen and the 40 by 40 unit field on the play screen, so it needs seven entries.
	 */
	private static final int[] bgColors=new int[]{-13421773, -10079488, -10411215, -13278585, -16229851, -13434880, -14392970};
	/**
	 * Indexed by the ball constant and drawn as a ring under the rolling ball. The paper entry is
	 * never used, because onDraw skips the ring for the paper ball.
	 */
	private static final int[] ballAura=new int[]{-9945310, Color.WHITE, -11119017};
	// mass, elasticity, air friction and material friction of each ball
	private static final float[][] ballProperties=new float[][]{
			{1.0f, 0.85f, 0.99f, 0.995f},
			{0.8f, 0.6f, 0.995f, 0.99f},
			{1.4f, 0.5f, 0.995f, 0.995f}
	};

	// data used for the display of the advertisements
	/**
	 * Holds 7 slots, so the slot numbers listed in screenAdPositions must stay within 0 to 6.
	 */
	// adPositions[x][0] is left, adPositions[x][1] is top
	// adPositions[x][2] is right, adPositions[x][3] is bottom
	// the four padding values in pixels
	/**
	 * One row per screen constant, TITLE_SCREEN at index 0 through RATE_US_SCREEN at 7, so adding
	 * a screen needs a new row here.
	 */
	// the ad positions for each screen
	private int[][] adPositions=new int[7][],
			screenAdPositions=new int[][]{
			{0},
			{5,6},
			{5,6},
			{5, 6},
			{5, 6},
			{1,2,3},
			{4,5,6},
			{4,5,6}
	};
	/**
	 * The adPositions slot last chosen by setAdPosition.
	 */
	private int currentAdPosition = 0;
	// the screen that is loaded
	private int currentScreen = TITLE_SCREEN;
	// the music
	private MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * Mirrors settings row 1 in the database and is set from it at startup. It gates the
	 * background music and every sound effect, and the title-screen speaker toggle flips it and
	 * writes it back.
	 */
	private boolean music = true;

	// collision helpers
	private GameEngine ge;
	// representation of the level and user data
	private DBAdapter db;

	// the drawing surface
	private Panel panel;
	// representation of the ball
	private Ball ball;
	// GUI elements
	private Img titleImg,playButton,creditsButton,exitButton,
	menuFrame,leftArrow,rightArrow,arrowDown,arrowUp,
	woodBg,woodSlot,steelSlot,
	paperSlot,emptySlot,chooseWoodBall,chooseSteelBall,
	choosePaperBall,notYetButton,preferencesButton,
	gravityOn,teleportOn,starsOn,starsToCollectImg,
	zoomIn,zoomOut,moreButton,teleportStart,teleportDestination,
	playAction,buildAction,undoAction,clearAction,
	rateNowButton,rateUsButton,
	LCReplay,LCMore,LCNext,LCgotoMenu,LCReplayWithAnotherBall,
	selectLevelActive,selectLevelInactive,
	packFrameEmpty,packImg,
	goalImg,starImg,soundOn,soundOff,okImg,
	stoneFrameLeft,stoneFrameTop;
	/**
	 * iPoint is scratch for the game loop's closest-point search. The right and bottom frame sides
	 * need only a position, because drawStoneFrame paints them with the left and top bitmaps
	 * mirrored.
	 */
	private Dot iPoint,stoneFrameBottom,stoneFrameRight;
	private OneLineText playLevelText; // text showing which level is loaded
	private OneLineText backButton,packagesTitle,selectLevelTitle,
	starsToCollect,chooseBallTitle,chooseBallLevel,
	levelCompleteText,
	chooseWoodBallText,chooseSteelBallText,choosePaperBallText,
	creditsTitle,musicCredit,classicPack;
	/**
	 * Six lines shown on the packages screen while package index 5 is still locked. Entries 1 and
	 * 3 hold counts and are rewritten by rateUsAction and updateSecretStats.
	 */
	private OneLineText secretTexts[]=new OneLineText[6];
	private OneLineText rateUsTexts[]=new OneLineText[3];
	/**
	 * Shared by every OneLineText measurement and by most text drawing. Size and colour are set
	 * again before each drawText, and branches that switch it to centre alignment switch it back
	 * to left before leaving.
	 */
	private Paint oneLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Used by HelpWindow.setSettings to wrap the help text, so it must be configured before any
	 * call to chooseBall.
	 */
	private TextPaint helpTextPaint;
	private Paint helpRectPaint;
	/**
	 * The rounded card behind an unlocked package, in screen pixels, matching packImg's bounds.
	 */
	private RectF packBg;
	/**
	 * goBack calls its showPromo when leaving the credits, packages or level-select screens.
	 */
	private PromoAlert promoAlert;
	private AdView adView; // the actual ad
	private AdRequest adRequest; // used for loading another ad
	private AlertDialog.Builder alert;
	// the dialog shown when the user wants to quit
	private AlertDialog alertDialog;
	// the layout where the ads are shown
	private LinearLayout linearLayout;
	/**
	 * Set on oneLinePaint, levelNumPaint and helpTextPaint in onCreate. It is loaded before the
	 * first OneLineText so text bounds are measured in this face.
	 */
	private Typeface mFace;
	/**
	 * Holds the ball, star, teleport and victory sounds loaded in onCreate. Every play call is
	 * guarded by music.
	 */
	private SoundPool soundPool;

	// index of the current level
	private int currentLevel;
	// index of the current ball
	private int currentBall;
	// the current play state
	//playState: 0 drawing state, 1 playing state
	private int playState;

	/**
	 * The two values of playState. In build mode the player draws, pans and zooms; in play mode
	 * MainThread moves the ball and the view follows it.
	 */
	private static final int BUILD_MODE=0, PLAY_MODE=1;

	/**
	 * Ball constants index ballProperties rows, playBall, ballsSoundIds, ballAura and levelStats
	 * columns 0 to 2, so wood, paper and steel must keep these numbers everywhere.
	 */
	private static final int STEEL_BALL=2, WOOD_BALL=0, PAPER_BALL=1;

	/**
	 * Values of controlPref, parsed from the "control_preference" string.
	 */
	private static final int JOYSTICK=0, ACCELEROMETER=1;
	// current control preferences
	// the preference on how to control the ball
	private int controlPref;
	/**
	 * Divisor for panning speed in updateOffsets. updatePreferences sets it to 16 minus the slider
	 * value, so a higher slider setting pans faster.
	 */
	private float sensitivityPref=9.0f;
	/**
	 * Draws on appUnit and height while it is built, so onCreate creates it only after both are
	 * known.
	 */
	private Joystick joystick;

	/**
	 * Draws the level numbers centred on the grid tiles.
	 */
	private Paint levelNumPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint levelPathPaint,drawingsPathPaint,strangeLinePaint;
	private Path strangeLineOne,strangeLineTwo,strangeLineThree,strangeLineFour;

	/**
	 * Wraps sharedPref for reading and writing pack7Pref.
	 */
	private Util util; // helper functions for loading and saving user progress
	// gravity
	private float gravity;
	/**
	 * Best contact distance found in the current physics step.
	 */
	private double minDistance;

	private static Display display;

	/**
	 * Line width for level paths and player strokes. Half of it serves as the line radius in every
	 * collision test, so changing it changes both look and physics.
	 */
	private int strokeWidth;
	private Path borders;
	/**
	 * Shared for bitmaps and shapes. Its colour, alpha and text settings are switched per draw,
	 * and most changes are undone right after.
	 */
	private Paint paint;

	/**
	 * Milliseconds added to a consumed power-up's timer on each physics step, whatever the real
	 * frame time is.
	 */
	private static int delay = 20;

	/**
	 * Filled row by row in onCreate, so index i is row i / 6, column i % 6.
	 */
	private SelectLevelItem levels[]=new SelectLevelItem[18];

	// necessary for reading and writing the control preferences
	static SharedPreferences prefs;
	static SharedPreferences.Editor editor; // stores the preferences
	/**
	 * Private preference store of this activity, separate from prefs, which are the default
	 * preferences holding the control settings.
	 */
	public static SharedPreferences sharedPref;

	private String[] levelTempPref;
	// temporary data of the drawing levels stats
	private String[] pack7Data;
	private String[] pack7Temp;
	// the stats of the drawing levels as stored in the preferences
	private String pack7TempPref; // the string is composed here
	// this string is saved in the preferences
	private String pack7Pref;

	/**
	 * Only its length is read, to stop the right arrow at index 6.
	 */
	private int packagesList[]={
			0, 1, 2,
			3, 4, 5,
			6};
	// the package the player is currently in
	private int currentPackage;

	/**
	 * Count of levels finished with all three balls, and the count needed to open package index 5.
	 * onCreate lowers the requirement from 36 to 18 when the player has already rated.
	 */
	private int threeBallsLevels=0,threeBallsLevelsRequired=36;
	// used for disabling the sleep mode
	private PowerManager.WakeLock wakeLock;
	/**
	 * 0 or 1. Read from settings row 2 at startup and set by rateUsAction.
	 */
	private int hasRatedUs;

	/**
	 * One row per package of {gravity, stars, teleport} flags. They only decide which feature
	 * icons the packages screen draws; row 5, {1,1,1}, shows all three.
	 */
	private int[][] packProperties=new int[][]{
			{0,0,0},
			{1,0,0},
			{0,1,0},
			{0,0,1},
			{1,1,0},
			{1,1,1},
			{1,0,1}
	};

	/**
	 * Corners of the 40 by 40 unit field with the first corner repeated last. Consecutive pairs
	 * give the four wall segments the game loop tests.
	 */
	private int[][] bordersArrayUnits=new int[][]{
			{0,0},
			{40,0},
			{40,40},
			{0,40},
			{0,0}
	};
	/**
	 * The same corners in pixels, filled in onCreate.
	 */
	private int[][] bordersArray=new int[5][];
	// the drawings of the player
	private Vector<Vector<Point>> drawingsPoints=new Vector<Vector<Point>>();
	// view offsets and rotation
	private int offsetX;
	/**
	 * offsetX and offsetY translate level coordinates to the screen. resetBallPosition and the
	 * game loop centre them on the ball, and updateOffsets pans them in build mode.
	 */
	private int offsetY;
	/**
	 * Scale used only in build mode, about the screen centre. zoomIn and zoomOut step it by 0.1
	 * and check these bounds before each step.
	 */
	private float currentZoomLevel=1.0f,minZoomLevel=0.5f,maxZoomLevel=1.2f;
	private Img[] playBall=new Img[3];
	/**
	 * Indexed by power-up type 0 to 3. Only entry 0's size is used to place and hit-test all of
	 * them.
	 */
	private Img[] powerUpImgs=new Img[4];
	/**
	 * Degrees the play-mode ball image is rotated. It accumulates ball.vx every step and is zeroed
	 * by resetBallPosition.
	 */
	private float rotationAngle;
	private int[] ballsSoundIds=new int[3];
	private int teleportSoundId=0,victorySoundId=0;
	// representation of the level data
	private Levels lvlData=new Levels();
	//by package, by level, by path
	private Vector<Vector<Vector<Path>>> levelDrawingsPath=new Vector<Vector<Vector<Path>>>();
	// stars collected in the current level
	private int starsCollected;
	private int starSoundId=0;
	// per level stats: completed with wood, paper, steel ball and whether the level is active
	private int[][][] levelStats;
	/**
	 * setSettings must run before the first draw with showHelp true, since messageLayout starts
	 * out null.
	 */
	private HelpWindow helpWindow=new HelpWindow();
	private boolean showHelp;

	/**
	 * Runs before onCreate, so the array exists when setLevelStats fills it. The active flag of 1
	 * survives only where no stored value replaces it.
	 */
	public BallsRiderActivity(){
		// 7 packages x 18 levels, each entry {0, 0, 0, 1}
		levelStats=new int[7][][];
		for(int i=0;i<levelStats.length;i++){
			levelStats[i]=new int[18][];
			for(int j=0;j<levelStats[i].length;j++){
				levelStats[i][j]=new int[4];
				levelStats[i][j][3]=1;
			}
		}
	}

	/**
	 * Steps must stay in order: window features before setContentView, appUnit before any Img or
	 * OneLineText, the typeface on oneLinePaint before the first text is measured, and level data
	 * scaled to pixels exactly once, since the scaling multiplies the arrays in place.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// FEATURE_NO_TITLE has to be requested before setContentView, which runs
		// last.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FLAG_FULLSCREEN is passed as both the flags and the mask.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The lock is acquired in onResume and released in onPause, so those two calls must stay
		// paired.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen and keyboard lights on.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

		// Open the database, creating it first if needed.
		db = new DBAdapter(this);
		// If the database cannot be created, startup stops with an unchecked exception, because
		// the settings and level reads further on depend on it.
		try {
			db.createDataBase();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		db.openDataBase();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Any later change, including one made in the AppPreferences screen, calls
		// onSharedPreferenceChanged and so updatePreferences.
		prefs.registerOnSharedPreferenceChangeListener(this);
		updatePreferences();
		sharedPref = getPreferences(MODE_PRIVATE);
		util = new Util(sharedPref);
		// The default has one "wood,paper,steel,active" entry per level, all zero, joined by
		// underscores, which is the format setLevelStats splits and saveLevelData writes. With it,
		// package 6 starts fully locked.
		pack7Pref = util.getString("pack7Pref",
				"0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0");
		// The volume keys then control game audio.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		display = getWindowManager().getDefaultDisplay();
		// Stored in static fields that Joystick, HelpWindow, resetBallPosition and onDraw all read
		// as the screen size.
		width = display.getWidth();
		height = display.getHeight();
		ge = new GameEngine();
		// All sizes are derived from this unit.
		appUnit = width / 20;
		panel = new Panel(this);
		mFace = Typeface.createFromAsset(getAssets(), "fonts/futurism.ttf");
		oneLinePaint.setTypeface(mFace);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setTextSize(22.0F);
		paint.setColor(-6697729);

		// Centred frame shared by the credits, level-select, choose-ball and won screens.
		menuFrame = new Img(this, "select_level_frame.png", appUnit * 19);
		menuFrame.x = (width - menuFrame.w) / 2;
		menuFrame.y = (height - menuFrame.h) / 2;
		// backButton's y is a baseline one unit above the frame bottom. The touch handlers test a
		// box grown around the text rather than the bare text bounds.
		backButton = new OneLineText("Back", menuFrame.x + (int)(appUnit * 0.5),
				menuFrame.y + menuFrame.h - appUnit, (int)(appUnit * 1.5), -7098831);
		// Half the screen wide; onDraw paints it twice, at x 0 and at x = woodBg.w, to cover the
		// whole width.
		woodBg = new Img(this, "wood_bg.png", width / 2);

		// Background music.
		try {
			// If any step fails, mediaPlayer becomes null. startMusic, pauseMusic, onResume,
			// onPause and the sound toggle all check for null before using it.
			AssetFileDescriptor descriptor = getAssets().openFd("landformationmusic.ogg");
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			mediaPlayer.prepare();
			mediaPlayer.setLooping(true);
		} catch (IOException e) {
			mediaPlayer = null;
		}

		// Sound effects.
		soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		try {
			AssetManager assetManager = getAssets();
			AssetFileDescriptor descriptor = assetManager.openFd("woodeffect.ogg");
			ballsSoundIds[WOOD_BALL] = soundPool.load(descriptor, 1);
			descriptor.close();
			descriptor = assetManager.openFd("papereffect.ogg");
			ballsSoundIds[PAPER_BALL] = soundPool.load(descriptor, 1);
			descriptor.close();
			descriptor = assetManager.openFd("steeleffect.ogg");
			ballsSoundIds[STEEL_BALL] = soundPool.load(descriptor, 1);
			descriptor.close();
			descriptor = assetManager.openFd("stareffect.ogg");
			starSoundId = soundPool.load(descriptor, 1);
			descriptor.close();
			descriptor = assetManager.openFd("teleporteffect.ogg");
			teleportSoundId = soundPool.load(descriptor, 1);
			descriptor.close();
			descriptor = assetManager.openFd("victoryeffect.ogg");
			victorySoundId = soundPool.load(descriptor, 1);
			descriptor.close();
		} catch (IOException e) {}

		// A value of 0 in settings row 1 turns music off for this session, and the speaker toggle
		// writes the row back.
		Cursor musicRow = db.getRecord("settings", 1L, new String[]{"_id", "name", "value"});
		if (musicRow.getInt(musicRow.getColumnIndex("value")) == 0) {
			music = false;
		}
		musicRow.close();
		Cursor rateRow = db.getRecord("settings", 2L, new String[]{"_id", "name", "value"});
		if (rateRow.getInt(rateRow.getColumnIndex("value")) == 1) {
			hasRatedUs = 1;
		}
		rateRow.close();

		// Top padding that puts the banner near the bottom of the screen. With height 480 and
		// appUnit 40 it is 480 - (75 + 6) = 399.
		int adBottomY = height - ((int)(height * 0.15625) + appUnit / 6);
		// Each slot is linearLayout padding {left, top, right, bottom}. Slot 0 lifts the banner
		// ten units above the top, and slot 1 is plain top-left. On an 800 by 480 screen, slots 3
		// and 6 start 320 pixels in, slot 2 at 160, and slot 5 at 160 plus one unit.
		adPositions[0] = new int[] { 0, -appUnit * 10, 0, 0 };
		adPositions[1] = new int[4];
		adPositions[2] = new int[] { (width - height) / 2, 0, 0, 0 };
		adPositions[3] = new int[] { width - height, 0, 0, 0 };
		adPositions[4] = new int[] { 0, adBottomY, 0, 0 };
		adPositions[5] = new int[] { (width - height) / 2 + appUnit, adBottomY, 0, 0 };
		adPositions[6] = new int[] { width - height, adBottomY, 0, 0 };

		// Title screen.
		titleImg = new Img(this, "game_title.png", appUnit * 12);
		titleImg.x = appUnit / 2;
		titleImg.y = appUnit;
		playButton = new Img(this, "first_page_play.png", appUnit * 8);
		playButton.x = titleImg.x + titleImg.w / 2 - playButton.w / 2;
		playButton.y = titleImg.y + titleImg.h + appUnit / 2;
		rateUsButton = new Img(this, "first_page_rate_us.png", (int)(appUnit * 6.5));
		rateUsButton.x = width - (rateUsButton.w + appUnit / 3);
		rateUsButton.y = titleImg.y + appUnit;
		moreButton = new Img(this, "first_page_more.png", appUnit * 6);
		moreButton.x = width - (moreButton.w + appUnit / 3);
		moreButton.y = rateUsButton.y + rateUsButton.h + appUnit / 3;
		creditsButton = new Img(this, "first_page_credits.png", (int)(appUnit * 5.5));
		creditsButton.x = width - (creditsButton.w + appUnit / 3);
		creditsButton.y = moreButton.y + moreButton.h + appUnit / 3;
		exitButton = new Img(this, "first_page_exit.png", (int)(appUnit * 1.4));
		exitButton.x = width - (exitButton.w + appUnit / 3);
		exitButton.y = height - (exitButton.h + appUnit / 3);
		soundOn = new Img(this, "sound_on.png", (int)(appUnit * 1.4));
		// soundOn and soundOff share one spot. onDraw shows the one that matches music, and the
		// touch handler tests soundOn's rectangle for both.
		soundOn.x = exitButton.x - (soundOn.h + appUnit / 2);
		soundOn.y = height - (soundOn.h + appUnit / 3);
		soundOff = new Img(this, "sound_off.png", (int)(appUnit * 1.4));
		soundOff.x = exitButton.x - (soundOn.h + appUnit / 2);
		soundOff.y = height - (soundOff.h + appUnit / 3);
		preferencesButton = new Img(this, "preferences.png", (int)(appUnit * 1.4));
		preferencesButton.x = soundOn.x - (soundOn.h + appUnit / 2);
		preferencesButton.y = height - (soundOn.h + appUnit / 3);

		// The quit dialog is built once and reused. The back key on the title screen and the exit
		// button both show it.
		alert = new AlertDialog.Builder(this);
		alertDialog = alert.create();
		setUpTheAlert();
		promoAlert = new PromoAlert(this);

		// Credits screen.
		creditsTitle = new OneLineText("Credits", 0, menuFrame.y + (int)(appUnit * 1.5), (int)(appUnit * 1.5), -7098831);
		creditsTitle.x = (width - creditsTitle.w) / 2;
		musicCredit = new OneLineText("Music: tunes.example", 0, menuFrame.y + appUnit * 4, appUnit, Color.LTGRAY);
		musicCredit.x = (width - musicCredit.w) / 2;

		// Packages screen.
		packagesTitle = new OneLineText("Packages", 0, (int)(appUnit * 1.5), appUnit * 2, -7098831);
		packagesTitle.x = (width - packagesTitle.w) / 2;
		packImg = new Img(this, "select_package_frame.png", appUnit * 10);
		packImg.x = (width - packImg.w) / 2;
		packImg.y = (height - packImg.h) / 2;
		classicPack = new OneLineText("Classic", 0, packImg.y + appUnit * 5, (int)(appUnit * 1.5), -7098831);
		classicPack.x = (width - classicPack.w) / 2;
		// Integer division: with appUnit 24 each icon is 64 pixels, laid left to right with half a
		// unit between them.
		gravityOn = new Img(this, "gravity_on.png", appUnit * 8 / 3);
		gravityOn.x = packImg.x + appUnit / 2;
		gravityOn.y = packImg.y + (int)(appUnit * 3.5);
		starsOn = new Img(this, "stars_on.png", appUnit * 8 / 3);
		starsOn.x = gravityOn.x + gravityOn.w + appUnit / 2;
		starsOn.y = packImg.y + (int)(appUnit * 3.5);
		teleportOn = new Img(this, "teleport_on.png", appUnit * 8 / 3);
		teleportOn.x = starsOn.x + starsOn.w + appUnit / 2;
		teleportOn.y = packImg.y + (int)(appUnit * 3.5);
		packBg = new RectF(packImg.x, packImg.y, packImg.x + packImg.w, packImg.y + packImg.h);
		packFrameEmpty = new Img(this, "empty_frame.png", appUnit * 10);
		packFrameEmpty.x = packImg.x;
		packFrameEmpty.y = packImg.y;
		// The arrows sit 1.5 units outside the card, vertically centred.
		leftArrow = new Img(this, "left_arrow.png", appUnit * 2);
		leftArrow.x = packImg.x - (int)(leftArrow.w + appUnit * 1.5);
		leftArrow.y = (height - leftArrow.h) / 2;
		rightArrow = new Img(this, "right_arrow.png", appUnit * 2);
		rightArrow.x = packImg.x + packImg.w + (int)(appUnit * 1.5);
		rightArrow.y = (height - rightArrow.h) / 2;

		// Texts of the hidden package.
		threeBallsLevelsRequired -= hasRatedUs * 18;
		// Each y stacks below the previous line using that line's measured height plus a gap.
		secretTexts[0] = new OneLineText("This package is hidden.", width / 2, 0, (int)(appUnit * 0.75), -7098831);
		secretTexts[0].y = packImg.y + secretTexts[0].h + appUnit;
		secretTexts[1] = new OneLineText("Complete " + Integer.toString(threeBallsLevelsRequired) + " levels with ",
				width / 2, 0, (int)(appUnit * 0.75), -7098831);
		secretTexts[1].y = secretTexts[0].y + secretTexts[1].h + appUnit / 4;
		secretTexts[2] = new OneLineText("all 3 balls to unlock it.", width / 2, 0, (int)(appUnit * 0.75), -7098831);
		secretTexts[2].y = secretTexts[1].y + secretTexts[2].h + appUnit / 4;
		// threeBallsLevels is still 0 here; updateSecretStats rewrites this text after
		// setLevelStats has loaded the stats.
		secretTexts[3] = new OneLineText("You have completed: " + Integer.toString(threeBallsLevels) + "/"
				+ Integer.toString(threeBallsLevelsRequired), width / 2, 0, (int)(appUnit * 0.75), -7098831);
		secretTexts[3].y = secretTexts[2].y + secretTexts[3].h + appUnit / 2;
		secretTexts[4] = new OneLineText("Rate the game to cut that number in half.", width / 2, 0, (int)(appUnit * 0.5), -7098831);
		secretTexts[4].y = secretTexts[3].y + secretTexts[4].h + appUnit / 2;
		secretTexts[5] = new OneLineText("The button is on the title screen.", width / 2, 0, (int)(appUnit * 0.5), -7098831);
		secretTexts[5].y = secretTexts[4].y + secretTexts[5].h + appUnit / 4;

		// Select level screen.
		selectLevelActive = new Img(this, "select_level_active.png", (int)(appUnit * 2.25));
		selectLevelInactive = new Img(this, "select_level_inactive.png", (int)(appUnit * 2.25));
		// A third of the tile width, so the wood, paper and steel marks fit side by side along the
		// tile's bottom.
		emptySlot = new Img(this, "empty_slot.png", selectLevelActive.w / 3);
		woodSlot = new Img(this, "wood_slot.png", selectLevelActive.w / 3);
		paperSlot = new Img(this, "paper_slot.png", selectLevelActive.w / 3);
		steelSlot = new Img(this, "steel_slot.png", selectLevelActive.w / 3);
		selectLevelTitle = new OneLineText("Select Level", 0, menuFrame.y + (int)(appUnit * 1.5), (int)(appUnit * 1.5), -7098831);
		selectLevelTitle.x = (width - selectLevelTitle.w) / 2;
		int i;
		// 3 rows of 6 levels each.
		for (i = 0; i < 3; i++) {
			for (int j = 0; j < 6; j++) {
				// Columns split the frame width left over by six tiles into seven equal gaps. If
				// menuFrame.w is 456 with appUnit 24, the tiles take 324, each gap is about 18.86,
				// and column 1 starts 54 + 37.71 = 91 pixels in after truncation.
				int itemX = menuFrame.x + (int)(appUnit * j * 2.25
						+ (j + 1) * ((menuFrame.w - appUnit * 2.25 * 6.0) / 7.0));
				// Rows are 2.5 units apart, starting 2.5 units below the frame top; with appUnit
				// 24, row 2 sits 180 pixels down.
				int itemY = menuFrame.y + (int)(appUnit * i * 2.5 + appUnit * 2.5);
				levels[i * 6 + j] = new SelectLevelItem(i * 6 + j, itemX, itemY);
			}
		}
		levelNumPaint.setTypeface(mFace);
		levelNumPaint.setTextAlign(Paint.Align.CENTER);
		levelNumPaint.setTextSize((int)(appUnit * 1.2));
		levelNumPaint.setColor(Color.WHITE);

		// Choose ball screen.
		chooseBallTitle = new OneLineText("Choose Ball", 0, menuFrame.y + (int)(appUnit * 1.5), appUnit * 2, -7098831);
		chooseBallTitle.x = (width - chooseBallTitle.w) / 2;
		// startLevel replaces this text, but x stays centred on the width measured for this
		// initial string.
		chooseBallLevel = new OneLineText("Level 3x01", 0, chooseBallTitle.y + appUnit, (int)(appUnit * 1.5), -7098831);
		chooseBallLevel.x = (width - chooseBallLevel.w) / 2;
		// The three balls sit at 2, 8 and 14 units across, each 4 units wide, and each label is
		// centred under its ball.
		chooseWoodBall = new Img(this, "wood_big.png", appUnit * 4);
		chooseWoodBall.x = appUnit * 2;
		chooseWoodBall.y = chooseBallLevel.y + appUnit * 2;
		chooseWoodBallText = new OneLineText("Wood", 0, chooseWoodBall.y + chooseWoodBall.h + appUnit, appUnit, Color.WHITE);
		chooseWoodBallText.x = chooseWoodBall.x + chooseWoodBall.w / 2 - chooseWoodBallText.w / 2;
		choosePaperBall = new Img(this, "paper_big.png", appUnit * 4);
		choosePaperBall.x = appUnit * 8;
		choosePaperBall.y = chooseBallLevel.y + appUnit * 2;
		choosePaperBallText = new OneLineText("Paper", 0, choosePaperBall.y + choosePaperBall.h + appUnit, appUnit, Color.WHITE);
		choosePaperBallText.x = choosePaperBall.x + choosePaperBall.w / 2 - choosePaperBallText.w / 2;
		chooseSteelBall = new Img(this, "steel_big.png", appUnit * 4);
		chooseSteelBall.x = appUnit * 14;
		chooseSteelBall.y = chooseBallLevel.y + appUnit * 2;
		chooseSteelBallText = new OneLineText("Steel", 0, chooseSteelBall.y + chooseSteelBall.h + appUnit, appUnit, Color.WHITE);
		chooseSteelBallText.x = chooseSteelBall.x + chooseSteelBall.w / 2 - chooseSteelBallText.w / 2;
		// Bottom-aligned with the ball images. onDraw sets x per ball, at the middle of whichever
		// ball has been won.
		okImg = new Img(this, "ok.png", appUnit * 2);
		okImg.y = chooseWoodBall.y + chooseWoodBall.h - okImg.h;

		// Play screen.
		joystick = new Joystick();
		strokeWidth = appUnit / 2;
		playLevelText = new OneLineText("Level 3x01", 0, appUnit * 4, (int)(appUnit * 1.5), 1728053247);
		playLevelText.x = (width - playLevelText.w) / 2;
		levelPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		levelPathPaint.setColor(Color.WHITE);
		levelPathPaint.setAntiAlias(true);
		levelPathPaint.setDither(true);
		levelPathPaint.setStyle(Paint.Style.STROKE);
		levelPathPaint.setStrokeJoin(Paint.Join.ROUND);
		levelPathPaint.setStrokeCap(Paint.Cap.ROUND);
		levelPathPaint.setStrokeWidth(strokeWidth);
		// Copies every stroke setting from the level paint, so player strokes match level lines in
		// width and caps and differ only in colour.
		drawingsPathPaint = new Paint(levelPathPaint);
		drawingsPathPaint.setColor(-8809951);
		strangeLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strangeLinePaint.setColor(285212671);
		strangeLinePaint.setAntiAlias(true);
		strangeLinePaint.setDither(true);
		strangeLinePaint.setStyle(Paint.Style.STROKE);
		strangeLinePaint.setStrokeJoin(Paint.Join.ROUND);
		strangeLinePaint.setStrokeCap(Paint.Cap.ROUND);
		strangeLinePaint.setStrokeWidth(appUnit / 8);

		// Four random zigzag lines in the background.
		strangeLineOne = new Path();
		// Each vertex y is appUnit times a random whole number from 6 to 10, so the first line
		// stays within that band. Lines two to four use 14 to 18, 22 to 26 and 30 to 34, with
		// vertices 5 units apart out to 40.
		strangeLineOne.moveTo(0.0F, appUnit * (int)(Math.floor(Math.random() * 5.0) + 6.0));
		strangeLineOne.lineTo(appUnit * 5, appUnit * (int)(Math.floor(Math.random() * 5.0) + 6.0));
		strangeLineOne.lineTo(appUnit * 10, appUnit * (int)(Math.floor(Math.random() * 5.0) + 6.0));
		strangeLineOne.lineTo(appUnit * 15, appUnit * (int)(Math.floor(Math.random() * 5.0) + 6.0));
		strangeLineOne.lineTo(appUnit * 20, appUnit * (int)(Math.floor(Math.random() * 5.0) + 6.0));
		strangeLineOne.lineTo(appUnit * 25, appUnit * (int)(Math.floor(Math.random() * 5.0) + 6.0));
		strangeLineOne.lineTo(appUnit * 30, appUnit * (int)(Math.floor(Math.random() * 5.0) + 6.0));
		strangeLineOne.lineTo(appUnit * 35, appUnit * (int)(Math.floor(Math.random() * 5.0) + 6.0));
		strangeLineOne.lineTo(appUnit * 40, appUnit * (int)(Math.floor(Math.random() * 5.0) + 6.0));
		strangeLineTwo = new Path();
		strangeLineTwo.moveTo(0.0F, appUnit * (int)(Math.floor(Math.random() * 5.0) + 14.0));
		strangeLineTwo.lineTo(appUnit * 5, appUnit * (int)(Math.floor(Math.random() * 5.0) + 14.0));
		strangeLineTwo.lineTo(appUnit * 10, appUnit * (int)(Math.floor(Math.random() * 5.0) + 14.0));
		strangeLineTwo.lineTo(appUnit * 15, appUnit * (int)(Math.floor(Math.random() * 5.0) + 14.0));
		strangeLineTwo.lineTo(appUnit * 20, appUnit * (int)(Math.floor(Math.random() * 5.0) + 14.0));
		strangeLineTwo.lineTo(appUnit * 25, appUnit * (int)(Math.floor(Math.random() * 5.0) + 14.0));
		strangeLineTwo.lineTo(appUnit * 30, appUnit * (int)(Math.floor(Math.random() * 5.0) + 14.0));
		strangeLineTwo.lineTo(appUnit * 35, appUnit * (int)(Math.floor(Math.random() * 5.0) + 14.0));
		strangeLineTwo.lineTo(appUnit * 40, appUnit * (int)(Math.floor(Math.random() * 5.0) + 14.0));
		strangeLineThree = new Path();
		strangeLineThree.moveTo(0.0F, appUnit * (int)(Math.floor(Math.random() * 5.0) + 22.0));
		strangeLineThree.lineTo(appUnit * 5, appUnit * (int)(Math.floor(Math.random() * 5.0) + 22.0));
		strangeLineThree.lineTo(appUnit * 10, appUnit * (int)(Math.floor(Math.random() * 5.0) + 22.0));
		strangeLineThree.lineTo(appUnit * 15, appUnit * (int)(Math.floor(Math.random() * 5.0) + 22.0));
		strangeLineThree.lineTo(appUnit * 20, appUnit * (int)(Math.floor(Math.random() * 5.0) + 22.0));
		strangeLineThree.lineTo(appUnit * 25, appUnit * (int)(Math.floor(Math.random() * 5.0) + 22.0));
		strangeLineThree.lineTo(appUnit * 30, appUnit * (int)(Math.floor(Math.random() * 5.0) + 22.0));
		strangeLineThree.lineTo(appUnit * 35, appUnit * (int)(Math.floor(Math.random() * 5.0) + 22.0));
		strangeLineThree.lineTo(appUnit * 40, appUnit * (int)(Math.floor(Math.random() * 5.0) + 22.0));
		strangeLineFour = new Path();
		strangeLineFour.moveTo(0.0F, appUnit * (int)(Math.floor(Math.random() * 5.0) + 30.0));
		strangeLineFour.lineTo(appUnit * 5, appUnit * (int)(Math.floor(Math.random() * 5.0) + 30.0));
		strangeLineFour.lineTo(appUnit * 10, appUnit * (int)(Math.floor(Math.random() * 5.0) + 30.0));
		strangeLineFour.lineTo(appUnit * 15, appUnit * (int)(Math.floor(Math.random() * 5.0) + 30.0));
		strangeLineFour.lineTo(appUnit * 20, appUnit * (int)(Math.floor(Math.random() * 5.0) + 30.0));
		strangeLineFour.lineTo(appUnit * 25, appUnit * (int)(Math.floor(Math.random() * 5.0) + 30.0));
		strangeLineFour.lineTo(appUnit * 30, appUnit * (int)(Math.floor(Math.random() * 5.0) + 30.0));
		strangeLineFour.lineTo(appUnit * 35, appUnit * (int)(Math.floor(Math.random() * 5.0) + 30.0));
		strangeLineFour.lineTo(appUnit * 40, appUnit * (int)(Math.floor(Math.random() * 5.0) + 30.0));

		// Scale the borders to screen units and build their path.
		borders = new Path();
		// With appUnit 24 the corners become (0,0), (960,0), (960,960), (0,960) and (0,0) again.
		for (i = 0; i < bordersArrayUnits.length; i++) {
			bordersArray[i] = new int[bordersArrayUnits[i].length];
			bordersArray[i][0] = bordersArrayUnits[i][0] * appUnit;
			bordersArray[i][1] = bordersArrayUnits[i][1] * appUnit;
		}
		for (i = 0; i < bordersArray.length; i++) {
			if (i == 0) {
				borders.moveTo(bordersArray[i][0], bordersArray[i][1]);
			} else {
				borders.lineTo(bordersArray[i][0], bordersArray[i][1]);
			}
		}

		// Scale the level drawings to screen units and build their paths.
		for (i = 0; i < lvlData.levelDrawings.length; i++) {
			levelDrawingsPath.add(new Vector<Vector<Path>>());
			for (int j = 0; j < lvlData.levelDrawings[i].length; j++) {
				levelDrawingsPath.elementAt(i).add(new Vector<Path>());
				for (int k = 0; k < lvlData.levelDrawings[i][j].length; k++) {
					levelDrawingsPath.elementAt(i).elementAt(j).add(new Path());
					for (int l = 0; l < lvlData.levelDrawings[i][j][k].length; l++) {
						// The arrays are scaled in place, so from here on they hold pixels. The
						// Path built from them and the game loop's collision tests both read these
						// scaled values.
						lvlData.levelDrawings[i][j][k][l][0] *= appUnit;
						lvlData.levelDrawings[i][j][k][l][1] *= appUnit;
						if (l == 0) {
							levelDrawingsPath.elementAt(i).elementAt(j).elementAt(k)
									.moveTo(lvlData.levelDrawings[i][j][k][l][0], lvlData.levelDrawings[i][j][k][l][1]);
						} else {
							levelDrawingsPath.elementAt(i).elementAt(j).elementAt(k)
									.lineTo(lvlData.levelDrawings[i][j][k][l][0], lvlData.levelDrawings[i][j][k][l][1]);
						}
					}
				}
			}
		}

		// Scale the rest of the level data to screen units.
		for (i = 0; i < lvlData.levelStartPoints.length; i++) {
			for (int j = 0; j < lvlData.levelStartPoints[i].length; j++) {
				lvlData.levelStartPoints[i][j][0] *= appUnit;
				lvlData.levelStartPoints[i][j][1] *= appUnit;
			}
		}
		for (i = 0; i < lvlData.levelEndPoints.length; i++) {
			for (int j = 0; j < lvlData.levelEndPoints[i].length; j++) {
				lvlData.levelEndPoints[i][j][0] *= appUnit;
				lvlData.levelEndPoints[i][j][1] *= appUnit;
			}
		}
		// Only fields 0 and 1 are positions. The game loop uses field 2 as the power-up type,
		// field 3 as the available flag and field 4 as the respawn timer, so those must stay
		// unscaled.
		for (i = 0; i < lvlData.levelPowerUps.length; i++) {
			for (int j = 0; j < lvlData.levelPowerUps[i].length; j++) {
				for (int k = 0; k < lvlData.levelPowerUps[i][j].length; k++) {
					lvlData.levelPowerUps[i][j][k][0] *= appUnit;
					lvlData.levelPowerUps[i][j][k][1] *= appUnit;
				}
			}
		}
		// Each row holds {entry x, entry y, exit x, exit y} for one level of the teleport package.
		for (i = 0; i < lvlData.teleportPoints4.length; i++) {
			lvlData.teleportPoints4[i][0] *= appUnit;
			lvlData.teleportPoints4[i][1] *= appUnit;
			lvlData.teleportPoints4[i][2] *= appUnit;
			lvlData.teleportPoints4[i][3] *= appUnit;
		}
		for (i = 0; i < lvlData.teleportPoints6.length; i++) {
			lvlData.teleportPoints6[i][0] *= appUnit;
			lvlData.teleportPoints6[i][1] *= appUnit;
			lvlData.teleportPoints6[i][2] *= appUnit;
			lvlData.teleportPoints6[i][3] *= appUnit;
		}
		for (i = 0; i < lvlData.teleportPoints7.length; i++) {
			lvlData.teleportPoints7[i][0] *= appUnit;
			lvlData.teleportPoints7[i][1] *= appUnit;
			lvlData.teleportPoints7[i][2] *= appUnit;
			lvlData.teleportPoints7[i][3] *= appUnit;
		}
		// Field 2 of each star is its uncollected flag, reset by resetBallPosition, so only x and
		// y are scaled.
		for (i = 0; i < lvlData.starsPosition3.length; i++) {
			for (int j = 0; j < lvlData.starsPosition3[i].length; j++) {
				lvlData.starsPosition3[i][j][0] *= appUnit;
				lvlData.starsPosition3[i][j][1] *= appUnit;
			}
		}
		for (i = 0; i < lvlData.starsPosition5.length; i++) {
			for (int j = 0; j < lvlData.starsPosition5[i].length; j++) {
				lvlData.starsPosition5[i][j][0] *= appUnit;
				lvlData.starsPosition5[i][j][1] *= appUnit;
			}
		}
		for (i = 0; i < lvlData.starsPosition6.length; i++) {
			for (int j = 0; j < lvlData.starsPosition6[i].length; j++) {
				lvlData.starsPosition6[i][j][0] *= appUnit;
				lvlData.starsPosition6[i][j][1] *= appUnit;
			}
		}

		goalImg = new Img(this, "finish.png", (int)(appUnit * 1.4));

		// Stone frame around the play field.
		stoneFrameTop = new Img(this, "stone_frame_top.png", (int)(appUnit * 40 * 108.333 / 100.0));
		// The frame overhang past the 40-unit field is split evenly on both sides. If the frame is
		// 1039 pixels wide with appUnit 24, x and y become -(79 / 2) = -39.
		stoneFrameTop.x = -(stoneFrameTop.w - appUnit * 40) / 2;
		stoneFrameTop.y = -(stoneFrameTop.w - appUnit * 40) / 2;
		stoneFrameLeft = new Img(this, "stone_frame_left.png", stoneFrameTop.h);
		stoneFrameLeft.x = stoneFrameTop.x;
		stoneFrameLeft.y = stoneFrameTop.y;
		// Placed so a left-side bitmap would end at the top piece's right edge; drawStoneFrame
		// mirrors the left bitmap into this spot.
		stoneFrameRight = new Dot(stoneFrameTop.x + stoneFrameTop.w - stoneFrameLeft.w, stoneFrameTop.y);
		stoneFrameBottom = new Dot(stoneFrameTop.x, stoneFrameRight.y + stoneFrameLeft.h - stoneFrameTop.h);

		playBall[WOOD_BALL] = new Img(this, "wood.png", (int)(appUnit * 1.4));
		playBall[PAPER_BALL] = new Img(this, "paper.png", (int)(appUnit * 1.4));
		playBall[STEEL_BALL] = new Img(this, "steel.png", (int)(appUnit * 1.4));
		starImg = new Img(this, "star.png", (int)(appUnit * 1.4));
		teleportStart = new Img(this, "portal_entry.png", (int)(appUnit * 1.4));
		teleportDestination = new Img(this, "portal_exit.png", (int)(appUnit * 1.4));
		powerUpImgs[0] = new Img(this, "power_0.png", (int)(appUnit * 1.4));
		powerUpImgs[1] = new Img(this, "power_1.png", (int)(appUnit * 1.4));
		powerUpImgs[2] = new Img(this, "power_2.png", (int)(appUnit * 1.4));
		powerUpImgs[3] = new Img(this, "power_3.png", (int)(appUnit * 1.4));
		// The radius is half the ball image width. The 100,100 start is overwritten by
		// resetBallPosition before the ball is ever shown.
		ball = new Ball(100, 100, playBall[0].w / 2);

		helpTextPaint = new TextPaint();
		helpTextPaint.setColor(-855638017);
		helpTextPaint.setAntiAlias(true);
		helpTextPaint.setTextSize((int)(appUnit * 0.7));
		helpTextPaint.setTypeface(mFace);
		helpRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		helpRectPaint.setColor(-1721303194);

		// Action buttons at the bottom right.
		undoAction = new Img(this, "undo_action.png", (int)(appUnit * 1.8));
		undoAction.x = width - (int)(appUnit * 6.6);
		undoAction.y = height - (int)(appUnit * 2.2);
		clearAction = new Img(this, "clear_action.png", (int)(appUnit * 1.8));
		clearAction.x = width - (int)(appUnit * 4.4);
		clearAction.y = height - (int)(appUnit * 2.2);
		playAction = new Img(this, "play_action.png", (int)(appUnit * 1.8));
		playAction.x = width - (int)(appUnit * 2.2);
		playAction.y = height - (int)(appUnit * 2.2);
		buildAction = new Img(this, "build_action.png", (int)(appUnit * 1.8));
		buildAction.x = width - (int)(appUnit * 2.2);
		buildAction.y = height - (int)(appUnit * 2.2);
		zoomIn = new Img(this, "zoom_in_button.png", (int)(appUnit * 1.8));
		zoomIn.x = width - (int)(appUnit * 8.8);
		zoomIn.y = height - (int)(appUnit * 2.2);
		zoomOut = new Img(this, "zoom_out_button.png", (int)(appUnit * 1.8));
		zoomOut.x = width - (int)(appUnit * 11.0);
		zoomOut.y = height - (int)(appUnit * 2.2);
		// Both arrows share a spot. In gravity packages onDraw shows the one matching the sign of
		// gravity.
		arrowUp = new Img(this, "arrow_up.png", appUnit * 4);
		arrowUp.x = appUnit;
		arrowUp.y = (height - arrowUp.h) / 2;
		arrowDown = new Img(this, "arrow_down.png", appUnit * 4);
		arrowDown.x = appUnit;
		arrowDown.y = (height - arrowDown.h) / 2;
		// Pixels per step squared, multiplied by ball mass each step; appUnit 36 gives 0.5. Taps
		// flip its sign in some packages, and resetBallPosition makes it positive again.
		gravity = appUnit / 72.0F;

		// Level complete screen.
		levelCompleteText = new OneLineText("Level Complete!", 0, menuFrame.y + (int)(appUnit * 1.5), appUnit * 2, -7098831);
		levelCompleteText.x = (width - levelCompleteText.w) / 2;
		// The buttons zigzag: menu and replay-with-another-ball sit half a height below the centre
		// line, replay and next half a height above. LCMore takes LCNext's place.
		LCgotoMenu = new Img(this, "LCgotoMenu.png", appUnit * 4);
		LCgotoMenu.x = (int)(menuFrame.x + appUnit * 0.75);
		LCgotoMenu.y = (height - LCgotoMenu.h) / 2 + LCgotoMenu.h / 2;
		LCReplay = new Img(this, "LCReplay.png", appUnit * 4);
		LCReplay.x = LCgotoMenu.x + LCgotoMenu.w + (int)(appUnit * 0.5);
		LCReplay.y = (height - LCReplay.h) / 2 - LCReplay.h / 2;
		LCReplayWithAnotherBall = new Img(this, "LCReplayWithAnotherBall.png", appUnit * 4);
		LCReplayWithAnotherBall.x = LCReplay.x + LCReplay.w + (int)(appUnit * 0.5);
		LCReplayWithAnotherBall.y = (height - LCReplayWithAnotherBall.h) / 2 + LCReplayWithAnotherBall.h / 2;
		LCNext = new Img(this, "LCNext.png", appUnit * 4);
		LCNext.x = LCReplayWithAnotherBall.x + LCReplayWithAnotherBall.w + (int)(appUnit * 0.5);
		LCNext.y = (height - LCNext.h) / 2 - LCNext.h / 2;
		LCMore = new Img(this, "LCMore.png", appUnit * 4);
		LCMore.x = LCNext.x;
		LCMore.y = LCNext.y;

		// Rate us frame.
		rateNowButton = new Img(this, "rate_now_button.png", (int)((packFrameEmpty.w - appUnit * 1.25) / 5.0 * 3.0));
		rateNowButton.x = packFrameEmpty.x + appUnit / 2;
		rateNowButton.y = packFrameEmpty.y + packFrameEmpty.h - (rateNowButton.h + appUnit);
		notYetButton = new Img(this, "not_yet_button.png", (int)((packFrameEmpty.w - appUnit * 1.25) / 5.0 * 2.0));
		notYetButton.x = rateNowButton.x + rateNowButton.w + (int)(appUnit * 0.25);
		notYetButton.y = packFrameEmpty.y + packFrameEmpty.h - (notYetButton.h + appUnit);
		rateUsTexts[0] = new OneLineText("If you like the game", width / 2, 0, (int)(appUnit * 0.8), Color.WHITE);
		rateUsTexts[0].y = packFrameEmpty.y + rateUsTexts[0].h + appUnit;
		rateUsTexts[1] = new OneLineText("please rate and comment", width / 2, 0, (int)(appUnit * 0.8), Color.WHITE);
		rateUsTexts[1].y = rateUsTexts[0].y + rateUsTexts[1].h + appUnit / 3;
		rateUsTexts[2] = new OneLineText("to help the developer.", width / 2, 0, (int)(appUnit * 0.8), Color.WHITE);
		rateUsTexts[2].y = rateUsTexts[1].y + rateUsTexts[2].h + appUnit / 3;

		// Only its size, colour and position are used; onDraw writes the remaining star count in
		// place of this text.
		starsToCollect = new OneLineText("2", 0, 0, appUnit, Color.WHITE);
		starsToCollect.x = width - appUnit * 2;
		starsToCollect.y = playAction.y - appUnit / 2;
		starsToCollectImg = new Img(this, "star.png", (int)(appUnit * 0.6));
		starsToCollectImg.x = starsToCollect.x + starsToCollect.w + appUnit / 4;
		starsToCollectImg.y = playAction.y - (appUnit / 2 + starsToCollectImg.h);

		// setLevelStats must fill levelStats before updateSecretStats counts it, and both need
		// pack7Pref and db from earlier steps.
		setLevelStats();
		updateSecretStats();
		System.gc();

		// The game panel with the ad banner on top of it.
		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setKeepScreenOn(true);
		linearLayout = new LinearLayout(this);
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		adView.setAdListener(this);
		setAdPosition(currentScreen);
		relativeLayout.addView(panel);
		linearLayout.addView(adView);
		loadNewAd();
		relativeLayout.addView(linearLayout);
		super.onCreate(savedInstanceState);
		setContentView(relativeLayout);
	}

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
				Cursor c = db.getLevel(i, j, new String[] { "check_wood", "check_paper",
						"check_steel", "active" });
				levelStats[i][j][0] = c.getInt(c.getColumnIndex("check_wood")); // wood
				levelStats[i][j][1] = c.getInt(c.getColumnIndex("check_paper")); // paper
				levelStats[i][j][2] = c.getInt(c.getColumnIndex("check_steel")); // steel
				levelStats[i][j][3] = c.getInt(c.getColumnIndex("active")); // is active
				c.close();
			}
		}

		// Each entry must hold four comma-separated integers, or parseInt and the array reads
		// throw, and more than 18 entries would run past levelStats[6].
		pack7Data = pack7Pref.split("_");

		for (int k = 0; k < pack7Data.length; k++) {
			pack7Temp = pack7Data[k].split(",");
			levelStats[6][k][0] = Integer.parseInt(pack7Temp[0]);
			levelStats[6][k][1] = Integer.parseInt(pack7Temp[1]);
			levelStats[6][k][2] = Integer.parseInt(pack7Temp[2]);
			levelStats[6][k][3] = Integer.parseInt(pack7Temp[3]);
		}
		
		if ((levelStats[5][17][0] == 1) || (levelStats[5][17][1] == 1)	|| (levelStats[5][17][2] == 1)) {
			levelStats[6][0][3] = 1;
		}
	}

	// update the control and sensitivity preferences
	public void updatePreferences() {
		// control_preference is stored as a string, hence parseInt. A slider value of 8 gives
		// sensitivityPref 8, and 12 gives 4.
		controlPref = Integer.parseInt(prefs.getString("control_preference", Integer.toString(0)));
		sensitivityPref = 16 - prefs.getInt("sensitivity_preference", 8);
	}

	// reset the preferences to the default ones
	public static void resetPreferences() {
		// Static, so it uses the prefs set in onCreate; calling it before then would fail. The
		// defaults written match the fallbacks in updatePreferences.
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
			// Only the first call lowers the requirement; later calls just refresh the texts and
			// open the store page again.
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
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {}
	}

	// handle the actions of the Android OS buttons
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first press of Back or Menu, with repeat count 0, is routed to goBack and
		// consumed. Held repeats and other keys go to the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU
				|| event.getRepeatCount() != 0) {
			return super.onKeyDown(keyCode, event);
		}

		goBack();
		return true;
	}

	// handle the back button
	public void goBack() {
		// Leaving always drops to build mode first, which resets the ball and restarts music.
		// Title opens the quit dialog; credits and packages return to the title and level select
		// to packages, each calling showPromo. Choose ball, play and won clear the strokes and go
		// to level select, while RATE_US_SCREEN has no case and stays put apart from a new ad
		// slot.
		setPlayState(BUILD_MODE);
		switch (currentScreen) {
		case TITLE_SCREEN: // ask before quitting
			alertDialog.show();
			break;
		case CREDITS_SCREEN:
			promoAlert.showPromo();
			currentScreen = TITLE_SCREEN;
			break;
		case PACKAGES_SCREEN:
			promoAlert.showPromo();
			currentScreen = TITLE_SCREEN;
			break;
		case SELECT_LEVEL_SCREEN:
			promoAlert.showPromo();
			currentScreen = PACKAGES_SCREEN;
			break;
		case CHOOSE_BALL_SCREEN:
			clearDrawings();
			currentScreen = SELECT_LEVEL_SCREEN;
			break;
		case PLAY_SCREEN:
			clearDrawings();
			currentScreen = SELECT_LEVEL_SCREEN;
			break;
		case WON_SCREEN:
			clearDrawings();
			currentScreen = SELECT_LEVEL_SCREEN;
			break;
		}
		
		setAdPosition(currentScreen);
	}

	// load a level
	public void startLevel(int _num) {
		// Records the level and moves to ball choice; nothing is placed until chooseBall. Labels
		// are one-based, so package index 2, level index 4 reads "Level 3x5".
		currentScreen = CHOOSE_BALL_SCREEN;
		currentLevel = _num;
		chooseBallLevel.text = "Level " + Integer.toString(currentPackage + 1) + "x" + Integer.toString(currentLevel + 1);
		playLevelText.text = "Level " + Integer.toString(currentPackage + 1) + "x" + Integer.toString(currentLevel + 1);
		setAdPosition(currentScreen);
	}

	// load the level with the chosen ball
	public void chooseBall(int _chosenBall) {
		// Copies the chosen ball's row of ballProperties into ball; setPlayState and
		// resetBallPosition then both put it at the level start.
		System.gc();
		currentScreen = PLAY_SCREEN;
		currentBall = _chosenBall;
		
		// changes the ball properties
		ball.mass = ballProperties[currentBall][0];
		ball.elasticity = ballProperties[currentBall][1];
		ball.airFriction = ballProperties[currentBall][2];
		ball.materialFriction = ballProperties[currentBall][3];

		// sets the play state
		setPlayState(BUILD_MODE);
		resetBallPosition();
		
		// should new help window be shown?
		showHelp = false;
		// Help text comes from a string resource named help<package>_<level>. For package 0, level
		// 0 under joystick control, help0_0_joystick is read instead, and getString throws if the
		// looked-up id is 0.
		if(this.getResources().getIdentifier("help"+Integer.toString(currentPackage)+"_"+Integer.toString(currentLevel), "string", "com.telleria.ballsrider") != 0) {
			if(currentPackage == 0 && currentLevel == 0 && controlPref == JOYSTICK) {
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
		// Every state change, in either direction, resets the ball, stars and gravity. Entering
		// play mode pauses the music; returning to build mode restarts it.
		resetBallPosition(); // reset the position of the ball

		playState = _state;
		if (_state == PLAY_MODE) {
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
		// Checks isPlaying first, so it is safe to call on every return to build mode.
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
		// Removes every stroke, including one the finger may still be drawing.
		drawingsPoints.clear();
		System.gc();
	}
	
	// undo last drawing
	public void undoDrawing() {
		// Removes the whole last stroke, not its last point; an empty list is left alone.
		if (drawingsPoints.size() > 0)
			drawingsPoints.remove(drawingsPoints.size() - 1);
	}
	
	// save the stats of the drawing levels to the preferences
	public void saveLevelData(int _package) {
		// Only package 6 is stored this way; other values do nothing, since levelComplete writes
		// those packages to db. Levels {1,0,0,1} and {0,0,0,1} produce "1,0,0,1_0,0,0,1…" with no
		// trailing underscore, the form setLevelStats reads back.
		if (_package == 6) {
			pack7Data = new String[18];
			for (int i = 0; i < levelStats[_package].length; i++) {
				// format our levels data
				pack7Data[i] = Integer.toString(levelStats[_package][i][0]) + "," + Integer.toString(levelStats[_package][i][1])
						+ "," + Integer.toString(levelStats[_package][i][2]) + "," + Integer.toString(levelStats[_package][i][3]);
			}

			// compose our final string
			pack7TempPref = "";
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

		// Packages 0 to 5 write the level row to db with active 1, then unlock the next level.
		// Level 17 opens level 0 of the next package, saved to pack7Pref when that package is 6
		// and to db otherwise. Package 6 unlocks only within itself and saves its whole string.
		// The game loop passes currentLevel as _levelNum, so both name the same level.
		if (_packageNum < 6) {
			db.updateLevel(_packageNum, _levelNum, new int[] { levelStats[_packageNum][currentLevel][0],
					levelStats[_packageNum][currentLevel][1], levelStats[_packageNum][currentLevel][2], 1 });
			// unlock the next level
			if (_levelNum == 17) {
				levelStats[_packageNum + 1][0][3] = 1;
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
			if(_levelNum < 17) {
				levelStats[_packageNum][currentLevel + 1][3] = 1;
			}
			
			saveLevelData(_packageNum);
		}

		// update the secret levels stats
		updateSecretStats();

		// Music was paused during play, so it resumes here for the won or rate-us screen.
		System.gc();
		startMusic();
	}

	// this method sets the button, and text of the message on the alert dialog
	public void setUpTheAlert() {
		alertDialog.setTitle("Confirmation:");
		alertDialog.setMessage("Are you sure you want to quit?");
		// Yes kills the whole process rather than finishing the activity, so no lifecycle
		// callbacks such as onPause run afterwards.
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

		// A tap outside the dialog dismisses it, the same as pressing No.
		alertDialog.setCanceledOnTouchOutside(true);
	}
	
	// randomly select screen position
	public void setAdPosition(int _screen) {
		// Picks a random slot from the screen's row: for PLAY_SCREEN, floor(random * 3) gives 0, 1
		// or 2, which select slot 1, 2 or 3. It sets view padding, and the game loop reaches it
		// only through _panel.post.
		currentAdPosition = screenAdPositions[_screen][(int)Math.floor(Math.random()*screenAdPositions[_screen].length)];
		linearLayout.setPadding(adPositions[currentAdPosition][0], adPositions[currentAdPosition][1], 
				adPositions[currentAdPosition][2], adPositions[currentAdPosition][3]);
	}

	// method which is called when the application is resumed
	@Override
	protected void onResume() {
		// start the music when the application goes back
		super.onResume();
		// Unlike startMusic, this does not check isPlaying and ignores playState, so music also
		// resumes when returning during play mode.
		if (mediaPlayer != null && music) {
			mediaPlayer.start();
		}
		// Paired with the release in onPause, together with the accelerometer listener.
		wakeLock.acquire();
		panel.mSensorManager.registerListener(panel, panel.mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player is only paused unless the activity is finishing; stop and release happen only
		// when it is.
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			if (isFinishing()) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
		}
		wakeLock.release();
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

	/**
	 * The ad callbacks take no action, so banner loading and failures are left entirely to AdView.
	 */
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

		/**
		 * Frames in a row with a line contact. A free frame resets it to 0, as does a gravity flip
		 * that releases a resting ball.
		 */
		int consecutiveCollisions = 0;

		// the physics variables
		float x, y; // the coordinates of the ball
		/**
		 * Pixels per step. The game loop clamps each component to ±r and adds the rounded value to
		 * the position.
		 */
		float vx = 0, vy = 0; // the x and y velocities
		int r; // the radius of the ball

		public Ball(int _x, int _y, int _r) {
			x = _x;
			y = _y;
			r = _r;
		}

		/**
		 * See the game loop; starting play resets it to 0.
		 */
		float collisionsBalance = 0;
		boolean isColliding = false;
		/**
		 * While true, the game loop skips all physics. Starting play or a gravity flip clears it.
		 */
		boolean atRest = false;

		/**
		 * Wood-like defaults; chooseBall overwrites all four from ballProperties before any play.
		 */
		float mass = 1, elasticity = 0.9f, airFriction = 0.99f, materialFriction = 0.995f;

		public void calculateVect() {

		}

		// these variables are used for finding the closest point
		Dot closestPoint;
		float xDelta, yDelta, u;

		/**
		 * Projects the ball centre onto segment P1-P2, and u is the projection parameter. For P1
		 * (0,0), P2 (10,0) and the ball at (4,3), u is 0.4 and the result is (4,0); at (-2,5), u
		 * is negative and P1 itself is returned. A zero-length segment returns P1, and endpoint
		 * results are the same objects that were passed in.
		 */
		public Dot findClosestPoint(Dot _lineP1, Dot _lineP2) {
			// find the closest point on the line to the center of the ball
			xDelta = _lineP2.x - _lineP1.x;
			yDelta = _lineP2.y - _lineP1.y;

			if ((xDelta == 0) && (yDelta == 0)) {
				return _lineP1;
			}

			u = ((x - _lineP1.x) * xDelta + (y - _lineP1.y) * yDelta)
					/ (xDelta * xDelta + yDelta * yDelta);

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

		/**
		 * Pushes the ball out along the centre line by half the overlap, then reflects its
		 * velocity about that line. Ball at (10,0), contact (0,0), radii 8 and 4: distance 10,
		 * factor -0.2, and x moves by 1 to 11. With velocity (-3,0), f1 is -0.3 and vx becomes -3
		 * + 6 = 3. f2x and f2y always come out 0.
		 */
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
				// Slow contacts, with |vx| + |vy| under 0.2 units (4.8 pixels at appUnit 24), lose
				// only 0.4%, so a rolling ball is not stopped by elasticity on every step. Faster
				// ones are scaled by the ball's elasticity.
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

		/**
		 * Averages ten intervals: after ten calls past the first, fps is 10000 divided by their
		 * total in milliseconds, so 350 ms gives 28. The very first call only records the time.
		 */
		public void countFps() {
			now = System.currentTimeMillis();
			if (mLastTime != 0) {
				int time = (int) (now - mLastTime);
				frameSampleTime += time;
				frameSamplesCollected++;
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
		 * Big circle of 2 units and knob of half a unit, centred half a unit in from the
		 * bottom-left corner. sx and sy are the knob, and ACTION_UP puts them back on x and y
		 * under joystick control.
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

		/**
		 * Each axis moves only when the circle test against the big circle passes. x is tested
		 * with the old sy and y with the new sx, so a touch off to one side can still move the
		 * other axis.
		 */
		public void updateJoystick(int _eventX, int _eventY) {
			if (ge.isCircleVsCircleCollision(x, y, radius, _eventX, sy, 1))
				sx = _eventX;
			if (ge.isCircleVsCircleCollision(x, y, radius, sx, _eventY, 1))
				sy = _eventY;
		}
	}

	// thread used for the core game loop
	class MainThread extends Thread {

		/**
		 * Cleared by Panel.stopThread; the loop exits after finishing its current pass.
		 */
		private boolean _run = false;

		boolean tempIsCollision = false;

		/**
		 * Contact point of the nearest line in the current physics step, passed to
		 * ballCollisionResponse.
		 */
		Dot desiredPoint = new Dot(0, 0);

		int yRepeatSwitch;

		// variables to manipulate a surface view
		private SurfaceHolder _surfaceHolder;
		private Panel _panel;
		
		/**
		 * Target milliseconds between frames, checked by customSleep.
		 */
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
			// The loop spins on this call. Each false call adds the nanoseconds since the previous
			// call, and once the total reaches _delay milliseconds the next call resets it and
			// returns true. prevTime is not updated on the true path, so time spent drawing counts
			// toward the next wait.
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

		@Override
		public void run() {
			while (_run) {
				Canvas c = null;
				// Each due frame locks the canvas, then, holding the SurfaceHolder lock that
				// onTouchEvent also takes, steps the physics and draws.
				if(customSleep(loopDelay)){
					try {
						c = _surfaceHolder.lockCanvas(null);
						synchronized (_surfaceHolder) {
	            			switch(currentScreen){
	            			case PLAY_SCREEN:
		            			// Knob displacement divided by a tenth of the radius gives the pan
		            			// amount. With radius 48, a knob 40 pixels above centre gives -10
		            			// as the vertical input, and updateOffsets ignores anything within
		            			// ±1.
		            			if(controlPref == JOYSTICK)
		            				_panel.updateOffsets((joystick.sy - joystick.y)/(joystick.radius/10), (joystick.sx - joystick.x)/(joystick.radius/10));
		                    	if(playState == PLAY_MODE){
		                    		if(!ball.atRest){
				                        // A shallow copy of the stroke list, iterated by the
				                        // collision search in place of the live Vector.
				                        Vector<Vector<Point>> tempDrawingsPoints = (Vector<Vector<Point>>)drawingsPoints.clone();
		        	                // The goal counts when the ball overlaps the goal circle and,
		        	                // in star packages 2, 4 and 5, every star has been collected;
		        	                // other packages need only the overlap. A win picks the
		        	                // rate-us screen after level 17 with the wood ball if not yet
		        	                // rated, posts the ad move, saves progress and leaves the
		        	                // switch, so that frame has no physics.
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
		                	            if(currentLevel == 17 && currentBall == WOOD_BALL && hasRatedUs == 0){
		                        			currentScreen = RATE_US_SCREEN;
		                            	}
		                	            else{
		                	            	currentScreen = WON_SCREEN;
		                	            }
		                    			_panel.post(new Runnable() { public void run() { setAdPosition(currentScreen); }} );
		                            	levelComplete(currentPackage, currentLevel, currentBall);
		        	                	break;
			                        }
				                    // One physics step: friction only while in contact, then
				                    // gravity times mass, each velocity component clamped to ±r,
				                    // then the position advances by the rounded velocity. With r
				                    // 17, a vy of 16.6 plus gravity 0.5 is clamped to 17, so the
				                    // ball never moves more than its radius per axis in one step.
				                    if((ball.vx > 0 && ball.vx < 0.005) || (ball.vx < 0 && ball.vx > -0.005)){
				                    	ball.vx = 0;
				                    }
				                    if(ball.isColliding){
				                    	ball.vx = ball.vx*ball.materialFriction;
				                    }
				                    ball.vy += gravity * ball.mass;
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
				                    ball.x += Math.round(ball.vx);
				                    ball.y += Math.round(ball.vy);
				                    // minDistance starts just past contact range, r +
				                    // strokeWidth/2 + 2. Any segment whose distance is positive,
				                    // not -1, and no larger than the best so far replaces it, so
				                    // only the nearest contact is answered. The search covers the
				                    // field walls, the level's fixed lines and the snapshot of
				                    // player strokes, in that order.
				                    boolean touchesLine = false;
				                    minDistance = ball.r + strokeWidth/2+2;
		        	                for(int i=1; i<bordersArray.length; i++){
		            	                iPoint = ball.findClosestPoint(new Dot(bordersArray[i-1][0], bordersArray[i-1][1]), new Dot(bordersArray[i][0], bordersArray[i][1]));
		                    			double collisionDistance = ge.ballCollisionDistance(new Dot(ball.x, ball.y), iPoint, ball.r, strokeWidth/2);
		                                if(collisionDistance != -1 && collisionDistance > 0 && collisionDistance <= minDistance){
	                                        desiredPoint = iPoint;
	                                        minDistance = collisionDistance;
	                                        touchesLine = true;
		                                }
		                    		}
		                    		for(int k=0; k<lvlData.levelDrawings[currentPackage][currentLevel].length; k++){
		                    			for(int j=1; j<lvlData.levelDrawings[currentPackage][currentLevel][k].length; j++){
		                                    iPoint = ball.findClosestPoint(new Dot(lvlData.levelDrawings[currentPackage][currentLevel][k][j-1][0], lvlData.levelDrawings[currentPackage][currentLevel][k][j-1][1]), new Dot(lvlData.levelDrawings[currentPackage][currentLevel][k][j][0], lvlData.levelDrawings[currentPackage][currentLevel][k][j][1]));
		                        			double collisionDistance = ge.ballCollisionDistance(new Dot(ball.x, ball.y), iPoint, ball.r, strokeWidth/2);
		
		                                    if(collisionDistance != -1 && collisionDistance > 0 && collisionDistance <= minDistance){
		                                        desiredPoint = iPoint;
		                                        minDistance = collisionDistance;
		                                        touchesLine = true;
		                                    }
		                    			}
		                    		}
		            				for(int k=0; k<tempDrawingsPoints.size(); k++){
		            					for(int j=1; j<tempDrawingsPoints.elementAt(k).size(); j++){
		                                    iPoint = ball.findClosestPoint(new Dot(tempDrawingsPoints.elementAt(k).elementAt(j-1).x, tempDrawingsPoints.elementAt(k).elementAt(j-1).y), new Dot(tempDrawingsPoints.elementAt(k).elementAt(j).x, tempDrawingsPoints.elementAt(k).elementAt(j).y));
		                        			double collisionDistance = ge.ballCollisionDistance(new Dot(ball.x, ball.y), iPoint, ball.r, strokeWidth/2);
		            					
		                                    if(collisionDistance != -1 && collisionDistance > 0 && collisionDistance <= minDistance){
		                                        desiredPoint = iPoint;
		                                        minDistance = collisionDistance;
		                                        touchesLine = true;
		                                    }
		            				    }
		            				}
		            				// collisionsBalance rises by 1 per colliding frame, capped at
		            				// 3, and falls by 0.2 per free frame, floored at 0. The second
		            				// colliding frame in a row already exceeds 1.2, so it takes
		            				// the response without sound. After a hit it takes about four
		            				// free frames to drop back to 1.2.
		            				if(touchesLine){
		                            	ball.isColliding = true;
		                            	if(ball.collisionsBalance > 1.2){
		                                	ball.ballCollisionResponse(desiredPoint, ball.r, strokeWidth/2, false);
		                            	}
		                                else{
		                                	ball.ballCollisionResponse(desiredPoint, ball.r, strokeWidth/2, true);
		                                	// Sound plays only on the damped branch, and only when
		                                	// the speed after the bounce, |vx| + |vy|, exceeds
		                                	// 0.15 units.
		                                	if((Math.abs(ball.vx)+Math.abs(ball.vy) > appUnit*0.15) && music)
		                            	 		soundPool.play(ballsSoundIds[currentBall], 1f, 1f, 0, 0, 1f);
		                                }
		                                tempIsCollision = true;
		                                ball.consecutiveCollisions++;
		                                ball.collisionsBalance+=1f;
		                                if(ball.collisionsBalance > 3)
		                                	ball.collisionsBalance = 3f;
			                    		// When the ball has collided for 30 frames in a row with
			                    		// almost no speed, it is frozen. atRest then skips the
			                    		// whole physics block on later frames.
			                    		if(ball.consecutiveCollisions >= 30 && Math.abs(ball.vx)+Math.abs(ball.vy) < 0.5){
			                    			ball.vx = 0;
			                    			ball.vy = 0;
			                    			ball.atRest = true;
			                    		}
		            				}
		            				else{
		            					tempIsCollision = false;
				                    	ball.isColliding = false;
				                    	ball.consecutiveCollisions = 0;
		                                ball.collisionsBalance = (float) (ball.collisionsBalance - 0.2);
		                                if(ball.collisionsBalance < 0)
		                                	ball.collisionsBalance = 0;
		            				}
		            				
				                    // Power-up respawn timers
									for(int i=0; i<lvlData.levelPowerUps[currentPackage][currentLevel].length; i++){
				            			// Field 3 is 1 while the power-up is available. A consumed
				            			// one counts up by delay each step and returns when its
				            			// counter passes 1999, after 100 steps at 20.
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
				            				// Touching an available power-up sets one velocity
				            				// component to half the radius by integer division:
				            				// type 0 up, 1 down, 2 left, 3 right on screen, so r
				            				// 17 gives 8. Other types are consumed without a push.
				            				if(ge.isCircleVsCircleCollision((int)ball.x, (int)ball.y, ball.r, lvlData.levelPowerUps[currentPackage][currentLevel][i][0], lvlData.levelPowerUps[currentPackage][currentLevel][i][1], powerUpImgs[0].w/2)){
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
				            					lvlData.levelPowerUps[currentPackage][currentLevel][i][3] = 0;
				            				}
				            			}
				            		}
				            		// Each uncollected star the ball overlaps this step is marked
				            		// 0 and counted. starsCollected then feeds the goal test and
				            		// the remaining count drawn on screen.
				            		if(currentPackage == 2){
				            			for(int j=0; j<lvlData.starsPosition3[currentLevel].length; j++){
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
				            		// Overlapping the entry moves the ball straight to the exit
				            		// with its velocity unchanged. Packages 5 and 6 repeat this
				            		// test with their own arrays.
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
                    				
                    			// Spin follows horizontal speed in degrees per step and reverses
                    			// while gravity points up.
                    			if(gravity > 0)
                    				rotationAngle += ball.vx;
                    			else
                    				rotationAngle -= ball.vx;
                    				
                    			// The camera follows the ball every frame, even when it is at
                    			// rest.
                    			offsetX = width/2 - (int)ball.x;
                    			offsetY = height/2 - (int)ball.y;
	                    		}
	                    		break;
	                    	default:
	                    		break;
	            			}
	            			// Runs for every screen, and also on the frame a level is won, since
	            			// that break leaves only the switch.
	            			_panel.onDraw(c);
						}
					} finally {
						// lockCanvas can return null; onDraw skips a null canvas, and only a
						// locked canvas is posted.
						if (c != null) {
							_surfaceHolder.unlockCanvasAndPost(c);
						}
					}
				}
			}
		}
	}

	/**
	 * A surface view that renders the current screen. A separate MainThread drives the drawing.
	 * It turns touches into actions based on currentScreen, which runs 0 to 7 from
	 * main menu to rate-us dialog.
	 */
	// Main SurfaceView for drawing
	class Panel extends SurfaceView implements SurfaceHolder.Callback, SensorEventListener {//canvas View Class
		/**
		 * A new MainThread is made on each surface creation. It is null before the first one,
		 * which onTouchEvent checks.
		 */
		private MainThread _thread;
		/**
		 * Set when a down event is claimed by a control and cleared on ACTION_UP. While it is set,
		 * later checks in the same event and the move handler start or extend no stroke. Picking a
		 * ball sets it too, so that touch cannot draw on the play screen.
		 */
		private boolean buttonPressed = false;
		/**
		 * True only while a touch that began inside the joystick circle is held, so moves drag the
		 * knob.
		 */
		private boolean joystickPressed = false;
		private int eventX;
		private int eventY;
		private int canvasX;
		private int canvasY;
		private int computedXPos;
		private int computedYPos;
		/**
		 * Final and created once. The constructor registers the accelerometer listener, onResume
		 * registers it again and onPause removes it.
		 */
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
	        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
		}

	    public void zoomIn() {
	        if (currentZoomLevel <= maxZoomLevel) {
	            currentZoomLevel += 0.1f;
	        }
	    }
	    
	    public void zoomOut() {
	    	if (currentZoomLevel >= minZoomLevel) {
	    		currentZoomLevel -= 0.1f;
	    	}
	    }

    	/**
    	 * A Thread cannot be restarted, so each surface creation builds a fresh loop.
    	 */
    	public void startThread () {//thread related
    		_thread = new MainThread(getHolder(), this);
    		_thread.setRunning(true);
    		_thread.start();
    	}
    	
    	public void stopThread () {
    		// Only clears the run flag; surfaceDestroyed waits for the loop to end.
    		_thread.setRunning(false);
	    }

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
			// Blocks until the loop finishes its pass, so nothing draws to the destroyed surface.
			// An interrupt just repeats the join.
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
		public boolean onTouchEvent(MotionEvent event) {
			eventX = (int) event.getX();
			eventY = (int) event.getY();

			// Translate the touch from screen coordinates into the zoomed and scrolled canvas
			canvasX = (int) (width - width * currentZoomLevel) / 2 + (int) (offsetX * currentZoomLevel);
			canvasY = (int) (height - height * currentZoomLevel) / 2 + (int) (offsetY * currentZoomLevel);
			
			// This inverts onDraw's build-mode transform, a scale about the centre followed by a
			// pan. With width 480, zoom 0.5 and offsetX 100, canvasX is 120 + 50 = 170, so a touch
			// at x 270 lands at (270 - 170) / 0.5 = 200 on the level.
			computedXPos = (int) ((eventX - canvasX) / currentZoomLevel);
			computedYPos = (int) ((eventY - canvasY) / currentZoomLevel);
			
			if (_thread == null || _thread.getSurfaceHolder() == null){		
				return true;
			}
			// Holding the loop's lock keeps screen, stroke and ball changes from landing
			// mid-frame.
			synchronized (_thread.getSurfaceHolder()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){					
					switch(currentScreen){
					// Each title button is tested independently on the raw screen position; the
					// buttons do not overlap, so at most one fires.
					case TITLE_SCREEN: // main menu
						if(ge.isPointVsRectCollision(eventX, eventY, playButton.x, playButton.y, playButton.w, playButton.h)){
							currentScreen = PACKAGES_SCREEN;
							setAdPosition(currentScreen);
						}							
						if(ge.isPointVsRectCollision(eventX, eventY, rateUsButton.x, rateUsButton.y, rateUsButton.w, rateUsButton.h)){							
							rateUsAction();
						}
						if(ge.isPointVsRectCollision(eventX, eventY, moreButton.x, moreButton.y, moreButton.w, moreButton.h)){
							startActivity(new Intent(BallsRiderActivity.this, MoreApps.class));
						}
						if(ge.isPointVsRectCollision(eventX, eventY, creditsButton.x, creditsButton.y, creditsButton.w, creditsButton.h)){
							currentScreen = CREDITS_SCREEN;
							setAdPosition(currentScreen);
						}	
						if(ge.isPointVsRectCollision(eventX, eventY, preferencesButton.x, preferencesButton.y, preferencesButton.w, preferencesButton.h)){							
							startActivity(new Intent(BallsRiderActivity.this, AppPreferences.class));
						}		
						if(ge.isPointVsRectCollision(eventX, eventY, exitButton.x, exitButton.y, exitButton.w, exitButton.h)){
							alertDialog.show();
						}
						if(ge.isPointVsRectCollision(eventX, eventY, soundOn.x, soundOn.y, soundOn.w, soundOn.h)){
							if (music){
								music = false;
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
					case CREDITS_SCREEN: // credits
						// The text's y is its baseline, so the box starts one text height plus
						// half a unit above it and extends half a unit around. A 60 by 30 text at
						// (40, 400) with appUnit 24 covers x 28 to 112 and y 358 to 412.
						if(ge.isPointVsRectCollision(eventX, eventY, (backButton.x - appUnit / 2), (backButton.y - backButton.h - appUnit / 2), (backButton.w + appUnit), (backButton.h + appUnit))){
							goBack();
						}
						break;
					case PACKAGES_SCREEN: // package selection
						if(ge.isPointVsRectCollision(eventX, eventY, (backButton.x - appUnit / 2), (backButton.y - backButton.h - appUnit / 2), (backButton.w + appUnit), (backButton.h + appUnit))){
							goBack();
						}
						if(ge.isPointVsRectCollision(eventX, eventY, leftArrow.x, leftArrow.y, leftArrow.w, leftArrow.h)){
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
							// Only package index 5 is gated; it opens once threeBallsLevels
							// reaches the requirement, and otherwise shows the toast.
							if(currentPackage != 5 || threeBallsLevels >= threeBallsLevelsRequired){
								currentScreen = SELECT_LEVEL_SCREEN;
								setAdPosition(currentScreen);
							} else {
								Toast.makeText(BallsRiderActivity.this, "This package is locked.", Toast.LENGTH_SHORT).show();
							}							
						}						
						break;
					case SELECT_LEVEL_SCREEN: // level selection
						if(ge.isPointVsRectCollision(eventX, eventY, (backButton.x - appUnit / 2), (backButton.y - backButton.h - appUnit / 2), (backButton.w + appUnit), (backButton.h + appUnit))){
							goBack();
						}
						// The first tile containing the tap decides; a locked tile shows the toast
						// instead of opening.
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
					case CHOOSE_BALL_SCREEN: // ball selection
						if(ge.isPointVsRectCollision(eventX, eventY, (backButton.x - appUnit / 2), (backButton.y - backButton.h - appUnit / 2), (backButton.w + appUnit), (backButton.h + appUnit))){
							goBack();
						}
				    	if(ge.isPointVsRectCollision(eventX, eventY, chooseWoodBall.x, chooseWoodBall.y, chooseWoodBall.w, chooseWoodBall.h)){				    		
				    		buttonPressed = true;
				    		chooseBall(WOOD_BALL);
				    	}
				    	if(ge.isPointVsRectCollision(eventX, eventY, choosePaperBall.x, choosePaperBall.y, choosePaperBall.w, choosePaperBall.h)){				    		
				    		buttonPressed = true;
				    		chooseBall(PAPER_BALL);
				    	}	
				    	if(ge.isPointVsRectCollision(eventX, eventY, chooseSteelBall.x, chooseSteelBall.y, chooseSteelBall.w, chooseSteelBall.h)){				    		
				    		buttonPressed = true;
				    		chooseBall(STEEL_BALL);
				    	}				    	
						break;
					case PLAY_SCREEN: // gameplay; play state 0 is drawing, 1 is playing
						// Build-mode taps are claimed in a fixed order: play button, joystick,
						// help box, clear, undo, zoom in, zoom out. Only a tap none of them claims
						// starts a new stroke at the level coordinates. Starting play also
						// unfreezes the ball and clears collisionsBalance.
						if (playState == BUILD_MODE && ge.isPointVsRectCollision(eventX, eventY, playAction.x, playAction.y, playAction.w, playAction.h) && !buttonPressed){
							setPlayState(PLAY_MODE);
							ball.atRest = false;
							ball.collisionsBalance = 0;								
							buttonPressed = true;
						} else if (playState == PLAY_MODE && ge.isPointVsRectCollision(eventX, eventY, buildAction.x, buildAction.y, buildAction.w, buildAction.h) && !buttonPressed){
							setPlayState(BUILD_MODE);									
							buttonPressed = true;
						}
						if (playState == BUILD_MODE && !buttonPressed && 
								ge.isCircleVsCircleCollision(joystick.x, joystick.y, joystick.radius, eventX, eventY, 1)){
							joystick.updateJoystick(eventX, eventY);
							buttonPressed = true;
							joystickPressed = true;							
						} else if (playState == BUILD_MODE && !buttonPressed && showHelp){
							if(ge.isPointVsRectCollision(eventX, eventY, (int)helpWindow.bgRect.left, (int)helpWindow.bgRect.top,(int)helpWindow.bgRect.width(),(int)helpWindow.bgRect.height())){
								showHelp = false;
								buttonPressed = true;
							}
						}
						// In these packages a tap while playing flips the gravity
						if (playState == PLAY_MODE && (currentPackage == 1 || currentPackage == 4 || currentPackage == 5 || currentPackage == 6) && !buttonPressed){
							// A ball frozen at rest is released with vy set to twice the new
							// gravity, so it leaves the surface right away; gravity -0.5 gives vy
							// -1.
							buttonPressed = true;								
							gravity *= -1;
							if (ball.atRest){								
								ball.atRest = false;
								ball.consecutiveCollisions = 0;								
								ball.vy = gravity * 2;
							}							
						}
						if(playState == BUILD_MODE && !buttonPressed){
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
							// The stroke starts with one point, and ACTION_MOVE adds the rest.
							if (!buttonPressed){								
								drawingsPoints.add(new Vector<Point>());
								drawingsPoints.elementAt(drawingsPoints.size() - 1).add(new Point(computedXPos, computedYPos));
							}								
						}
						break;
					case WON_SCREEN: // level complete
						// buttonPressed stops a second button from firing on the same touch once
						// one has acted.
						if(ge.isPointVsRectCollision(eventX, eventY, LCgotoMenu.x, LCgotoMenu.y, LCgotoMenu.w, LCgotoMenu.h) && !buttonPressed){							
							goBack();
							buttonPressed = true;
						}
						if(ge.isPointVsRectCollision(eventX, eventY, LCReplay.x, LCReplay.y, LCReplay.w, LCReplay.h) && !buttonPressed){							
							setPlayState(BUILD_MODE);
							currentScreen = PLAY_SCREEN;
							buttonPressed = true;
							setAdPosition(currentScreen);							
						}
						if(ge.isPointVsRectCollision(eventX, eventY, LCReplayWithAnotherBall.x, LCReplayWithAnotherBall.y, LCReplayWithAnotherBall.w, LCReplayWithAnotherBall.h) && !buttonPressed){							
							setPlayState(BUILD_MODE);
							currentScreen = CHOOSE_BALL_SCREEN;
							buttonPressed = true;
							setAdPosition(currentScreen);							
						}
						// After level 17, play moves to level 0 of the next package on the
						// packages screen, or opens the more-apps activity from package 6.
						// Otherwise startLevel goes to ball choice for the next level.
						if(ge.isPointVsRectCollision(eventX, eventY, LCNext.x, LCNext.y, LCNext.w, LCNext.h) && !buttonPressed){							
							clearDrawings();
							if (currentLevel == 17){								
								if (currentPackage != 6){
									currentLevel = 0;
									currentPackage += 1;	
									currentScreen = PACKAGES_SCREEN;					
									setAdPosition(currentScreen);
								} else {
									startActivity(new Intent(BallsRiderActivity.this, MoreApps.class));
								}								
							} else {								
								setPlayState(BUILD_MODE);
								startLevel(currentLevel + 1);
							}							
							buttonPressed = true;
						}
						break;
					case RATE_US_SCREEN: // rate-us dialog
						// Both buttons lead to the won screen; only "rate now" records the rating
						// and opens the store.
						if(ge.isPointVsRectCollision(eventX, eventY, rateNowButton.x, rateNowButton.y, rateNowButton.w, rateNowButton.h)){
							rateUsAction();				
							currentScreen = WON_SCREEN;
							setAdPosition(currentScreen);
						}
						if(ge.isPointVsRectCollision(eventX, eventY, notYetButton.x, notYetButton.y, notYetButton.w, notYetButton.h)){
							currentScreen = WON_SCREEN;
							setAdPosition(currentScreen);
						}
						break;
					}
				}

				if (event.getAction() == MotionEvent.ACTION_MOVE){
					switch(currentScreen){
					case PLAY_SCREEN:
						if (playState == BUILD_MODE){
							if (joystickPressed){
								// Only a touch that began in the joystick keeps dragging the knob.
								joystick.updateJoystick(eventX, eventY);
							}
							if (drawingsPoints.size() > 0 && !buttonPressed){
								int dx = Math.abs(drawingsPoints.lastElement().lastElement().x-computedXPos);
								int dy = Math.abs(drawingsPoints.lastElement().lastElement().y-computedYPos);
								// A point is added only after the finger moves more than appUnit /
								// 2 in summed x and y distance on the level. For example, with
								// appUnit 20 that is more than 10 pixels at zoom 1.
								if(dx + dy > appUnit / 2){									
									drawingsPoints.lastElement().add(new Point(computedXPos, computedYPos));
								}
							}
						}
						break;
					}
				}

				if (event.getAction() == MotionEvent.ACTION_UP){
					buttonPressed = false;
					// Drop the last stroke if any of its segments touches the ball
					if (drawingsPoints.size() > 0 && playState == BUILD_MODE){
						// If any segment of the last stroke comes within contact distance of the
						// ball, meaning ballCollisionDistance is not -1, the whole stroke is
						// removed. A one-point stroke has no segments and is kept.
						for (int i = 1; i < drawingsPoints.elementAt(drawingsPoints.size() - 1).size(); i++){
							Dot startLinePoint = new Dot(drawingsPoints.lastElement().elementAt(i-1).x, drawingsPoints.lastElement().elementAt(i-1).y);
							Dot endLinePoint = new Dot(drawingsPoints.lastElement().elementAt(i).x, drawingsPoints.lastElement().elementAt(i).y);
							Dot closestPoint = ball.findClosestPoint(startLinePoint, endLinePoint);
							if (ge.ballCollisionDistance(new Dot(ball.x, ball.y), closestPoint, ball.r, strokeWidth/2) != -1.0){
								undoDrawing();
								Toast.makeText(BallsRiderActivity.this, "Unable to draw on the ball.", Toast.LENGTH_SHORT).show();
								break;
							}
						}
					}
					// The knob snaps back to centre on release, so joystick panning stops once the
					// finger lifts.
					if (controlPref == JOYSTICK){
						joystick.sx = joystick.x;
						joystick.sy = joystick.y;					
						joystickPressed = false;
					}					
				}
			}
			return true;
		}


/*
 * Sensor handling for the tilt-controlled play view, which moves the board
 * offsets, and the drawing of the stone frame around the play area.
 */
			@Override
			public void onAccuracyChanged( Sensor s, int i ) { }
			
			@Override
			public void onSensorChanged( SensorEvent event ) {
				// values[0] and values[1] are the device's x and y acceleration. updateOffsets
				// uses the first for vertical panning and the second for horizontal.
				if ( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ) {
					// Tilt control only when selected in the preferences
					if ( controlPref == ACCELEROMETER )
						updateOffsets( event.values[0], event.values[1] );
				}
			}
			
			/**
			 * Pans only in build mode on the play screen and ignores inputs within ±1. With x 3.7,
			 * appUnit 24 and sensitivity 8, offsetY moves 3 × 3 = 9. offsetX truncates the divisor
			 * result first, so sensitivity 5 steps y by 4.8 but x by 4. offsetY stays between -38
			 * units and height - 2 units, offsetX between -38 and 18 units.
			 */
			public void updateOffsets( float x, float y ) {
				if ( currentScreen == PLAY_SCREEN && playState == BUILD_MODE ) {
					// Register changes in sensor and update board coordinates
					if ( Math.abs( x ) > 1 ) {
						offsetY -= (int)x * (appUnit / sensitivityPref);
						if ( offsetY > height - appUnit*2 )
							offsetY = height - appUnit*2;
						if ( offsetY < -appUnit*38 )
							offsetY = -appUnit*38;
					}
					if ( Math.abs( y ) > 1 ) {
						offsetX -= (int)y * (int)(appUnit / sensitivityPref);
						if ( offsetX > appUnit*18  )
							offsetX = appUnit*18;
						if ( offsetX < -appUnit*38 )
							offsetX = -appUnit*38;
					}
				}
			}
			
			/**
			 * Draws the top and left pieces as loaded. scale(-1, 1) about the middle of the right
			 * spot flips the left bitmap into place there, and scale(1, -1) about the middle of
			 * the bottom spot does the same for the top. Each save/restore keeps one mirror from
			 * affecting the other draws.
			 */
			public void drawStoneFrame( Canvas c ) {
				// Draw stone frame; right and bottom sides are mirrored copies of left and top
				c.drawBitmap( stoneFrameTop.img, stoneFrameTop.x, stoneFrameTop.y, null );
				c.drawBitmap( stoneFrameLeft.img, stoneFrameLeft.x, stoneFrameLeft.y, null );
				c.save();
				c.scale( -1f, 1f, stoneFrameRight.x + (stoneFrameLeft.w/2), stoneFrameRight.y );
				c.drawBitmap( stoneFrameLeft.img, stoneFrameRight.x, stoneFrameRight.y, null );
				c.restore();
				c.save();
				c.scale( 1f, -1f, stoneFrameBottom.x, stoneFrameBottom.y + (stoneFrameTop.h/2) );
				c.drawBitmap( stoneFrameTop.img, stoneFrameBottom.x, stoneFrameBottom.y, null );
				c.restore();
			}

		/**
		 * Called by the game loop with the locked canvas, not by the view system. It clears to
		 * black and paints only the current screen, restyling the shared paints before each use.
		 */
		@Override
		public void onDraw(Canvas canvas) {
			if (canvas != null) {//only if canvas exist
			
			canvas.drawColor(Color.BLACK);
			
			switch (currentScreen) {
			case TITLE_SCREEN:
				//titlescreen code
				canvas.drawBitmap(woodBg.img, woodBg.x, woodBg.y, paint);
				// The second copy starts at x = woodBg.w, filling the right half of the screen.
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
			case CREDITS_SCREEN:
				//credits screen code
				canvas.drawBitmap(woodBg.img, woodBg.x, woodBg.y, paint);
				canvas.drawBitmap(woodBg.img, woodBg.w, woodBg.y, paint);
				canvas.drawBitmap(menuFrame.img, menuFrame.x, menuFrame.y, paint);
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
			case PACKAGES_SCREEN:
				//packages screen code
				canvas.drawBitmap(woodBg.img, woodBg.x, woodBg.y, paint);
				canvas.drawBitmap(woodBg.img, woodBg.w, woodBg.y, paint);
				oneLinePaint.setTextSize(packagesTitle.fontSize);
				oneLinePaint.setColor(packagesTitle.fontColor);
				canvas.drawText(packagesTitle.text, packagesTitle.x, packagesTitle.y, oneLinePaint);
				oneLinePaint.setTextSize(backButton.fontSize);
				oneLinePaint.setColor(backButton.fontColor);
				canvas.drawText(backButton.text, backButton.x, backButton.y, oneLinePaint);

				// A locked package index 5 shows the empty frame and centred secret texts in place
				// of the coloured card and feature icons. The two rating hints appear only if the
				// player has not rated.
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
					if ( hasRatedUs == 0) {
						oneLinePaint.setTextSize(secretTexts[4].fontSize);
						oneLinePaint.setColor(secretTexts[4].fontColor);
						canvas.drawText(secretTexts[4].text, secretTexts[4].x, secretTexts[4].y, oneLinePaint);
						canvas.drawText(secretTexts[5].text, secretTexts[5].x, secretTexts[5].y, oneLinePaint);
					}
					oneLinePaint.setTextAlign(Paint.Align.LEFT);
				} else {
				paint.setColor(bgColors[currentPackage]);					//pack bg
				canvas.drawRoundRect(packBg, appUnit, appUnit, paint);
				
				paint.setColor(Color.WHITE);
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
				if (currentPackage == 0) {
					oneLinePaint.setTextSize(classicPack.fontSize);
					oneLinePaint.setColor(classicPack.fontColor);
					canvas.drawText(classicPack.text, classicPack.x, classicPack.y, oneLinePaint);
				}
				
				// The arrows appear only where the touch handler would move, matching its bounds
				// of 0 and packagesList.length - 1.
				if (currentPackage > 0) {
					canvas.drawBitmap(leftArrow.img, leftArrow.x, leftArrow.y, paint);
				}
				if (currentPackage < 6) {
					canvas.drawBitmap(rightArrow.img, rightArrow.x, rightArrow.y, paint);
				}
				
				break;
			case SELECT_LEVEL_SCREEN:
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

				for (int i = 0; i < 18; i++) {
					if (levelStats[currentPackage][i][3] == 1) {
						canvas.drawBitmap(selectLevelActive.img, levels[i].x, levels[i].y, paint);
					} else {
						canvas.drawBitmap(selectLevelInactive.img, levels[i].x, levels[i].y, paint);
					}
					if (levelStats[currentPackage][i][0] == 1) {
						// The three marks sit side by side, raised from the tile bottom by 1.2
						// mark heights; a won ball shows its mark, otherwise an empty slot.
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
					// Centre-aligned paint puts the number's baseline at the tile's middle.
					canvas.drawText(Integer.toString(i+1), levels[i].x+selectLevelActive.w/2, levels[i].y+selectLevelActive.h/2, levelNumPaint);
				}
				break;
			case CHOOSE_BALL_SCREEN:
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
				// A mark at a ball's middle shows which balls have already won this level.
				if (levelStats[currentPackage][currentLevel][0] == 1) {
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
				
				// The three labels share size and colour, so one paint setup serves all of them.
				oneLinePaint.setTextSize(chooseWoodBallText.fontSize);
				oneLinePaint.setColor(chooseWoodBallText.fontColor);
				canvas.drawText(chooseWoodBallText.text, chooseWoodBallText.x, chooseWoodBallText.y, oneLinePaint);
				canvas.drawText(choosePaperBallText.text, choosePaperBallText.x, choosePaperBallText.y, oneLinePaint);
				canvas.drawText(chooseSteelBallText.text, chooseSteelBallText.x, chooseSteelBallText.y, oneLinePaint);
				
				break;
			case PLAY_SCREEN:
				//play level code
				canvas.drawColor(0xFF799221);//background color
				
				canvas.save();	
			// Build mode zooms about the centre and pans; play mode only pans, so the ball drawn
			// later at the screen centre lines up with the level unscaled.
			if (playState == BUILD_MODE) {
				canvas.scale(currentZoomLevel, currentZoomLevel, width/2, height/2);
				canvas.translate(offsetX, offsetY);
			} else {
				canvas.translate(offsetX, offsetY);
			}
			
				paint.setColor(bgColors[currentPackage]);
				// Fills the 40 by 40 unit field in the package colour; the frame and lines go on
				// top in that order.
				canvas.drawRect(0, 0, appUnit*40, appUnit*40, paint);
				paint.setColor(Color.WHITE);
				canvas.drawPath(strangeLineOne, strangeLinePaint);
				canvas.drawPath(strangeLineTwo, strangeLinePaint);
				canvas.drawPath(strangeLineThree, strangeLinePaint);
				canvas.drawPath(strangeLineFour, strangeLinePaint);
				
				drawStoneFrame(canvas);
				
					
					for (int i = 0; i < levelDrawingsPath.elementAt(currentPackage).elementAt(currentLevel).size(); i++) {
						canvas.drawPath(levelDrawingsPath.elementAt(currentPackage).elementAt(currentLevel).elementAt(i), levelPathPaint);
					}
					
					for (int i = 0; i < drawingsPoints.size(); i++) {
							try {
								if (drawingsPoints.elementAt(i).size() > 1) {
									for (int j = 0; j < drawingsPoints.elementAt(i).size()-1; j++) {
										canvas.drawLine(drawingsPoints.elementAt(i).elementAt(j).x, drawingsPoints.elementAt(i).elementAt(j).y, drawingsPoints.elementAt(i).elementAt(j+1).x, drawingsPoints.elementAt(i).elementAt(j+1).y, drawingsPathPaint);
									}
								}
							} catch (ArrayIndexOutOfBoundsException e) {
							}
					}
				
				// Consumed power-ups are drawn at alpha 125 until they respawn, then paint's alpha
				// goes back to 255. Each image is chosen by its type in field 2.
				for (int i = 0; i < lvlData.levelPowerUps[currentPackage][currentLevel].length; i++) {
					if (lvlData.levelPowerUps[currentPackage][currentLevel][i][3] == 1) {
						canvas.drawBitmap(powerUpImgs[lvlData.levelPowerUps[currentPackage][currentLevel][i][2]].img , lvlData.levelPowerUps[currentPackage][currentLevel][i][0]-powerUpImgs[0].w/2, lvlData.levelPowerUps[currentPackage][currentLevel][i][1]-powerUpImgs[0].h/2, paint);
					} else {
						paint.setAlpha(125);
						canvas.drawBitmap(powerUpImgs[lvlData.levelPowerUps[currentPackage][currentLevel][i][2]].img , lvlData.levelPowerUps[currentPackage][currentLevel][i][0]-powerUpImgs[0].w/2, lvlData.levelPowerUps[currentPackage][currentLevel][i][1]-powerUpImgs[0].h/2, paint);
						paint.setAlpha(255);
					}
				}
				
				// In build mode the ball sits at its start point in level coordinates. In play
				// mode it is drawn later at the screen centre with rotation instead.
				if (playState == BUILD_MODE) {
					canvas.drawBitmap(playBall[currentBall].img, ball.x-ball.r, ball.y-ball.r, paint);
				}
					canvas.drawBitmap(goalImg.img, lvlData.levelEndPoints[currentPackage][currentLevel][0]-goalImg.w/2, lvlData.levelEndPoints[currentPackage][currentLevel][1]-goalImg.h/2, paint);
					
					if (currentPackage == 2) {
						for (int i = 0; i < lvlData.starsPosition3[currentLevel].length; i++) {
							if (lvlData.starsPosition3[currentLevel][i][2] == 1) {
								canvas.drawBitmap(starImg.img, lvlData.starsPosition3[currentLevel][i][0]-starImg.w/2, lvlData.starsPosition3[currentLevel][i][1]-starImg.h/2, paint);
							}
						}
					}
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

				// Everything after this is in screen coordinates: buttons, help, joystick,
				// counters and the play-mode ball.
				canvas.restore();
				
				if (playState == BUILD_MODE) {
					canvas.drawBitmap(zoomIn.img, zoomIn.x, zoomIn.y, paint);
					canvas.drawBitmap(zoomOut.img, zoomOut.x, zoomOut.y, paint);
					canvas.drawBitmap(undoAction.img, undoAction.x, undoAction.y, paint);
					canvas.drawBitmap(clearAction.img, clearAction.x, clearAction.y, paint);
					canvas.drawBitmap(playAction.img, playAction.x, playAction.y, paint);
					if (showHelp) {
						// The close circle sits half a unit inside the box's top-right corner.
						canvas.drawRoundRect(helpWindow.bgRect, appUnit/2, appUnit/2, helpRectPaint);
						paint.setColor(0xFF009933);
						canvas.drawCircle(helpWindow.bgRect.right-appUnit/2,helpWindow.bgRect.top+appUnit/2,appUnit/2, paint);
						paint.setTextSize((int)(appUnit * 0.6));
						paint.setTextAlign(Paint.Align.CENTER);
						paint.setColor(Color.WHITE);
						canvas.drawText("x", helpWindow.bgRect.right-appUnit/2, helpWindow.bgRect.top+(int)(appUnit * 0.7), paint);
						paint.setTextAlign(Paint.Align.LEFT);
						
						canvas.save();
						// messageLayout draws from the origin, so this translate places it. The x
						// offset is measured from the screen edge, not from bgRect.left.
						canvas.translate(appUnit/2, helpWindow.bgRect.top+appUnit/3);
						helpWindow.messageLayout.draw(canvas);
						canvas.restore();
					}
					
					// The joystick is drawn only under joystick control.
					if ( controlPref == JOYSTICK) {
						canvas.drawCircle(joystick.x, joystick.y, joystick.radius, joystick.bigCirclePaint);
						canvas.drawCircle(joystick.sx, joystick.sy, joystick.sRadius, joystick.smallCirclePaint);
					}
				} else {
					canvas.drawBitmap(buildAction.img, buildAction.x, buildAction.y, paint);
				}
					// Shows stars still to collect, the level's total minus starsCollected.
					if (currentPackage == 2 || currentPackage == 4 || currentPackage == 5) {
						canvas.drawBitmap(starsToCollectImg.img, starsToCollectImg.x, starsToCollectImg.y, paint);
						oneLinePaint.setTextSize(starsToCollect.fontSize);
						oneLinePaint.setColor(starsToCollect.fontColor);
						switch (currentPackage) {
						case 2:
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
				// In play mode the camera keeps the ball at the screen centre. The aura ring is r
				// + r/8, so r 17 gives 19, and the paper ball has none; the image is rotated about
				// the centre by rotationAngle.
				if (playState == PLAY_MODE) {
					if (currentBall != PAPER_BALL) {
						paint.setColor(ballAura[currentBall]);
						canvas.drawCircle(width/2, height/2, ball.r+ball.r/8, paint);
						paint.setColor(Color.WHITE);
					}
					canvas.save();
					canvas.rotate(rotationAngle, width/2, height/2);
					canvas.drawBitmap(playBall[currentBall].img, width/2-ball.r, height/2-ball.r, paint);
					canvas.restore();
					// Gravity packages show the arrow matching the current sign of gravity.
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
			case WON_SCREEN:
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
				// The last level of the last package shows LCMore in LCNext's spot, matching the
				// touch handler's more-apps branch.
				if (currentPackage == 6 && currentLevel == 17) {
					canvas.drawBitmap(LCMore.img, LCMore.x, LCMore.y, paint); //more!
				} else {
					canvas.drawBitmap(LCNext.img, LCNext.x, LCNext.y, paint); //next level img
				}
				break;
			case RATE_US_SCREEN:
				//rate us screen
				canvas.drawBitmap(woodBg.img, woodBg.x, woodBg.y, paint);
				canvas.drawBitmap(woodBg.img, woodBg.w, woodBg.y, paint);
				canvas.drawBitmap(packFrameEmpty.img, packFrameEmpty.x, packFrameEmpty.y, paint);
				canvas.drawBitmap(rateNowButton.img, rateNowButton.x, rateNowButton.y, paint);
				canvas.drawBitmap(notYetButton.img, notYetButton.x, notYetButton.y, paint);
				
				// The rate texts use x = width / 2 with centre alignment; left alignment is
				// restored right after.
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
	}
}
