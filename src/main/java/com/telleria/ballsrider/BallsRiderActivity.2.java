package com.telleria.ballsrider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.view.Display;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.google.ads.AdListener;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.util.Vector;

public class BallsRiderActivity extends Activity implements AdListener, SharedPreferences.OnSharedPreferenceChangeListener {

	private static Display display;
	private static int width, height, appUnit;
	static SharedPreferences prefs;
	public static SharedPreferences sharedPref;

	private Panel panel;
	private GameEngine ge;
	private DBAdapter db;
	private Util util;
	private PowerManager.WakeLock wl;
	private OneLineText classicPack, selectLevelTitle, creditsTitle, musicCredit, packagesTitle, playLevelText, levelCompleteText,
		chooseBallTitle, chooseBallLevel, chooseWoodBallText, chooseSteelBallText, choosePaperBallText, backButton, starsToCollect;
	private OneLineText[] rateUsTexts, secretTexts;
	private Img menuFrame, exitButton, playButton, woodBg, titleImg, emptySlot, woodSlot, steelSlot, paperSlot, moreButton, packImg, selectLevelInactive,
		soundOn, soundOff, creditsButton, preferencesButton, selectLevelActive, choosePaperBall, chooseSteelBall, chooseWoodBall,
		buildAction, playAction, undoAction, clearAction, packFrameEmpty, rightArrow, leftArrow, gravityOn, teleportOn, starsOn, okImg,
		arrowUp, arrowDown, LCgotoMenu, LCReplay, LCReplayWithAnotherBall, LCNext, LCMore,
		rateNowButton, notYetButton, teleportStart, teleportDestination, starImg, goalImg, starsToCollectImg, zoomIn, zoomOut,
		rateUsButton, stoneFrameTop, stoneFrameLeft;
	private Img[] playBall, powerUpImgs;
	private Ball ball;
	private Joystick joystick;
	private Typeface mFace;
	private Paint paint, drawingsPathPaint, helpRectP, strangeLinePaint;
	private TextPaint helpTextP;
	private RectF packBg;
	private AlertDialog.Builder alert;
	private AlertDialog alertDialog;
	private AdView adView;
	private LinearLayout linearLayout;
	private PromoAlert promoAlert;
	private String pack7Pref;
	private int adPositions[][] = new int[7][];
	private Paint oneLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int currentScreen = 0;
	private SoundPool soundPool;
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private boolean music = true;
	private int threeBallsLevels, threeBallsLevelsRequired, hasRatedUs;
	private SelectLevelItem[] levels;
	private Dot stoneFrameRight, stoneFrameBottom;
	private Paint levelNumPaint;
	private int[][] bordersArrayUnits, bordersArray;
	private int[] ballsSoundIds;
	private int teleportSoundId, victorySoundId, starSoundId;
	private Vector<Vector<Vector<Path>>> levelDrawingsPath;
	private Paint levelPathPaint;
	private Path borders, strangeLineOne, strangeLineTwo, strangeLineThree, strangeLineFour;
	private int strokeWidth;
	private float gravity;
	private Levels lvlData;

	// A single line of text with its measured bounds.
	class OneLineText {

		// Constructor.
		public OneLineText(String text, int x, int y, int fontSize, int fontColor)
		{
			this.text = text;
			this.x = x;
			this.y = y;
			this.fontSize = fontSize;
			this.fontColor = fontColor;
			this.textBounds = new Rect();

			// The shared oneLinePaint is resized for every text, so w and h are tight glyph bounds
			// measured with whatever typeface it holds at construction time; every OneLineText
			// must be built after the typeface is set.
			oneLinePaint.setTextSize(fontSize);
			oneLinePaint.getTextBounds(text, 0, text.length(), textBounds);
			this.w = textBounds.width();
			this.h = textBounds.height();
		}

		String text;
		int x, y, fontSize, fontColor;
		Rect textBounds;
		int w, h;
	}

	// One level button on the level select page.
	class SelectLevelItem {

		// Constructor.
		public SelectLevelItem(int num, int x, int y) {
			this.num = num;
			this.x = x;
			this.y = y;
			this.w = (int)(appUnit * 2.25);
			this.h = (int)(appUnit * 2.25);
		}

