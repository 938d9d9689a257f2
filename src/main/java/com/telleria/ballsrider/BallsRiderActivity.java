package com.telleria.ballsrider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.PowerManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Display;
import android.widget.LinearLayout;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import java.util.Vector;

public class BallsRiderActivity extends Activity implements AdListener, SharedPreferences.OnSharedPreferenceChangeListener {

    class MyHelpWindow {
        public StaticLayout messageL;
        RectF bgRect = new RectF();

        public MyHelpWindow() {}

        /**
         * Reads appUnit, height and helpTextP, so call it only after those are set; each call
         * replaces the previous layout and rectangle.
         */
        public void setSettings(String _text) {
            // Width is fixed at ten units, so with appUnit 48 the text wraps at 480 px and bgRect
            // spans x 0 to 496, since appUnit/3 truncates to 16. With height 800 and a 200 px text
            // block it spans y 284 to 516.
            messageL = new StaticLayout(_text, helpTextP, appUnit * 10,
                    Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
            // centered vertically, padded by a third of a unit
            bgRect.set(0, (height - messageL.getHeight()) / 2 - appUnit / 3,
                    messageL.getWidth() + appUnit / 3,
                    (height + messageL.getHeight()) / 2 + appUnit / 3);
        }
    }

    class OneLineText {
        String text;
        int x, y, fontSize, fontColor;
        Rect textBounds;
        int w, h;

        public OneLineText(String _text, int _x, int _y, int _fontSize, int _fontColor) {
            text = _text;
            x = _x;
            y = _y;
            fontSize = _fontSize;
            fontColor = _fontColor;
            textBounds = new Rect();
            // Sets the size on the shared oneLinePaint, which keeps the last constructed item's
            // size afterwards. w and h are measured once here, so changing text or fontSize later
            // leaves them stale; a null text throws at text.length().
            oneLinePaint.setTextSize(_fontSize);
            oneLinePaint.getTextBounds(text, 0, text.length(), textBounds);
            w = textBounds.width();
            h = textBounds.height();
        }
    }

    class SelectLevelItem {
        int num, x, y, w, h;

        public SelectLevelItem(int _num, int _x, int _y) {
            num = _num;
            x = _x;
            y = _y;
            // Truncated to int, so appUnit 30 gives 67 rather than 67.5.
            w = (int) (appUnit * 2.25);
            h = (int) (appUnit * 2.25);
        }
    }

    private static final int TITLE_SCREEN=0,
            CREDITS_SCREEN=1,
            PACKAGES_SCREEN=2,
            SELECT_LEVEL_SCREEN=3,
            CHOOSE_BALL_SCREEN=4,
            PLAY_SCREEN=5,
            WON_SCREEN=6,
            RATE_US_SCREEN=7;
    /**
     * Static, so these are shared by every instance of the activity.
     */
    private static int width, height, appUnit;
    private static final int[] bgColors=new int[]{-13421773, -10079488, -10411215, -13278585, -16229851, -13434880, -14392970};
    private static final int[] ballAura=new int[]{-9945310, -1, -11119017};
    private static final float[][] ballProperties=new float[][]{
            {1.0f, 0.85f, 0.99f, 0.995f},
            {0.8f, 0.6f, 0.995f, 0.99f},
            {1.4f, 0.5f, 0.995f, 0.995f}
    };

    /**
     * One row per screen constant, TITLE_SCREEN at index 0 through RATE_US_SCREEN at 7, so adding
     * a screen needs a new row here.
     */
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
    private int currentAdPosition=0;
    private int currentScreen=TITLE_SCREEN;
    private MediaPlayer mediaPlayer=new MediaPlayer();
    private boolean music=true;

    private GameEngine ge;
    private DBAdapter db;

