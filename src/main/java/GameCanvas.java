import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import java.io.InputStream;
import javax.microedition.media.Manager;

class GameCanvas extends Canvas implements Runnable {

    private Thread theGame;

    final short SCREEN_W = 176;
    final short SCREEN_H = 220;
    /**
     * 88 and 110 for the 176×220 screen.
     */
    final short CENTER_W = SCREEN_W / 2;
    final short CENTER_H = SCREEN_H / 2;
    final short SIZE = 0;
    final short NUM = 0;
    private short dragX = 0;
    private short dragY = 0;
    private short dragEndX;
    private short dragEndY;
    private short[] pieceX = new short[10];
    private short[] pieceY = new short[10];
    private short slideX;
    private short slideY;
    private short tempX;
    private short tempY;
    private short wordBuff;
    private short shipTimeBuff;
    private short shipIndex;
    private short shipNum;
    private byte timeBuff2 = 0;
    private byte[] pieceDir = new byte[10];
    private byte[] pieceCell = new byte[10];
    private byte[] pieceState = new byte[10];
    private byte bonusIndex;
    private byte shipMode;
    byte lives;
    private byte shipState;
    private byte introStep;
    private byte animIndex2;
    private byte animFrame;
    private byte dialogState;
    byte initialized;
    byte stage;
    byte soundOn;
    byte modeFlag;
    byte eventAnimOn;
    private byte randSeed;
    private byte phase;
    private byte arroyIndex;
    private byte timeRang;
    private byte menuIndex;
    private byte itemIndex;
    private byte bonusIndex2;
    private byte timeBuff3;
    private byte rangeLen;
    private byte dxType;
    private byte dyType;
    private byte selectedItem;
    private byte shipIndex2;
    private byte enemyNum;
    private byte randType;
    private byte[] pieceDx = new byte[10];
    private byte[] pieceDy = new byte[10];
    private byte[][] pieceTargets = new byte[10][2];
    private byte table;
    private byte casting;
    private byte isDeath;
    private byte action;
    private byte animStep;
    private byte[][] shotCells = new byte[2][4];
    private byte slideStep;
    private byte shipState2;
    private short shipXY2;
    private short ft;
    private short shipXY;
    private short shipOffset;
    private byte deathStep2;
    private byte enemyType;
    byte[] ammo = new byte[6];
    public byte[] board = new byte[121];
    private boolean keyReady = true;
    private boolean needsRedraw = false;
    private boolean snapCursor = true;
    private boolean cleared = true;
    private boolean pauseScreen = false;
    private boolean allCleared = false;
    private boolean captainDown = false;
    private boolean flashToggle = false;
    private boolean finished = true;
    private boolean itemMenuOpen = false;
    private boolean bonusActive = false;
    private boolean bonusShown = false;
    private boolean stepBlocked = false;
    private boolean resumeAfterBlink = false;
    private boolean eventPending = false;
    int score;
    int nextLifeScore;
    int bestScore;
    private int frameDelay = 50;
    private Image backBuffer = null;
    private Graphics graphics;
    private Graphics bufferGraphics;
    private Image husn;
    private Image sceneBuffer;
    private Image imgBackdrop;
    private Image splashImage;
    private Image logo;
    private Image newGameText;
    private Image loadGameText;
    private Image helpTextImage;
    private Image configTextImage;
    private Image questionText;
    private Image exitText;
    private Image blues;
    private Image kaf;
    private Image ray;
    private Image zhus;
    private Image zhuy;
    private Image playerSprite;
    private Image panel;
    private Image giidgh;
    private Image imgPlayerALeft;
    private Image dieSha;
    private Image skySp;
    private Image tuh5;
    private Image tuh7;
    private Image tuh6;
    private Image tuh4;
    private Image tuh9;
    private Image tuh8;
    private Image monsterBack;
    private Image wuD1;
    private Image wuL1;
    private Image wuU1;
    private Image sienBg;
    private Image sienHu;
    private Image panda1;
    private Image panda2;
    private Image panda3;
    private Image isbackHm;
    private Image isbackName;
    private Image isbackName2;
    private Image isbackHm2;
    private Image ghostR1;
    private Image ghostR2;
    private Image ghostR3;
    private Image ghostR4;
    private Image fangui;
    private Image feif;
    private Image fnCu1;
    private Image fnCu2;
    private Image fnCu3;
    private Image backGohst;
    private Image baby;
    private Image backGohst2;
    private Image ghostKu;
    private Image jiandao;
    private Image jiandao2;
    private Image broken;
    private Image g1;
    private Image g2;
    private Image g3;
    private Image g4;
    private Image die1;
    private Image notes;
    private Image noteR;
    private Image noteD;
    private Image noteL;
    private Image noteU;
    private Image mou01;
    private Image glj;
    private Image kul1;
    private Image kul2;
    private Image kul3;
    private Image kul4;
    private Image blockf;
    private Image ql;
    private Image dead;
    private Image shisbk;
    private Image think;
    private Image thinkH;
    private Image katXS;
    private Image skLq;
    private Image skLz;
    private Image energy;
    private Image woodG;
    private Image woodL1;
    private Image ben;
    private Image mons;
    private Image dean;
    private Image xuanguang;
    private Image fire;
    private Image corpse2;
    private Image back;
    private Image back5;
    private Image hmBackH;
    private Image hmBackHC;
    private Image beijing1;
    private Image beijing2;
    private Image door;
    private Image gnm;
    private Image dgbny;
    private Image dgsb;
    private Image clear;
    private Image failGround;
    private Image bonus;
    private Image crab6;
    private Image bigChar0;
    private Image blod;
    private Image bigChar5;
    private Image bigPlayer1;
    private Image crab2;
    private Image bnw10;
    private Image monsterHImg;
    private Image saf;
    private Image captainBodyImage;
    private Image stears;
    private Image captainHeadImage;
    private Image sany;
    private Image rock;
    private Image headD3;
    private Image headD;
    private Image bom;
    private Image jbdb;
    private Image apple;
    private Image coin;
    private Image dust1;
    private Image dust2;
    private Image dust3;
    private Image[] digitImages = new Image[10];
    private Image sharedImage1;
    private Image sharedImage2;
    private Image sharedImage3;
    private Image the;
    private Image xue;
    private Image qian;
    private Image yif;
    private Image sheds;
    private Image headG;
    private Image headG2;
    private Image teacher;
    private Image caka;
    private Image big11;
    private Image stone;
    private Image shell;
    private Image flag;
    private Image star;
    private Image cloud;
    private Image frame = null;
    private Image[] itemImages = new Image[6];
    private Image shadowUp;
    private Image shadowDown;
    private Image arrowLeft;
    private Image shadowRight;
    private Image arrowMid;
    private Image holeImgA;
    private Image hole2Image;
    private Image bubble1;
    private Image bubble2;
    private Image bubble3;
    private Image planetA;
    private Image planetB;
    private Image bigPlanet;
    private Image beam;
    private Image spark;
    private Image smoke;
    private Image ring;
    private String title1;
    private String title2;
    private String hint;
    private String method;
    private String states;
    private String hintsSelect;
    private String[] textLines = new String[21];
    private Random random;

    /**
     * Field initializers run before the constructor body, so loader already exists when the
     * constructor calls initGame.
     */
    SaveStore loader = new SaveStore(this, "seven");

    public seven midlet;
    int frameCounter = 0;

    Image[][] menuButtonSets = null;

    int sleepTime2 = 0;

    Image wnero = null;
    Image meteorImage = null;
    Image probe = null;
    byte savedSubMode = -1;

    Image helpImg = null;
    int lineCount = 0;
    int mapIndex = 0;
    int mapIndex2;
    boolean exitFlag = false;
    boolean showMessage = false;
    // 按键码
    public static final byte KEY_UP = -1;
    /**
     * These negative values, with KEY_UP above, differ from the MIDP game actions (UP is 1, FIRE
     * is 8). They can only match raw key codes, not getGameAction results.
     */
    public static final byte KEY_DOWN = -2;
    public static final byte KEY_LEFT = -3;
    public static final byte KEY_RIGHT = -4;
    public static final byte KEY_FIRE = -5;
    public static final byte KEY_SOFT_LEFT = -6;
    public static final byte KEY_SOFT_RIGHT = -7;
    /**
     * 42 and 35 are the character codes of '*' and '#', the same values as Canvas.KEY_STAR and
     * Canvas.KEY_POUND.
     */
    public static final byte KEY_STAR = 42;
    public static final byte KEY_POUND = 35;
    short boardOffsetX = 5;
    short boardOffsetY = 27;
    int pendingSound = 99;
    Player music;
    private Image background, frame2;
    private Image pauseIconImage, captionBarImage;
    private Image bar, banner, blastFrame1, blastFrame2;
    private String textLine1, textLine2;
    private byte menuCursor, nextState;
    private Image sharedImage4;
    private Image imgWinTop2;
    private Image captainFront;
    private Image deskImage;
    private Image applyImage;
    private Image imgWinMid;
    private Image imgWinBot;
    private Image map2Image;
    private boolean animating;
    private Image posterImage;
    private Image blastFrame3;
    private Image imgWinTop1;
    private Image arrowImage;
    private Image enemy7RightUp;
    private Image imgMenuStart;
	private byte blinkCount;
	private int delay1;
	private String caption;
	private Image imgPlayerADown;
	private Image shadowLeft;
	private Image imgPlayerBUp;
	private Image imgPlayerALeftDown, imgPlayerARightDown, imgPlayerALeftUp;
	private Image imgPlayerBDown, imgPlayerARight;
	private Image imgPlayerBLeftDown, imgPlayerBRightDown, imgPlayerBRightUp;
	private Image imgPlayerAUp;
	private Image imgEnemy1Up, imgEnemy2Right, imgEnemy3Right, imgEnemy4Right;
	private Image imgEnemy5Right, imgEnemy6Right, enemy7RightLeftDown;
	private Image iceItemImage, scoreBoxImage, hitMarkImg;
	private Image imgPlayerBRight, itemTextImage;
	private Image imgPlayerBLeft, imgPlayerBLeftUp, bigHoleImage1;
	private Image enemy1RightDown, imgFocus, bigHoll2, bigHoleImage3;
	private Image imgEnemy1LeftUp, imgEnemy1LeftDown;
	private Image imgEnemy7RightDown, imgEnemy7LeftUp;
	private Image imgEnemy7LeftDown, imgEnemy7Up, enemy1Down;
	private Image imgEnemy1RightUp, enemy5LeftDown;
	private Image shadowLeftUp, shadowLeftDown, shadowRightUp, shadowRightDown;
	private Image arrowLeftImage, shadowMon, enemy3LeftDown;
	private Image arrowDownLeftImage, arrowUpLeftImage, arrowUpRightImage, arrowDownRightImage;
	private Image arrowUpImage, arrowDownImage, arrowRightImage;
	private Image targetImage;
	private Image imgMissile1Up, imgMissile1Down;
	private Image imgEnemy6LeftUp, imgEnemy6LeftDown;
	private Image imgEnemy6RightUp, imgEnemy6RightDown;
	private Image imgMissile2Up, imgMissile2Down;
	private Image imgEnemy5LeftUp, imgEnemy5RightUp;
	private Image imgEnemy5Down, imgEnemy5RightDown, imgMenuQuit, bonusImage;
	private Image imgEnemy5Left, extraImage, extraIcon;
	private Image imgEnemy5Up;
	private Image imgEnemy6Up;
	private Image imgEnemy6Down, imgEnemy6Left;
	private Image imgEnemy4Left, imgEnemy4Up, imgEnemy4Down;
	private Image imgEnemy4LeftUp, imgEnemy4LeftDown;
	private Image imgEnemy4RightUp, imgEnemy4RightDown;
	private Image imgEnemy3Left, imgEnemy3Up, imgEnemy3Down;
	private Image imgEnemy3LeftUp, imgEnemy3RightUp, imgEnemy3RightDown;
	private Image imgEnemy2Left, imgEnemy2Up, imgEnemy2Down;
	private Image imgEnemy2LeftUp, imgEnemy2RightUp;
	private Image imgEnemy2LeftDown, imgEnemy2RightDown;
	private Image enemy1Right, enemy1Left, imgPlayerARightUp;
    private short cursorX;
    private short cursorY;
    private short scrollOffset;
    private short movesUsed;
    private byte subMode;
    private byte blinkTick;
    private byte continueCount;
    private byte extraCounter;
    private byte cursorCell;
    private byte facing;
    private byte freezeTurns;
    private byte attackStep;
    private byte tileType;
    private byte delayStep;
    private short posX;
    private short posY;
    private Image bufferImage;
    private Image titleImage;
    private Image logoImage;
    private Image tileImage;
    private Image playerImage;
    private Image enemyImage;
    private Image cursorImage;
    private Image iconImage;
    private Image panelImage;
    private Image frameImage;
    private Image itemImage;
    private Image bombImage;
    private Image boardImage;
    private Image markerImage;
    private Image lineImage;
    private Image charImage;
    private Image holeImage;
    private Image heartImage;
    private Image keyImage;
    private Image wallImage;
    private Image boxImage;
    private Image groundImage;
    private Image effectImage;
    private Image numberImage;
    private Image digitImage;
    private Image messageImage;
    private Image bombIcon;
    private Image skyImage;
    private Image cloudImage;
    private Image starImage;
    private Image planetImage;
    private Image shipImage;
    private Image introImage;
    private Image introTextImage;
    private Image captainExtra;
    Image stageTitleImage;

	private Thread gameThread;//游戏线程
	private boolean hasSpecialPieces;
	private Image auxImageA;//辅助图片
	private Image auxImageD;//辅助图片
	private Image auxImageH;//辅助图片
	private Image shipDeckImage;
	private Image itemBoxImage;
	private Image map1Image;
	private Image map3Image;
	private Image map4Image;
	private Image map5Image;
	private Image counselor;
	private Image chookText;
	private Image ginsengImage;
	private Image colorPaper;
    public static final byte CELL_MARKED = -6;
    public static final byte CELL_HIDDEN = -3;


    private short bonusX;
    private short bonusY;

    private byte targetCell;
    private byte itemKind;
    private byte pieceCount;
    private byte piecesToClear;
    private byte shotEndB;
    private short shotAX, shotBX, shotAY, shotBY;

    private byte hitCount;  // 已选中格子的个数（0~2）
    private Image centerBarImage;

    private Image centerBarImage2Mid;
    private Image centerBarImage3;
    private Image levelImage;
    private Image timeImage;
    private Image itemBackImage;
    private Image scoreItemImage;
	private byte[] tileFlags;
	private boolean waitingInput;
	private Image menuImage;
	private Image bigChar2;
	private Image bigPlayer2;
	private Image dragonImage;
	private Image spaceBg;
	Image midPlanet;
	public static final byte STEP_BACK = -3;
  private short hudY;
  private boolean musicEnabled;
  private int delay;
  private Image shadowImage;
  private Image bgImage;
  private Image effectImgH;
  private Image effectImgE;
  private Image effectImgC;
  private Image clearText;
  private Image monsterGImg;
  private Image effectImgL;
  private String bonusText;
  Image pendingImage;
    private short attackerX, attackerY;
    private byte shotEndA;
    private byte shotLinesHit;
    private int extraTicks;
    private Image aiImage;
    private Image amImage;
    private Image afImage;
    private boolean moveEvent;
	private short mapOriginX, mapOriginY, homeX, homeY;
	private byte colZone, rowZone, slideDx, slideDy;
	int scriptLength;
	private byte helpMode;
	private byte subState;
	private byte pendingAction;
	private byte roundIndex;

	Image aboutImage;
	private byte bobOffset;
    private Thread thread;
    int messageOffset;  //字符串起始位置

	// background music
	Player musicPlayer;

    /**
     * initGame loads or creates the saved settings before the game thread starts. The back buffer
     * is 176×220 and husai draws into it.
     */
    public GameCanvas(seven war) {
        midlet = war;
        setFullScreenMode(true);
        initGame();

        phase = 0;

        theGame = new Thread(this);
        theGame.start();

        backBuffer = Image.createImage(SCREEN_W, SCREEN_H);
        graphics = backBuffer.getGraphics();

        holeImgA = loadImage("/img1/holl1.png");

        hole2Image = loadImage("/img1/holl2.png");
        meteorImage = loadImage("/img4/meteo1.png");
    }

    /**
     * Draws the w×h part of img starting at (srcX, srcY) so it appears at (x, y), by
     * shifting the image and clipping. With a TOP | LEFT anchor, srcX 16 and w 16 show the
     * second 16-pixel column of a strip.
     */
    public void drawClipped(Graphics g, int x, int y, Image img, int srcX,
                  int srcY, int w, int h, int anchor) {
        g.setClip(x, y, w, h);
        g.drawImage(img, x - srcX, y - srcY, anchor);
        g.setClip(0, 0, SCREEN_W, SCREEN_H);
    }

    /**
     * 初始化游戏逻辑
     */
    public void initGame() {
        // Seeded from the clock, so each launch gets a different sequence.
        random = new Random();
        random.setSeed(System.currentTimeMillis());

        rangeLen = 3;
        introStep = 0;
        animFrame = 0;
        action = 0;
        animStep = 0;
        selectedItem = 6;

        loadOrSaveRecord(true);

        // 没有存档时重置数值并写入
        if (initialized != 1) {
            // Any initialized value but 1 counts as no save. resetGame sets it to 1 before the
            // defaults are written.
            resetGame();
            loadOrSaveRecord(false);
        }
    }

    /**
     * Sets the starting values: score 0, nextLifeScore 2000, two lives and every ammo entry 1. In
     * phase 7 the music, effects and vibrate settings are kept; otherwise all three are
     * switched on.
     */
    public void resetGame() {
        if (phase != 7) {
            soundOn = 1;
            modeFlag = 1;
            eventAnimOn = 1;
        }
        stage = 1;
        for (byte i = 0; i < 6; i++) {
            ammo[i] = 1;
        }
        score = 0;
        nextLifeScore = 2000;
        bestScore = score;
        lives = 2;
        initialized = 1;
    }

    /**
     * 绘制加载动画
     */
    public void drawIntro() {
        // introStep drives the intro one step per call: 0, then 21, then 1 to 11, then 12 and 13
        // alternate, and 14 leaves for the menu. sceneBuffer holds the built-up scene. Anything stamped
        // through bufferGraphics stays for later frames, while graphics is repainted from sceneBuffer each step with
        // the moving pieces on top.
        switch (introStep) { // 绘制
            case 0:
                // sceneBuffer and bufferGraphics are created anew each time the intro starts again at case 0.
                sceneBuffer = Image.createImage(SCREEN_W, SCREEN_H);
                bufferGraphics = sceneBuffer.getGraphics();
                if (splashImage == null) {
                    splashImage = loadImage("/img1/i0.png");
                }
                fillColorRect(graphics, 0x00ffffff, 0, 0, SCREEN_W, SCREEN_H);
                if (splashImage != null)

                {
                    graphics.drawImage(splashImage, CENTER_W, CENTER_H,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
                sleepFor(800);

                splashImage = null;
                // Goes to the second splash in case 21, which then hands on to case 1.
                introStep = 21;
                break;


            case 1: // 加载角色图片
                // Any exception from these loads is swallowed and the step still moves on to case
                // 2. Images not yet loaded stay null.
                try {
                    if (monsterHImg == null) {
                        monsterHImg = loadImage("/img4/monsterH.png");
                    }
                    if (bigChar0 == null) {
                        bigChar0 = loadImage("/img4/bigChar_0.png");
                    }
                    if (bigChar5 == null) {
                        bigChar5 = loadImage("/img4/bigChar_5.png");
                    }
                    if (captainBodyImage == null) {
                        captainBodyImage = loadImage("/img4/captainB.png");
                    }
                    if (captainHeadImage == null) {
                        captainHeadImage = loadImage("/img4/captainH.png");
                    }
                    if (bigPlayer1 == null) {
                        bigPlayer1 = loadImage("/img4/bigPlayer_1.png");
                    }
                } catch (Exception e) {
                }
                introStep = 2;
                break;

            case 2:// 播放星球动画

                if (bigPlanet == null) {
                    bigPlanet = loadImage("/img1/bigPlanet.png");
                }
                // Math.abs of nextInt() % 4 is 0 to 3, so the background index is 1 to 4.
                drawBackground(Math.abs(random.nextInt() % 4) + 1);
                fillColorRect(graphics, 0x00000000, 0, 0, SCREEN_W, SCREEN_H);
                graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H,
                        Graphics.HCENTER | Graphics.VCENTER);
                introStep = 3;
                break;

            case 3:// 播放星球动画
                // frameCounter arrives here as 4, left by case 21. The planet is drawn at x 14, 24 ...
                // 74 over eight steps, moving up and right (y 184 down to 124). The step that
                // takes frameCounter to 84 resets it to 0 and stamps the planet into sceneBuffer at (91, 116).
                if (frameCounter >= 88) {
                    break;
                }
                graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H,
                        Graphics.HCENTER | Graphics.VCENTER);
                if (bigPlanet != null) {
                    graphics.drawImage(bigPlanet, frameCounter + 10, CENTER_H + CENTER_W - frameCounter - 10,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
                frameCounter += 10;
                if (frameCounter > 78) {
                    frameCounter = 0;
                    introStep = 4;
                    if (bigPlanet != null) {
                        bufferGraphics.drawImage(bigPlanet, CENTER_W + 3, CENTER_H + 6,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                break;

            case 4: // 绘制射线
                graphics.setColor(0x00ffffaa);
                int w1 = 100;
                // This whole loop runs in one call: i goes 0, 3 ... 99, drawing four three-pixel
                // bands per pass. Below 80 the frame is first restored from sceneBuffer, so only the
                // current pass's rays remain; from 81 on the bands pile up.
                for (short i = 0; i <= w1; i += 3) {
                    if (i < 80) {
                        graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H,
                                Graphics.HCENTER | Graphics.VCENTER);
                        bufferGraphics.drawImage(bigPlanet, CENTER_W + 3, CENTER_H + 6,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }

                    graphics.drawLine(CENTER_W + i, 0, CENTER_W - i, SCREEN_H);
                    graphics.drawLine(CENTER_W + i + 1, 0, CENTER_W - i - 1, SCREEN_H);
                    graphics.drawLine(CENTER_W + i + 2, 0, CENTER_W - i - 2, SCREEN_H);
                    graphics.drawLine(0, CENTER_H - i, SCREEN_W, CENTER_H + i);
                    graphics.drawLine(0, CENTER_H - i - 1, SCREEN_W, CENTER_H + i + 1);
                    graphics.drawLine(0, CENTER_H - i - 2, SCREEN_W, CENTER_H + i + 2);
                    graphics.drawLine(i, 0, SCREEN_W - i, SCREEN_H);
                    graphics.drawLine(i + 1, 0, SCREEN_W - i - 1, SCREEN_H);
                    graphics.drawLine(i + 2, 0, SCREEN_W - i - 2, SCREEN_H);
                    graphics.drawLine(0, SCREEN_H - i, SCREEN_W, i);
                    graphics.drawLine(0, SCREEN_H - i - 1, SCREEN_W, i + 1);
                    graphics.drawLine(0, SCREEN_H - i - 2, SCREEN_W, i + 2);

                }
                introStep = 5;
                // bigPlanet is dropped here; loadMenu loads it again if it is still null.
                bigPlanet = null;
                break;

            case 5: // 闪屏
                // Six fills in one call, cycling white, pale yellow, then black with the scene.
                // The fill below leaves the screen white.
                for (short i = 0; i < 6; i++) {
                    if (i % 3 == 0) {
                        fillColorRect(graphics, 0x00ffffff, 0, 0, SCREEN_W, SCREEN_H);
                    } else if (i % 3 == 1) {
                        fillColorRect(graphics, 0x00ffffaa, 0, 0, SCREEN_W, SCREEN_H);
                    } else {
                        fillColorRect(graphics, 0x00000000, 0, 0, SCREEN_W, SCREEN_H);
                        graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                fillColorRect(graphics, 0x00ffffff, 0, 0, SCREEN_W, SCREEN_H);
                if (sharedImage1 == null) {
                    sharedImage1 = loadImage("/img3/title1.png");
                }
                if (sharedImage2 == null) {
                    sharedImage2 = loadImage("/img3/title2.png");
                }
                if (sharedImage3 == null) {
                    sharedImage3 = loadImage("/img3/title3.png");
                }
                introStep = 6;
                break;

            case 6: // 标题移入
                // Music is requested only on the first step, while frameCounter is still 0.
                if (soundOn == 1 && frameCounter == 0) {
                    pendingSound = 8;
                }

                fillColorRect(graphics, 0x00000000, 0, 0, SCREEN_W, SCREEN_H);
                if (frameCounter >= 8) {
                    break;
                }
                graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H,
                        Graphics.HCENTER | Graphics.VCENTER);
                // The first title slides right 12 px per step, x 0 to 84 over eight steps, then is
                // stamped into sceneBuffer at x 58.
                graphics.drawImage(sharedImage1, frameCounter * 12, 43,
                        Graphics.HCENTER | Graphics.VCENTER);
                frameCounter++;
                if (frameCounter >= 8) {
                    frameCounter = 0;
                    bufferGraphics.drawImage(sharedImage1, 92 - 34, 43,
                            Graphics.HCENTER | Graphics.VCENTER);
                    graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H,
                            Graphics.HCENTER | Graphics.VCENTER);
                    introStep = 7;
                }
                break;

            case 7: // 标题移入
                fillColorRect(graphics, 0x00000000, 0, 0, SCREEN_W, SCREEN_H);
                if (frameCounter >= 9) {
                    break;
                }
                graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H,
                        Graphics.HCENTER | Graphics.VCENTER);
                // The second title slides left 12 px per step, x 176 down to 80 over nine steps,
                // then is stamped into sceneBuffer at x 108.
                graphics.drawImage(sharedImage2, SCREEN_W - frameCounter * 12, 75,
                        Graphics.HCENTER | Graphics.VCENTER);
                frameCounter++;
                if (frameCounter >= 9) {
                    frameCounter = 0;
                    bufferGraphics.drawImage(sharedImage2, CENTER_W + 20, 75,
                            Graphics.HCENTER | Graphics.VCENTER);
                    graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H,
                            Graphics.HCENTER | Graphics.VCENTER);
                    introStep = 8;
                }
                break;

            case 8:
                graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H,
                        Graphics.HCENTER | Graphics.VCENTER);

                // Both titles now live in sceneBuffer, so the separate images can go.
                sharedImage1 = null;
                sharedImage2 = null;
                introStep = 9;
                break;

            case 9: { // 角色上移
                if (frameCounter >= 30) {
                    break;
                }
                // frameCounter steps 0, 9, 18, 27, so rise is 60, 51, 42, 33: four frames before case
                // 10.
                int rise = 60 - frameCounter;
                graphics.setColor(0x00000000);
                graphics.fillRect(0, 0, SCREEN_W, SCREEN_H);
                graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H,
                        Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(captainBodyImage, CENTER_W - 20, CENTER_H + rise,
                        Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(captainHeadImage, CENTER_W - 38, CENTER_H + rise - 2,
                        Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(monsterHImg, CENTER_W + 60, CENTER_H + rise - 5,
                        Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(bigChar5, CENTER_W - 44, CENTER_H + rise + 30,
                        Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(bigChar0, CENTER_W + 43, CENTER_H + rise + 30,
                        Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(bigPlayer1, CENTER_W - 4, CENTER_H + rise + 40,
                        Graphics.HCENTER | Graphics.VCENTER);
                frameCounter += 9;
                if (frameCounter >= 30) {
                    frameCounter = 0;
                    introStep = 10;
                }
                break;
            }

            case 10:
                int ss = 25;
                // ss 25 sets the resting places. These are stamped into sceneBuffer, so the characters
                // stay in every later frame.
                bufferGraphics.drawImage(captainBodyImage, CENTER_W - 20, CENTER_H - 7 + ss,
                        Graphics.HCENTER | Graphics.VCENTER);
                bufferGraphics.drawImage(captainHeadImage, CENTER_W - 38, CENTER_H - 9 + ss,
                        Graphics.HCENTER | Graphics.VCENTER);
                bufferGraphics.drawImage(monsterHImg, CENTER_W + 60, CENTER_H - 12 + ss,
                        Graphics.HCENTER | Graphics.VCENTER);
                bufferGraphics.drawImage(bigChar5, CENTER_W - 44, CENTER_H + ss + 23,
                        Graphics.HCENTER | Graphics.VCENTER);
                bufferGraphics.drawImage(bigChar0, CENTER_W + 43, CENTER_H + ss + 23,
                        Graphics.HCENTER | Graphics.VCENTER);
                bufferGraphics.drawImage(bigPlayer1, CENTER_W - 4, CENTER_H + ss + 33,
                        Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H,
                        Graphics.HCENTER | Graphics.VCENTER);
                introStep = 11;
                break;

            case 11:
                bufferGraphics.setColor(0x00ffffff);
                // Text drawn into sceneBuffer stays on every later frame.
                bufferGraphics.drawString("NOVAPLAY", CENTER_W, SCREEN_H - 20, Graphics.TOP
                        | Graphics.HCENTER);
                graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H,
                        Graphics.HCENTER | Graphics.VCENTER);
                introStep = 12;

                break;

            case 12: // 闪动
                graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H,
                        Graphics.HCENTER | Graphics.VCENTER);
                // sharedImage3 is drawn in case 12 but not in 13, so alternating the two makes it blink.
                // Nothing in drawIntro leaves this pair.
                graphics.drawImage(sharedImage3, CENTER_W, SCREEN_H - 30, Graphics.HCENTER
                        | Graphics.VCENTER);
                introStep = 13;
                break;

            case 13:
                graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H,
                        Graphics.HCENTER | Graphics.VCENTER);
                introStep = 12;
                break;

            case 14: // 释放开场图片,进入主菜单

                bigPlanet = null;
                sharedImage1 = null;
                sharedImage2 = null;
                sharedImage3 = null;

                captainBodyImage = null;
                captainHeadImage = null;
                monsterHImg = null;
                bigChar0 = null;
                bigPlayer1 = null;
                bigChar5 = null;
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM,
                        Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                // stopMusic is called only when music is on and a track is playing.
                if (soundOn == 1 && musicPlayer != null) {
                    stopMusic();
                }
                System.gc();
                // introStep goes back to 0, so a later intro run starts again from the first splash.
                introStep = 0;
                loadMenu();
                needsRedraw = true;
                keyReady = true;
                phase = 1;
                break;

            case 21: // 第二张开场图
                if (logo == null) {
                    logo = loadImage("/img1/i1.png");
                }
                fillColorRect(graphics, 0x00ffffff, 0, 0, SCREEN_W, SCREEN_H);
                if (logo != null) {
                    graphics.drawImage(logo, CENTER_W, CENTER_H,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
                // Each call sleeps 200 then 600 ms and drops logo, so it is reloaded on the next
                // call. After four calls introStep becomes 1 and frameCounter is left at 4.
                if (frameCounter < 4) {
                    sleepFor(200);
                    if (++frameCounter >= 4) {
                        introStep = 1;
                    }
                }
                sleepFor(600);
                logo = null;
                break;

            default:
                break;
        }
    }

    /**
     * 加载菜单图片
     */
    public void loadMenu() {
        // Draws into bufferGraphics, so it needs the sceneBuffer made in drawIntro case 0. bigPlanet is centred at x
        // 5, which puts most of the planet off the left edge.
        fillColorRect(graphics, 0x00000000, 0, 0, SCREEN_W, SCREEN_H);
        drawBackground(Math.abs(random.nextInt() % 4) + 1);

        if (bigPlanet == null) {
            bigPlanet = loadImage("/img1/bigPlanet.png");
        }
        bufferGraphics.drawImage(bigPlanet, 5, CENTER_H,
                Graphics.HCENTER | Graphics.VCENTER);
        drawWindow(bufferGraphics, 0, 1, 94, 54);
        releaseStageImages(9);

        if (imgPlayerALeft == null) {
            imgPlayerALeft = loadImage("/img2/playerA_l.png");
        }

        if (loadGameText == null) {
            loadGameText = loadImage("/img1/txtLoadGame.png");
        }

        if (newGameText == null) {
            newGameText = loadImage("/img1/txtNewGame.png");
        }

        if (helpTextImage == null) {
            helpTextImage = loadImage("/img1/txtHelp.png");
        }

        if (configTextImage == null) {
            configTextImage = loadImage("/img1/txtConfig.png");
        }

        if (exitText == null) {
            exitText = loadImage("/img1/txtExit.png");
        }

        if (questionText == null) {
            questionText = loadImage("/img1/txtQuestion.png");
        }

        // When stage is above 1 the menu opens on row 0, otherwise on row 1. resetGame
        // sets it to 1, so a fresh save starts on row 1.
        dialogState = 0;

        // 已有进度时默认选中读盘
        menuIndex = stage > 1 ? (byte) 0 : (byte) 1;

    }

    public void drawMenuItems() { // 绘制选项　　　问　配置　帮助　读盘　新游　退出
        graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H,
                Graphics.HCENTER | Graphics.VCENTER);
        if (menuButtonSets == null) {
            // Built only once, then kept. Each row is the row above rotated left by one, so row k
            // starts with the image at index k of row 0. The rows hold the image references
            // present on the first call. Clearing or reloading those fields later does not change
            // what is drawn, and an image that was null then stays null here.
            menuButtonSets = new Image[][]{{exitText, loadGameText, newGameText, helpTextImage, configTextImage, questionText},
                                {loadGameText, newGameText, helpTextImage, configTextImage, questionText, exitText},
                                {newGameText, helpTextImage, configTextImage, questionText, exitText, loadGameText},
                                {helpTextImage, configTextImage, questionText, exitText, loadGameText, newGameText},
                                {configTextImage, questionText, exitText, loadGameText, newGameText, helpTextImage},
                                {questionText, exitText, loadGameText, newGameText, helpTextImage, configTextImage}};
        }

        // Six slots on a curve. With CENTER_W 88 and CENTER_H 110 they are (88,60), (100,85),
        // (100,110), (88,132), (76,154) and (64,176), each image centred on its point.
        int[][] s = {
                {CENTER_W, CENTER_H - 50},
                {CENTER_W + 12, CENTER_H - 25},
                {CENTER_W + 12, CENTER_H},
                {CENTER_W, CENTER_H + 22},
                {CENTER_W - 12, CENTER_H + 44},
                {CENTER_W - 24, CENTER_H + 66},};

        for (int i = 0; i < 6; i++) {
            // menuIndex picks the row and must be 0 to 5. Slot 1 shows row 0's image at index menuIndex
            // + 1, so menuIndex 0 puts loadGameText there and menuIndex 1 puts newGameText.
            graphics.drawImage(menuButtonSets[menuIndex][i], s[i][0], s[i][1],
                    Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * 释放菜单图片
     */
    public void releaseMenuImages() {
        // Drops the menu, intro and stage images and asks the VM to collect. Images still
        // referenced from menuButtonSets stay reachable.
        newGameText = null;
        loadGameText = null;
        helpTextImage = null;
        configTextImage = null;
        exitText = null;
        questionText = null;
        dust1 = null;
        dust2 = null;
        dust3 = null;
        planetA = null;
        planetB = null;
        releaseStageImages(9);
        splashImage = null;
        logo = null;
        imgBackdrop = null;
        bigPlanet = null;
        captainBodyImage = null;
        captainHeadImage = null;
        monsterHImg = null;
        bigChar0 = null;
        bigPlayer1 = null;
        bigChar5 = null;
        System.gc();
    }

    /**
     * 绘制文字列表
     */
    public void drawTextList() {
        // Needs sharedImage1 and sharedImage2 loaded; drawIntro clears both in cases 8 and 14. Shows six lines per
        // page at y 60 to 160. Page 2 always shows textLines[0..5]. Page 3 shows textLines[6..11] and any
        // other page shows textLines[12..17], each line only when its index is below lineCount.
        graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H,
                Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawImage(sharedImage1, CENTER_W - 60, SCREEN_H - 30,
                Graphics.BOTTOM | Graphics.LEFT); // 返回键
        graphics.drawImage(sharedImage2, CENTER_W + 60, SCREEN_H - 30,
                Graphics.BOTTOM | Graphics.RIGHT);// 选择键
        graphics.setColor(0x00ffffff);
        for (int i = 0; i < 6; i++) {
            if (dialogState == 2) {
                graphics.drawString(textLines[i], CENTER_W, 60 + i * 20,
                        Graphics.BOTTOM | Graphics.HCENTER);
            } else if (dialogState == 3) {
                if (i + 6 < lineCount) {
                    graphics.drawString(textLines[i + 6], CENTER_W, 60 + i * 20,
                            Graphics.BOTTOM | Graphics.HCENTER);
                }
            } else {
                if (i + 12 < lineCount) {
                    graphics.drawString(textLines[i + 12], CENTER_W, 60 + i * 20,
                            Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
        }
    }


    // Steps through the intro/new-game dialog sequence, one state per call.
    public void advanceStory() {
        // Does nothing unless needsRedraw is set. Only states -1, 1 and 25 change dialogState
        // here; every other state draws once and leaves the state as it is.
        if(this.needsRedraw) {
            switch(this.dialogState) {
                // Falls through into state 0, so the delete prompt is drawn in the same call that
                // loads its images.
                case -1: {
                    this.loadStageImages(13);
                    this.dialogState = 0;
                }
                case 0: {
                    this.drawDeleteConfirm();
                    break;
                }
                // Falls through into states 2-4, so the first text page is drawn right after
                // "newgame" is loaded.
                case 1: {
                    if(this.soundOn == 1) pendingSound = 0;
                    this.releaseStageImages(12);
                    // The menu images are dropped before loadImages(6) so they can be collected
                    // before the new images are loaded.
                    this.background = null;
                    this.frame2 = null;
                    this.helpTextImage = null;
                    this.configTextImage = null;
                    this.banner = null;
                    this.bar = null;
                    this.blastFrame1 = null;
                    this.blastFrame2 = null;
                    this.blastFrame3 = null;
                    // nextInt()%4 lies in -3..3, so this picks 1..4. For example, -7%4 = -3, abs
                    // gives 3, and adding 1 gives 4.
                    this.drawBackground(Math.abs(this.random.nextInt()%4) + 1);
                    this.loadImages(6);
                    this.loadDataFile("newgame");
                    this.graphics.setColor(0xffffff);
                    this.dialogState = 2;
                }
                case 2:
                case 3:
                case 4: {
                    this.drawTextList();
                    break;
                }
                case 5: {
                    this.loadDataFile("apply1");
                    this.fillColorRect(this.graphics, 0, 0, 0, SCREEN_W, SCREEN_H);
                    this.drawPosterScene();
                    this.drawWindow(this.bufferGraphics, 0, 2, 83, 152);
                    this.graphics.setColor(0xffffff);
                    this.textLine1 = this.textLines[0];
                    this.textLine2 = this.textLines[1];
                    this.drawScene(1);
                    break;
                }
                case 6: {
                    this.textLine1 = this.textLines[2];
                    this.textLine2 = this.textLines[3];
                    this.drawScene(1);
                    break;
                }
                case 7: {
                    this.textLine1 = this.textLines[4];
                    this.textLine2 = this.textLines[5];
                    this.drawScene(1);
                    System.gc();
                    break;
                }
                case 8: {
                    this.textLine1 = this.textLines[6];
                    this.textLine2 = this.textLines[7];
                    this.drawScene(0);
                    this.graphics.setColor(0xffffff);
                    // Anchor 36 is BOTTOM|LEFT, so the two lines end at y 192 and 208.
                    this.graphics.drawString(this.textLine1, 27, 192, 36);
                    this.graphics.setColor(0xff0000);
                    this.graphics.drawString(this.textLine2, 27, 208, 36);
                    break;
                }
                case 9: {
                    // Rebuilds the scene from applyImage, captainBodyImage and deskImage, which
                    // drawPosterScene loaded in state 5. States 6-8 must not null them.
                    this.fillColorRect(bufferGraphics, 0xb66d00, 0, 0, SCREEN_W, SCREEN_H);
                    bufferGraphics.drawImage(applyImage, 108, 90, 3);
                    bufferGraphics.drawImage(captainBodyImage, 45, 110, 3);
                    bufferGraphics.drawImage(deskImage, 45, 135, 3);
                    this.drawWindow(bufferGraphics, 0, 2, 83, 152);
                    // From here the indices refer to "apply2", which needs at least 13 lines.
                    this.loadDataFile("apply2");
                    this.textLine1 = this.textLines[0];
                    this.textLine2 = this.textLines[1];
                    this.graphics.setColor(0xffffff);
                    this.drawScene(1);
                    break;
                }
                case 10: {
                    this.textLine1 = this.textLines[2];
                    this.textLine2 = this.textLines[3];
                    this.drawScene(1);
                    break;
                }
                case 11: {
                    this.textLine1 = this.textLines[4];
                    this.textLine2 = this.textLines[5];
                    this.drawScene(1);
                    System.gc();
                    break;
                }
                case 12: {
                    this.textLine1 = this.textLines[6];
                    this.textLine2 = this.textLines[7];
                    this.drawScene(1);
                    break;
                }
                case 13: {
                    this.textLine1 = this.textLines[8];
                    this.textLine2 = this.textLines[9];
                    this.drawScene(1);
                    break;
                }
                case 14: {
                    this.textLine1 = this.textLines[10];
                    this.textLine2 = this.textLines[11];
                    this.drawScene(1);
                    break;
                }
                case 15: {
                    this.textLine1 = this.textLines[12];
                    // An odd line has no partner, so a single space fills the second slot.
                    this.textLine2 = " ";
                    this.drawScene(1);
                    break;
                }
                case 16: {
                    // These are reloaded by drawPosterScene only, so they stay null through the
                    // deck scenes.
                    this.captainFront = this.applyImage = null;
                    this.releaseStageImages(9);
                    if(this.soundOn == 1 && this.playerSprite != null) this.stopMusic();
                    this.drawShipDeck();
                    // "apply3" needs at least 17 lines.
                    this.loadDataFile("apply3");
                    this.textLine1 = this.textLines[0];
                    this.textLine2 = this.textLines[1];
                    this.graphics.setColor(0xffffff);
                    this.drawScene(3);
                    break;
                }
                case 17: {
                    this.textLine1 = this.textLines[2];
                    this.textLine2 = this.textLines[3];
                    this.drawScene(3);
                    System.gc();
                    break;
                }
                case 18: {
                    this.textLine1 = this.textLines[4];
                    this.textLine2 = this.textLines[5];
                    this.drawScene(3);
                    break;
                }
                case 19: {
                    this.loadImages(0);
                    this.textLine1 = this.textLines[6];
                    this.textLine2 = this.textLines[7];
                    this.drawScene(4);
                    this.bigPlayer1 = null;
                    break;
                }
                case 20: {
                    this.textLine1 = this.textLines[8];
                    this.textLine2 = this.textLines[9];
                    this.drawScene(3);
                    break;
                }
                case 21: {
                    this.textLine1 = this.textLines[10];
                    this.textLine2 = this.textLines[11];
                    this.drawScene(3);
                    break;
                }
                case 22: {
                    this.textLine1 = this.textLines[12];
                    this.textLine2 = this.textLines[13];
                    this.drawScene(3);
                    break;
                }
                case 23: {
                    this.textLine1 = this.textLines[14];
                    this.textLine2 = this.textLines[15];
                    this.drawScene(3);
                    break;
                }
                case 24: {
                    this.textLine1 = this.textLines[16];
                    this.textLine2 = " ";
                    this.drawScene(3);
                    break;
                }
                case 25: {
                    this.drawBackground(4);
                    this.graphics.drawImage(this.sceneBuffer, CENTER_W, CENTER_H, 3);
                    this.graphics.setColor(0xffffff);
                    this.graphics.drawString("\u8bfb\u53d6\u4e2d..", CENTER_W, 200, 16|1);
                    // animStep restarts at 0 so state 26 runs the map over steps 0..7.
                    this.animStep = 0;
                    this.bigPlayer1 = null;
                    this.captainBodyImage = null;
                    this.applyImage = null;
                    this.deskImage = null;
                    this.captainFront = null;
                    this.releaseStageImages(9);
                    this.sharedImage1 = null;
                    this.sharedImage2 = null;
                    this.textLine1 = this.textLine2 = null;
                    this.releaseMenuImages();
                    this.dialogState = 26;
                    break;
                }
                case 26: {
                    // drawMap runs while animStep is 0..7. After that the scene is reset and control
                    // passes to phase 2.
                    if(this.animStep <= 7) {
                        this.drawMap(0);
                    }
                    else {
                        if(this.soundOn == 1 && this.playerSprite != null) this.stopMusic();
                        this.resetGame();
                        this.animStep = 0;
                        this.phase = 2;
                        this.frameDelay = 100;
                        this.nextState = 0;
                    }
                    break;
                }
            }
			// The flag stays set only from state 26 on, so state 26 keeps running on every call
			// while earlier states draw once per request.
			this.needsRedraw = this.dialogState >= 26;
			this.keyReady = true;

        }
    }

    /**
     * Anchor 16|1 is TOP|HCENTER, so x is the window's centre. For kind 0 the window is shifted by
     * (5,16). For example, (0,2,83,152) gives x=88 (half of 176) and a top cap at 168. The rows go
     * at 178 and 190, and the bottom goes at 200.
     */
    public void drawWindow(final Graphics graphics, final int kind, final int rows, int left, int top) {
        final int y = (kind == 0)?(top + 16):top;
        final int x = (kind == 0)?(left + 5):left;
        if(kind == 0) {
            // The cap images are cached in fields, so they are loaded on first use or after a
            // field has been nulled.
            if(this.imgWinTop1 == null) this.imgWinTop1 = this.loadImage("/img1/winTop1.png");
        }
		else {
            if(this.imgWinTop2 == null) this.imgWinTop2 = this.loadImage("/img1/winTop2.png");
        }
        if(this.imgWinMid == null) this.imgWinMid = this.loadImage("/img1/winMid.png");
        if(this.imgWinBot == null) this.imgWinBot = this.loadImage("/img1/winBot.png");
		if (kind == 0) {
			graphics.drawImage(imgWinTop1, x, y, 16 | 1);
			// The kind 0 cap is 10 px tall and the other cap 14 px. Each middle row adds 12 px.
			top = y + 10;
		}else {
			graphics.drawImage(imgWinTop2, x, y, 16 | 1);
			top = y + 14;
		}

		for (int i = 0; i < rows; i++) {
			graphics.drawImage(imgWinMid, x, top, 16 | 1);
			top += 12;
		}
		// The bottom piece is raised 2 px to overlap the last row.
		graphics.drawImage(this.imgWinBot, x, top - 2, 16 | 1);
    }

    public void drawPosterScene() {
        this.fillColorRect(this.bufferGraphics, 0xd88656, 0, 0, SCREEN_W, SCREEN_H);
        Image image;
        // The poster is drawn into the buffer once and its reference is cleared right away, so it
        // is not kept.
        this.bufferGraphics.drawImage(image = (this.posterImage = this.loadImage("/img1/poster.png")), 108, 90, 3);
        image = null;
        this.posterImage = image;
        if(this.captainBodyImage == null) this.captainBodyImage = this.loadImage("/img4/captainB.png");
        // deskImage and applyImage are reloaded on every call. The captain images load only when
        // null.
        this.deskImage = this.loadImage("/img1/desk.png");
        this.bufferGraphics.drawImage(this.captainBodyImage, 45, 110, 3);
        this.bufferGraphics.drawImage(this.deskImage, 45, 135, 3);
        if(this.captainHeadImage == null) this.captainHeadImage = this.loadImage("/img4/captainH.png");
        if(this.captainFront == null) this.captainFront = this.loadImage("/img4/captainF.png");
        this.applyImage = this.loadImage("/img4/apply.png");
    }

    public void drawDeleteConfirm() {
        this.drawWindow(this.graphics, 0, 7, 83, 60);
        this.graphics.setColor(0xffffff);
        this.graphics.drawString("\u662f\u5426\u5220\u9664\u8bb0\u5f55", 44, 115, 36);
        this.graphics.drawString("\u4ece\u65b0\u5f00\u59cb?", 44, 135, 36);
        // Anchor 24 is TOP|RIGHT and 20 is TOP|LEFT, so the two images sit either side of x=88.
        // menuCursor 0 picks the first pair, and any other value picks the second.
        this.graphics.drawImage(((this.menuCursor == 0)?this.sharedImage1:this.sharedImage3), 80, 145, 24);
        this.graphics.drawImage(((this.menuCursor == 0)?this.sharedImage2:this.sharedImage4), 96, 145, 20);
    }

	// Loads the stage resources one step per call while drawing the loading screen with a random tip and a progress bar.
	public void loadStage() {
		// Any exception ends the current step with nothing reported. introStep has already
		// advanced, so the next call goes on to the next step and the images of the failed step
		// stay as they were, which after releaseImages means null.
		try {
			// Every call repaints the 176x220 area first, so each step must redraw the tip text,
			// the header, the label and the bar itself.
			this.fillColorRect(graphics, 0, 0, 0, SCREEN_W, SCREEN_H);
			int i;
			// The pre-increment makes call n run step n, from 1 to 8. Step 8 sets introStep back
			// to 0, so the following call starts again at step 1.
			switch (++this.introStep) {
				case 1:
					this.sharedImage1 = null;
					this.needsRedraw = true;
					// pieceDir and pieceTargets need at least 10 rows here, and each pieceTargets
					// row needs at least 2 entries.
					for (byte b2 = 0; b2 < 10; ++b2) {
                        this.pieceDir[b2] = 0;
                        this.pieceTargets[b2][0] = 0;
                        this.pieceTargets[b2][1] = 0;
                    }
					this.blinkCount = 0;
					this.loadDataFile("tip");
					// nextInt() % 7 lies in -6..6, so Math.abs gives 0..6. Even Integer.MIN_VALUE
					// % 7 is -2, so the result is never negative.
					i = Math.abs(this.random.nextInt() % 7);
					// After loadDataFile("tip"), textLines must hold at least 21 entries in three
					// blocks of 7. For i = 3 the tip uses entries 3, 10 and 17.
					this.textLine1 = this.textLines[i + 0];
					this.textLine2 = this.textLines[i + 7];
					this.caption = this.textLines[i + 14];
					// Each line is drawn twice: first in blue at (28, y), then in white one pixel
					// right and up. The blue copy shows as an edge under the white text. The
					// anchor 36 is BOTTOM | LEFT, so y is the bottom of the text.
					for (byte i2 = 0; i2 < 2; ++i2) {
						this.graphics.setColor((i2 == 0 ? 255 : 16777215));
						this.graphics.drawString(this.textLine1, 28 + i2, 86 - i2, 36);
						this.graphics.drawString(this.textLine2, 28 + i2, 104 - i2, 36);
						this.graphics.drawString(this.caption, 28 + i2, 122 - i2, 36);
					}
					// No colour is set in this step, so the header takes the white left by the
					// last pass of the loop above. Later steps set their own header colour before
					// drawing it.
					this.graphics.drawString("小贴士:", 33, 65, 36);
					this.graphics.drawString("读取中...", CENTER_W, 200, Graphics.TOP | Graphics.HCENTER);
					// The bar grows from x = 38 by 10 pixels per step: 10, 20, 30, 40, 50, 60,
					// then 80 at step 7 and 90 at step 8. It is drawn in the white left by the
					// text loop.
					this.graphics.fillRect(38, 185, 10, 3);
					// Each step collects garbage before the next one, so images dropped earlier
					// can be reclaimed before more are loaded.
					System.gc();
					break;
				case 2:
					this.enemy1Left = this.loadImage("/img2/enemy1_l.png");
					this.imgEnemy1Up = this.loadImage("/img2/enemy1_u.png");
					this.enemy1Down = this.loadImage("/img2/enemy1_d.png");
					this.imgEnemy1RightUp = this.loadImage("/img2/enemy1_ru.png");
					this.enemy1RightDown = this.loadImage("/img2/enemy1_rd.png");
					this.imgEnemy1LeftUp = this.loadImage("/img2/enemy1_lu.png");
					this.imgEnemy1LeftDown = this.loadImage("/img2/enemy1_ld.png");
					this.enemy1Right = this.loadImage("/img2/enemy1_r.png");
					// The null checks here and in steps 6 and 8 load an image only when the field
					// is empty. A second run without releaseImages keeps the existing image.
					if (this.imgFocus == null) {
						this.imgFocus = this.loadImage("/img3/focus.png");
					}
					this.graphics.setColor(16776960);
					this.graphics.drawString("小贴士:", 33, 65, 36);
					for (byte i2 = 0; i2 < 2; ++i2) {
						this.graphics.setColor((i2 == 0 ? 255 : 16777215));
						this.graphics.drawString(this.textLine1, 28 + i2, 86 - i2, 36);
						this.graphics.drawString(this.textLine2, 28 + i2, 104 - i2, 36);
						this.graphics.drawString(this.caption, 28 + i2, 122 - i2, 36);
					}
					this.graphics.drawString("读取中...", CENTER_W, 200, Graphics.TOP | Graphics.HCENTER);
					this.graphics.fillRect(38, 185, 20, 3);
					System.gc();
					break;
				case 3:
					this.shadowRight = this.loadImage("/img2/shadow_r.png");
					this.shadowLeft = this.loadImage("/img2/shadow_l.png");
					this.shadowUp = this.loadImage("/img2/shadow_u.png");
					this.shadowDown = this.loadImage("/img2/shadow_d.png");
					this.shadowRightUp = this.loadImage("/img2/shadow_ru.png");
					this.shadowRightDown = this.loadImage("/img2/shadow_rd.png");
					this.shadowLeftUp = this.loadImage("/img2/shadow_lu.png");
					this.shadowLeftDown = this.loadImage("/img2/shadow_ld.png");
					this.shadowMon = this.loadImage("/img2/shadow_mon.png");
					this.imgEnemy2Left = this.loadImage("/img2/enemy2_l.png");
					this.imgEnemy2Up = this.loadImage("/img2/enemy2_u.png");
					this.imgEnemy2Down = this.loadImage("/img2/enemy2_d.png");
					this.imgEnemy2RightUp = this.loadImage("/img2/enemy2_ru.png");
					this.imgEnemy2RightDown = this.loadImage("/img2/enemy2_rd.png");
					this.imgEnemy2LeftUp = this.loadImage("/img2/enemy2_lu.png");
					this.imgEnemy2LeftDown = this.loadImage("/img2/enemy2_ld.png");
					this.imgEnemy2Right = this.loadImage("/img2/enemy2_r.png");
					this.graphics.setColor(16711935);
					this.graphics.drawString("小贴士:", 33, 65, 36);
					for (byte i2 = 0; i2 < 2; ++i2) {
						this.graphics.setColor((i2 == 0 ? 255 : 16777215));
						this.graphics.drawString(this.textLine1, 28 + i2, 86 - i2, 36);
						this.graphics.drawString(this.textLine2, 28 + i2, 104 - i2, 36);
						this.graphics.drawString(this.caption, 28 + i2, 122 - i2, 36);
					}
					this.graphics.drawString("读取中...", CENTER_W, 200, Graphics.TOP | Graphics.HCENTER);
					this.graphics.fillRect(38, 185, 30, 3);
					System.gc();
					break;
				case 4:
					this.imgEnemy3Left = this.loadImage("/img2/enemy3_l.png");
					this.imgEnemy3Up = this.loadImage("/img2/enemy3_u.png");
					this.imgEnemy3Down = this.loadImage("/img2/enemy3_d.png");
					this.imgEnemy3RightUp = this.loadImage("/img2/enemy3_ru.png");
					this.imgEnemy3RightDown = this.loadImage("/img2/enemy3_rd.png");
					this.imgEnemy3LeftUp = this.loadImage("/img2/enemy3_lu.png");
					this.enemy3LeftDown = this.loadImage("/img2/enemy3_ld.png");
					this.imgEnemy3Right = this.loadImage("/img2/enemy3_r.png");
					this.imgEnemy4Left = this.loadImage("/img2/enemy4_l.png");
					this.imgEnemy4Up = this.loadImage("/img2/enemy4_u.png");
					this.imgEnemy4Down = this.loadImage("/img2/enemy4_d.png");
					this.imgEnemy4RightUp = this.loadImage("/img2/enemy4_ru.png");
					this.imgEnemy4RightDown = this.loadImage("/img2/enemy4_rd.png");
					this.imgEnemy4LeftUp = this.loadImage("/img2/enemy4_lu.png");
					this.imgEnemy4LeftDown = this.loadImage("/img2/enemy4_ld.png");
					this.imgEnemy4Right = this.loadImage("/img2/enemy4_r.png");
					// For stages below 6 the directional set comes from /img1, and above 30 from
					// /img4. For stages 6 to 30 these fields are not assigned, so after
					// releaseImages they stay null.
					if (this.stage < 6) {
						this.arrowRightImage = this.loadImage("/img1/arrow_r.png");
						this.arrowLeftImage = this.loadImage("/img1/arrow_l.png");
						this.arrowDownImage = this.loadImage("/img1/arrow_d.png");
						this.arrowUpImage = this.loadImage("/img1/arrow_u.png");
						this.arrowDownLeftImage = this.loadImage("/img1/arrow_ld.png");
						this.arrowUpLeftImage = this.loadImage("/img1/arrow_lu.png");
						this.arrowUpRightImage = this.loadImage("/img1/arrow_ru.png");
						this.arrowDownRightImage = this.loadImage("/img1/arrow_rd.png");
					} else if (this.stage > 30) {
						this.arrowRightImage = this.loadImage("/img4/fireAttack_r.png");
						this.arrowLeftImage = this.loadImage("/img4/fireAttack_l.png");
						this.arrowDownImage = this.loadImage("/img4/fireAttack_d.png");
						this.arrowUpImage = this.loadImage("/img4/fireAttack_u.png");
						this.arrowDownLeftImage = this.loadImage("/img4/fireAttack_ld.png");
						this.arrowUpLeftImage = this.loadImage("/img4/fireAttack_lu.png");
						this.arrowUpRightImage = this.loadImage("/img4/fireAttack_ru.png");
						this.arrowDownRightImage = this.loadImage("/img4/fireAttack_rd.png");
					}
					this.graphics.setColor(16777200);
					this.graphics.drawString("小贴士:", 33, 65, 36);
					for (byte i2 = 0; i2 < 2; ++i2) {
						this.graphics.setColor((i2 == 0 ? 255 : 16777215));
						this.graphics.drawString(this.textLine1, 28 + i2, 86 - i2, 36);
						this.graphics.drawString(this.textLine2, 28 + i2, 104 - i2, 36);
						this.graphics.drawString(this.caption, 28 + i2, 122 - i2, 36);
					}
					this.graphics.drawString("读取中...", CENTER_W, 200, Graphics.TOP | Graphics.HCENTER);
					this.graphics.fillRect(38, 185, 40, 3);
					System.gc();
					break;
				case 5:
					this.imgEnemy5Left = this.loadImage("/img2/enemy5_l.png");
					this.imgEnemy5Up = this.loadImage("/img2/enemy5_u.png");
					this.imgEnemy5Down = this.loadImage("/img2/enemy5_d.png");
					this.imgEnemy5RightUp = this.loadImage("/img2/enemy5_ru.png");
					this.imgEnemy5RightDown = this.loadImage("/img2/enemy5_rd.png");
					this.imgEnemy5LeftUp = this.loadImage("/img2/enemy5_lu.png");
					this.enemy5LeftDown = this.loadImage("/img2/enemy5_ld.png");
					this.imgEnemy5Right = this.loadImage("/img2/enemy5_r.png");
					this.imgEnemy6Left = this.loadImage("/img2/enemy6_l.png");
					this.imgEnemy6Up = this.loadImage("/img2/enemy6_u.png");
					this.imgEnemy6Down = this.loadImage("/img2/enemy6_d.png");
					this.imgEnemy6RightUp = this.loadImage("/img2/enemy6_ru.png");
					this.imgEnemy6RightDown = this.loadImage("/img2/enemy6_rd.png");
					this.imgEnemy6LeftUp = this.loadImage("/img2/enemy6_lu.png");
					this.imgEnemy6LeftDown = this.loadImage("/img2/enemy6_ld.png");
					this.imgEnemy6Right = this.loadImage("/img2/enemy6_r.png");
					this.imgEnemy7Up = this.loadImage("/img2/enemy7_u.png");
					this.enemy7RightUp = this.loadImage("/img2/enemy7_ru.png");
					this.imgEnemy7RightDown = this.loadImage("/img2/enemy7_rd.png");
					this.imgEnemy7LeftUp = this.loadImage("/img2/enemy7_lu.png");
					this.imgEnemy7LeftDown = this.loadImage("/img2/enemy7_ld.png");
					this.enemy7RightLeftDown = this.loadImage("/img2/enemy7_rld.png");
					this.graphics.setColor(65535);
					this.graphics.drawString("小贴士:", 33, 65, 36);
					for (byte i2 = 0; i2 < 2; ++i2) {
						this.graphics.setColor((i2 == 0 ? 255 : 16777215));
						this.graphics.drawString(this.textLine1, 28 + i2, 86 - i2, 36);
						this.graphics.drawString(this.textLine2, 28 + i2, 104 - i2, 36);
						this.graphics.drawString(this.caption, 28 + i2, 122 - i2, 36);
					}
					this.graphics.drawString("读取中...", CENTER_W, 200, Graphics.TOP | Graphics.HCENTER);
					this.graphics.fillRect(38, 185, 50, 3);
					System.gc();
					break;
				case 6:
					if (this.holeImgA == null) {
						this.holeImgA = this.loadImage("/img1/holl1.png");
					}
					if (this.hole2Image == null) {
						this.hole2Image = this.loadImage("/img1/holl2.png");
					}
					// releaseImages never clears bigHoleImage1, bigHoll2 or bigHoleImage3. Once
					// loaded, these three are kept across stages and never reloaded.
					if (this.bigHoleImage1 == null) {
						this.bigHoleImage1 = this.loadImage("/img4/bigHoll1.png");
					}
					if (this.bigHoll2 == null) {
						this.bigHoll2 = this.loadImage("/img4/bigHoll2.png");
					}
					if (this.bigHoleImage3 == null) {
						this.bigHoleImage3 = this.loadImage("/img4/bigHoll3.png");
					}
					// A new blank 17x17 mutable image is created on every load, because
					// releaseImages sets playerSprite to null.
					this.playerSprite = Image.createImage(17, 17);
					this.imgPlayerADown = this.loadImage("/img2/playerA_d.png");
					this.imgPlayerAUp = this.loadImage("/img2/playerA_u.png");
					this.imgPlayerARight = this.loadImage("/img2/playerA_r.png");
					this.imgPlayerALeftDown = this.loadImage("/img2/playerA_ld.png");
					this.imgPlayerARightDown = this.loadImage("/img2/playerA_rd.png");
					this.imgPlayerARightUp = this.loadImage("/img2/playerA_ru.png");
					this.imgPlayerALeftUp = this.loadImage("/img2/playerA_lu.png");
					this.imgPlayerBDown = this.loadImage("/img2/playerB_d.png");
					this.imgPlayerBUp = this.loadImage("/img2/playerB_u.png");
					this.imgPlayerBRight = this.loadImage("/img2/playerB_r.png");
					this.imgPlayerBLeft = this.loadImage("/img2/playerB_l.png");
					this.imgPlayerBLeftDown = this.loadImage("/img2/playerB_ld.png");
					this.imgPlayerBRightDown = this.loadImage("/img2/playerB_rd.png");
					this.imgPlayerBRightUp = this.loadImage("/img2/playerB_ru.png");
					this.imgPlayerBLeftUp = this.loadImage("/img2/playerB_lu.png");
					this.dust1 = this.loadImage("/img1/dust1.png");
					this.dust2 = this.loadImage("/img1/dust2.png");
					this.dust3 = this.loadImage("/img1/dust3.png");
					this.graphics.setColor(15793935);
					this.graphics.drawString("小贴士:", 33, 65, 36);
					for (byte i2 = 0; i2 < 2; ++i2) {
						this.graphics.setColor((i2 == 0 ? 255 : 16777215));
						this.graphics.drawString(this.textLine1, 28 + i2, 86 - i2, 36);
						this.graphics.drawString(this.textLine2, 28 + i2, 104 - i2, 36);
						this.graphics.drawString(this.caption, 28 + i2, 122 - i2, 36);
					}
					this.graphics.drawString("读取中...", CENTER_W, 200, Graphics.TOP | Graphics.HCENTER);
					this.graphics.fillRect(38, 185, 60, 3);
					System.gc();
					break;
				case 7:
					// digitImages needs 10 slots, filled from num0.png to num9.png in order.
					for (i = 0; i < 10; ++i) {
						this.digitImages[i] = this.loadImage(new StringBuffer().append("/img3/num").append(i).append(".png").toString());
					}
					this.scoreBoxImage = this.loadImage("/img3/scoreBox.png");
					this.hitMarkImg = this.loadImage("/img1/skeleton.png");
					this.blastFrame1 = this.loadImage("/img1/flame1.png");
					this.blastFrame2 = this.loadImage("/img1/flame2.png");
					this.blastFrame3 = this.loadImage("/img1/flame3.png");
					// Stages below 11 use shotTarget and missile1. Stage 11 and above switch to
					// shotTarget3 and missile3. The missile2 images below are the same for every
					// stage.
					this.targetImage = ((this.stage < 11) ? this.loadImage("/img1/shotTarget.png") : this.loadImage("/img1/shotTarget3.png"));
					this.imgMissile1Up = ((this.stage < 11) ? this.loadImage("/img4/missile1_u.png") : this.loadImage("/img4/missile3_u.png"));
					this.imgMissile1Down = ((this.stage < 11) ? this.loadImage("/img4/missile1_d.png") : this.loadImage("/img4/missile3_d.png"));
					this.imgMissile2Up = this.loadImage("/img4/missile2_u.png");
					this.imgMissile2Down = this.loadImage("/img4/missile2_d.png");
					this.graphics.setColor(16715760);
					this.graphics.drawString("小贴士:", 33, 65, 36);
					for (byte i2 = 0; i2 < 2; ++i2) {
						this.graphics.setColor((i2 == 0 ? 255 : 16777215));
						this.graphics.drawString(this.textLine1, 28 + i2, 86 - i2, 36);
						this.graphics.drawString(this.textLine2, 28 + i2, 104 - i2, 36);
						this.graphics.drawString(this.caption, 28 + i2, 122 - i2, 36);
					}
					this.graphics.drawString("读取中...", CENTER_W, 200, Graphics.TOP | Graphics.HCENTER);
					this.graphics.fillRect(38, 185, 80, 3);
					System.gc();
					break;
				case 8:
					if (this.iceItemImage == null) {
						this.iceItemImage = this.loadImage("/img4/itemIce1.png");
					}
					if (this.itemTextImage == null) {
						this.itemTextImage = this.loadImage("/img3/txtItem.png");
					}
					this.graphics.setColor(16715760);
					this.graphics.drawString("小贴士:", 33, 65, 36);
					for (byte i2 = 0; i2 < 2; ++i2) {
						this.graphics.setColor((i2 == 0 ? 255 : 16777215));
						this.graphics.drawString(this.textLine1, 28 + i2, 86 - i2, 36);
						this.graphics.drawString(this.textLine2, 28 + i2, 104 - i2, 36);
						this.graphics.drawString(this.caption, 28 + i2, 122 - i2, 36);
					}
					// The tip strings are needed only on the loading screen, so they are dropped
					// once the last step has drawn them.
					this.sharedImage1 = null;
					this.sharedImage2 = null;
					this.sharedImage3 = null;
					this.textLine1 = null;
					this.textLine2 = null;
					this.caption = null;
					// Setting introStep to 0 and nextState to 1 together end the loading sequence.
					// If either is left out, loading either does not restart cleanly next time or
					// is never marked finished.
					this.introStep = 0;
					this.nextState = 1;
					this.graphics.setColor(16777215);
					this.graphics.drawString("读取中...", CENTER_W, 200, Graphics.TOP | Graphics.HCENTER);
					this.graphics.fillRect(38, 185, 90, 3);
					System.gc();
					break;
				// Only reached if introStep is already above 8 before the increment. Such a call
				// just repaints the area and draws nothing else.
				default:
					break;
			}
		} catch (Exception e2) {
		}
	}

	// Drops the references to the stage images so the garbage collector can reclaim them.
	public void releaseImages() {
		this.imgBackdrop = null;
		this.enemy1Right = null;
		this.imgEnemy2Right = null;
		this.imgEnemy3Right = null;
		this.imgEnemy4Right = null;
		this.imgEnemy5Right = null;
		this.imgEnemy6Right = null;
		this.enemy7RightLeftDown = null;
		this.enemy1Left = null;
		this.imgEnemy1Up = null;
		this.enemy1Down = null;
		this.imgEnemy1RightUp = null;
		this.enemy1RightDown = null;
		this.imgEnemy1LeftUp = null;
		this.imgEnemy1LeftDown = null;
		this.shadowRight = null;
		this.shadowLeft = null;
		this.shadowUp = null;
		this.shadowDown = null;
		this.shadowRightUp = null;
		this.shadowRightDown = null;
		this.shadowLeftUp = null;
		this.shadowLeftDown = null;
		this.shadowMon = null;
		this.imgEnemy2Left = null;
		this.imgEnemy2Up = null;
		this.imgEnemy2Down = null;
		this.imgEnemy2RightUp = null;
		this.imgEnemy2RightDown = null;
		this.imgEnemy2LeftUp = null;
		this.imgEnemy2LeftDown = null;
		this.imgEnemy3Left = null;
		this.imgEnemy3Up = null;
		this.imgEnemy3Down = null;
		this.imgEnemy3RightUp = null;
		this.imgEnemy3RightDown = null;
		this.imgEnemy3LeftUp = null;
		this.enemy3LeftDown = null;
		this.imgEnemy4Left = null;
		this.imgEnemy4Up = null;
		this.imgEnemy4Down = null;
		this.imgEnemy4RightUp = null;
		this.imgEnemy4RightDown = null;
		this.imgEnemy4LeftUp = null;
		this.imgEnemy4LeftDown = null;
		this.arrowRightImage = null;
		this.arrowLeftImage = null;
		this.arrowDownImage = null;
		this.arrowUpImage = null;
		this.arrowDownLeftImage = null;
		this.arrowUpLeftImage = null;
		this.arrowUpRightImage = null;
		this.arrowDownRightImage = null;
		this.imgEnemy5Left = null;
		this.imgEnemy5Up = null;
		this.imgEnemy5Down = null;
		this.imgEnemy5RightUp = null;
		this.imgEnemy5RightDown = null;
		this.imgEnemy5LeftUp = null;
		this.enemy5LeftDown = null;
		// A collection partway through lets the first half of the released images be reclaimed
		// before the rest are dropped.
		System.gc();
		this.imgEnemy6Left = null;
		this.imgEnemy6Up = null;
		this.imgEnemy6Down = null;
		this.imgEnemy6RightUp = null;
		this.imgEnemy6RightDown = null;
		this.imgEnemy6LeftUp = null;
		this.imgEnemy6LeftDown = null;
		this.imgEnemy7Up = null;
		this.enemy7RightUp = null;
		this.imgEnemy7RightDown = null;
		this.imgEnemy7LeftUp = null;
		this.imgEnemy7LeftDown = null;
		this.playerSprite = null;
		this.imgPlayerADown = null;
		this.imgPlayerAUp = null;
		this.imgPlayerARight = null;
		this.imgPlayerALeftDown = null;
		this.imgPlayerARightDown = null;
		this.imgPlayerARightUp = null;
		this.imgPlayerALeftUp = null;
		this.imgPlayerBDown = null;
		this.imgPlayerBUp = null;
		this.imgPlayerBRight = null;
		this.imgPlayerBLeft = null;
		this.imgPlayerBLeftDown = null;
		this.imgPlayerBRightDown = null;
		this.imgPlayerBRightUp = null;
		this.imgPlayerBLeftUp = null;
		this.blastFrame1 = null;
		this.blastFrame2 = null;
		this.blastFrame3 = null;
		this.dust1 = null;
		this.dust2 = null;
		this.dust3 = null;
		this.itemTextImage = null;
		// Only the digit slots are cleared. The digitImages array itself is kept for step 7 to
		// fill again.
		for (byte i = 0; i < 10; ++i) {
            this.digitImages[i] = null;
        }
		this.imgMissile1Up = null;
		this.imgMissile1Down = null;
		this.imgMissile2Up = null;
		this.imgMissile2Down = null;
		// Clearing holeImgA, hole2Image, imgFocus, iceItemImage and itemTextImage means the null
		// checks in loadStage will load them again on the next stage.
		this.holeImgA = null;
		this.hole2Image = null;
		this.scoreBoxImage = null;
		this.hitMarkImg = null;
		this.targetImage = null;
		this.configTextImage = null;
		this.imgMenuQuit = null;
		this.bonusImage = null;
		this.extraImage = null;
		this.extraIcon = null;
		this.iceItemImage = null;
		this.imgFocus = null;
		this.imgWinTop2 = null;
		this.imgWinMid = null;
		this.imgWinBot = null;
		// Besides the images, these two flags are reset, so bonusShown and bonusActive are false
		// until other code sets them again.
		this.bonusShown = false;
		this.bonusActive = false;
		System.gc();
	}

    // Main state machine, one step per tick
    public void updateState() {
        switch (nextState) {
            case 0:
                loadStage();
                break;
            case 1:
                // 60 is row 5, column 5 (5 * 11 + 5), the middle of the 11 by 11 board. 11 points
                // one row down.
                cursorCell = 60;
                facing = 11;
                playerSprite = imgFocus;
                movesUsed = 0;
                startGame();
                // Stages 1–10 use a range of 2; later stages use 3.
                rangeLen = stage < 11 ? (byte) 2 : (byte) 3;
                needsRedraw = true;
                snapCursor = true;
                computeReachable();
                // Stages ending in 1, and stage 46, open with the chapter screen (32). Stages
                // under 40 that are 6 or 26, or that end in 4 or 7, open with the event dialog
                // (48). The rest go straight to the stage title (45). State 25 repeats this same
                // test.
                if (stage % 10 != 1 && stage != 46) {
                    if (stage < 40 && (stage == 6 || stage == 26 || stage % 10 == 4 || stage % 10 == 7)) {
                        nextState = 48;
                        break;
                    }
                    nextState = 45;
                    break;
                }
                nextState = 32;
                frameDelay = 1000;
                break;
            case 2:
                keyReady = true;
                drawBoard();
                // Surviving 10 turns on stage 17 or 37 leads to a scripted escape: 51 runs
                // playEscapeOne and 52 runs playEscapeTwo. movesUsed is reset to 0 when a stage
                // starts in state 1.
                if (movesUsed >= 10 && (stage == 17 || stage == 37)) {
                    nextState = stage == 17 ? (byte) 51 : (byte) 52;
                }
                break;
            case 4:
                if (animFrame < 4) {
                    playTeleport();
                    break;
                }
                // The selection frames are released once all four steps have run.
                bigHoleImage1 = null;
                bigHoll2 = null;
                bigHoleImage3 = null;
                animFrame = 0;
                // Item 4 is used up only after its selection animation ends. 6 is the value every
                // item-use path leaves in selectedItem.
                if (selectedItem == 4) {
                    ammo[4]--;
                    selectedItem = 6;
                }
                // Reaching cell 120, the last cell, on stage 17, 27 or 37 starts the boss round.
                // Any other cell, or any other stage, carries on at state 5.
                if (stage != 27 && stage != 17 && stage != 37 || cursorCell != 120) {
                    nextState = 5;
                    break;
                }
                allCleared = true;
                freezeTurns = 0;
                nextState = 26;
                break;
            case 5:
                {
                    // movesUsed stops at 99.
                    if (movesUsed < 99) {
                        movesUsed++;
                    }
                    // freezeTurns of 1 or 2 grants one more turn and counts up. At 3 the extra
                    // round screen (38) follows. At 0 the turn is a normal one.
                    if (freezeTurns > 0 && freezeTurns < 3) {
                        computeReachable();
                        applyPickup();
                        freezeTurns++;
                        nextState = 2;
                        break;
                    }
                    if (freezeTurns == 3) {
                        computeReachable();
                        applyPickup();
                        nextState = 38;
                        break;
                    }
                    drawBoard();
                    computeReachable();
                    nextState = 6;
                    break;
                }
            case 6:
                action = 0;
                updatePieces();
                if (stage < 6) {
                    drawHighlights();
                }
                nextState = 7;
                break;
            case 7:
                animatePieceMoves();
                moveUnits();
                if (eventPending) {
                    nextState = 49;
                    break;
                }
                // State 27 plays the event animation. It is entered only when eventAnimOn is 1,
                // an event happened and the exit was not reached; otherwise the turn ends directly
                // at 47. State 49 uses the same test.
                nextState = eventAnimOn == 1 && action != 0 && !captainDown ? (byte) 27 : (byte) 47;
                break;
            case 8:
                if (blinkTick < 6) {
                    keyReady = false;
                    drawBlinkFrame();
                    blinkTick++;
                    break;
                }
                // After the six damage steps the player is alive again and play resumes at state
                // 2.
                cleared = true;
                blinkTick = 0;
                computeReachable();
                nextState = 2;
                break;
            case 9:
                animateAim();
                break;
            case 10:
                drawBoard();
                drawTargets();
                keyReady = true;
                break;
            case 11:
                if (animStep < 4) {
                    finished = false;
                    animateMissiles();
                    break;
                }
                finished = true;
                animStep = 0;
                nextState = 12;
                break;
            case 12:
                markDeadCells();
                drawBoard();
                if (allCleared) {
                    bonusActive = false;
                    bonusShown = false;
                    savedSubMode = 12;
                    showStageClear();
                    break;
                }
                nextState = 5;
                break;
            case 13:
                playShelling();
                break;
            case 20:
                drawGameMenu();
                break;
            case 21:
                drawPausedScreen();
                break;
            case 22:
                if (continueCount < 2) {
                    drawStageResult();
                }
                break;
            case 23:
                loadStageImages(0);
                nextState = 20;
                break;
            case 24:
                releaseStageImages(0);
                nextState = 2;
                break;
            case 25:
                if (blinkCount < 8) {
                    animatePan();
                    blinkCount++;
                    break;
                }
                blinkCount = 0;
                if (resumeAfterBlink) {
                    sharedImage4 = null;
                    resumeAfterBlink = false;
                    snapCursor = true;
                    nextState = 2;
                    break;
                }
                if (stage % 10 != 1 && stage != 46) {
                    if (stage < 40 && (stage == 6 || stage == 26 || stage % 10 == 4 || stage % 10 == 7)) {
                        nextState = 48;
                        break;
                    }
                    nextState = 45;
                    break;
                }
                nextState = 32;
                frameDelay = 1000;
                break;
            case 26:
                if (allCleared) {
                    bonusActive = false;
                    bonusShown = false;
                    if (cleared) {
                        savedSubMode = 26;
                        showStageClear();
                        break;
                    }
                    lives--;
                    // A count of 0 still plays; only a negative count ends the game. In the boss
                    // round a lost life restarts the boss round.
                    if (lives < 0) {
                        nextState = 44;
                        break;
                    }
                    savedSubMode = 26;
                    showStageClear();
                    break;
                }
                if (cleared) {
                    computeReachable();
                    if (captainDown) {
                        keyReady = false;
                        attackStep = 0;
                        nextState = 13;
                        break;
                    }
                    // An active bonus is not rolled again. It stays until the boss round, a game
                    // over or a continue clears it.
                    if (bonusActive) {
                        nextState = 2;
                        break;
                    }
                    // One chance in three of a bonus on inner cells
                    if (Math.abs(random.nextInt() % 100) < 33 && cursorCell > 10 && cursorCell < 110 && cursorCell % 11 != 10 && cursorCell % 11 != 0) {
                        bonusActive = true;
                    }
                    nextState = bonusActive ? (byte) 42 : (byte) 2;
                    break;
                }
                // Not cleared: lose a life, then run six damage steps in state 8, which ends by
                // setting cleared again.
                lives--;
                if (lives < 0) {
                    bonusActive = false;
                    bonusShown = false;
                    nextState = 44;
                    break;
                }
                drawCellMark(cursorCell, (byte) 0);
                pickRandomHole();
                snapCursor = true;
                needsRedraw = true;
                blinkTick = 0;
                nextState = 8;
                break;
            case 27:
                frameDelay = 300;
                // Each event type animates for a fixed number of frames: types 1–3 for two, 5–8
                // for three and 4 for four. animStep and action are cleared before settlePieces, so
                // the next event starts at frame 0.
                if (action > 0 && action < 4 && animStep < 2) {
                    drawAttackEffects();
                    animStep++;
                    break;
                }
                if (action >= 5 && action <= 8 && animStep < 3) {
                    switch (action) {
                        case 5:
                            drawSpawnEffectD();
                            break;
                        case 6:
                            drawSpawnEffectA();
                            break;
                        case 7:
                            drawSpawnEffectB();
                            break;
                        case 8:
                            drawSpawnEffectC();
                            break;
                        default:
                            break;
                    }
                    animStep++;
                    break;
                }
                if (action == 4 && animStep < 4) {
                    drawMonsterIntro();
                    animStep++;
                    break;
                }
                animStep = 0;
                action = 0;
                settlePieces();
                frameDelay = 50;
                break;
            case 28:
                drawHelpScreen();
                break;
            case 29:
                drawSoundSettings();
                break;
            case 30:
                needsRedraw = true;
                loadMenu();
                drawMenuItems();
                phase = 1;
                break;
            case 31:
                if (animStep <= 7) {
                    // Chapter index from the stage: stages 1–10 give 0, 11–20 give 1, 41–50 give 4
                    // and 51 gives 5.
                    drawMap((stage - 1) / 10);
                    break;
                }
                if (soundOn == 1 && playerSprite != null) {
                    stopMusic();
                }
                sharedImage1 = null;
                sharedImage2 = null;
                introImage = null;
                introTextImage = null;
                textLine1 = null;
                // The intro and label images are dropped first so System.gc() can reclaim them
                // before play starts.
                System.gc();
                animStep = 0;
                frameDelay = 100;
                nextState = 1;
                break;
            case 32:
                if (animStep < 8) {
                    advanceDialog();
                    break;
                }
                releaseDialogImages(stage);
                animStep = 0;
                frameDelay = 100;
                nextState = 45;
                break;
            case 33:
                if (animStep <= 7) {
                    showMapPanel((stage - 1) / 10);
                    break;
                }
                animStep = 0;
                frameDelay = 1200;
                nextState = 34;
                break;
            case 34:
                // Stages up to 41 show the story, then load the stage (31). Stage 51 shows the
                // finale and goes to the ending (43). Stages 42–50 skip both and go to 43.
                if (animStep < 10 && stage <= 41) {
                    runChapterStep();
                    break;
                }
                if (animStep < 28 && stage == 51) {
                    runStorySequence();
                    break;
                }
                finishBriefing();
                animStep = 0;
                nextState = stage <= 41 ? (byte) 31 : (byte) 43;
                break;
            case 35:
                setItemMenuVisible(itemMenuOpen);
                break;
            case 36:
                drawItemPanel();
                break;
            case 37:
                drawInfoMessage();
                break;
            case 38:
                playFreezeAnimation();
                break;
            case 39:
                if (animStep < 5) {
                    finished = false;
                    explodeAroundCursor();
                    break;
                }
                finished = true;
                // The item count drops only after five animation frames, with input off during
                // them. Items 2 and 3 return to the boss flow in a boss stage. Item 5 always
                // returns to state 2.
                ammo[2]--;
                selectedItem = 6;
                animStep = 0;
                nextState = allCleared ? (byte) 26 : (byte) 5;
                break;
            case 40:
                if (animStep < 5) {
                    finished = false;
                    playLineAnimation();
                    break;
                }
                finished = true;
                ammo[3]--;
                selectedItem = 6;
                animStep = 0;
                nextState = allCleared ? (byte) 26 : (byte) 5;
                break;
            case 41:
                if (animStep < 5) {
                    finished = false;
                    animateBomb();
                    break;
                }
                finished = true;
                ammo[5]--;
                bombIcon = null;
                selectedItem = 6;
                animStep = 0;
                nextState = 2;
                break;
            case 42:
                playItemDrop();
                break;
            case 43:
                showEndScreen();
                break;
            case 44:
                showGameOver();
                break;
            case 45:
                showStageTitle();
                break;
            case 46:
                rotateDirection();
                break;
            case 47:
                settlePieces();
                break;
            case 48:
                if (animStep < 2) {
                    frameDelay = 1000;
                    showEventDialog();
                    animStep++;
                    break;
                }
                finishBriefing();
                animStep = 0;
                frameDelay = 500;
                nextState = 45;
                break;
            case 49:
                if (!captainDown && action == 0) {
                    playArtilleryVolley();
                    break;
                }
                if (captainDown && action >= 6 && action <= 8) {
                    settlePieces();
                    break;
                }
                nextState = eventAnimOn == 1 && action != 0 && !captainDown ? (byte) 27 : (byte) 47;
                break;
            case 50:
                animateShot();
                break;
            case 51:
                playEscapeOne();
                break;
            case 52:
                playEscapeTwo();
                break;
            default:
                break;
        }
    }

    public void showEventDialog() {
        drawStaticScene();
        switch (animStep) {
            case 0:
                frameDelay = 1000;
                loadDataFile(new StringBuffer().append("event").append(stage).toString());
                textLine1 = textLines[0];
                textLine2 = textLines[1];
                // The captain images stay loaded across calls; the escape sequences set them back
                // to null.
                if (captainBodyImage == null) {
                    captainBodyImage = loadImage("/img4/captainB.png");
                }
                if (captainHeadImage == null) {
                    captainHeadImage = loadImage("/img4/captainH.png");
                }
                if (stage == 6 || stage == 26) {
                    drawCaption();
                }
                loadImages(7);
                break;
            case 1:
                textLine1 = textLines[2];
                textLine2 = textLines[3];
                if (stage != 6 && stage != 26) {
                    break;
                }
                drawCaption();
                break;
            default:
                break;
        }
        graphics.drawImage(captainBodyImage, 40, 118, 3);
        // The head is drawn 0 or 1 pixel lower at random on each call.
        graphics.drawImage(captainHeadImage, 52, 115 + Math.abs(random.nextInt() % 2), 3);
        // 0xFFFFFF, white.
        graphics.setColor(16777215);
        drawScene(8);
        sleepFor(500);
    }

    public void playEscapeOne() {
        // Each call runs the next step, animStep 1 to 8. After step 8 animStep stays at 8 and nothing
        // runs here until animStep equals 10. That releases the escape images and restarts play at
        // state 1.
        if (animStep < 8) {
            switch (++animStep) {
                case 1:
                    if (meteorImage == null) {
                        meteorImage = loadImage("/img4/meteo1.png");
                    }
                    // Passes at x 156, 127 and 98 with y = 220 - x carry on at 88, 59 and 30 in
                    // the next step. The meteor cluster moves down and left by 29 each pass.
                    for (int i = 156; i > 88; i -= 29) {
                        drawBoard();
                        // Anchor 3 is HCENTER|VCENTER, so each meteor is centred on its point.
                        graphics.drawImage(meteorImage, i, 220 - i, 3);
                        graphics.drawImage(meteorImage, i - 10, 220 - i, 3);
                        graphics.drawImage(meteorImage, i + 15, 220 - i + 5, 3);
                        graphics.drawImage(meteorImage, i - 20, 220 - i + 20, 3);
                        graphics.drawImage(meteorImage, i + 27, 220 - i - 20, 3);
                        graphics.drawImage(meteorImage, i - 23, 220 - i - 15, 3);
                        graphics.drawImage(meteorImage, i + 35, 220 - i + 40, 3);
                    }
                    break;
                case 2:
                    for (int i = 88; i > 20; i -= 29) {
                        drawBoard();
                        graphics.drawImage(meteorImage, i, 220 - i, 3);
                        graphics.drawImage(meteorImage, i - 10, 220 - i, 3);
                        graphics.drawImage(meteorImage, i + 15, 220 - i + 5, 3);
                        graphics.drawImage(meteorImage, i - 20, 220 - i + 20, 3);
                        graphics.drawImage(meteorImage, i + 27, 220 - i - 20, 3);
                        graphics.drawImage(meteorImage, i - 23, 220 - i - 15, 3);
                        graphics.drawImage(meteorImage, i + 35, 220 - i + 40, 3);
                    }
                    break;
                case 3:
                    {
                        drawBoard();
                        for (byte count = 0; count < 25; count++) {
                            // x falls in 5–180 and y in 5–224, a few pixels past the 176 by 220
                            // area the full-screen fills use.
                            int x = Math.abs(random.nextInt() % 176) + 0 + 5;
                            int y = Math.abs(random.nextInt() % 220) + 0 + 5;
                            graphics.drawImage(blastFrame2, x, y, 3);
                        }
                        break;
                    }
                case 4:
                    messageImage = loadImage("/img1/txtFail.png");
                    graphics.drawImage(messageImage, CENTER_W, 90, 3);
                    break;
                case 5:
                    frameDelay = 1000;
                    if (captainBodyImage == null) {
                        captainBodyImage = loadImage("/img4/captainB.png");
                    }
                    if (captainHeadImage == null) {
                        captainHeadImage = loadImage("/img4/captainH.png");
                    }
                    loadDataFile("escape1");
                    graphics.drawImage(messageImage, CENTER_W, 90, 3);
                    graphics.drawImage(captainBodyImage, 30, 118, 3);
                    graphics.drawImage(captainHeadImage, 42, 114 + Math.abs(random.nextInt() % 3), 3);
                    fillColorRect(graphics, 0, 0, 144, 176, 110);
                    graphics.setColor(16777215);
                    // Anchor 36 is BOTTOM|LEFT, so y 165 and 180 are the bottom edges of the two
                    // lines.
                    graphics.drawString(textLines[0], 28, 165, 36);
                    graphics.drawString(textLines[1], 28, 180, 36);
                    break;
                case 6:
                    graphics.drawImage(messageImage, CENTER_W, 90, 3);
                    graphics.drawImage(captainBodyImage, 30, 118, 3);
                    graphics.drawImage(captainHeadImage, 42, 114 + Math.abs(random.nextInt() % 3), 3);
                    fillColorRect(graphics, 0, 0, 144, 176, 110);
                    graphics.setColor(16777215);
                    graphics.drawString(textLines[2], 28, 165, 36);
                    // 0xFF0000: the last line is red.
                    graphics.setColor(16711680);
                    graphics.drawString(textLines[3], 28, 180, 36);
                    break;
                case 7:
                    {
                        frameDelay = 100;
                        for (byte slot = 0; slot < 10; slot++) {
                            pieceDir[slot] = 0;
                            pieceTargets[slot][0] = 0;
                            pieceTargets[slot][1] = 0;
                            textLines[slot] = null;
                            textLines[slot + 10] = null;
                        }
                        eventPending = false;
                        cleared = true;
                        freezeTurns = 0;
                        // The failed escape costs a life. Below zero it is game over (state 44);
                        // otherwise the stage advances and progress is saved.
                        lives--;
                        // Escaping costs 300 points, never below zero
                        // Worked example: 1000 becomes 700, and any score of 300 or less becomes
                        // 0.
                        if (score > 300) {
                            score -= 300;
                        } else {
                            score = 0;
                        }
                        bonusActive = false;
                        bonusShown = false;
                        if (lives < 0) {
                            messageImage = null;
                            captainBodyImage = null;
                            captainHeadImage = null;
                            captainExtra = null;
                            animStep = 0;
                            nextState = 44;
                            break;
                        }
                        sharedImage2 = loadImage("/img4/txtNext.png");
                        // bestScore takes the score after the penalty.
                        bestScore = score > bestScore ? score : bestScore;
                        stage++;
                        loadOrSaveRecord(false);
                        break;
                    }
                case 8:
                    graphics.drawImage(sharedImage2, 2, 144, 36);
                    break;
                default:
                    break;
            }
        } else if (animStep == 10) {
            messageImage = null;
            captainBodyImage = null;
            captainHeadImage = null;
            captainExtra = null;
            sharedImage2 = null;
            System.gc();
            animStep = 0;
            nextState = 1;
        }
    }

    public void playEscapeTwo() {
        // Same flow as playEscapeOne with one step fewer. animStep runs 1 to 7, then nothing runs
        // until it equals 10.
        if (animStep < 7) {
            switch (++animStep) {
                case 1:
                    {
                        drawBoard();
                        for (byte count = 0; count < 15; count++) {
                            int x = Math.abs(random.nextInt() % 176) + 0 + 5;
                            int y = Math.abs(random.nextInt() % 220) + 0 + 5;
                            graphics.drawImage(blastFrame2, x, y, 3);
                        }
                        break;
                    }
                case 2:
                    drawBoard();
                    for (byte count = 0; count < 15; count++) {
                        int x = Math.abs(random.nextInt() % 176) + 0;
                        int y = Math.abs(random.nextInt() % 220) + 0;
                        graphics.drawImage(blastFrame2, x, y, 3);
                    }
                    break;
                case 3:
                    messageImage = loadImage("/img1/txtFail.png");
                    graphics.drawImage(messageImage, CENTER_W, 90, 3);
                    break;
                case 4:
                    frameDelay = 1000;
                    if (captainBodyImage == null) {
                        captainBodyImage = loadImage("/img4/captainB.png");
                    }
                    if (captainHeadImage == null) {
                        captainHeadImage = loadImage("/img4/captainH.png");
                    }
                    loadDataFile("escape2");
                    graphics.drawImage(messageImage, CENTER_W, 90, 3);
                    graphics.drawImage(captainBodyImage, 30, 118, 3);
                    graphics.drawImage(captainHeadImage, 42, 114 + Math.abs(random.nextInt() % 3), 3);
                    fillColorRect(graphics, 0, 0, 144, 176, 110);
                    graphics.setColor(16777215);
                    graphics.drawString(textLines[0], 28, 165, 36);
                    graphics.drawString(textLines[1], 28, 180, 36);
                    break;
                case 5:
                    graphics.drawImage(messageImage, CENTER_W, 90, 3);
                    graphics.drawImage(captainBodyImage, 30, 118, 3);
                    graphics.drawImage(captainHeadImage, 42, 114 + Math.abs(random.nextInt() % 3), 3);
                    fillColorRect(graphics, 0, 0, 144, 176, 110);
                    graphics.setColor(16777215);
                    graphics.drawString(textLines[2], 28, 165, 36);
                    graphics.setColor(16711680);
                    graphics.drawString(textLines[3], 28, 180, 36);
                    break;
                case 6:
                    {
                        frameDelay = 100;
                        // Same reset as the end of playEscapeOne, except the score penalty is
                        // taken before the life.
                        for (byte slot = 0; slot < 10; slot++) {
                            pieceDir[slot] = 0;
                            pieceTargets[slot][0] = 0;
                            pieceTargets[slot][1] = 0;
                            textLines[slot] = null;
                            textLines[slot + 10] = null;
                        }
                        eventPending = false;
                        cleared = true;
                        freezeTurns = 0;
                        if (score > 300) {
                            score -= 300;
                        } else {
                            score = 0;
                        }
                        lives--;
                        bonusActive = false;
                        bonusShown = false;
                        if (lives < 0) {
                            messageImage = null;
                            captainBodyImage = null;
                            captainHeadImage = null;
                            captainExtra = null;
                            animStep = 0;
                            nextState = 44;
                            break;
                        }
                        sharedImage2 = loadImage("/img4/txtNext.png");
                        bestScore = score > bestScore ? score : bestScore;
                        stage++;
                        loadOrSaveRecord(false);
                        break;
                    }
                case 7:
                    graphics.drawImage(sharedImage2, 2, 144, 36);
                    break;
                default:
                    break;
            }
        } else if (animStep == 10) {
            messageImage = null;
            captainBodyImage = null;
            captainHeadImage = null;
            captainExtra = null;
            sharedImage2 = null;
            System.gc();
            animStep = 0;
            nextState = 1;
        }
    }

    public void rotateDirection() {
        sharedImage1 = loadImage("/img3/turnArr.png");
        // Step the direction one position around the compass
        switch (facing) {
            // Directions are cell offsets on a board read as row * 11 + column: ±1 moves a column,
            // ±11 a row, and ±10 and ±12 are the diagonals. The cycle -12, -11, -10, 1, 12, 11,
            // 10, -1 visits all eight neighbours in turn. Any other value, such as 0, is left
            // unchanged.
            case -12:
                facing = -11;
                break;
            case -11:
                facing = -10;
                break;
            case -10:
                facing = 1;
                break;
            case -1:
                facing = -12;
                break;
            case 1:
                facing = 12;
                break;
            case 10:
                facing = -1;
                break;
            case 11:
                facing = 10;
                break;
            case 12:
                facing = 11;
                break;
            default:
                break;
        }
        drawBoard();
        graphics.drawImage(sharedImage1, cursorX, cursorY, 3);
        computeReachable();
        sharedImage1 = null;
        needsRedraw = true;
        nextState = 2;
    }

    public void showStageTitle() {
        // animStep is raised before the switch. Step 1 draws the title, 2 requests sound 10, 3 only
        // waits, and 4 resets animStep and hands over to play (state 2).
        switch (++animStep) {
            case 1:
                if (stageTitleImage == null) {
                    stageTitleImage = loadImage("/img3/txtStage.png");
                }
                // Tens digit, then units digit: stage 7 shows "07" and stage 23 shows "23".
                textLine1 = new StringBuffer().append("").append(stage / 10).append("").append(stage % 10).toString();
                drawBoard();
                if (stageTitleImage != null) {
                    graphics.drawImage(stageTitleImage, CENTER_W, 95, 3);
                }
                // 0xFFFF00, yellow.
                graphics.setColor(16776960);
                graphics.drawString(textLine1, 68, 100, 36);
                break;
            case 2:
                if (soundOn == 1) {
                    pendingSound = 10;
                }
                break;
            case 4:
                textLine1 = null;
                animStep = 0;
                nextState = 2;
                break;
            default:
                break;
        }
        frameDelay = 50;
    }

    public void showGameOver() {
        frameDelay = 700;
        // animStep counts 1 to 4 and then holds at 4, which keeps the menu up. A value above 4 is
        // kept as it is, so case 5 runs only once animStep is 5, and quitting moves it to 6 itself.
        if (animStep < 4) {
            animStep++;
        }
        switch (animStep) {
            case 1:
                if (soundOn == 1) {
                    pendingSound = 4;
                }
                messageImage = loadImage("/img3/txtGameOver.png");
                posterImage = loadImage("/img3/gameOver.png");
                loadImages(1);
                fillColorRect(graphics, 0, 0, 0, SCREEN_W, SCREEN_H);
                graphics.drawImage(messageImage, CENTER_W, 50, 3);
                graphics.drawImage(posterImage, CENTER_W, 130, 3);
                break;
            case 2:
                needsRedraw = true;
                menuCursor = 0;
                loadStageImages(9);
                loadStageImages(13);
                loadDataFile("gameover");
                break;
            case 3:
                for (int i = 0; i < 50; i++) {}
                break;
            case 4:
                // The menu is drawn once, then again only when needsRedraw is set.
                if (needsRedraw) {
                    drawWindow(graphics, 0, 7, 84, 66);
                    graphics.setColor(16777215);
                    int offset = 20;
                    graphics.drawString(textLines[0], 43, 75 + offset, 20);
                    graphics.drawString(textLines[1], 43, 90 + offset, 20);
                    graphics.drawString(textLines[2], 43, 105 + offset, 20);
                    // Anchor 24 is TOP|RIGHT, so the arrow ends at x 85. The label (anchor 20,
                    // TOP|LEFT) starts at 98.
                    graphics.drawImage(menuCursor == 0 ? sharedImage1 : sharedImage3, 85, 150, 24);
                    graphics.drawImage(menuCursor == 0 ? sharedImage2 : sharedImage4, 98, 150, 20);
                    needsRedraw = false;
                }
                break;
            case 5:
                releaseStageImages(9);
                bonusActive = false;
                bonusShown = false;
                cleared = true;
                if (menuCursor == 0) {
                    // Continue: lose 300 points, refill items and restart the current block of five stages
                    messageImage = null;
                    posterImage = null;
                    releaseStageImages(12);
                    if (score > 300) {
                        score -= 300;
                    } else {
                        score = 0;
                    }
                    // Each of the six item counts is set to 1, not added to.
                    for (byte item = 0; item < 6; item++) {
                        ammo[item] = 1;
                    }
                    // Integer division rounds back to the block's first stage: 17 becomes 16, 23
                    // becomes 21 and 5 becomes 1.
                    stage = (byte) ((stage - 1) / 5 * 5 + 1);
                    lives = 2;
                    animStep = 0;
                    nextState = 1;
                    break;
                }
                fillColorRect(graphics, 0, 0, 0, SCREEN_W, SCREEN_H);
                graphics.drawImage(messageImage, CENTER_W, 50, 3);
                graphics.drawImage(posterImage, CENTER_W, 130, 3);
                animStep = 6;
                break;
            case 6:
                messageImage = null;
                posterImage = null;
                sharedImage1 = null;
                sharedImage2 = null;
                sharedImage3 = null;
                sharedImage4 = null;
                animStep = 0;
                menuCursor = 0;
                // Quitting saves with true; the escape sequences save with false.
                loadOrSaveRecord(true);
                loadMenu();
                needsRedraw = true;
                keyReady = true;
                if (soundOn == 1 && playerSprite != null) {
                    stopMusic();
                }
                drawMenuItems();
                phase = 1;
                break;
            default:
                break;
        }
    }

	public void showEndScreen() {
		// End sequence, one phase per call as animStep is pre-incremented from 0. Cases 5 to 9 draw
		// images loaded in runStorySequence step 27, so that sequence must run first. Step 12
		// resets animStep to 0 and returns to the main menu.
		switch (++this.animStep) {
		case 1: // 初始化结局场景
			// A 1000 ms interval holds each ending frame on screen; step 12 restores the 100 ms
			// interval.
			this.frameDelay = 1000; 
			if(this.soundOn == 1){
				this.pendingSound = 8;
			}
			fillColorRect(this.graphics, 0, 0, 0, SCREEN_W, SCREEN_H);
			// Anchor 3 is HCENTER|VCENTER, and (88,110) is the centre of the 176x220 screen.
			this.graphics.drawImage(this.sceneBuffer, CENTER_W, CENTER_H, 3);
			this.graphics.setColor(0x00FFFFFF);
			loadDataFile("ending"); // 加载结局文本
			// Anchor 33 is BOTTOM|HCENTER, so the four lines end at y = 70, 90, 110 and 130,
			// centred on x = 88. The ending text must hold at least eight lines.
			for (short i = 0; i < 4; i++) { // 绘制前4行文本
				this.graphics.drawString(this.textLines[i], CENTER_W, 70 + i * 20, 33);
			}
			break;

		case 2: // 绘制后4行文本
			this.graphics.drawImage(this.sceneBuffer, CENTER_W, CENTER_H, 3);
			this.graphics.setColor(0x00FFFFFF);
			for (short i = 0; i < 4; i++) {
				this.graphics.drawString(this.textLines[i + 4], CENTER_W, 70 + i * 20, 33);
			}
			break;

		case 3:
		case 4: // 绘制星球
			this.bufferGraphics.drawImage(this.bigPlanet, CENTER_W, CENTER_H, 3);
			this.graphics.drawImage(this.sceneBuffer, CENTER_W, CENTER_H, 3);
			break;

		case 5: // 绘制主角背影
			this.graphics.drawImage(this.sceneBuffer, CENTER_W, CENTER_H, 3);
			this.graphics.drawImage(this.playerSprite, 58, 90, 3);
			break;

		case 6: // 绘制主角背影
			this.graphics.drawImage(this.sceneBuffer, CENTER_W, CENTER_H, 3);
			this.graphics.drawImage(this.imgPlayerADown, CENTER_W, 100, 3);
			
			break;

		case 7: // 绘制主角背影
			this.graphics.drawImage(this.sceneBuffer, CENTER_W, CENTER_H, 3);
			this.graphics.drawImage(this.imgPlayerAUp, 108, 105, 3);
			break;

		case 8: // 绘制星星
			this.graphics.drawImage(this.sceneBuffer, CENTER_W, CENTER_H, 3);
			this.graphics.drawImage(this.planetA, 108, 105, 3);
			break;

		case 9: // 绘制星星
			this.graphics.drawImage(this.sceneBuffer, CENTER_W, CENTER_H, 3);
			this.graphics.drawImage(this.planetB, 108, 105, 3);
			break;

		case 10:
			this.graphics.drawImage(this.sceneBuffer, CENTER_W, CENTER_H, 3);
			break;

		case 11: // 释放图像资源
			bigPlanet = null;
			planetA = null;
			planetB = null;
			sharedImage1 = null;
			sharedImage2 = null;
			sharedImage3 = null;
			sharedImage4 = null;
			releaseImages();
			textLine1 = textLine2 = null;
			// All ending images are dropped before the collection, so the menu that follows loads
			// with that memory free.
			System.gc();
			break;
			
		case 12: 
			
			animStep = 0;
			loadOrSaveRecord(true);
			stage = 46;
			loadMenu();
			cleared = true;
			needsRedraw = true;
			keyReady = true;
			if (this.soundOn == 1 && this.playerSprite != null) {
				stopMusic();
			}
			drawMenuItems();
			phase = 1;
			this.frameDelay = 100;
			break;
		}
	}

	public void showMapPanel(int mapType) {
		// Margins for the four corner pieces on the 176x220 screen. For example, map3 is anchored
		// bottom-left at (19,177) and map4 bottom-right at (159,177).
		int x = 17;
		int y = 43;
		// Map reveal, one phase per call with a pre-incremented step. Step 1 draws the wall map
		// frame and step 2 fills the buffer. Steps 3 to 7 blink the newly won piece, and step 7
		// draws it for good and releases it. The step is not reset here, and calls after 7 do
		// nothing.
		switch (++this.animStep) {
		case 1:
			fillColorRect(this.graphics, 0, 0, 0, SCREEN_W, SCREEN_H);
			drawBackground(mapType);

			sharedImage1 = loadImage("/img4/txtMapCombine.png");
			sharedImage2 = loadImage("/img4/backWallMap.png");

			this.bufferGraphics.drawImage(sharedImage1, CENTER_W, 18, 3);
			this.bufferGraphics.drawImage(sharedImage2, CENTER_W, CENTER_H, 3);
			this.graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
			sharedImage1 = null;
			sharedImage2 = null;

			break;

		case 2:
			// Pieces before mapType are drawn into the buffer and released at once. The piece
			// numbered mapType is loaded but not drawn, and stays in its field for the blink
			// steps. For mapType 1 nothing is drawn here, and a mapType outside 1 to 5 loads
			// nothing.
			switch (mapType) {
			case 1:
				if (this.map1Image == null) {
					this.map1Image = loadImage("/img4/map1.png");
				}
				break;
			case 2:
				if (this.map1Image == null) {
					this.map1Image = loadImage("/img4/map1.png");
				}
				if (this.map2Image == null) {
					this.map2Image = loadImage("/img4/map2.png");
				}
				this.bufferGraphics.drawImage(map1Image, x, y + 1, Graphics.TOP
						| Graphics.LEFT);
				this.map1Image = null;
				break;
			case 3:
				if (this.map1Image == null) {
					this.map1Image = loadImage("/img4/map1.png");
				}
				if (this.map2Image == null) {
					this.map2Image = loadImage("/img4/map2.png");
				}
				if (this.map3Image == null) {
					this.map3Image = loadImage("/img4/map3.png");
				}
				this.bufferGraphics.drawImage(map1Image, x, y + 1, Graphics.TOP
						| Graphics.LEFT);
				this.bufferGraphics.drawImage(map2Image, 176 - x, y + 1,
						Graphics.TOP | Graphics.RIGHT);

				this.map1Image = null;
				this.map2Image = null;
				break;
			case 4:
				if (this.map1Image == null) {
					this.map1Image = loadImage("/img4/map1.png");
				}
				if (this.map2Image == null) {
					this.map2Image = loadImage("/img4/map2.png");
				}
				if (this.map3Image == null) {
					this.map3Image = loadImage("/img4/map3.png");
				}
				if (this.map4Image == null) {
					this.map4Image = loadImage("/img4/map4.png");
				}
				this.bufferGraphics.drawImage(map1Image, x, y + 1, Graphics.TOP
						| Graphics.LEFT);
				this.bufferGraphics.drawImage(map2Image, 176 - x, y + 1,
						Graphics.TOP | Graphics.RIGHT);
				this.bufferGraphics.drawImage(map3Image, x + 2, 220 - y,
						Graphics.BOTTOM | Graphics.LEFT);
				this.map1Image = null;
				this.map2Image = null;
				this.map3Image = null;
				break;
			case 5:
				if (this.map1Image == null) {
					this.map1Image = loadImage("/img4/map1.png");
				}
				if (this.map2Image == null) {
					this.map2Image = loadImage("/img4/map2.png");
				}
				if (this.map3Image == null) {
					this.map3Image = loadImage("/img4/map3.png");
				}
				if (this.map4Image == null) {
					this.map4Image = loadImage("/img4/map4.png");
				}
				if (this.map5Image == null) {
					this.map5Image = loadImage("/img4/map5.png");
				}
				this.bufferGraphics.drawImage(map1Image, x, y + 1, Graphics.TOP
						| Graphics.LEFT);
				this.bufferGraphics.drawImage(map2Image, 176 - x, y + 1,
						Graphics.TOP | Graphics.RIGHT);
				this.bufferGraphics.drawImage(map3Image, x + 2, 220 - y,
						Graphics.BOTTOM | Graphics.LEFT);
				this.bufferGraphics.drawImage(map4Image, 176 - x, 220 - y,
						Graphics.BOTTOM | Graphics.RIGHT);

				this.map1Image = null;
				this.map2Image = null;
				this.map3Image = null;
				this.map4Image = null;
				break;
			}
			this.graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
			break;

		case 3:
			if (this.soundOn == 1) {
				this.pendingSound = 7;
			}
			// 继续执行case 5，绘制当前地图块
		case 5:
			// Odd steps 3, 5 and 7 draw the new piece over the background. Even steps 4 and 6 draw
			// the background alone, which makes the piece blink.
			this.graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);

			switch (mapType) {
			case 1:
				this.graphics.drawImage(map1Image, x, y + 1, Graphics.TOP
						| Graphics.LEFT);
				break;
			case 2:
				this.graphics.drawImage(map2Image, 176 - x, y + 1,
						Graphics.TOP | Graphics.RIGHT);
				break;
			case 3:
				this.graphics.drawImage(map3Image, x + 2, 220 - y,
						Graphics.BOTTOM | Graphics.LEFT);
				break;
			case 4:
				this.graphics.drawImage(map4Image, 176 - x, 220 - y,
						Graphics.BOTTOM | Graphics.RIGHT);
				break;
			case 5:
				this.graphics.drawImage(map5Image, 60, 69, Graphics.TOP
						| Graphics.LEFT);
				break;
			}
			break;

		case 4:
		case 6:
		
			this.graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
			break;
			
		case 7:
			
			this.graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
			switch (mapType) {
			case 1:
				this.graphics.drawImage(map1Image, x, y + 1, Graphics.TOP
						| Graphics.LEFT);
				this.map1Image = null;
				this.targetImage = null;
				this.imgMissile1Up = null;
				this.imgMissile1Down = null;
				// Finishing map 1 also swaps the target and missile images for their third set.
				// The old ones are dropped first so both sets are never held at once.
				this.targetImage = loadImage("/img1/shotTarget3.png");
				this.imgMissile1Up = loadImage("/img4/missile3_u.png");
				this.imgMissile1Down = loadImage("/img4/missile3_d.png");
				break;
			case 2:
				this.graphics.drawImage(map2Image, 176 - x, y + 1,
						Graphics.TOP | Graphics.RIGHT);
				this.map2Image = null;
				break;
			case 3:
				this.graphics.drawImage(map3Image, x + 2, 220 - y,
						Graphics.BOTTOM | Graphics.LEFT);
				this.map3Image = null;
				break;
			case 4:
				this.graphics.drawImage(map4Image, 176 - x, 220 - y,
						Graphics.BOTTOM | Graphics.RIGHT);
				this.map4Image = null;
				break;
			case 5:
				this.graphics.drawImage(map5Image, 60, 69, Graphics.TOP
						| Graphics.LEFT);
				this.map5Image = null;
				break;
			}
			break;
	
		}

	}

	public void drawShipDeck() {
		
		fillColorRect(this.graphics, 0, 0, 0, SCREEN_W, SCREEN_H);
		fillColorRect(this.bufferGraphics, 0, 0, 0, SCREEN_W, SCREEN_H);
		// The deck image is needed only once: it is drawn into the buffer and its field cleared
		// right after. Captain images are cached across calls.
		this.shipDeckImage = loadImage("/img4/shipDeck.png");

		if (this.captainBodyImage == null) {
			this.captainBodyImage = loadImage("/img4/captainB.png");
		}
		if (this.captainHeadImage == null) {
			this.captainHeadImage = loadImage("/img4/captainH.png");
		}
		this.bufferGraphics.drawImage(shipDeckImage, CENTER_W, 90, 3);
		this.shipDeckImage = null;
		if (this.soundOn == 1) {
			this.pendingSound = 1;
		}
		// With nextState 34 the deck is only prepared in the buffer and nothing reaches the screen
		// yet.
		if (this.nextState != 34) {
			this.graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
			this.graphics.drawImage(captainBodyImage, 40, 118, 3);
			this.graphics.drawImage(captainHeadImage, 22, 116, 3);
		}
	}

	public void runStorySequence() {
		// Stage-51 story, one phase per call with a pre-incremented step that is never reset here.
		// There is no case 26, so that call only passes time. The three text files must hold at
		// least 10, 8 and 18 lines for the indices used.
		switch (++this.animStep) {
		case 1:
			// 释放当前资源并加载初始图像
			releaseImages();
			drawShipDeck(); // 绘制船板场景
			loadDataFile("talkingceo51_1"); // 加载故事文本
			loadImages(7); // 加载必要图像资源
			break;

		case 2:
			// 设置故事初始文本
			this.textLine1 = this.textLines[0];
			this.textLine2 = this.textLines[1];
			
			// 加载地图图像资源
			if (this.bigPlayer1 == null) {
				this.bigPlayer1 = loadImage("/img4/bigPlayer_1.png");
			}
			// All five map pieces are loaded together. Steps 7 and 8 draw them, and step 9
			// releases them.
			this.map1Image = loadImage("/img4/map1.png");
			this.map2Image = loadImage("/img4/map2.png");
			this.map3Image = loadImage("/img4/map3.png");
			this.map4Image = loadImage("/img4/map4.png");
			this.map5Image = loadImage("/img4/map5.png");
			
			// 绘制对话场景
			drawScene(5);
			drawScene(7);
			break;

		case 3:
			// 更新角色对话
			this.textLine1 = this.textLines[2];
			this.textLine2 = this.textLines[3];
			
			// 绘制对话场景
			drawScene(6);
			drawScene(7);
			break;

		case 4:
			// 更新角色对话
			this.textLine1 = this.textLines[4];
			this.textLine2 = this.textLines[5];
			
			// 绘制对话场景
			drawScene(7);
			break;

		case 5:
			// 更新角色对话
			this.textLine1 = this.textLines[6];
			this.textLine2 = this.textLines[7];
			
			// 绘制对话场景
			drawScene(7);
			break;

		case 6:
			// 更新角色对话
			this.textLine1 = this.textLines[8];
			this.textLine2 = this.textLines[9];
			
			// 绘制背景和场景
			fillColorRect(this.graphics, 0, 0, 0, SCREEN_W, SCREEN_H);
			drawBackground(1);
			this.graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
			break;

		case 7:
			// 开始地图绘制
			int markerX = 17;
			int markerY = 43;
			fillColorRect(this.graphics, 0, 0, 0, SCREEN_W, SCREEN_H);
			this.graphics.setColor(0x00FFFFFF);
			// The loading notice stays up while the four corner pieces are drawn into the buffer
			// in this one call.
			this.graphics.drawString("读取中..", CENTER_W, 200, Graphics.TOP
					| Graphics.HCENTER);
			
			for (byte i = 0; i < 4; i++) {
				switch (i) {
				case 0:
					this.bufferGraphics.drawImage(map1Image, markerX, markerY + 1,
							Graphics.TOP | Graphics.LEFT);
					break;
				case 1:
					this.bufferGraphics.drawImage(map2Image, 176 - markerX,
							markerY + 1, Graphics.TOP | Graphics.RIGHT);
					break;
				case 2:
					this.bufferGraphics.drawImage(map3Image, markerX + 2, 220
							- markerY, Graphics.BOTTOM | Graphics.LEFT);
					break;
				case 3:
					this.bufferGraphics.drawImage(map4Image, 176 - markerX, 220
							- markerY, Graphics.BOTTOM | Graphics.RIGHT);
					break;
				}
				this.graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
			}
			break;

		case 8:
			// 绘制第五块地图
			this.bufferGraphics.drawImage(map5Image, 60, 69, Graphics.TOP
					| Graphics.LEFT);
			this.graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
			// Text for the second part is loaded now so steps 13 to 16 can read its lines.
			loadDataFile("talkingceo51_2");
			break;

		case 9:
			// 释放地图图像资源
			fillColorRect(this.graphics, 0, 0, 0, SCREEN_W, SCREEN_H);
			this.graphics.setColor(0x00FFFFFF);
			this.graphics.drawString("读取中..", CENTER_W, 200, Graphics.TOP
					| Graphics.HCENTER);
			
			// Exceptions from these loads are swallowed so the sequence keeps advancing.
			try {
				this.map1Image = null;
				this.map2Image = null;
				this.map3Image = null;
				this.map4Image = null;
				this.map5Image = null;
				this.counselor = loadImage("/img4/counseler.png");
				this.chookText = loadImage("/img3/txtChook.png");
				this.ginsengImage = loadImage("/img3/ginseng.png");
				this.colorPaper = loadImage("/img3/colorPaper.png");
			} catch (Exception e) {
			}
			break;

		case 10:
			// 绘制文本
			fillColorRect(this.graphics, 0, 0, 0, SCREEN_W, SCREEN_H);
			this.bufferGraphics.drawImage(chookText, CENTER_W, 49, Graphics.HCENTER
					| Graphics.VCENTER);
			this.graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
			break;

		case 11:
			// 绘制彩色纸图像
			this.bufferGraphics.drawImage(colorPaper, CENTER_W, 40, 3);
			this.graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
			break;

		case 12:
			// 绘制人参图像
			this.bufferGraphics.drawImage(ginsengImage, CENTER_W, 83, 3);
			this.graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
			break;

		case 13:
			// 更新角色对话
			this.textLine1 = this.textLines[0];
			this.textLine2 = this.textLines[1];
			
			// 绘制对话场景
			this.graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
			drawScene(5);
			drawScene(7);
			break;

		case 14:
			// 更新角色对话
			this.textLine1 = this.textLines[2];
			this.textLine2 = this.textLines[3];
			
			// 绘制角色图像
			this.graphics.drawImage(counselor, 40, 118, 3);
			drawScene(7);
			break;

		case 15:
			// 更新角色对话
			this.textLine1 = this.textLines[4];
			this.textLine2 = this.textLines[5];
			
			// 绘制对话场景
			drawScene(7);
			break;

		case 16:
			// 更新角色对话
			this.textLine1 = this.textLines[6];
			this.textLine2 = this.textLines[7];
			
			// 绘制对话场景
			drawScene(5);
			drawScene(7);
			break;

		case 17:
			// 更新角色对话
			loadDataFile("talkingceo51_3");
			this.textLine1 = this.textLines[0];
			this.textLine2 = this.textLines[1];
			
			// 绘制对话场景
			this.graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
			drawScene(5);
			drawScene(7);
			break;

		case 18:
			// 更新角色对话
			this.textLine1 = this.textLines[2];
			this.textLine2 = this.textLines[3];
			
			// 绘制对话场景
			drawScene(5);
			drawScene(7);
			break;

		case 19:
			// 更新角色对话
			this.textLine1 = this.textLines[4];
			this.textLine2 = this.textLines[5];
			
			// 绘制对话场景
			drawScene(5);
			drawScene(7);
			break;

		case 20:
			// 更新角色对话
			this.textLine1 = this.textLines[6];
			this.textLine2 = this.textLines[7];
			
			// 绘制对话场景
			drawScene(6);
			drawScene(7);
			break;

		case 21:
			// 更新角色对话
			this.textLine1 = this.textLines[8];
			this.textLine2 = this.textLines[9];
			
			// 绘制对话场景
			drawScene(5);
			drawScene(7);
			break;

		case 22:
			// 更新角色对话
			this.textLine1 = this.textLines[10];
			this.textLine2 = this.textLines[11];
			
			// 绘制对话场景
			drawScene(6);
			drawScene(7);
			break;

		case 23:
			// 更新角色对话
			this.textLine1 = this.textLines[12];
			this.textLine2 = this.textLines[13];
			
			// 绘制对话场景
			drawScene(7);
			break;

		case 24:
			// 更新角色对话
			this.textLine1 = this.textLines[14];
			this.textLine2 = this.textLines[15];
			
			// 绘制对话场景
			drawScene(7);
			break;

		case 25:
			// 更新角色对话
			this.textLine1 = this.textLines[16];
			this.textLine2 = this.textLines[17];
			
			// 绘制对话场景
			drawScene(5);
			drawScene(7);
			break;

		case 27:
			// 准备游戏开始，释放所有对话资源
			try {
				if (this.soundOn == 1 && this.playerSprite != null) {
					stopMusic();
				}
				this.map1Image = null;
				this.map2Image = null;
				this.map3Image = null;
				this.map4Image = null;
				this.map5Image = null;
				this.chookText = null;
				this.colorPaper = null;
				this.ginsengImage = null;
				this.counselor = null;
				if (bigPlanet == null) {
					this.bigPlanet = loadImage("/img1/bigPlanet.png");
				}
				// These are the images showEndScreen draws in its steps 3 to 9. bigPlanet is kept
				// if already loaded.
				this.playerSprite = loadImage("/img3/playerBack1.png");
				this.imgPlayerADown = loadImage("/img3/playerBack2.png");
				this.imgPlayerAUp = loadImage("/img3/playerBack3.png");
				this.planetA = loadImage("/img1/star1.png");
				this.planetB = loadImage("/img1/star2.png");
			} catch (Exception e) {
			}
			drawBackground(1);
			break;
		}

	}

	public void runChapterStep() {
		switch (this.animStep) {
		case 0:
			// 初始化章节场景
			drawShipDeck(); // 绘制船板场景
			loadDataFile("talkingceo" + this.stage); // 加载章节文本
			loadImages(7); // 加载必要图像资源

			// 根据不同关卡准备背景
			if (this.stage == 11 || this.stage == 21 || this.stage == 41) {
				drawScene(6);
			} else if (this.stage == 31) {
				loadImages(0);
				drawScene(5);
			}

			// 初始化章节文本
			this.textLine1 = this.textLines[0];
			this.textLine2 = this.textLines[1];
			break;

		case 1:
			// 更新章节文本和背景
			this.textLine1 = this.textLines[2];
			this.textLine2 = this.textLines[3];
			if (this.stage == 11) {
				drawScene(6);
			} else if (this.stage == 21) {
				drawCaption();
			} else if (this.stage == 31) {
				drawScene(6);
			}
			break;

		case 2:
			// 更新章节文本和背景
			this.textLine1 = this.textLines[4];
			this.textLine2 = this.textLines[5];
			if (this.stage == 11) {
				loadImages(0);
				drawScene(5);
				drawCaption();
			} else if (this.stage == 31) {
				drawScene(5);
			} else if (this.stage == 21) {
				drawScene(6);
				drawCaption();
			}
			break;

		case 3:
			// 更新章节文本和背景
			this.textLine1 = this.textLines[6];
			this.textLine2 = this.textLines[7];
			if (this.stage == 11) {
				drawScene(6);
				drawCaption();
			} else if (this.stage == 31) {
				drawScene(6);
			} else {
				drawCaption();
			}
			break;

		case 4:
			// 更新章节文本和背景
			this.textLine1 = this.textLines[8];
			this.textLine2 = this.textLines[9];
			if (this.stage == 11) {
				drawScene(6);
			} else if (this.stage == 31) {
				drawScene(6);
			}
			drawCaption();
			break;

		case 5:
			// 更新章节文本和背景
			this.textLine1 = this.textLines[10];
			this.textLine2 = this.textLines[11];
			if (this.stage == 11) {
				drawScene(6);
			}
			drawCaption();
			break;

		case 6:
			// 更新章节文本和背景
			this.textLine1 = this.textLines[12];
			this.textLine2 = this.textLines[13];
			if (this.stage == 11) {
				drawScene(6);
			}
			drawCaption();
			break;

		case 7:
			// 更新章节文本和背景
			this.textLine1 = this.textLines[14];
			this.textLine2 = this.textLines[15];
			if (this.stage == 11) {
				drawScene(6);
			} else if (this.stage == 21) {
				loadImages(0);
				drawScene(5);
			} else if (this.stage == 31) {
				// Stage 31 ends its dialogue here: after the increment the step is 11, past every
				// case.
				this.animStep = 10; // 跳过剩余对话
			}
			drawCaption();
			break;

		case 8:
			// 更新章节文本和背景
			this.textLine1 = this.textLines[16];
			this.textLine2 = this.textLines[17];
			if (this.stage == 11 || this.stage == 21) {
				drawScene(6);
				if (this.stage == 21) {
					// Stage 21 ends one step later than stage 31, at step 8.
					this.animStep = 10; // 跳过剩余对话
				}
			}
			drawCaption();
			break;

		case 9:
			// 更新章节文本和背景
			this.textLine1 = this.textLines[18];
			this.textLine2 = this.textLines[19];
			if (this.stage == 11) {
				drawScene(6);
			} else if (this.stage == 41) {
				loadImages(0);
				drawScene(5);
			}
			drawCaption();
			break;
		}

		// 绘制字幕和场景
		drawScene(7);
		// The step is advanced only after the switch, so each call runs the current value and the
		// next call the following one; unlike the other sequences here it starts at 0. Once a
		// branch sets it to 10 it becomes 11 and no case matches again, so later calls only run
		// drawScene(7).
		this.animStep++;
	}

	/**
	 * Draws the speaker caption for a chapter step. runChapterStep calls it before incrementing,
	 * so animStep here equals the case label being run. Icons for the box are loaded on the first step
	 * that needs them and drawn on the steps after. The caption string keeps its last value when a
	 * branch does not set it.
	 */
	public void drawCaption() {
		// 根据关卡类型绘制不同的字幕内容
		if (this.stage == 11) {
			if (this.animStep == 2) {
				this.caption = "山贼";
				try {
					this.sharedImage3 = loadImage("/img3/cannonUp.png");
					this.itemBoxImage = loadImage("/img4/upGradeBox.png");
				} catch (Exception e) {
				}
			} else if (this.animStep == 3 || this.animStep == 4 || this.animStep == 5 || this.animStep == 6) {
				this.graphics.drawImage(this.itemBoxImage, 118, 100, 3);
				this.graphics.drawImage(this.sharedImage3, 117, 100, 3);
			} else if (this.animStep == 7) {
				fillColorRect(this.graphics, 0, 0, 0, 176, 60);
				this.caption = ":怒贼";
				this.graphics.setColor(0x00FFFFFF);
				this.graphics.drawImage(this.enemy7RightLeftDown, 38, 31, 3);
			} else {
				this.graphics.drawImage(this.enemy7RightLeftDown, 38, 31, 3);
			}
		} else if (this.stage == 41) {
			fillColorRect(this.graphics, 0, 0, 0, 176, 60);
			this.graphics.setColor(0x00FFFFFF);
			// Stage 41 alternates speakers by parity: even steps use the ranged-artillery caption
			// and icon, odd steps the bandit-king ones.
			if (this.animStep % 2 == 0) {
				this.caption = ":远程炮兵";
				this.graphics.drawImage(this.imgEnemy6LeftDown, 38, 31, 3);
			} else {
				this.caption = ":山贼王";
				this.graphics.drawImage(this.imgEnemy4LeftDown, 38, 31, 3);
			}
			// The supply box shows on steps 6 to 8. Its images are loaded on step 6 and reused on
			// 7 and 8.
			if (this.animStep >= 6 && this.animStep <= 8) {
				if (this.animStep == 6) {
					try {
						this.sharedImage3 = loadImage("/img4/supply.png");
						this.itemBoxImage = loadImage("/img4/upGradeBox.png");
					} catch (Exception ex) {
					}
				}
				this.graphics.drawImage(this.itemBoxImage, 118, 110, 3);
				this.graphics.drawImage(this.sharedImage3, 118, 110, 3);
			}
		} else if (this.stage == 31) {
			fillColorRect(this.graphics, 0, 0, 0, 176, 60);
			this.caption = ":山贼军师";
			this.graphics.drawImage(this.enemy5LeftDown, 38, 31, 3);
			// From step 6 onward the supply box is shown, loaded once on step 6. runChapterStep
			// stops stage 31 after step 7.
			if (this.animStep >= 6) {
				if (this.animStep == 6) {
					try {
						this.sharedImage3 = loadImage("/img4/supply.png");
						this.itemBoxImage = loadImage("/img4/upGradeBox.png");
					} catch (Exception ex) {
					}
				}
				this.graphics.drawImage(this.itemBoxImage, 118, 110, 3);
				this.graphics.drawImage(this.sharedImage3, 118, 110, 3);
			}
		} else if (this.stage == 21) {
			if (this.animStep == 1) {
				fillColorRect(this.graphics, 0, 0, 0, 176, 60);
				this.caption = "";
				try {
					this.sharedImage3 = loadImage("/img3/turnArr.png");
					this.itemBoxImage = loadImage("/img4/upGradeBox.png");
				} catch (Exception ex) {
				}
				this.graphics.drawImage(this.itemBoxImage, 118, 110, 3);
			} else if (this.animStep == 2 || this.animStep == 3 || this.animStep == 4 || this.animStep == 5) {
				this.graphics.drawImage(this.itemBoxImage, 118, 110, 3);
				this.graphics.drawImage(this.sharedImage3, 118, 110, 3);
			} else {
				this.caption = ":精锐炮兵";
				this.graphics.drawImage(this.enemy3LeftDown, 38, 31, 3);
			}
		} else if (this.stage == 6) {
			fillColorRect(this.graphics, 0, 0, 0, 176, 60);
			this.graphics.setColor(0x00FFFFFF);
			this.caption = ":山贼小头目";
			this.graphics.drawImage(this.imgEnemy2LeftDown, 38, 31, 3);
		} else if (this.stage == 26) {
			fillColorRect(this.graphics, 0, 0, 0, 176, 60);
			this.graphics.setColor(0x00FFFFFF);
			this.caption = ":怒贼";
			this.graphics.drawImage(this.enemy7RightLeftDown, 38, 31, 3);
		}
		this.graphics.setColor(0x00FFFFFF);
		// Anchored bottom-left at (58,38), the text sits just right of the speaker icon centred at
		// (38,31).
		this.graphics.drawString(this.caption, 58, 38, Graphics.LEFT
				| Graphics.BOTTOM);
	}

	/**
	 * Ends a chapter. Stages 31 and 41 add one to each of the first six ammo counts, capped at 9
	 * (8 becomes 9, 9 stays 9). ammo must hold at least six entries. Then the chapter images and
	 * texts are released.
	 */
	public void finishBriefing() {

		if (this.stage == 31 || this.stage == 41) {
			for (byte i = 0; i < 6; i++) {
				this.ammo[i] = (this.ammo[i] < 9) ? (byte) (this.ammo[i] + 1)
						: this.ammo[i];
			}
		}
		this.itemBoxImage = null;
		this.bigPlayer1 = null;
		this.captainBodyImage = null;
		this.captainHeadImage = null;
		this.sharedImage1 = null;
		this.sharedImage2 = null;
		this.sharedImage3 = null;
		this.textLine1 = null;
		this.textLine2 = null;
		this.caption = null;
	}

    // 生成道具的动画，每次调用推进一步
    public void playItemDrop() {
        // animStep is pre-incremented, so the first call after a reset to 0 runs case 1.
        switch (++animStep) {
            case 1:
                finished = false;

                // Kind 6 (score item) can only come up when phase is 2. Otherwise the range is
                // 0..5.
                itemKind = phase == 2 ? (byte) Math.abs(random.nextInt() % 7) : (byte) Math.abs(random.nextInt() % 6);
                if (meteorImage == null) {
                    meteorImage = loadImage("/img4/meteo1.png");
                }
                if (bigHoleImage1 == null) {
                    bigHoleImage1 = loadImage("/img4/bigHoll1.png");
                }
                if (bigHoll2 == null) {
                    bigHoll2 = loadImage("/img4/bigHoll2.png");
                }
                if (bigHoleImage3 == null) {
                    bigHoleImage3 = loadImage("/img4/bigHoll3.png");
                }

                switch (itemKind) {
                    case 0:
                        bonusImage = loadImage("/img4/itemMissile.png");
                        break;

                    case 1:
                        // In phase 2 the ice item reuses iceItemImage rather than loading its own
                        // file.
                        bonusImage = phase == 2 ? iceItemImage : loadImage("/img4/itemIce1.png");
                        break;

                    case 2:
                        bonusImage = loadImage("/img4/itemPump1_1.png");
                        break;

                    case 3:
                        bonusImage = loadImage("/img4/itemPump2_1.png");
                        break;

                    case 4:
                        bonusImage = loadImage("/img4/itemTeleport.png");
                        break;

                    case 5:
                        bonusImage = loadImage("/img4/itemBomb1.png");
                        break;

                    case 6:
                        bonusImage = loadImage("/img4/itemScore1.png");
                        break;
                }

                if (phase == 2) {
                    pickTargetCell();
                } else {
                    // Outside phase 2 the item always lands on cell 69, row 6, column 3.
                    targetCell = 69;
                    initPosition();
                }
                
                // Kinds 2, 3 and 5 are drawn 2 px to the right of the cell's position.
                bonusX = itemKind == 2 || itemKind == 3 || itemKind == 5 ?
                        (short) (cellToRawX(targetCell) + 2) : cellToRawX(targetCell);
                bonusY = cellToRawY(targetCell);
                
                break;

            case 2:
                // i takes 156 and then 121. The lead meteor sits on the line x + y = 220, and the
                // other five keep fixed offsets from it.
                for (int i = 156; i > 88; i -= 35) {
                    if (phase == 2) {
                        drawBoard();
                    } else {
                        drawSceneWithNeighbors();
                    }
                    
                    graphics.drawImage(meteorImage, i, 220 - i, 3);
                    graphics.drawImage(meteorImage, i + 15, 220 - i + 5, 3);
                    graphics.drawImage(meteorImage, i - 20, 220 - i + 20, 3);
                    graphics.drawImage(meteorImage, i + 27, 220 - i - 20, 3);
                    graphics.drawImage(meteorImage, i - 23, 220 - i - 15, 3);
                    graphics.drawImage(meteorImage, i + 35, 220 - i + 40, 3);
                }
                break;

            case 3:
                // Continues the same diagonal with pos 88 and then 53.
                for (short pos = 88; pos > 20; pos -= 35) {
                    if (phase == 2) {
                        drawBoard();
                    } else {
                        drawSceneWithNeighbors();
                    }
                    graphics.drawImage(meteorImage, pos, 220 - pos, 3);
                    graphics.drawImage(meteorImage, pos + 15, 220 - pos + 5, 3);
                    graphics.drawImage(meteorImage, pos - 20, 220 - pos + 20, 3);
                    graphics.drawImage(meteorImage, pos + 27, 220 - pos - 20, 3);
                    graphics.drawImage(meteorImage, pos - 23, 220 - pos - 15, 3);
                    graphics.drawImage(meteorImage, pos + 35, 220 - pos + 40, 3);
                }
                if (bigPlanet != null)
                    bigPlanet = null;
                break;
                
            case 4:
                for (byte slot = 0; slot < 8; slot++) {
                    if (phase == 2) {
                        drawBoard();
                    } else {
                        drawSceneWithNeighbors();
                    }
                    
                    switch (slot) {
                        case 0:
                            // Eight redraws cycle the three hole frames, raising the item 0, 3 and
                            // then 5 px.
                            graphics.drawImage(bigHoleImage1, bonusX, bonusY, 3);
                            break;

                        case 1:
                            graphics.drawImage(bigHoll2, bonusX, bonusY - 3, 3);
                            break;

                        case 2:
                            graphics.drawImage(bigHoleImage3, bonusX, bonusY - 5, 3);
                            break;

                        case 3:
                            graphics.drawImage(bigHoleImage1, bonusX, bonusY, 3);
                            break;

                        case 4:
                            graphics.drawImage(bigHoll2, bonusX, bonusY - 3, 3);
                            break;

                        case 5:
                            graphics.drawImage(bigHoleImage3, bonusX, bonusY - 5, 3);
                            break;

                        case 6:
                            graphics.drawImage(bigHoleImage1, bonusX, bonusY, 3);
                            break;

                        case 7:
                            graphics.drawImage(bigHoll2, bonusX, bonusY - 5, 3);
                            break;
                    }
                }
                break;
                
            case 5:
                // Releasing the hole frames is enough: case 1 reloads any that are null on the
                // next run.
                bigHoleImage1 = null;
                bigHoll2 = null;
                bigHoleImage3 = null;

                if (phase == 2) {
                    drawBoard();
                } else {
                    drawSceneWithNeighbors();
                }
                graphics.drawImage(bonusImage, bonusX, bonusY, 3);    
                
                break;

            // Cases 6 and 7 blink the item: first the scene alone, then the item drawn over it.
            case 6:
                if (phase == 2) {
                    drawBoard();
                } else {
                    drawSceneWithNeighbors();
                }
                break;

            case 7:
                graphics.drawImage(bonusImage, bonusX, bonusY, 3);
                break;

            case 8:
                bigHoleImage1 = null;
                bigHoll2 = null;
                bigHoleImage3 = null;

                // Hands control back. animStep returns to 0 so the next run starts again at case 1.
                finished = true;
                bonusShown = true;
                selectedItem = 6;
                animStep = 0;
                nextState = 2;
                
                break;

            default:

        }
    }

    // 在光标格子附近随机选择一个格子（格子值为 1~3）
    public void pickTargetCell() {
        // % can be negative, hence Math.abs. The result is 0..119, so it fits a byte and index 120
        // is never drawn.
        targetCell = (byte) Math.abs(random.nextInt() % 120);
        // Rejection sampling. At least one cell with board value 1..3 must lie inside the window,
        // or this loop never ends. The window is by index, not by square: cursor 60 allows 48..72,
        // which takes in parts of the rows above and below.
        for (;
                targetCell > cursorCell + 12
                || targetCell < cursorCell - 12
                || targetCell < 1 || targetCell > 119 || board[targetCell] <= 0 || board[targetCell] > 3;) {
            targetCell = (byte) Math.abs(random.nextInt() % 120);
        }
    }

    // 播放“炸弹”动画
    public void animateBomb() {
        // animStep is incremented after the switch, so case 0 only loads the icon. Cases 1 and 3 show
        // the bomb and case 2 hides it, which makes a blink.
        switch (animStep) {
            case 0:
                bombIcon = loadImage("/img4/itemBomb2.png");
                break;

            case 1:
            case 3:
                drawBoard();
                graphics.drawImage(bombIcon, cursorX, cursorY, Graphics.HCENTER | Graphics.VCENTER);
                break;

            case 2:
                drawBoard();
                break;

            case 4:
                drawBoard();
                board[cursorCell] = 54;
                drawCellMark(cursorCell, (byte) 1);

                break;
        }
        animStep++;
    }

    // 消除光标所在行和列上的格子
    public void playLineAnimation() {
        switch (animStep) {
            case 0:
                drawBoard();
                for (byte i = 0; i < 11; i++) {
                    // The skip only works if cursorX and cursorY are cell centres (col * 15 + 7).
                    // Then the cursor's own cell gets no effect from either line. Eleven cells put
                    // the centres at 7..157.
                    if (i * 15 + 7 != cursorY) {
                        graphics.drawImage(blastFrame1, cursorX, i * 15 + 7, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    if (i * 15 + 7 != cursorX) {
                        graphics.drawImage(blastFrame1, i * 15 + 7, cursorY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }

                break;

            case 1:
                drawBoard();
                for (byte i = 0; i < 11; i++) {
                    if (i * 15 + 7 != cursorY) {
                        graphics.drawImage(blastFrame2, cursorX, i * 15 + 7, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    if (i * 15 + 7 != cursorX) {
                        graphics.drawImage(blastFrame2, i * 15 + 7, cursorY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }

                break;

            case 2:
                drawBoard();
                for (byte i = 0; i < 11; i++) {
                    if (i * 15 + 7 != cursorY) {
                        graphics.drawImage(blastFrame1, cursorX, i * 15 + 7, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    if (i * 15 + 7 != cursorX) {
                        graphics.drawImage(blastFrame1, i * 15 + 7, cursorY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }

                break;

            case 3:
                byte bTotal = 0;
                for (byte j = 0; j < pieceCount; j++) {
                    // Same row when index / 11 matches, same column when index % 11 matches. Only
                    // cells with state below 6 are hit, the cursor cell included. Each hit scores
                    // 50.
                    if (pieceState[j] < 6 && (pieceCell[j] / 11 == cursorCell / 11 || pieceCell[j] % 11 == cursorCell % 11)) {
                        pieceState[j] = 9;
                        pieceDir[j] = 0;
                        board[pieceCell[j]] = 53;
                        score += 50;
                    }
                    // Counts every cell now in state 8 or 9, including the ones set just above.
                    // The level is cleared once the count reaches piecesToClear.
                    bTotal = pieceState[j] != 8 && pieceState[j] != 9 ? bTotal : (byte) (bTotal + 1);
                }
                allCleared = bTotal >= piecesToClear;
                break;

            case 4:
                drawBoard();
                break;
        }
        animStep++;
    }

    // 播放“爆炸”动画
    public void explodeAroundCursor() {
        switch (animStep) {
            case 0:
                drawBoard();

                // The eight cells around the cursor sit 15 px away, one cell in each direction.
                // Cases 0..2 play the effect frames on them.
                graphics.drawImage(blastFrame1, cursorX - 15, cursorY, 3);
                graphics.drawImage(blastFrame1, cursorX - 15, cursorY - 15, 3);
                graphics.drawImage(blastFrame1, cursorX - 15, cursorY + 15, 3);
                graphics.drawImage(blastFrame1, cursorX, cursorY - 15, 3);
                graphics.drawImage(blastFrame1, cursorX, cursorY + 15, 3);
                graphics.drawImage(blastFrame1, cursorX + 15, cursorY, 3);
                graphics.drawImage(blastFrame1, cursorX + 15, cursorY - 15, 3);
                graphics.drawImage(blastFrame1, cursorX + 15, cursorY + 15, 3);

                break;

            case 1:
                drawBoard();

                graphics.drawImage(blastFrame2, cursorX - 15, cursorY, 3);
                graphics.drawImage(blastFrame2, cursorX - 15, cursorY - 15, 3);
                graphics.drawImage(blastFrame2, cursorX - 15, cursorY + 15, 3);
                graphics.drawImage(blastFrame2, cursorX, cursorY - 15, 3);
                graphics.drawImage(blastFrame2, cursorX, cursorY + 15, 3);
                graphics.drawImage(blastFrame2, cursorX + 15, cursorY, 3);
                graphics.drawImage(blastFrame2, cursorX + 15, cursorY - 15, 3);
                graphics.drawImage(blastFrame2, cursorX + 15, cursorY + 15, 3);
                
                
                break;

            case 2:
                drawBoard();

                graphics.drawImage(blastFrame3, cursorX - 15, cursorY, 3);
                graphics.drawImage(blastFrame3, cursorX - 15, cursorY - 15, 3);
                graphics.drawImage(blastFrame3, cursorX - 15, cursorY + 15, 3);
                graphics.drawImage(blastFrame3, cursorX, cursorY - 15, 3);
                graphics.drawImage(blastFrame3, cursorX, cursorY + 15, 3);
                graphics.drawImage(blastFrame3, cursorX + 15, cursorY, 3);
                graphics.drawImage(blastFrame3, cursorX + 15, cursorY - 15, 3);
                graphics.drawImage(blastFrame3, cursorX + 15, cursorY + 15, 3);
                
                
                break;

            case 3:
                byte bTotal = 0;
                // Column tests come before row tests, so corner cells take a column branch (cell 0
                // uses the column-0 branch). Edge branches leave out offsets that would wrap: for
                // cursor 11 (row 1, column 0), -1 is cell 10 at the right end of row 0.
                if (cursorCell % 11 == 0) {
                    for (byte j = 0; j < pieceCount; j++) {
                        if (pieceState[j] < 6 && (pieceCell[j] == cursorCell + 11
                                || pieceCell[j] == cursorCell + 12
                                || pieceCell[j] == cursorCell + 1
                                || pieceCell[j] == cursorCell - 10
                                || pieceCell[j] == cursorCell - 11)) {
                            pieceState[j] = 9;
                            pieceDir[j] = 0;
                            board[pieceCell[j]] = 53;
                            score += 50;
                        }
                        bTotal = pieceState[j] != 8 && pieceState[j] != 9 ? bTotal : (byte) (bTotal + 1);
                    }
                    allCleared = bTotal >= piecesToClear;
                } else if (cursorCell % 11 == 10) {
                    for (byte j = 0; j < pieceCount; j++) {
                        if (pieceState[j] < 6 && (pieceCell[j] == cursorCell + 11
                                || pieceCell[j] == cursorCell + 10
                                || pieceCell[j] == cursorCell - 1
                                || pieceCell[j] == cursorCell - 12
                                || pieceCell[j] == cursorCell - 11)) {
                            pieceState[j] = 9;
                            pieceDir[j] = 0;
                            board[pieceCell[j]] = 53;
                            score += 50;
                        }
                        bTotal = pieceState[j] != 8 && pieceState[j] != 9 ? bTotal : (byte) (bTotal + 1);
                    }
                    allCleared = bTotal >= piecesToClear;
                } else if (cursorCell / 11 == 0) {
                    for (byte j = 0; j < pieceCount; j++) {
                        if (pieceState[j] < 6 && (pieceCell[j] == cursorCell + 12
                                || pieceCell[j] == cursorCell + 11
                                || pieceCell[j] == cursorCell + 10
                                || pieceCell[j] == cursorCell - 1
                                || pieceCell[j] == cursorCell + 1)) {
                            pieceState[j] = 9;
                            pieceDir[j] = 0;
                            board[pieceCell[j]] = 53;
                            score += 50;
                        }
                        bTotal = pieceState[j] != 8 && pieceState[j] != 9 ? bTotal : (byte) (bTotal + 1);
                    }
                    allCleared = bTotal >= piecesToClear;
                } 
                else if (cursorCell / 11 == 10) {
                    for (byte j = 0; j < pieceCount; j++) {
                        if (pieceState[j] < 6 && (pieceCell[j] == cursorCell - 12
                                || pieceCell[j] == cursorCell - 11
                                || pieceCell[j] == cursorCell - 10
                                || pieceCell[j] == cursorCell - 1
                                || pieceCell[j] == cursorCell + 1)) {
                            pieceState[j] = 9;
                            pieceDir[j] = 0;
                            board[pieceCell[j]] = 53;
                            score += 50;
                        }
                        bTotal = pieceState[j] != 8 && pieceState[j] != 9 ? bTotal : (byte) (bTotal + 1);
                    }
                    allCleared = bTotal >= piecesToClear;
                } 
                else {
                    for (byte j = 0; j < pieceCount; j++) {
                        // Interior cell: -12..-10 is the row above, +10..+12 the row below, ±1 the
                        // same row. The cursor cell itself is never hit.
                        if (pieceState[j] < 6 && ((pieceCell[j] >= cursorCell - 12 && pieceCell[j] <= cursorCell - 10
                                || pieceCell[j] >= cursorCell + 10 && pieceCell[j] <= cursorCell + 12)
                                || pieceCell[j] == cursorCell + 1
                                || pieceCell[j] == cursorCell - 1)) {
                            pieceState[j] = 9;
                            pieceDir[j] = 0;
                            board[pieceCell[j]] = 53;
                            score += 50;
                        }
                        bTotal = pieceState[j] != 8 && pieceState[j] != 9 ? bTotal : (byte) (bTotal + 1);
                    }
                    allCleared = bTotal >= piecesToClear;
                }
                break;
            case 4:
                drawBoard();
                break;

        }
        animStep++;
    }

    // 道具 1 的动画：闪烁显示格子，并切换格子状态（+20 / -20）
    public void playFreezeAnimation() {
        // Below 3 this runs the freeze sequence that ends with freezeTurns = 1. At 3 or more it
        // runs the release sequence that ends with freezeTurns = 0.
        if (freezeTurns < 3) {
            switch (animStep) {
                case 0:
                    finished = false;
                // Falls through on purpose: step 0 unpauses, then draws a plain board like steps 2
                // and 4. Even steps show the board, odd steps add the overlay, so the cells blink
                // three times.
                case 2:
                case 4:
                    drawBoard();
                    animStep++;
                    break;


                case 1:
                case 3:
                case 5:

                    drawBoard();
                    for (byte i = 0; i < pieceCount; i++) {
                        if (pieceState[i] < 7) {
                            graphics.drawImage(iceItemImage, pieceX[i], pieceY[i], Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                    animStep++;

                    break;


                case 6:
                    
                    finished = true;
                    for (byte i = 0; i < pieceCount; i++) {
                        // Adding 20 moves states 0..6 into 20..26. The other branch recognises
                        // them by tens digit 2 and subtracts 20. States 7 and up are left alone.
                        pieceState[i] = pieceState[i] < 7 ? (byte) (pieceState[i] + 20) : pieceState[i];
                    }
                    // One use of item 1 is spent here, when the freeze completes rather than when
                    // the menu closes.
                    ammo[1]--;
                    freezeTurns = 1;
                    selectedItem = 6;
                    animStep = 0;
                    nextState = 5;
                    break;
            }
        } else {
            switch (animStep) {
                case 0:
                    finished = false;
                    drawBoard();

                    for (byte i = 0; i < pieceCount; i++) {
                        // Only states 20..29 are restored. These are the ones the +20 above
                        // produced from 0..6.
                        pieceState[i] = pieceState[i] / 10 == 2 ? (byte) (pieceState[i] - 20) : pieceState[i];
                    }
                    animStep++;
                    break;


                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    drawBoard();
               
                    // Odd steps 1, 3 and 5 draw the overlay. Even steps leave the plain board, so
                    // the release blinks the same way the freeze does.
                    if (animStep % 2 == 1) {
                        for (byte i = 0; i < pieceCount; i++) {
                            if (pieceState[i] < 7) {
                                graphics.drawImage(iceItemImage, pieceX[i], pieceY[i], Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }
                    }
                    animStep++;
                    break;

                case 6:
                    finished = true;
                    freezeTurns = 0;
                    animStep = 0;
                    drawBoard();

                    computeReachable();
                    nextState = 2;
                    break;
            }
        }
    }

    // 画提示信息（“都用光了啊” ...）
    public void drawInfoMessage() {
        // Drawn once per needsRedraw. The images and strings are released afterwards, so a redraw
        // needs the flag set again.
        if (needsRedraw) {
            drawWindow(graphics, 0, 2, 83, 70);

            // Entry 1 with freezeTurns above 0 means item 1 is already active. Any other case gets
            // the out-of-stock text.
            if (selectedItem == 1 && freezeTurns > 0) {
                textLine2 = "没完啦!";
                caption = "已经用了啊!";
            } else {
                textLine2 = "都用光了啊";
                caption = "换另一种吧!";
            }

            graphics.setColor(0xff0000);
            graphics.drawString(textLine2, CENTER_W, CENTER_H, Graphics.BOTTOM | Graphics.HCENTER);
            graphics.drawString(caption, CENTER_W, 125, Graphics.BOTTOM | Graphics.HCENTER);

            imgWinTop2 = null;
            imgWinMid = null;
            imgWinBot = null;
            textLine2 = null;
            caption = null;
            needsRedraw = false;
        }
    }

    // 画道具菜单
    public void drawItemPanel() {
        if (needsRedraw) {
            drawBoard();

            graphics.drawImage(itemBoxImage, CENTER_W, CENTER_H, Graphics.HCENTER | Graphics.VCENTER);
            // selectedItem is the highlighted menu entry here. It must be 0..5, because only itemImages
            // 0..5 are loaded and textLine1 is set only for those values. ammo[selectedItem] must also be
            // a valid index into digitImages.
            graphics.drawImage(itemImages[selectedItem], 86, 106, 3);
            graphics.drawImage(digitImages[ammo[selectedItem]], 97, 113, Graphics.HCENTER | Graphics.VCENTER);

            switch (selectedItem) {
                case 0:
                    textLine1 = "双刃镖";
                    break;

                case 1:
                    textLine1 = "木 箱";
                    break;

                case 2:
                    textLine1 = "弓 箭";
                    break;

                case 3:
                    textLine1 = "火 箭";
                    break;

                case 4:
                    textLine1 = "烟雾弹";
                    break;

                case 5:
                    textLine1 = "硬 石";
                    break;
            }
            graphics.setColor(0xffff00);
            graphics.drawString(textLine1, CENTER_W, 144, Graphics.BOTTOM | Graphics.HCENTER);
            textLine1 = null;
            needsRedraw = false;
        }
    }

    // 切换显示道具菜单
    public void setItemMenuVisible(boolean open) {
        // Closing releases the menu images and picks the next state from the highlighted entry. An
        // entry outside 0..6 returns without setting nextState, though the images are already
        // released.
        if (!open) {
            itemBoxImage = null;
            for (byte i = 0; i < 6; i++) {
                itemImages[i] = null;
            }
            textLine1 = null;

            switch (selectedItem) {
                case 0:
                    
                    // Drops the old reference first, so the old image need not stay reachable
                    // while the new one loads.
                    targetImage = null;
                    targetImage = loadImage("/img1/shotTarget2.png");
                    nextState = 50;
                    break;

                case 1:
                    
                    freezeTurns = 0;    

                    nextState = 38;
                    break;

                case 2:
                    

                    nextState = 39;
                    break;

                case 3:
                    
                    
                    nextState = 40;
                    break;

                case 4:
                    
                    
                    nextState = 4;
                    break;

                case 5:
                    
                    
                    nextState = 41;
                    break;

                case 6:
                    

                    computeReachable();
                    nextState = 2;
                    break;

                default:
                    return;
            }
        } else {
            itemBoxImage = loadImage("/img4/itemBox.png");
            // The six help images are set and cleared together, so entry 0 stands for all of them.
            // A close nulls them, so every reopen after a close loads them again.
            if(itemImages[0] == null){
                itemImages[0] = loadImage("/img4/itemMissile.png");
                itemImages[1] = loadImage("/img4/itemIce1.png");
                itemImages[2] = loadImage("/img4/itemPump1_1.png");
                itemImages[3] = loadImage("/img4/itemPump2_1.png");
                itemImages[4] = loadImage("/img4/itemTeleport.png");
                itemImages[5] = loadImage("/img4/itemBomb1.png");
            }
            if(scoreItemImage == null){
                scoreItemImage = loadImage("/img4/itemScore1.png");
            }
            needsRedraw = true;
            // Opening the menu always highlights entry 0.
            selectedItem = 0;
            nextState = 36;
        }
    }

    // 记录选定的格子
    public void recordSelectedCell(byte index) {
        // hitCount 1 stores the first cell, in shotAX and shotAY, and resets the second
        // slot to 0,0. Any other count stores the second cell. index must be below pieceCount.
        if (hitCount == 1) {
            shotAX = pieceX[index];
            shotAY = pieceY[index];
            shotBX = 0;
            shotBY = 0;
        } else {
            shotBX = pieceX[index];
            shotBY = pieceY[index];
        }
    }

    // 自动选取尚未选定的格子坐标，直到选中两个
    public void updateSelectionState() {
        if (hitCount == 0) {
            for (byte i = 0; i < pieceCount; i++) {
                // A cell is eligible when its state is below 6 and not 3. The first eligible cell
                // fills the first slot and the next one fills the second.
                if (hitCount == 0 && pieceState[i] < 6 && pieceState[i] != 3) {
                    shotAX = pieceX[i];
                    shotAY = pieceY[i];
                    hitCount++;
                } else if (hitCount == 1 && pieceState[i] < 6 && pieceState[i] != 3) {
                    shotBX = pieceX[i];
                    shotBY = pieceY[i];
                    hitCount = 2;
                    return;
                }
            }

            // With fewer than two eligible cells, hitCount stays at 0 or 1.
            return;
        }
        if (hitCount == 1) {
            for (byte j = 0; j < pieceCount; j++) {
                // Cells are compared by position, not index. A cell at the first cell's
                // coordinates is skipped.
                if (pieceState[j] < 6 && pieceState[j] != 3 && (shotAX != pieceX[j] || shotAY != pieceY[j])) {
                    shotBX = pieceX[j];
                    shotBY = pieceY[j];
                    hitCount = 2;
                    return;
                }
            }

            return;
        }
    }

	/**
	 * Plays one phase of a shot per call: pick targets, missiles rise, missiles fall, explosions,
	 * then scoring. Phase 5 resets animStep to 0 so the next call starts a new shot.
	 */
	public void animateShot() {
		switch (++animStep) {
		case 1:
			drawBoard();
			finished = false;
			// Corner cells also pass a row test, but the column branches are checked first.
			// Corners 0 and 110 are therefore always handled here, and 10 and 120 in the
			// right-column branch.
			if ((cursorCell % 11) == 0) {
				// 左列
				for (byte index = 0; index < pieceCount; index++) {
					// On the left edge, offsets -1, -12 and +10 would wrap to the end of another
					// row; from cell 22, cell 21 is the last cell of row 1. At most two enemies
					// are taken, lowest index first, and pieceState 3 or 6 and above is skipped.
					if (hitCount < 2) {
						if ((pieceState[index] < 6)
								&& (pieceState[index] != 3)
								&& ((pieceCell[index] == (cursorCell + 11))
										|| (pieceCell[index] == (cursorCell + 12))
										|| (pieceCell[index] == (cursorCell + 1))
										|| (pieceCell[index] == (cursorCell - 10))
										|| (pieceCell[index] == (cursorCell - 11)))) {
							hitCount++;
							recordSelectedCell(index);
						}
					}
				}
				if (hitCount < 2) {
					updateSelectionState();
				}

				// With no hit, both target points sit 15 px to the right, one above and one below.
				// At corners 0 and 110 both stay on the cursor's row.
				if (hitCount == 0) {
					shotAX = (short) (cursorX + 15);
					shotAY = cursorCell != 0 && cursorCell != 110 ? (short) (cursorY - 15) : cursorY;
					shotBX = (short) (cursorX + 15);
					shotBY = cursorCell != 0 && cursorCell != 110 ? (short) (cursorY + 15) : cursorY;
				} else if (hitCount == 1) {
					// With one hit, only the second point takes a fallback position.
					shotBX = (short) (cursorX + 15);
					shotBY = cursorCell != 0 && cursorCell != 110 ? (short) (cursorY - 15) : cursorY;
				}
			} else if ((cursorCell % 11) == 10) {
				// 右列
				for (byte index = 0; index < pieceCount; index++) {
					// This mirrors the left edge: here +1, -10 and +12 would wrap.
					if (hitCount < 2) {
						if ((pieceState[index] < 6)
								&& (pieceState[index] != 3)
								&& ((pieceCell[index] == (cursorCell + 11))
										|| (pieceCell[index] == (cursorCell + 10))
										|| (pieceCell[index] == (cursorCell - 1))
										|| (pieceCell[index] == (cursorCell - 12))
										|| (pieceCell[index] == (cursorCell - 11)))) {
							hitCount++;
							recordSelectedCell(index);
						}
					}
				}
				if (hitCount < 2) {
					updateSelectionState();
				}
				if (hitCount == 0) {
					shotAX = (short) (cursorX - 15);
					shotAY = cursorCell != 10 && cursorCell != 120 ? (short) (cursorY - 15) : cursorY;
					shotBX = (short) (cursorX - 15);
					shotBY = cursorCell != 10 && cursorCell != 120 ? (short) (cursorY + 15) : cursorY;
				} else if (hitCount == 1) {
					shotBX = (short) (cursorX - 15);
					shotBY = cursorCell != 10 && cursorCell != 120 ? (short) (cursorY - 15) : cursorY;
				}
			} else if ((cursorCell / 11) == 0) {
				// 顶行
				for (byte index = 0; index < pieceCount; index++) {
					// The top row has no cells above, so only the row below and the two sides
					// count.
					if (hitCount < 2) {
						if ((pieceState[index] < 6)
								&& (pieceState[index] != 3)
								&& (((pieceCell[index] >= (cursorCell + 10)) && (pieceCell[index] <= (cursorCell + 12)))
										|| (pieceCell[index] == (cursorCell - 1)) || (pieceCell[index] == (cursorCell + 1)))) {
							hitCount++;
							recordSelectedCell(index);
						}
					}
				}
				if (hitCount < 2) {
					updateSelectionState();
				}
				if (hitCount == 0) {
					shotAX = cursorCell != 10 && cursorCell != 0 ? (short) (cursorX - 15) : cursorX;
					shotAY = (short) (cursorY + 15);
					shotBX = cursorCell != 10 && cursorCell != 0 ? (short) (cursorX + 15) : cursorX;
					shotBY = (short) (cursorY + 15);
				} else if (hitCount == 1) {
					shotBX = cursorX;
					shotBY = (short) (cursorY + 15);
				}
			} else if ((cursorCell / 11) == 10) {
				// 底行
				for (byte index = 0; index < pieceCount; index++) {
					if (hitCount < 2) {
						if ((pieceState[index] < 6)
								&& (pieceState[index] != 3)
								&& (((pieceCell[index] >= (cursorCell - 12)) && (pieceCell[index] <= (cursorCell - 10)))
										|| (pieceCell[index] == (cursorCell - 1)) || (pieceCell[index] == (cursorCell + 1)))) {
							hitCount++;
							recordSelectedCell(index);
						}
					}
				}
				if (hitCount < 2) {
					updateSelectionState();
				}
				if (hitCount == 0) {
					shotAX = cursorCell != 110 && cursorCell != 120 ? (short) (cursorX - 15) : cursorX;
					shotAY = (short) (cursorY - 15);
					shotBX = cursorCell != 110 && cursorCell != 120 ? (short) (cursorX + 15) : cursorX;
					shotBY = (short) (cursorY - 15);
				} else if (hitCount == 1) {
					shotBX = cursorX;
					shotBY = (short) (cursorY - 15);
				}
			} else {
				// 中间格
				for (byte index = 0; index < pieceCount; index++) {
					// An interior cell checks all eight neighbours: three above, three below and
					// the two sides.
					if (hitCount < 2) {
						if ((pieceState[index] < 6)
								&& (pieceState[index] != 3)
								&& (((pieceCell[index] >= (cursorCell - 12)) && (pieceCell[index] <= (cursorCell - 10)))
										|| ((pieceCell[index] >= (cursorCell + 10)) && (pieceCell[index] <= (cursorCell + 12)))
										|| (pieceCell[index] == (cursorCell + 1)) || (pieceCell[index] == (cursorCell - 1)))) {
							hitCount++;
							recordSelectedCell(index);
						}
					}
				}
				if (hitCount < 2) {
					updateSelectionState();
				}
				if (hitCount == 0) {
					shotAX = (short) (cursorX - 15);
					shotAY = cursorY;
					shotBX = (short) (cursorX + 15);
					shotBY = cursorY;
				} else if (hitCount == 1) {
					shotBX = (short) (cursorX - 15);
					shotBY = cursorY;
				}
			}
			graphics.drawImage(targetImage, shotBX, shotBY, 3);
			graphics.drawImage(targetImage, shotAX, shotAY, 3);
			break;
		case 2:// 导弹升起
			// height takes the values 10, 19, ... 73, giving eight frames. The missile shows only
			// in the first five (10 to 46) and drifts right by height / 10, which is 1 to 4 px.
			for (short height = 10; height <= 80; height += 9) {
				drawBoard();
				graphics.drawImage(targetImage, shotBX, shotBY, 3);
				graphics.drawImage(targetImage, shotAX, shotAY, 3);
				if (height < 50) {
					graphics.drawImage(imgMissile1Up, cursorX + height / 10, cursorY
							- height, 3);
				}
			}
			break;
		case 3:// 导弹下落
			// offset takes the values 50, 41, 32, 23 and 14, giving five frames with each missile
			// falling toward its target point.
			for (short offset = 50; offset >= 10; offset -= 9) {
				drawBoard();
				graphics.drawImage(targetImage, shotBX, shotBY, 3);
				graphics.drawImage(targetImage, shotAX, shotAY, 3);
				graphics.drawImage(imgMissile1Down, shotBX + offset / 10, shotBY
						- offset, 3);
				graphics.drawImage(imgMissile1Down, shotAX + offset / 10, shotAY
						- offset, 3);
			}
			break;
		case 4:
			// 导弹爆炸 - 绘制三帧（0、1、2）爆炸动画
			for (short col = 0; col < 3; col++) {
				drawBoard();
				// The first point gets the hit frames when one or two enemies were taken, and the
				// second point only when two were. Any other point gets the plain blast frames.
				switch (hitCount) {
				case 0:
					if (col == 0) {
						graphics.drawImage(dust1, shotBX, shotBY, 3);
						graphics.drawImage(dust1, shotAX, shotAY, 3);
					} else if (col == 1) {
						graphics.drawImage(dust2, shotBX, shotBY, 3);
						graphics.drawImage(dust2, shotAX, shotAY, 3);
					} else if (col == 2) {
						graphics.drawImage(dust3, shotBX, shotBY, 3);
						graphics.drawImage(dust3, shotAX, shotAY, 3);
					}
					break;
				case 1:
					if (col == 0) {
						graphics.drawImage(blastFrame1, shotAX, shotAY, 3);
						graphics.drawImage(dust1, shotBX, shotBY, 3);
					} else if (col == 1) {
						graphics.drawImage(blastFrame2, shotAX, shotAY, 3);
						graphics.drawImage(dust2, shotBX, shotBY, 3);
					} else if (col == 2) {
						graphics.drawImage(blastFrame3, shotAX, shotAY, 3);
						graphics.drawImage(dust3, shotBX, shotBY, 3);
					}
					break;
				case 2:
					if (col == 0) {
						graphics.drawImage(blastFrame1, shotAX, shotAY, 3);
						graphics.drawImage(blastFrame1, shotBX, shotBY, 3);
					} else if (col == 1) {
						graphics.drawImage(blastFrame2, shotAX, shotAY, 3);
						graphics.drawImage(blastFrame2, shotBX, shotBY, 3);
					} else if (col == 2) {
						graphics.drawImage(blastFrame3, shotAX, shotAY, 3);
						graphics.drawImage(blastFrame3, shotBX, shotBY, 3);
					}
					break;
				}
			}
			break;
		case 5:
			byte count = 0;
			for (byte idx = 0; idx < pieceCount; idx++) {
				// An enemy is hit only when its position equals a target point and at least one
				// enemy was taken, so fallback points never score.
				if (((hitCount != 0) && ((shotAX == pieceX[idx] && shotAY == pieceY[idx])
						|| (shotBX == pieceX[idx] && shotBY == pieceY[idx])))
						|| ((hitCount == 1) && (shotAX == pieceX[idx] && shotAY == pieceY[idx]))) {
					pieceState[idx] = 9;
					pieceDir[idx] = 0;
					board[pieceCell[idx]] = 53;
					score += 50;// 打中的敌人+50分
				}
				// This is counted after marking, so kills from this shot count toward piecesToClear.
				// Enemies in state 8 and 9 both count as down.
				count = (pieceState[idx] != 8 && pieceState[idx] != 9) ? count
						: (byte) (count + 1);
			}
			if (count >= piecesToClear) {
				allCleared = true;
			} else {
				allCleared = false;
			}
			finished = true;
			loadTargetImage();
			// One ammo is used per shot, hit or miss.
			ammo[0]--;
			hitCount = 0;
			selectedItem = 6;
			// Reset here so the next shot starts at phase 1.
			animStep = 0;
			drawBoard();
			// 26 when the stage is cleared, otherwise 5.
			nextState = (byte) (allCleared ? 26 : 5);
			break;
		}
	}

	/**
	 * Stages 1 to 10 use shotTarget.png with rangeLen 2, and stages 11 and up use shotTarget3.png
	 * with level 3.
	 */
	public void loadTargetImage() {
		rangeLen = (byte) (stage > 10 ? 3 : 2);
		// The old image is dropped first so it is unreachable while the new one loads.
		targetImage = null;
		targetImage = loadImage(stage < 11 ? "/img1/shotTarget.png"
				: "/img1/shotTarget3.png");

	}

	/**
	 * The parameter shadows the stage field. This frees the portraits advanceDialog loads for that
	 * stage, and in every case also the shared images and the dialog lines.
	 */
	public void releaseDialogImages(int stage) {
		switch (stage) {
		case 1:
			bigChar0 = null;
			break;
		case 11:
		case 31:
			monsterHImg = null;
			dragonImage = null;
			break;
		case 21:
			bigChar2 = null;
			break;
		case 41:
			bigChar5 = null;
			break;
		case 46:
			captainBodyImage = null;
			captainHeadImage = null;
			break;
		}
		bigPlayer1 = null;
		sharedImage1 = null;
		sharedImage2 = null;
		textLine1 = null;
		textLine2 = null;
		System.gc();
	}

	/**
	 * Shows one dialog page per call, where page n reads textLines[2n] and [2n+1]. Setting animStep
	 * to 8 marks the last page; after the increment it is 9, which no case handles. Stage 31 ends
	 * after page 3, stages 11 and 41 after page 4, and stages 21 and 46 after page 5. Stage 1 ends
	 * after page 6, so its file needs at least 14 lines.
	 */
	public void advanceDialog() {
		frameDelay = 1000;
		switch (animStep) {
		case 0:
			loadDataFile("talkenm" + stage);
			textLine1 = textLines[0];
			textLine2 = textLines[1];
			// Puts txtCls into sharedImage1, which is the image scene 8 draws as its prompt.
			loadImages(7);
			if (stage == 1) {
				loadImages(3);
				drawCharacter(1);

			} else if (stage == 11) {
				monsterHImg = loadImage("/img4/monsterH.png");
				drawCharacter(3);
			} else if (stage == 21) {
				loadImages(0);
				drawCharacter(0);
			} else if (stage == 31) {
				dragonImage = loadImage("/img4/dragonB.png");
				drawCharacter(5);
			} else if (stage == 41) {
				loadImages(5);
				drawCharacter(4);
			} else if (stage == 46) {
				if (captainBodyImage == null) {
					captainBodyImage = loadImage("/img4/captainB.png");
				}
				if (captainHeadImage == null) {
					captainHeadImage = loadImage("/img4/captainH.png");
				}
				drawCharacter(6);
			}
			break;
		case 1:
			textLine1 = textLines[2];
			textLine2 = textLines[3];
			if ((stage == 1) || (stage == 11) || (stage == 41)) {
				loadImages(0);
				drawCharacter(0);

			} else if (stage == 21) {
				loadImages(4);
				drawCharacter(2);
			} else if (stage == 31) {
				drawCharacter(5);
			} else if (stage == 46) {
				drawCharacter(6);
			}
			break;
		case 2:
			textLine1 = textLines[4];
			textLine2 = textLines[5];
			if ((stage == 1) || (stage == 11) || (stage == 21)
					|| (stage == 31) || (stage == 46)) {
				loadImages(0);
				drawCharacter(0);

			} else if (stage == 41) {
				drawCharacter(4);
			}
			break;
		case 3:
			textLine1 = textLines[6];
			textLine2 = textLines[7];

			if (stage == 1) {
				drawCharacter(1);

			} else if (stage == 11) {
				drawCharacter(3);
			} else if (stage == 21) {
				drawCharacter(2);
			} else if (stage == 31) {
				drawCharacter(5);
				animStep = 8;
			} else if (stage == 41) {
				drawCharacter(4);
			} else if (stage == 46) {
				drawCharacter(0);
			}
			break;
		case 4:
			textLine1 = textLines[8];
			textLine2 = textLines[9];
			if (stage == 1) {
				drawCharacter(0);

			} else if ((stage == 11) || (stage == 41)) {
				drawCharacter(0);
				animStep = 8;
			} else if (stage == 21) {
				drawCharacter(0);
			} else if (stage == 46) {
				drawCharacter(6);
			}
			break;
		case 5:
			textLine1 = textLines[10];
			textLine2 = textLines[11];
			if (stage == 1) {
				drawCharacter(1);

			} else if (stage == 21) {
				drawCharacter(2);
				animStep = 8;
			} else if (stage == 41) {
				drawCharacter(0);
			} else if (stage == 46) {
				drawCharacter(6);
				animStep = 8;
			}
			break;
		case 6:
			textLine1 = textLines[12];
			textLine2 = textLines[13];
			if (stage == 1) {
				drawCharacter(1);
				animStep = 8;
			}
			break;
		}
		drawScene(8);
		animStep++;
	}

	/**
	 * The player portrait sits on the right at x 136, and all other portraits on the left.
	 */
	public void drawCharacter(int character) {
		drawStaticScene();
		switch (character) {
		case 0:
			graphics.drawImage(bigPlayer1, 136, 118, 3);
			break;
		case 1:
			graphics.drawImage(bigChar0, 40, 118, 3);
			break;
		case 2:
			graphics.drawImage(bigChar2, 40, 118, 3);
			break;
		case 3:
			graphics.drawImage(monsterHImg, 70, 110, 3);
			break;
		case 4:
			graphics.drawImage(bigChar5, 40, 118, 3);
			break;
		case 5:
			graphics.drawImage(dragonImage, 40, 118, 3);
			break;
		case 6:
			graphics.drawImage(captainBodyImage, 40, 118, 3);
			// abs(nextInt() % 3) is 0 to 2, so the head bobs by up to 2 px on each redraw.
			graphics.drawImage(captainHeadImage, 52, 117
					+ Math.abs(random.nextInt() % 3), 3);
			break;
		}
	}

	/**
	 * Anchor 3 centres an image on the point, 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT. 16777215
	 * is white, 0xFFFFFF.
	 */
	public void drawScene(int scene) {
		graphics.setColor(16777215);
		switch (scene) {
		case 0:
			graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
			if (Math.abs(random.nextInt() % 2) == 1) {
				graphics.drawImage(captainFront, 44, 103, 3);
			}
			// Head y is 124 minus 4 to 6, which is 118 to 120.
			graphics.drawImage(captainHeadImage, 56, 124 - (Math.abs(random
					.nextInt() % 3) + 4), 3);
			if (Math.abs(random.nextInt() % 2) == 1) {
				graphics.drawImage(captainFront, 44, 103, 3);
			}
			graphics.drawImage(sharedImage1, 28, 174, 36);
			graphics.drawImage(sharedImage2, 148, 174, 40);
			break;
		case 1:
			graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
			if (Math.abs(random.nextInt() % 2) == 1) {
				graphics.drawImage(captainFront, 44, 103, 3);
			}
			graphics.drawImage(captainHeadImage, 56, 124 - (Math.abs(random
					.nextInt() % 3) + 4), 3);
			graphics.drawString(textLine1, 27, 192, 36);
			graphics.drawString(textLine2, 27, 208, 36);
			graphics.drawImage(sharedImage1, 28, 174, 36);
			graphics.drawImage(sharedImage2, 148, 174, 40);
			break;
		case 2:
			graphics.drawString(textLine1, 23, 165, 36);
			graphics.drawString(textLine2, 23, 185, 36);
			break;
		case 3:
			graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
			graphics.drawImage(captainBodyImage, 40, 107, 3);
			graphics.drawImage(captainHeadImage, 52, 114
					+ Math.abs(random.nextInt() % 3), 3);
			graphics.drawString(textLine1, 23, 165, 36);
			graphics.drawString(textLine2, 23, 185, 36);
			graphics.drawImage(sharedImage1, 2, 144, 36);
			graphics.drawImage(sharedImage2, 174, 144, 40);
			break;
		case 4:
			graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
			graphics.drawImage(bigPlayer1, 136, 107, 3);
			graphics.drawString(textLine1, 23, 165, 36);
			graphics.drawString(textLine2, 23, 185, 36);
			graphics.drawImage(sharedImage1, 2, 144, 36);
			graphics.drawImage(sharedImage2, 174, 144, 40);
			break;
		case 5:
			graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
			graphics.drawImage(bigPlayer1, 136, 107, 3);
			break;
		case 6:
			graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
			graphics.drawImage(captainBodyImage, 40, 107, 3);
			graphics.drawImage(captainHeadImage, 52, 115
					+ Math.abs(random.nextInt() % 3), 3);
			break;
		case 7:
			fillColorRect(graphics, 0, 0, 144, 176, 110);
			// White is set after fillColorRect so the text colour does not depend on the fill.
			graphics.setColor(16777215);
			graphics.drawString(textLine1, 23, 165, 36);
			graphics.drawString(textLine2, 23, 185, 36);
			graphics.drawImage(sharedImage1, 174, 144, 40);
			break;
		case 8:
			fillColorRect(graphics, 0, 0, 144, 176, 110);
			graphics.setColor(16777215);
			graphics.drawString(textLine1, 23, 165, 36);
			graphics.drawString(textLine2, 23, 185, 36);
			graphics.drawImage(sharedImage1, 174, 144, 40);
			break;
		case 9:
			fillColorRect(graphics, 0, 0, 0, SCREEN_W, SCREEN_H);
			graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
			graphics.drawImage(captainBodyImage, 40, 107, 3);
			graphics.drawImage(captainHeadImage, 52, 115
					+ Math.abs(random.nextInt() % 3), 3);
			fillColorRect(graphics, 0, 0, 144, 176, 110);
			graphics.setColor(16777215);
			graphics.drawString(textLine1, 23, 165, 36);
			graphics.drawString(textLine2, 23, 185, 36);
			graphics.drawImage(sharedImage1, 2, 144, 36);
			graphics.drawImage(sharedImage2, 174, 144, 40);
			break;
		case 10:
			fillColorRect(graphics, 0, 0, 144, 176, 110);
			// 16711680 is red, 0xFF0000.
			graphics.setColor(16711680);
			graphics.drawString(textLine1, 23, 165, 36);
			break;
		}
	}

	/**
	 * Cases 0 to 5 load only into an empty slot, while cases 6, 7 and 8 reload every time.
	 */
	public void loadImages(int i) {
		switch (i) {
		case 0:
			if (bigPlayer1 == null) {
				bigPlayer1 = loadImage("/img4/bigPlayer_1.png");
			}
			break;
		case 1:
			if (bigPlayer2 == null) {
				bigPlayer2 = loadImage("/img4/bigPlayer_2.png");
			}
			break;
		case 2:
			if (bigChar0 == null) {
				bigChar0 = loadImage("/img4/bigChar_0.png");
			}
			if (spaceBg == null) {
				spaceBg = loadImage("/img1/space.png");
			}	
			break;
		case 3:
			if (bigChar0 == null) {
				bigChar0 = loadImage("/img4/bigChar_0.png");
			}
			break;
		case 4:
			if (bigChar2 == null) {
				bigChar2 = loadImage("/img4/bigChar_2.png");
			}
			break;
		case 5:
			if (bigChar5 == null) {
				bigChar5 = loadImage("/img4/bigChar_5.png");
			}
			break;
		case 6:
			sharedImage2 = loadImage("/img4/txtCls.png");
			sharedImage1 = loadImage("/img4/txtNext.png");
			break;
		case 7:
			sharedImage1 = loadImage("/img4/txtCls.png");
			break;
		case 8:
			dragonImage = loadImage("/img4/dragonB.png");
			break;
		}
	}

	/**
	 * Draws one step of the star map per call. Planet 0 to 4 selects the destination; any other
	 * value leaves it at (0, 0).
	 */
	public void drawMap(int planet) {
		switch (++animStep) {
		case 1:
			this.frameDelay = 500;
			drawBackground(4);
			fillColorRect(graphics, 0, 0, 0, SCREEN_W, SCREEN_H);
			graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
			if (bigPlanet == null) {
				bigPlanet = loadImage("/img1/bigPlanet.png");
			}
			planetA = loadImage("/img1/planet6.png");
			planetB = loadImage("/img1/planet3.png");
			bufferGraphics.setColor(16777215);
			// The route lines are drawn first so the planets drawn at their ends cover the line
			// ends.
			bufferGraphics.drawLine(42, 137, 105, 93);
			bufferGraphics.drawLine(105, 93, 68, 71);
			bufferGraphics.drawLine(68, 71, 110, 59);
			bufferGraphics.drawLine(110, 59, 77, 37);

			bufferGraphics.drawImage(bigPlanet, 42, 137, 3);
			bufferGraphics.drawImage(planetA, 77, 37, 3);
			bufferGraphics.drawImage(planetB, 110, 59, 3);
			// Once drawn into the buffer, these images are no longer needed.
			bigPlanet = null;
			planetA = null;
			planetB = null;
			break;
		case 2:
			if (midPlanet == null) {
				midPlanet = loadImage("/img1/midPlanet.png");
			}
			planetA = loadImage("/img1/planet7.png");
			planetB = loadImage("/img1/planet8.png");
			bufferGraphics.drawImage(midPlanet, 105, 93, 3);
			bufferGraphics.drawImage(planetA, 65, 71, 3);
			bufferGraphics.drawImage(planetB, 132, 128, 3);
			graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
			midPlanet = null;
			planetA = null;
			planetB = null;
			// planetA and planetB are reused as the two blink frames for steps 3 to 7, so they
			// must stay loaded until then.
			planetA = loadImage("/img1/star1.png");
			planetB = loadImage("/img1/star2.png");
			break;
		case 3: {
			int posX = 0;
			int posY = 0;
			int offsetX = 0;
			int offsetY = 0;
			switch (planet) {
			case 0:
				posX = 63;
				posY = 140;
				offsetX = -1;
				offsetY = -1;
				break;
			case 1:
				posX = 95;
				posY = 110;
				offsetX = -1;
				offsetY = -1;
				break;
			case 2:
				posX = 58;
				posY = 80;
				offsetX = -1;
				offsetY = -1;
				break;
			case 3:
				posX = 121;
				posY = 65;
				offsetX = -1;
				offsetY = -1;
				break;
			case 4:
				posX = 86;
				posY = 45;
				offsetX = -1;
				offsetY = -1;
				break;
			}

			// Eleven frames: i % 3 == 0 shows star1, 1 shows star2 and 2 shows neither.
			for (byte i = 0; i <= 10; i++) {
				graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
				if (i % 3 == 0) {
					graphics.drawImage(planetA, posX + offsetX,
							posY + offsetY, 3);
				} else if (i % 3 == 1) {
					graphics.drawImage(planetB, posX + offsetX,
							posY + offsetY, 3);
				}
			}
			graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
			graphics.drawImage(planetB, posX, posY, 3);
			break;
		}
		case 4:
		case 5:
		case 6:
		case 7: {
			int posX = 0;
			int posY = 0;
			switch (planet) {
			case 0:
				posX = 63;
				posY = 140;
				textLine1 = "安阳";
				break;
			case 1:
				posX = 95;
				posY = 110;
				textLine1 = "安喜";
				break;
			case 2:
				posX = 58;
				posY = 80;
				textLine1 = "安国";
				break;
			case 3:
				posX = 121;
				posY = 65;
				textLine1 = "安邦";
				break;
			case 4:
				posX = 86;
				posY = 45;
				textLine1 = "真定";
				break;
			}
			// Steps 4 and 6 show star1 with a yellow label, and steps 5 and 7 show star2 with a
			// magenta label. After step 7 nothing is drawn. Anchor 16|1 is TOP|HCENTER, placing
			// the label 5 px right of and above the point.
			graphics.drawImage(sceneBuffer, CENTER_W, CENTER_H, 3);
			// 交替闪烁两种颜色
			if (animStep % 2 == 0) {
				graphics.drawImage(planetA, posX, posY, 3);
				graphics.setColor(16776960);
				graphics.drawString(textLine1, posX + 5, posY - 5, 16 | 1);
			} else {
				graphics.drawImage(planetB, posX, posY, 3);
				graphics.setColor(16711935);
				graphics.drawString(textLine1, posX + 5, posY - 5, 16 | 1);
			}
			break;
		}
		}
	}

  public void drawGameMenu() {
    if (this.needsRedraw) {
      this.drawStaticScene();
      this.drawWindow(this.graphics, 1, 7, 88, 73);
      this.graphics.drawImage(this.imgMenuStart, CENTER_W, 105, 33);
      this.graphics.drawImage(this.helpTextImage, CENTER_W, 127, 33);
      this.graphics.drawImage(this.configTextImage, CENTER_W, 149, 33);
      this.graphics.drawImage(this.imgMenuQuit, CENTER_W, 171, 33);
      // Cursors follow menuIndex in 22 px rows that match the four items at y 105–171. Anchor 33
      // is horizontal centre plus bottom.
      this.graphics.drawImage(this.imgPlayerARight, 43, 105 + this.menuIndex * 22, 33);
      this.graphics.drawImage(this.imgPlayerALeft, 133, 105 + this.menuIndex * 22, 33);
      this.needsRedraw = false;
    }
  }

  public void drawPausedScreen() {
    if (this.needsRedraw) {
      this.textLine1 = "\u6682 \u505c";
      this.loadStageImages(8);
      // 清除屏幕
      this.graphics.setColor(0);
      this.graphics.fillRect(0, 0, SCREEN_W, SCREEN_H);
      if (this.captainBodyImage == null) {
        this.captainBodyImage = this.loadImage("/img4/captainB.png");
      }
      this.graphics.drawImage(this.captainBodyImage, 116, 84, 3);
      this.drawWindow(this.graphics, 1, 1, 88, 92);
      // Images used only for this screen are dropped right after drawing.
      this.captainBodyImage = null;
      this.imgWinTop2 = null;
      this.imgWinMid = null;
      this.imgWinBot = null;
      this.graphics.setColor(16777215);
      this.graphics.drawString(this.textLine1, CENTER_W, 120, 33);
      this.graphics.setColor(16777215);
      // Anchor 8 | 0x20 puts the text's bottom-right corner at (35, 215).
      this.graphics.drawString(
        "\u7ee7 \u7eed", 35, 215, 8 | 0x20);
      this.textLine1 = null;
      this.needsRedraw = false;
    }
  }

  public void drawAttackEffects() {
    // r stays 0 outside step 0, where only hit marks are drawn, so neither colour nor size is used
    // then.
    int r = 0;
    this.drawBoard();
    if (this.animStep == 0) {
      this.graphics.setColor(16777215);
      r = 30;
    }
    for (byte ca = 0; ca < this.pieceCount; ++ca) {
      // Units with no direction are skipped, as are units of type below 10 other than 8.
      if (this.pieceDir[ca] == 0
          || this.pieceState[ca] < 10
            && this.pieceState[ca] != 8) continue;
      if (this.animStep == 0) { // 白圈加特效
        // r >> 1 centres the 30 px disc on the unit, and a 365 degree arc still fills a whole
        // circle.
        this.graphics.fillArc(this.pieceX[ca] - (r >> 1), this.pieceY[ca] - (r >> 1), r, r, 0, 360 + 5);
        this.graphics.drawImage(this.blastFrame2, this.pieceX[ca], this.pieceY[ca], 3);
        continue;
      }
      this.graphics.drawImage(this.hitMarkImg, this.pieceX[ca], this.pieceY[ca] + 2, 3);
    }
  }

  public void drawMonsterIntro() { // 0、1：标出类型为6的单位；2：怪物从右侧滑入；3：怪物向左滑出
    switch (this.animStep) {
      case 0:
        {
          this.drawBoard();
          this.graphics.setColor(16777215);
          for (short i = 0; i < this.pieceCount; ++i) {
            if (this.pieceState[i] != 6) continue;
            this.graphics.fillArc(this.pieceX[i] - 15, this.pieceY[i] - 15, 30, 30, 0, 360 + 5);
            this.graphics.drawImage(this.enemy7RightLeftDown, this.pieceX[i], this.pieceY[i], 3);
            // Only the first type-6 unit is marked.
            break;
          }
          break;
        }
      case 1:
        {
          this.drawBoard();
          this.graphics.setColor(0);
          for (short i = 0; i < this.pieceCount; ++i) {
            if (this.pieceState[i] != 6) continue;
            // The 40 px black disc covers the 30 px white one drawn in step 0.
            this.graphics.fillArc(this.pieceX[i] - 20, this.pieceY[i] - 20, 40, 40, 0, 360 + 5);
            this.graphics.drawImage(this.enemy7RightLeftDown, this.pieceX[i], this.pieceY[i], 3);
            break;
          }
          // Steps 2 and 3 draw these images, so step 1 must run before them; step 3 releases them.
          this.monsterHImg = this.loadImage("/img4/monsterH.png");
          this.spaceBg = this.loadImage("/img1/space.png");
          break;
        }
      case 2:
        {
          for (short i = 176; i >= 88; i -= 14) {
            this.drawSpaceStrip();
            this.graphics.drawImage(this.monsterHImg, i, 104, 3);
          }
          for (short i = 0; i < 2; ++i) {
            this.drawSpaceStrip();
            if (i == 1) {
              this.graphics.drawImage(this.monsterHImg, CENTER_W, 104, 3);
              continue;
            }
            this.graphics.drawImage(this.monsterHImg, CENTER_W, 106, 3);
          }
          break;
        }
      case 3:
        {
          for (short i = 0; i < 2; ++i) {
            this.drawSpaceStrip();
            if (i == 1) {
              this.graphics.drawImage(this.monsterHImg, CENTER_W, 104, 3);
              continue;
            }
            this.graphics.drawImage(this.monsterHImg, CENTER_W, 106, 3);
          }
          for (short i = 88; i >= -40; i -= 14) {
            this.drawSpaceStrip();
            this.graphics.drawImage(this.monsterHImg, i, 104, 3);
          }
          this.spaceBg = null;
          this.monsterHImg = null;
          this.dragonImage = null;
          break;
        }
    }
  }

  public void drawSpawnEffectD() {
    switch (this.animStep) {
      case 0:
        {
          this.loadImages(1);
          if (this.spaceBg == null) {
            this.spaceBg = this.loadImage("/img1/space.png");
          }
          this.drawSpaceStrip();
          this.graphics.drawImage(this.bigPlayer2, CENTER_W, 117, 3);
          break;
        }
      case 1:
        {
          // This draws over the frame left by step 0 without redrawing the background.
          this.graphics.drawImage(this.bigPlayer2, CENTER_W, 117, 3);
          this.graphics.drawImage(this.blastFrame2, 78, 135, 3);
          break;
        }
      case 2:
        {
          this.drawSpaceStrip();
          this.graphics.drawImage(this.bigPlayer2, CENTER_W, 117, 3);
          this.graphics.drawImage(this.blastFrame2, 113, 120, 3);
          this.bigPlayer2 = null;
          this.spaceBg = null;
          break;
        }
    }
  }

  public void drawSpawnEffectA() { // 0：从右侧滑入；1：原地抖动；2：向左滑出
    // Step 0 loads spaceBg for steps 1 and 2, and step 2 nulls it, so each run has to start again
    // at step 0. The same holds in the B and C variants.
    switch (this.animStep) {
      case 0:
        {
          this.loadImages(4);
          this.spaceBg = this.loadImage("/img1/space.png");
          for (int i = 176; i >= 88; i -= 14) {
            this.drawSpaceStrip();
            this.graphics.drawImage(this.bigChar2, i, 110, 3);
          }
          break;
        }
      case 1:
        {
          for (int i = 0; i < 4; ++i) {
            this.drawSpaceStrip();
            if (i == 1 || i == 3) {
              this.graphics.drawImage(this.bigChar2, 90, 110, 3);
              continue;
            }
            this.graphics.drawImage(this.bigChar2, CENTER_W, CENTER_H, 3);
          }
          break;
        }
      case 2:
        {
          for (int i = 88; i >= -40; i -= 14) {
            this.drawSpaceStrip();
            this.graphics.drawImage(this.bigChar2, i, 110, 3);
          }
          this.bigChar2 = null;
          this.spaceBg = null;
          break;
        }
    }
  }

  public void drawSpawnEffectB() { // 0：从左侧滑入；1：原地抖动；2：向右滑出
    switch (this.animStep) {
      case 0:
        {
          this.loadImages(5);
          this.spaceBg = this.loadImage("/img1/space.png");
          for (short i = 0; i <= 88; i += 14) {
            this.drawSpaceStrip();
            this.graphics.drawImage(this.bigChar5, i, 113, 3);
          }
          break;
        }
      case 1:
        {
          for (short i = 0; i < 4; ++i) {
            this.drawSpaceStrip();
            if (i == 1 || i == 3) {
              this.graphics.drawImage(this.bigChar5, 89, 110, 3);
              continue;
            }
            this.graphics.drawImage(this.bigChar5, 91, 110, 3);
          }
          break;
        }
      case 2:
        {
          for (short i = 88; i <= 216; i += 14) {
            this.drawSpaceStrip();
            this.graphics.drawImage(this.bigChar5, i, 113, 3);
          }
          this.bigChar5 = null;
          this.spaceBg = null;
          break;
        }
    }
  }

  public void drawSpawnEffectC() { // 0：从右侧滑入；1：停留；2：向左滑出
    switch (this.animStep) {
      case 0:
        {
          this.loadImages(8);
          this.spaceBg = this.loadImage("/img1/space.png");
          for (short i = 176; i >= 88; i -= 14) {
            this.drawSpaceStrip();
            this.graphics.drawImage(this.dragonImage, i, 110, 3);
          }
          break;
        }
      case 1:
        {
          for (short i = 0; i < 4; ++i) {
            this.drawSpaceStrip();
            if (i == 1 || i == 3) {
              this.graphics.drawImage(this.dragonImage, CENTER_W, CENTER_H, 3);
              continue;
            }
            this.graphics.drawImage(this.dragonImage, CENTER_W, CENTER_H, 3);
          }
          break;
        }
      case 2:
        {
          for (short i = 88; i >= -45; i -= 14) {
            this.drawSpaceStrip();
            this.graphics.drawImage(this.dragonImage, i, 110, 3);
          }
          this.dragonImage = null;
          this.monsterHImg = null;
          this.spaceBg = null;
          this.sharedImage1 = null;
          this.sharedImage2 = null;
          this.sharedImage3 = null;
          break;
        }
    }
  }

  public void drawSpaceStrip() {
    // Tiles sit at x 0, 72 and 144 with anchor 6 (left edge, vertical centre at y 110).
    for (short i = 0; i < 176; i += 72) {
      this.graphics.drawImage(this.spaceBg, i, 110, 6);
    }
  }

  public void drawStatusBar() {
    // 每达到一定分数奖励一条命
    if (this.score >= this.nextLifeScore
      && this.nextState == 2) {
      this.nextLifeScore += 2000;
      if (this.lives < 9) {
        ++this.lives;
      } else {
        this.lives = 9;
      }
      try {
        this.sharedImage1 = this.loadImage("/img1/txtLifeUp.png");
      } catch (Exception exception) {
      }
      this.graphics.drawImage(this.sharedImage1, CENTER_W, CENTER_H, 3);
      if (this.soundOn == 1) {
        this.pendingSound = 2;
      }
      this.sharedImage1 = null;
    }
    this.hudY = 8;
    this.graphics.drawImage(this.scoreBoxImage, CENTER_W, this.hudY, 3);
    // Stage and movesUsed are drawn as two digits, so they must stay within 0..99 or the index
    // leaves digitImages.
    this.graphics.drawImage(this.digitImages[this.stage / 10], 31, this.hudY, 3);
    this.graphics.drawImage(this.digitImages[this.stage % 10], 39, this.hudY, 3);
    this.graphics.drawImage(this.digitImages[this.movesUsed / 10], 59, this.hudY, 3);
    this.graphics.drawImage(this.digitImages[this.movesUsed % 10], 68, this.hudY, 3);
    // Six score digits start from score / 100000, so score must stay below 1,000,000.
    this.graphics.drawImage(this.digitImages[this.score / 100000], 79, this.hudY, 3);
    this.graphics.drawImage(
        this.digitImages[this.score % 100000 / 10000], 89, this.hudY, 3);
    this.graphics.drawImage(this.digitImages[this.score % 10000 / 1000], 99, this.hudY, 3);
    this.graphics.drawImage(this.digitImages[this.score % 1000 / 100], 108, this.hudY, 3);
    this.graphics.drawImage(this.digitImages[this.score % 100 / 10], 118, this.hudY, 3);
    // The ones place is always drawn as 0, so the display is exact only when score is a multiple
    // of 10. The bonuses added in showStageClear all are.
    this.graphics.drawImage(this.digitImages[0], 127, this.hudY, 3);
    this.graphics.drawImage(this.digitImages[this.lives], 157, this.hudY, 3);
  }

  public void showStageClear() {
    this.needsRedraw = true;
    this.keyReady = false;
    // Only the first 10 units have their direction and targets reset, so these arrays need at
    // least 10 entries.
    for (byte i=0; i < 10; ++i) {
      this.pieceDir[i] = 0;
      this.pieceTargets[i][0] = 0;
      this.pieceTargets[i][1] = 0;
    }
    try {
      // Bonus by moves used: up to 4 gives 400, 5–6 gives 200, 7–9 gives 100, 10–12 gives 50, and
      // 13 or more gives none. Stage 27 gives 300 whatever the moves. Each bonus is added after
      // its data file loads, so a load that throws skips the bonus and the rest of this block.
      if (this.cleared) {
        if (this.stage == 27) {
          this.bonusText = "加300分";
          this.score += 300;
        } else if (this.movesUsed <= 4) {
          this.loadDataFile("clear4");
          this.bonusText = "加400分";
          this.score += 400;
        } else if (this.movesUsed < 7) {
          this.loadDataFile("clear7");
          this.bonusText = "加200分";
          this.score += 200;
        } else if (this.movesUsed < 10) {
          this.loadDataFile("clear10");
          this.bonusText = "加100分";
          this.score += 100;
        } else if (this.movesUsed < 13) {
          this.loadDataFile("clear13");
          this.bonusText = "加50分";
          this.score += 50;
        } else {
          this.loadDataFile("clear14");
        }
      } else {
        this.loadDataFile("cleard");
      }
      this.clearText =
          this.loadImage(
              this.stage != 17 && this.stage != 27 && this.stage != 37
                  ? "/img1/txtClear.png"
                  : "/img1/txtComplete.png");
      if (this.captainBodyImage == null) {
        this.captainBodyImage = this.loadImage("/img4/captainB.png");
      }
      if (this.captainHeadImage == null) {
        this.captainHeadImage = this.loadImage("/img4/captainH.png");
      }
      if (this.stage == 5) {
        this.arrowRightImage = null;
        this.arrowLeftImage = null;
        this.arrowDownImage = null;
        this.arrowUpImage = null;
        this.arrowDownLeftImage = null;
        this.arrowUpLeftImage = null;
        this.arrowUpRightImage = null;
        this.arrowDownRightImage = null;
      } else if (this.stage == 30) {
        this.arrowRightImage = this.loadImage("/img4/fireAttack_r.png");
        this.arrowLeftImage = this.loadImage("/img4/fireAttack_l.png");
        this.arrowDownImage = this.loadImage("/img4/fireAttack_d.png");
        this.arrowUpImage = this.loadImage("/img4/fireAttack_u.png");
        this.arrowDownLeftImage = this.loadImage("/img4/fireAttack_ld.png");
        this.arrowUpLeftImage = this.loadImage("/img4/fireAttack_lu.png");
        this.arrowUpRightImage = this.loadImage("/img4/fireAttack_ru.png");
        this.arrowDownRightImage = this.loadImage("/img4/fireAttack_rd.png");
      }
    } catch (Exception exception) {
    }
    // This pairs with releaseStageImages(9) on the summary page of drawStageResult.
    this.loadStageImages(9);
    if (this.soundOn == 1) {
      this.pendingSound = 9;
    }
    this.eventPending = false;
    // A continueCount of 0 makes drawStageResult show the result page first.
    this.continueCount = 0;
    this.nextState = 22;
  }

  public void drawStageResult() {
    if (this.needsRedraw) {
      this.drawBoard();
      this.graphics.drawImage(this.captainBodyImage, 116, 77, 3);
      this.graphics.drawImage(this.captainHeadImage, 128, 79, 3);
      this.drawWindow(this.graphics, 0, 7, 83, 74);
      this.graphics.drawImage(this.clearText, CENTER_W, 105, 3);
      // 0 draws the result page; any other value draws the summary and advances stage.
      if (this.continueCount == 0) {
        // nextInt() % 3 lies in -2..2, so abs gives 0..2. textLines needs six entries: 0–2 for the
        // first line and 3–5 for the second.
        int lines = Math.abs(this.random.nextInt() % 3);
        this.textLine1 = new StringBuffer().append(this.movesUsed).append("回合结束!").toString();
        this.graphics.setColor(16777215);
        this.graphics.drawString(this.textLine1, 52, 133, 36);
        // These are the same cases in which showStageClear set bonusText.
        if (this.cleared && (this.stage == 27 || this.movesUsed < 13)) {
          this.graphics.drawString("成功逃离!", 38, 152, 36);
          this.graphics.drawString("真是辛苦你了!", 38, 169, 36);
          this.graphics.setColor(16776960);
          this.graphics.drawString(this.bonusText, CENTER_W, 187, 33);
        } else {
          this.graphics.drawString(this.textLines[lines + 0], 33, 152, 36);
          this.graphics.drawString(this.textLines[lines + 3], 33, 169, 36);
          this.graphics.setColor(16711680);
          this.textLine2 = lines == 0 ? "还想要奖金?晕.." : "打起点精神吧~!!!";
          this.graphics.drawString(this.textLine2, CENTER_W, 186, 33);
        }
        this.drawStatusBar();
        this.bestScore = this.score > this.bestScore ? this.score : this.bestScore;
        this.freezeTurns = 0;
        this.cleared = true;
      } else {
        this.keyReady = false;
        // This is built before ++stage, so the summary shows the stage just finished.
        this.textLine1 = new StringBuffer().append("当前为:第 ").append(this.stage).append(" 关").toString();
        this.textLine2 = new StringBuffer().append(this.score).append(" 分").toString();
        this.caption = new StringBuffer().append(this.movesUsed).append(" 回合").toString();
        ++this.stage;
        if (this.stage <= 50) {
          this.loadOrSaveRecord(false);
        }
        this.graphics.setColor(16777215);
        this.graphics.drawString(this.textLine1, 85, 135, 33);
        this.graphics.drawString("总分:", 65, 155, 33);
        this.graphics.drawString("花费:", 65, 175, 33);
        this.graphics.setColor(16711680);
        this.graphics.drawString(this.textLine2, 109, 155, 33);
        this.graphics.drawString(this.caption, 107, 175, 33);
        this.drawStatusBar();
        // This releases the images loaded by loadStageImages(9) in showStageClear.
        this.releaseStageImages(9);
        this.clearText = null;
      }
      this.textLine1 = null;
      this.textLine2 = null;
      this.caption = null;
      this.bonusText = null;
      this.needsRedraw = false;
      this.keyReady = true;
    }
  }

  public void moveUnits() { // 为类型2、3、5的单位求出垂直于其方向的两侧目标格子
    byte aimingCount = 0;
    int stepBack = 0;
    int stepForward = 0;
    for (byte i=0; i < this.pieceCount; ++i) {
      if (this.pieceState[i] != 2
          && this.pieceState[i] != 3
          && this.pieceState[i] != 5) continue;
      // Targets lie on the axis perpendicular to the unit's direction: ±10 and ±12 swap, ±1 maps
      // to ±11, and ±11 maps to ±1.
      switch (this.pieceDir[i]) {
        case -10:
        case 10:
          {
            stepBack = -12;
            stepForward = 12;
            break;
          }
        case -12:
        case 12:
          {
            stepBack = -10;
            stepForward = 10;
            break;
          }
        case -1:
        case 1:
          {
            stepBack = -11;
            stepForward = 11;
            break;
          }
        case -11:
        case 11:
          {
            stepBack = -1;
            stepForward = 1;
          }
      }
      this.findNeighbors((byte) stepBack, (byte) stepForward, this.pieceCell[i], i);
      // If either target is the cursor cell, the unit's type picks action 6, 7 or 8. When several
      // units match, the last one by index wins.
      if (this.pieceTargets[i][0] == this.cursorCell
          || this.pieceTargets[i][1] == this.cursorCell) {
        if (this.pieceState[i] == 2) {
          this.action = 6;
        } else if (this.pieceState[i] == 5) {
          this.action = 7;
        } else if (this.pieceState[i] == 3) {
          this.action = 8;
        }
        this.captainDown = true;
      }
      // Counts units that have at least one target.
      aimingCount = this.pieceTargets[i][0] == 0 && this.pieceTargets[i][1] == 0 ? aimingCount : (byte) (aimingCount + 1);
    }
    // 只要有单位找到目标格子即置位
    this.eventPending = (aimingCount != 0);
  }

  /**
   * 从格子 cell 出发，沿 stepBack 与 stepForward 两个方向最多查找三格，
   * 把找到的格子写入 neighbors[unit][0] 和 neighbors[unit][1]（0 表示无），
   * 棋盘每行 11 格，越过左右边缘的结果会被清零。
   */
  public void findNeighbors(byte stepBack, byte stepForward, byte cell, byte unit) {
    for (short reach = 0; reach < 3; ++reach) {
      if (reach == 0) {
        // Column tests stop steps that would wrap across a row end on the 11-wide board: -10 from
        // column 10, and -12 or -1 from column 0. For example, cell 22 with step -1 would land on
        // 21, the last cell of the row above.
        if (cell + stepBack * (reach + 1) >= 0
            && (cell % 11 != 10 || stepBack != -10)
            && (cell % 11 != 0 || stepBack != -12)
            && (cell % 11 != 0 || stepBack != -1)) {
          // Cell 0 can never be a target, because 0 means none. Content whose tens digit is 4 or 5
          // is not accepted as a first-step target.
          this.pieceTargets[unit][0] = this.board[cell + stepBack * (reach + 1)] != 0
                  && this.board[cell + stepBack * (reach + 1)] / 10 != 4
                  && this.board[cell + stepBack * (reach + 1)] / 10 != 5
              ? (byte) (cell + stepBack * (reach + 1))
              : (byte) 0;
        } else {
          this.pieceTargets[unit][0] = 0;
        }
        // This mirrors the back side: +10 from column 0 and +1 or +12 from column 10 are refused,
        // and the bound 120 keeps the index on the board. Empty cells and tens digit 5 are already
        // rejected here, before the assignment.
        if (cell + stepForward * (reach + 1) <= 120
            && (cell % 11 != 0 || stepForward != 10)
            && (cell % 11 != 10 || stepForward != 1)
            && (cell % 11 != 10 || stepForward != 12)
            && this.board[cell + stepForward * (reach + 1)] != 0
            && this.board[cell + stepForward * (reach + 1)] / 10 != 5) {
          this.pieceTargets[unit][1] = this.board[cell + stepForward * (reach + 1)] != 0
                  && this.board[cell + stepForward * (reach + 1)] / 10 != 4
                  && this.board[cell + stepForward * (reach + 1)] / 10 != 5
              ? (byte) (cell + stepForward * (reach + 1))
              : (byte) 0;
        } else {
          this.pieceTargets[unit][1] = 0;
        }
        // Stopping as soon as a side equals cursorCell keeps that cell as the target, and
        // moveUnits compares against it.
        if (this.pieceTargets[unit][0] == 0
            && this.pieceTargets[unit][1] == 0) break;
        if (this.pieceTargets[unit][1] == this.cursorCell) break;
        if (this.pieceTargets[unit][0] == this.cursorCell) {
          break;
        }
      } else {
        // If the next cell is within 1..119 and its content has a tens digit of 4 or more, that
        // side is cleared; otherwise the target may advance. Short-circuiting means board is not
        // indexed when the cell is out of that range.
        if (cell + stepBack * (reach + 1) <= 0
            || cell + stepBack * (reach + 1) >= 120
            || this.board[cell + stepBack * (reach + 1)] / 10 < 4) {
          // The target advances only if one already exists, the previous cell is not in the column
          // this step wraps from, and the new cell is in range and not empty. Otherwise the
          // previous target stays.
          this.pieceTargets[unit][0] = this.pieceTargets[unit][0] != 0
              && ((stepBack != -1 && stepBack != -12) || (cell + stepBack * reach) % 11 != 0)
              && (stepBack != -10 || (cell + stepBack * reach) % 11 != 10)
              && cell + stepBack * (reach + 1) >= 0
              && this.board[cell + stepBack * (reach + 1)] != 0
              ? (byte) (cell + stepBack * (reach + 1))
              : this.pieceTargets[unit][0];
        } else {
          this.pieceTargets[unit][0] = 0;
        }
        if (cell + stepForward * (reach + 1) <= 0
            || cell + stepForward * (reach + 1) >= 120
            || this.board[cell + stepForward * (reach + 1)] / 10 < 4) {
          this.pieceTargets[unit][1] = this.pieceTargets[unit][1] != 0
              && ((stepForward != 1 && stepForward != 12)
              || (cell + stepForward * reach) % 11 != 10)
              && (stepForward != 10 || (cell + stepForward * reach) % 11 != 0)
              && cell + stepForward * (reach + 1) <= 120
              && this.board[cell + stepForward * (reach + 1)] != 0
              ? (byte) (cell + stepForward * (reach + 1))
              : this.pieceTargets[unit][1];
        } else {
          this.pieceTargets[unit][1] = 0;
        }
        if (this.pieceTargets[unit][0] == 0
            && this.pieceTargets[unit][1] == 0) break;
        if (this.pieceTargets[unit][1] == this.cursorCell) break;
        if (this.pieceTargets[unit][0] == this.cursorCell) break;
      }
      // After each pass, the back side is cleared when the start cell or the cell reach steps away
      // lies in the column stepBack would wrap from. Only when it is not cleared is the forward
      // side checked the same way. A break above skips this for that pass, so a target equal to
      // cursorCell survives.
      if (((stepBack == -1 || stepBack == -12)
              && cell % 11 == 0)
          || ((stepBack == -1 || stepBack == -12)
              && (cell + stepBack * reach) % 11 == 0)
          || (stepBack == -10 && cell % 11 == 10)
          || (stepBack == -10 && (cell + stepBack * reach) % 11 == 10)) {
        this.pieceTargets[unit][0] = 0;
      } else if ((((stepForward == 1 || stepForward == 12)
              && cell % 11 == 10)
          || ((stepForward == 1 || stepForward == 12)
              && (cell + stepForward * reach) % 11 == 10))
          || (stepForward == 10 && cell % 11 == 0)
          || (stepForward == 10 && (cell + stepForward * reach) % 11 == 0)) {
        this.pieceTargets[unit][1] = 0;
      }
    }
  }

    public void playShelling() {

        switch (attackStep) {

            case 0:
                // Only the first cell whose neighbour pair contains cursorCell is used. If no cell
                // matches, board is left as it was and attackerX/attackerY keep whatever an earlier call
                // stored; phase 1 draws the crate there.
                for (byte i = 0; i < pieceCount; i++) {
                    if ((pieceTargets[i][0] == cursorCell
                            || pieceTargets[i][1] == cursorCell)) {
                        // Stores the character code of '5', the same value markDeadCells writes for
                        // the cells it finishes.
                        board[cursorCell] = (byte) '5';
                        cleared = false;
                        attackerX = cellToRawX(pieceCell[i]);
                        attackerY = cellToRawY(pieceCell[i]);
                        graphics.drawImage(
                                targetImage,
                                cursorX,
                                cursorY,
                                Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    }
                }
                break;
            case 1:
                if (action == 8) {
                    for (byte i = 0; i < pieceCount; i++) {
                        if (pieceState[i] == 3) {
                            // Five redraws, with arrows drawn only on even j (0, 2, 4), make the
                            // arrows blink three times. Only the first state-3 cell found is
                            // animated.
                            for (byte j = 0; j < 5; j++) {
                                drawBoard();
                                if (j % 2 != 0) {
                                    continue;
                                }
                                // The sign of the counter is ignored. 10 places the arrows on the
                                // down-right/up-left diagonal, 11 horizontally, 12 on the
                                // up-right/down-left diagonal and 1 vertically, each 8 px from the
                                // cell centre. Any other value draws no arrows.
                                switch (pieceDir[i]) {
                                    case 10:
                                    case -10:
                                        graphics.drawImage(
                                                arrowDownRightImage,
                                                pieceX[i] + 8,
                                                pieceY[i] + 8,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        graphics.drawImage(
                                                arrowUpLeftImage,
                                                pieceX[i] - 8,
                                                pieceY[i] - 8,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        break;
                                    case 11:
                                    case -11:
                                        graphics.drawImage(
                                                arrowRightImage,
                                                pieceX[i] + 8,
                                                pieceY[i],
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        graphics.drawImage(
                                                arrowLeftImage,
                                                pieceX[i] - 8,
                                                pieceY[i],
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        break;
                                    case 12:
                                    case -12:
                                        graphics.drawImage(
                                                arrowUpRightImage,
                                                pieceX[i] + 8,
                                                pieceY[i] - 8,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        graphics.drawImage(
                                                arrowDownLeftImage,
                                                pieceX[i] - 8,
                                                pieceY[i] + 8,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        break;
                                    case 1:
                                    case -1:
                                        graphics.drawImage(
                                                arrowDownImage,
                                                pieceX[i],
                                                pieceY[i] + 8,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        graphics.drawImage(
                                                arrowUpImage,
                                                pieceX[i],
                                                pieceY[i] - 8,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        break;
                                }
                            }
                            break;
                        }
                    }
                    // With action 8, this leaves the phase here, so the crate animation below runs
                    // only for other actions.
                    break;
                }
                // Eight frames, j = 10 to 80. The crate is drawn only while j is below 50, so it
                // appears in the first four frames and the last four show only the target. At j =
                // 30 it sits 3 px right of and 30 px above the item. The loop variable is a byte:
                // keeping the bound at or below 117 stops j + 10 from wrapping past 127 into a
                // negative value, which would never end the loop.
                for (byte j = 10; j <= 80; j += 10) {
                    drawBoard();
                    graphics.drawImage(
                            targetImage,
                            cursorX,
                            cursorY,
                            Graphics.HCENTER | Graphics.VCENTER);
                    if (j < 50) {
                        graphics.drawImage(
                                imgMissile2Up,
                                attackerX + j / 10,
                                attackerY - j,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                break;
            case 2:
                if (action == 8) {
                    for (byte i = 0; i < pieceCount; i++) {
                        if (pieceState[i] == 3) {
                            // The arrow slides out 15, 30 and then 45 px from the cell. Which way
                            // it moves depends on which neighbour slot holds cursorCell.
                            for (byte j = 15; j <= 45; j += 15) {
                                drawBoard();
                                if (pieceDir[i] == 10
                                        || pieceDir[i] == -10) {
                                    if (pieceTargets[i][1] == cursorCell) {
                                        graphics.drawImage(
                                                arrowDownRightImage,
                                                pieceX[i] + j,
                                                pieceY[i] + j,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        // break ends the frame loop as soon as the arrow reaches
                                        // or passes cursorX, so the remaining frames are not
                                        // drawn.
                                        if (pieceX[i] + j >= cursorX) {
                                            break;
                                        }
                                        continue;
                                    }
                                    graphics.drawImage(
                                            arrowUpLeftImage,
                                            pieceX[i] - j,
                                            pieceY[i] - j,
                                            Graphics.HCENTER
                                            | Graphics.VCENTER);
                                    if (pieceX[i] - j <= cursorX) {
                                        break;
                                    }
                                    continue;
                                }
                                if (pieceDir[i] == 11
                                        || pieceDir[i] == -11) {
                                    if (pieceTargets[i][1] == cursorCell) {
                                        graphics.drawImage(
                                                arrowRightImage,
                                                pieceX[i] + j,
                                                pieceY[i],
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        if (pieceX[i] + j >= cursorX) {
                                            break;
                                        }
                                        continue;
                                    }
                                    graphics.drawImage(
                                            arrowLeftImage,
                                            pieceX[i] - j,
                                            pieceY[i],
                                            Graphics.HCENTER
                                            | Graphics.VCENTER);
                                    if (pieceX[i] - j <= cursorX) {
                                        break;
                                    }
                                    continue;
                                }
                                if (pieceDir[i] == 12
                                        || pieceDir[i] == -12) {
                                    // Same reversal as in playArtilleryVolley: for plus or minus 12 the
                                    // direction test uses pieceTargets[i][0], while the other axes
                                    // test pieceTargets[i][1].
                                    if (pieceTargets[i][0] == cursorCell) {
                                        graphics.drawImage(
                                                arrowUpRightImage,
                                                pieceX[i] + j,
                                                pieceY[i] - j,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        if (pieceX[i] + j >= cursorX) {
                                            break;
                                        }
                                        continue;
                                    }
                                    graphics.drawImage(
                                            arrowDownLeftImage,
                                            pieceX[i] - j,
                                            pieceY[i] + j,
                                            Graphics.HCENTER
                                            | Graphics.VCENTER);
                                    if (pieceX[i] - j <= cursorX) {
                                        break;
                                    }
                                    continue;
                                }
                                if (pieceDir[i] == 1
                                        || pieceDir[i] == -1) {
                                    if (pieceTargets[i][1] == cursorCell) {
                                        graphics.drawImage(
                                                arrowDownImage,
                                                pieceX[i],
                                                pieceY[i] + j,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        if (pieceY[i] + j >= cursorY) {
                                            break;
                                        }
                                        continue;
                                    }
                                    graphics.drawImage(
                                            arrowUpImage,
                                            pieceX[i],
                                            pieceY[i] - j,
                                            Graphics.HCENTER
                                            | Graphics.VCENTER);
                                    if (pieceY[i] - j <= cursorY) {
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                // Five frames, i = 50 down to 10. The image descends toward the origin, starting
                // 50 px above and 5 px right of it and ending 10 px above and 1 px right.
                for (byte i = 50; i >= 10; i -= 10) {
                    drawBoard();
                    graphics.drawImage(
                            targetImage,
                            cursorX,
                            cursorY,
                            Graphics.HCENTER | Graphics.VCENTER);
                    graphics.drawImage(
                            imgMissile2Down,
                            cursorX + i / 10,
                            cursorY - i,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case 3:
                drawBoard();
                if (modeFlag == 1 && !cleared) {
                }
                graphics.drawImage(
                        blastFrame1,
                        cursorX,
                        cursorY,
                        Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 4:
                // There is no drawBoard call here, so this image goes on top of whatever the
                // previous phase left in graphics.
                graphics.drawImage(
                        blastFrame2,
                        cursorX,
                        cursorY,
                        Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 5:
                // This is also drawn over the previous phase's frame without redrawing the board.
                graphics.drawImage(
                        blastFrame3,
                        cursorX,
                        cursorY,
                        Graphics.HCENTER | Graphics.VCENTER);
                // When eventAnimOn is not 1, this sets the phase to 8, and the increment at the
                // bottom turns it into 9. The next call then skips the spawn-effect phases 6 to 8
                // and goes straight to the life-loss step. When eventAnimOn is 1, the phase stays
                // 5 and the next call runs phase 6.
                attackStep =
                        eventAnimOn != 1
                        ? 8 : attackStep;
                break;
            case 6:
            case 7:
            case 8:
                // Phases 6, 7 and 8 share this body, so one of the three spawn effects runs on
                // each of three consecutive calls. animStep limits the effect to three draws until
                // phase 9 resets it. An action other than 6, 7 or 8 draws nothing, but the phase
                // still advances.
                if (action == 6) {
                    if (animStep < 3) {
                        drawSpawnEffectA();
                        animStep++;
                    }
                    break;
                }
                if (action == 7) {
                    if (animStep < 3) {
                        drawSpawnEffectB();
                        animStep++;
                    }
                    break;
                }
                if (action == 8 && animStep < 3) {
                    drawSpawnEffectC();
                    animStep++;
                }
                break;

            case 9:
                // lives is decremented before the test. Entering with 0 lives ends play with
                // nextState 44 and the cursor hidden; entering with 1 or more marks the cursor
                // cell, picks a new hole and continues with nextState 8.
                lives--;
                animStep = 0;
                action = 0;
                captainDown = false;
                snapCursor = true;
                needsRedraw = true;
                if (lives < 0) {
                    bonusActive = bonusShown = false;
                    nextState = 44;
                    break;
                }

                drawCellMark(cursorCell, (byte) 0);
                pickRandomHole();
                blinkTick = 0;
                nextState = 8;
                break;
        }
        // move on to the next phase, wrapping back to 0 after phase 9
        attackStep = attackStep < 9 ? (byte) (attackStep + 1) : 0;
    }

    public void playArtilleryVolley() {

        byte j = 0;
        byte k = 0;
        // The phase is incremented before the switch, so a sequence starting from 0 runs case 1 on
        // its first call, and case 5 sets it back to 0 to restart the cycle. playShelling uses the
        // same field but increments after its switch, so interleaving the two methods shifts which
        // case either one runs.
        attackStep++;
        switch (attackStep) {
            case 1:
                for (byte i = 0; i < pieceCount; i++) {
                    if (pieceState[i] == 2 || pieceState[i] == 3
                            || pieceState[i] == 5) {

                        // Throughout playArtilleryVolley, a neighbour entry of 0 is treated as no
                        // neighbour and skipped.
                        if (pieceTargets[i][0] != 0) {
                            graphics.drawImage(
                                    targetImage,
                                    cellToRawX(pieceTargets[i][0]),
                                    cellToRawY(pieceTargets[i][0]),
                                    Graphics.HCENTER | Graphics.VCENTER);
                        }
                        if (pieceTargets[i][1] != 0) {
                            graphics.drawImage(
                                    targetImage,
                                    cellToRawX(pieceTargets[i][1]),
                                    cellToRawY(pieceTargets[i][1]),
                                    Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                }
                break;
            case 2:
                for (byte i = 10; i <= 80; i += 10) {
                    drawBoard();
                    for (byte index = 0; index < pieceCount; index++) {
                        if (pieceState[index] == 2 || pieceState[index] == 3
                                || pieceState[index] == 5) {

                            if (pieceTargets[index][0] != 0) {
                                graphics.drawImage(
                                        targetImage,
                                        cellToRawX(pieceTargets[index][0]),
                                        cellToRawY(pieceTargets[index][0]),
                                        Graphics.HCENTER | Graphics.VCENTER);
                            }
                            if (pieceTargets[index][1] != 0) {
                                graphics.drawImage(
                                        targetImage,
                                        cellToRawX(pieceTargets[index][1]),
                                        cellToRawY(pieceTargets[index][1]),
                                        Graphics.HCENTER | Graphics.VCENTER);
                            }
                            if (pieceState[index] == 3) {
                                // i / 10 % 3 is 0 only at i = 30 and i = 60, so state-3 arrows
                                // show in two of the eight frames. In the other frames, continue
                                // moves on to the next cell.
                                if (i / 10 % 3 != 0) {
                                    continue;
                                }
                                switch (pieceDir[index]) {
                                    case 10:
                                    case -10:
                                        graphics.drawImage(
                                                arrowDownRightImage,
                                                pieceX[index] + 8,
                                                pieceY[index] + 8,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        graphics.drawImage(
                                                arrowUpLeftImage,
                                                pieceX[index] - 8,
                                                pieceY[index] - 8,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        break;
                                    case 11:
                                    case -11:
                                        graphics.drawImage(
                                                arrowRightImage,
                                                pieceX[index] + 8,
                                                pieceY[index],
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        graphics.drawImage(
                                                arrowLeftImage,
                                                pieceX[index] - 8,
                                                pieceY[index],
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        break;
                                    case 12:
                                    case -12:
                                        graphics.drawImage(
                                                arrowUpRightImage,
                                                pieceX[index] + 8,
                                                pieceY[index] - 8,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        graphics.drawImage(
                                                arrowDownLeftImage,
                                                pieceX[index] - 8,
                                                pieceY[index] + 8,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        break;
                                    case 1:
                                    case -1:
                                        graphics.drawImage(
                                                arrowDownImage,
                                                pieceX[index],
                                                pieceY[index] + 8,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        graphics.drawImage(
                                                arrowUpImage,
                                                pieceX[index],
                                                pieceY[index] - 8,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        break;
                                }
                            } else if (i < 50 && (pieceTargets[index][0] != 0
                                    || pieceTargets[index][1] != 0)) {
                                // For cells in state 2 or 5 with at least one neighbour, the crate
                                // rises from the cell's own board position for i = 10 to 40. It
                                // moves i px up and i / 10 px right.
                                graphics.drawImage(
                                        imgMissile2Up,
                                        cellToRawX(
                                        (short) pieceCell[index])
                                        + i / 10,
                                        cellToRawY(
                                        (short) pieceCell[index])
                                        - i,
                                        Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }
                    }
                }
                break;
            case 3:
                for (byte i = 50; i >= 10; i -= 10) {
                    drawBoard();
                    for (byte index = 0; index < pieceCount; index++) {
                        if (pieceState[index] == 2 || pieceState[index] == 3
                                || pieceState[index] == 5) {

                            if (pieceTargets[index][0] != 0) {
                                graphics.drawImage(
                                        targetImage,
                                        cellToRawX(pieceTargets[index][0]),
                                        cellToRawY(pieceTargets[index][0]),
                                        Graphics.HCENTER | Graphics.VCENTER);
                            }
                            if (pieceTargets[index][1] != 0) {
                                graphics.drawImage(
                                        targetImage,
                                        cellToRawX(pieceTargets[index][1]),
                                        cellToRawY(pieceTargets[index][1]),
                                        Graphics.HCENTER | Graphics.VCENTER);
                            }
                            if (pieceState[index] == 3) {
                                // j and k are declared once for the whole method, so they keep
                                // adding 15 across frames and across every state-3 cell instead of
                                // restarting per cell. Each one drops back to 0 only after its
                                // arrow reaches or passes the neighbour's position.
                                j += 15;
                                k += 15;
                                switch (pieceDir[index]) {
                                    case 10:
                                    case -10:
                                        if (pieceTargets[index][1] != 0) {
                                            graphics.drawImage(
                                                    arrowDownRightImage,
                                                    pieceX[index] + j,
                                                    pieceY[index] + j,
                                                    Graphics.HCENTER
                                                    | Graphics.VCENTER);
                                            // The reset compares x positions: once the arrow has
                                            // reached the neighbour's raw x, the offset starts
                                            // again from 15 on the next step.
                                            j = (byte) (pieceX[index] + j
                                                    >= cellToRawX(
                                                    (short) pieceTargets[index][1])
                                                    ? 0 : j);
                                        }
                                        if (pieceTargets[index][0] != 0) {
                                            graphics.drawImage(
                                                    arrowUpLeftImage,
                                                    pieceX[index] - k,
                                                    pieceY[index] - k,
                                                    Graphics.HCENTER
                                                    | Graphics.VCENTER);
                                            k = (byte) (pieceX[index] - k
                                                    <= cellToRawX(
                                                    (short) pieceTargets[index][0])
                                                    ? 0 : k);
                                        }
                                        break;
                                    case 11:
                                    case -11:
                                        if (pieceTargets[index][1] != 0) {
                                            graphics.drawImage(
                                                    arrowRightImage,
                                                    pieceX[index] + j,
                                                    pieceY[index],
                                                    Graphics.HCENTER
                                                    | Graphics.VCENTER);
                                            j = (byte) (pieceX[index] + j
                                                    >= cellToRawX(
                                                    (short) pieceTargets[index][1])
                                                    ? 0 : j);
                                        }
                                        if (pieceTargets[index][0] != 0) {
                                            graphics.drawImage(
                                                    arrowLeftImage,
                                                    pieceX[index] - k,
                                                    pieceY[index],
                                                    Graphics.HCENTER
                                                    | Graphics.VCENTER);
                                            k = (byte) (pieceX[index] - k
                                                    <= cellToRawX(
                                                    (short) pieceTargets[index][0])
                                                    ? 0 : k);
                                        }
                                        break;
                                    case 12:
                                    case -12:
                                        // On the plus or minus 12 axis, the up-right arrow heads
                                        // toward neighbour slot 0 and the down-left arrow toward
                                        // slot 1. This is the reverse of the other axes.
                                        if (pieceTargets[index][0] != 0) {
                                            graphics.drawImage(
                                                    arrowUpRightImage,
                                                    pieceX[index] + j,
                                                    pieceY[index] - j,
                                                    Graphics.HCENTER
                                                    | Graphics.VCENTER);
                                            j = (byte) (pieceX[index] + j
                                                    >= cellToRawX(
                                                    (short) pieceTargets[index][0])
                                                    ? 0 : j);
                                        }
                                        if (pieceTargets[index][1] != 0) {
                                            graphics.drawImage(
                                                    arrowDownLeftImage,
                                                    pieceX[index] - k,
                                                    pieceY[index] + k,
                                                    Graphics.HCENTER
                                                    | Graphics.VCENTER);
                                            k = (byte) (pieceX[index] - k
                                                    <= cellToRawX(
                                                    (short) pieceTargets[index][1])
                                                    ? 0 : k);
                                        }
                                        break;
                                    case 1:
                                    case -1:
                                        if (pieceTargets[index][1] != 0) {
                                            graphics.drawImage(
                                                    arrowDownImage,
                                                    pieceX[index],
                                                    pieceY[index] + j,
                                                    Graphics.HCENTER
                                                    | Graphics.VCENTER);
                                            // The vertical axis compares y instead, because only
                                            // the y offset changes for these arrows.
                                            j = (byte) (pieceY[index] + j
                                                    >= cellToRawY(
                                                    (short) pieceTargets[index][1])
                                                    ? 0 : j);
                                        }
                                        if (pieceTargets[index][0] != 0) {
                                            graphics.drawImage(
                                                    arrowUpImage,
                                                    pieceX[index],
                                                    pieceY[index] - k,
                                                    Graphics.HCENTER
                                                    | Graphics.VCENTER);
                                            k = (byte) (pieceY[index] - k
                                                    <= cellToRawY(
                                                    (short) pieceTargets[index][0])
                                                    ? 0 : k);
                                        }
                                        break;
                                }
                            } else {
                                // State 2 and state 5 cells get the falling bgImage over each
                                // neighbour, following the same 50-to-10 path as phase 2 of
                                // playShelling.
                                if (pieceTargets[index][0] != 0) {
                                    graphics.drawImage(
                                            imgMissile2Down,
                                            cellToRawX(pieceTargets[index][0])
                                            + i / 10,
                                            cellToRawY(pieceTargets[index][0])
                                            - i,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                }
                                if (pieceTargets[index][1] != 0) {
                                    graphics.drawImage(
                                            imgMissile2Down,
                                            cellToRawX(pieceTargets[index][1])
                                            + i / 10,
                                            cellToRawY(pieceTargets[index][1])
                                            - i,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                }
                            }
                        }
                    }
                }
                break;
            case 4:
                // Three frames cycle dust1, 2 and 3 over every neighbour. The BOTTOM |
                // HCENTER anchor with +7 puts each image's bottom edge 7 px below the neighbour's
                // centre.
                for (byte i = 0; i < 3; i++) {
                    drawBoard();
                    for (byte index1 = 0; index1 < pieceCount; index1++) {
                        if (pieceState[index1] == 2 || pieceState[index1] == 3
                                || pieceState[index1] == 5) {

                            if (pieceTargets[index1][0] != 0) {
                                if (i == 0) {
                                    graphics.drawImage(
                                            dust1,
                                            cellToRawX(pieceTargets[index1][0]),
                                            cellToRawY(pieceTargets[index1][0]) + 7,
                                            Graphics.BOTTOM | Graphics.HCENTER);
                                } else if (i == 1) {
                                    graphics.drawImage(
                                            dust2,
                                            cellToRawX(pieceTargets[index1][0]),
                                            cellToRawY(pieceTargets[index1][0]) + 7,
                                            Graphics.BOTTOM | Graphics.HCENTER);
                                } else {
                                    graphics.drawImage(
                                            dust3,
                                            cellToRawX(pieceTargets[index1][0]),
                                            cellToRawY(pieceTargets[index1][0]) + 7,
                                            Graphics.BOTTOM | Graphics.HCENTER);
                                }

                            }
                            if (pieceTargets[index1][1] != 0) {
                                if (i == 0) {
                                    graphics.drawImage(
                                            dust1,
                                            cellToRawX(pieceTargets[index1][1]),
                                            cellToRawY(pieceTargets[index1][1]) + 7,
                                            Graphics.BOTTOM | Graphics.HCENTER);
                                } else if (i == 1) {
                                    graphics.drawImage(
                                            dust2,
                                            cellToRawX(pieceTargets[index1][1]),
                                            cellToRawY(pieceTargets[index1][1]) + 7,
                                            Graphics.BOTTOM | Graphics.HCENTER);
                                } else {
                                    graphics.drawImage(
                                            dust3,
                                            cellToRawX(pieceTargets[index1][1]),
                                            cellToRawY(pieceTargets[index1][1]) + 7,
                                            Graphics.BOTTOM | Graphics.HCENTER);
                                }

                            }
                        }
                    }
                }
                break;
            case 5:
                // Every pair is emptied here, so phases 1 to 4 draw nothing for a cell until its
                // pair is filled again.
                for (byte index = 0; index < pieceCount; index++) {
                    pieceTargets[index][0] = 0;
                    pieceTargets[index][1] = 0;
                }
                captainDown = false;
                snapCursor = true;
                needsRedraw = true;
                // Reset to 0 so that the increment on the next call lands on case 1.
                attackStep = 0;
                settlePieces();
                break;
        }
    }

    public void animateMissiles() {

        // keyReady is cleared on every stage call. It becomes true again only at stage 5, together
        // with finished and nextState 12.
        keyReady = false;
        animStep++;
        // animStep is incremented before the switch, so the first call runs case 1, and case 5 sets it
        // back to 0 for the next sequence.
        switch (animStep) {
            case 1:
                for (byte i = 10; i <= 60; i += 10) {
                    drawBoard();
                    // shotLinesHit 0 and 1 target the slot at shotBX/shotBY, tied to
                    // shotEndB. shotLinesHit 2 targets shotAX/shotAY, tied to shotEndA.
                    // shotLinesHit 3 targets both. Any other value draws no target and no missile.
                    switch (shotLinesHit) {
                        case 0:
                        case 1:
                            graphics.drawImage(
                                    targetImage,
                                    shotBX,
                                    shotBY,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            break;

                        case 2:
                            graphics.drawImage(
                                    targetImage,
                                    shotAX,
                                    shotAY,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        case 3:
                            graphics.drawImage(
                                    targetImage,
                                    shotBX,
                                    shotBY,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            graphics.drawImage(
                                    targetImage,
                                    shotAX,
                                    shotAY,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            break;
                    }
                    // Six frames, i = 10 to 60. The missile appears only while i is below 50, so
                    // it is visible in the first four frames and rises 10 to 40 px above the
                    // origin.
                    if (i < 50) {
                        graphics.drawImage(
                                imgMissile1Up,
                                cursorX + i / 10,
                                cursorY - i,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                break;
            case 2:
                // Steps of 11 give four frames, i = 50, 39, 28 and 17; the next value, 6, fails
                // the test. The sideways drift i / 10 is then 5, 3, 2 and 1 pixels.
                for (byte i = 50; i >= 10; i -= 11) {
                    drawBoard();
                    switch (shotLinesHit) {
                        case 0:
                        case 1:
                            graphics.drawImage(
                                    targetImage,
                                    shotBX,
                                    shotBY,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            graphics.drawImage(
                                    imgMissile1Down,
                                    shotBX + i / 10,
                                    shotBY - i,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        case 2:
                            graphics.drawImage(
                                    targetImage,
                                    shotAX,
                                    shotAY,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            graphics.drawImage(
                                    imgMissile1Down,
                                    shotAX + i / 10,
                                    shotAY - i,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        case 3:
                            graphics.drawImage(
                                    targetImage,
                                    shotBX,
                                    shotBY,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            graphics.drawImage(
                                    targetImage,
                                    shotAX,
                                    shotAY,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            graphics.drawImage(
                                    imgMissile1Down,
                                    shotBX + i / 10,
                                    shotBY - i,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            graphics.drawImage(
                                    imgMissile1Down,
                                    shotAX + i / 10,
                                    shotAY - i,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            break;
                    }
                }
                break;
            case 3:
                for (byte i = 0; i < 3; i++) {
                    drawBoard();
                    switch (shotLinesHit) {
                        case 0:
                        case 1:
                            // Integer division picks the board values 40 to 49 for the capture,
                            // attack and dust sequence. Every other value, including negatives,
                            // gets the dust1-3 sequence instead.
                            if (board[shotEndB] / 10 == 4) {
                                if (i == 0) {
                                    graphics.drawImage(
                                            blastFrame1,
                                            shotBX,
                                            shotBY,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                } else if (i == 1) {
                                    graphics.drawImage(
                                            blastFrame2,
                                            shotBX,
                                            shotBY,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                } else if (i == 2) {
                                    graphics.drawImage(
                                            blastFrame3,
                                            shotBX,
                                            shotBY,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                }
                            } else if (i == 0) {
                                graphics.drawImage(
                                        dust1,
                                        shotBX,
                                        shotBY + 7,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            } else if (i == 1) {
                                graphics.drawImage(
                                        dust2,
                                        shotBX,
                                        shotBY + 7,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            } else if (i == 2) {
                                graphics.drawImage(
                                        dust3,
                                        shotBX,
                                        shotBY + 7,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            }
                            break;
                        case 2:
                            // Same 40-to-49 test as above, applied to the shotEndA position.
                            if (board[shotEndA] / 10 == 4) {
                                if (i == 0) {
                                    graphics.drawImage(
                                            blastFrame1,
                                            shotAX,
                                            shotAY,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                } else if (i == 1) {
                                    graphics.drawImage(
                                            blastFrame2,
                                            shotAX,
                                            shotAY,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                } else if (i == 2) {
                                    graphics.drawImage(
                                            blastFrame3,
                                            shotAX,
                                            shotAY,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                }
                            } else if (i == 0) {
                                graphics.drawImage(
                                        dust1,
                                        shotAX,
                                        shotAY + 7,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            } else if (i == 1) {
                                graphics.drawImage(
                                        dust2,
                                        shotAX,
                                        shotAY + 7,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            } else if (i == 2) {
                                graphics.drawImage(
                                        dust3,
                                        shotAX,
                                        shotAY + 7,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            }
                            break;
                        case 3:
                            if (board[shotEndB] / 10 == 4) {
                                if (i == 0) {
                                    graphics.drawImage(
                                            blastFrame1,
                                            shotBX,
                                            shotBY,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                } else if (i == 1) {
                                    graphics.drawImage(
                                            blastFrame2,
                                            shotBX,
                                            shotBY,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                } else if (i == 2) {
                                    graphics.drawImage(
                                            blastFrame3,
                                            shotBX,
                                            shotBY,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                }
                            } else if (i == 0) {
                                graphics.drawImage(
                                        dust1,
                                        shotBX,
                                        shotBY + 7,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            } else if (i == 1) {
                                graphics.drawImage(
                                        dust2,
                                        shotBX,
                                        shotBY + 7,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            } else if (i == 2) {
                                graphics.drawImage(
                                        dust3,
                                        shotBX,
                                        shotBY + 7,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            }

                            if (board[shotEndA] / 10 == 4) {
                                if (i == 0) {
                                    graphics.drawImage(
                                            blastFrame1,
                                            shotAX,
                                            shotAY,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                } else if (i == 1) {
                                    graphics.drawImage(
                                            blastFrame2,
                                            shotAX,
                                            shotAY,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                } else if (i == 2) {
                                    graphics.drawImage(
                                            blastFrame3,
                                            shotAX,
                                            shotAY,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                }
                            } else if (i == 0) {
                                graphics.drawImage(
                                        dust1,
                                        shotAX,
                                        shotAY + 7,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            } else if (i == 1) {
                                graphics.drawImage(
                                        dust2,
                                        shotAX,
                                        shotAY + 7,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            } else if (i == 2) {
                                graphics.drawImage(
                                        dust3,
                                        shotAX,
                                        shotAY + 7,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            }
                            break;
                    }
                }
                break;
            case 4:
                // Score is 50 + 10 × pieceState for states 0 to 5; for example, state 3 adds 80,
                // and any other state adds nothing. A cell matching both indices is counted once,
                // and two different matching cells each score.
                for (byte i = 0; i < pieceCount; i++) {
                    if (shotEndA == pieceCell[i]
                            || shotEndB == pieceCell[i]) {
                        switch (pieceState[i]) {
                            case 0:
                                score += 50;
                                break;
                            case 1:
                                score += 60;
                                break;
                            case 2:
                                score += 70;
                                break;
                            case 3:
                                score += 80;
                                break;
                            case 4:
                                score += 90;
                                break;
                            case 5:
                                score += 100;
                                break;
                        }
                    }
                }
                // Only the first rangeLen entries of both rows are zeroed. rangeLen must not
                // exceed the row length, or the write throws ArrayIndexOutOfBoundsException.
                for (byte i = 0; i < rangeLen; i++) {
                    shotCells[0][i] = 0;
                    shotCells[1][i] = 0;
                }
                break;

            // Returning animStep to 0 makes the next animateMissiles sequence start again at case 1.
            case 5:
                finished = true;
                animStep = 0;
                keyReady = true;
                nextState = 12;
                break;
        }
    }

    public void markDeadCells() {

        // counts cells that are finished (state 8 or 9)
        byte tmp = 0;
        for (byte i = 0; i < pieceCount; i++) {
            // Cells are matched by board position (pieceCell) against shotEndA and shotEndB.
            // State 3 cells and states of 6 and above are left unchanged. Negative states also
            // pass the below-6 test.
            if (pieceState[i] < 6
                    && pieceState[i] != 3
                    && (shotEndA == pieceCell[i]
                    || shotEndB == pieceCell[i])) {
                pieceState[i] = 9;
                pieceDir[i] = 0;
                board[pieceCell[i]] = pieceState[i] == 9
                        ? (byte) '5'
                        : board[pieceCell[i]];
            }
            tmp = pieceState[i] == 8 || pieceState[i] == 9 ? (byte) (tmp + 1) : tmp;
        }
        // True once the number of state 8 or 9 cells reaches piecesToClear. An piecesToClear of 0
        // or less makes it true even when no cell is finished.
        allCleared = tmp >= piecesToClear;
        // animateMissiles's scoring stage reads shotEndA and shotEndB, so it has to run before this
        // reset to score the selected cells.
        shotEndA = 0;
        shotEndB = 0;
    }

    // The board is 11 cells wide; a direction is the cell offset of one step towards (toCol, toRow).
    public byte getDirection(byte from, byte toCol, byte toRow) {
        byte fromCol = (byte) (from % 11);
        byte fromRow = (byte) (from / 11);
        int dir;

        // A target equal to the source column and row still yields -11, never 0.
        if (toCol == fromCol) {
            dir = (toRow > fromRow) ? 11 : -11;
        } else if (toCol > fromCol) {
            // From cell 25 (column 3, row 2), column 5 row 4 gives 12, and column 5 row 0 gives
            // -10.
            dir = (toRow == fromRow) ? 1 : ((toRow > fromRow) ? 12 : -10);
        } else {
            dir = (toRow == fromRow) ? -1 : ((toRow > fromRow) ? 10 : -12);
        }

        return (byte) dir;
    }

    /**
     * Returns true when the step from cell by delta is rejected, and leaves the same value in
     * stepBlocked. Types 1, 2, 4 and 5 reject board values 40..53 except on the cursor cell, and all
     * but type 5 also reject 0. Types 3 and 6 reject 50..59 and 0 instead. For any other type the
     * value from the previous call is returned.
     */
    public boolean isBlocked(byte type, byte cell, byte delta) {
        switch (type) {
            case 1:
                // The cursor cell is exempt from the 40..53 range, so a piece may step onto it.
                stepBlocked = (cursorCell != cell + delta && board[cell + delta] >= 40 && board[cell + delta] < 54)
                        || board[cell + delta] == 0;
                break;
            case 3:
            case 6:
                stepBlocked = (cursorCell != cell + delta && board[cell + delta] >= 50 && board[cell + delta] < 60)
                        || board[cell + delta] == 0;
                break;
            // Type 2 also rejects the second cell of either reach line.
            case 2:
                stepBlocked = (cursorCell != cell + delta && board[cell + delta] >= 40 && board[cell + delta] < 54)
                        || board[cell + delta] == 0
                        || shotCells[1][1] == cell + delta || shotCells[0][1] == cell + delta;
                break;
            // Type 4 also rejects the second and third cells of both reach lines. It rejects the
            // cells straight above and below the cursor only when they are the lines' first
            // entries, which happens only for stepA -11.
            case 4:
                stepBlocked = (cursorCell != cell + delta && board[cell + delta] >= 40 && board[cell + delta] < 54)
                        || board[cell + delta] == 0
                        || shotCells[1][2] == cell + delta || shotCells[0][2] == cell + delta
                        || shotCells[1][1] == cell + delta || shotCells[0][1] == cell + delta
                        || (shotCells[0][0] == cell + delta && shotCells[0][0] == cursorCell - 11)
                        || (shotCells[1][0] == cell + delta && shotCells[1][0] == cursorCell + 11);
                break;
            // Type 5 never rejects 0, and rejects third cells only for steps not parallel to the
            // arrow.
            case 5:
                stepBlocked = (cursorCell != cell + delta && board[cell + delta] >= 40 && board[cell + delta] < 54)
                        || (shotCells[0][0] == cell + delta && shotCells[0][0] == cursorCell - 11)
                        || (shotCells[1][0] == cell + delta && shotCells[1][0] == cursorCell + 11)
                        || shotCells[1][1] == cell + delta || shotCells[0][1] == cell + delta
                        || ((shotCells[0][2] == cell + delta || shotCells[1][2] == cell + delta)
                        && Math.abs(facing) != Math.abs(delta));
                break;
        }

        return stepBlocked;
    }

    /**
     * Picks a step for a piece of the given type. Types other than 3 and 6 always start with the
     * straight step towards (toCol, toRow), the same one getDirection gives. Types 3 and 6 do so
     * about one time in three and otherwise wander: inward from an edge, or one of the eight steps
     * at random.
     */
    public byte chooseDirection(byte cell, byte type, byte toCol, byte toRow) {
        int dir = 0;
        byte r = 0;
        int tries = 0;
        byte cellCol = (byte) (cell % 11);
        byte cellRow = (byte) (cell / 11);

        if ((type != 6 && type != 3) || Math.abs(random.nextInt() % 3) == 0) {
            dir = (toCol == cellCol) ? ((toRow > cellRow) ? 11 : -11) : ((toCol > cellCol) ? ((toRow == cellRow) ? 1 : ((toRow > cellRow) ? 12 : -10)) : ((toRow == cellRow) ? -1 : ((toRow > cellRow) ? 10 : -12)));
        } else if (cell >= 1 && cell <= 9) {
            dir = 11;
        } else if (cell >= 111 && cell <= 119) {
            dir = -11;
        } else if (cell % 11 == 0) {
            dir = 1;
        } else if (cell % 11 == 10) {
            dir = -1;
        } else {
            switch (Math.abs(random.nextInt() % 8)) {
                case 0:
                    dir = 1;
                    break;
                case 1:
                    dir = -1;
                    break;
                case 2:
                    dir = 11;
                    break;
                case 3:
                    dir = -11;
                    break;
                case 4:
                    dir = 10;
                    break;
                case 5:
                    dir = -10;
                    break;
                case 6:
                    dir = -12;
                    break;
                case 7:
                    dir = 12;
                    break;
            }
        }

        // A rejected step is redrawn at random until isBlocked accepts one. After 1000 draws with
        // no acceptable neighbour in the branch's set, the step is 0 and the piece stays where it
        // is. When the piece already sits at (toCol, toRow), no
        // branch matches and the rejected step is returned as is.
        if (isBlocked(type, cell, (byte) dir)) {
            // Edge sets hold only steps that stay on the board or run along the edge. On the top
            // row, r 0..1 gives -1 or 1 (1 in 8 each), and r 2..7 gives 10 or 12 (3 in 8 each).
            if (cell >= 1 && cell <= 9) {
                while (isBlocked(type, cell, (byte) dir) && (++tries < 1000 || (dir = 0) != 0)) {
                    if ((r = (byte) Math.abs(random.nextInt() % 8)) < 2) {
                        dir = (r == 0) ? -1 : 1;
                    } else {
                        dir = (r % 2 == 0) ? 10 : 12;
                    }
                }
            } else if (cell >= 111 && cell <= 119) {
                while (isBlocked(type, cell, (byte) dir) && (++tries < 1000 || (dir = 0) != 0)) {
                    if ((r = (byte) Math.abs(random.nextInt() % 8)) < 2) {
                        dir = (r == 0) ? -1 : 1;
                    } else {
                        dir = (r % 2 == 0) ? -12 : -10;
                    }
                }
            } else if (cell % 11 == 0) {
                while (isBlocked(type, cell, (byte) dir) && (++tries < 1000 || (dir = 0) != 0)) {
                    if ((r = (byte) Math.abs(random.nextInt() % 8)) < 2) {
                        dir = (r == 0) ? -11 : 11;
                    } else {
                        dir = (r % 2 == 0) ? -10 : 12;
                    }
                }
            } else if (cell % 11 == 10) {
                while (isBlocked(type, cell, (byte) dir) && (++tries < 1000 || (dir = 0) != 0)) {
                    if ((r = (byte) Math.abs(random.nextInt() % 8)) < 2) {
                        dir = (r == 0) ? -11 : 11;
                    } else {
                        dir = (r % 2 == 0) ? 10 : -12;
                    }
                }
            } else if (toRow > cellRow) {
                if (toCol > cellCol) {
                    while (isBlocked(type, cell, (byte) dir) && (++tries < 1000 || (dir = 0) != 0)) {
                        if ((r = (byte) Math.abs(random.nextInt() % 16)) < 10) {
                            dir = (r % 2 == 0) ? 1 : 11;
                        } else if (r >= 10 && r < 14) {
                            dir = (r % 2 == 0) ? -10 : 10;
                        } else {
                            dir = (r == 14) ? -1 : -11;
                        }
                    }
                } else if (toCol < cellCol) {
                    while (isBlocked(type, cell, (byte) dir) && (++tries < 1000 || (dir = 0) != 0)) {
                        if ((r = (byte) Math.abs(random.nextInt() % 16)) < 10) {
                            dir = (r % 2 == 0) ? -1 : 11;
                        } else if (r >= 10 && r < 14) {
                            dir = (r % 2 == 0) ? -12 : 12;
                        } else {
                            dir = (r == 14) ? 1 : -11;
                        }
                    }
                } else {
                    while (isBlocked(type, cell, (byte) dir) && (++tries < 1000 || (dir = 0) != 0)) {
                        if ((r = (byte) Math.abs(random.nextInt() % 16)) < 10) {
                            dir = (r % 2 == 0) ? 10 : 12;
                        } else if (r >= 10 && r < 14) {
                            dir = (r % 2 == 0) ? -1 : 1;
                        } else {
                            dir = (r == 14) ? -10 : -12;
                        }
                    }
                }
            } else if (toRow < cellRow) {
                if (toCol > cellCol) {
                    while (isBlocked(type, cell, (byte) dir) && (++tries < 1000 || (dir = 0) != 0)) {
                        if ((r = (byte) Math.abs(random.nextInt() % 16)) < 10) {
                            dir = (r % 2 == 0) ? 1 : -11;
                        } else if (r >= 10 && r < 14) {
                            dir = (r % 2 == 0) ? -12 : 12;
                        } else {
                            dir = (r == 14) ? -1 : 11;
                        }
                    }
                } else if (toCol < cellCol) {
                    while (isBlocked(type, cell, (byte) dir) && (++tries < 1000 || (dir = 0) != 0)) {
                        if ((r = (byte) Math.abs(random.nextInt() % 16)) < 10) {
                            dir = (r % 2 == 0) ? -1 : -11;
                        } else if (r >= 10 && r < 14) {
                            dir = (r % 2 == 0) ? -10 : 10;
                        } else {
                            dir = (r == 14) ? 11 : 1;
                        }
                    }
                } else {
                    while (isBlocked(type, cell, (byte) dir) && (++tries < 1000 || (dir = 0) != 0)) {
                        if ((r = (byte) Math.abs(random.nextInt() % 16)) < 10) {
                            dir = (r % 2 == 0) ? -10 : -12;
                        } else if (r >= 10 && r < 14) {
                            dir = (r % 2 == 0) ? -1 : 1;
                        } else {
                            dir = (r == 14) ? 10 : 12;
                        }
                    }
                }
            } else if (toCol > cellCol) {
                while (isBlocked(type, cell, (byte) dir) && (++tries < 1000 || (dir = 0) != 0)) {
                    if ((r = (byte) Math.abs(random.nextInt() % 16)) < 10) {
                        dir = (r % 2 == 0) ? 12 : -10;
                    } else if (r >= 10 && r < 14) {
                        dir = (r % 2 == 0) ? -11 : 11;
                    } else {
                        dir = (r == 14) ? -12 : 10;
                    }
                }
            } else if (toCol < cellCol) {
                while (isBlocked(type, cell, (byte) dir) && (++tries < 1000 || (dir = 0) != 0)) {
                    if ((r = (byte) Math.abs(random.nextInt() % 16)) < 10) {
                        dir = (r % 2 == 0) ? -12 : 10;
                    } else if (r >= 10 && r < 14) {
                        dir = (r % 2 == 0) ? -11 : 11;
                    } else {
                        dir = (r == 14) ? -10 : 12;
                    }
                }
            }
        }

        return (byte) dir;
    }

    /**
     * Moves every piece with state below 7 one step towards the cursor. A board value in 40..49
     * marks a cell some piece entered this turn. The first pass removes last turn's marks, so the
     * second pass can use the 40s to find two pieces landing on one cell.
     */
    public void updatePieces() {
        byte col = (byte) (cursorCell % 11);
        byte row = (byte) (cursorCell / 11);

        short i;
        short j;

        for (i = 0; i < pieceCount; i++) {
            if (pieceState[i] < 8) {
                if (board[pieceCell[i]] / 10 == 4) {
                    board[pieceCell[i]] -= 40;
                }
            }
        }
        for (i = 0; i < pieceCount; i++) {
            if (pieceState[i] < 7) {
                // State 0 takes the straight step with no blocking check.
                if (pieceState[i] == 0) {
                    pieceDir[i] = getDirection(pieceCell[i], col, row);
                } else {
                    pieceDir[i] = chooseDirection(pieceCell[i], pieceState[i], col, row);
                }
                // A destination outside 40..49 means no earlier piece landed there this turn.
                if (board[pieceCell[i] + pieceDir[i]] / 10 != 4) {
                    if (board[pieceCell[i] + pieceDir[i]] == 53 || board[pieceCell[i] + pieceDir[i]] == 54) {
                        // States 0..5 move up by 10 and score 40. State 6 stays as it is and
                        // scores nothing.
                        pieceState[i] = (byte) ((pieceState[i] < 6) ? (pieceState[i] + 10) : pieceState[i]);
                        score += (pieceState[i] >= 10) ? 40 : 0;
                        // action is only raised here. Reaching the cursor instead sets 5 outright,
                        // which can lower an 8.
                        action = (action < 2) ? 2 : action;
                        moveEvent = true;
                    } else if (pieceCell[i] + pieceDir[i] == cursorCell) {
                        // Reaching the cursor writes 61 into its cell and moves states 0..5 other
                        // than 3 up by 10.
                        board[pieceCell[i] + pieceDir[i]] = 61;
                        pieceState[i] = (byte) ((pieceState[i] < 6 && pieceState[i] != 3) ? (pieceState[i] + 10) : pieceState[i]);
                        cleared = false;
                        action = 5;
                        moveEvent = true;
                    } else if (board[pieceCell[i] + pieceDir[i]] == 51 || board[pieceCell[i] + pieceDir[i]] == 52) {
                        // States below 6 become 8, which later turns neither clear nor move. The
                        // 40 points are skipped for a zero step.
                        pieceState[i] = (pieceState[i] < 6) ? 8 : pieceState[i];
                        score += (pieceDir[i] != 0) ? 40 : 0;
                        action = (action < 1) ? 1 : action;
                        moveEvent = true;
                    } else {
                        // Marks the destination, so later pieces in this pass see it as taken.
                        board[pieceCell[i] + pieceDir[i]] += 40;
                    }
                } else {
                    // An earlier piece already landed here. Every earlier piece j in state 0..5
                    // other than 3 with the same destination collides with piece i.
                    int promoted = 0;
                    for (j = 0; j < i; j++) {
                        if (pieceState[j] < 6 && pieceState[j] != 3) {
                            if ((pieceCell[i] + pieceDir[i]) == (pieceCell[j] + pieceDir[j])) {
                                pieceState[i] = (byte) ((pieceState[i] < 6 && pieceState[i] != 3) ? (pieceState[i] + 10) : pieceState[i]);
                                pieceState[j] = (byte) ((pieceState[j] < 6 && pieceState[j] != 3) ? (pieceState[j] + 10) : pieceState[j]);
                                // Piece j is in 0..5 and not 3, so it always ends at 10 or more
                                // here, and the cell always becomes 53.
                                board[pieceCell[i] + pieceDir[i]] = (pieceState[i] < 10 && pieceState[j] < 10) ? board[pieceCell[i] + pieceDir[i]] : 53;
                                // Only states 6 and 3 are left unchanged above, so promoted tells
                                // those two apart.
                                if (pieceState[i] == 6) {
                                    promoted = 1;
                                } else if (pieceState[i] == 3) {
                                    promoted = 2;
                                }
                            }
                        }
                    }
                    // Piece i scores 50 only if it reached 10 or more. With no matching j its
                    // state is unchanged, so it scores nothing.
                    score += (pieceState[i] >= 10) ? 50 : 0;
                    if (action < 3 && promoted == 0) {
                        action = 3;
                    } else if (action < 4 && promoted == 1) {
                        action = 4;
                    } else if (action < 4 && promoted == 2) {
                        action = 8;
                    }
                    moveEvent = true;
                }
            }
            // Splits the step into a column delta (pieceDx) and a row delta (pieceDy). Example:
            // 10 is one row down and one column left, giving -1 and 1. This runs for every piece,
            // so one not moved this turn keeps its previous step.
            switch (pieceDir[i]) {
                case -1:
                    pieceDx[i] = -1;
                    pieceDy[i] = 0;
                    break;
                case 1:
                    pieceDx[i] = 1;
                    pieceDy[i] = 0;
                    break;
                case 11:
                    pieceDx[i] = 0;
                    pieceDy[i] = 1;
                    break;
                case -11:
                    pieceDx[i] = 0;
                    pieceDy[i] = -1;
                    break;
                case 12:
                    pieceDx[i] = 1;
                    pieceDy[i] = 1;
                    break;
                case -12:
                    pieceDx[i] = -1;
                    pieceDy[i] = -1;
                    break;
                case 10:
                    pieceDx[i] = -1;
                    pieceDy[i] = 1;
                    break;
                case -10:
                    pieceDx[i] = 1;
                    pieceDy[i] = -1;
                    break;
                case 0:
                    pieceDx[i] = 0;
                    pieceDy[i] = 0;
                    break;
            }
        }
    }

    public void drawTargets() {
        switch (shotLinesHit) {
            case 1:
                graphics.drawImage(targetImage, shotBX, shotBY, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 2:
                graphics.drawImage(targetImage, shotAX, shotAY, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 3:
                graphics.drawImage(targetImage, shotBX, shotBY, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(targetImage, shotAX, shotAY, Graphics.HCENTER | Graphics.VCENTER);
                break;
        }
    }

    /**
     * Animates a marker along both reach lines from computeReachable. Before the animation,
     * shotAX/shotAY hold the per-cell unit vector of shotCells[0] and
     * shotBX/shotBY that of shotCells[1]. Afterwards they hold the pixel position of
     * each line's end cell, which drawTargets reads.
     */
    public void animateAim() {
        short i = 0;
        byte b = 0;
        byte a0 = 0;
        byte max = 0;
        byte step;
        finished = false;
        switch (facing) {
            case -10:
            case 10:
                shotAX = -1;
                shotAY = -1;
                shotBX = 1;
                shotBY = 1;
                break;
            case -11:
            case 11:
                shotAX = -1;
                shotAY = 0;
                shotBX = 1;
                shotBY = 0;
                break;
            case -1:
            case 1:
                shotAX = 0;
                shotAY = -1;
                shotBX = 0;
                shotBY = 1;
                break;
            case -12:
            case 12:
                shotAX = 1;
                shotAY = -1;
                shotBX = -1;
                shotBY = 1;
                break;
        }
        // shotLinesHit records which lines reached anything: 0 none, 1 only shotCells[1], 2 only
        // shotCells[0], 3 both.
        if (shotCells[0][0] != 0 || shotCells[1][0] != 0) {
            if (shotCells[0][0] == 0 && shotCells[1][0] != 0) {
                // Walk to the last listed cell, stopping at and including the first one whose
                // value is in 40..49. b grows by 15 per cell, one marker step each, so stopping at
                // the third cell gives b = 45.
                for (i = 0; i < rangeLen; i++) {
                    if (shotCells[1][i] != 0) {
                        shotEndB = shotCells[1][i];
                        b += 15;
                        if (board[shotCells[1][i]] / 10 == 4) {
                            break;
                        }
                    }
                }

                shotLinesHit = 1;
            } else if (shotCells[0][0] != 0 && shotCells[1][0] == 0) {
                for (i = 0; i < rangeLen; i++) {
                    if (shotCells[0][i] != 0) {
                        shotEndA = shotCells[0][i];
                        a0 += 15;
                        if (board[shotCells[0][i]] / 10 == 4) {
                            break;
                        }
                    }
                }
                shotLinesHit = 2;
            } else {
                for (i = 0; i < rangeLen; i++) {
                    if (shotCells[1][i] != 0) {
                        shotEndB = shotCells[1][i];
                        b += 15;
                        if (board[shotCells[1][i]] / 10 == 4) {
                            break;
                        }
                    }
                }
                for (i = 0; i < rangeLen; i++) {
                    if (shotCells[0][i] != 0) {
                        shotEndA = shotCells[0][i];
                        a0 += 15;
                        if (board[shotCells[0][i]] / 10 == 4) {
                            break;
                        }
                    }
                }

                max = ((b >= a0) ? b : a0);
                shotLinesHit = 3;
            }
        } else {
            shotLinesHit = 0;
        }
        boolean moved = true;
        switch (shotLinesHit) {
            case 0:
                // Nothing was reached, so a message screen is drawn and the images it used are
                // dropped for collection. moved stays false, so finished stays false and nextState
                // is left unchanged.
                textLine1 = "\u8230\u70ae\u5c04\u51fb";
                textLine2 = " 不可能";
                loadStageImages(8);
                loadImages(0);
                graphics.setColor(0);
                graphics.fillRect(0, 0, SCREEN_W, SCREEN_H);
                graphics.setColor(16777215);
                graphics.drawString("确定", CENTER_W, 205, 1 | Graphics.BOTTOM);
                graphics.drawImage(bigPlayer1, 116, 81, Graphics.HCENTER | Graphics.VCENTER);
                drawWindow(graphics, 1, 1, 88, 102);
                graphics.setColor(16777215);
                graphics.drawString(textLine1, 92, 124, Graphics.RIGHT | Graphics.BOTTOM);
                graphics.setColor(16711680);
                graphics.drawString(textLine2, 92, 124, Graphics.LEFT | Graphics.BOTTOM);
                textLine1 = null;
                textLine2 = null;
                bigPlayer1 = null;
                imgWinTop2 = null;
                imgWinMid = null;
                imgWinBot = null;
                moved = false;
                break;
            case 1:
                // step, b, a0 and max are bytes. Eight cells give 120, and step would then wrap
                // from 120 to -121 and never pass it, so each line must stay at 7 cells (105) or
                // fewer for these loops to end.
                for (step = 0; step <= b; step += 15) {
                    drawBoard();
                    graphics.drawImage(targetImage, cursorX + (shotBX * step), cursorY + (shotBY * step), Graphics.HCENTER | Graphics.VCENTER);
                }
                shotBX = cellToRawX(shotEndB);
                shotBY = cellToRawY(shotEndB);
                break;
            case 2:
                for (step = 0; step <= a0; step += 15) {
                    drawBoard();
                    graphics.drawImage(targetImage, cursorX + (shotAX * step), cursorY + (shotAY * step), Graphics.HCENTER | Graphics.VCENTER);
                }

                shotAX = cellToRawX(shotEndA);
                shotAY = cellToRawY(shotEndA);
                break;
            case 3:
                for (step = 0; step <= max; step += 15) {
                    drawBoard();
                    if (step < a0) {
                        graphics.drawImage(targetImage, cursorX + (shotAX * step), cursorY + (shotAY * step), Graphics.HCENTER | Graphics.VCENTER);
                    } else if (step == a0) {
                        shotAX = cellToRawX(shotEndA);
                        shotAY = cellToRawY(shotEndA);
                        graphics.drawImage(targetImage, shotAX, shotAY, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        graphics.drawImage(targetImage, shotAX, shotAY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    if (step < b) {
                        graphics.drawImage(targetImage, cursorX + (shotBX * step), cursorY + (shotBY * step), Graphics.HCENTER | Graphics.VCENTER);
                    } else if (step == b) {
                        shotBX = cellToRawX(shotEndB);
                        shotBY = cellToRawY(shotEndB);
                        graphics.drawImage(targetImage, shotBX, shotBY, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        graphics.drawImage(targetImage, shotBX, shotBY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                break;
        }
        // Only a move that reached some cell pauses and sets nextState to 10.
        if (moved) {
            finished = true;
            nextState = 10;
        }
    }

    /**
     * Fills shotCells with the cells on the line through the cursor perpendicular to
     * facing. shotCells[0] runs in the stepA direction and shotCells[1] in the stepB
     * direction, with entry i lying i + 1 steps out. An entry is 0 when off the board, when its
     * board value is 0 or in 50..59, or when the entry before it is 0. A line therefore ends at
     * its first 0, and cell 0 can never be listed.
     */
    public void computeReachable() {
        int stepA = 0, stepB = 0;
        switch (facing) {
            case -1:
                stepA = -11;
                stepB = 11;
                break;
            case 1:
                stepA = -11;
                stepB = 11;
                break;
            case -11:
                stepA = -1;
                stepB = 1;
                break;
            case 11:
                stepA = -1;
                stepB = 1;
                break;
            case -12:
                stepA = -10;
                stepB = 10;
                break;
            case 12:
                stepA = -10;
                stepB = 10;
                break;
            case -10:
                stepA = -12;
                stepB = 12;
                break;
            case 10:
                stepA = -12;
                stepB = 12;
                break;
        }
        byte i = 0;
        while (i < rangeLen) {
            if (i == 0) {
                // The bound test comes first, so board is never indexed below 0 or above 120.
                shotCells[0][i] = (cursorCell + stepA * (i + 1) < 0) ? 0 : (((board[cursorCell + stepA * (i + 1)] != 0) && (board[cursorCell + stepA * (i + 1)] / 10 != 5)) ? (byte) (cursorCell + stepA * (i + 1)) : 0);
                shotCells[1][i] = (cursorCell + stepB * (i + 1) > 120) ? 0 : (((board[cursorCell + stepB * (i + 1)] != 0) && (board[cursorCell + stepB * (i + 1)] / 10 != 5)) ? (byte) (cursorCell + stepB * (i + 1)) : 0);
            } else {
                shotCells[0][i] = ((cursorCell + stepA * (i + 1) >= 0) && (shotCells[0][i - 1] != 0) && ((board[cursorCell + stepA * (i + 1)] / 10 != 5) && (board[cursorCell + stepA * (i + 1)] != 0))) ? (byte) (cursorCell + stepA * (i + 1)) : 0;
                shotCells[1][i] = ((cursorCell + stepB * (i + 1) <= 120) && (shotCells[1][i - 1] != 0) && ((board[cursorCell + stepB * (i + 1)] / 10 != 5) && (board[cursorCell + stepB * (i + 1)] != 0))) ? (byte) (cursorCell + stepB * (i + 1)) : 0;
            }
            // Steps -1 and -12 from column 0 would wrap to column 10 of the row above. Clearing
            // the entry also ends the line, because the next entry needs this one nonzero.
            // Example: cursor 44 (column 0) with stepA -1 would list 43, the last cell of row 3.
            if ((stepA == -1 || stepA == -12) && cursorCell % 11 == 0 || (stepA == -1 || stepA == -12) && (cursorCell + stepA * (i)) % 11 == 0) {
                shotCells[0][i] = 0;
            }
            if ((stepB == 1 || stepB == 12) && cursorCell % 11 == 10 || (stepB == 1 || stepB == 12) && (cursorCell + stepB * (i)) % 11 == 10) {
                shotCells[1][i] = 0;
            }
            // Step 10 goes down-left, so column 0 is its edge.
            if ((stepB == 10) && cursorCell % 11 == 0 || (stepB == 10) && (cursorCell + stepB * (i)) % 11 == 0) {
                shotCells[1][i] = 0;
            }
            // Step -10 goes up-right, so column 10 is its edge.
            if ((stepA == -10) && cursorCell % 11 == 10 || (stepA == -10) && (cursorCell + stepA * (i)) % 11 == 10) {
                shotCells[0][i] = 0;
            }
            i++;
        }
    }


	//棋子移动动画
	public void animatePieceMoves(){//所有棋子向前移动一格的动画
		cursorX=cellToScreenX(cursorCell);
 		cursorY=cellToScreenY(cursorCell);

			// Two frames, at 8 and 16 pixels; the trailing arrow sits at step-10 (−2, then 6) for
			// straight moves and step-7 (1, then 9) for diagonals.
			for(short step=8;step<=16;step+=8){
				drawClipped(graphics,0,0,sceneBuffer,0,0,SCREEN_W,SCREEN_H,0);//画棋子移动时的背景
				if(bonusActive  && bonusShown && board[targetCell]<50){
					if(itemKind==2 || itemKind==3 || itemKind==5) bonusX=(short)(cellToRawX((short)targetCell)+2);
					else bonusX=cellToRawX(targetCell);
					bonusY=cellToRawY(targetCell);
					graphics.drawImage(bonusImage,bonusX,bonusY,3);
				}
				graphics.drawImage(playerSprite,cursorX,cursorY,3);//光标
				for(short cell=0;cell<pieceCount;cell++){
					if(pieceState[cell]<10){//未被攻击的棋子
						switch(pieceDir[cell]){
							case 1:
									if(pieceState[cell]!=6) graphics.drawImage(shadowRight,pieceX[cell]+(step-7-3)*pieceDx[cell],pieceY[cell],3);//方向格子
									else graphics.drawImage(shadowMon,pieceX[cell]+(step-7-3)*pieceDx[cell],pieceY[cell],3);
									break;
							case -1:
									if(pieceState[cell]!=6) graphics.drawImage(shadowLeft,pieceX[cell]+(step-7-3)*pieceDx[cell],pieceY[cell],3);
									else graphics.drawImage(shadowMon,pieceX[cell]+(step-7-3)*pieceDx[cell],pieceY[cell],3);
									break;
							case 11:
									graphics.drawImage(shadowDown,pieceX[cell],pieceY[cell]+(step-7-3)*pieceDy[cell],3);
									break;
							case -11:
									if(pieceState[cell]!=6) graphics.drawImage(shadowUp,pieceX[cell],pieceY[cell]+(step-7-3)*pieceDy[cell],3);
									else graphics.drawImage(shadowMon,pieceX[cell],pieceY[cell]+(step-7-3)*pieceDy[cell],3);
									break;
							case 10:
									graphics.drawImage(shadowLeftDown,pieceX[cell]+(step-7)*pieceDx[cell],pieceY[cell]+(step-7)*pieceDy[cell],3);
									break;
							case -12:
									graphics.drawImage(shadowLeftUp,pieceX[cell]+(step-7)*pieceDx[cell],pieceY[cell]+(step-7)*pieceDy[cell],3);
									break;
							case -10:
									graphics.drawImage(shadowRightUp,pieceX[cell]+(step-7)*pieceDx[cell],pieceY[cell]+(step-7)*pieceDy[cell],3);
									break;
							case 12:
									graphics.drawImage(shadowRightDown,pieceX[cell]+(step-7)*pieceDx[cell],pieceY[cell]+(step-7)*pieceDy[cell],3);
									break;
						}
						if(pieceDir[cell]!=0 || pieceState[cell]!=8) {
							drawPiece(pieceState[cell],pieceDir[cell],pieceX[cell]+step*pieceDx[cell],pieceY[cell]+step*pieceDy[cell]);//棋子移动时各个棋子的动画
						}
					}else if(step==8 &&pieceState[cell]>=10) {
						graphics.drawImage(blastFrame1,pieceX[cell]+step*pieceDx[cell],pieceY[cell]+step*pieceDy[cell],3);
					}else if(step==16 &&pieceState[cell]>=10) {
						graphics.drawImage(blastFrame2,pieceX[cell]+step*pieceDx[cell],pieceY[cell]+step*pieceDy[cell],3);
					}
				}
				drawStatusBar();
			}

	 		// Runs only after both frames, because the frames draw from the old pieceX and pieceY
	 		// that drawPieces last derived from pieceCell.
	 		for(short idx = 0; idx < pieceCount; idx++) pieceCell[idx]+= pieceDir[idx];//将棋子移动到下一个格子
	}

	//棋子消除
	public void settlePieces(){
		byte doneCount=0;
		for(short idx = 0; idx < pieceCount; idx++){
			pieceState[idx]=(pieceState[idx]>=10)?9:pieceState[idx];//被攻击的棋子参数为9
			if(pieceState[idx]==9 && board[pieceCell[idx]]/10!=5) {board[pieceCell[idx]]=53;drawCellMark(pieceCell[idx],(byte)0);}
			// A piece hit this turn leaves value 53 on its cell, which drawCellMark column 0 draws
			// as a hit mark.
			board[pieceCell[idx]]=(pieceState[idx]==9)?53:board[pieceCell[idx]];

			board[(pieceCell[idx]-pieceDir[idx])]=(board[(pieceCell[idx]-pieceDir[idx])]/10==4)?(byte)(board[(pieceCell[idx]-pieceDir[idx])]-40):board[(pieceCell[idx]-pieceDir[idx])];//离开的格子去掉占用标记(40)
			// Pieces in state 8 or 9 stop moving; they count towards allCleared, which compares
			// against piecesToClear and so ignores types 3 and 6 when any are present.
			pieceDir[idx]=(pieceState[idx]!=9 && pieceState[idx]!=8)? pieceDir[idx] : 0;
			doneCount=(pieceState[idx]!=9 && pieceState[idx]!=8)? doneCount : (byte)(doneCount+1);
		}
		allCleared = doneCount>=piecesToClear;
		nextState=26;
	}

	/**
	 * Kinds 10-15 reuse the sprites of kinds 0-5; anchor 3 is Graphics.HCENTER|VCENTER. Kinds 7
	 * and 16-19 draw nothing, as does a direction not listed.
	 */
	public void drawPiece(byte kind,byte dir,int x, int y){//绘制各个棋子
		switch(kind){
		case 0:
		case 10:
			switch(dir){
				case 1:graphics.drawImage(enemy1Right,x,y,3);break;
				case -1: graphics.drawImage(enemy1Left,x,y,3);break;
				case 11: graphics.drawImage(enemy1Down,x,y,3);break;
				case -11: graphics.drawImage(imgEnemy1Up,x,y,3);break;
				case 10:graphics.drawImage(imgEnemy1LeftDown,x,y,3);break;
				case 12:graphics.drawImage(enemy1RightDown,x,y,3);break;
				case -10:graphics.drawImage(imgEnemy1RightUp,x,y,3);break;
				case -12:graphics.drawImage(imgEnemy1LeftUp,x,y,3);break;
			}break;
		case 1:
		case 11:
			switch(dir){
				case 1:graphics.drawImage(imgEnemy2Right,x,y,3);break;
				case -1: graphics.drawImage(imgEnemy2Left,x,y,3);break;
				case 11: graphics.drawImage(imgEnemy2Down,x,y,3);break;
				case -11: graphics.drawImage(imgEnemy2Up,x,y,3);break;
				case 10:graphics.drawImage(imgEnemy2LeftDown,x,y,3);break;
				case 12:graphics.drawImage(imgEnemy2RightDown,x,y,3);break;
				case -10:graphics.drawImage(imgEnemy2RightUp,x,y,3);break;
				case -12:graphics.drawImage(imgEnemy2LeftUp,x,y,3);break;
			}break;
		case 2:
		case 12:
			switch(dir){
				case 1:graphics.drawImage(imgEnemy3Right,x,y,3);break;
				case -1: graphics.drawImage(imgEnemy3Left,x,y,3);break;
				case 11: graphics.drawImage(imgEnemy3Down,x,y,3);break;
				case -11: graphics.drawImage(imgEnemy3Up,x,y,3);break;
				case -10:graphics.drawImage(imgEnemy3RightUp,x,y,3);break;
				case 12:graphics.drawImage(imgEnemy3RightDown,x,y,3);break;
				case 10:graphics.drawImage(enemy3LeftDown,x,y,3);break;
				case -12: graphics.drawImage(imgEnemy3LeftUp,x,y,3);break;
			}break;
		case 3:
		case 13:
			switch(dir){
				// Type 3 sprites facing left, right or up are raised 2 pixels.
				case 1:graphics.drawImage(imgEnemy4Right,x,y-2,3);break;
				case -1: graphics.drawImage(imgEnemy4Left,x,y-2,3);break;
				case -11: graphics.drawImage(imgEnemy4Up,x,y-2,3);break;
				case 11: graphics.drawImage(imgEnemy4Down,x,y,3);break;
				case 10:graphics.drawImage(imgEnemy4LeftDown,x,y,3);break;
				case 12:graphics.drawImage(imgEnemy4RightDown,x,y,3);break;
				case -10:graphics.drawImage(imgEnemy4RightUp,x,y,3);break;
				case -12: graphics.drawImage(imgEnemy4LeftUp,x,y,3);break;
			}break;
		case 4:
		case 14:
			switch(dir){
				case 1:graphics.drawImage(imgEnemy5Right,x,y,3);break;
				case -1: graphics.drawImage(imgEnemy5Left,x,y,3);break;
				case 11: graphics.drawImage(imgEnemy5Down,x,y,3);break;
				case -11: graphics.drawImage(imgEnemy5Up,x,y,3);break;
				case 10:graphics.drawImage(enemy5LeftDown,x,y,3);break;
				case 12:graphics.drawImage(imgEnemy5RightDown,x,y,3);break;
				case -10:graphics.drawImage(imgEnemy5RightUp,x,y,3);break;
				case -12:graphics.drawImage(imgEnemy5LeftUp,x,y,3);break;
			}break;
		case 5:
		case 15:
			switch(dir){
				case 1:graphics.drawImage(imgEnemy6Right,x,y,3);break;
				case -1: graphics.drawImage(imgEnemy6Left,x,y,3);break;
				case 11: graphics.drawImage(imgEnemy6Down,x,y,3);break;
				case -11: graphics.drawImage(imgEnemy6Up,x,y,3);break;
				case 10:graphics.drawImage(imgEnemy6LeftDown,x,y,3);break;
				case 12:graphics.drawImage(imgEnemy6RightDown,x,y,3);break;
				case -10:graphics.drawImage(imgEnemy6RightUp,x,y,3);break;
				case -12:graphics.drawImage(imgEnemy6LeftUp,x,y,3);break;
			}break;
		case 6:
			switch(dir){
				case -1:
				case 11: graphics.drawImage(enemy7RightLeftDown,x,y,3);break;
				case 1: graphics.drawImage(enemy7RightLeftDown,x,y,3);break;
				case -11: graphics.drawImage(imgEnemy7Up,x,y,3);break;
				case 10:graphics.drawImage(imgEnemy7LeftDown,x,y,3);break;
				case 12:graphics.drawImage(imgEnemy7RightDown,x,y,3);break;
				case -10:graphics.drawImage(enemy7RightUp,x,y,3);break;
				case -12:graphics.drawImage(imgEnemy7LeftUp,x,y,3);break;
			}break;
		case 8:
			graphics.drawImage(blastFrame2,x,y,3);//棋子攻击动画
			break;
		case 9:
			graphics.drawImage(hitMarkImg,x,y+2,3);
			break;
		case 24: case 23: case 25:
		case 26:
		case 20: case 21: case 22: graphics.drawImage(iceItemImage,x,y,3);
			break;
	}

}

	public void drawPieces(int pass){
		if(bonusActive && bonusShown && board[targetCell]<50){
			if(itemKind==2 || itemKind==3 || itemKind==5) bonusX=(short)(cellToRawX((short)targetCell)+2);
			else bonusX=cellToRawX(targetCell);
			bonusY=cellToRawY(targetCell);
			graphics.drawImage(bonusImage,bonusX,bonusY,3);
		}
		for(short idx = 0; idx < pieceCount; idx++){
			// Refreshes the pixel positions that animatePieceMoves and drawHighlights read.
			pieceX[idx]=cellToRawX(pieceCell[idx]);
			pieceY[idx]=cellToRawY(pieceCell[idx]);
			// Pass 0 hides state 8 and jitters moving pieces down by 0 or 1 pixel; pass 1 draws
			// every piece but state 8 without jitter.
			if(pass==0){
				if(pieceState[idx]==8 || pieceState[idx]==9){
					if(pieceState[idx]==9)
					drawPiece(pieceState[idx],pieceDir[idx],pieceX[idx],pieceY[idx]); //棋子的动画
				}
				else
					drawPiece(pieceState[idx],pieceDir[idx],pieceX[idx],pieceY[idx]+Math.abs(random.nextInt()%2));
			}else if(pieceState[idx]!=8)
				drawPiece(pieceState[idx],pieceDir[idx],pieceX[idx],pieceY[idx]);
		}
	}

	public void drawHighlights(){//各棋子前进方向的提示箭头
		for(byte idx = 0; idx<pieceCount; idx++){
			// Only pieces in states 0-6 get an arrow, drawn 12 pixels ahead in their direction.
			if(pieceState[idx]<7){
				switch (pieceDir[idx]){
						case -1: graphics.drawImage(arrowLeftImage,pieceX[idx]+12*pieceDx[idx],pieceY[idx],3); break;
						case 1: graphics.drawImage(arrowRightImage,pieceX[idx]+12*pieceDx[idx],pieceY[idx],3); break;
						case -11: graphics.drawImage(arrowUpImage,pieceX[idx],pieceY[idx]+12*pieceDy[idx],3); break;
						case 11: graphics.drawImage(arrowDownImage,pieceX[idx],pieceY[idx]+12*pieceDy[idx],3); break;
						case -10: graphics.drawImage(arrowUpRightImage,pieceX[idx]+12*pieceDx[idx],pieceY[idx]+12*pieceDy[idx],3); break;
						case 12: graphics.drawImage(arrowDownRightImage,pieceX[idx]+12*pieceDx[idx],pieceY[idx]+12*pieceDy[idx],3); break;
						case 10: graphics.drawImage(arrowDownLeftImage,pieceX[idx]+12*pieceDx[idx],pieceY[idx]+12*pieceDy[idx],3); break;
						case -12: graphics.drawImage(arrowUpLeftImage,pieceX[idx]+12*pieceDx[idx],pieceY[idx]+12*pieceDy[idx],3); break;
				}
			}
		}
	}

	public void drawCellMark(byte cell,byte column){
		// Each cell is 15 pixels from an 8-pixel margin: cell 25 (column 3, row 2) gives px 53, py
		// 38.
		short px = (short)(8+((cell%11)*15));
		short py = (short)(8+((cell/11)*15));
		if(column==0){
			if(board[cell]==53)
			bufferGraphics.drawImage(hitMarkImg,px+5,2+py+21,3);
		}else{
			if(board[cell]==54)
			bufferGraphics.drawImage(bombIcon,px+5,2+py+21,3);
		}
	}

	//=======游戏开始前的准备=====================================================================================
	public void startGame(){
		// layoutPieces reads board values, so the board must hold this stage's map before pieces
		// are placed.
		prepareLevel(false);
		byte[] mapLevelData = loadMap(1, "mon"+stage);//加载当前关卡的棋子数据
		layoutPieces(mapLevelData);
	}

	//=========随机摆放棋子=====================================================================================
	public void layoutPieces(byte[] pieceData){
		short idx = 0,pieces = 0;
		pieceCell[idx]=0;
		// pieceData[0..6] are the counts of piece types 0..6, laid out in that order in pieceState.
		pieceCount = (byte)(pieceData[0]+pieceData[1]+pieceData[2]+pieceData[3]+pieceData[4]+pieceData[5]+pieceData[6]);//场上总棋子数(不是玩家的)
		// Types 3 and 6 are left out of the count needed to clear the stage when either is
		// present.
		piecesToClear = (pieceData[3]==0 && pieceData[6]==0)?pieceCount:(byte)(pieceData[0]+pieceData[1]+pieceData[2]+pieceData[4]+pieceData[5]);
		hasSpecialPieces=(pieceData[2]+pieceData[3]+pieceData[5]>0);
		if(pieceData[0]>0) for( ; idx<pieceData[0];idx++){pieceState[idx]=0;}//各类棋子的数量，类型参数编号
		if(pieceData[1]>0) for( ; pieces < pieceData[1]; pieces++,idx++ ) pieceState[idx]=1;
		if(pieceData[2]>0) for(short i = 0; i < pieceData[2]; i++,idx++ ) pieceState[idx]=2;
		if(pieceData[3]>0) for(short i = 0; i < pieceData[3]; i++,idx++ ) pieceState[idx]=3;
		if(pieceData[4]>0) for(short i = 0; i < pieceData[4]; i++,idx++ ) pieceState[idx]=4;
		if(pieceData[5]>0) for(short i = 0; i < pieceData[5]; i++,idx++ ) pieceState[idx]=5;
		if(pieceData[6]>0) for(short i = 0; i < pieceData[6]; i++,idx++ ) pieceState[idx]=6;

		for(short i = 0; i < pieceCount; i++){
			// Retries until the cell is unoccupied (below 40), at least 4 for types 0-5, or
			// exactly 3 for type 6; it never ends if the board has no such cell. A leftover index
			// in pieceCell that already qualifies is kept.
			while(		board[pieceCell[i]]>=40
						||
							((pieceState[i]<6 ) &&  board[pieceCell[i]]<4 )
				   		||
							((pieceState[i]==6 ) &&  board[pieceCell[i]]!=3 )
			){
				// abs of nextInt() % 120 gives 0..119.
				pieceCell[i]=(byte)(Math.abs(random.nextInt()%120));//随机确定棋子位置
			}
			board[pieceCell[i]]+=40;
			// Rows 0-2 and 8-10 move vertically, down above cell 60 and up from it; other rows
			// move right if the column is below 5, else left. Cell 13 gives 11, cell 50 gives -1.
			pieceDir[i] =  ( (pieceCell[i]/11>=8 && pieceCell[i]/11<=10) || (pieceCell[i]/11>=0 && pieceCell[i]/11<=2))?(byte)((pieceCell[i]<60)?11:-11):(byte)((pieceCell[i]%11<5)?1:-1);
		}
	}

	//根据点击的方向进行判定
	public void setDirection(){
		// A direction not listed leaves the previous sprite and slide values in place.
		keyReady=false;
		switch(facing){//设定各方向移动的图片和每格的位移
		case -10:playerSprite=imgPlayerARightUp;slideDx=1; slideDy=-1;break;
		case -1:playerSprite=imgPlayerALeft;slideDx=-1;slideDy=0;break;
		case -12:playerSprite=imgPlayerALeftUp;	slideDx=-1;	slideDy=-1;break;
		case -11:playerSprite=imgPlayerAUp;	slideDx=0;	slideDy=-1;break;
		case 10:playerSprite=imgPlayerALeftDown;	slideDx=-1;	slideDy=1;break;
		case 11:playerSprite=imgPlayerADown;	slideDx=0;	slideDy=1;break;
		case 12:playerSprite=imgPlayerARightDown;	slideDx=1;	slideDy=1;break;
		case 1:playerSprite=imgPlayerARight;	slideDx=1;	slideDy=0;break;
		}
	}

	/**
	 * cursorX and cursorY must already hold the cursor's screen position; the cursor moves 16
	 * pixels in two frames before cursorCell takes the step.
	 */
	public void movePiece(){
		setDirection();
		for(byte i=8;i<=16;i+=8){
				fillColorRect(graphics, 0,0,0x000000, 176, 220);
				drawClipped(graphics,0,0, sceneBuffer,0,0, SCREEN_W,SCREEN_H,0);
				drawPieces(1);
			switch(facing){
				case 1:graphics.drawImage(shadowRight,cursorX+(i-10)*slideDx,cursorY+(i-10)*slideDy,3);break;
				case -1:graphics.drawImage(shadowLeft,cursorX+(i-10)*slideDx,cursorY+(i-10)*slideDy,3);break;
				case -11:graphics.drawImage(shadowUp,cursorX+(i-10)*slideDx,cursorY+(i-10)*slideDy,3);break;
				case 11:graphics.drawImage(shadowDown,cursorX+(i-10)*slideDx,cursorY+(i-10)*slideDy,3);break;
				case 10:graphics.drawImage(shadowLeftDown,cursorX+(i-7)*slideDx,cursorY+(i-7)*slideDy,3);break;
				case -12:graphics.drawImage(shadowLeftUp,cursorX+(i-7)*slideDx,cursorY+(i-7)*slideDy,3);break;
				case -10:graphics.drawImage(shadowRightUp,cursorX+(i-7)*slideDx,cursorY+(i-7)*slideDy,3);break;
				case 12:graphics.drawImage(shadowRightDown,cursorX+(i-7)*slideDx,cursorY+(i-7)*slideDy,3);break;
			}
			graphics.drawImage(playerSprite,cursorX+i*slideDx,cursorY+i*slideDy,3);
			drawStatusBar();
		}
		cursorCell += facing;
		needsRedraw=true;
		snapCursor=true;
		// Landing on a nonzero cell gives state 5, otherwise 4; cell 120 on stages 17, 27 and 37
		// also gives 4 whatever the board holds there.
		nextState=(board[cursorCell]!=0 && ((stage!=27 && stage!=17 && stage!=37)||cursorCell!=120))?(byte)5:(byte)4;
	}

	public void animateSlide(){
		setDirection();
		for(byte i=8;i<=16;i+=8){
			fillColorRect(graphics, 0,0,0x000000, 176, 220);
			drawClipped(graphics,0,0, sceneBuffer,0,0, SCREEN_W,SCREEN_H,0);
			// Draws only background and cursor, without pieces or status bar.
			graphics.drawImage(playerSprite,cursorX+i*slideDx,cursorY+i*slideDy,3);
		}
		snapCursor=true;
	}

	//根据光标所在格设定地图原点偏移和所在区域
	public void initPosition(){
		// Columns 7-10 are zone 1, 4-6 zone 2, 0-3 zone 3; zone 2 keeps the previous homeX.
		if((cursorCell%11)>=7){
			mapOriginX=0;
		homeX=169;
				colZone=1;
		}else if((cursorCell%11)<7 && (cursorCell%11)>3){
			mapOriginX=0;
					colZone=2;
		}else if((cursorCell%11)<=3){
			mapOriginX=0;
		homeX=8;
				colZone=3;
		}
		// Rows 7 and up shift the map 44 pixels up, rows 4-6 by 22; homeY for the middle rows is
		// mapOriginY-7, that is -29.
		if((cursorCell/11)>=7){
			mapOriginY=-44;
				homeY=213;
			rowZone=1;
		}else if((cursorCell/11)<7 && (cursorCell/11)>3){
			mapOriginY=-22;
			homeY=(short)(mapOriginY-7);
		rowZone=2;
		}else if((cursorCell/11)<=3){
			mapOriginY=0;
			homeY=8;
				rowZone=3;
		}
	}
 
	/**
	 * Repaints only when needsRedraw is set and clears it afterwards, so each help page is drawn
	 * once per change. menuCursor values 0..3 share one layout, and 4..9 each have their own.
	 */
	public void drawHelpScreen() {
		if (this.needsRedraw) {
			this.fillColorRect(this.graphics, 0, 0, 0, SCREEN_W, SCREEN_H);
			graphics.drawImage(helpTextImage, 28, 35, 0 | 2 | 4);
			this.graphics.setColor(0xffffff);
			this.graphics.drawLine(28, 50, 148, 50);
			if (menuCursor >= 0 && menuCursor < 4) {
				loadDataFile("help" + menuCursor);
				this.graphics.setColor(0xff0000);
				this.graphics.drawString(textLines[0], 28, 75, 0 | 4
						| 32);
				this.graphics.setColor(0xffffff);
				byte i;
				for (i = 1; i < 6; i++)
					this.graphics.drawString(textLines[i], 24, 98 + (i - 1)
							* 18, 0 | 4 | 32);
			} else if (menuCursor == 4) {
				loadDataFile("help4");
				this.graphics.setColor(0xff0000);
				this.graphics.drawString(textLines[0], 28, 75, 0 | 4
						| 32);
				this.graphics.setColor(0xffffff);
				this.graphics.drawImage(itemImages[0], 13, 100, 0 | 4
						| 32);
				this.graphics.drawImage(itemImages[1], 13, 145, 0 | 4
						| 32);
				this.graphics.setColor(0xffdb55);
				// The first characters of each labelled line are drawn in the highlight colour,
				// and the remainder is drawn in white to the right. The split lengths must match
				// the text in the data file.
				this.graphics.drawString(textLines[1].substring(0, 4), 48, 95,
						0 | 4 | 32);
				this.graphics.drawString(textLines[3].substring(0, 3), 48, 136,
						0 | 4 | 32);
				this.graphics.setColor(0xffffff);
				this.graphics.drawString(textLines[1].substring(4), 113, 95,
						0 | 4 | 32);
				this.graphics.drawString(textLines[2], 38, 115, 0 | 4
						| 32);
				this.graphics.drawString(textLines[3].substring(3), 98, 136,
						0 | 4 | 32);
				this.graphics.drawString(textLines[4], 38, 156, 0 | 4
						| 32);
			} else if (menuCursor == 5) {
				loadDataFile("help5");
				this.graphics.setColor(0xff0000);
				this.graphics.drawString(textLines[0], 28, 75, 0 | 4
						| 32);
				this.graphics.setColor(0xffffff);
				this.graphics.drawImage(itemImages[4], 13, 100, 0 | 4
						| 32);
				this.graphics.drawImage(itemImages[5], 13, 145, 0 | 4
						| 32);
				this.graphics.drawImage(sharedImage4, 13, 175, 0 | 4 | 32);
				this.graphics.setColor(0xffdb55);
				this.graphics.drawString(textLines[1].substring(0, 4), 48, 95,
						0 | 4 | 32);
				this.graphics.drawString(textLines[3].substring(0, 3), 48, 136,
						0 | 4 | 32);
				this.graphics.drawString(textLines[5].substring(0, 5), 48, 176,
						0 | 4 | 32);
				this.graphics.setColor(0xffffff);
				this.graphics.drawString(textLines[1].substring(4), 103, 95,
						0 | 4 | 32);
				this.graphics.drawString(textLines[2], 38, 115, 0 | 4
						| 32);
				this.graphics.drawString(textLines[3].substring(3), 93, 135,
						0 | 4 | 32);
				this.graphics.drawString(textLines[4], 38, 155, 0 | 4
						| 32);
				this.graphics.drawString(textLines[5].substring(5), 113, 176,
						0 | 4 | 32);
			} else if (menuCursor == 6) {
				// Cursor 6 shows help7 and cursor 7 shows help6.
				loadDataFile("help7");
				this.graphics.setColor(0xff0000);
				this.graphics.drawString(textLines[0], 28, 75, 0 | 4
						| 32);
				this.graphics.setColor(0xffffff);
				this.graphics.drawImage(itemImages[2], 13, 100, 0 | 4
						| 32);
				this.graphics.drawImage(itemImages[3], 13, 145, 0 | 4
						| 32);
				this.graphics.setColor(0xffdb55);
				this.graphics.drawString(textLines[1].substring(0, 3), 48, 95,
						0 | 4 | 32);
				this.graphics.drawString(textLines[3].substring(0, 3), 48, 136,
						0 | 4 | 32);
				this.graphics.setColor(0xffffff);
				this.graphics.drawString(textLines[1].substring(3), 93, 95,
						0 | 4 | 32);
				this.graphics.drawString(textLines[2], 38, 115, 0 | 4
						| 32);
				this.graphics.drawString(textLines[3].substring(3), 93, 135,
						0 | 4 | 32);
				this.graphics.drawString(textLines[4], 38, 155, 0 | 4
						| 32);
				this.graphics.drawString(textLines[5], 38, 175, 0 | 4
						| 32);
			} else if (menuCursor == 7) {
				loadDataFile("help6");
				this.graphics.setColor(0xff0000);
				this.graphics.drawString(textLines[0], 28, 74, 0 | 4
						| 32);
				this.graphics.setColor(0xffffff);
				for (byte i = 1; i < 7; i++) {
					if (i == 6)
						this.graphics.setColor(0xff0000);
					this.graphics.drawString(textLines[i], 25, 90 + (i - 1)
							* 17, 0 | 4 | 32);
				}
			} else if (menuCursor == 8) {
				if (aboutImage == null)
					aboutImage = loadImage("/img1/about.png"); // 加载游戏信试图片
				this.graphics.setClip(25, 62, 126, 72);
				if (aboutImage != null) {
					this.graphics.drawImage(aboutImage, 25, 62, 4 | 16);
				}

				// Restores the full-screen clip; without it the footer images and buttons drawn
				// below would be cut off.
				this.graphics.setClip(0, 0, SCREEN_W, SCREEN_H);
			} else if (menuCursor == 9) {
				if (aboutImage == null)
					aboutImage = loadImage("/img1/about.png"); // 加载游戏信试图片
				// The image is drawn 10 pixels above the top of the screen, so the 70-pixel window
				// at y=62 shows image rows 72..141, the part just below what cursor 8 shows.
				this.graphics.setClip(25, 62, 126, 70);
				if (aboutImage != null) {
					this.graphics.drawImage(aboutImage, 25, -10, 4 | 16);
				}

				this.graphics.setClip(0, 0, SCREEN_W, SCREEN_H);
			}
			this.graphics.drawImage(sharedImage3, 28, 178, 4 | 16);
			this.graphics.drawImage(sharedImage2, 148, 178, 0 | 8 | 16);
			this.drawButtons(false);
			this.needsRedraw = false;
			System.gc();
		}
	}

	/**
	 * The highlighted entry is red: the first entry when menuCursor is 0, otherwise the second.
	 * The strings are dropped again after painting.
	 */
	public void drawHelpChooser() {
		if (this.needsRedraw) {
			textLine1 = "\u8bf7\u9009\u62e9:";
			textLine2 = "\u65b0\u5175\u5fc5\u8bfb";
			caption = "\u5165\u95e8\u57f9\u8bad";
			this.fillColorRect(this.graphics, 0, 0, 0, SCREEN_W, SCREEN_H);
			graphics.drawImage(bigPlayer1, 108, 83, 0 | 2 | 4);
			this.drawWindow(this.graphics, 1, 4, 88, 92);
			this.graphics.setColor(0xffffff);
			this.graphics.drawString(textLine1, CENTER_W, 120, 1 | 32);
			if (menuCursor == 0) {
				graphics.setColor(0xff0000);
				graphics.drawString(textLine2, 40, 139, 0 | 4 | 32);
				graphics.setColor(0xffffff);
				graphics.drawString(caption, 40, 157, 0 | 4 | 32);
			} else {
				graphics.drawString(textLine2, 40, 139, 0 | 4 | 32);
				graphics.setColor(0xff0000);
				graphics.drawString(caption, 40, 157, 0 | 4 | 32);
			}
			this.drawButtons(true);
			this.needsRedraw = false;
			textLine1 = null;
			textLine2 = null;
			caption = null;
		}
	}

	/**
	 * The right label is anchored RIGHT|BOTTOM at x=171, so its width does not need to be known.
	 * The left label appears only when flag is set.
	 */
	void drawButtons(boolean showOk) {
		this.graphics.setColor(0xffffff);
		if (showOk) {
			this.graphics.drawString("\u786e\u5b9a", 5, 217, 0 | 4
					| 32);
		}
		this.graphics.drawString("\u8fd4\u56de", 171, 217,
				8 | 32);
	}

	/**
	 * snapCursor is a one-shot request to recompute the sprite origin from cursorCell.
	 */
	public void drawBoard() {
		if (snapCursor) {
			cursorX = cellToScreenX(cursorCell);
			cursorY = cellToScreenY(cursorCell);
			snapCursor = false;
		}
		fillColorRect(graphics, 0, 0, 0, SCREEN_W, SCREEN_H);
		drawClipped(graphics, 0, 0, sceneBuffer, 0, 0, SCREEN_W, SCREEN_H, 0);
		if (finished) {
			// flashToggle flips every frame, so the corner blocks show on alternate frames.
			if (this.flashToggle) {
				graphics.drawImage(hole2Image, 8 + boardOffsetX, 8
						+ boardOffsetY, 0 | 2 | 1);
				graphics.drawImage(hole2Image, 8 + boardOffsetX, 158 + boardOffsetY,
						0 | 2 | 1);
				graphics.drawImage(hole2Image, 158 + boardOffsetX, 8 + boardOffsetY,
						0 | 2 | 1);
				graphics.drawImage(hole2Image, 158 + boardOffsetX, 158 + boardOffsetY,
						0 | 2 | 1);
				if (stage == 17 || stage == 27 || stage == 37)
					graphics.drawImage(imgFocus, 164, 162, 0 | 2 | 1);

				else
					graphics.drawImage(hole2Image, 158 + boardOffsetX, 158 + boardOffsetY,
							0 | 2 | 1);
				this.flashToggle = false;
			} else
				this.flashToggle = true;
		}
		// For these states the sprite is drawn without choosing a new image or bob, and no hit
		// check runs.
		if (this.nextState == 13 || this.nextState == 27
				|| this.nextState >= 38) {
			graphics.drawImage(playerSprite, cursorX, cursorY, 0 | 2 | 1); 
			drawPieces(1);
			drawStatusBar();
		} else if(this.nextState >= 9 && this.nextState <= 11){
			graphics.drawImage(playerSprite, cursorX, cursorY + (bobOffset), 0
					| 2 | 1);

			drawPieces(0);
			drawStatusBar();
		} else {
			// The facing values are the board neighbour offsets. A value not listed leaves
			// playerSprite as it was.
			switch (facing) {
			case 12:
				playerSprite = (bobOffset == 0) ? imgPlayerBRightDown
						: imgPlayerARightDown;

				break;
			case 11:
				playerSprite = (bobOffset == 0) ? imgPlayerBDown : imgPlayerADown;
				break;
			case 10:
				playerSprite = (bobOffset == 0) ? imgPlayerBLeftDown
						: imgPlayerALeftDown; 

				break;
			case 1:
				playerSprite = (bobOffset == 0) ? imgPlayerBRight : imgPlayerARight;
				break;
			case -10:
				playerSprite = (bobOffset == 0) ? imgPlayerBRightUp
						: imgPlayerARightUp;

				break;
			case -11:
				playerSprite = (bobOffset == 0) ? imgPlayerBUp : imgPlayerAUp;

				break;
			case -12:
				playerSprite = (bobOffset == 0) ? imgPlayerBLeftUp
						: imgPlayerALeftUp;
				break;
			case -1:
				playerSprite = (bobOffset == 0) ? imgPlayerBLeft : imgPlayerALeft;
				break;
			}
			// The sprite above was picked with the previous bobOffset, and the new 0 or 1 only
			// shifts the draw by a pixel. abs(nextInt() % 2) can only be 0 or 1.
			bobOffset = (byte) Math.abs(random.nextInt() % 2);
			graphics.drawImage(playerSprite, cursorX, cursorY + (bobOffset), 0
					| 2 | 1);
			drawPieces(0);
			if (nextState == 2)
				graphics.drawImage(imgFocus, cursorX + 1, cursorY
						- (bobOffset * 3 + 14), 0 | 2 | 1);
			drawStatusBar();
			applyPickup();
		}

	}

	public void applyPickup() {
		// Clearing bonusShown makes the pickup apply once per match. Kinds 0..5 raise that ammo
		// count up to a cap of 9, and kind 6 adds 300 to the score.
		if (targetCell == cursorCell && bonusShown && bonusActive) {
			if(soundOn == 1)
				this.pendingSound = 7;
			bonusShown = false;

			if (this.itemKind < 6)
				ammo[this.itemKind] = ammo[this.itemKind] < 9 ? ++ammo[this.itemKind]
						: ammo[this.itemKind];

			else if(this.itemKind==6)
				score = score + 300;

			graphics.drawImage(itemTextImage, cursorX + 15,
					cursorY - 15, 0 | 2 | 1);
		}

	}

	public void drawStaticScene() {

		fillColorRect(graphics, 0, 0, 0, SCREEN_W, SCREEN_H);
		drawClipped(graphics, 0, 0, sceneBuffer, 0, 0, SCREEN_W, SCREEN_H, 0);
		drawPieces(1);
		drawStatusBar();

	}

	public void drawSceneWithNeighbors() {
		if (snapCursor) {
			cursorX = cellToScreenX(cursorCell); 
			cursorY = cellToScreenY(cursorCell);
			switch (facing) {
			case 12:
				playerSprite = imgPlayerARightDown;
				break;
			case -12:
				playerSprite = imgPlayerALeftUp;
				break;
			case 11:
				playerSprite = imgPlayerADown;
				break;
			case -11:
				playerSprite = imgPlayerAUp;
				break;
			case 10:
				playerSprite = imgPlayerALeftDown;
				break;
			case -10:
				playerSprite = imgPlayerARightUp;
				break;
			case 1:
				playerSprite = imgPlayerARight;
				break;
			case -1:
				playerSprite = imgPlayerALeft;
				break;
			}
			snapCursor = false; 
		}
		fillColorRect(graphics, 0, 0, 0, SCREEN_W, SCREEN_H);
		drawClipped(graphics, 0, 0, sceneBuffer, 0, 0, SCREEN_W, SCREEN_H, 0);
		if (finished) {
			if (this.flashToggle) {
				graphics.drawImage(hole2Image, 8 + boardOffsetX, 8
						+ boardOffsetY, 0 | 2 | 1);
				graphics.drawImage(hole2Image, 8 + boardOffsetX, 158 + boardOffsetY,
						0 | 2 | 1);
				graphics.drawImage(hole2Image, 158 + boardOffsetX, 8 + boardOffsetY,
						0 | 2 | 1);
				graphics.drawImage(hole2Image, 158 + boardOffsetX, 158 + boardOffsetY,
						0 | 2 | 1);
				this.flashToggle = false;
			} else
				this.flashToggle = true;
		}
		// Indexes all eight neighbours with no bounds check, so cursorCell must be at least 12 and
		// cursorCell + 12 must stay inside board. An arrow appears only toward a neighbour below
		// 0x28. An offset of -12 is up-left and -10 is up-right.
		if (helpMode == 2 && menuCursor == 3) {
			if (board[cursorCell - 11] < 0x28)
				graphics.drawImage(arrowUpImage, cursorX,
						cursorY - 15,
						0 | 2 | 1);
			if (board[cursorCell + 11] < 0x28)
				graphics.drawImage(arrowDownImage, cursorX,
						cursorY + 15,
						0 | 2 | 1);
			if (board[cursorCell - 1] < 0x28)
				graphics.drawImage(arrowLeftImage,
						cursorX - 15,
						cursorY, 0 | 2 | 1);
			if (board[cursorCell + 1] < 0x28)
				graphics.drawImage(arrowRightImage, cursorX + 15,
						cursorY, 0 | 2 | 1);
			if (board[cursorCell - 12] < 0x28)
				graphics.drawImage(arrowUpLeftImage,
						cursorX - 15,
						cursorY - 15,
						0 | 2 | 1);
			if (board[cursorCell + 12] < 0x28)
				graphics.drawImage(arrowDownRightImage,
						cursorX + 15,
						cursorY + 15,
						0 | 2 | 1);
			if (board[cursorCell - 10] < 0x28)
				graphics.drawImage(arrowUpRightImage,
						cursorX + 15,
						cursorY - 15,
						0 | 2 | 1);
			if (board[cursorCell + 10] < 0x28)
				graphics.drawImage(arrowDownLeftImage,
						cursorX - 15,
						cursorY + 15,
						0 | 2 | 1);
		} else if (helpMode == 2 && menuCursor == 7) {
			graphics.drawImage(sharedImage3, cursorX,
					cursorY, 0 | 2 | 1);
		} else if (helpMode == 2 && menuCursor == 14) {
			graphics.drawImage(enemy1Right,
					cursorX - 30,
					cursorY, 0 | 2 | 1);
			graphics.drawImage(enemy1Left,
					cursorX + 30, cursorY,
					0 | 2 | 1);
		} else if (helpMode == 2 && (menuCursor == 15 || menuCursor == 16)) {
			graphics.drawImage(enemy1Right,
					cursorX - 30,
					cursorY, 0 | 2 | 1);
			graphics.drawImage(enemy1Left,
					cursorX + 30, cursorY,
					0 | 2 | 1);
			graphics.drawImage(targetImage, cursorX - 30,
					cursorY, 0 | 2 | 1);
			graphics.drawImage(targetImage, cursorX + 30,
					cursorY, 0 | 2 | 1);
		} else if (helpMode == 2 && menuCursor == 21) {
			graphics.drawImage(arrowRightImage, cursorX + 15,
					cursorY, 0 | 2 | 1);
		} else if (helpMode == 2 && menuCursor == 26) {
			// step 7 shows the bonus marker, and from step 8 onward the hit effect is drawn at the
			// bonus position instead.
			if (animStep == 7) {
				graphics.drawImage(bonusImage, bonusX, bonusY, 0 | 2 | 1);
				graphics.drawImage(arrowLeftImage,
						cursorX - 15,
						cursorY, 0 | 2 | 1);
			}else if(animStep >= 8){
				graphics.drawImage(itemTextImage, bonusX + 15,
						bonusY - 20,
						0 | 2 | 1);
			}
		}
		graphics.drawImage(playerSprite, cursorX, cursorY + Math.abs(random.nextInt() % 2), 0 | 2 | 1);

	}
	public void drawBlinkFrame() {
		if (snapCursor) {
			cursorX = cellToScreenX(cursorCell);
			cursorY = cellToScreenY(cursorCell);
			snapCursor = false;
		}
		fillColorRect(graphics, 0, 0, 0, SCREEN_W, SCREEN_H);
		drawClipped(graphics, 0, 0, sceneBuffer, 0, 0, SCREEN_W, SCREEN_H, 0);
		if (this.flashToggle) {
			graphics.drawImage(hole2Image, 8 + boardOffsetX, 8
					+ boardOffsetY, 0 | 2 | 1);
			graphics.drawImage(hole2Image, 8 + boardOffsetX, 158 + boardOffsetY,
					0 | 2 | 1);
			graphics.drawImage(hole2Image, 158 + boardOffsetX, 8 + boardOffsetY,
					0 | 2 | 1);
			graphics.drawImage(hole2Image, 158 + boardOffsetX, 158 + boardOffsetY,
					0 | 2 | 1);
			this.flashToggle = false;
		} else
			this.flashToggle = true;
		// Drawing only on even animStep makes the sprite blink.
		if (this.blinkTick % 2 == 0)
			graphics.drawImage(playerSprite, cursorX, cursorY, 0 | 2 | 1);

		drawPieces(0);
		drawStatusBar();
	}

	/**
	 * blinkCount 0..7 walks the background offsets around a loop: (0,0), (0,-28), (0,-55),
	 * (-6,-55), (-11,-55), (-11,-28), (-11,0), (-6,0). rowZone follows the vertical offset (3 at
	 * 0, 2 at -28, 1 at -55), and colZone follows the horizontal one (3 at 0, 2 at -6, 1 at -11).
	 */
	public void animatePan() {

		switch (blinkCount) {
		case 0:
			this.frameDelay = 100;
			if (helpMode == 2 || resumeAfterBlink) {
				sharedImage4 = loadImage("/img3/txtMap.png");
				if(soundOn == 1 && phase ==2)
					this.pendingSound = 5;
			}
			drawClipped(graphics, 0, 0, sceneBuffer, 0, 0, SCREEN_W, SCREEN_H, 0);
			this.rowZone = 3;
			this.colZone = 3;
			break;
		case 1:
			drawClipped(graphics, 0, 0, sceneBuffer, 0, -28, 176, 220, 0);
			this.rowZone = 2;
			this.colZone = 3;
			break;
		case 2:
			drawClipped(graphics, 0, 0, sceneBuffer, 0, -55, 176, 220, 0);
			this.rowZone = 1;
			this.colZone = 3;
			break;
		case 3:
			drawClipped(graphics, 0, 0, sceneBuffer, -6, -55, 176, 220, 0);
			this.rowZone = 1;
			this.colZone = 2;
			break;
		case 4:
			drawClipped(graphics, 0, 0, sceneBuffer, -11, -55, 176, 220, 0);
			this.rowZone = 1;
			this.colZone = 1;
			break;
		case 5:
			drawClipped(graphics, 0, 0, sceneBuffer, -11, -28, 176, 220, 0);
			this.rowZone = 2;
			this.colZone = 1;
			break;
		case 6:
			drawClipped(graphics, 0, 0, sceneBuffer, -11, 0, 176, 220, 0);
			this.rowZone = 3;
			this.colZone = 1;
			break;
		case 7:
			drawClipped(graphics, 0, 0, sceneBuffer, -6, 0, 176, 220, 0);
			this.rowZone = 3;
			this.colZone = 2;
			break;
		}
		// Uses the evenly spaced raw mapping rather than cellToScreenX/Y.
		cursorX = cellToRawX(cursorCell);
		cursorY = cellToRawY(cursorCell);
		graphics.drawImage(playerSprite, cursorX, cursorY
				+ Math.abs(random.nextInt() % 2), 0 | 2 | 1);
		if (phase == 2)
			drawPieces(0);
		// In resumeAfterBlink the overlay shows only on odd steps, so it blinks. In helpMode 2 it is
		// always shown.
		if (helpMode == 2 || (resumeAfterBlink && blinkCount % 2 == 1))
			graphics.drawImage(sharedImage4, CENTER_W, 90, 0 | 2 | 1);

		if (this.flashToggle) {
			graphics.drawImage(hole2Image, 8 + boardOffsetX, 8
					+ boardOffsetY, 0 | 2 | 1);
			graphics.drawImage(hole2Image, 8 + boardOffsetX, 158 + boardOffsetY,
					0 | 2 | 1);
			graphics.drawImage(hole2Image, 158 + boardOffsetX, 8 + boardOffsetY,
					0 | 2 | 1);
			graphics.drawImage(hole2Image, 158 + boardOffsetX, 158 + boardOffsetY,
					0 | 2 | 1);
			this.flashToggle = false;
		} else
			flashToggle = true;
	}

	/**
	 * Moves the hole to the opposite half of the board. A cell at or below 60 jumps to 77..119
	 * (rows 7..10), and any other cell jumps to 1..43 (rows 0..3). The loop keeps drawing until
	 * the cell is nonzero, below 0x28, and all eight neighbours are below 0x28.
	 */
	public void pickRandomHole() {
		if (cursorCell <= 60) {
			cursorCell = (byte) (Math.abs(random.nextInt() % 43) + 77);
			// In the lower band only the + offsets can reach past 119, so only they are bounded.
			// In the upper band only the - offsets can drop to 0 or below.
			while (board[cursorCell] == 0
					|| board[cursorCell] >= 0x28
					|| (cursorCell + 1 < 120 && board[cursorCell + 1] >= 0x28)
					|| board[cursorCell - 1] >= 0x28
					|| (cursorCell + 11 < 120 && board[cursorCell + 11] >= 0x28)
					|| board[cursorCell - 11] >= 0x28
					|| (cursorCell + 10 < 120 && board[cursorCell + 10] >= 0x28)
					|| board[cursorCell - 10] >= 0x28
					|| (cursorCell + 12 < 120 && board[cursorCell + 12] >= 0x28)
					|| board[cursorCell - 12] >= 0x28)
				cursorCell = (byte) (Math.abs(random.nextInt() % 43) + 77);
		} else {
			cursorCell = (byte) (Math.abs(random.nextInt() % 43) + 1);
			while (board[cursorCell] == 0 
					|| board[cursorCell] >= 0x28
					|| board[cursorCell + 1] >= 0x28
					|| (cursorCell - 1 > 0 && board[cursorCell - 1] >= 0x28)
					|| board[cursorCell + 11] >= 0x28
					|| (cursorCell - 11 > 0 && board[cursorCell - 11] >= 0x28)
					|| board[cursorCell + 10] >= 0x28
					|| (cursorCell - 10 > 0 && board[cursorCell - 10] >= 0x28)
					|| board[cursorCell + 12] >= 0x28
					|| (cursorCell - 12 > 0 && board[cursorCell - 12] >= 0x28)) {
				cursorCell = (byte) (Math.abs(random.nextInt() % 43) + 1);
			}
		}

	}

	/**
	 * Each call runs one step and advances animFrame. Step 0 loads the hole images once, steps 1
	 * and 3 run the eight-frame hole sequence, and step 2 moves the hole. Values above 3 draw
	 * nothing.
	 */
	public void playTeleport() {
		switch (animFrame) {
		case 0:
			if (bigHoleImage1 == null)
				bigHoleImage1 = loadImage("/img4/bigHoll1.png"); // 加载大洞数据
			if (bigHoll2 == null)
				bigHoll2 = loadImage("/img4/bigHoll2.png");

			if (bigHoleImage3 == null)
				bigHoleImage3 = loadImage("/img4/bigHoll3.png");

			if (this.phase == 2) {
				drawStaticScene();
				cursorX = cellToScreenX(cursorCell);
				cursorY = cellToScreenY(cursorCell);
			} else if (this.phase == 3)
				drawSceneWithNeighbors();
			break;
		case 1:
			for (byte i = 0; i < 8; i++) {
				if (this.phase == 2)
					drawStaticScene();
				else if (this.phase == 3)
					drawSceneWithNeighbors();
				switch (i) {
				case 0:
					graphics.drawImage(imgPlayerAUp, cursorX, cursorY, 0 | 2 | 1);
					graphics.drawImage(bigHoleImage1, cursorX, cursorY, 0 | 2
							| 1);
					break;
				case 1:
					graphics
							.drawImage(imgPlayerARightUp, cursorX, cursorY, 0 | 2 | 1);
					graphics.drawImage(bigHoll2, cursorX, cursorY - 3, 0 | 2
							| 1);
					break;
				case 2:
					graphics.drawImage(imgPlayerARight, cursorX, cursorY - 3, 0
							| 2 | 1);
					graphics.drawImage(bigHoleImage3, cursorX, cursorY - 5, 0
							| 2 | 1);
					break;
				case 3:
					graphics.drawImage(imgPlayerARightDown, cursorX, cursorY
							- 3, 0 | 2 | 1);
					graphics.drawImage(bigHoleImage1, cursorX, cursorY, 0 | 2
							| 1);
					break;
				case 4:
					graphics.drawImage(imgPlayerADown, cursorX, cursorY - 3, 0
							| 2 | 1);
					graphics.drawImage(bigHoll2, cursorX, cursorY - 3, 0 | 2
							| 1);
					break;
				case 5:
					graphics.drawImage(imgPlayerALeftDown, cursorX, cursorY - 5,
							0 | 2 | 1);
					graphics.drawImage(bigHoleImage3, cursorX, cursorY - 5, 0
							| 2 | 1);
					break;
				case 6:
					graphics.drawImage(imgPlayerALeft, cursorX, cursorY - 5, 0
							| 2 | 1);
					graphics.drawImage(bigHoleImage1, cursorX, cursorY, 0 | 2
							| 1);
					break;
				case 7:
					graphics
							.drawImage(imgPlayerALeftUp, cursorX, cursorY - 5, 0
									| 2 | 1);
					graphics.drawImage(bigHoll2, cursorX, cursorY - 5, 0 | 2
							| 1);
					break;
				}
			}

			break;
		case 2:
			// In stages 17, 27 and 37, a cursor at cell 120 stays there instead of being moved.
			// 120 still fits in a byte.
			if((stage == 27||stage == 17||stage==37)&& cursorCell == 120)
				cursorCell = 120;
			else
			pickRandomHole();

			cursorX = cellToScreenX(cursorCell);
			cursorY = cellToScreenY(cursorCell);
			initPosition();

			break;
		case 3:
			for (byte i = 0; i < 8; i++) {
				if (this.phase == 2)
					drawStaticScene();
				else if (this.phase == 3)
					drawSceneWithNeighbors();
				switch (i) {
				case 0:
					graphics.drawImage(imgPlayerAUp, cursorX, cursorY, 0 | 2 | 1);
					graphics.drawImage(bigHoleImage1, cursorX, cursorY, 0 | 2
							| 1);
					break;
				case 1:
					graphics
							.drawImage(imgPlayerARightUp, cursorX, cursorY, 0 | 2 | 1);
					graphics.drawImage(bigHoll2, cursorX, cursorY - 3, 0 | 2
							| 1);
					break;
				case 2:
					graphics.drawImage(imgPlayerARight, cursorX, cursorY - 3, 0
							| 2 | 1);
					graphics.drawImage(bigHoleImage3, cursorX, cursorY - 5, 0
							| 2 | 1);
					break;
				case 3:
					graphics.drawImage(imgPlayerARightDown, cursorX, cursorY
							- 3, 0 | 2 | 1);
					graphics.drawImage(bigHoleImage1, cursorX, cursorY, 0 | 2
							| 1);
					break;
				case 4:
					graphics.drawImage(imgPlayerADown, cursorX, cursorY - 3, 0
							| 2 | 1);
					graphics.drawImage(bigHoll2, cursorX, cursorY - 3, 0 | 2
							| 1);
					break;
				case 5:
					graphics.drawImage(imgPlayerALeftDown, cursorX, cursorY - 5,
							0 | 2 | 1);
					graphics.drawImage(bigHoleImage3, cursorX, cursorY - 5, 0
							| 2 | 1);
					break;
				case 6:
					graphics.drawImage(imgPlayerALeft, cursorX, cursorY - 5, 0
							| 2 | 1);
					graphics.drawImage(bigHoleImage1, cursorX, cursorY, 0 | 2
							| 1);
					break;
				case 7:
					graphics
							.drawImage(imgPlayerALeftUp, cursorX, cursorY - 5, 0
									| 2 | 1);
					graphics.drawImage(bigHoll2, cursorX, cursorY - 5, 0 | 2
							| 1);
					break;
				}
			}
			break;
		}
		animFrame++;
	}

	/**
	 * Maps a cell index to the column centre on an evenly spaced 15-pixel grid. The +8 lands near
	 * the middle of a cell because sprites are drawn with HCENTER|VCENTER. For cell 25 (column 3):
	 * 5 + 45 + 8 = 58.
	 */
	public short cellToRawX(short col) {
		return (short) (5 + (short) (col % 11) * 15 + 8);
	}

	/**
	 * Maps a cell index to the row centre on the same grid, starting 27 pixels down. For cell 25
	 * (row 2): 27 + 30 + 8 = 65.
	 */
	public short cellToRawY(short row) {
		return (short) (27 + (short) (row / 11) * 15 + 8);
	}

	/**
	 * The argument is a cell index, not a column; the column is index % 11. Columns 0..3 match
	 * cellToRawX, column 5 sits at 88 (half of the 176-pixel width), and columns 7..10 are
	 * measured back from the right edge. For cell 10 (column 10): 176 - (5 + 1*15) + 8 = 164, one
	 * pixel right of cellToRawX's 163.
	 */
	public short cellToScreenX(short col) {
		col = (short) (col % 11);
		if (col < 4)
			col = (short) (5 + col * 15 + 8);
		else {
			if (col == 4)
				col = (short) (88 - (5 - col) * 15);
			else if (col == 5)
				col = 88;
			else if (col == 6)
				col = (short) (88 + (col - 5) * 15);
			else
				col = (short) (176 - (5 + (11 - col) * 15) + 8);
		}
		return col;
	}

	/**
	 * The argument is a cell index; the row is index / 11. Row 5 sits at 110 (half of the
	 * 220-pixel height), and rows 7..10 are measured back from the bottom. For cell 110 (row 10):
	 * 220 - (27 + 15) + 8 = 186, against 185 from cellToRawY.
	 */
	public short cellToScreenY(short row) {
		row = (short) (row / 11);
		if (row < 4)
			row = (short) (27 + row * 15 + 8);
		else {
			if (row == 4)
				row = (short) (110 - (5 - row) * 15);
			else if (row == 5)
				row = 110;
			else if (row == 6)
				row = (short) (110 + (row - 5) * 15);
			else
				row = (short) (220 - (27 + (11 - row) * 15) + 8);
		}
		return row;
	}

    // 按 menuCursor 逐步推进教程画面
    public void updateTutorial() {
        if (needsRedraw) {
            switch (menuCursor) {
                default:
                    break;
                case 0:
                    loadDataFile("tutor1");
                    loadStageImages(10);
                    textLine1 = textLines[0];
                    textLine2 = textLines[1];
                    drawScene(9);
                    break;

                case 1:
                    textLine1 = textLines[2];
                    textLine2 = textLines[3];
                    drawScene(9);
                    loadStageImages(11);
                    break;
                case 2:
                    movesUsed = 0;
                    textLine1 = textLines[4];
                    textLine2 = textLines[5];
                    drawScene(9);
                    snapCursor = true;
                    cursorCell = 38;
                    facing = -1;
                    playerSprite = imgPlayerALeft;
                    break;

                case 3:
                    textLine1 = textLines[6];
                    snapCursor = true;
                    drawSceneWithNeighbors();
                    drawScene(10);
                    break;

                case 11:
                    loadDataFile("tutor3");
                    textLine1 = textLines[0];
                    textLine2 = textLines[1];
                    drawScene(9);
                    needsRedraw = false;
                    break;
                case 17:
                    textLine1 = textLines[8];
                    textLine2 = textLines[9];
                    drawScene(9);
                    needsRedraw = false;
                    break;
                case 4:
                    loadDataFile("tutor2");
                    textLine1 = textLines[0];
                    textLine2 = textLines[1];
                    drawScene(9);
                    needsRedraw = false;
                    break;
                case 24:
                    loadDataFile("tutor4");
                    textLine1 = textLines[0];
                    textLine2 = textLines[1];
                    drawScene(9);
                    needsRedraw = false;
                    break;

                case 31:
                case 32:
                case 33:
                    animateSlide();
                    // After the slide finishes, the cursor moves one cell in facing. For
                    // example, with facing 11, cell 60 becomes 71.
                    cursorCell += facing;
                    // Each slide state returns to its prompt state until three moves are done. It
                    // then resets movesUsed and moves on: 31 goes to 4 and 32 goes to 22. State 33
                    // instead hands over to state 26 through animStep, which becomes 8 after two moves
                    // and 7 otherwise.
                    if (menuCursor == 31) {
                        menuCursor = (byte) (movesUsed == 3 ? 4 : 3);
                        movesUsed = movesUsed == 3 ? 0 : movesUsed;
                    } else if (menuCursor == 32) {
                        menuCursor = (byte) (movesUsed == 3 ? 22 : 21);
                        movesUsed = movesUsed == 3 ? 0 : movesUsed;
                    } else {
                        if (movesUsed == 2) {
                            animStep = 8;
                            movesUsed = 0;
                        } else {
                            animStep = 7;
                        }
                        menuCursor = 26;
                    }
                    break;

                case 5:
                    movesUsed = 0;
                    textLine1 = textLines[2];
                    textLine2 = textLines[3];
                    drawScene(9);
                    facing = 11;
                    snapCursor = true;
                    break;
                case 6:
                    textLine1 = textLines[4];
                    textLine2 = textLines[5];
                    drawScene(9);
                    needsRedraw = false;
                    break;

                case 7:
                    if (movesUsed < 3) {
                        drawSceneWithNeighbors();
                    } else {
                        movesUsed = 0;
                        menuCursor = 11;
                    }
                    break;

                case 8:
                    blinkCount = 0;
                    textLine1 = textLines[6];
                    textLine2 = textLines[7];
                    drawScene(9);
                    break;

                case 9:
                    textLine1 = textLines[8];
                    drawSceneWithNeighbors();
                    drawScene(10);
                    break;
                case 10:
                    // Eight pan frames, then the state releases sharedImage4 and moves on to state
                    // 11.
                    if (blinkCount < 8) {
                        animatePan();
                        blinkCount++;
                    } else {
                        blinkCount = 0;
                        this.sharedImage4 = null;
                        snapCursor = true;
                        menuCursor = 11;
                    }
                    break;

                case 12:
                    textLine1 = textLines[2];
                    textLine2 = textLines[3];
                    drawScene(9);
                    loadStageImages(12);
                    break;
                case 16:
                    // Ten frames, one per pass, indexed by movesUsed 0 to 9. Frame 0 raises a
                    // missile with offsets 10, 16, ..., 76, drawing it only while offset < 50,
                    // which is the first seven passes. Frame 1 drops two missiles 30 px either
                    // side of the origin. Frames 2 to 9 show the impact images.
                    if (movesUsed < 10) {
                        int offset;
                        switch (movesUsed) {
                            case 0:
                                for (offset = 10; offset <= 80; offset += 6) {
                                    drawSceneWithNeighbors();
                                    if (offset < 50) {
                                        // offset / 10 shifts x by 1 to 4 pixels as the missile
                                        // climbs.
                                        graphics.drawImage(this.imgMissile1Up, cursorX + offset / 10, cursorY - offset, 3);
                                    }
                                }
                                break;
                            case 1:
                                for (offset = 50; offset >= 10; offset -= 6) {
                                    drawSceneWithNeighbors();
                                    graphics.drawImage(this.imgMissile1Down, cursorX - 30 + offset / 10, cursorY - offset, 3);
                                    graphics.drawImage(this.imgMissile1Down, cursorX + 30 + offset / 10, cursorY - offset, 3);
                                }
                                break;
                            default:
                                drawSceneWithNeighbors();
                                if (movesUsed == 2) {
                                    graphics.drawImage(this.blastFrame1, cursorX - 30, cursorY, 3);
                                    graphics.drawImage(this.blastFrame1, cursorX + 30, cursorY, 3);
                                } else if (movesUsed == 3) {
                                    graphics.drawImage(this.blastFrame2, cursorX - 30, cursorY, 3);
                                    graphics.drawImage(this.blastFrame2, cursorX + 30, cursorY, 3);
                                } else if (movesUsed == 4) {
                                    graphics.drawImage(this.blastFrame3, cursorX - 30, cursorY, 3);
                                    graphics.drawImage(this.blastFrame3, cursorX + 30, cursorY, 3);
                                } else if (movesUsed == 5) {
                                    graphics.drawImage(this.blastFrame3, cursorX - 30, cursorY, 3);
                                    graphics.drawImage(this.blastFrame3, cursorX + 30, cursorY, 3);
                                } else if (movesUsed == 6 || movesUsed >= 8) {
                                    graphics.drawImage(this.hitMarkImg, cursorX - 30, cursorY, 3);
                                    graphics.drawImage(this.hitMarkImg, cursorX + 30, cursorY, 3);
                                }
                                break;
                        }

                        movesUsed++;
                    } else {
                        movesUsed = 0;
                        menuCursor = 17;
                    }
                    break;

                case 18:
                    textLine1 = textLines[10];
                    textLine2 = textLines[11];
                    drawScene(9);
                    needsRedraw = false;
                    break;
                case 19:
                    textLine1 = textLines[12];
                    textLine2 = textLines[13];
                    drawScene(9);
                    needsRedraw = false;
                    break;

                case 14:
                case 15:
                    textLine1 = menuCursor == 14 ? textLines[6] : textLines[7];
                    drawSceneWithNeighbors();
                    drawScene(10);
                    break;
                case 20:
                    textLine1 = textLines[14];
                    textLine2 = textLines[15];
                    playerSprite = this.imgPlayerARight;
                    cursorCell = 7;
                    snapCursor = true;
                    animFrame = 0;
                    finished = false;
                    drawScene(9);
                    break;
                case 21:
                    textLine1 = textLines[16];
                    drawSceneWithNeighbors();
                    drawScene(10);
                    break;
                case 23:
                    drawSceneWithNeighbors();
                    menuCursor = 24;
                    break;
                case 27:
                    animStep = 0;
                    textLine1 = textLines[6];
                    textLine2 = textLines[7];
                    drawScene(9);
                    needsRedraw = false;
                    break;

                case 25:
                    textLine1 = textLines[2];
                    textLine2 = textLines[3];
                    drawScene(9);
                    cursorCell = 71;
                    snapCursor = true;
                    animStep = 0;
                    playerSprite = imgPlayerALeft;
                    break;
                case 13:
                    textLine1 = textLines[4];
                    textLine2 = textLines[5];
                    cursorCell = 60;
                    snapCursor = true;
                    facing = 11;
                    drawScene(9);
                    break;
                case 28:
                    textLine1 = textLines[8];
                    drawScene(10);
                    break;
                case 30:
                    releaseStageImages(11);
                    helpMode = 0;
                    menuCursor = 0;
                    // Music is stopped only when soundOn is 1, which the sound screen shows as on.
                    if (soundOn == 1 && musicPlayer != null) {
                        stopMusic();
                    }
                    drawHelpChooser();
                    break;

                case 22:
                    // Four animation frames, then the hole images are released before moving to
                    // state 23.
                    if (animFrame < 4) {
                        playTeleport();
                    } else {
                        bigHoleImage1 = null;
                        bigHoll2 = null;
                        bigHoleImage3 = null;
                        finished = true;
                        animFrame = 0;
                        menuCursor = 23;
                    }
                    break;

                case 26:
                    // Steps 0 to 6 animate the move. Step 7 shows the prompt. Step 8 swaps the
                    // hole images for the item text once and moves to step 9. Step 9 draws the
                    // final prompt with the exit and next buttons and stops redrawing.
                    if (animStep < 7) {
                        finished = false;
                        this.playItemDrop();
                    } else if (animStep == 7) {
                        textLine1 = textLines[4];
                        drawSceneWithNeighbors();
                        drawScene(10);
                    } else if (animStep == 8) {
                        bigHoleImage1 = null;
                        bigHoll2 = null;
                        bigHoleImage3 = null;
                        bonusImage = null;
                        itemTextImage = loadImage("/img3/txtItem.png");
                        drawSceneWithNeighbors();
                        finished = true;
                        animStep = 9;
                    } else if (animStep == 9) {
                        textLine1 = textLines[5];
                        drawSceneWithNeighbors();
                        // Anchor 36 is BOTTOM|LEFT and anchor 40 is BOTTOM|RIGHT, so the two
                        // buttons sit in the bottom corners of the 176 x 220 screen.
                        graphics.drawImage(sharedImage1, 2, 144, 36);
                        graphics.drawImage(sharedImage2, 174, 144, 40);
                        drawScene(10);
                        needsRedraw = false;
                    }
                    break;
            }
            // After the switch, needsRedraw depends on the state the case left behind. The listed
            // states either set needsRedraw themselves or were just entered from a looping case
            // and must run on the next frame: 7 moves to 11 and 16 moves to 17 with the flag still
            // true. Every other state stays redrawn only if it is one of the animated states 3,
            // 21, 22, 26, 31 or 32.
            if (menuCursor != 4 && menuCursor != 7 && menuCursor != 10 && menuCursor != 11 && menuCursor != 16 && menuCursor != 17 && menuCursor != 23
                    && menuCursor != 24 && menuCursor != 27) {
                needsRedraw = menuCursor == 3 || menuCursor == 21 || menuCursor == 22 || menuCursor == 26 || menuCursor == 31 || menuCursor == 32;
            }

            System.gc();
        }
    }

    /**
     * Method takes care of loading the appropriate image from file, depending on the stage ID.
     **/
    public void loadStageImages(int imageSet) {
        // Any failed load ends the current case silently, and the images after it in that case
        // stay null. Cases that check for null first can be called again without reloading.
        try {
            switch (imageSet) {
                case 0:
                    if (this.imgMenuStart == null) {
                        this.imgMenuStart = loadImage("/img1/txtLoadGame.png");
                    }

                    if (this.helpTextImage == null) {
                        this.helpTextImage = loadImage("/img1/txtHelp.png");
                    }

                    if (this.configTextImage == null) {
                        this.configTextImage = loadImage("/img1/txtConfig.png");
                    }

                    if (this.imgMenuQuit == null) {
                        this.imgMenuQuit = loadImage("/img1/txtMain.png");
                    }
                    this.menuIndex = 0;
                    break;
                case 1:
                    this.menuCursor = 0;
                    break;

                case 2:
                    this.menuCursor = 0;
                    break;

                case 3:
                    this.menuCursor = 0;
                    break;
                case 5:
                    this.menuCursor = 0;
                    break;

                case 6:
                    this.sharedImage1 = loadImage("/img4/txtClsExit.png");
                    this.sharedImage2 = loadImage("/img4/next.png");
                    this.sharedImage3 = loadImage("/img4/pre.png");
                    this.sharedImage4 = loadImage("/img4/itemScore1.png");
                    if (this.itemImages[0] == null) {
                        this.itemImages[0] = loadImage("/img4/itemMissile.png");
                        this.itemImages[1] = loadImage("/img4/itemIce1.png");
                        this.itemImages[2] = loadImage("/img4/itemPump1_1.png");
                        this.itemImages[3] = loadImage("/img4/itemPump2_1.png");
                        this.itemImages[4] = loadImage("/img4/itemTeleport.png");
                        this.itemImages[5] = loadImage("/img4/itemBomb1.png");
                    }

                    if (this.scoreItemImage == null) {
                        this.scoreItemImage = loadImage("/img4/itemScore1.png");
                    }
                    break;
                case 9:
                    this.planetA = null;
                    this.planetB = null;
                    break;

                case 10:
                    if (this.holeImgA == null) {
                        this.holeImgA = loadImage("/img1/holl1.png");
                    }

                    if (this.hole2Image == null) {
                        this.hole2Image = loadImage("/img1/holl2.png");
                    }
                    // The board is drawn only after the floor and block tiles above are loaded.
                    prepareLevel(true);
                    if (this.captainBodyImage == null) {
                        this.captainBodyImage = loadImage("/img4/captainB.png");
                    }

                    if (this.captainHeadImage == null) {
                        this.captainHeadImage = loadImage("/img4/captainH.png");
                    }

                    // Here sharedImage2 and sharedImage1 hold the exit and next captions, which
                    // reverses their roles in imageSet 6.
                    this.sharedImage2 = loadImage("/img4/txtClsExit.png");
                    this.sharedImage1 = loadImage("/img4/txtNext.png");
                    break;

                case 11:
                    this.imgPlayerADown = loadImage("/img2/playerA_d.png");
                    this.imgPlayerAUp = loadImage("/img2/playerA_u.png");
                    this.imgPlayerARight = loadImage("/img2/playerA_r.png");
                    this.imgPlayerALeftDown = loadImage("/img2/playerA_ld.png");
                    this.imgPlayerARightDown = loadImage("/img2/playerA_rd.png");
                    this.imgPlayerARightUp = loadImage("/img2/playerA_ru.png");
                    this.imgPlayerALeftUp = loadImage("/img2/playerA_lu.png");
                    // A blank 17 x 17 image used as the initial playerSprite.
                    this.playerSprite = Image.createImage(17, 17);
                    // 方向图片
                    this.arrowRightImage = loadImage("/img1/arrow_r.png");
                    this.arrowLeftImage = loadImage("/img1/arrow_l.png");
                    this.arrowDownImage = loadImage("/img1/arrow_d.png");
                    this.arrowUpImage = loadImage("/img1/arrow_u.png");
                    this.arrowDownLeftImage = loadImage("/img1/arrow_ld.png");
                    this.arrowUpLeftImage = loadImage("/img1/arrow_lu.png");
                    this.arrowUpRightImage = loadImage("/img1/arrow_ru.png");
                    this.arrowDownRightImage = loadImage("/img1/arrow_rd.png");
                    this.sharedImage3 = loadImage("/img3/turnArr.png");
                    break;
                case 12:
                    if (this.enemy1Right == null) {
                        this.enemy1Right = loadImage("/img2/enemy1_r.png");
                    }

                    if (this.enemy1Left == null) {
                        this.enemy1Left = loadImage("/img2/enemy1_l.png");
                    }

                    if (this.blastFrame1 == null) {
                        this.blastFrame1 = loadImage("/img1/flame1.png");
                    }

                    if (this.blastFrame2 == null) {
                        this.blastFrame2 = loadImage("/img1/flame2.png");
                    }

                    if (this.blastFrame3 == null) {
                        this.blastFrame3 = loadImage("/img1/dust3.png");
                    }

                    if (this.itemBoxImage == null) {
                        this.itemBoxImage = loadImage("/img4/itemBox.png");
                    }

                    if (this.targetImage == null) {
                        this.targetImage = loadImage("/img1/shotTarget.png");
                    }

                    if (this.imgMissile1Up == null) {
                        this.imgMissile1Up = loadImage("/img4/missile1_u.png");
                    }

                    if (this.imgMissile1Down == null) {
                        this.imgMissile1Down = loadImage("/img4/missile1_d.png");
                    }

                    if (this.hitMarkImg == null) {
                        this.hitMarkImg = loadImage("/img1/skeleton.png");
                    }
                    break;
                case 13:
                    this.sharedImage1 = loadImage("/img3/txtYes2.png");
                    this.sharedImage2 = loadImage("/img3/txtNo1.png");
                    this.sharedImage3 = loadImage("/img3/txtYes1.png");
                    this.sharedImage4 = loadImage("/img3/txtNo2.png");
                    break;
            }
        } catch (Exception e) {
        }
    }

    public void releaseStageImages(int imageSet) {
        switch (imageSet) {
            case 0:
                this.imgWinTop2 = null;
                this.imgWinMid = null;
                this.imgWinBot = null;
                this.imgMenuStart = null;
                helpTextImage = null;
                configTextImage = null;
                imgMenuQuit = null;
                break;
            case 1:
                this.imgWinTop2 = null;
                this.imgWinMid = null;
                this.imgWinBot = null;
                break;

            case 2:
                this.bigPlayer1 = null;
                this.textLine1 = null;
                this.textLine2 = null;
                this.caption = null;
                this.bonusText = null;
                this.imgWinTop2 = null;
                this.imgWinMid = null;
                this.imgWinBot = null;
                break;

            case 3:
            case 4:
                this.imgWinTop2 = null;
                this.imgWinMid = null;
                this.imgWinBot = null;
                break;

            case 9:
                this.imgWinTop1 = null;
                this.imgWinMid = null;
                this.imgWinBot = null;
                break;
            case 10:
                this.itemImages[0] = null;
                this.itemImages[1] = null;
                this.itemImages[2] = null;
                this.itemImages[3] = null;
                this.itemImages[4] = null;
                this.itemImages[5] = null;
                this.scoreItemImage = null;
                this.sharedImage1 = null;
                this.sharedImage2 = null;
                this.sharedImage3 = null;
                this.sharedImage4 = null;
                break;

            case 11:
                this.captainBodyImage = null;
                this.captainHeadImage = null;
                this.playerSprite = null;
                this.imgPlayerADown = null;
                this.imgPlayerAUp = null;
                this.imgPlayerARight = null;
                this.imgPlayerALeftDown = null;
                this.imgPlayerARightDown = null;
                this.imgPlayerARightUp = null;
                this.imgPlayerALeftUp = null;
                this.holeImgA = null;
                this.hole2Image = null;
                this.enemy1Right = null;
                this.enemy1Left = null;
                this.arrowRightImage = null;
                this.arrowLeftImage = null;
                this.arrowDownImage = null;
                this.arrowUpImage = null;
                this.arrowDownLeftImage = null;
                this.arrowUpLeftImage = null;
                this.arrowUpRightImage = null;
                this.arrowDownRightImage = null;
                this.itemBoxImage = null;
                this.bonusImage = null;
                this.blastFrame1 = null;
                this.blastFrame2 = null;
                this.blastFrame3 = null;
                this.sharedImage1 = null;
                this.sharedImage2 = null;
                this.sharedImage3 = null;
                this.sharedImage4 = null;
                this.hitMarkImg = null;
                this.targetImage = null;
                this.imgMissile1Up = null;
                this.imgMissile1Down = null;
                this.itemTextImage = null;
                this.textLine1=null;
                this.textLine2=null;
                // nextInt() % 4 lies in -3 to 3, so abs plus 1 picks background 1 to 4.
                this.drawBackground(Math.abs(this.random.nextInt() % 4) + 1);
                if (this.bigPlanet == null) {
                    this.bigPlanet = this.loadImage("/img1/bigPlanet.png");
                }

                // bigPlanet is drawn into the buffer and then dropped, so only the buffered pixels
                // keep using memory.
                this.bufferGraphics.drawImage(this.bigPlanet, -5, 83, 3);
                this.drawWindow(this.bufferGraphics, 0, 1, 94, 63);
                this.bigPlanet = null;
                break;

            case 12:
                this.sharedImage1 = null;
                this.sharedImage2 = null;
                this.sharedImage3 = null;
                this.sharedImage4 = null;
                break;
        }
        // Runs after the references are cleared so the released images can be reclaimed before the
        // next imageSet loads.
        System.gc();
    }

    public void drawAbout() {
        if (this.needsRedraw) {
            graphics.setColor(0x000000);
            // Clears the full 176 x 220 screen. Anchor 3 is HCENTER|VCENTER, so (88, 110) centres
            // the image.
            graphics.fillRect(0, 0, SCREEN_W, SCREEN_H);

            // The about image is loaded once and kept across redraws.
            if (this.aboutImage == null) {
                this.aboutImage = this.loadImage("/img1/about.png");
            }

            if (this.aboutImage != null) {
                graphics.drawImage( this.aboutImage, CENTER_W, CENTER_H, 3);
            }

            this.needsRedraw = false;
            System.gc();
        }
    }

    public void drawSoundSettings() {
        if (this.needsRedraw) {
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, SCREEN_W, SCREEN_H);

            // Anchor 6 is LEFT|VCENTER. The strings below use TOP|HCENTER.
            graphics.drawImage( this.configTextImage, 28, 55, 6);
            graphics.setColor(0xffffff);
            graphics.drawLine(28, 70, 148, 70);
            graphics.setColor(0xffff00);
            graphics.drawString( "声 音", 48, 112, 16 | 1);
            graphics.setColor(0xffffff);

            // soundOn 1 shows sound as on, and any other value shows it as off.
            if ( this.soundOn == 1) {
                graphics.drawString( "开", 115, 112, 16 | 1);
            } else {
                graphics.drawString( "关", 115, 112, 16 | 1);
            }

            this.needsRedraw = false;
            System.gc();
        }
    }

    public void loadDataFile(String fileName) {
        parseMessages(readResourceText("/data/" + fileName));
    }

    public byte[] loadMap(int mapView, String map) {
        byte size;

        switch (mapView) {
            case 0:
            // Mode 0 maps hold 121 values. Every other mode reads 7.
            size = 121;
            break;
            default:
            size = 7;
        }

        return this.parseByteList(size, readResourceString("/map/" + map));
    }

    public String readResourceText(String fileName) {
        byte[] buffer = new byte[1024];
        String text = null;

        try {
            InputStream inputStream = this.getClass().getResourceAsStream(fileName + ".txt");
            // Reads a single block of at most 1024 bytes, so longer files are cut off. The unused
            // tail of the buffer stays zero.
            inputStream.read(buffer);
            text = new String(buffer,"UTF-8");
            inputStream.close();
            inputStream = null;
            buffer = null;
        } catch (Exception e) {
        }

        return text.trim();
    }

    public String readResourceString(String fileName) {
        String text = null;
        byte[] buffer = new byte[1024];

        try {
            InputStream inputStream = this.getClass().getResourceAsStream(fileName + ".txt");
            inputStream.read(buffer, 0, 1024);
            // Unlike readResourceText, this decodes with the platform default encoding, so map
            // files should stay plain ASCII digits and separators.
            text = new String(buffer);
            inputStream.close();
            inputStream = null;
            buffer = null;
        } catch (Exception e) {
        }

        return text.trim();
    }

    public void parseMessages(String messages) {
        // The first two characters must be a decimal number, or parseInt throws. For example,
        // "03..." gives lineCount 3.
        this.lineCount = Integer.parseInt(messages.substring(0, 2));
        int textCount = 0;
        this.scriptLength = messages.length();
        this.messageOffset = 2;

        int index;
        // Clears all 21 slots first, so lines from a previously loaded file cannot remain. The
        // array must hold at least 21 entries.
        for (index = 0; index < 21; ++index) {
            this.textLines[index] = null;
        }

        index = 0;

        while (index < this.scriptLength) {
            if (messages.charAt(index) == 10) {
                // Ends one text line at a newline (10). The substring stops at index - 1, so the
                // character just before each newline is dropped, which removes the CR of a CR LF
                // ending. The first line starts at offset 2, after the two-digit map number.
                this.textLines[textCount] = messages.substring(this.messageOffset, index - 1);
                ++textCount;
                this.messageOffset = index + 1;
            }

            // A '$' (36) ends the message list. The text since the last newline becomes the final
            // line. Without a '$', that trailing text is never stored.
            if (messages.charAt(index) == 36) {
                this.textLines[textCount] = messages.substring(this.messageOffset, index);
                return;
            }

            ++index;
        }
    }

    public byte[] parseByteList(int maxEntries, String map) {
        int end = 0;
        int count = 0;
        byte[] bytes = new byte[maxEntries];

        for (int start = 0; start < map.length(); ++start) {
            // Values are separated by '|' (124). A value is stored only when a '|' follows it. For
            // "3|12|" the result is {3, 12, 0, ...}, and slots that are not filled stay 0.
            // maxEntries must be at least the number of values.
            if (map.charAt(start) != 124) {
                ++end;

                for (; end < map.length(); ++end) {
                    if (map.charAt(end) == 124) {
                        bytes[count] = Byte.parseByte(map.substring(start, end));
                        ++count;
                        // Resumes scanning at the separator. With the outer ++start and the ++end
                        // above, start and end then point at the same next character.
                        start = end;
                        break;
                    }
                }
            }
        }

        return bytes;
    }

    public void loadOrSaveRecord(boolean load) {

        if (load) {
            this.loader.load();
        } else {
            this.loader.save();
        }
    }

    public void run() {
        // repaint followed by serviceRepaints makes paint finish before the next iteration, so at
        // most one frame is drawn per frameDelay milliseconds.
        while (!this.exitFlag) {
            playQueuedMusic();
            sleepFor(this.frameDelay);
            this.repaint();
            this.serviceRepaints();
        }

        // Reached only after exitFlag is set, and runs on this thread.
        this.midlet.destroyApp(false);
    }

    protected void sleepFor(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideNotify() {
        this.stopMusic();
        if (phase == 0) {
            // In the intro (phase 0), the pause screen appears only if introStep is past 8 and is
            // not 21. The intro then jumps to step 14.
            this.pauseScreen = (this.introStep <= 8 | this.introStep == 21) ? false : true;
            this.introStep = 14;
        } else {
            this.needsRedraw = true;
            this.pauseScreen = true;
            if (phase == 7) {
                // A dialog at state 0 in phase 7 is abandoned, and the game returns to the menu
                // (phase 1) with the cursor at the top.
                if (dialogState == 0) {
                    dialogState = 0;
                    phase = 1;
                    menuCursor = 0;
                }
            } else if (phase == 2 && nextState == 22) {
                nextState = this.savedSubMode;
            } else if (phase == 2 && nextState == 21) {
                nextState = 2;
            } else if (phase == 2 && nextState == 37) {
                nextState = 36;
            } else if (phase == 2 && nextState == 44) {
                animStep = 0;
            }
        }
    }

    /**
     * The usual paint method.  It first assigns an instance vatiable for global access. Afterwards checks
     * the game state and acts accordingly so that the appropriate screens are displayed.
     **/
    public void paint(Graphics g) {
        graphics = g;
        g = this.graphics;

        // The pause screen replaces all phase drawing. It also drops the menu overlay images, so
        // those are reloaded when the screen needs them again.
        if (pauseScreen) {
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, SCREEN_W, SCREEN_H);


            if (this.captainBodyImage == null) {
                this.captainBodyImage = this.loadImage("/img4/captainB.png");
            }

            this.graphics.drawImage(this.captainBodyImage, 116, 84, 3);
            this.drawWindow( this.graphics, 1, 1, 88, 92);
            this.graphics.setColor(0xffffff);
            this.graphics.drawString( "暂 停", CENTER_W, 120, 33);
            this.graphics.setColor(0xffffff);
            this.graphics.drawString("继 续", 35, 215, 8 | 32);
            this.imgWinTop2 = null;
            this.imgWinMid = null;
            this.imgWinBot = null;

        } else {
            switch ( this.phase) {
                case 0:
                    this.drawIntro();
                    break;
                case 1:
                    this.keyReady = true;
                    this.drawMenuItems();
                    break;
                case 2:
                    // Phase 2 draws nothing while nextState is 3.
                    if(this.nextState != 3){
                        this.updateState();
                    }
                    break;
                case 3:
                    if ( this.helpMode == 0) {
                        drawHelpChooser();
                    } else if ( this.helpMode == 1) {
                        this.drawHelpScreen();
                    } else {
                        this.updateTutorial();
                    }
                    this.keyReady = true;
                    break;
                case 4:
                    this.drawSoundSettings();
                    break;
                case 6:
                    this.drawAbout();
                    break;
                case 7:
                    this.advanceStory();
                    break;
                default:
                    break;
            }
        }
    }

	public void keyPressed(int key) {

		if (pauseScreen) {
			// While pauseScreen is set, every key except -6 is ignored.
			if (key == KEY_SOFT_LEFT) {
				pauseScreen = false;
				repaint();
			}
		} else
			switch (phase) {
			case 0:
				// The intro can be skipped only past step 8 and not at step 21. Skipping stops the
				// music and jumps to step 14.
				if (introStep > 8 && introStep != 21) {
					stopMusic();
					introStep = 14;
				}
				break;
			case 1:
				if (keyReady)
					handleMenuKey(key);
				break;
			case 2:
				if ((nextState == 2 || nextState == 10 || nextState == 9)
						&& keyReady)
					handleMoveKey(key);
				else if (nextState == 20 || nextState == 28 || nextState == 29
						|| nextState == 30)
					handleGameMenuKey(key);
				else if (nextState == 21)
					handlePauseKey(key);
				else if (nextState == 22) {
					if (keyReady
							&& (key == KEY_FIRE || key == KEY_SOFT_LEFT || key == KEY_NUM5)) {
						if (continueCount == 1) {
							captainDown = false;
							// stage % 10 == 1 holds for the first stage of each planet (1, 11, 21,
							// 31, 41).
							nextState = stage % 10 == 1 ? (byte) 33 : (byte) 1;
						} else if (continueCount < 1) {
							++continueCount;
							needsRedraw = true;
						}
					}
				} else if (nextState == 36 || nextState == 37)
					handleItemMenuKey(key);
				else if (nextState == 44) {
					if (animStep == 4)
						handleGameOverKey(key);
				} else if (nextState == 32) {
					if (key == KEY_SOFT_RIGHT)
						animStep = 8;
				} else if (nextState == 34) {
					if (key == KEY_SOFT_RIGHT)
						animStep = stage <= 41 ? (byte) 10 : (byte) 26;
				} else if (((nextState == 51 && animStep == 8)
						|| (nextState == 52 && animStep == 7))
						&& (key == KEY_FIRE || key == KEY_SOFT_LEFT || key == KEY_NUM5)) {
					animStep = 10;
				}
				break;
			case 3:
				if (keyReady) {
					handleHelpKey(key);
					// Clearing keyReady means this phase handles one key per press until keyReady is set
					// again.
					keyReady = false;
				}
				break;
			case 4:
				handleSettingsKey(key);
				break;
			case 6:
				handleInfoKey(key);
				break;
			case 7:
				if (keyReady) {
					handleStoryKey(key);
					keyReady = false;
				}
				break;
			}
	}

	public void handleMenuKey(int key) {
		needsRedraw = true;
		menuCursor = 1;
		switch (key) {
		case KEY_UP:
		case KEY_NUM2: // UP
			// Post-decrement makes the test see the old value, so 0 wraps to 5 and any other index
			// just drops by one; the menu has six entries, 0 to 5.
			menuIndex = ((menuIndex--) < 1 ? 5 : menuIndex);
			break;
		case KEY_DOWN:
		case KEY_NUM8: // Down
			// Same trick downward: only an old value of 5 wraps to 0, otherwise the index has
			// already gone up by one.
			menuIndex = (menuIndex++ > 4 ? 0 : menuIndex);
			break;
		case KEY_SOFT_LEFT:
		case KEY_FIRE:
			switch (menuIndex) {
			case 0:
				if (stage > 1) {
					releaseMenuImages();
					phase = 2;
					nextState = 0;
				} else {
					loadStageImages(9);
					menuCursor = 0;
					phase = 7;
					dialogState = 1;
				}
				needsRedraw = true;
				break;
			case 1:
				loadStageImages(9);
				menuCursor = 1;
				needsRedraw = true;
				phase = 7;
				dialogState = stage > 1 ? (byte) -1 : (byte) 1;
				break;
			case 2:
				phase = 3;
				menuCursor = 0;
				loadStageImages(8);
				loadImages(0);
				needsRedraw = true;
				helpMode = 0;
				break;
			case 3:
				phase = 4;
				loadStageImages(5);
				break;
			case 4:
				phase = 6;
				loadStageImages(8);
				break;
			case 5:
				exitFlag = true;
				break;
			}
			break;
		}
		// Images are loaded and released on menu changes, so a collection is requested after every
		// key.
		System.gc();
	}

	public void handleStoryKey(int key) {
		needsRedraw = true;
		if (dialogState == 0) // 'Yes/No' dialogue box
			switch (key) {
			case KEY_SOFT_RIGHT:
			case KEY_NUM2:
				releaseStageImages(9);
				dialogState = 0;
				phase = 1; // quay ve state = 1 : MENU
				menuCursor = 0;
				break;
			// 49 and 50 are the '1' and '2' key codes; '2' is handled above with -7 and leaves the
			// dialog.
			case KEY_NUM1:
				menuCursor = 0;
				dialogState = 1;
				break;
			case KEY_FIRE:
			case KEY_NUM5:
			case KEY_SOFT_LEFT:
				if (menuCursor == 0)
					dialogState = 1;
				else {
					releaseStageImages(9);
					dialogState = 0;
					phase = 1; // quay ve state = 1 : MENU
					menuCursor = 0;
				}
				break;
			case KEY_LEFT:
			case KEY_RIGHT:
				menuCursor = (byte) (menuCursor == 0 ? 1 : 0);
				break;
			}
		else if (dialogState >= 1 && dialogState < 26)
			if (key == KEY_FIRE || key == KEY_SOFT_LEFT || key == KEY_NUM5)
				++dialogState;
			else if (key == KEY_SOFT_RIGHT)
				if (dialogState < 5)
					dialogState = 5;
				else if (dialogState < 16)
					dialogState = 16;
				else if (dialogState < 25)
					dialogState = 25;
	}

	public void keyReleased(int key) {
		// Only the menu and submenu phases re-arm on release. Dialogs clear keyReady right after
		// handling a key instead.
		if (phase == 1 || phase == 3)
			keyReady = false;
	}

	public void handleMoveKey(int key) {
		switch (key) {

		case KEY_SOFT_RIGHT:
			// -7 toggles between states 2 and 23. From any other move state it returns to 2.
			if (nextState == 2) {
				needsRedraw = true;
				nextState = 23;
				break;
			}
			nextState = 2;
			break;
		case KEY_NUM3: // UPPER RIGHT
			// The board is 11 by 11, indexed row * 11 + col, so -10 is one row up and one column
			// right. A cell above 10 is not in the top row, and col 10 is excluded so the move
			// cannot wrap to the next row. Cells holding 40 or more are never entered.
			if (cursorCell > 10 && cursorCell % 11 != 10
					&& board[cursorCell - 10] < 40)
				if (nextState == 2 || (nextState == 10 && shotLinesHit != 0)) {
					nextState = 3;
					Thread.yield();
					facing = -10;
					movePiece();
				}
			break;
		case KEY_NUM1: // UPPER LEFT
			// Upper left is -12; column 0 is excluded so the step does not land at the end of the
			// previous row.
			if (cursorCell > 10 && cursorCell % 11 != 0
					&& board[cursorCell - 12] < 40)
				if (nextState == 2 || (nextState == 10 && shotLinesHit != 0)) {
					nextState = 3;
					Thread.yield();
					facing = -12;
					movePiece();
				}
			break;
		case KEY_NUM7: // LOWER LEFT
			// A cell below 110 is not in the bottom row, so +10 (down and left) stays on the
			// board.
			if (cursorCell < 110 && cursorCell % 11 != 0
					&& board[cursorCell + 10] < 40)
				if (nextState == 2 || (nextState == 10 && shotLinesHit != 0)) {
					nextState = 3;
					Thread.yield();
					facing = 10;
					movePiece();
				}
			break;
		case KEY_NUM9: // LOWER RIGHT
			if (cursorCell < 110 && cursorCell % 11 != 10
					&& board[cursorCell + 12] < 40)
				if (nextState == 2 || (nextState == 10 && shotLinesHit != 0)) {
					nextState = 3;
					Thread.yield();
					facing = 12;
					movePiece();
				}
			break;
		case KEY_DOWN: // Down
		case KEY_NUM8:
			if (cursorCell < 110 && board[cursorCell + 11] < 40) // legal move
				// condition
				if (nextState == 2 || (nextState == 10 && shotLinesHit != 0)) {
					nextState = 3;
					Thread.yield();
					facing = 11;
					movePiece();
				}
			break;
		case KEY_UP:
		case KEY_NUM2: // UP
			if (cursorCell > 10 && board[cursorCell - 11] < 40) // legal move
																// condition
				if (nextState == 2 || (nextState == 10 && shotLinesHit != 0)) {
					nextState = 3;
					Thread.yield();
					facing = -11;
					movePiece();
				}
			break;
		case KEY_LEFT:
		case KEY_NUM4:
			// A cell in column 0 (cursorCell % 11 == 0) has no left neighbour; without this check
			// -1 would reach column 10 of the row above.
			if (cursorCell % 11 != 0 && board[cursorCell - 1] < 40) // legal
																	// move
				if (nextState == 2 || (nextState == 10 && shotLinesHit != 0)) {
					nextState = 3;
					Thread.yield();
					facing = -1;
					movePiece();
				}
			break;
		case KEY_RIGHT:
		case KEY_NUM6: // Right
			if (cursorCell % 11 != 10 && board[cursorCell + 1] < 40) // legal
																		// move
				if (nextState == 2 || (nextState == 10 && shotLinesHit != 0)) {
					nextState = 3;
					Thread.yield();
					facing = 1;
					movePiece();
				}
			break;
		case KEY_FIRE:
		case KEY_NUM5: // Fire
			// Fire does nothing on stage 27, or on stage 4 until five moves are used.
			if (!(stage == 4 && movesUsed < 5) && stage != 27) {
				if (nextState == 10)
					nextState = shotLinesHit == 0 ? (byte) 2 : (byte) 11;
				else if (nextState == 2)
					nextState = 9;
				else if (nextState == 9 && shotLinesHit == 0) {
					finished = true;
					nextState = 2;
				}
			}
			break;
		case KEY_STAR:
			// '*' opens state 46 only past stage 20, never on stage 24, and only from state 2.
			if (stage > 20 && nextState == 2 && stage != 24)
				nextState = 46;
			break;
		case KEY_NUM0:
			if (stage != 14) {
				if (soundOn == 1) // Co am thanh thi moi ra play
					pendingSound = 5;
				itemMenuOpen = true;
				selectedItem = 0;
				nextState = 35;
			}
			break;
		case KEY_SOFT_LEFT:
		case KEY_POUND:
			if (nextState == 10 && shotLinesHit == 0)
				break;
			needsRedraw = true;
			nextState = 21;
			break;
		}
	}

	public void handleItemMenuKey(int key) {
		needsRedraw = true;
		if (nextState != 36) {
			if (key == KEY_FIRE || key == KEY_SOFT_LEFT) {
				drawStaticScene();
				nextState = 36;
			}
		} else
			switch (key) {
			case KEY_SOFT_RIGHT:
			case KEY_NUM0:
				selectedItem = 6;
				itemMenuOpen = false;
				nextState = 35;
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				// selectedItem picks one of six slots, 0 to 5, in ammo. An empty slot, or slot 1 while
				// freezeTurns is above 0, goes to state 37 instead of confirming.
				if (ammo[selectedItem] <= 0) {
					needsRedraw = true;
					nextState = 37;
					break;
				}
				if (freezeTurns > 0 && selectedItem == 1) {
					needsRedraw = true;
					nextState = 37;
					break;
				}
				itemMenuOpen = false;
				nextState = 35;
				break;
			case KEY_RIGHT:
			case KEY_NUM6:
				// Wraps the slot index within 0 to 5 so ammo[selectedItem] stays in range.
				selectedItem = ++selectedItem > 5 ? 0 : selectedItem;
				break;
			case KEY_LEFT:
			case KEY_NUM4:
				selectedItem = --selectedItem < 0 ? 5 : selectedItem;
				break;
			}
	}

	public void handleGameMenuKey(int key) {
		if (nextState == 20) {
			switch (key) {
			case KEY_SOFT_RIGHT:
			case KEY_STAR:
				nextState = 24;
				break;

			case KEY_UP:
			case KEY_NUM2:
				menuIndex = --menuIndex < 0 ? 3 : menuIndex;
				needsRedraw = true;
				break;

			case KEY_DOWN:
			case KEY_NUM8:
				menuIndex = ++menuIndex > 3 ? 0 : menuIndex;
				needsRedraw = true;
				break;

			case KEY_FIRE:
			case KEY_SOFT_LEFT:
			case KEY_NUM5:
				switch (menuIndex) {
				case 0:
					menuCursor = 0;
					nextState = 24;
					break;
				case 1:
					loadStageImages(6);
					menuCursor = 0;
					needsRedraw = true;
					nextState = 28;
					break;
				case 2:
					loadStageImages(2);
					menuCursor = 0;
					needsRedraw = true;
					nextState = 29;
					break;
				case 3:
					loadStageImages(3);
					menuCursor = 0;
					needsRedraw = true;
					nextState = 30;
					break;
				}

				if (soundOn == 1)
					pendingSound = 5;
				break;
			}
		} else if (nextState == 28) {
			switch (key) {

			case KEY_LEFT:
				// The cursor wraps within 0 to 9.
				menuCursor = --menuCursor < 0 ? 9 : menuCursor;
				break;

			case KEY_RIGHT:
				menuCursor = ++menuCursor > 9 ? 0 : menuCursor;
				break;

			case KEY_SOFT_RIGHT:
				if (soundOn == 1)
					pendingSound = 5;
				releaseStageImages(10);
				nextState = 20;
				break;
			}
			needsRedraw = true;
		} else if (nextState == 29) {
			switch (key) {

			case KEY_RIGHT:
			case KEY_LEFT:
			case KEY_NUM4:
			case KEY_NUM6:
				// Sideways keys toggle sound only on row 0.
				if (menuCursor == 0) {
					if (soundOn == 1)
						soundOn = 0;
					else
						soundOn = 1;
				}
				break;

			case KEY_SOFT_RIGHT:
			case KEY_FIRE:
			case KEY_SOFT_LEFT:
			case KEY_NUM5:
				// Leaving the sound screen calls loadOrSaveRecord(false) whatever mode was chosen.
				loadOrSaveRecord(false);
				nextState = 20;
				break;

			case KEY_DOWN:
			case KEY_NUM8:
				menuCursor = menuCursor == 0 ? (byte) 1 : (byte) 0;
				break;

			case KEY_UP:
			case KEY_NUM2:
				menuCursor = menuCursor == 0 ? (byte) 1 : (byte) 0;
				break;
			}
			needsRedraw = true;
		}
	}

	public void handlePauseKey(int key) {
		switch (key) {
		case KEY_POUND: // key #
		case KEY_SOFT_LEFT:
			needsRedraw = true;
			nextState = 2;
			break;
		}
	}

	public void handleHelpKey(int key) {
		if (helpMode == 0) {
			switch (key) {
			case KEY_UP:
			case KEY_DOWN:
			case KEY_NUM2:
			case KEY_NUM8:
				needsRedraw = true;
				menuCursor = (byte) (menuCursor == 0 ? 1 : 0);
				break;
			case KEY_SOFT_RIGHT: // BACK
				needsRedraw = true;
				releaseStageImages(2);
				loadMenu();
				phase = 1; // Back to MENU state
				helpMode = 0;
				break;
			case KEY_FIRE:
			case KEY_SOFT_LEFT:
			case KEY_NUM5: // OK
				needsRedraw = true;
				if (soundOn == 1) // Co am thanh thi moi ra play
					pendingSound = 8;
				if (menuCursor == 0) {
					loadStageImages(6);
					helpMode = 1;
					repaint();
					break;
				} else {
					menuCursor = 0;
					helpMode = 2;
				}
				break;
			}
		} else if (helpMode == 1) {
			switch (key) {
			case KEY_SOFT_RIGHT: // BACK
				releaseStageImages(10);
				helpMode = 0;
				menuCursor = 0;
				needsRedraw = true;
				break;
			case KEY_LEFT:
			case KEY_NUM4:
				needsRedraw = true;
				menuCursor = --menuCursor < 0 ? 9 : menuCursor;
				break;
			case KEY_RIGHT:
			case KEY_NUM6:
				needsRedraw = true;
				menuCursor = ++menuCursor > 9 ? 0 : menuCursor;
				break;
			}
		} else if (helpMode == 2) {
			needsRedraw = true;
			// In helpMode 2, menuCursor works as a step counter. These steps advance on OK, and -7
			// jumps to step 30. Step 26 only advances this way once animStep is 9.
			if ((menuCursor >= 0 && menuCursor < 3) || (menuCursor == 4)
					|| (menuCursor == 5) || (menuCursor == 6)
					|| (menuCursor == 8)
					|| (menuCursor >= 11 && menuCursor <= 15)
					|| (menuCursor >= 17 && menuCursor <= 20)
					|| (menuCursor == 24) || (menuCursor == 25)
					|| (menuCursor == 27)
					|| ((menuCursor == 26) && (animStep == 9))) {
				if (key == KEY_FIRE || key == KEY_SOFT_LEFT || key == KEY_NUM5)
					menuCursor++;
				else if (key == KEY_SOFT_RIGHT)
					menuCursor = 30;
			} else if (menuCursor == 3 || menuCursor == 21 || menuCursor == 26) {
				if (movesUsed > 2) {
					if (key == KEY_FIRE || key == KEY_SOFT_LEFT || key == KEY_NUM5)
						menuCursor++;
				} else {
					switch (key) {
					case KEY_UP:
					case KEY_NUM2: // UP
						if (cursorCell > 10 && board[cursorCell - 11] < 40
								&& (menuCursor == 3)) {
							slideDx = 0;
							slideDy = -1;
							facing = -11;
							++movesUsed;
							menuCursor = 31;
						}
						break;
					case KEY_NUM1: // UPPER LEFT
						if (cursorCell > 10 && cursorCell % 11 != 0
								&& board[cursorCell - 12] < 40
								&& (menuCursor == 3)) {
							slideDx = -1;
							slideDy = -1;
							facing = -12;
							++movesUsed;
							menuCursor = 31;
						}
						break;
					case KEY_NUM3: // UPPER RIGHT
						if (cursorCell > 10 && cursorCell % 11 != 10
								&& board[cursorCell - 10] < 40
								&& (menuCursor == 3)) {
							slideDx = 1;
							slideDy = -1;
							facing = -10;
							++movesUsed;
							menuCursor = 31;
						}
						break;
					case KEY_NUM7: // LOWER LEFT
						if (cursorCell < 110 && cursorCell % 11 != 0
								&& board[cursorCell + 10] < 40
								&& (menuCursor == 3)) {
							slideDx = -1;
							slideDy = 1;
							facing = 10;
							++movesUsed;
							menuCursor = 31;
						}
						break;
					case KEY_NUM9: // LOWER RIGHT
						if (cursorCell < 110 && cursorCell % 11 != 10
								&& board[cursorCell + 12] < 40
								&& (menuCursor == 3)) {
							slideDx = 1;
							slideDy = 1;
							facing = 12;
							++movesUsed;
							menuCursor = 31;
						}
						break;
					case KEY_LEFT:
					case KEY_NUM4: // Left
						if (cursorCell % 11 != 0 && board[cursorCell - 1] < 40
								&& (menuCursor == 3 || (menuCursor == 26 && animStep == 7))) {
							slideDx = -1;
							slideDy = 0;
							facing = -1;
							++movesUsed;
							menuCursor = menuCursor == 3 ? (byte) 31
									: (byte) 33;
						}
						break;
					case KEY_RIGHT:
					case KEY_NUM6: // Right
						if (cursorCell % 11 != 10 && board[cursorCell + 1] < 40
								&& (menuCursor == 3 || menuCursor == 21)) {
							slideDx = 1;
							slideDy = 0;
							facing = 1;
							++movesUsed;
							menuCursor = menuCursor == 21 ? (byte) 32
									: (byte) 31;
						}
						break;
					case KEY_DOWN:
					case KEY_NUM8: // DOWN
						if (cursorCell < 110 && board[cursorCell + 11] < 40
								&& (menuCursor == 3)) {
							slideDx = 0;
							slideDy = 1;
							facing = 11;
							++movesUsed;
							menuCursor = 31;
						}
						break;
					case KEY_SOFT_RIGHT:
						menuCursor = 30;
						break;
					}
				}
			} else if (menuCursor == 7) {
				if (movesUsed < 3 && key == KEY_STAR) {
					snapCursor = true;
					// '*' turns the arrow one step clockwise through the eight directions, e.g.
					// -12, -11, -10, 1. movesUsed allows at most three turns.
					switch (facing) {
					case -12:
						facing = -11;
						break; // upper left; up
					case -11:
						facing = -10;
						break; // up; upper right
					case -10:
						facing = 1;
						break; // upper right; right
					case -1:
						facing = -12;
						break; // left; upper left
					case 1:
						facing = 12;
						break; // right; lower right
					case 10:
						facing = -1;
						break; // lower left; left
					case 11:
						facing = 10;
						break; // down; lower left
					case 12:
						facing = 11;
						break; // lower right; down
					}
					++movesUsed;
				}
			} else if (menuCursor == 9) {
				if (key == KEY_POUND)
					menuCursor = 10;
			} else if (menuCursor == 28)
				menuCursor = 30;

		}
	}

	public void handleGameOverKey(int key) {
		needsRedraw = true;
		switch (key) {
		case KEY_FIRE:
		case KEY_SOFT_LEFT:
			animStep = 5;
			break;

		case KEY_NUM1:
			menuCursor = 0; // so 1
			animStep = 5;
			break;
		case KEY_NUM2: // so 2
			menuCursor = 1;
			animStep = 5;
			break;
		case KEY_LEFT:
		case KEY_RIGHT:
		case KEY_NUM4:
		case KEY_NUM6:
			menuCursor = (byte) (menuCursor == 0 ? 1 : 0);
			break;
		}
	}

	public void handleSettingsKey(int key) {
		needsRedraw = true;
		switch (key) {
		case KEY_RIGHT:
		case KEY_LEFT:
		case KEY_NUM4:
		case KEY_NUM6:
			if (menuCursor == 0) {
				if (soundOn == 1)
					soundOn = 0;
				else {
					soundOn = 1;
					// Turning sound on queues track 5 to play.
					pendingSound = 5;
				}
			}
			break;

		case KEY_SOFT_LEFT:
		case KEY_FIRE:
		case KEY_NUM5:
		case KEY_SOFT_RIGHT:
			loadOrSaveRecord(false);
			releaseStageImages(1);
			phase = 1;
			break;
		}
	}

	public void handleInfoKey(int key) {
		needsRedraw = true;
		switch (key) {
		case KEY_SOFT_LEFT:
		case KEY_FIRE:
		case KEY_NUM5:
		case KEY_SOFT_RIGHT:
			releaseStageImages(4);
			phase = 1;
			break;
		}
	}

	public void prepareLevel(boolean tutorial) {
		short shortRow;
		short shortCol;
		if (tutorial) {
			board = loadMap(0, "10");
			// Edit mode reuses map "10" and forces cell 37 (row 3, col 4) to hold 51.
			board[37] = 51;
		} else
			board = loadMap(0, stage + "");

		if (stage < 11) // Planet 1
		{
			if (stage == 1) {
				planetA = null;
				planetB = null;
			}
			drawBackground(1);

			if (planetA == null)
				planetA = loadImage("/img1/planet1.png");
			if (planetB == null)
				planetB = loadImage("/img1/planet2.png");
			bufferGraphics.setColor(0x679174);
		} else if (stage < 21) // Planet 2
		{
			if (stage == 11) {
				planetA = null;
				planetB = null;
			}

			drawBackground(2);

			if (planetA == null)
				planetA = loadImage("/img1/planet3.png");
			if (planetB == null)
				planetB = loadImage("/img1/planet4.png");
			bufferGraphics.setColor(0x947DA4);
		} else if (stage < 31) // Planet 3
		{
			if (stage == 21) {
				planetA = null;
				planetB = null;
			}

			drawBackground(3);

			if (planetA == null)
				planetA = loadImage("/img1/planet5.png");
			if (planetB == null)
				planetB = loadImage("/img1/planet6.png");
			bufferGraphics.setColor(0x7594B1);
		} else if (stage < 41) // Planet 4
		{
			if (stage == 31) {
				planetA = null;
				planetB = null;
			}

			drawBackground(4);

			if (planetA == null)
				planetA = loadImage("/img1/planet7.png");
			if (planetB == null)
				planetB = loadImage("/img1/planet8.png");
			bufferGraphics.setColor(0x4F6A4F);
		} else {
			if (stage == 41) {
				planetA = null;
				planetB = null;
			}

			drawBackground(5);

			if (planetA == null)
				planetA = loadImage("/img1/planet9.png");
			if (planetB == null)
				planetB = loadImage("/img1/planet0.png");
			bufferGraphics.setColor(0x9C7199);
		}
		// The line colour is whatever was set just before; each planet sets its own.
		drawGrid();

		for (shortRow = 0; shortRow < 11; shortRow++)
			for (shortCol = 0; shortCol < 11; shortCol++)
				if (board[shortRow * 11 + shortCol] < 1
						|| board[shortRow * 11 + shortCol] > 8) {
					// Values 1 to 8 are skipped here. Only 0, 9, 51 and 52 get a tile image.
					if (board[shortRow * 11 + shortCol] == 0) {
						// Cells are 15 px apart. The +1 puts the image inside the grid line drawn
						// at each multiple of 15.
						bufferGraphics.drawImage(holeImgA, shortCol * 15 + 1
								+ boardOffsetX,
								shortRow * 15 + 1 + boardOffsetY,
								Graphics.TOP | Graphics.LEFT);
					} else if (board[shortRow * 11 + shortCol] == 9) {
						bufferGraphics.drawImage(hole2Image, shortCol * 15 + 1
								+ boardOffsetX,
								shortRow * 15 + 1 + boardOffsetY,
								Graphics.TOP | Graphics.LEFT);
					} else if (board[shortRow * 11 + shortCol] == 51) {
						bufferGraphics.drawImage(planetA, shortCol * 15 + 1
								+ boardOffsetX,
								shortRow * 15 + 1 + boardOffsetY,
								Graphics.TOP | Graphics.LEFT);
					} else if (board[shortRow * 11 + shortCol] == 52) {
						bufferGraphics.drawImage(planetB, shortCol * 15 + 1
								+ boardOffsetX,
								shortRow * 15 + 1 + boardOffsetY,
								Graphics.TOP | Graphics.LEFT);
					}
				}

		// The planet images are dropped after every draw, so the next call loads them again.
		planetA = null;
		planetB = null;
		System.gc();

	}

	public void drawBackground(int planet) {
		if (planet < 5) {
			// background is drawn as four corner tiles
			for (byte i = 1; i < 5; i++) {
				imgBackdrop = loadImage("/img3/back" + planet + "_" + i
						+ ".png");
				switch (i) {
				case 1:
					bufferGraphics.drawImage(imgBackdrop, 0, 0,
							Graphics.TOP | Graphics.LEFT);
					break;
				case 2:
					bufferGraphics.drawImage(imgBackdrop, 176, 0,
							Graphics.TOP | Graphics.RIGHT);
					break;
				case 3:
					bufferGraphics.drawImage(imgBackdrop, 0, 220,
							Graphics.BOTTOM | Graphics.LEFT);
					break;
				case 4:
					bufferGraphics.drawImage(imgBackdrop, 176, 220,
							Graphics.BOTTOM | Graphics.RIGHT);
					break;
				}
				imgBackdrop = null;
			}
		} else {
			imgBackdrop = loadImage("/img3/back5.png");
			fillColorRect(bufferGraphics, 0x490055, 0, 0, SCREEN_W, SCREEN_H);
			bufferGraphics.drawImage(imgBackdrop, 83, 83,
					Graphics.HCENTER | Graphics.VCENTER);
			imgBackdrop = null;
			System.gc();
			bufferGraphics.setColor(0x240000);
		}

	}

	public void drawGrid() {
		// Twelve lines, at 0 to 165 step 15, bound the 11 cells (11 * 15 = 165).
		for (short i = 0; i < 170; i += 15) {
			bufferGraphics.drawLine(i + boardOffsetX, 0 + boardOffsetY, i
					+ boardOffsetX, 165 + boardOffsetY);
			bufferGraphics.drawLine(0 + boardOffsetX, i + boardOffsetY, 165
					+ boardOffsetX, i + boardOffsetY);
		}
	}

	public void fillColorRect(Graphics g, int color, int x, int y, int w, int h) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	public void playQueuedMusic() {
		// 99 means no track is queued. Setting pendingSound to a track number (5 or 8) queues it for
		// the next call.
		if (pendingSound != 99)
			playMusic(pendingSound, false);
		pendingSound = 99;
	}

	void playMusic(int id, boolean isPause) {
		try {
			// soundOn 0 means sound is off, so nothing plays.
			if (soundOn == 0)
				return;
			try {
				// Only one player exists at a time; the old one is stopped before a new one is
				// made.
				stopMusic();
			} catch (Exception e) {
			}
			InputStream is = getClass().getResourceAsStream(
					"/sound/" + id + ".mid");

			musicPlayer = Manager.createPlayer(is, "audio/midi");

			musicPlayer.start();
			is.close();
			is = null;
		} catch (Exception e) {
		}
	}

	void stopMusic() {
		if (musicPlayer == null)
			return;

		try {
			musicPlayer.stop();
			musicPlayer.close();
		} catch (Exception ee) {
		}
		musicPlayer = null;
	}

	/**
	 * Returns null when the image cannot be created.
	 */
	public Image loadImage(String name) {
		Image img = null;
		try {
			img = Image.createImage(name);
		} catch (Exception e) {
		}
		return img;
	}
}