		int num, x, y, w, h;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Feature 1 is FEATURE_NO_TITLE; it has to be requested before setContentView, which runs
		// last.
		requestWindowFeature(1);
		// 1024 is FLAG_FULLSCREEN, passed as both the flags and the mask.
		getWindow().setFlags(1024, 1024);
		PowerManager pm = (PowerManager) getSystemService("power");
		// 26 is FULL_WAKE_LOCK, which keeps the screen and keyboard lights on.
		wl = pm.newWakeLock(26, "DoNotDimScreen");

		// Open the database, creating it first if needed.
		db = new DBAdapter(this);
		try {
			// An IOException here is ignored and the database is opened anyway.
			db.createDataBase();
		} catch (IOException e) {}
		db.openDataBase();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The listener is registered before updatePreferences, so changes made from then on are
		// also delivered to it.
		prefs.registerOnSharedPreferenceChangeListener(this);
		updatePreferences();
		sharedPref = getPreferences(0);
		util = new Util(sharedPref);
		// The default is a string of underscore-separated groups of four comma-separated zeros.
		pack7Pref = util.getString("pack7Pref",
				"0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0_0,0,0,0");
		// Stream 3 is STREAM_MUSIC, so the volume keys control game audio.
		setVolumeControlStream(3);

		display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		ge = new GameEngine();
		// All sizes are derived from this unit.
		appUnit = width / 20;
		panel = new Panel(this);
		mFace = Typeface.createFromAsset(getAssets(), "fonts/futurism.ttf");
		// This must run before the first OneLineText is built, or those texts are measured with
		// the default typeface.
		oneLinePaint.setTypeface(mFace);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setTextSize(22.0F);
		paint.setColor(-6697729);

		menuFrame = new Img(this, "select_level_frame.png", appUnit * 19);
		// The frame is centred on the screen; the other menu screens are laid out relative to it.
		menuFrame.x = (width - menuFrame.w) / 2;
		menuFrame.y = (height - menuFrame.h) / 2;
		backButton = new OneLineText("Back", menuFrame.x + (int)(appUnit * 0.5),
				menuFrame.y + menuFrame.h - (int)(appUnit * 1.0), (int)(appUnit * 1.5), -7098831);
		woodBg = new Img(this, "wood_bg.png", width / 2);

		// Background music.
		try {
			AssetFileDescriptor descriptor = getAssets().openFd("landformationmusic.ogg");
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			mediaPlayer.prepare();
			mediaPlayer.setLooping(true);
		} catch (IOException e) {
			// A null player marks music as unavailable; later uses of mediaPlayer must check for
			// null.
			mediaPlayer = null;
		}

		// Sound effects.
		soundPool = new SoundPool(8, 3, 0);
		// All loads share one try, so if one asset fails to open, the ids after it keep their
		// default of 0.
		try {
			AssetManager assetManager = getAssets();
			AssetFileDescriptor descriptor = assetManager.openFd("woodeffect.ogg");
			ballsSoundIds[0] = soundPool.load(descriptor, 1);
			descriptor = assetManager.openFd("papereffect.ogg");
			ballsSoundIds[1] = soundPool.load(descriptor, 1);
			descriptor = assetManager.openFd("steeleffect.ogg");
			ballsSoundIds[2] = soundPool.load(descriptor, 1);
			descriptor = assetManager.openFd("stareffect.ogg");
			starSoundId = soundPool.load(descriptor, 1);
			descriptor = assetManager.openFd("teleporteffect.ogg");
			teleportSoundId = soundPool.load(descriptor, 1);
			descriptor = assetManager.openFd("victoryeffect.ogg");
			victorySoundId = soundPool.load(descriptor, 1);
		} catch (IOException e) {}

		Cursor musicRow = db.getRecord("settings", 1L, new String[]{"_id", "name", "value"});
		// Row 1 of settings holds the music flag; a stored 0 turns music off, and any other value
		// leaves it on.
		if (musicRow.getInt(musicRow.getColumnIndex("value")) == 0) {
			music = false;
		}
		Cursor rateRow = db.getRecord("settings", 2L, new String[]{"_id", "name", "value"});
		// Row 2 holds the rated flag; only a stored 1 sets hasRatedUs.
		if (rateRow.getInt(rateRow.getColumnIndex("value")) == 1) {
			hasRatedUs = 1;
		}