    private Panel panel;
    private Ball ball;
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
    private Dot iPoint,stoneFrameBottom,stoneFrameRight;
    private OneLineText playLevelText,backButton,packagesTitle,selectLevelTitle,
    starsToCollect,chooseBallTitle,chooseBallLevel,
    levelCompleteText,
    chooseWoodBallText,chooseSteelBallText,choosePaperBallText,
    creditsTitle,musicCredit,classicPack;
    private OneLineText secretTexts[]=new OneLineText[6];
    private OneLineText rateUsTexts[]=new OneLineText[3];
    private Paint oneLinePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint helpTextP;
    private Paint helpRectP;
    private RectF packBg;
    private PromoAlert promoAlert;
    private AdView adView;
    private AdRequest adRequest;
    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;
    private LinearLayout linearLayout;
    private Typeface mFace;
    private SoundPool soundPool;

    private int currentLevel=0;
    private int currentBall=0;
    private int playState=0;

    private static final int BUILD_MODE=0, PLAY_MODE=1;

    /**
     * Ids run wood 0, paper 1, steel 2, all valid indices for the three-slot arrays such as
     * playBall and ballsSoundIds.
     */
    private static final int STEEL_BALL=2, WOOD_BALL=0, PAPER_BALL=1;

    private static final int JOYSTICK=0, ACCELEROMETER=1;
    private int controlPref=0;
    private float sensitivityPref=9.0f;
    private Joystick joystick;

    private Paint levelNumPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint levelPathPaint,drawingsPathPaint,strangeLinePaint;
    private Path strangeLineOne,strangeLineTwo,strangeLineThree,strangeLineFour;

    private Util util;
    private float gravity;
    private double minDistance;

    private static Display display;

    private int strokeWidth;
    private Path borders;
    private Paint paint;

    private static int delay=20;

    private SelectLevelItem levels[]=new SelectLevelItem[18];

    static SharedPreferences prefs;
    static SharedPreferences.Editor editor;
    public static SharedPreferences sharedPref;

    private String[] levelTempPref;
    private String[] pack7Data;
    private String pack7Pref;
    private String[] pack7Temp;
    private String pack7TempPref;

    private int packagesList[]={
            0, 1, 2,
            3, 4, 5,
            6};
    private int currentPackage=0;

    private int threeBallsLevels=0,threeBallsLevelsRequired=36;
    private PowerManager.WakeLock wl;
    private int hasRatedUs=0;

    // per package: which of the three balls it offers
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
     * Outline in units: the fifth point repeats the first so the path closes on its start, tracing
     * a 40 by 40 square. bordersArray has the same five rows.
     */
    private int[][] bordersArrayUnits=new int[][]{
            {0,0},
            {40,0},
            {40,40},
            {0,40},
            {0,0}
    };
    private int[][] bordersArray=new int[5][];
    private Vector<Vector<Point>> drawingsPoints=new Vector<Vector<Point>>();
    private int offsetX=0,offsetY=0;
    /**
     * Zoom starts at 1.0, inside the 0.5 to 1.2 range.
     */
    private float currentZoomLevel=1.0f,minZoomLevel=0.5f,maxZoomLevel=1.2f;
    private Img[] playBall=new Img[3];
    private Img[] powerUpImgs=new Img[4];
    private float rotationAngle=0;
    private int[] ballsSoundIds=new int[3];
    private int teleportSoundId=0,victorySoundId=0;
    private Levels lvlData=new Levels();
    private Vector<Vector<Vector<Path>>> levelDrawingsPath=new Vector<Vector<Vector<Path>>>();
    private int starsCollected=0;
    private int starSoundId=0;
    private int[][][] levelStats;
    private MyHelpWindow helpWindow=new MyHelpWindow();
    private boolean showHelp=false;

    public BallsRiderActivity(){
        // 7 packages x 18 levels, each entry {0, 0, 0, 1}
        levelStats=new int[7][][];
        for(int i=0;i<levelStats.length;i++){
            levelStats[i]=new int[18][];
            for(int j=0;j<levelStats[i].length;j++){
                levelStats[i][j]=new int[4];
                // Java zero-fills new int arrays, so only the last slot needs an explicit value.
                levelStats[i][j][3]=1;
            }
        }
    }
}