		// With a 480 px tall screen and appUnit 40: 480 * 0.15625 = 75, plus 6 gives 81, so bottom
		// ads start at y = 399.
		int adBottomY = height - ((int)(height * 0.15625) + appUnit / 6);
		// Entry 0 puts the banner 10 units above the top edge. Entries 2, 3, 5 and 6 use width -
		// height, which is positive only in landscape, e.g. 800 - 480 = 320.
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
		soundOn.x = exitButton.x - (soundOn.h + appUnit / 2);
		soundOn.y = height - (soundOn.h + appUnit / 3);
		soundOff = new Img(this, "sound_off.png", (int)(appUnit * 1.4));
		soundOff.x = exitButton.x - (soundOn.h + appUnit / 2);
		soundOff.y = height - (soundOff.h + appUnit / 3);
		preferencesButton = new Img(this, "preferences.png", (int)(appUnit * 1.4));
		preferencesButton.x = soundOn.x - (soundOn.h + appUnit / 2);
		preferencesButton.y = height - (soundOn.h + appUnit / 3);

		alert = new AlertDialog.Builder(this);
		alertDialog = alert.create();
		setUpTheAlert();
		promoAlert = new PromoAlert(this);

		// Credits screen.
		creditsTitle = new OneLineText("Credits", 0, menuFrame.y + (int)(appUnit * 1.5), (int)(appUnit * 1.5), -7098831);
		creditsTitle.x = (width - creditsTitle.w) / 2;
		musicCredit = new OneLineText("Music: tunes.example", 0, menuFrame.y + appUnit * 4, (int)(appUnit * 1.0), -3355444);
		musicCredit.x = (width - musicCredit.w) / 2;

		// Packages screen.
		packagesTitle = new OneLineText("Packages", 0, (int)(appUnit * 1.5), appUnit * 2, -7098831);
		packagesTitle.x = (width - packagesTitle.w) / 2;
		packImg = new Img(this, "select_package_frame.png", appUnit * 10);
		packImg.x = (width - packImg.w) / 2;
		packImg.y = (height - packImg.h) / 2;
		classicPack = new OneLineText("Classic", 0, packImg.y + appUnit * 5, (int)(appUnit * 1.5), -7098831);
		classicPack.x = (width - classicPack.w) / 2;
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
		leftArrow = new Img(this, "left_arrow.png", appUnit * 2);
		leftArrow.x = packImg.x - (int)(leftArrow.w + appUnit * 1.5);
		leftArrow.y = (height - leftArrow.h) / 2;
		rightArrow = new Img(this, "right_arrow.png", appUnit * 2);
		rightArrow.x = packImg.x + packImg.w + (int)(appUnit * 1.5);
		rightArrow.y = (height - rightArrow.h) / 2;

		// Texts of the hidden package.
		threeBallsLevelsRequired -= hasRatedUs * 18;
		// x is the screen centre, not a left edge.
		secretTexts[0] = new OneLineText("This package is hidden.", width / 2, 0, (int)(appUnit * 0.75), -7098831);
		// Each line sits its own height plus a gap below the previous one.
		secretTexts[0].y = packImg.y + secretTexts[0].h + appUnit;
		secretTexts[1] = new OneLineText("Complete " + Integer.toString(threeBallsLevelsRequired) + " levels with ",
				width / 2, 0, (int)(appUnit * 0.75), -7098831);
		secretTexts[1].y = secretTexts[0].y + secretTexts[1].h + appUnit / 4;
		secretTexts[2] = new OneLineText("all 3 balls to unlock it.", width / 2, 0, (int)(appUnit * 0.75), -7098831);
		secretTexts[2].y = secretTexts[1].y + secretTexts[2].h + appUnit / 4;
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
				// Six 2.25-unit items leave the rest of the frame width to seven equal gaps:
				// before, between and after. With appUnit 40 the frame is 760 px, the items use
				// 540 px and each gap is about 31 px.
				int itemX = menuFrame.x + (int)(appUnit * j * 2.25
						+ (j + 1) * ((menuFrame.w - appUnit * 2.25 * 6.0) / 7.0));
				// Rows are 2.5 units apart and items 2.25 tall, leaving a quarter-unit gap; the
				// first row starts 2.5 units below the frame top.
				int itemY = menuFrame.y + (int)(appUnit * i * 2.5 + appUnit * 2.5);
				// Item numbers run 0 to 17 row by row, matching the index into levels.
				levels[i * 6 + j] = new SelectLevelItem(i * 6 + j, itemX, itemY);
			}
		}
		levelNumPaint.setTypeface(mFace);
		levelNumPaint.setTextAlign(Paint.Align.CENTER);
		levelNumPaint.setTextSize((int)(appUnit * 1.2));
		levelNumPaint.setColor(-1);

		// Choose ball screen.
		chooseBallTitle = new OneLineText("Choose Ball", 0, menuFrame.y + (int)(appUnit * 1.5), appUnit * 2, -7098831);
		chooseBallTitle.x = (width - chooseBallTitle.w) / 2;
		chooseBallLevel = new OneLineText("Level 3x01", 0, chooseBallTitle.y + appUnit, (int)(appUnit * 1.5), -7098831);
		chooseBallLevel.x = (width - chooseBallLevel.w) / 2;
		chooseWoodBall = new Img(this, "wood_big.png", appUnit * 4);
		chooseWoodBall.x = appUnit * 2;
		chooseWoodBall.y = chooseBallLevel.y + appUnit * 2;
		chooseWoodBallText = new OneLineText("Wood", 0, chooseWoodBall.y + chooseWoodBall.h + appUnit, appUnit, -1);
		chooseWoodBallText.x = chooseWoodBall.x + chooseWoodBall.w / 2 - chooseWoodBallText.w / 2;
		choosePaperBall = new Img(this, "paper_big.png", appUnit * 4);
		choosePaperBall.x = appUnit * 8;
		choosePaperBall.y = chooseBallLevel.y + appUnit * 2;
		choosePaperBallText = new OneLineText("Paper", 0, choosePaperBall.y + choosePaperBall.h + appUnit, appUnit, -1);
		choosePaperBallText.x = choosePaperBall.x + choosePaperBall.w / 2 - choosePaperBallText.w / 2;
		chooseSteelBall = new Img(this, "steel_big.png", appUnit * 4);
		chooseSteelBall.x = appUnit * 14;
		chooseSteelBall.y = chooseBallLevel.y + appUnit * 2;
		chooseSteelBallText = new OneLineText("Steel", 0, chooseSteelBall.y + chooseSteelBall.h + appUnit, appUnit, -1);
		chooseSteelBallText.x = chooseSteelBall.x + chooseSteelBall.w / 2 - chooseSteelBallText.w / 2;
		okImg = new Img(this, "ok.png", appUnit * 2);
		okImg.y = chooseWoodBall.y + chooseWoodBall.h - okImg.h;

		// Play screen.
		joystick = new Joystick();
		strokeWidth = appUnit / 2;
		playLevelText = new OneLineText("Level 3x01", 0, appUnit * 4, (int)(appUnit * 1.5), 1728053247);
		playLevelText.x = (width - playLevelText.w) / 2;
		levelPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		levelPathPaint.setColor(-1);
		levelPathPaint.setAntiAlias(true);
		levelPathPaint.setDither(true);
		levelPathPaint.setStyle(Paint.Style.STROKE);
		levelPathPaint.setStrokeJoin(Paint.Join.ROUND);
		levelPathPaint.setStrokeCap(Paint.Cap.ROUND);
		levelPathPaint.setStrokeWidth(strokeWidth);
		// The copy takes the stroke style and width already set above; only the colour differs, so
		// the source paint must be configured first.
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
		// The floor is cast to int before multiplying, so every y lands on a whole unit: 6 to 10
		// units for this line, 14 to 18, 22 to 26 and 30 to 34 for the others. Points step 5 units
		// in x across the 40-unit play field.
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
		for (i = 0; i < bordersArrayUnits.length; i++) {
			// Each row gets the full length of its unit row, but only the first two values are
			// scaled.
			bordersArray[i] = new int[bordersArrayUnits[i].length];
			bordersArray[i][0] = bordersArrayUnits[i][0] * appUnit;
			bordersArray[i][1] = bordersArrayUnits[i][1] * appUnit;
		}
		for (i = 0; i < bordersArray.length; i++) {
			// The first point starts the path and each later one adds a segment. The path stays
			// open unless the last point repeats the first.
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
						// The level coordinates are scaled in place, so the unit values are lost
						// afterwards and this scaling must run only once per Levels object; a
						// second pass would multiply by appUnit again.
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
		for (i = 0; i < lvlData.levelPowerUps.length; i++) {
			for (int j = 0; j < lvlData.levelPowerUps[i].length; j++) {
				for (int k = 0; k < lvlData.levelPowerUps[i][j].length; k++) {
					lvlData.levelPowerUps[i][j][k][0] *= appUnit;
					lvlData.levelPowerUps[i][j][k][1] *= appUnit;
				}
			}
		}
		// All four values of each teleport row are coordinates, so all four are scaled.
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
		// The frame is 8.333% wider than the 40-unit field and centred on it. With appUnit 40 it
		// is 1733 px wide, so x = -66. The y offset uses the same width overhang, so the top and
		// side overhangs match.
		stoneFrameTop.x = -(stoneFrameTop.w - appUnit * 40) / 2;
		stoneFrameTop.y = -(stoneFrameTop.w - appUnit * 40) / 2;
		stoneFrameLeft = new Img(this, "stone_frame_left.png", stoneFrameTop.h);
		stoneFrameLeft.x = stoneFrameTop.x;
		stoneFrameLeft.y = stoneFrameTop.y;
		// The right and bottom edges are placed as points only: the right one sits the left
		// strip's width in from the top image's right end, and the bottom one ends level with the
		// left strip's lower end.
		stoneFrameRight = new Dot((float)(stoneFrameTop.x + stoneFrameTop.w - stoneFrameLeft.w), (float)stoneFrameTop.y);
		stoneFrameBottom = new Dot((float)stoneFrameTop.x, stoneFrameRight.y + stoneFrameLeft.h - stoneFrameTop.h);

		playBall[0] = new Img(this, "wood.png", (int)(appUnit * 1.4));
		playBall[1] = new Img(this, "paper.png", (int)(appUnit * 1.4));
		playBall[2] = new Img(this, "steel.png", (int)(appUnit * 1.4));
		starImg = new Img(this, "star.png", (int)(appUnit * 1.4));
		teleportStart = new Img(this, "portal_entry.png", (int)(appUnit * 1.4));
		teleportDestination = new Img(this, "portal_exit.png", (int)(appUnit * 1.4));
		powerUpImgs[0] = new Img(this, "power_0.png", (int)(appUnit * 1.4));
		powerUpImgs[1] = new Img(this, "power_1.png", (int)(appUnit * 1.4));
		powerUpImgs[2] = new Img(this, "power_2.png", (int)(appUnit * 1.4));
		powerUpImgs[3] = new Img(this, "power_3.png", (int)(appUnit * 1.4));
		// The ball radius is half the drawn ball image width.
		ball = new Ball(100, 100, playBall[0].w / 2);

		helpTextP = new TextPaint();
		helpTextP.setColor(-855638017);
		helpTextP.setAntiAlias(true);
		helpTextP.setTextSize((int)(appUnit * 0.7));
		helpTextP.setTypeface(mFace);
		helpRectP = new Paint(Paint.ANTI_ALIAS_FLAG);
		helpRectP.setColor(-1721303194);

		// Action buttons at the bottom right.
		undoAction = new Img(this, "undo_action.png", (int)(appUnit * 1.8));
		// Buttons sit 2.2 units apart and are 1.8 units wide, leaving a 0.4-unit gap.
		undoAction.x = width - (int)(appUnit * 6.6);
		undoAction.y = height - (int)(appUnit * 2.2);
		clearAction = new Img(this, "clear_action.png", (int)(appUnit * 1.8));
		clearAction.x = width - (int)(appUnit * 4.4);
		clearAction.y = height - (int)(appUnit * 2.2);
		playAction = new Img(this, "play_action.png", (int)(appUnit * 1.8));
		playAction.x = width - (int)(appUnit * 2.2);
		playAction.y = height - (int)(appUnit * 2.2);
		// The build and play buttons share the same spot.
		buildAction = new Img(this, "build_action.png", (int)(appUnit * 1.8));
		buildAction.x = width - (int)(appUnit * 2.2);
		buildAction.y = height - (int)(appUnit * 2.2);
		zoomIn = new Img(this, "zoom_in_button.png", (int)(appUnit * 1.8));
		zoomIn.x = width - (int)(appUnit * 8.8);
		zoomIn.y = height - (int)(appUnit * 2.2);
		zoomOut = new Img(this, "zoom_out_button.png", (int)(appUnit * 1.8));
		zoomOut.x = width - (int)(appUnit * 11.0);
		zoomOut.y = height - (int)(appUnit * 2.2);
		arrowUp = new Img(this, "arrow_up.png", appUnit * 4);
		arrowUp.x = appUnit;
		arrowUp.y = (height - arrowUp.h) / 2;
		// The up and down arrows share the same spot.
		arrowDown = new Img(this, "arrow_down.png", appUnit * 4);
		arrowDown.x = appUnit;
		arrowDown.y = (height - arrowDown.h) / 2;
		// Float division keeps the fraction: appUnit 40 gives about 0.556.
		gravity = appUnit / 72.0F;

		// Level complete screen.
		levelCompleteText = new OneLineText("Level Complete!", 0, menuFrame.y + (int)(appUnit * 1.5), appUnit * 2, -7098831);
		levelCompleteText.x = (width - levelCompleteText.w) / 2;
		LCgotoMenu = new Img(this, "LCgotoMenu.png", appUnit * 4);
		LCgotoMenu.x = (int)(menuFrame.x + appUnit * 0.75);
		// Go-to-menu and replay-with-another-ball sit half a height below centre, while replay and
		// next sit half a height above, giving a zigzag row.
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
		// The more button takes the next button's spot.
		LCMore.x = LCNext.x;
		LCMore.y = LCNext.y;

		// Rate us frame.
		rateNowButton = new Img(this, "rate_now_button.png", (int)((packFrameEmpty.w - appUnit * 1.25) / 5.0 * 3.0));
		rateNowButton.x = packFrameEmpty.x + appUnit / 2;
		rateNowButton.y = packFrameEmpty.y + packFrameEmpty.h - (rateNowButton.h + appUnit);
		notYetButton = new Img(this, "not_yet_button.png", (int)((packFrameEmpty.w - appUnit * 1.25) / 5.0 * 2.0));
		// A quarter-unit gap separates the buttons; with the half-unit left margin, half a unit of
		// the 1.25 units is left on the right.
		notYetButton.x = rateNowButton.x + rateNowButton.w + (int)(appUnit * 0.25);
		notYetButton.y = packFrameEmpty.y + packFrameEmpty.h - (notYetButton.h + appUnit);
		rateUsTexts[0] = new OneLineText("If you like the game", width / 2, 0, (int)(appUnit * 0.8), -1);
		rateUsTexts[0].y = packFrameEmpty.y + rateUsTexts[0].h + appUnit;
		rateUsTexts[1] = new OneLineText("please rate and comment", width / 2, 0, (int)(appUnit * 0.8), -1);
		rateUsTexts[1].y = rateUsTexts[0].y + rateUsTexts[1].h + appUnit / 3;
		rateUsTexts[2] = new OneLineText("to help the developer.", width / 2, 0, (int)(appUnit * 0.8), -1);
		rateUsTexts[2].y = rateUsTexts[1].y + rateUsTexts[2].h + appUnit / 3;

		starsToCollect = new OneLineText("2", 0, 0, (int)(appUnit * 1.0), -1);
		starsToCollect.x = width - appUnit * 2;
		starsToCollect.y = playAction.y - appUnit / 2;
		starsToCollectImg = new Img(this, "star.png", (int)(appUnit * 0.6));
		// The star icon goes to the right of the measured count text.
		starsToCollectImg.x = starsToCollect.x + starsToCollect.w + appUnit / 4;
		starsToCollectImg.y = playAction.y - (appUnit / 2 + starsToCollectImg.h);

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
		// The panel is added before the banner's layout, so the banner is drawn over the game.
		relativeLayout.addView(panel);
		linearLayout.addView(adView);
		loadNewAd();
		relativeLayout.addView(linearLayout);
		// The superclass call comes only after all setup, and setContentView follows it.
		super.onCreate(savedInstanceState);
		setContentView(relativeLayout);
	}

}
