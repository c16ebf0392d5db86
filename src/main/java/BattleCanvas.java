import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import java.io.InputStream;
import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

// Game canvas: holds the game's state and images and draws the splash, title and menu screens.
class BattleCanvas extends FullCanvas implements Runnable {
	private Thread gameThread;
	final short screenWidth;
	final short screenHeight;
	final short centerX;
	final short centerY;
	final short baseX2;
	final short tileSize;
	private short mapOriginX;
	private short mapOriginY;
	
	int cellSize;
	private short cursorX;
	private short cursorY;
	private short[] pieceX;
	private short[] pieceY;
	private short attackerX;
	private short attackerY;
	private short bonusX;
	private short bonusDrawY;
	private short bonusY;
	private short endX;
	private short endY;
	private short movesUsed;
	
	private byte turnIndex;
	private byte[] pieceDir;
	private byte[] pieceCell;
	private byte[] pieceState;
	private byte colSide;
	private byte rowSide;
	byte lives;
	private byte blinkTick;
	private byte introStep;
	private byte continueCount;
	private byte animFrame;
	private byte dialogState;
	byte initialized;
	byte level;
	byte soundOn;
	byte turnFlag;
	byte eventAnimOn;
	private byte menuCursor;
	private byte phase;
	private byte nextState;
	private byte helpMode;
	private byte menuIndex;
	private byte blinkCounter;
	private byte cursorCell;
	private byte facing;
	private byte maxRange;
	private byte targetCell;
	private byte itemKind;
	private byte selectedItem;
	private byte freezeTurns;
	private byte stepX;
	private byte stepY;
	private byte[] pieceDx;
	private byte[] pieceDy;
	private byte[][] pieceTargets;
	private byte attackStep;
	private byte pieceCount;
	private byte piecesToClear;
	private byte actionType;
	private byte animStep;
	private byte[][] shotCells;
	private byte shotEndA;
	private byte shotEndB;
	
	private short shotAX;
	private short shotBX;
	private short shotAY;
	private short shotBY;
	
	private byte shotLinesHit;
	private byte hitCount;
	byte[] ammoStock;
	public byte[] board;
	private boolean keyReady;
	private boolean needsRedraw;
	private boolean snapCursor;
	private boolean cleared;
	private boolean moveEvent;
	private boolean allCleared;
	private boolean attackHit;
	private boolean blinkOn;
	private boolean finished;
	private boolean itemMenuOpen;
	private boolean bonusActive;
	private boolean bonusShown;
	private boolean stepBlocked;
	private boolean resumeAfterBlink;
	private boolean eventPending;
	int score;
	int nextLifeScore;
	int bestScore;
	private int frameDelay;
	private Image canvasImage;
	private Graphics graphics;
	private Graphics buffer;
	private Image bufferImage;
	private Image sceneBuffer;
	private Image imgBackdrop;
	private Image splashImage;
	private Image introImage;
	private Image newGameText;
	private Image loadGameText;
	private Image helpTextImage;
	private Image configText;
	private Image questionText;
	private Image exitText;
	private Image imgMenuStart;
	private Image imgMenuQuit;
	private Image posterImage;
	private Image deskImage;
	private Image applyButton;
	private Image playerSprite;
	private Image imgPlayerADown;
	private Image imgPlayerAUp;
	private Image imgPlayerALeft;
	private Image imgPlayerARight;
	private Image imgPlayerALeftDown;
	private Image imgPlayerARightDown;
	private Image imgPlayerARightUp;
	private Image imgPlayerALeftUp;
	private Image imgPlayerBDown;
	private Image imgPlayerBUp;
	private Image imgPlayerBLeft;
	private Image imgPlayerBRight;
	private Image imgPlayerBLeftDown;
	private Image imgPlayerBRightDown;
	private Image imgPlayerBRightUp;
	private Image imgPlayerBLeftUp;
	private Image imgSea;
	private Image enemy1Left;
	private Image enemy1Down;
	private Image enemy1Up;
	private Image enemy1LeftDown;
	private Image enemy1RightUp;
	private Image drawTurnArrow;
	private Image enemy1LeftUp;
	private Image imgEnemy2Right;
	private Image imgEnemy2Left;
	private Image imgEnemy2Down;
	private Image imgEnemy2Up;
	private Image imgBlueA;
	private Image imgEnemy2RightUp;
	private Image imgBlueB;
	private Image imgEnemy2LeftUp;
	private Image enemy3Right;
	private Image enemy3Left;
	private Image enemy3Down;
	private Image enemy3Up;
	private Image enemy3LeftDown;
	private Image enemy3RightUp;
	private Image enemy3RightDown;
	private Image enemy3LeftUp;
	private Image enemy4Right;
	private Image enemy4Left;
	private Image enemy4Down;
	private Image enemy4Up;
	private Image enemy4LeftDown;
	private Image enemy4RightUp;
	private Image enemy4RightDown;
	private Image enemy4LeftUp;
	private Image enemy5Right;
	private Image drawEscape;
	private Image imgScroll;
	private Image enemy5Up;
	private Image enemy5LeftDown;
	private Image enemy5RightUp;
	private Image enemy5RightDown;
	private Image enemy5LeftUp;
	private Image enemy6Right;
	private Image enemy6Left;
	private Image enemy6Down;
	private Image enemy6Up;
	private Image enemy6LeftDown;
	private Image enemy6RightUp;
	private Image enemy6RightDown;
	private Image enemy6LeftUp;
	private Image enemy7RightLeftDown;
	private Image enemy7Up;
	private Image enemy7LeftDown;
	private Image imgEffect;
	private Image imgPanel;
	private Image imgStone;
	private Image shadowRight;
	private Image shadowLeft;
	private Image shadowDown;
	private Image shadowUp;
	private Image shadowLeftDown;
	private Image shadowRightUp;
	private Image shadowRightDown;
	private Image shadowLeftUp;
	private Image shadowMon;
	private Image arrowRight;
	private Image arrowLeft;
	private Image arrowDown;
	private Image arrowUp;
	private Image arrowLeftDown;
	private Image arrowLeftUp;
	private Image arrowRightUp;
	private Image arrowRightDown;
	private Image focus;
	private Image bigChar0;
	private Image bigChar2;
	private Image bigChar5;
	private Image bigPlayer1;
	private Image bigPlayer2;
	private Image imgRoadSign;
	private Image imgMonsterHead;
	private Image dragonBody;
	private Image captainB;
	private Image captainBlink;
	private Image captainH;
	private Image imgSpark;
	private Image imgMissile1Up;
	private Image imgMissile1Down;
	private Image imgMissile2Up;
	private Image imgMissile2Down;
	private Image blastFrame1;
	private Image blastFrame2;
	private Image blastFrame3;
	private Image dust1;
	private Image dust2;
	private Image dust3;
	private Image[] numberImages;
	private Image sharedImage1;
	private Image sharedImage2;
	private Image sharedImage3;
	private Image sharedImage4;
	private Image pauseImg;
	private Image imgRune;
	private Image imgOrb;
	private Image imgGlyph;
	private Image imgTotem;
	private Image hitMarkerSprite;
	private Image shotTarget;
	private Image imgClearText;
	private Image imgFailText;
	private Image bonusImage;
	private Image itemBoxImage;
	private Image iceItemImage;
	private Image bombImage;
	private Image itemTextImage;
	private Image scoreItemImage;
	private Image[] itemImages;
	private Image map1Image;
	private Image map2Image;
	private Image map3Image;
	private Image map4Image;
	private Image map5Image;
	private Image holeImgA;
	private Image hole2Image;
	private Image bigHoll1;
	private Image bigHoll2;
	private Image bigHoll3;
	private Image planetA;
	private Image planetB;
	private Image bigPlanetImage;
	private Image holeImgB;
	private Image gemImage;
	private Image imgBossAlt;
	private Image imgPlanetRing;
	Image aboutImage;
	Image meteorImage;
	Image midPlanetImage;
	Image imgHintBox;
	int hintFrame;
	int groundY;
	Image[][] menuButtonSets;
	GameLoop loader;
	public seven midlet;
	int frameCounter;
	byte savedSubMode;
	int offsetX;
	int offsetY;
	int lineCount;
	int scriptLength;
	boolean stopped;
	long startTime;
	boolean pauseScreen;
	short boardOffsetX;
	short boardOffsetY;
	int pendingSound;
	Player[] musicPlayers;
	private String[] dialogLines;
	private Random random;
	private String textLine1;
	private String textLine2;
	private String caption;
	private String bonusText;
	private String infoText;
	private String helpText;
   private Image enemy1Right;
   private Image enemy1RightDown;
   private Image imgEnemy2LeftDown;
   private Image imgEnemy2RightDown;
   private Image enemy5Left;
   private Image enemy5Down;
   private Image enemy7RightUp;
   private Image enemy7RightDown;
   private Image enemy7LeftUp;
   private Image imgWinTop1;
   private Image imgWinTop2;
   private Image imgWinMid;
   private Image imgWinBot;
   private Image scoreBoxImage;
   private Image auxImage;
   int pendingIndex;

    private byte auxState;
    private Image image7;
    private Image image8;
    private Image counselorImage;
    private Image chookTextImage;
    private Image ginsengImage;
    private Image colorPaperImage;
    Image stageTextImage;
    private boolean confirming;
    private Image menuImage;
    private Image panelImage;
    private Image iconImage;
    private Image effectImage;
    private Image markerImage;
    private byte level_placeholder_unused_never;
    private Image preloadedSpaceBg;
private short hudY;
private byte phaseSwitch;
private boolean isClearing;
private boolean isFinished;
private Image imgGreenButton;
private Image imgGreySelection;
private Image imgItem;
private Image warrior;
private Image captainBodyCopy;
private Image portrait;
private Image spaceBg;
private Image lifeUpText;
private Image imgBlackText2;
private Image imgBlackText3;
private Image  totem;
private Image starOn;
private Image starOff;
private String strMenu1;
private String str1;
private String str2;
	private short extraOffset;
	private boolean pendingRedraw;
	private Image tileImage;
	private Image shipImage;
	private Image cannonImage;
	private Image barrelImage;
    private Image bitmap60;
    private boolean hasSpecialPieces;
    private Image idleImage;
    private byte bobOffset;
    private byte[] stateBytes;
    private boolean stateFlag;
    private Image titleImage;
    private Image cursorImage;
    private Image logoImage;
    int tickCount;
  private byte subStep;
  byte[] mapCells;
  private boolean started;
  private Image screenImage;
  private Image enemy2Right;
  private Image enemy2Left;
  private Image arrowFrame;
  private String footerText;
  int scriptPos;
	private short hitTimer;
	private Image imgSlot2;
	private Image emptyTileImage;
	private Image imgGround;
	private Image turnArrowImage;
	private Image imgBeam;
	private Image imgShadow;
	private Image captainPanelA;
	private Image captainPanelB;
	private Image imgLayer;
	int stageTimer;

	public BattleCanvas(seven midlet) {
		this.screenWidth = 240;
		this.screenHeight = 320;
		this.centerX = 120;
		this.centerY = 160;
		this.baseX2 = 4;
		this.tileSize = 44;
		this.mapOriginX = -5;
		this.mapOriginY = -45;
		this.cellSize = 21;
		this.pieceX = new short[10];
		this.pieceY = new short[10];
		this.turnIndex = 0;
		this.pieceDir = new byte[10];
		this.pieceCell = new byte[10];
		this.pieceState = new byte[10];
		this.pieceDx = new byte[10];
		this.pieceDy = new byte[10];
		this.pieceTargets = new byte[10][2];
		this.shotCells = new byte[2][4];
		this.ammoStock = new byte[6];
		this.board = new byte[121];
		this.keyReady = true;
		this.needsRedraw = false;
		this.snapCursor = true;
		this.cleared = true;
		this.moveEvent = false;
		this.allCleared = false;
		this.attackHit = false;
		this.blinkOn = false;
		this.finished = true;
		this.itemMenuOpen = false;
		this.bonusActive = false;
		this.bonusShown = false;
		this.stepBlocked = false;
		this.resumeAfterBlink = false;
		this.eventPending = false;
		this.frameDelay = 50;
		this.canvasImage = null;
		this.numberImages = new Image[10];
		this.scoreItemImage = null;
		this.itemImages = new Image[6];
		this.dialogLines = new String[21];
		this.loader = new GameLoop(this, "seven");
		this.frameCounter = 0;
		this.menuButtonSets = null;
		this.hintFrame = 0;
		this.imgHintBox = null;
		this.meteorImage = null;
		this.midPlanetImage = null;
		this.savedSubMode = -1;
		this.offsetX = 3;
		this.offsetY = 11;
		this.aboutImage = null;
		this.lineCount = 0;
		this.scriptLength = 0;
		this.stopped = false;
		this.pauseScreen = false;
		this.boardOffsetX = 1;
		this.boardOffsetY = 10;
		this.pendingSound = 99;
		this.musicPlayers = new Player[11];
		this.midlet = midlet;
		// Runs before phase is set to 0 and before the thread starts. The defaults branch in
		// setDefaultValues depends on phase being 0 at this point.
		this.resetGameState();
		this.phase = 0;
		this.gameThread = new Thread(this);
		// The thread starts before the images below are loaded, so the code it runs can see these
		// fields still null.
		this.gameThread.start();
		this.captainB = loadImage("/img4/captainB.png");
		this.captainH = loadImage("/img4/captainH.png");
		this.bigPlayer1 = loadImage("/img4/bigPlayer_1.png");
		this.imgMonsterHead = loadImage("/img4/monsterH.png");
		this.bigChar0 = loadImage("/img4/bigChar_0.png");
		this.bigChar5 = loadImage("/img4/bigChar_5.png");
		itemImages[0] = loadImage("/img4/itemMissile.png");
		itemImages[1] = loadImage("/img4/itemIce1.png");
		itemImages[2] = loadImage("/img4/itemPump1_1.png");
		itemImages[3] = loadImage("/img4/itemPump2_1.png");
		itemImages[4] = loadImage("/img4/itemTeleport.png");
		itemImages[5] = loadImage("/img4/itemBomb1.png");
		this.scoreItemImage = loadImage("/img4/itemScore1.png");
		this.holeImgA = loadImage("/img1/holl1.png");
		this.hole2Image = loadImage("/img1/holl2.png");
		meteorImage = loadImage("/img4/meteo1.png");
		// The thread may already have loaded these through showMenu, so each one is loaded only if
		// still null.
		if (this.loadGameText == null)
			this.loadGameText = loadImage("/img1/txtLoadGame.png");
		if (this.newGameText == null)
			this.newGameText = loadImage("/img1/txtNewGame.png");
		if (this.helpTextImage == null)
			this.helpTextImage = loadImage("/img1/txtHelp.png");
		if (this.configText == null)
			this.configText = loadImage("/img1/txtConfig.png");
		if (this.exitText == null)
			this.exitText = loadImage("/img1/txtExit.png");
		if (this.questionText == null)
			this.questionText = loadImage("/img1/txtQuestion.png");
		this.loadMusic();
		startTime = System.currentTimeMillis();
	}

	// Draws the w x h region of the image starting at (srcX, srcY) at position (x, y).
	public void drawImageClipped(Graphics g, int x, int y, Image image, int srcX, int srcY, int w, int h, int anchor) {
		g.setClip(x, y, w, h);
		g.drawImage(image, x - srcX, y - srcY, anchor);
		// Resets the clip to the full 240x320 screen rather than to the caller's earlier clip.
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public void resetGameState() {
		this.random = new Random();
		this.random.setSeed(System.currentTimeMillis());
		this.maxRange = 3;
		this.introStep = 0;
		this.animFrame = 0;
		this.actionType = 0;
		this.animStep = 0;
		this.selectedItem = 6;
		this.loadOrSaveRecord(true);
		// initialized starts at 0, so only the first call loads the defaults; setDefaultValues
		// sets it to 1, and later calls keep level, score and lives.
		if (this.initialized != 1) {
			this.setDefaultValues();
			this.loadOrSaveRecord(false);
		}
	}

	public void setDefaultValues() {
		// Phase 7 keeps the current soundOn, turnFlag and eventAnimOn. The constructor calls this
		// before phase is assigned, so it is still 0 and all three become 1.
		if (this.phase != 7) {
			this.soundOn = 1;
			this.turnFlag = 1;
			this.eventAnimOn = 1;
		}
		this.level = 1;
		for (byte b = 0; b < 6; b++)
			this.ammoStock[b] = 1;

		this.score = 0;
		this.nextLifeScore = 2000;
		// bestScore starts equal to the fresh score of 0.
		this.bestScore = this.score;
		this.lives = 2;
		this.initialized = 1;
	}

	// Advances the splash and title sequence by one step.
	public void drawIntro() {
		switch (this.introStep) {
			case 0:
				// sceneBuffer is an off-screen copy of the screen. Drawing through buffer adds to
				// it, while graphics draws only the current frame.
				this.sceneBuffer = Image.createImage(screenWidth, screenHeight);
				this.buffer = this.sceneBuffer.getGraphics();
				if (this.splashImage == null)
					this.splashImage = loadImage("/img1/i0.png");
				this.fillColorRect(this.graphics, 16777215, 0, 0, screenWidth, screenHeight);
				if (this.splashImage != null)
					this.graphics.drawImage(this.splashImage, centerX, centerY, 3);

				// Blocks the calling thread for the whole splash.
				this.sleepFor(900);
				this.splashImage = null;
				this.introStep = 21;
				break;
			case 1:
				try {
					if (this.imgMonsterHead == null)
						this.imgMonsterHead = loadImage("/img4/monsterH.png");
					if (this.bigChar0 == null)
						this.bigChar0 = loadImage("/img4/bigChar_0.png");
					if (this.bigChar5 == null)
						this.bigChar5 = loadImage("/img4/bigChar_5.png");
				} catch (Exception e) {

				}

				this.introStep = 2;
				break;
			case 2:
				if (this.bigPlanetImage == null)
					this.bigPlanetImage = loadImage("/img1/bigPlanet.png");
				// abs of nextInt()%4 lies in 0..3, so the backdrop number is 1..4.
				this.drawBackdrop(Math.abs(this.random.nextInt() % 4) + 1);
				this.fillColorRect(this.graphics, 0, 0, 0, screenWidth, screenHeight);
				this.graphics.drawImage(this.sceneBuffer, centerX, centerY, 3);
				this.introStep = 3;
				break;
			case 3:
				// frameCounter arrives here at 4, left over from state 21. It steps 4, 14, ... 104
				// with fx = 14..114 and y = 280 - fx, so the planet moves up and right along a
				// diagonal.
				if (this.frameCounter < 120) {
					int fx = this.frameCounter + 10;
					this.graphics.drawImage(this.sceneBuffer, centerX, centerY, 3);
					if (this.bigPlanetImage != null)
						this.graphics.drawImage(this.bigPlanetImage, fx, 280 - fx, 3);

					this.frameCounter += 10;
					if (this.frameCounter > 110) {
						this.frameCounter = 0;
						this.introStep = 4;
						if (this.bigPlanetImage != null)
							this.buffer.drawImage(this.bigPlanetImage, 123, 166, 3);
					}
				}
				break;
			case 4:
				this.graphics.setColor(16777130);
				short i;
				// i steps by 3 and each pass draws three adjacent lines per direction, so the
				// bands have no gaps. Once i reaches 80 the screen is no longer cleared and the
				// lines pile up.
				for (i = 0; i <= 100; i += 3) {
					if (i < 80) {
						this.graphics.drawImage(this.sceneBuffer, centerX, centerY, 3);
						this.buffer.drawImage(this.bigPlanetImage, 123, 166, 3);
					}

					this.graphics.drawLine(centerX + i, 0, centerX - i, screenHeight);
					this.graphics.drawLine(centerX + i + 1, 0, centerX - (i + 1), screenHeight);
					this.graphics.drawLine(centerX + i + 2, 0, centerX - (i + 2), screenHeight);
					this.graphics.drawLine(0, centerY - i, screenWidth, centerY + i);
					this.graphics.drawLine(0, centerY - (i + 1), screenWidth, centerY + (i + 1));
					this.graphics.drawLine(0, centerY - (i + 2), screenWidth, centerY + (i + 2));
					this.graphics.drawLine(i, 0, screenWidth - i, screenHeight);
					this.graphics.drawLine(i + 1, 0, screenWidth - (i + 1), screenHeight);
					this.graphics.drawLine(i + 2, 0, screenWidth - (i + 2), screenHeight);
					this.graphics.drawLine(0, screenHeight - i, screenWidth, i);
					this.graphics.drawLine(0, screenHeight - (i + 1), screenWidth, i + 1);
					this.graphics.drawLine(0, screenHeight - (i + 2), screenWidth, i + 2);
				}

				this.introStep = 5;
				// Safe to drop because the planet is already drawn into sceneBuffer.
				this.bigPlanetImage = null;
				break;
			case 5:
				// All six flashes (white, yellow, backdrop, twice) happen in one call with no
				// delay between them.
				for (i = 0; i < 6; i++) {
					if (i % 3 == 0) {
						this.fillColorRect(this.graphics, 16777215, 0, 0, screenWidth, screenHeight);
					} else if (i % 3 == 1) {
						this.fillColorRect(this.graphics, 16777130, 0, 0, screenWidth, screenHeight);
					} else {
						this.fillColorRect(this.graphics, 0, 0, 0, screenWidth, screenHeight);
						this.graphics.drawImage(this.sceneBuffer, centerX, centerY, 3);
					}
				}

				this.fillColorRect(this.graphics, 16777215, 0, 0, screenWidth, screenHeight);
				if (this.sharedImage1 == null)
					this.sharedImage1 = loadImage("/img3/title1.png");
				if (this.sharedImage2 == null)
					this.sharedImage2 = loadImage("/img3/title2.png");
				if (this.sharedImage3 == null)
					this.sharedImage3 = loadImage("/img3/title3.png");
				this.introStep = 6;
				break;
			case 6:
				// The sound is queued only on the first frame of the slide.
				if (this.soundOn == 1 && this.frameCounter == 0)
					this.pendingSound = 8;

				this.fillColorRect(this.graphics, 0, 0, 0, screenWidth, screenHeight);
				if (this.frameCounter < 8) {
					this.graphics.drawImage(this.sceneBuffer, centerX, centerY, 3);
					// Slides in from the left by 12 px per step: x = 0, 12, ... 84 over 8 steps,
					// then it is committed to the backdrop at x = 90.
					this.graphics.drawImage(this.sharedImage1, this.frameCounter * 12, 43, 3);
					if (++this.frameCounter >= 8) {
						this.frameCounter = 0;
						this.buffer.drawImage(this.sharedImage1, 90, 43, 3);
						this.graphics.drawImage(this.sceneBuffer, centerX, centerY, 3);
						this.introStep = 7;
					}
				}
				break;
			case 7:
				this.fillColorRect(this.graphics, 0, 0, 0, screenWidth, screenHeight);
				if (this.frameCounter < 9) {
					this.graphics.drawImage(this.sceneBuffer, centerX, centerY, 3);
					// Slides in from the right: x = 240 - 12*frameCounter, i.e. 240 down to 144
					// over 9 steps, then committed at x = 140.
					this.graphics.drawImage(this.sharedImage2, screenWidth - this.frameCounter * 12, 75, 3);
					if (++this.frameCounter >= 9) {
						this.frameCounter = 0;
						this.buffer.drawImage(this.sharedImage2, 140, 75, 3);
						this.graphics.drawImage(this.sceneBuffer, centerX, centerY, 3);
						this.introStep = 8;
					}
				}
				break;
			case 8:
				this.graphics.drawImage(this.sceneBuffer, centerX, centerY, 3);
				// Both titles now live in sceneBuffer, so the images can go.
				this.sharedImage1 = null;
				this.sharedImage2 = null;
				this.introStep = 9;
				break;
			case 9:
				if (this.frameCounter < 30) {
					// frameCounter takes 0, 9, 18, 27, giving offsets 60, 51, 42, 33. The
					// characters rise over four steps.
					i = (short) (60 - this.frameCounter);
					this.graphics.setColor(0);
					this.graphics.fillRect(0, 0, screenWidth, screenHeight);
					this.graphics.drawImage(this.sceneBuffer, centerX, centerY, 3);
					this.graphics.drawImage(this.captainB, 100, 160 + i, 3);
					this.graphics.drawImage(this.captainH, 82, 158 + i, 3);
					this.graphics.drawImage(this.imgMonsterHead, 180, 155 + i, 3);
					this.graphics.drawImage(this.bigChar5, 76, 190 + i, 3);
					this.graphics.drawImage(this.bigChar0, 163, 190 + i, 3);
					this.graphics.drawImage(this.bigPlayer1, 116, 200 + i, 3);
					this.frameCounter += 9;
					if (this.frameCounter >= 30) {
						this.frameCounter = 0;
						this.introStep = 10;
					}
				}
				break;
			case 10:
				// The committed layout uses different base y values: captainB ends at 103 + 55 =
				// 158, while the last animated frame drew it at 160 + 33 = 193.
				i = 55;
				this.buffer.drawImage(this.captainB, 100, 103 + i, 3);
				this.buffer.drawImage(this.captainH, 82, 101 + i, 3);
				this.buffer.drawImage(this.imgMonsterHead, 180, 98 + i, 3);
				this.buffer.drawImage(this.bigChar5, 76, 133 + i, 3);
				this.buffer.drawImage(this.bigChar0, 163, 133 + i, 3);
				this.buffer.drawImage(this.bigPlayer1, 116, 143 + i, 3);
				this.graphics.drawImage(this.sceneBuffer, centerX, centerY, 3);
				this.introStep = 11;
				break;
			case 11:
				this.graphics.drawImage(this.sceneBuffer, centerX, centerY, 3);
				this.introStep = 12;
				break;
			case 12:
				this.graphics.drawImage(this.sceneBuffer, centerX, centerY, 3);
				// title3 shows on every other step, so it blinks as 12 and 13 alternate.
				this.graphics.drawImage(this.sharedImage3, centerX, 290, 3);
				this.introStep = 13;
				break;
			case 13:
				this.graphics.drawImage(this.sceneBuffer, centerX, centerY, 3);
				this.introStep = 12;
				break;
			case 14:
				this.sharedImage1 = null;
				this.sharedImage2 = null;
				this.sharedImage3 = null;
				this.imgMonsterHead = null;
				// Face 0 is SYSTEM, style 0 is PLAIN, size 8 is SIZE_SMALL.
				this.graphics.setFont(Font.getFont(0, 0, 8));
				// Music is stopped only when soundOn (sound) is 1.
				if (this.soundOn == 1 && this.musicPlayers != null)
					this.stopPlayingMusic();

				System.gc();
				// Resetting to 0 means a later return to this sequence starts again from the
				// splash.
				this.introStep = 0;
				this.showMenu();
				this.needsRedraw = true;
				this.keyReady = true;
				this.phase = 1;
				break;
			case 21:
				if (this.introImage == null)
					this.introImage = loadImage("/img1/i1.png");
				this.fillColorRect(this.graphics, 16777215, 0, 0, screenWidth, screenHeight);
				if (this.introImage != null)
					this.graphics.drawImage(this.introImage, centerX, centerY, 3);

				if (this.frameCounter < 4) {
					this.sleepFor(200);
					if (++this.frameCounter >= 4)
						this.introStep = 1;
				}

				this.sleepFor(400);
				this.introImage = null;
		}

	}

	public void showMenu() {
		this.fillColorRect(this.graphics, 0, 0, 0, screenWidth, screenHeight);
		this.drawBackdrop(Math.abs(this.random.nextInt() % 4) + 1);
		if (this.bigPlanetImage == null)
			this.bigPlanetImage = loadImage("/img1/bigPlanet.png");

		// x = -27 leaves part of the planet off the left edge of the backdrop.
		this.buffer.drawImage(this.bigPlanetImage, -27, 160, 3);
		this.drawWindow(this.buffer, 0, 1, 128, 103);
		this.releaseStageImages(9);
		if (this.imgPlayerALeft == null)
			this.imgPlayerALeft = loadImage("/img2/playerA_l.png");
		
		if (this.loadGameText == null)
			this.loadGameText = loadImage("/img1/txtLoadGame.png");
		if (this.newGameText == null)
			this.newGameText = loadImage("/img1/txtNewGame.png");
		if (this.helpTextImage == null)
			this.helpTextImage = loadImage("/img1/txtHelp.png");
		if (this.configText == null)
			this.configText = loadImage("/img1/txtConfig.png");
		if (this.exitText == null)
			this.exitText = loadImage("/img1/txtExit.png");
		if (this.questionText == null)
			this.questionText = loadImage("/img1/txtQuestion.png");
		
		this.dialogState = 0;
		// Picks the rotation row in drawMenuButtons. Level above 1 gives row 0 (exitText in the
		// top slot); otherwise row 1 (loadGameText on top).
		this.menuIndex = this.level > 1 ? (byte) 0 : (byte) 1;
	}

	public void drawMenuButtons() {
		this.graphics.drawImage(this.sceneBuffer, centerX, centerY, 3);
		// Built once from the image fields as they are now. Later reloads or nulling of those
		// fields do not reach the cached array.
		if (this.menuButtonSets == null) {
			// Row k is row 0 rotated left by k, so slot j shows entry (j + k) mod 6 of row 0.
			// menuIndex must be 0..5.
			this.menuButtonSets = new Image[][] { { this.exitText, this.loadGameText, this.newGameText, this.helpTextImage, this.configText, this.questionText }, { this.loadGameText, this.newGameText, this.helpTextImage, this.configText, this.questionText, this.exitText }, { this.newGameText, this.helpTextImage, this.configText, this.questionText, this.exitText, this.loadGameText }, { this.helpTextImage, this.configText, this.questionText, this.exitText, this.loadGameText, this.newGameText }, { this.configText, this.questionText, this.exitText, this.loadGameText, this.newGameText, this.helpTextImage }, { this.questionText, this.exitText, this.loadGameText, this.newGameText, this.helpTextImage, this.configText } };
		}

		// The six slots go from the top centre down and slightly left, with y from 110 to 226.
		int[][] buttonPos = new int[][] { { centerX, 110 }, { 132, 135 }, { 132, centerY }, { 120, 182 }, { 108, 204 }, { 96, 226 } };
		for (int i = 0; i < 6; i++)
			this.graphics.drawImage(this.menuButtonSets[this.menuIndex][i], buttonPos[i][0], buttonPos[i][1], 3);

	}

	public void releaseMenuImages() {
		this.dust1 = null;
		this.dust2 = null;
		this.dust3 = null;
		this.planetA = null;
		this.planetB = null;
		this.releaseStageImages(9);
		this.splashImage = null;
		this.introImage = null;
		this.imgBackdrop = null;
		this.imgMonsterHead = null;
		// The references are cleared first so the collection can reclaim them.
		System.gc();
	}

	public void drawTextList() {
		this.graphics.drawImage(this.sceneBuffer, centerX, centerY, 3);
		// Anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) pin these images to the bottom corners, 5
		// px in from each side.
		this.graphics.drawImage(this.sharedImage1, 5, 310, 36);
		this.graphics.drawImage(this.sharedImage2, 235, 310, 40);
		this.graphics.setColor(16777215);

		for (int i = 0; i < 6; i++) {
			if (this.dialogState == 2) {
				this.graphics.drawString(this.dialogLines[i], centerX, 110 + i * 20, 33);
			} else if (this.dialogState == 3) {
				if (i + 6 < this.lineCount)
					this.graphics.drawString(this.dialogLines[i + 6], centerX, 110 + i * 20, 33);
			} else if (i + 12 < this.lineCount) {
				this.graphics.drawString(this.dialogLines[i + 12], centerX, 110 + i * 20, 33);
			}
		}

	}

   /**
    * Advances the scripted intro/briefing sequence by one step.
    */
   public void advanceStory() {
      if (needsRedraw) {
         switch (dialogState) {
            case -1:
               loadStageImages(13);
               dialogState = 0;
            // There is no break after step -1, so it loads the stage images, moves to step 0 and
            // draws the confirm dialog in the same call.
            case 0:
               drawConfirmDialog();
               break;
            case 1:
               if (soundOn == 1) {
                  pendingSound = 0;
               }
               releaseStageImages(12);
               this.blastFrame1 = null;
               this.blastFrame2 = null;
               this.blastFrame3 = null;
               // nextInt() % 4 lies in -3..3, so the mode is always 1..4. For example, -7 % 4 =
               // -3, abs gives 3, and the mode is 4. Taking the remainder before abs means abs
               // never sees Integer.MIN_VALUE.
               drawBackdrop(Math.abs(this.random.nextInt() % 4) + 1);
               loadCharImages(6);
               loadScript("newgame");
               this.graphics.setColor(0xffffff);
               dialogState = 2;
            // Step 1 has no break either, so the text list is drawn in the same call that loaded
            // the "newgame" script and moved to step 2.
            case 2:
            case 3:
            case 4:
               drawTextList();
               break;
            case 5:
               loadScript("apply1");
               fillColorRect(this.graphics, 0, 0, 0, screenWidth, screenHeight);
               drawApplyScene();
               drawWindow(this.buffer, 0, 2, 120, 221);
               this.graphics.setColor(0xffffff);
               // The "apply1" script must supply at least 8 lines, because steps 5 to 8 each show
               // one pair, up to index 7.
               this.textLine1 = this.dialogLines[0];
               this.textLine2 = this.dialogLines[1];
               drawScene(1);
               break;
            case 6:
               this.textLine1 = this.dialogLines[2];
               this.textLine2 = this.dialogLines[3];
               drawScene(1);
               break;
            case 7:
               this.textLine1 = this.dialogLines[4];
               this.textLine2 = this.dialogLines[5];
               drawScene(1);
               System.gc();
               break;
            case 8:
               this.textLine1 = this.dialogLines[6];
               this.textLine2 = this.dialogLines[7];
               // Scene mode 0 is followed by drawing both lines directly to the screen,
               // bottom-left anchored at y 255 and 275, with the second line in red.
               drawScene(0);
               this.graphics.setColor(0xffffff);
               this.graphics.drawString(this.textLine1, 60, 255, 36);
               this.graphics.setColor(0xff0000);
               this.graphics.drawString(this.textLine2, 60, 275, 36);
               break;
            case 9:
               fillColorRect(this.buffer, 11955456, 0, 0, screenWidth, screenHeight);
               // This reuses captainB and deskImage loaded by drawApplyScene at step 5, so step 9
               // must come after step 5.
               this.buffer.drawImage(this.applyButton, 140, 140, 3);
               this.buffer.drawImage(this.captainB, 45, 160, 3);
               this.buffer.drawImage(this.deskImage, 45, 185, 3);
               drawWindow(this.buffer, 0, 2, 120, 221);
               // The "apply2" script needs at least 13 lines. Step 15 shows index 12 alone, with a
               // blank second line.
               loadScript("apply2");
               this.textLine1 = this.dialogLines[0];
               this.textLine2 = this.dialogLines[1];
               this.graphics.setColor(0xffffff);
               drawScene(1);
               break;
            case 10:
               this.textLine1 = this.dialogLines[2];
               this.textLine2 = this.dialogLines[3];
               drawScene(1);
               break;
            case 11:
               this.textLine1 = this.dialogLines[4];
               this.textLine2 = this.dialogLines[5];
               drawScene(1);
               System.gc();
               break;
            case 12:
               this.textLine1 = this.dialogLines[6];
               this.textLine2 = this.dialogLines[7];
               drawScene(1);
               break;
            case 13:
               this.textLine1 = this.dialogLines[8];
               this.textLine2 = this.dialogLines[9];
               drawScene(1);
               break;
            case 14:
               this.textLine1 = this.dialogLines[10];
               this.textLine2 = this.dialogLines[11];
               drawScene(1);
               break;
            case 15:
               this.textLine1 = this.dialogLines[12];
               this.textLine2 = " ";
               drawScene(1);
               break;
            case 16:
               this.captainBlink = null;
               this.applyButton = null;
               releaseStageImages(9);
               // This is the same guard as at step 26: sound mode and a playerSprite already
               // created.
               if (soundOn == 1 && this.playerSprite != null) {
                  stopPlayingMusic();
               }
               drawShipDeck();
               // The "apply3" script needs at least 17 lines, up to index 16 at step 24.
               loadScript("apply3");
               this.textLine1 = this.dialogLines[0];
               this.textLine2 = this.dialogLines[1];
               this.graphics.setColor(0xffffff);
               drawScene(3);
               break;
            case 17:
               this.textLine1 = this.dialogLines[2];
               this.textLine2 = this.dialogLines[3];
               drawScene(3);
               System.gc();
               break;
            case 18:
               this.textLine1 = this.dialogLines[4];
               this.textLine2 = this.dialogLines[5];
               drawScene(3);
               break;
            case 19:
               loadCharImages(0);
               this.textLine1 = this.dialogLines[6];
               this.textLine2 = this.dialogLines[7];
               drawScene(4);
               break;
            case 20:
               this.textLine1 = this.dialogLines[8];
               this.textLine2 = this.dialogLines[9];
               drawScene(3);
               break;
            case 21:
               this.textLine1 = this.dialogLines[10];
               this.textLine2 = this.dialogLines[11];
               drawScene(3);
               break;
            case 22:
               this.textLine1 = this.dialogLines[12];
               this.textLine2 = this.dialogLines[13];
               drawScene(3);
               break;
            case 23:
               this.textLine1 = this.dialogLines[14];
               this.textLine2 = this.dialogLines[15];
               drawScene(3);
               break;
            case 24:
               this.textLine1 = this.dialogLines[16];
               this.textLine2 = " ";
               drawScene(3);
               break;
            case 25:
               drawBackdrop(4);
               // The loading text is drawn first, then the apply-scene images and strings are
               // dropped. Step 26 starts with animStep at 0.
               this.graphics.drawImage(this.sceneBuffer, centerX, centerY, 3);
               this.graphics.setColor(0xffffff);
               this.graphics.drawString("\u8bfb\u53d6\u4e2d..", 120, 300, 0x10 | 0x1);
               this.animStep = 0;
               this.applyButton = null;
               this.deskImage = null;
               releaseStageImages(9);
               this.sharedImage1 = null;
               this.sharedImage2 = null;
               this.textLine1 = null;
               this.textLine2 = null;
               releaseMenuImages();
               dialogState = 26;
               break;
            case 26:
               // The setup below runs only once animStep exceeds 7. Step 25 resets it to 0 before
               // this step is reached.
               if (animStep <= 7) {
                  drawPlanetStage(0);
                  break;
               }
               // stopPlayingMusic runs only in sound mode and only once playerSprite exists, which
               // loadStage creates in its stage 6.
               if (soundOn == 1 && this.playerSprite != null) {
                  stopPlayingMusic();
               }
               // setDefaultValues runs first, so the phase, frame delay and next state
               // assigned below take effect after whatever it sets.
               setDefaultValues();
               this.animStep = 0;
               this.phase = 2;
               this.frameDelay = 100;
               this.nextState = 0;
               break;
            default:
               break;
         }
         // needsRedraw stays true only while dialogState is 26 or higher. Every earlier step runs
         // once and then waits until needsRedraw is set again, while step 26 repeats on each
         // call.
         needsRedraw = (dialogState >= 26);
         keyReady = true;
      }
   }

   /**
    * Draws a framed window: a top piece, the given number of middle rows and a bottom piece.
    */
   public void drawWindow(final Graphics g, int style, int rows, int x, int y) {
      int n = (style == 0) ? (y + 16) : y;
      final int n2 = (style == 0) ? (x + 5) : x;
      // The frame pieces load only when absent and then stay cached in their fields across calls.
      if (this.imgWinTop1 == null) {
         this.imgWinTop1 = loadImage("/img1/winTop1.png");
      }
      if (this.imgWinTop2 == null) {
         this.imgWinTop2 = loadImage("/img1/winTop2.png");
      }
      if (this.imgWinMid == null) {
         this.imgWinMid = loadImage("/img1/winMid.png");
      }
      if (this.imgWinBot == null) {
         this.imgWinBot = loadImage("/img1/winBot.png");
      }
      if (style == 0) {
         g.drawImage(this.imgWinTop1, n2, n, 0x10 | 0x1);
         n += 10;
      } else {
         g.drawImage(this.imgWinTop2, n2, n, 0x10 | 0x1);
         n += 14;
      }
      for (int i = 0; i < rows; ++i) {
         g.drawImage(this.imgWinMid, n2, n, 0x10 | 0x1);
         n += 12;
      }
      // The bottom piece is drawn 2 px above the running position, so it overlaps the last middle
      // row.
      g.drawImage(this.imgWinBot, n2, n - 2, 0x10 | 0x1);
   }

   /**
    * Draws the application office scene into the back buffer.
    */
   public void drawApplyScene() {
      // The poster is drawn once into the buffer and released at once, and the buffer keeps its
      // pixels. The captain images load only if absent, while the desk and apply button reload on
      // every call.
      fillColorRect(this.buffer, 14190166, 0, 0, screenWidth, screenHeight);
      this.posterImage = loadImage("/img1/poster.png");
      this.buffer.drawImage(this.posterImage, 140, 140, 3);
      this.posterImage = null;
      if (this.captainB == null) {
         this.captainB = loadImage("/img4/captainB.png");
      }
      this.deskImage = loadImage("/img1/desk.png");
      this.buffer.drawImage(this.captainB, 45, 160, 3);
      this.buffer.drawImage(this.deskImage, 45, 185, 3);
      if (this.captainH == null) {
         this.captainH = loadImage("/img4/captainH.png");
      }
      if (this.captainBlink == null) {
         this.captainBlink = loadImage("/img4/captainF.png");
      }
      this.applyButton = loadImage("/img4/apply.png");
   }

   /**
    * Draws the yes/no dialog asking whether to delete the record and restart.
    */
   public void drawConfirmDialog() {
      drawWindow(this.graphics, 0, 7, 115, 110);
      this.graphics.setColor(0xffffff);
      // Anchor 36 is BOTTOM|LEFT, as for every text line drawn at this anchor here.
      this.graphics.drawString("\u662f\u5426\u5220\u9664\u8bb0\u5f55", 76, 165, 36);
      this.graphics.drawString("\u91cd\u65b0\u5f00\u59cb?", 76, 182, 36);
      // Anchor 24 is TOP|RIGHT and 20 is TOP|LEFT, so the yes button ends at x 112 and the no
      // button starts at 128. A menuCursor of 0 highlights yes, and any other value highlights
      // no.
      this.graphics.drawImage((this.menuCursor == 0) ? this.sharedImage1 : this.sharedImage3, 112, 195, 24);
      this.graphics.drawImage((this.menuCursor == 0) ? this.sharedImage2 : this.sharedImage4, 128, 195, 20);
   }

   /**
    * Loads the battle images in steps, showing a random tip and a progress bar.
    */
   public void loadStage() {
      try {
         this.graphics.setColor(0);
         this.graphics.fillRect(0, 0, screenWidth, screenHeight);
         fillColorRect(this.graphics, 0, 0, 0, screenWidth, screenHeight);
         // The counter advances before any loading. If an exception is caught below, that stage's
         // images stay unloaded and the next call goes on to the following stage.
         switch (++this.introStep) {
            case 1: {
               this.sharedImage1 = null;
               // Setting needsRedraw lets advanceStory start processing its sequence.
               this.needsRedraw = true;
               // pieceDir and pieceTargets must each hold at least 10 entries, and every pieceTargets row
               // needs at least 2.
               for (byte n = 0; n < 10; ++n) {
                  this.pieceDir[n] = 0;
                  this.pieceTargets[n][0] = 0;
                  this.pieceTargets[n][1] = 0;
               }
               this.blinkCounter = 0;
               loadScript("tip");
               final int abs = Math.abs(this.random.nextInt() % 7);
               this.textLine1 = this.dialogLines[abs + 0];
               this.textLine2 = this.dialogLines[abs + 7];
               this.caption = this.dialogLines[abs + 14];
               // There are two passes: blue at the base position, then white one pixel right and
               // one up. This leaves a one-pixel blue edge below and to the left of each line.
               for (byte i = 0; i < 2; ++i) {
                  this.graphics.setColor((i == 0) ? 255 : 0xffffff);
                  this.graphics.drawString(this.textLine1, 60 + i, 136 - i, 36);
                  this.graphics.drawString(this.textLine2, 60 + i, 154 - i, 36);
                  this.graphics.drawString(this.caption, 60 + i, 172 - i, 36);
               }
               this.graphics.drawString("\u5c0f\u8d34\u58eb:", 65, 115, 36);
               this.graphics.drawString("\u8bfb\u53d6\u4e2d...", 120, 300, 0x10 | 0x1);
               // This bar is drawn in white, the last colour the loop set.
               this.graphics.fillRect(70, 285, 10, 3);
               System.gc();
               break;
            }
            case 2: {
               this.enemy1Left = loadImage("/img2/enemy1_l.png");
               this.enemy1Up = loadImage("/img2/enemy1_u.png");
               this.enemy1Down = loadImage("/img2/enemy1_d.png");
               this.enemy1RightUp = loadImage("/img2/enemy1_ru.png");
               this.enemy1RightDown = loadImage("/img2/enemy1_rd.png");
               this.enemy1LeftUp = loadImage("/img2/enemy1_lu.png");
               this.enemy1LeftDown = loadImage("/img2/enemy1_ld.png");
               this.enemy1Right = loadImage("/img2/enemy1_r.png");
               if (this.focus == null) {
                  this.focus = loadImage("/img3/focus.png");
               }
               this.graphics.setColor(0xffff00);
               this.graphics.drawString("\u5c0f\u8d34\u58eb:", 65, 115, 36);
               for (byte j = 0; j < 2; ++j) {
                  this.graphics.setColor((j == 0) ? 255 : 0xffffff);
                  this.graphics.drawString(this.textLine1, 60 + j, 136 - j, 36);
                  this.graphics.drawString(this.textLine2, 60 + j, 154 - j, 36);
                  this.graphics.drawString(this.caption, 60 + j, 172 - j, 36);
               }
               this.graphics.drawString("\u8bfb\u53d6\u4e2d...", 120, 300, 0x10 | 0x1);
               this.graphics.fillRect(70, 285, 20, 3);
               System.gc();
               break;
            }
            case 3: {
               this.shadowRight = loadImage("/img2/shadow_r.png");
               this.shadowLeft = loadImage("/img2/shadow_l.png");
               this.shadowUp = loadImage("/img2/shadow_u.png");
               this.shadowDown = loadImage("/img2/shadow_d.png");
               this.shadowRightUp = loadImage("/img2/shadow_ru.png");
               this.shadowRightDown = loadImage("/img2/shadow_rd.png");
               this.shadowLeftUp = loadImage("/img2/shadow_lu.png");
               this.shadowLeftDown = loadImage("/img2/shadow_ld.png");
               this.shadowMon = loadImage("/img2/shadow_mon.png");
               this.imgEnemy2Left = loadImage("/img2/enemy2_l.png");
               this.imgEnemy2Up = loadImage("/img2/enemy2_u.png");
               this.imgEnemy2Down = loadImage("/img2/enemy2_d.png");
               this.imgEnemy2RightUp = loadImage("/img2/enemy2_ru.png");
               this.imgEnemy2RightDown = loadImage("/img2/enemy2_rd.png");
               this.imgEnemy2LeftUp = loadImage("/img2/enemy2_lu.png");
               this.imgEnemy2LeftDown = loadImage("/img2/enemy2_ld.png");
               this.imgEnemy2Right = loadImage("/img2/enemy2_r.png");
               this.graphics.setColor(0xff00ff);
               this.graphics.drawString("\u5c0f\u8d34\u58eb:", 65, 115, 36);
               for (byte k = 0; k < 2; ++k) {
                  this.graphics.setColor((k == 0) ? 255 : 0xffffff);
                  this.graphics.drawString(this.textLine1, 60 + k, 136 - k, 36);
                  this.graphics.drawString(this.textLine2, 60 + k, 154 - k, 36);
                  this.graphics.drawString(this.caption, 60 + k, 172 - k, 36);
               }
               this.graphics.drawString("\u8bfb\u53d6\u4e2d...", 120, 300, 0x10 | 0x1);
               this.graphics.fillRect(70, 285, 30, 3);
               System.gc();
               break;
            }
            case 4: {
               this.enemy3Left = loadImage("/img2/enemy3_l.png");
               this.enemy3Up = loadImage("/img2/enemy3_u.png");
               this.enemy3Down = loadImage("/img2/enemy3_d.png");
               this.enemy3RightUp = loadImage("/img2/enemy3_ru.png");
               this.enemy3RightDown = loadImage("/img2/enemy3_rd.png");
               this.enemy3LeftUp = loadImage("/img2/enemy3_lu.png");
               this.enemy3LeftDown = loadImage("/img2/enemy3_ld.png");
               this.enemy3Right = loadImage("/img2/enemy3_r.png");
               this.enemy4Left = loadImage("/img2/enemy4_l.png");
               this.enemy4Up = loadImage("/img2/enemy4_u.png");
               this.enemy4Down = loadImage("/img2/enemy4_d.png");
               this.enemy4RightUp = loadImage("/img2/enemy4_ru.png");
               this.enemy4RightDown = loadImage("/img2/enemy4_rd.png");
               this.enemy4LeftUp = loadImage("/img2/enemy4_lu.png");
               this.enemy4LeftDown = loadImage("/img2/enemy4_ld.png");
               this.enemy4Right = loadImage("/img2/enemy4_r.png");
               // Early levels use arrows, late levels use fire attacks
               if (this.level < 6) {
                  this.arrowRight = loadImage("/img1/arrow_r.png");
                  this.arrowLeft = loadImage("/img1/arrow_l.png");
                  this.arrowDown = loadImage("/img1/arrow_d.png");
                  this.arrowUp = loadImage("/img1/arrow_u.png");
                  this.arrowLeftDown = loadImage("/img1/arrow_ld.png");
                  this.arrowLeftUp = loadImage("/img1/arrow_lu.png");
                  this.arrowRightUp = loadImage("/img1/arrow_ru.png");
                  this.arrowRightDown = loadImage("/img1/arrow_rd.png");
               } else if (this.level > 30) {
                  this.arrowRight = loadImage("/img4/fireAttack_r.png");
                  this.arrowLeft = loadImage("/img4/fireAttack_l.png");
                  this.arrowDown = loadImage("/img4/fireAttack_d.png");
                  this.arrowUp = loadImage("/img4/fireAttack_u.png");
                  this.arrowLeftDown = loadImage("/img4/fireAttack_ld.png");
                  this.arrowLeftUp = loadImage("/img4/fireAttack_lu.png");
                  this.arrowRightUp = loadImage("/img4/fireAttack_ru.png");
                  this.arrowRightDown = loadImage("/img4/fireAttack_rd.png");
               }
               this.graphics.setColor(0xfffff0);
               this.graphics.drawString("\u5c0f\u8d34\u58eb:", 65, 115, 36);
               for (byte l = 0; l < 2; ++l) {
                  this.graphics.setColor((l == 0) ? 255 : 0xffffff);
                  this.graphics.drawString(this.textLine1, 60 + l, 136 - l, 36);
                  this.graphics.drawString(this.textLine2, 60 + l, 154 - l, 36);
                  this.graphics.drawString(this.caption, 60 + l, 172 - l, 36);
               }
               this.graphics.drawString("\u8bfb\u53d6\u4e2d...", 120, 300, 0x10 | 0x1);
               this.graphics.fillRect(70, 285, 40, 3);
               System.gc();
               break;
            }
            case 5: {
               this.enemy5Left = loadImage("/img2/enemy5_l.png");
               this.enemy5Up = loadImage("/img2/enemy5_u.png");
               this.enemy5Down = loadImage("/img2/enemy5_d.png");
               this.enemy5RightUp = loadImage("/img2/enemy5_ru.png");
               this.enemy5RightDown = loadImage("/img2/enemy5_rd.png");
               this.enemy5LeftUp = loadImage("/img2/enemy5_lu.png");
               this.enemy5LeftDown = loadImage("/img2/enemy5_ld.png");
               this.enemy5Right = loadImage("/img2/enemy5_r.png");
               this.enemy6Left = loadImage("/img2/enemy6_l.png");
               this.enemy6Up = loadImage("/img2/enemy6_u.png");
               this.enemy6Down = loadImage("/img2/enemy6_d.png");
               this.enemy6RightUp = loadImage("/img2/enemy6_ru.png");
               this.enemy6RightDown = loadImage("/img2/enemy6_rd.png");
               this.enemy6LeftUp = loadImage("/img2/enemy6_lu.png");
               this.enemy6LeftDown = loadImage("/img2/enemy6_ld.png");
               this.enemy6Right = loadImage("/img2/enemy6_r.png");
               this.enemy7Up = loadImage("/img2/enemy7_u.png");
               this.enemy7RightUp = loadImage("/img2/enemy7_ru.png");
               this.enemy7RightDown = loadImage("/img2/enemy7_rd.png");
               this.enemy7LeftUp = loadImage("/img2/enemy7_lu.png");
               this.enemy7LeftDown = loadImage("/img2/enemy7_ld.png");
               this.enemy7RightLeftDown = loadImage("/img2/enemy7_rld.png");
               this.graphics.setColor(0xffff);
               this.graphics.drawString("\u5c0f\u8d34\u58eb:", 65, 115, 36);
               for (byte n2 = 0; n2 < 2; ++n2) {
                  this.graphics.setColor((n2 == 0) ? 255 : 0xffffff);
                  this.graphics.drawString(this.textLine1, 60 + n2, 136 - n2, 36);
                  this.graphics.drawString(this.textLine2, 60 + n2, 154 - n2, 36);
                  this.graphics.drawString(this.caption, 60 + n2, 172 - n2, 36);
               }
               this.graphics.drawString("\u8bfb\u53d6\u4e2d...", 120, 300, 0x10 | 0x1);
               this.graphics.fillRect(70, 285, 50, 3);
               System.gc();
               break;
            }
            case 6: {
               // Tile images load only when absent, so they persist from one loading run to the
               // next.
               if (this.holeImgA == null) {
                  this.holeImgA = loadImage("/img1/holl1.png");
               }
               if (this.hole2Image == null) {
                  this.hole2Image = loadImage("/img1/holl2.png");
               }
               if (this.bigHoll1 == null) {
                  this.bigHoll1 = loadImage("/img4/bigHoll1.png");
               }
               if (this.bigHoll2 == null) {
                  this.bigHoll2 = loadImage("/img4/bigHoll2.png");
               }
               if (this.bigHoll3 == null) {
                  this.bigHoll3 = loadImage("/img4/bigHoll3.png");
               }
               // This is a blank mutable 17x17 image. Its existence is what allows advanceStory to
               // call stopPlayingMusic in sound mode.
               this.playerSprite = Image.createImage(17, 17);
               this.imgPlayerADown = loadImage("/img2/playerA_d.png");
               this.imgPlayerAUp = loadImage("/img2/playerA_u.png");
               this.imgPlayerARight = loadImage("/img2/playerA_r.png");
               this.imgPlayerALeftDown = loadImage("/img2/playerA_ld.png");
               this.imgPlayerARightDown = loadImage("/img2/playerA_rd.png");
               this.imgPlayerARightUp = loadImage("/img2/playerA_ru.png");
               this.imgPlayerALeftUp = loadImage("/img2/playerA_lu.png");
               this.imgPlayerBDown = loadImage("/img2/playerB_d.png");
               this.imgPlayerBUp = loadImage("/img2/playerB_u.png");
               this.imgPlayerBRight = loadImage("/img2/playerB_r.png");
               this.imgPlayerBLeft = loadImage("/img2/playerB_l.png");
               this.imgPlayerBLeftDown = loadImage("/img2/playerB_ld.png");
               this.imgPlayerBRightDown = loadImage("/img2/playerB_rd.png");
               this.imgPlayerBRightUp = loadImage("/img2/playerB_ru.png");
               this.imgPlayerBLeftUp = loadImage("/img2/playerB_lu.png");
               this.dust1 = loadImage("/img1/dust1.png");
               this.dust2 = loadImage("/img1/dust2.png");
               this.dust3 = loadImage("/img1/dust3.png");
               this.graphics.setColor(0xf0ff0f);
               this.graphics.drawString("\u5c0f\u8d34\u58eb:", 65, 115, 36);
               for (byte n3 = 0; n3 < 2; ++n3) {
                  this.graphics.setColor((n3 == 0) ? 255 : 0xffffff);
                  this.graphics.drawString(this.textLine1, 60 + n3, 136 - n3, 36);
                  this.graphics.drawString(this.textLine2, 60 + n3, 154 - n3, 36);
                  this.graphics.drawString(this.caption, 60 + n3, 172 - n3, 36);
               }
               this.graphics.drawString("\u8bfb\u53d6\u4e2d...", 120, 300, 0x10 | 0x1);
               this.graphics.fillRect(70, 285, 60, 3);
               System.gc();
               break;
            }
            case 7: {
               for (byte n4 = 0; n4 < 10; ++n4) {
                  // numberImages must have at least 10 slots, filled from num0 to num9.
                  this.numberImages[n4] = loadImage("/img3/num" + n4 + ".png");
               }
               this.scoreBoxImage = loadImage("/img3/scoreBox.png");
               this.hitMarkerSprite = loadImage("/img1/skeleton.png");
               this.blastFrame1 = loadImage("/img1/flame1.png");
               this.blastFrame2 = loadImage("/img1/flame2.png");
               this.blastFrame3 = loadImage("/img1/flame3.png");
               // Levels below 11 use the first target and missile variants, and level 11 and up
               // use the third. The missile2 images are the same at every level.
               this.shotTarget = loadImage((this.level < 11) ? "/img1/shotTarget.png" : "/img1/shotTarget3.png");
               this.imgMissile1Up = loadImage((this.level < 11) ? "/img4/missile1_u.png" : "/img4/missile3_u.png");
               this.imgMissile1Down = loadImage((this.level < 11) ? "/img4/missile1_d.png" : "/img4/missile3_d.png");
               this.imgMissile2Up = loadImage("/img4/missile2_u.png");
               this.imgMissile2Down = loadImage("/img4/missile2_d.png");
               this.graphics.setColor(0xff0ff0);
               this.graphics.drawString("\u5c0f\u8d34\u58eb:", 65, 115, 36);
               for (byte n5 = 0; n5 < 2; ++n5) {
                  this.graphics.setColor((n5 == 0) ? 255 : 0xffffff);
                  this.graphics.drawString(this.textLine1, 60 + n5, 136 - n5, 36);
                  this.graphics.drawString(this.textLine2, 60 + n5, 154 - n5, 36);
                  this.graphics.drawString(this.caption, 60 + n5, 172 - n5, 36);
               }
               this.graphics.drawString("\u8bfb\u53d6\u4e2d...", 120, 300, 0x10 | 0x1);
               this.graphics.fillRect(70, 285, 80, 3);
               System.gc();
               break;
            }
            case 8: {
               if (this.iceItemImage == null) {
                  this.iceItemImage = loadImage("/img4/itemIce1.png");
               }
               if (this.itemTextImage == null) {
                  this.itemTextImage = loadImage("/img3/txtItem.png");
               }
               this.graphics.setColor(0xff0ff0);
               this.graphics.drawString("\u5c0f\u8d34\u58eb:", 65, 115, 36);
               for (byte n6 = 0; n6 < 2; ++n6) {
                  this.graphics.setColor((n6 == 0) ? 255 : 0xffffff);
                  this.graphics.drawString(this.textLine1, 60 + n6, 136 - n6, 36);
                  this.graphics.drawString(this.textLine2, 60 + n6, 154 - n6, 36);
                  this.graphics.drawString(this.caption, 60 + n6, 172 - n6, 36);
               }
               // The dialog buttons and tip strings are released only after their last use in this
               // stage.
               this.sharedImage1 = null;
               this.sharedImage2 = null;
               this.sharedImage3 = null;
               this.textLine1 = null;
               this.textLine2 = null;
               this.caption = null;
               // introStep returns to 0 so the next loading run starts again at stage 1.
               this.introStep = 0;
               this.nextState = 1;
               this.graphics.setColor(0xffffff);
               this.graphics.drawString("\u8bfb\u53d6\u4e2d...", 120, 300, 0x10 | 0x1);
               this.graphics.fillRect(70, 285, 90, 3);
               System.gc();
               break;
            }
            default:
               break;
         }
      } catch (Exception e) {
      }
   }

    /**
     * Stage title card at 50 ms per step. Step 1 draws it, steps 2 and 3 hold it, and step 4
     * resets the counter and hands over to state 2.
     */
    public void stageTitleStep() {
        switch (++animStep) {
            case 1:

                if (stageTextImage == null) {
                    stageTextImage = loadImage("/img3/txtStage.png");
                }
                // Two-digit level number: level 7 gives "07" and level 23 gives "23".
                textLine1 = new StringBuffer().append("").append((level / 10)).append("").append((level % 10)).toString();

                drawFrame();
                if (stageTextImage != null) {
                    graphics.drawImage(stageTextImage, 120, 145, Graphics.HCENTER | Graphics.VCENTER);
                }
                graphics.setColor(0xffff00);
                graphics.drawString(textLine1, 100, 150, Graphics.LEFT | Graphics.BOTTOM);
                break;
            case 2:
                if (soundOn == 1) {
                }
                break;
            case 4:
                textLine1 = null;
                animStep = 0;
                nextState = 2;
                break;
        }
        frameDelay = 50;
    }

    public void gameOverStep() { // 游戏结束序列：显示画面与是否继续的选择
        // 700 ms per step for the whole sequence.
        frameDelay = 700;
        if (animStep < 4) {
            // The counter climbs to 4 and then holds there, so step 4 repeats on every call. Steps
            // 5 and 6 run only after animStep is set to 5 outside this method. Step 5's own jump
            // to 6 is kept by the same hold, so step 6 follows on the next call.
            animStep++;
        }
        switch (animStep) {
            case 1:
                if (soundOn == 1) {
                    pendingSound = 4;
                }
                imgFailText = loadImage("/img3/txtGameOver.png");
                posterImage = loadImage("/img3/gameOver.png");
                loadCharImages(1);
                fillColorRect(graphics, 0, 0, 0, screenWidth, screenHeight);
                graphics.drawImage(imgFailText, 120, 100, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(posterImage, 120, 180, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 2:
                needsRedraw = true;
                menuCursor = 0;
                loadStageImages(9);
                loadStageImages(13);
                loadScript("gameover");
                break;
            case 3:
                int wait = 0;
                while (wait < 100) {
                    wait++;
                }
                break;
            case 4:
                // Step 4 repeats while the counter is held, so needsRedraw limits the dialog
                // drawing to the first pass. dialogLines needs at least three entries.
                if (needsRedraw) {
                    drawWindow(graphics, 0, 7, 116, 116);
                    graphics.setColor(0xffffff);
                    int textY = 15;
                    graphics.drawString(dialogLines[0], 75, 125 + textY, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(dialogLines[1], 75, 140 + textY, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(dialogLines[2], 75, 155 + textY, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(menuCursor == 0 ? sharedImage1 : sharedImage3, 117, 200, Graphics.TOP | Graphics.RIGHT);
                    graphics.drawImage(menuCursor == 0 ? sharedImage2 : sharedImage4, 130, 200, Graphics.TOP | Graphics.LEFT);
                    needsRedraw = false;
                }
                break;
            case 5:
                releaseStageImages(9);
                bonusActive = false;
                bonusShown = false;
                cleared = true;
                if (menuCursor == 0) {
                    imgFailText = null;
                    posterImage = null;
                    releaseStageImages(12);
                    int newScore;
                    // Continuing costs 300 points, floored at zero: 1250 becomes 950 and 200
                    // becomes 0.
                    if (score > 300) {
                        newScore = score - 300;
                        score = newScore;
                    } else {
                        newScore = 0;
                        score = newScore;
                    }
                    score = newScore;
                    byte slot = 0;
                    // Refills all six ammo slots to 1, so ammoStock must hold at least six
                    // entries.
                    while (slot < 6) {
                        ammoStock[slot] = 1;
                        slot++;
                    }
                    // Rewinds to the first level of its block of five. Level 13 gives (12 / 5) * 5
                    // + 1 = 11, level 5 gives 1, and level 6 stays 6.
                    level = (byte) ((level - 1) / 5 * 5 + 1);
                    lives = 2;
                    animStep = 0;
                    nextState = 1;
                    break;
                }
                fillColorRect(graphics, 0, 0, 0, screenWidth, screenHeight);
                graphics.drawImage(imgFailText, 120, 100, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(posterImage, 120, 180, Graphics.HCENTER | Graphics.VCENTER);
                // The counter is held at 4 or above, so this value survives the next call and step
                // 6 runs.
                animStep = 6;
                break;
            case 6:
                imgFailText = null;
                posterImage = null;
                sharedImage1 = null;
                sharedImage2 = null;
                sharedImage3 = null;
                sharedImage4 = null;
                animStep = 0;
                menuCursor = 0;

                // The game-over images are dropped before the menu is shown. Music restarts only
                // for soundOn 1 with playerSprite loaded.
                loadOrSaveRecord(true);
                showMenu();
                needsRedraw = true;
                keyReady = true;
                if (soundOn == 1) {
                    if (playerSprite != null) stopPlayingMusic();
                }
                drawMenuButtons();
                phase = 1;
                break;
        }
    }

    public void endingStep() {
        switch (++animStep) {
            case 1:
                // Stays at 1000 ms per step until step 12 sets it to 100.
                frameDelay = 1000;
                if (soundOn == 1) {
                    pendingSound = 8;
                }
                fillColorRect(graphics, 0, 0, 0, screenWidth, screenHeight);
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                graphics.setColor(0xffffff);
                loadScript("ending");
                short s = 0;
                while (s < 4) {
                    // Lines are 20 px apart, with their bottoms at y 120, 140, 160 and 180.
                    graphics.drawString(dialogLines[s], 120, 120 + s * 20, Graphics.HCENTER | Graphics.BOTTOM);
                    s++;
                }
                break;
            case 2:
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                graphics.setColor(0xffffff);
                short s2 = 0;
                while (s2 < 4) {
                    graphics.drawString(dialogLines[4 + s2], 120, 120 + s2 * 20, Graphics.HCENTER | Graphics.BOTTOM);
                    s2++;
                }
                break;
            case 3:
            case 4:
                buffer.drawImage(bigPlanetImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 5:
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                // playerSprite, imgPlayerADown, imgPlayerAUp, planetA and planetB are loaded in
                // ceoDialogStep step 27.
                graphics.drawImage(playerSprite, 90, 140, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 6:
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(imgPlayerADown, 120, 150, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 7:
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(imgPlayerAUp, 140, 155, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 8:
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(planetA, 140, 155, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 9:
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(planetB, 140, 155, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 10:
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 11:
                planetA = null;
                planetB = null;
                sharedImage1 = null;
                sharedImage2 = null;
                sharedImage3 = null;
                sharedImage4 = null;
                textLine1 = null;
                textLine2 = null;
                // References are dropped first, so collection can reclaim them before the menu is
                // rebuilt.
                System.gc();
                break;
            case 12:
                animStep = 0;

                loadOrSaveRecord(true);

                // The level is left at 46 on leaving the ending.
                level = 46;
                showMenu();
                cleared = true;
                needsRedraw = true;
                keyReady = true;
                // Music restarts only in soundOn 1, and only once playerSprite is loaded.
                if (soundOn == 1) {
                    if (playerSprite != null) stopPlayingMusic();
                }



                drawMenuButtons();
                phase = 1;
                frameDelay = 100;
                break;
        }
    }

    /**
     * Map reveal for pieces 1 to 5. Step 2 lays down the earlier pieces, steps 3, 5 and 7 draw
     * piece mapIndex, and step 7 releases it. Steps past 7 draw nothing.
     */
    public void showMapPanel(int mapIndex) {
        int originX = 17;
        int originY = 37;
        switch (++animStep) {
            case 1:
                fillColorRect(graphics, 0, 0, 0, screenWidth, screenHeight);
                drawBackdrop(mapIndex);
                // The title and wall map are drawn once into buffer and dropped right away; later
                // steps draw the pieces over them.
                sharedImage1 = loadImage("/img4/txtMapCombine.png");
                sharedImage2 = loadImage("/img4/backWallMap.png");

                buffer.drawImage(sharedImage1, 120, 18, Graphics.HCENTER | Graphics.VCENTER);
                buffer.drawImage(sharedImage2, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                sharedImage1 = null;
                sharedImage2 = null;
                break;

            case 2:
                // Loads pieces 1 to mapIndex but draws only the pieces before mapIndex, and
                // releases those right after. The current piece stays loaded for steps 3 to 7.
                // With mapIndex 1, nothing is drawn here.
                switch (mapIndex) {
                    case 1:
                        if (map1Image == null) {
                            map1Image = loadImage("/img4/map1.png");
                        }
                        break;
                    case 2:
                        if (map1Image == null) {
                            map1Image = loadImage("/img4/map1.png");
                        }
                        if (map2Image == null) {
                            map2Image = loadImage("/img4/map2.png");
                        }
                        buffer.drawImage(map1Image, 49, 94, Graphics.TOP | Graphics.LEFT);
                        map1Image = null;
                        break;
                    case 3:
                        if (map1Image == null) {
                            map1Image = loadImage("/img4/map1.png");
                        }
                        if (map2Image == null) {
                            map2Image = loadImage("/img4/map2.png");
                        }
                        if (map3Image == null) {
                            map3Image = loadImage("/img4/map3.png");
                        }
                        buffer.drawImage(map1Image, 49, 94, Graphics.TOP | Graphics.LEFT);
                        buffer.drawImage(map2Image, 109, 94, 0);
                        map1Image = null;
                        map2Image = null;
                        break;
                    case 4:
                        if (map1Image == null) {
                            map1Image = loadImage("/img4/map1.png");
                        }
                        if (map2Image == null) {
                            map2Image = loadImage("/img4/map2.png");
                        }
                        if (map3Image == null) {
                            map3Image = loadImage("/img4/map3.png");
                        }
                        if (map4Image == null) {
                            map4Image = loadImage("/img4/map4.png");
                        }
                        buffer.drawImage(map1Image, 49, 94, Graphics.TOP | Graphics.LEFT);
                        buffer.drawImage(map2Image, 109, 94, 0);
                        buffer.drawImage(map3Image, 51, 162, 0);
                        map1Image = null;
                        map2Image = null;
                        map3Image = null;
                        break;
                    case 5:
                        if (map1Image == null) {
                            map1Image = loadImage("/img4/map1.png");
                        }
                        if (map2Image == null) {
                            map2Image = loadImage("/img4/map2.png");
                        }
                        if (map3Image == null) {
                            map3Image = loadImage("/img4/map3.png");
                        }
                        if (map4Image == null) {
                            map4Image = loadImage("/img4/map4.png");
                        }
                        if (map5Image == null) {
                            map5Image = loadImage("/img4/map5.png");
                        }
                        buffer.drawImage(map1Image, 49, 94, Graphics.TOP | Graphics.LEFT);
                        buffer.drawImage(map2Image, 109, 94, 0);
                        buffer.drawImage(map3Image, 51, 162, 0);
                        buffer.drawImage(map4Image, 112, 161, 0);
                        map1Image = null;
                        map2Image = null;
                        map3Image = null;
                        map4Image = null;
                        break;
                }
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                break;

            // Queues sound 7 once, then falls through so step 3 draws the same as step 5.
            case 3:
                if (soundOn == 1) {
                    pendingSound = 7;
                }
                // 继续执行下一分支
            case 5:
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                switch (mapIndex) {
                    case 1:
                        buffer.drawImage(map1Image, 49, 94, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        buffer.drawImage(map2Image, 109, 94, 0);
                        break;
                    case 3:
                        buffer.drawImage(map3Image, 51, 162, 0);
                        break;
                    case 4:
                        buffer.drawImage(map4Image, 112, 161, 0);
                        break;
                    case 5:
                        buffer.drawImage(map5Image, 91, 120, 0);
                        break;
                }
                break;
            case 4:
            case 6:
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 7:
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                // The final piece stays on buffer and its image is released. Piece 1 also swaps in
                // the shotTarget3 and missile3 images, nulling the old references before the new
                // loads so both sets are not held at once.
                switch (mapIndex) {
                    case 1:
                        buffer.drawImage(map1Image, 49, 94, Graphics.TOP | Graphics.LEFT);
                        map1Image = null;
                        shotTarget = null;
                        imgMissile1Up = null;
                        imgMissile1Down = null;
                        shotTarget = loadImage("/img1/shotTarget3.png");
                        imgMissile1Up = loadImage("/img4/missile3_u.png");
                        imgMissile1Down = loadImage("/img4/missile3_d.png");
                        break;
                    case 2:
                        buffer.drawImage(map2Image, 109, 94, 0);
                        map2Image = null;
                        break;
                    case 3:
                        buffer.drawImage(map3Image, 51, 162, 0);
                        map3Image = null;
                        break;
                    case 4:
                        buffer.drawImage(map4Image, 112, 161, 0);
                        map4Image = null;
                        break;
                    case 5:
                        buffer.drawImage(map5Image, 91, 120, 0);
                        map5Image = null;
                        break;
                }
                break;

        }
    }

    /**
     * Clears both the screen and buffer, draws the deck into buffer, then drops the deck image.
     * The captain images are cached across calls. When nextState is 34, the screen copy and
     * captains are skipped.
     */
    public void drawShipDeck() {
        fillColorRect(graphics, 0, 0, 0, screenWidth, screenHeight);
        fillColorRect(buffer, 0, 0, 0, screenWidth, screenHeight);
        imgFailText = loadImage("/img4/shipDeck.png");
        if (captainB == null) {
            captainB = loadImage("/img4/captainB.png");
        }
        if (captainH == null) {
            captainH = loadImage("/img4/captainH.png");
        }
        buffer.drawImage(imgFailText, 120, 90, Graphics.HCENTER | Graphics.VCENTER);
        imgFailText = null;
        if (soundOn == 1) {
            pendingSound = 1;
        }
        if (nextState != 34) {
            graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(captainB, 40, 168, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(captainH, 22, 166, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Fixed sequence over three scripts. "talkingceo51_1" needs 10 lines, "talkingceo51_2" needs 8
     * and "talkingceo51_3" needs 18. Step 26 has no case and acts as a pause. Step 27 loads the
     * images that endingStep draws.
     */
    public void ceoDialogStep() {
        int sy;
        int sx;
        switch (++animStep) {
            case 1:
                drawShipDeck();
                loadScript("talkingceo51_1");
                loadCharImages(7);
                break;
            case 2:
                textLine1 = dialogLines[0];
                textLine2 = dialogLines[1];
                if (bigPlayer1 == null) {
                    bigPlayer1 = loadImage("/img4/bigPlayer_1.png");
                }
                // Loads all five map pieces now, so steps 7 and 8 can draw them without loading.
                map1Image = loadImage("/img4/map1.png");
                map2Image = loadImage("/img4/map2.png");
                map3Image = loadImage("/img4/map3.png");
                map4Image = loadImage("/img4/map4.png");
                map5Image = loadImage("/img4/map5.png");
                drawScene(5);
                drawScene(7);
                break;
            case 3:
                textLine1 = dialogLines[2];
                textLine2 = dialogLines[3];
                drawScene(6);
                drawScene(7);
                break;
            case 4:
                textLine1 = dialogLines[4];
                textLine2 = dialogLines[5];
                drawScene(7);
                break;
            case 5:
                textLine1 = dialogLines[6];
                textLine2 = dialogLines[7];
                drawScene(7);
                break;
            case 6:
                textLine1 = dialogLines[8];
                textLine2 = dialogLines[9];
                fillColorRect(graphics, 0, 0, 0, screenWidth, screenHeight);
                drawBackdrop(1);
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 7:
                sx = 17;
                sy = 37;
                fillColorRect(graphics, 0, 0, 0, screenWidth, screenHeight);
                graphics.setColor(0xffffff);
                graphics.drawString("读取中..", 120, 300, Graphics.TOP | Graphics.HCENTER);
                // One piece per corner, anchored 17 px in from the left or right edge and 37 px
                // from the top or bottom. For example, piece 2's right edge sits at x 223 and
                // piece 3's bottom at y 283. The screen copy runs after each piece.
                for (byte quad = 0; quad < 4; quad++) {
                    switch (quad) {
                        case 0:
                            buffer.drawImage(map1Image, sx, sy + 1, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 1:
                            buffer.drawImage(map2Image, 240 - sx, sy + 1, Graphics.TOP | Graphics.RIGHT);
                            break;
                        case 2:
                            buffer.drawImage(map3Image, sx + 1, 320 - sy, Graphics.BOTTOM | Graphics.LEFT);
                            break;
                        case 3:
                            buffer.drawImage(map4Image, 240 - sx, 320 - sy, Graphics.BOTTOM | Graphics.RIGHT);
                            break;
                    }
                    graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case 8:
                buffer.drawImage(map5Image, 60, 63, 0);
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                loadScript("talkingceo51_2");
                break;
            case 9:
                fillColorRect(graphics, 0, 0, 0, screenWidth, screenHeight);
                graphics.setColor(0xffffff);
                graphics.drawString("读取中..", 120, 300, Graphics.TOP | Graphics.HCENTER);
                // The map pieces are dropped before the next four images load. A failed load ends
                // the block and leaves the later fields unchanged.
                try {
                    map1Image = null;
                    map2Image = null;
                    map3Image = null;
                    map4Image = null;
                    map5Image = null;
                    counselorImage = loadImage("/img4/counseler.png");
                    chookTextImage = loadImage("/img3/txtChook.png");
                    ginsengImage = loadImage("/img3/ginseng.png");
                    colorPaperImage = loadImage("/img3/colorPaper.png");

                } catch (Exception e) {
                }
                break;
            case 10:
                fillColorRect(graphics, 0, 0, 0, screenWidth, screenHeight);
                buffer.drawImage(chookTextImage, 120, 49, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 11:
                buffer.drawImage(colorPaperImage, 120, 40, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 12:
                buffer.drawImage(ginsengImage, 120, 83, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 13:
                textLine1 = dialogLines[0];
                textLine2 = dialogLines[1];
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                drawScene(5);
                drawScene(7);
                break;
            case 14:
                textLine1 = dialogLines[2];
                textLine2 = dialogLines[3];
                graphics.drawImage(counselorImage, 40, 168, Graphics.HCENTER | Graphics.VCENTER);
                drawScene(7);
                break;
            case 15:
                textLine1 = dialogLines[4];
                textLine2 = dialogLines[5];
                drawScene(7);
                break;
            case 16:
                textLine1 = dialogLines[6];
                textLine2 = dialogLines[7];
                drawScene(5);
                drawScene(7);
                break;
            case 17:
                loadScript("talkingceo51_3");
                textLine1 = dialogLines[0];
                textLine2 = dialogLines[1];
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                drawScene(5);
                drawScene(7);
                break;
            case 18:
                textLine1 = dialogLines[2];
                textLine2 = dialogLines[3];
                drawScene(5);
                drawScene(7);
                break;
            case 19:
                textLine1 = dialogLines[4];
                textLine2 = dialogLines[5];
                drawScene(5);
                drawScene(7);
                break;
            case 20:
                textLine1 = dialogLines[6];
                textLine2 = dialogLines[7];
                drawScene(6);
                drawScene(7);
                break;
            case 21:
                textLine1 = dialogLines[8];
                textLine2 = dialogLines[9];
                drawScene(5);
                drawScene(7);
                break;
            case 22:
                textLine1 = dialogLines[10];
                textLine2 = dialogLines[11];
                drawScene(6);
                drawScene(7);
                break;
            case 23:
                textLine1 = dialogLines[12];
                textLine2 = dialogLines[13];
                drawScene(7);
                break;
            case 24:
                textLine1 = dialogLines[14];
                textLine2 = dialogLines[15];
                drawScene(7);
                break;
            case 25:
                textLine1 = dialogLines[16];
                textLine2 = dialogLines[17];
                drawScene(5);
                drawScene(7);
                break;
            case 27:
                // Releases the dialog images and loads the frames that endingStep steps 3 to 9
                // draw. A failed load silently skips the rest.
                try {
                    if (soundOn == 1) {
                        if (playerSprite != null) stopPlayingMusic();
                    }
                    map1Image = null;
                    map2Image = null;
                    map3Image = null;
                    map4Image = null;
                    map5Image = null;
                    chookTextImage = null;
                    colorPaperImage = null;
                    ginsengImage = null;
                    counselorImage = null;
                    // bigPlanetImage is reused if it is already loaded.
                    if (bigPlanetImage == null) {
                        bigPlanetImage = loadImage("/img1/bigPlanet.png");
                    }
                    playerSprite = loadImage("/img3/playerBack1.png");
                    imgPlayerADown = loadImage("/img3/playerBack2.png");
                    imgPlayerAUp = loadImage("/img3/playerBack3.png");
                    planetA = loadImage("/img1/star1.png");
                    planetB = loadImage("/img1/star2.png");
                } catch (Exception e) {
                }
                drawBackdrop(1);
                break;
        }
    }

    public void talkingCeoStep() {
        switch (animStep) {
            case 0:
                drawShipDeck();
                loadScript(new StringBuffer().append("talkingceo").append(level).toString());
                loadCharImages(7);
                if (level == 11 || level == 21 || level == 41) {
                    drawScene(6);
                } else if (level == 31) {
                    loadCharImages(0);
                    drawScene(5);
                }
                textLine1 = dialogLines[0];
                textLine2 = dialogLines[1];
                break;
            case 1:
                textLine1 = dialogLines[2];
                textLine2 = dialogLines[3];
                if (level == 11) {
                    drawScene(6);
                } else if (level == 21) {
                    drawEnemyPortrait();
                } else if (level == 31) {
                    drawScene(6);
                }
                break;
            case 2:
                textLine1 = dialogLines[4];
                textLine2 = dialogLines[5];
                if (level == 11) {
                    loadCharImages(0);
                    drawScene(5);
                    drawEnemyPortrait();
                } else if (level == 31) {
                    drawScene(5);
                } else if (level == 21) {
                    drawScene(6);
                    drawEnemyPortrait();
                }
                break;
            case 3:
                textLine1 = dialogLines[6];
                textLine2 = dialogLines[7];
                if (level == 11) {
                    drawScene(6);
                    drawEnemyPortrait();
                } else if (level == 31) {
                    drawScene(6);
                } else {
                    drawEnemyPortrait();
                }
                break;
            case 4:
                textLine1 = dialogLines[8];
                textLine2 = dialogLines[9];
                if (level == 11) {
                    drawScene(6);
                } else if (level == 31) {
                    drawScene(6);
                }
                drawEnemyPortrait();
                break;
            case 5:
                textLine1 = dialogLines[10];
                textLine2 = dialogLines[11];
                if (level == 11) {
                    drawScene(6);
                }
                drawEnemyPortrait();
                break;
            case 6:
                textLine1 = dialogLines[12];
                textLine2 = dialogLines[13];
                if (level == 11) {
                    drawScene(6);
                }
                drawEnemyPortrait();
                break;
            case 7:
                textLine1 = dialogLines[14];
                textLine2 = dialogLines[15];
                if (level == 11) {
                    drawScene(6);
                } else if (level == 21) {
                    loadCharImages(0);
                    drawScene(5);
                } else if (level == 31) {
                    // Jumping to 10 ends the level 31 talk. drawEnemyPortrait below sees 10, the
                    // increment makes it 11, and later calls match no case and only redraw scene
                    // 7.
                    animStep = 10;
                }
                drawEnemyPortrait();
                break;
            case 8:
                textLine1 = dialogLines[16];
                textLine2 = dialogLines[17];
                if (level == 11 || level == 21) {
                    drawScene(6);
                    if (level == 21) {
                        // Same early exit for level 21 after step 8. drawEnemyPortrait then sees
                        // step 10 and falls to its last branch, which shows enemy3LeftDown.
                        animStep = 10;
                    }
                }
                drawEnemyPortrait();
                break;
            case 9:
                textLine1 = dialogLines[18];
                textLine2 = dialogLines[19];
                if (level == 11) {
                    drawScene(6);
                } else if (level == 41) {
                    loadCharImages(0);
                    drawScene(5);
                }
                drawEnemyPortrait();
                break;

        }
        drawScene(7);
        // drawEnemyPortrait is called before this increment, so it sees the same step number as
        // the switch above.
        animStep++;
    }

    // 每关焦点 NPC 敌人 Chat Head
    public void drawEnemyPortrait() {
        // Reads the talk step from animStep, which talkingCeoStep has not yet incremented. Levels
        // not listed here keep the previous caption, and that text is still drawn at the end.
        if (level == 11) {
            if (animStep == 2) {
                caption = "";
                try {
                    // Level 11 loads the upgrade icon at step 2 without drawing it; steps 3 to 6
                    // show it.
                    sharedImage3 = loadImage("/img3/cannonUp.png");
                    itemBoxImage = loadImage("/img4/upGradeBox.png");
                } catch (Exception e) {
                }
            } else if (animStep == 3 || animStep == 4 || animStep == 5 || animStep == 6) {
                graphics.drawImage(itemBoxImage, 150, 150, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(sharedImage3, 149, 150, Graphics.HCENTER | Graphics.VCENTER);
            } else if (animStep == 7) {
                // Only step 7 clears the 60 px strip. Later steps draw the portrait over whatever
                // is already there.
                fillColorRect(graphics, 0, 0, 0, 240, 60);
                caption = ":怒贼";
                graphics.setColor(0xffffff);
                graphics.drawImage(enemy7RightLeftDown, 70, 81, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                graphics.drawImage(enemy7RightLeftDown, 70, 81, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else if (level == 41) {
            fillColorRect(graphics, 0, 0, 0, 240, 60);
            graphics.setColor(0xffffff);
            // Even steps show enemy6LeftDown and odd steps show enemy4LeftDown.
            if (animStep % 2 == 0) {
                caption = ":远程炮兵";
                graphics.drawImage(enemy6LeftDown, 70, 81, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                caption = ":山贼王";
                graphics.drawImage(enemy4LeftDown, 70, 81, Graphics.HCENTER | Graphics.VCENTER);
            }
            // The supply box loads at step 6 and is shown through step 8.
            if (animStep >= 6 && animStep <= 8) {
                if (animStep == 6) {
                    try {
                        sharedImage3 = loadImage("/img4/supply.png");
                        itemBoxImage = loadImage("/img4/upGradeBox.png");
                    } catch (Exception e) {
                    }
                }
                graphics.drawImage(itemBoxImage, 150, 160, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(sharedImage3, 150, 160, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else if (level == 31) {
            fillColorRect(graphics, 0, 0, 0, 240, 60);
            caption = ":山贼军师";
            graphics.drawImage(enemy5LeftDown, 70, 81, Graphics.HCENTER | Graphics.VCENTER);
            // From step 6 on the supply box is shown as well; it loads only at step 6.
            if (animStep >= 6) {
                if (animStep == 6) {
                    try {
                        sharedImage3 = loadImage("/img4/supply.png");
                        itemBoxImage = loadImage("/img4/upGradeBox.png");
                    } catch (Exception e) {
                    }
                }
                graphics.drawImage(itemBoxImage, 150, 160, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(sharedImage3, 150, 160, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else if (level == 21) {
            if (animStep == 1) {
                fillColorRect(graphics, 0, 0, 0, 240, 60);
                caption = "";
                try {
                    // Step 1 loads the icon but shows only the box; steps 2 to 5 add the icon.
                    sharedImage3 = loadImage("/img3/turnArr.png");
                    itemBoxImage = loadImage("/img4/upGradeBox.png");
                } catch (Exception e) {
                }
                graphics.drawImage(itemBoxImage, 150, 160, Graphics.HCENTER | Graphics.VCENTER);
            } else if (animStep == 2 || animStep == 3 || animStep == 4 || animStep == 5) {
                graphics.drawImage(itemBoxImage, 150, 160, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(sharedImage3, 150, 160, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                caption = ":精锐炮兵";
                graphics.drawImage(enemy3LeftDown, 70, 81, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else if (level == 6) {
            fillColorRect(graphics, 0, 0, 0, 240, 60);
            graphics.setColor(0xffffff);
            caption = ":山贼小头目";
            graphics.drawImage(imgEnemy2LeftDown, 70, 81, Graphics.HCENTER | Graphics.VCENTER);
        } else if (level == 26) {
            fillColorRect(graphics, 0, 0, 0, 240, 60);
            graphics.setColor(0xffffff);
            caption = ":怒贼";
            graphics.drawImage(enemy7RightLeftDown, 70, 81, Graphics.HCENTER | Graphics.VCENTER);
        }
        graphics.setColor(0xffffff);
        // The name sits just right of the portrait at (70, 81), bottom-aligned at y 88.
        graphics.drawString(caption, 80, 88, Graphics.LEFT | Graphics.BOTTOM);
    }
    
    
    /**
     * Called between stages. Only at levels 31 and 41 does each of the first six item slots gain
     * one use, and a slot never goes past 9.
     */
    public void finishBriefing() {
        if (level == 31 || level == 41) {
            for (byte i = 0; i < 6; ++i) {
                // Slot values index numberImages in drawItemBox, so this cap keeps the increment inside
                // that table.
                if (ammoStock[i] < 9) {
                    ammoStock[i]++;
                }
            }
        }
        
        // Drops the item dialog's images and strings so they can be collected; setItemBoxOpen
        // reloads the box image when the dialog opens again.
        itemBoxImage = null;
        sharedImage1 = null;
        sharedImage2 = null;
        sharedImage3 = null;
        textLine1 = null;
        textLine2 = null;
        caption = null;
    }
    
    /**
     * Runs one step per call, because animStep is pre-incremented. Step 8 sets animStep back to
     * 0, so the next call starts the sequence over.
     */
    public void playItemDrop(){
       switch(++animStep) {
           case 1:
                finished = false;
                // The remainder is taken before Math.abs, so the result is always 0..6 in phase 2
                // and 0..5 otherwise. Only phase 2 can reach case 6 and the ladle sprite.
                itemKind = phase == 2 ? (byte)Math.abs(random.nextInt() % 7) : (byte)Math.abs(random.nextInt() % 6);
                if(meteorImage == null) {
                    meteorImage = loadImage("/img4/meteo1.png");
                }
                if(bigHoll1 == null){
                    bigHoll1 = loadImage("/img4/bigHoll1.png");
                }
                if(bigHoll2 == null){
                    bigHoll2 = loadImage("/img4/bigHoll2.png");
                }    
                if(bigHoll3 == null){
                    bigHoll3 = loadImage("/img4/bigHoll3.png");
                }  

                switch(itemKind) {
                    case 0: bonusImage = itemImages[0];break;
                    case 1: bonusImage = itemImages[1];break;
                    case 2: bonusImage = itemImages[2];break;
                    case 3: bonusImage = itemImages[3];break;
                    case 4: bonusImage = itemImages[4];break;
                    case 5: bonusImage = itemImages[5];break;
                    case 6: bonusImage = scoreItemImage;break;
                }
                // Phase 2 draws a target near cursorCell. Every other phase always uses cell 69,
                // which is row 6, column 3.
                if(phase == 2) {
                    pickTargetCell();
                }
                else {
                    targetCell = 69;
                    computeOrigins(); 
                }
                // Item types 2, 3 and 5 are drawn 2 pixels to the right of the cell centre; the
                // other types sit on it.
                bonusX = (itemKind == 2 || itemKind == 3 || itemKind == 5) ? (short)(cellToPixelX(targetCell) + 2) : cellToPixelX(targetCell);
                bonusY = cellToPixelY(targetCell);
                break;
            case 2:
                // The cluster moves along the line y = 320 - x. Here x takes 220 and then 172, so
                // the centre goes (220,100) then (172,148); the loop stops at 124 because that is
                // not above 120.
                for(int i = 220;i > 120; i-= 48){
                     if(phase == 2) {
                         drawFrame();
                     }
                     else {
                         drawWithMarkers();
                     }
                     graphics.drawImage(meteorImage,i,320 - i,Graphics.VCENTER | Graphics.HCENTER);
                     graphics.drawImage(meteorImage,i + 15,320 - i + 5,Graphics.VCENTER | Graphics.HCENTER);
                     graphics.drawImage(meteorImage,i - 20,320 - i + 20,Graphics.VCENTER | Graphics.HCENTER);
                     graphics.drawImage(meteorImage,i + 27,320 - i - 20,Graphics.VCENTER | Graphics.HCENTER);
                     graphics.drawImage(meteorImage,i - 23,320 - i - 15,Graphics.VCENTER | Graphics.HCENTER);
                     graphics.drawImage(meteorImage,i + 35,320 - i + 40,Graphics.VCENTER | Graphics.HCENTER);
                }
                break;
            case 3:
                 // Carries on from step 2. x takes 120, 72 and 24, giving centres (120,200),
                 // (72,248) and (24,296).
                 for(short i = 120; i > 20; i-= 48){
                     if(phase == 2) {
                         drawFrame();
                     }
                     else {
                         drawWithMarkers();
                     }
                     graphics.drawImage(meteorImage,i,320 - i,Graphics.VCENTER | Graphics.HCENTER);
                     graphics.drawImage(meteorImage,i + 15,320 - i + 5,Graphics.VCENTER | Graphics.HCENTER);
                     graphics.drawImage(meteorImage,i - 20,320 - i + 20,Graphics.VCENTER | Graphics.HCENTER);
                     graphics.drawImage(meteorImage,i + 27,320 - i - 20,Graphics.VCENTER | Graphics.HCENTER);
                     graphics.drawImage(meteorImage,i - 23,320 - i - 15,Graphics.VCENTER | Graphics.HCENTER);
                     graphics.drawImage(meteorImage,i + 35,320 - i + 40,Graphics.VCENTER | Graphics.HCENTER);
                }
                
                bigPlanetImage = null;
                break;
            case 4:
                // Eight passes cycle the three hole frames, lifting them by 0, 3 and 5 pixels so
                // the hole appears to bounce.
                for(byte i = 0; i < 8; ++i) {
                     if(phase == 2) {
                         drawFrame();
                     }
                     else {
                         drawWithMarkers();
                     }
                     switch(i) {
                         case 0:graphics.drawImage(bigHoll1,bonusX,bonusY,Graphics.VCENTER | Graphics.HCENTER);break;
                         case 1:graphics.drawImage(bigHoll2,bonusX,bonusY - 3,Graphics.VCENTER | Graphics.HCENTER);break;
                         case 2:graphics.drawImage(bigHoll3,bonusX,bonusY - 5,Graphics.VCENTER | Graphics.HCENTER);break;
                         case 3:graphics.drawImage(bigHoll1,bonusX,bonusY,Graphics.VCENTER | Graphics.HCENTER);break;
                         case 4:graphics.drawImage(bigHoll2,bonusX,bonusY - 3,Graphics.VCENTER | Graphics.HCENTER);break;
                         case 5:graphics.drawImage(bigHoll3,bonusX,bonusY - 5,Graphics.VCENTER | Graphics.HCENTER);break;
                         case 6:graphics.drawImage(bigHoll1,bonusX,bonusY,Graphics.VCENTER | Graphics.HCENTER);break;
                         case 7:graphics.drawImage(bigHoll2,bonusX,bonusY - 5,Graphics.VCENTER | Graphics.HCENTER);break;
                        
                   }
                }
                
              break;
            case 5:
               if(phase == 2) {
                   drawFrame();
               }
               else {
                   drawWithMarkers();
               }
               graphics.drawImage(bonusImage,bonusX,bonusY,Graphics.VCENTER | Graphics.HCENTER);
               break;
            // Steps 5 to 7 blink the item: drawn, then board only, then the sprite drawn again on
            // top.
            case 6:
               if(phase == 2) {
                   drawFrame();
               }
               else {
                   drawWithMarkers();
               }
                
              break;
            case 7:
               graphics.drawImage(bonusImage,bonusX,bonusY,Graphics.VCENTER | Graphics.HCENTER);
              break;
            // Ends the sequence. It hands back to state 2 with selectedItem 6, the same value
            // setItemBoxOpen treats as "no item chosen".
            case 8:
                finished = true;
                bonusShown = true;
                selectedItem = 6;
                animStep = 0;
                nextState = 2;
              break;
        }
    }
    
    /**
     * Draws until it finds a cell in 1..119, within 12 of cursorCell, whose board value is 1..3. At
     * least one such cell must exist or this never returns.
     */
    public void pickTargetCell() {
        do {
             // Math.abs of a remainder by 120 gives 0..119, so the cast to byte cannot overflow.
             targetCell = (byte)Math.abs(random.nextInt() % 120);
        } while(targetCell > (cursorCell + 12) || targetCell < (cursorCell - 12)
                || targetCell < 1 || targetCell > 119 || board[targetCell] <= 0 || board[targetCell] > 3);
    }
    
    /**
     * animStep is post-incremented, so case 0 only loads the image. Steps 1 to 3 blink the bomb.
     * The caller must stop calling after step 4, because no case resets the counter.
     */
    public void playBombAnimation(){
        switch(animStep) {
            case 0:bombImage = loadImage("/img4/itemBomb2.png");break;
            case 1:
            case 3:
                drawFrame();
                graphics.drawImage(bombImage,cursorX,cursorY,Graphics.VCENTER | Graphics.HCENTER);
                break;
            case 2:
                drawFrame();
                break;
            case 4:
                 drawFrame();
                 // Marks the bombed cell with board value 54. The blast effects below mark
                 // destroyed ships with 53.
                 board[cursorCell] = 54;
                 drawMarker(cursorCell,(byte)1);
                 break;
        }
        animStep++;
    }
    
    /**
     * Hits every live ship in the same row or column as cursorCell. Steps 0 to 2 flash the cross,
     * step 3 applies the damage and step 4 redraws.
     */
    public void playLineAnimation() {
        byte num;
        switch(animStep) {
            case 0:
                drawFrame();
                for(byte i = 0; i < 11; ++i) {
                   // Cell centres are at i * cellSize + 7. The cell whose coordinate equals the
                   // base position is skipped, which leaves the crossing point undrawn.
                   if((i * cellSize + 7) != cursorY) {
                      graphics.drawImage(blastFrame1,cursorX,i * cellSize + 7,Graphics.VCENTER | Graphics.HCENTER);
                   }
                   if((i * cellSize + 7) != cursorX) {
                      graphics.drawImage(blastFrame1,i * cellSize + 7,cursorY,Graphics.VCENTER | Graphics.HCENTER);
                   } 
                }
                break;
            case 1:
                drawFrame();
                for(byte i = 0; i < 11; ++i) {
                   if((i * cellSize + 7) != cursorY) {
                      graphics.drawImage(blastFrame2,cursorX,i * cellSize + 7,Graphics.VCENTER | Graphics.HCENTER);
                   }
                   if((i * cellSize + 7) != cursorX) {
                      graphics.drawImage(blastFrame2,i * cellSize + 7,cursorY,Graphics.VCENTER | Graphics.HCENTER);
                   } 
                }
                break;
            case 2:
                drawFrame();
                for(byte i = 0; i < 11; ++i) {
                   if((i * cellSize + 7) != cursorY) {
                      graphics.drawImage(blastFrame1,cursorX,i * cellSize + 7,Graphics.VCENTER | Graphics.HCENTER);
                   }
                   if((i * cellSize + 7) != cursorX) {
                      graphics.drawImage(blastFrame1,i * cellSize + 7,cursorY,Graphics.VCENTER | Graphics.HCENTER);
                   } 
                }
                break;
            case 3:
                num = 0;
                // Only states below 6 can be hit. States 6 and up, including the +20 states set by
                // playFreezeAnimation, are left alone.
                for(byte i = 0;i < pieceCount; ++i){
                    if((pieceState[i] < 6) && (pieceCell[i] / 11 == cursorCell / 11 
                            || (pieceCell[i] % 11 == (cursorCell % 11)))) {
                         pieceState[i] = 9;
                         pieceDir[i] = 0;
                         board[pieceCell[i]] = 53;
                         score += 50;
                    }
                    num += pieceState[i] == 8 || pieceState[i] == 9 ? 1 : 0; //统计击沉的战舰
                }
                // The count includes ships sunk earlier, so allCleared compares the total sunk so
                // far, not just this blast, with piecesToClear.
                allCleared = num >= piecesToClear ? true : false;
                break;
            case 4:
                drawFrame();
               break;
        }
        animStep++;
    }
    
    /**
     * Same step layout as playLineAnimation, but it covers the eight cells around cursorCell, drawn
     * 15 pixels apart.
     */
    public void playBlastAnimation() {
        byte num;
        switch(animStep) {
           case 0:
                drawFrame();
                graphics.drawImage(blastFrame1,cursorX - 15,cursorY,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame1,cursorX - 15,cursorY - 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame1,cursorX - 15,cursorY + 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame1,cursorX,cursorY - 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame1,cursorX,cursorY + 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame1,cursorX + 15,cursorY,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame1,cursorX + 15,cursorY - 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame1,cursorX + 15,cursorY + 15,Graphics.VCENTER | Graphics.HCENTER);
                
             break;
           case 1:
                drawFrame();
                graphics.drawImage(blastFrame2,cursorX - 15,cursorY,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame2,cursorX - 15,cursorY - 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame2,cursorX - 15,cursorY + 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame2,cursorX,cursorY - 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame2,cursorX,cursorY + 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame2,cursorX + 15,cursorY,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame2,cursorX + 15,cursorY - 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame2,cursorX + 15,cursorY + 15,Graphics.VCENTER | Graphics.HCENTER);
              break;
            case 2:
                drawFrame();
                graphics.drawImage(blastFrame3,cursorX - 15,cursorY,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame3,cursorX - 15,cursorY - 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame3,cursorX - 15,cursorY + 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame3,cursorX,cursorY - 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame3,cursorX,cursorY + 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame3,cursorX + 15,cursorY,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame3,cursorX + 15,cursorY - 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame3,cursorX + 15,cursorY + 15,Graphics.VCENTER | Graphics.HCENTER);
              break;
            case 3:
                num = 0;
                // Edge cells leave out neighbours that would wrap onto the next row. In the left
                // column, cursorCell 22 checks only 33, 34, 23, 12 and 11. A corner takes the first
                // branch that matches, and its out-of-board indices match no ship cell.
                if(cursorCell % 11 == 0){
                    for(byte i = 0;i < pieceCount; ++i){
                        if(pieceState[i] < 6 && (pieceCell[i] == (cursorCell + 11) 
                                || pieceCell[i] == (cursorCell + 11 + 1) || pieceCell[i] == (cursorCell + 1)
                                || pieceCell[i] == (cursorCell - 11 + 1) || pieceCell[i] == (cursorCell - 11))) { 
                            pieceState[i] = 9;
                            pieceDir[i] = 0;
                            board[pieceCell[i]] = 53;
                            score += 50;
                        }
                        num += ((pieceState[i] == 8) || (pieceState[i] == 9)) ? 1 : 0;
                    }
                    allCleared = num >= piecesToClear ? true : false;
                }
                else if(cursorCell % 11 == 10){
                    for(byte i = 0;i < pieceCount; ++i){
                        if(pieceState[i] < 6 && (pieceCell[i] == (cursorCell + 11) 
                                || pieceCell[i] == (cursorCell + 11 - 1) || pieceCell[i] == (cursorCell - 1)
                                || pieceCell[i] == (cursorCell - 11 -  1) || pieceCell[i] == (cursorCell - 11))){
                            pieceState[i] = 9;
                            pieceDir[i] = 0;
                            board[pieceCell[i]] = 53;
                             score += 50;
                        }
                        num += ((pieceState[i] == 8) || (pieceState[i] == 9)) ? 1 : 0;
                    }
                    allCleared = num >= piecesToClear ? true : false;
                }
                else if(cursorCell / 11 == 0){
                    for(byte i = 0;i < pieceCount; ++i){
                        if(pieceState[i] < 6 && (pieceCell[i] == (cursorCell + 11 + 1) 
                                || pieceCell[i] == (cursorCell + 11) || pieceCell[i] == (cursorCell + 11 - 1)
                                || pieceCell[i] == (cursorCell - 1) || pieceCell[i] == (cursorCell + 1))){
                            pieceState[i] = 9;
                            pieceDir[i] = 0;
                            board[pieceCell[i]] = 53; 
                            score += 50;
                        }
                        num += ((pieceState[i] == 8) || (pieceState[i] == 9)) ? 1 : 0;
                    }
                    allCleared = num >= piecesToClear ? true : false;
                }
                else if(cursorCell / 11 == 10){
                    for(byte i = 0;i < pieceCount; ++i){
                        if(pieceState[i] < 6 && (pieceCell[i] == (cursorCell - 11 - 1) 
                                || pieceCell[i] == (cursorCell - 11) || pieceCell[i] == (cursorCell - 11 + 1)
                                || pieceCell[i] == (cursorCell - 1) || pieceCell[i] == (cursorCell + 1))){ 
                            pieceState[i] = 9;
                            pieceDir[i] = 0;
                            board[pieceCell[i]] = 53;
                             score += 50;
                        }
                        num += ((pieceState[i] == 8) || (pieceState[i] == 9)) ? 1 : 0;
                    }
                    allCleared = num >= piecesToClear ? true : false;
                }
                else{
                    // Interior cell: for cursorCell 23 the hit cells are 11 to 13, 33 to 35, 22 and
                    // 24.
                    for(byte i = 0;i < pieceCount; ++i){
                        if((pieceState[i] < 6) && 
                                ((pieceCell[i] >= cursorCell - 11 - 1 && pieceCell[i] <= cursorCell - 11 + 1)
                                    || (pieceCell[i] >=  cursorCell + 11 - 1 && pieceCell[i] <= cursorCell + 11 + 1)
                                || (pieceCell[i] == cursorCell + 1) || (pieceCell[i] == cursorCell - 1)))
                        {
                            pieceState[i] = 9;
                            pieceDir[i] = 0;
                            board[pieceCell[i]] = 53;
                            score += 50;
                        }
                        num += ((pieceState[i] == 8) || (pieceState[i] == 9)) ? 1 : 0;
                    }
                    allCleared = num >= piecesToClear ? true : false;

                }
                break;
            case 4:
                drawFrame();
              break;
        }
        animStep++;
    }
    
    /**
     * freezeTurns below 3 reveals live ships and then hides them by adding 20 to their state. freezeTurns 3
     * and above restores those states.
     */
    public void playFreezeAnimation() {
        if(freezeTurns < 3){
            switch(animStep){
                case 0:
                    finished = false;
                    drawFrame();
                    animStep++;
                    break;
                case 1:
                case 3:
                case 5:
                    drawFrame();
                    for(byte i = 0; i < pieceCount; ++i) {
                        // States 7 and up are sunk or hidden ships, so they get no ghost.
                        if(pieceState[i] < 7){
                           graphics.drawImage(iceItemImage,pieceX[i],pieceY[i],Graphics.VCENTER | Graphics.HCENTER);
                        }
                     }
                     animStep++;
                     break;
                case 2:
                case 4:
                    drawFrame();
                    animStep++;
                  break;
                case 6:
                    finished = true;
                    for(byte i = 0; i < pieceCount; ++i){
                         // Moving states 0..6 to 20..26 takes them out of the "< 6" and "< 7"
                         // tests, so blasts, picks and ghosts skip them until they are restored.
                         // Sunk states 8 and 9 are not changed.
                         pieceState[i] = pieceState[i] < 7 ? (byte)(pieceState[i] + 20) : pieceState[i];
                    }
                    // Uses up one charge of item 1. There is no check against zero here.
                    ammoStock[1]--;
                    freezeTurns = 1;
                    selectedItem = 6;
                    animStep = 0;
                    nextState = 5;
              break;
        }
    }
    else {
          switch(animStep){
            case 0:
                finished = false;
                drawFrame();
                for(byte i = 0; i < pieceCount; ++i){
                     // Undoes the +20, because any state whose tens digit is 2 comes from the
                     // branch above.
                     pieceState[i] = (byte)(pieceState[i] / 10 == 2 ? (pieceState[i] - 20) : pieceState[i]);
                }
                 animStep++;
                 break;
           case 1:
           case 2:
           case 3:
           case 4:
           case 5:
                drawFrame();
                // Ghosts appear only on odd steps (1, 3 and 5), which makes them blink.
                if(animStep % 2 == 1) {
                     for(byte i = 0; i < pieceCount; ++i) {
                         if(pieceState[i] < 7){
                            graphics.drawImage(iceItemImage,pieceX[i],pieceY[i],Graphics.VCENTER | Graphics.HCENTER);
                         }
                     }
                }
                animStep++;
              break;
           case 6:
                finished = true;
                freezeTurns = 0;
                animStep = 0;
                drawFrame();
                computeCandidates();
                nextState = 2;
              break;
          }
    }

}
    
    
    /**
     * Draws only once per request, because needsRedraw is cleared afterwards. The first message
     * is used only for item 1 while its effect is still active (freezeTurns > 0).
     */
    public void drawInfoMessage() {
        if(needsRedraw) {
            drawWindow(graphics,0,2,115,120);
            if(selectedItem == 1 && freezeTurns > 0) {
                 textLine2 = "没完啦!";
                 caption = "已经用了啊!";
            }
            else {
                textLine2 = "都用光了啊";
                caption = "换另一种吧!";
            }
                graphics.setColor(0xff0000);
                graphics.drawString(textLine2,120,158,Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString(caption,120,173,Graphics.BOTTOM | Graphics.HCENTER);
                textLine2 = null;
                caption = null;
                needsRedraw = false;
        }
    }
    
    /**
     * selectedItem is used as the selected item index here, so it must be 0..5 for itemImages,
     * ammoStock and the title switch.
     */
    public void drawItemBox() {
        if(needsRedraw){
           drawFrame();
           graphics.drawImage(itemBoxImage,120,160,Graphics.VCENTER | Graphics.HCENTER);
           graphics.drawImage(itemImages[selectedItem],118,156,Graphics.VCENTER | Graphics.HCENTER);
           // The slot's remaining count chooses the number image, so ammoStock values must stay
           // within numberImages.
           graphics.drawImage(numberImages[ammoStock[selectedItem]],129,163,Graphics.VCENTER | Graphics.HCENTER);
           switch(selectedItem){
                case 0:textLine1 = "双刃镖";break;
                case 1:textLine1 = "木 箱";break;
                case 2:textLine1 = "弓 箭";break;
                case 3:textLine1 = "火 箭";break;
                case 4:textLine1 = "烟雾弹";break;
                case 5:textLine1 = "硬 石";break;
            }
         
            graphics.setColor(0xffff00);
            graphics.drawString(textLine1,120,193,Graphics.BOTTOM | Graphics.HCENTER);
            textLine1 = null;
            needsRedraw = false;
        }
            
    }
    
    /**
     * Opening always starts on item 0. Closing sends the game to the state for whichever item is
     * selected.
     */
    public void setItemBoxOpen(boolean open) {
        if(open) {
            itemBoxImage = loadImage("/img4/itemBox.png");
            needsRedraw = true;
            selectedItem = 0;
            nextState = 36;
        }
        else {
            itemBoxImage = null;
            textLine1 = null;
            switch(selectedItem) {
                case 0:
                    shotTarget = null;
                    // Item 0 swaps in the alternate target image before moving to state 50.
                    shotTarget = loadImage("/img1/shotTarget2.png");
                    nextState = 50;
                    break;
                case 1:
                    // freezeTurns 0 makes the flash routine take its reveal branch first.
                    freezeTurns = 0;
                    nextState = 38;
                    break;
                case 2: nextState = 39;break;
                case 3: nextState = 40;break; 
                case 4: nextState = 4;break;
                case 5: nextState = 41;break;
                // Value 6 means no item was chosen. Candidates are rebuilt and play returns to
                // state 2.
                case 6:
                    computeCandidates();
                    nextState = 2;break;
            }
       }
    }
    
    /**
     * hitCount 1 stores the first pick and clears the second. Any other count stores the second
     * pick. shotBY holds the second pick's y coordinate.
     */
    public void recordPickedShip(byte i) {
        if(hitCount == 1) {
            shotAX = pieceX[i];
            shotAY = pieceY[i];
            shotBY = shotBX = 0;
        }
        else {
            shotBX = pieceX[i];
            shotBY = pieceY[i];
        }
    }
    
    /**
     * Fills in picks automatically from live ships (state below 6, not 3) in array order. If too
     * few qualify, hitCount stays below 2.
     */
    public void updatePickState(){
        if(hitCount == 0){
            for(byte i = 0; i < pieceCount; ++i){
               // When a ship sets hitCount to 1, the else branch is not checked for that same
               // ship, so the second pick always comes from a later ship.
               if(hitCount == 0 && pieceState[i] < 6 && pieceState[i] != 3) {
                     shotAX = pieceX[i];
                     shotAY = pieceY[i];
                     hitCount = 1;
                  }
                 else if(hitCount == 1 && pieceState[i] < 6 && pieceState[i] != 3){
                     shotBX = pieceX[i];
                     shotBY = pieceY[i];
                     hitCount = 2;
                     break;
                 }
            }
        }
        else if(hitCount == 1){
             for(byte i = 0; i < pieceCount; ++i) {
                  // The second pick must be at a different position from the first, so one ship is
                  // never chosen twice.
                  if(pieceState[i] < 6 && pieceState[i] != 3 && (shotAX != pieceX[i] || shotAY != pieceY[i])){
                       shotBX = pieceX[i];
                       shotBY = pieceY[i];
                       hitCount = 2;
                       break;
                   }
              }
          }
    }

    public void animateShot() {
        switch (++animStep) {
            case 1:
                drawFrame();
                finished = false;

                // left column: neighbours lie to the right, above and below
                if (cursorCell % 11 == 0) {
                    // Neighbour offsets: +11 below, +12 below-right, +1 right, -10 above-right,
                    // -11 above.
                    for (byte k = 0; k < pieceCount; k++) {
                        // The hitCount < 2 test stops counting at two. If more ships border the
                        // cell, only the first two by index are recorded. Ships in state 3 or 6
                        // and above are skipped.
                        if ((hitCount < 2) && pieceState[k] < 6 && pieceState[k] != 3) {
                            if ((pieceCell[k] == cursorCell + 11) || (pieceCell[k] == cursorCell + 11 + 1) || (pieceCell[k] == cursorCell + 1) || (pieceCell[k] == cursorCell - 11 + 1) || (pieceCell[k] == cursorCell - 11)) {
                                hitCount++;
                                recordPickedShip(k);
                            }
                        }
                    }
                    if (hitCount < 2) {
                        // updatePickState runs only when fewer than two ships were found.
                        updatePickState();
                    }
                    if (hitCount == 0) {
                        // shotBY is the y coordinate of marker B. With no hit, both markers sit
                        // 15 px right of cursorX, A at cursorY-15 and B at cursorY+15. On corners 0 and
                        // 110 both fall on cursorY, so the two markers coincide.
                        shotAX = (short) (cursorX + 15);
                        shotAY = (cursorCell == 0 || cursorCell == 11 * 10) ? cursorY : (short) (cursorY - 15);
                        shotBX = (short) (cursorX + 15);
                        shotBY = (cursorCell == 0 || cursorCell == 11 * 10) ? cursorY : (short) (cursorY + 15);
                    } else if (hitCount == 1) {
                        // With one hit, only B is placed here and A keeps whatever it held. With
                        // two hits, this step sets neither marker.
                        shotBX = (short) (cursorX + 15);
                        shotBY = (cursorCell == 0 || cursorCell == 11 * 10) ? cursorY : (short) (cursorY - 15);
                    }
                // right column
                } else if (cursorCell % 11 == 10) {
                    for (byte k = 0; k < pieceCount; k++) {
                        if ((hitCount < 2) && pieceState[k] < 6 && pieceState[k] != 3) {
                            if ((pieceCell[k] == cursorCell + 11) || (pieceCell[k] == cursorCell + 11 - 1) || (pieceCell[k] == cursorCell - 1) || (pieceCell[k] == cursorCell - 11 - 1) || (pieceCell[k] == cursorCell - 11)) {
                                hitCount++;
                                recordPickedShip(k);
                            }
                        }
                    }
                    if (hitCount < 2) {
                        updatePickState();
                    }
                    // Mirror of the left column with x at cursorX-15. On corners 10 and 120 both
                    // markers fall on cursorY.
                    if (hitCount == 0) {
                        shotAX = (short) (cursorX - 15);
                        shotAY = (cursorCell == 10 || cursorCell == 11 * 11 - 1) ? cursorY : (short) (cursorY - 15);
                        shotBX = (short) (cursorX - 15);
                        shotBY = (cursorCell == 10 || cursorCell == 11 * 11 - 1) ? cursorY : (short) (cursorY + 15);
                    } else if (hitCount == 1) {
                        shotBX = (short) (cursorX - 15);
                        shotBY = (cursorCell == 10 || cursorCell == 11 * 11 - 1) ? cursorY : (short) (cursorY - 15);
                    }
                // top row
                } else if (cursorCell / 11 == 0) {
                    for (byte k = 0; k < pieceCount; k++) {
                        if ((hitCount < 2) && pieceState[k] < 6 && pieceState[k] != 3) {
                            if (((pieceCell[k] >= cursorCell + 10) && (pieceCell[k] <= cursorCell + 12)) || (pieceCell[k] == cursorCell - 1) || (pieceCell[k] == cursorCell + 1)) {
                                hitCount++;
                                recordPickedShip(k);
                            }
                        }
                    }
                    if (hitCount < 2) {
                        updatePickState();
                    }
                    // With no hit, markers go 15 px below, one on each side of cursorX. With one
                    // hit, B goes straight below.
                    if (hitCount == 0) {
                        shotAX = (cursorCell == 10 || cursorCell == 0) ? cursorX : (short) (cursorX - 15);
                        shotAY = (short) (cursorY + 15);
                        shotBX = (cursorCell == 10 || cursorCell == 0) ? cursorX : (short) (cursorX + 15);
                        shotBY = (short) (cursorY + 15);
                    } else if (hitCount == 1) {
                        shotBX = cursorX;
                        shotBY = (short) (cursorY + 15);
                    }
                // bottom row
                } else if (cursorCell / 11 == 10) {
                    for (byte k = 0; k < pieceCount; k++) {
                        if ((hitCount < 2) && pieceState[k] < 6 && pieceState[k] != 3) {
                            if (((pieceCell[k] >= cursorCell - 12) && (pieceCell[k] <= cursorCell - 10)) || (pieceCell[k] == cursorCell - 1) || (pieceCell[k] == cursorCell + 1)) {
                                hitCount++;
                                recordPickedShip(k);
                            }
                        }
                    }
                    if (hitCount < 2) {
                        updatePickState();
                    }
                    // Same as the top row, but 15 px above.
                    if (hitCount == 0) {
                        shotAX = (cursorCell == 11 * 10 || cursorCell == 11 * 11 - 1) ? cursorX : (short) (cursorX - 15);
                        shotAY = (short) (cursorY - 15);
                        shotBX = (cursorCell == 11 * 10 || cursorCell == 11 * 11 - 1) ? cursorX : (short) (cursorX + 15);
                        shotBY = (short) (cursorY - 15);
                    } else if (hitCount == 1) {
                        shotBX = cursorX;
                        shotBY = (short) (cursorY - 15);
                    }
                // interior cell
                } else {
                    for (byte k = 0; k < pieceCount; k++) {
                        if ((hitCount < 2) && pieceState[k] < 6 && pieceState[k] != 3) {
                            if ((pieceCell[k] >= cursorCell - 12 && pieceCell[k] <= cursorCell - 10) || (pieceCell[k] >= cursorCell + 10 && pieceCell[k] <= cursorCell + 12) || (pieceCell[k] == cursorCell + 1) || (pieceCell[k] == cursorCell - 1)) {
                                hitCount++;
                                recordPickedShip(k);
                            }
                        }
                    }
                    if (hitCount < 2) {
                        updatePickState();
                    }
                    // With no hit, interior cells mark the left and right positions at cursorY. With
                    // one hit, B takes the left one.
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

                graphics.drawImage(shotTarget, shotBX, shotBY, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(shotTarget, shotAX, shotAY, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 2:
                // Steps 10, 19, …, 73 give eight frames. The dust marker appears only in the first
                // five (steps 10 to 46), rising from cursorY-10 to cursorY-46 while drifting 1 to 4 px
                // right.
                for (short step = 10; step <= 80; step += 9) {
                    drawFrame();
                    graphics.drawImage(shotTarget, shotBX, shotBY, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.drawImage(shotTarget, shotAX, shotAY, Graphics.HCENTER | Graphics.VCENTER);
                    if (step < 50) {
                        graphics.drawImage(imgMissile1Up, cursorX + step / 10, cursorY - step, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                break;
            case 3:
                // Steps 50, 41, 32, 23 and 14 give five frames. imgMissile1Down drops toward each marker
                // from 50 px above to 14 px above, shifting from 5 px to 1 px right.
                for (short step = 50; step >= 10; step -= 9) {
                    drawFrame();
                    graphics.drawImage(shotTarget, shotBX, shotBY, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.drawImage(shotTarget, shotAX, shotAY, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.drawImage(imgMissile1Down, shotBX + step / 10, shotBY - step, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.drawImage(imgMissile1Down, shotAX + step / 10, shotAY - step, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case 4:
                for (short frameNo = 0; frameNo < 3; frameNo++) {
                    drawFrame();
                    // With one hit, A shows the blast and B the dust. With two hits, both show the
                    // blast.
                    switch (hitCount) {
                        case 0:
                            if (frameNo == 0) {
                                graphics.drawImage(dust1, shotBX, shotBY, Graphics.HCENTER | Graphics.VCENTER);
                                graphics.drawImage(dust1, shotAX, shotAY, Graphics.HCENTER | Graphics.VCENTER);
                            } else if (frameNo == 1) {
                                graphics.drawImage(dust2, shotBX, shotBY, Graphics.HCENTER | Graphics.VCENTER);
                                graphics.drawImage(dust2, shotAX, shotAY, Graphics.HCENTER | Graphics.VCENTER);
                            } else if (frameNo == 2) {
                                graphics.drawImage(dust3, shotBX, shotBY, Graphics.HCENTER | Graphics.VCENTER);
                                graphics.drawImage(dust3, shotAX, shotAY, Graphics.HCENTER | Graphics.VCENTER);
                            }
                            break;
                        case 1:
                            if (frameNo == 0) {
                                graphics.drawImage(blastFrame1, shotAX, shotAY, Graphics.HCENTER | Graphics.VCENTER);
                                graphics.drawImage(dust1, shotBX, shotBY, Graphics.HCENTER | Graphics.VCENTER);
                            } else if (frameNo == 1) {
                                graphics.drawImage(blastFrame2, shotAX, shotAY, Graphics.HCENTER | Graphics.VCENTER);
                                graphics.drawImage(dust2, shotBX, shotBY, Graphics.HCENTER | Graphics.VCENTER);
                            } else if (frameNo == 2) {
                                graphics.drawImage(blastFrame3, shotAX, shotAY, Graphics.HCENTER | Graphics.VCENTER);
                                graphics.drawImage(dust3, shotBX, shotBY, Graphics.HCENTER | Graphics.VCENTER);
                            }
                            break;
                        case 2:
                            if (frameNo == 0) {
                                graphics.drawImage(blastFrame1, shotAX, shotAY, Graphics.HCENTER | Graphics.VCENTER);
                                graphics.drawImage(blastFrame1, shotBX, shotBY, Graphics.HCENTER | Graphics.VCENTER);
                            } else if (frameNo == 1) {
                                graphics.drawImage(blastFrame2, shotAX, shotAY, Graphics.HCENTER | Graphics.VCENTER);
                                graphics.drawImage(blastFrame2, shotBX, shotBY, Graphics.HCENTER | Graphics.VCENTER);
                            } else if (frameNo == 2) {
                                graphics.drawImage(blastFrame3, shotAX, shotAY, Graphics.HCENTER | Graphics.VCENTER);
                                graphics.drawImage(blastFrame3, shotBX, shotBY, Graphics.HCENTER | Graphics.VCENTER);
                            }
                            break;
                    }
                }
                break;
            case 5:
                byte deadCount = 0;
                for (byte k = 0; k < pieceCount; k++) {
                    // When hitCount is non-zero, any live or dead ship whose pieceX/pieceY
                    // equal marker A (shotAX, shotAY) or marker B (shotBX, shotBY) is sunk. The match is
                    // exact pixel equality, so target coordinates must hold the same values the
                    // markers were set to. With hitCount 0 nothing is sunk.
                    if ((((hitCount != 0) && ((shotAX == pieceX[k] && shotAY == pieceY[k]) || (shotBX == pieceX[k] && shotBY == pieceY[k]))) || ((hitCount == 1) && shotAX == pieceX[k] && shotAY == pieceY[k]))) {
                        pieceState[k] = 9;
                        pieceDir[k] = 0;
                        // A sunk ship gets state 9, and its pieceDir entry is cleared; that array
                        // is indexed by ship, not by cell. Its board cell is set to 53, and the
                        // score rises by 50.
                        board[pieceCell[k]] = 53;
                        score += 50;
                    }
                    // States 8 and 9 both count as dead, including ships sunk earlier in this same
                    // loop.
                    if (pieceState[k] == 8 || pieceState[k] == 9) {
                        deadCount++;
                    }
                }

                // The battle is lost once dead ships reach piecesToClear. nextState then becomes
                // 26; otherwise it is 5.
                allCleared = (deadCount >= piecesToClear);
                finished = true;
                // Runs at every turn end, so the marker image and maxRange follow the current
                // level.
                loadTargetImage();

                // Every completed turn uses one unit of ammoStock[0], hit or miss.
                ammoStock[0]--;
                // hitCount and animStep are zeroed here and nowhere else in animateShot. Case 1
                // counts on both starting from 0 on the next turn.
                hitCount = 0;
                selectedItem = 6;
                animStep = 0;
                drawFrame();

                nextState = allCleared ? (byte) 26 : (byte) 5;
                break;
            default:
                break;
        }
    }

    public void loadTargetImage() {
        // level > 10 and level < 11 make the same split. Levels up to 10 get range 2 and
        // shotTarget.png; levels 11 and up get range 3 and shotTarget3.png.
        maxRange = level > 10 ? (byte) 3 : (byte) 2;
        // Dropping the old reference first means it is not held while the new image loads.
        shotTarget = null;
        shotTarget = loadImage(level < 11 ? "/img1/shotTarget.png" : "/img1/shotTarget3.png");
    }

    /**
     * Levels 11 and 31 are the ones advanceTalkState loads the monster head and dragon body for.
     * Buttons and dialogue strings are cleared for every level. A button set and new text must
     * therefore be loaded before the next dialogue scene, because drawing a null image or string
     * throws NullPointerException.
     */
    public void releaseDialogImages(int levelId) {
        switch (levelId) {
            case 11:
            case 31:
                imgMonsterHead = null;
                dragonBody = null;
                break;
        }
        sharedImage1 = null;
        sharedImage2 = null;
        textLine1 = null;
        textLine2 = null;
        System.gc();
    }

    /**
     * One dialogue page per call. Page n shows dialogLines[2n] and [2n+1], so the script needs at
     * least 14 lines for level 1, 12 for levels 21 and 46, 10 for levels 11 and 41, and 8 for
     * level 31. Other levels show text with no character. Pages must run in order, because later
     * pages draw images loaded on earlier ones: dragonBody on page 0 for level 31, bigChar2 on
     * page 1 for level 21.
     */
    public void advanceTalkState() {
        frameDelay = 1000;
        switch (animStep) {
            case 0:
                loadScript("talkenm" + level);
                textLine1 = dialogLines[0];
                textLine2 = dialogLines[1];
                // Set 7 puts the close label in sharedImage1, which scene 8 draws alone at the
                // bottom right.
                loadCharImages(7);
                if (level == 1) {
                    loadCharImages(3);
                    drawCharacter(1);
                } else if (level == 11) {
                    imgMonsterHead = loadImage("/img4/monsterH.png");
                    drawCharacter(3);
                } else if (level == 21) {
                    loadCharImages(0);
                    drawCharacter(0);
                } else if (level == 31) {
                    dragonBody = loadImage("/img4/dragonB.png");
                    drawCharacter(5);
                } else if (level == 41) {
                    loadCharImages(5);
                    drawCharacter(4);
                } else if (level == 46) {
                    // Captain images are kept once loaded, so a later visit reuses them.
                    if (captainB == null) {
                        captainB = loadImage("/img4/captainB.png");
                    }
                    if (captainH == null) {
                        captainH = loadImage("/img4/captainH.png");
                    }
                    drawCharacter(6);
                }
                break;
            case 1:
                textLine1 = dialogLines[2];
                textLine2 = dialogLines[3];
                if ((level == 1) || (level == 11) || (level == 41)) {
                    loadCharImages(0);
                    drawCharacter(0);
                } else if (level == 21) {
                    loadCharImages(4);
                    drawCharacter(2);
                } else if (level == 31) {
                    drawCharacter(5);
                } else if (level == 46) {
                    drawCharacter(6);
                }
                break;
            case 2:
                textLine1 = dialogLines[4];
                textLine2 = dialogLines[5];
                if ((level == 1) || (level == 11) || (level == 21) || (level == 31) || (level == 46)) {
                    loadCharImages(0);
                    drawCharacter(0);
                } else if (level == 41) {
                    drawCharacter(4);
                }
                break;
            case 3:
                textLine1 = dialogLines[6];
                textLine2 = dialogLines[7];
                if (level == 1) {
                    drawCharacter(1);
                } else if (level == 11) {
                    drawCharacter(3);
                } else if (level == 21) {
                    drawCharacter(2);
                } else if (level == 31) {
                    drawCharacter(5);
                    // 8 marks the last page. The increment below makes it 9, which no case
                    // matches, so further calls only redraw this page.
                    animStep = 8;
                } else if (level == 41) {
                    drawCharacter(4);
                } else if (level == 46) {
                    drawCharacter(0);
                }
                break;
            case 4:
                textLine1 = dialogLines[8];
                textLine2 = dialogLines[9];
                if (level == 1) {
                    drawCharacter(0);
                } else if (level == 11) {
                    drawCharacter(0);
                    animStep = 8;
                } else if (level == 41) {
                    drawCharacter(0);
                    animStep = 8;
                } else if (level == 21) {
                    drawCharacter(0);
                } else if (level == 46) {
                    drawCharacter(6);
                }
                break;
            case 5:
                textLine1 = dialogLines[10];
                textLine2 = dialogLines[11];
                if (level == 1) {
                    drawCharacter(1);
                } else if (level == 21) {
                    drawCharacter(2);
                    animStep = 8;
                } else if (level == 41) {
                    drawCharacter(0);
                } else if (level == 46) {
                    drawCharacter(6);
                    animStep = 8;
                }
                break;
            case 6:
                textLine1 = dialogLines[12];
                textLine2 = dialogLines[13];
                if (level == 1) {
                    drawCharacter(1);
                    animStep = 8;
                }
                break;
        }
        drawScene(8);
        animStep++;
    }

    /**
     * Draws the static scene first, then one character on top. Character 6's head bobs between y
     * 167 and 169.
     */
    public void drawCharacter(int who) {
        drawStaticScene();
        switch (who) {
            case 0:
                graphics.drawImage(bigPlayer1, 200, 168, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 1:
                graphics.drawImage(bigChar0, 40, 168, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 2:
                graphics.drawImage(bigChar2, 40, 168, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 3:
                graphics.drawImage(imgMonsterHead, 70, 160, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 4:
                graphics.drawImage(bigChar5, 40, 168, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 5:
                graphics.drawImage(dragonBody, 40, 168, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 6:
                graphics.drawImage(captainB, 40, 168, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(captainH, 52, 167 + Math.abs(random.nextInt() % 3), Graphics.HCENTER | Graphics.VCENTER);
                break;
        }
    }

    /**
     * Text lines are bottom-anchored at y 255 and 275 from x 60. Buttons sit in the bottom corners
     * at y 310. The sceneBuffer is centred at 120, 160, the middle of a 240×320 area. Text is white
     * except in scene 10, which is red and draws only the first line.
     */
    public void drawScene(int scene) {
        graphics.setColor(0xffffff);
        switch (scene) {
            case 0:
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                if (Math.abs(random.nextInt() % 2) == 1) {
                    graphics.drawImage(captainBlink, 44, 152, Graphics.HCENTER | Graphics.VCENTER);
                }
                // nextInt() % 3 lies in -2..2, so abs gives 0..2. The head y is therefore 174 -
                // (0..2 + 4) - 9, which is 159 to 161.
                graphics.drawImage(captainH, 56, 174 - ((Math.abs(random.nextInt() % 3) + 4)) - 9, Graphics.HCENTER | Graphics.VCENTER);
                if (Math.abs(random.nextInt() % 2) == 1) {
                    graphics.drawImage(captainBlink, 44, 152, Graphics.HCENTER | Graphics.VCENTER);
                }
                graphics.drawImage(sharedImage1, 5, 310, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(sharedImage2, 235, 310, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 1:
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                if (Math.abs(random.nextInt() % 2) == 1) {
                    graphics.drawImage(captainBlink, 44, 152, Graphics.HCENTER | Graphics.VCENTER);
                }
                graphics.drawImage(captainH, 56, 174 - ((Math.abs(random.nextInt() % 3) + 4)) - 9, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawString(textLine1, 60, 255, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString(textLine2, 60, 275, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(sharedImage1, 5, 310, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(sharedImage2, 235, 310, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 2:
                graphics.drawString(textLine1, 60, 255, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString(textLine2, 60, 275, Graphics.BOTTOM | Graphics.LEFT);
                break;
            case 3:
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(captainB, 40, 157, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(captainH, 52, 164 + Math.abs(random.nextInt() % 3), Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawString(textLine1, 60, 255, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString(textLine2, 60, 275, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(sharedImage1, 5, 310, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(sharedImage2, 235, 310, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 4:
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(bigPlayer1, 200, 157, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawString(textLine1, 60, 255, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString(textLine2, 60, 275, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(sharedImage1, 5, 310, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(sharedImage2, 235, 310, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 5:
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(bigPlayer1, 200, 157, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 6:
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(captainB, 40, 157, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(captainH, 52, 165 + Math.abs(random.nextInt() % 3), Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 7:
                fillColorRect(graphics, 0, 0, 220, 240, 160);
                graphics.setColor(0xffffff);
                graphics.drawString(textLine1, 60, 255, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString(textLine2, 60, 275, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(sharedImage1, 235, 310, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 8:
                fillColorRect(graphics, 0, 0, 220, 240, 160);
                graphics.setColor(0xffffff);
                graphics.drawString(textLine1, 60, 255, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString(textLine2, 60, 275, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(sharedImage1, 235, 310, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 9:
                fillColorRect(graphics, 0, 0, 0, screenWidth, screenHeight);
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(captainB, 40, 157, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(captainH, 52, 165 + Math.abs(random.nextInt() % 3), Graphics.HCENTER | Graphics.VCENTER);
                fillColorRect(graphics, 0, 0, 220, 240, 160);
                graphics.setColor(0xffffff);
                graphics.drawString(textLine1, 60, 255, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString(textLine2, 60, 275, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(sharedImage1, 5, 310, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(sharedImage2, 235, 310, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 10:
                fillColorRect(graphics, 0, 0, 220, 240, 160);
                graphics.setColor(0xff0000);
                graphics.drawString(textLine1, 60, 255, Graphics.BOTTOM | Graphics.LEFT);
                break;
        }
    }

    /**
     * Ids 0–5 load only while the field is null, so repeated calls load each image once. Ids 6–8
     * reload on every call.
     */
    public void loadCharImages(int charId) {
        switch (charId) {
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
                if (preloadedSpaceBg == null) {
                    preloadedSpaceBg = loadImage("/img1/space.png");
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
                // Set 6 puts the close label in sharedImage2, drawn bottom right, and the next label
                // in sharedImage1, drawn bottom left.
                sharedImage2 = loadImage("/img4/txtCls.png");
                sharedImage1 = loadImage("/img4/txtNext.png");
                break;
            case 7:
                sharedImage1 = loadImage("/img4/txtCls.png");
                break;
            case 8:
                dragonBody = loadImage("/img4/dragonB.png");
                break;
        }
    }

    /**
     * Advances one step per call on the shared counter. Steps 1–2 compose the map into buffer and
     * drop each planet image right after drawing it. Step 2 ends by loading the two star frames
     * into planetA and planetB that steps 3–7 draw, so the steps must run in order. Nothing here
     * resets animStep, so after step 7 further calls draw nothing.
     */
    public void drawPlanetStage(int planet) {
        switch (++animStep) {
            case 1:
                frameDelay = 500;
                drawBackdrop(4);
                fillColorRect(graphics, 0, 0, 0, screenWidth, screenHeight);
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                if (bigPlanetImage == null) {
                    bigPlanetImage = loadImage("/img1/bigPlanet.png");
                }
                planetA = loadImage("/img1/planet6.png");
                planetB = loadImage("/img1/planet3.png");

                buffer.setColor(0xffffff);
                buffer.drawLine(110, 190, 170, 150);
                buffer.drawLine(105, 105, 150, 140);
                buffer.drawLine(110, 98, 150, 70);
                buffer.drawLine(148, 60, 115, 37);
                buffer.drawImage(bigPlanetImage, 70, 195, Graphics.HCENTER | Graphics.VCENTER);
                buffer.drawImage(planetA, 110, 30, Graphics.HCENTER | Graphics.VCENTER);
                buffer.drawImage(planetB, 150, 70, Graphics.HCENTER | Graphics.VCENTER);
                bigPlanetImage = null;
                planetA = null;
                planetB = null;
                break;
            case 2:
                if (midPlanetImage == null) {
                    midPlanetImage = loadImage("/img1/midPlanet.png");
                }
                planetA = loadImage("/img1/planet7.png");
                planetB = loadImage("/img1/planet8.png");
                buffer.drawImage(midPlanetImage, 160, 150, Graphics.HCENTER | Graphics.VCENTER);
                buffer.drawImage(planetA, 100, 100, Graphics.HCENTER | Graphics.VCENTER);
                buffer.drawImage(planetB, 200, 220, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                midPlanetImage = null;
                planetA = null;
                planetB = null;
                planetA = loadImage("/img1/star1.png");
                planetB = loadImage("/img1/star2.png");
                break;
            case 3:
                // Planet indices run from 0 to 4. Any other value leaves all four at 0, so the
                // star draws at the top-left corner.
                int px = 0, py = 0, ox = 0, oy = 0;
                switch (planet) {
                    case 0:
                        px = 91;
                        py = 192;
                        ox = -8;
                        oy = -1;
                        break;
                    case 1:
                        px = 139;
                        py = 172;
                        ox = 5;
                        oy = -2;
                        break;
                    case 2:
                        px = 100;
                        py = 120;
                        ox = -4;
                        oy = -2;
                        break;
                    case 3:
                        px = 143;
                        py = 95;
                        ox = 4;
                        oy = -2;
                        break;
                    case 4:
                        px = 110;
                        py = 35;
                        ox = -3;
                        oy = -1;
                        break;
                }
                // Frames 0–10 cycle star1, star2 and blank (frame % 3 = 0, 1, 2), each offset by
                // ox, oy. The final draw below leaves star2 at px, py without the offset.
                for (byte frame = 0; frame <= 10; frame++) {
                    graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                    if (frame % 3 == 0) {
                        graphics.drawImage(planetA, px + ox, py + oy, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (frame % 3 == 1) {
                        graphics.drawImage(planetB, px + ox, py + oy, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(planetB, px, py, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                // px and py are declared in case 3 and share the switch block. They are not
                // assigned on this path, so they must be set before use.
                px = 0;
                py = 0;
                switch (planet) {
                    case 0:
                        px = 95;
                        py = 190;
                        textLine1 = "安阳";
                        break;
                    case 1:
                        px = 137;
                        py = 170;
                        textLine1 = "安喜";
                        break;
                    case 2:
                        px = 100;
                        py = 120;
                        textLine1 = "安国";
                        break;
                    case 3:
                        px = 143;
                        py = 95;
                        textLine1 = "安邦";
                        break;
                    case 4:
                        px = 110;
                        py = 35;
                        textLine1 = "真定";
                        break;
                }
                graphics.drawImage(sceneBuffer, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
                // blink the marker and name on alternate steps
                if (animStep % 2 == 0) {
                    graphics.drawImage(planetA, px, py, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setColor(0xffff00);
                    graphics.drawString(textLine1, px + 5, py - 5, Graphics.TOP | Graphics.HCENTER);
                } else {
                    graphics.drawImage(planetB, px, py, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.setColor(0xff00ff);
                    graphics.drawString(textLine1, px + 5, py - 5, Graphics.TOP | Graphics.HCENTER);
                }
                break;
        }
    }

	/**
	 * Draws only while needsRedraw is set, then clears it, so the menu is painted once per
	 * request. Rows sit 22 px apart from y 155, so menuIndex is expected in 0..3 for the four
	 * entries.
	 */
	public void drawGameMenu(){
		if (needsRedraw){
			drawStaticScene();
			drawWindow(graphics,1,7,120,123);
			graphics.drawImage(imgMenuStart,120,155,33);
			graphics.drawImage(helpTextImage,120,177,33);
			graphics.drawImage(configText,120,199,33);
		    graphics.drawImage(imgMenuQuit,120,221,33);
			graphics.drawImage(imgPlayerARight, 75, 155+(22*menuIndex), 33);
			graphics.drawImage(imgPlayerALeft, 120+45, 155+(22*menuIndex), 33);
			needsRedraw = false;
		}
	}
	public void drawPauseScreen(){
		if (needsRedraw){
			strMenu1="\u6682 \u505c";
			loadStageImages(8);
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
		    // Loaded only when absent, so the copy loaded by showStageClear is reused here.
		    if (captainBodyCopy == null)
			  captainBodyCopy = loadImage("/img4/captainB.png");
			graphics.drawImage(captainBodyCopy, 120+28, 134, 3);
			drawWindow(graphics,1,1,120,142);
			graphics.setColor(0xffffff);
			graphics.drawString(strMenu1,120,167,33);
			graphics.drawString("\u7ee7\u7eed",235,315,8 | 0x20);
		    strMenu1=null;
			needsRedraw = false;
		}
	}
	public void drawAttackEffects() {
	    int size = 0;
	    drawFrame();
	    // Only step 0 sets the white color and a disc size. On other steps size stays 0 and no
	    // disc is drawn.
	    if (animStep == 0) {
	      graphics.setColor(16777215);
	      size = 30;
	    }
	    // highlight every unit that is still on the board and in an active state
	    for (short i = 0; i < pieceCount; i++) {
	      if (pieceDir[i] != 0 && (pieceState[i] >= 10 || pieceState[i] == 8)) {
	        if (animStep == 0) {
	          // Centers a size-wide disc on the target. With size 30 its box starts 15 px up and
	          // left. A 365 degree sweep covers the whole circle.
	          graphics.fillArc(pieceX[i] - (size >> 1), pieceY[i] - (size >> 1), size, size, 0, 365);
	          graphics.drawImage(blastFrame2, pieceX[i], pieceY[i], 3);
	        } else {
	          graphics.drawImage(hitMarkerSprite, pieceX[i], pieceY[i] + 2, 3);
	        }
	      }
	    }
	  }

	public void drawMonsterIntro(){
		switch (animStep) {
		case 0:
			drawFrame();
			graphics.setColor(0xffffff);
			for (short i = 0; i < pieceCount; i++) {
				if (pieceState[i] == 6) {
					graphics.fillArc(pieceX[i] - 15, pieceY[i] - 15, 30, 30, 0, 365);
					graphics.drawImage(enemy7RightLeftDown, pieceX[i], pieceY[i], 3);
					break;
				}
			}
			break;
		case 1:
			drawFrame();
			graphics.setColor(0);
			for (short i = 0; i < pieceCount; i++) {
				if (pieceState[i] == 6) {
					graphics.fillArc(pieceX[i] - 20, pieceY[i] - 20, 40, 40, 0, 365);
					graphics.drawImage(enemy7RightLeftDown, pieceX[i], pieceY[i], 3);
					break;
				}
			}
			// Images loaded here are used by steps 2 and 3, and step 3 releases them, so the steps
			// must run in order.
			imgMonsterHead = loadImage("/img4/monsterH.png");
			spaceBg = loadImage("/img1/space.png");
			break;
		case 2:
			// Each pass repaints the floor strip, then the sprite 20 px further left, from x 240
			// down to 120 in seven positions.
			for (short i = 240; i >= 120; i -= 20) {
				drawSpaceStrip();
				graphics.drawImage(imgMonsterHead, i, 154, 3);
			}
			for (short i = 0; i < 2; i++) {
				drawSpaceStrip();
				if (i == 1){
					graphics.drawImage(imgMonsterHead, 120+0, 154, 3);
				}else graphics.drawImage(imgMonsterHead, 120+0, 154+2, 3);
			}
			break;
		case 3:
			for (short i = 0; i < 2; i++) {
				drawSpaceStrip();
				if (i == 1){
					graphics.drawImage(imgMonsterHead, 120+0, 154, 3);
				}else graphics.drawImage(imgMonsterHead, 120+0, 154+2, 3);
			}
			for (short i = 120; i >= -40; i -= 20) {
				drawSpaceStrip();
				graphics.drawImage(imgMonsterHead, i, 154, 3);
			}
			spaceBg = null;
			imgMonsterHead = null;
			dragonBody = null;
			break;
		default:
			break;
		}
	}

	public void drawBeamEffect() {
	    switch (animStep) {
	    case 0:
	      loadCharImages(1);
	      if (spaceBg == null) {
	        spaceBg = loadImage("/img1/space.png");
	      }
	      drawSpaceStrip();
	      graphics.drawImage(bigPlayer2, 120, 167, 3);
	      break;
	    case 1:
	      graphics.drawImage(bigPlayer2, 120, 167, 3);
	      graphics.drawImage(blastFrame2, 110, 185, 3);
	      break;
	    case 2:
	      drawSpaceStrip();
	      graphics.drawImage(bigPlayer2, 120, 167, 3);
	      graphics.drawImage(blastFrame2, 145, 170, 3);
	      // Releases the sprite after its last frame. It has to be loaded again before this effect
	      // can run another time.
	      bigPlayer2 = null;
	      spaceBg = null;
	      break;
	    default:
	      break;
	    }
	  }

	public void drawWaveLeftEffect() {
		switch (animStep) {
		case 0:
			loadCharImages(4);
			spaceBg = loadImage("/img1/space.png");
			for (int i =240; i >=120 ; i -= 20) {
			drawSpaceStrip();
			graphics.drawImage(bigChar2, i, 160, 3);
			}
			break;
		case 1:
			for (int i =0; i <4; i++) {
				drawSpaceStrip();
				if (i == 1 || i == 3) {
					graphics.drawImage(bigChar2, 120+2, 160, 3);
				} else
					graphics.drawImage(bigChar2, 120+0, 160, 3);
			}
			break;
		case 2:
			for (int i =120; i >= -40; i -= 20) {
		    drawSpaceStrip();
		    graphics.drawImage(bigChar2, i, 160, 3);
			}
			bigChar2 = null;
			spaceBg = null;
			break;
		default:
			break;
		}
	}
	public void drawWaveRightEffect() {
	    switch (animStep){
	    case 0:
	      loadCharImages(5);
	      spaceBg = loadImage("/img1/space.png");
	      for (short i = 0; i <= 120; i+=20) {
	    	  drawSpaceStrip();
			graphics.drawImage(bigChar5, i, 162, 3);
		  }
	      break;
	    case 1:
	      for (short i = 0; i < 4; i++) {
	    	  drawSpaceStrip();
			if ((i == 1) || (i == 3)) {
			  graphics.drawImage(bigChar5, 120 + 0, 160, 3);
			} else
			  graphics.drawImage(bigChar5, 120 + 0, 160+2, 3);
		  }
	      break;
	    case 2:
	      for (short i = 120; i <= 280; i+=20){
	    	  drawSpaceStrip();
	    	  graphics.drawImage(bigChar5, i, 162, 3);
	      }
	      bigChar5 = null;
	      spaceBg = null;
	      break;
	    default:
	      break;
	    }
	  }
	  public void drawBodyEffect()
	  {
	    switch (animStep) {
	    case 0:
	      loadCharImages(8);
	      spaceBg = loadImage("/img1/space.png");
	      for (short i = 240; i >= 120; i -= 20){
	    	  drawSpaceStrip();
	    	  graphics.drawImage(dragonBody, i, 160, 3);
	      }
	      break;
	    case 1:
	      for (short i = 0; i < 4; i++) {
	    	  drawSpaceStrip();
			if ((i == 1) || (i == 3)) {
				graphics.drawImage(dragonBody, 120+0, 160, 3);
			}else{
				graphics.drawImage(dragonBody, 120+0, 160, 3);
			}
		  }
	      break;
	    case 2:
	      for (int i = 120; i >= -45; i -= 20) {
	    	  drawSpaceStrip();
	    	  graphics.drawImage(dragonBody, 0+i, 160, 3);
	      }
	      dragonBody = null;
	      imgMonsterHead = null;
	      spaceBg = null;
	      lifeUpText = null;
	      imgBlackText2 = null;
	      imgBlackText3 = null;
	      break;
	    default:
	      break;
	    }
	  }
	 // tiles the background strip across the screen width
	 public void drawSpaceStrip()
	  {
	    // Tiles start at x 0, 72, 144 and 216, which covers the 240 px width. Anchor 6 is
	    // LEFT|VCENTER, so the strip is centered on y 160.
	    for (short i = 0; i < screenWidth; i += 72)
	      graphics.drawImage(spaceBg, i, 160, 6);
	  }
	 public void drawHud() {
		    // One extra life per 2000 points, granted only while nextState is 2. Lives stop at 9
		    // so numberImages[lives] stays a single digit.
		    if ((score >= nextLifeScore) && (nextState == 2)) {
			      nextLifeScore += 2000;
			      lives = ((lives < 9) ? (byte)(lives + 1) : 9);
			      try{
			      lifeUpText = loadImage("/img1/txtLifeUp.png");
			        }catch (Exception ex) {
			        }
			      graphics.drawImage(lifeUpText, centerX, centerY, 3);
			      if (soundOn == 1) {
			        pendingSound=2;
			      }
			      lifeUpText = null;
			    }
		    hudY = 38;
		    graphics.drawImage(scoreBoxImage, 120, hudY, 3);
		    // level and movesUsed are shown as two digits and score as six. They must stay below
		    // 100, 100 and 1,000,000, or numberImages is indexed past its digits.
		    graphics.drawImage(numberImages[(level / 10)], 63, hudY, 3);
		    graphics.drawImage(numberImages[(level % 10)], 63 + 8, hudY, 3);
		    graphics.drawImage(numberImages[(movesUsed / 10)], 91, hudY, 3);
		    graphics.drawImage(numberImages[(movesUsed % 10)], 91 + 9, hudY, 3);
		    // Example: score 12340 draws 0 1 2 3 4, then the fixed 0 in the ones place.
		    graphics.drawImage(numberImages[(score / 100000)], 111, hudY, 3);
		    graphics.drawImage(numberImages[(score % 100000 / 10000)], 111 + 10, hudY, 3);
		    graphics.drawImage(numberImages[(score % 10000 / 1000)], 111 + 10 + 10, hudY, 3);
		    graphics.drawImage(numberImages[(score % 1000 / 100)], 111 + 10 + 10 + 9, hudY, 3);
		    graphics.drawImage(numberImages[(score % 100 / 10)], 111 + 10 + 10 + 10 + 9, hudY, 3);
		    graphics.drawImage(numberImages[(0)], 111 + 10 + 10 + 10 + 9 + 9, hudY, 3);
		    graphics.drawImage(numberImages[lives], 111 + 10 + 10 + 10 + 9 + 9 + 20 + 10, hudY, 3);
		  }
	public void showStageClear() {
	    needsRedraw = true;
        keyReady = false;
		// Clears the first ten unit slots, so pieceDir and pieceTargets must hold at least ten
		// entries.
		for (byte j = 0; j < 10; j++) {
				pieceDir[j] = 0;
				pieceTargets[j][0] = 0;
				pieceTargets[j][1] = 0;
		}
			    // Any exception from a script or image load ends this block silently, and the
			    // images after it keep their previous values.
			    try
			    {
					// Turn bonus is a flat 300 on level 27. Otherwise it is 400 for 4 turns or
					// fewer, 200 under 7, 100 under 10, 50 under 13 and nothing from 13 up.
					if (cleared) {
					if(level==27)
					{
				   	infoText ="\u52a0300\u5206";
				   	score+=300;
					}else
					if (movesUsed <= 4){
						loadScript("clear4");
						infoText ="\u52a0400\u5206";
					    score+=400;
					  }else if (movesUsed < 7){
						loadScript("clear7");
						infoText ="\u52a0200\u5206";
					    score+=200;
					  }else if (movesUsed < 10){
							loadScript("clear10");
							infoText ="\u52a0100\u5206";
						    score+=100;
						  }else if (movesUsed < 13){
							loadScript("clear13");
							infoText ="\u52a050\u5206";
						    score+=50;
						  }
					  else{
						loadScript("clear14");
					}
			      } else {
			    	    loadScript("cleard");
			      }
			      // Levels 17, 27 and 37 use the complete banner, and every other level uses the
			      // clear banner.
			      imgClearText = loadImage((level != 17) && (level != 27) && (level != 37) ? "/img1/txtClear.png" : "/img1/txtComplete.png");
				    if (captainBodyCopy == null)
				      captainBodyCopy = loadImage("/img4/captainB.png");
				    if (portrait == null)
				      portrait = loadImage("/img4/captainH.png");
				    // Level 5 drops the eight arrow images and level 30 loads the fire attack set.
				    // Other levels keep whatever is loaded.
				    if(level==5){
				    arrowRight = null;
				    arrowLeft = null;
				    arrowDown = null;
				    arrowUp = null;
				    arrowLeftDown = null;
				    arrowLeftUp = null;
				    arrowRightUp = null;
				    arrowRightDown = null;
				    }
				    else
					if(level==30){
					    arrowRight = loadImage("/img4/fireAttack_r.png");
					    arrowLeft = loadImage("/img4/fireAttack_l.png");
					    arrowDown = loadImage("/img4/fireAttack_d.png");
					    arrowUp = loadImage("/img4/fireAttack_u.png");
					    arrowLeftDown = loadImage("/img4/fireAttack_ld.png");
					    arrowLeftUp = loadImage("/img4/fireAttack_lu.png");
					    arrowRightUp = loadImage("/img4/fireAttack_ru.png");
					    arrowRightDown = loadImage("/img4/fireAttack_rd.png");
				    }
			    }
			    catch (Exception ex){}
			    loadStageImages(9);

			    if (soundOn == 1){
			    }
			    eventPending = false;
			    continueCount = 0;
			    nextState = 22;
	}
	public void drawLevelResult() {
		if (needsRedraw) {
			drawFrame();
			graphics.drawImage(captainBodyCopy, 148, 127, 3);
			graphics.drawImage(portrait, 160, 129, 3);
			drawWindow(graphics, 0, 7, 115, 125);
			graphics.drawImage(imgClearText, 120, 155, 3);
			// While continueCount is 0 the turn summary is shown and cleared is set. The
			// other branch advances level and prepares the next one.
			if (continueCount == 0) {
				// Math.abs keeps the remainder in 0..2 even when nextInt returns a negative value.
				int messageIndex = Math.abs(random.nextInt() % 3);
				strMenu1 = movesUsed + "\u56de\u5408\u7ed3\u675f!";
				graphics.setColor(0xffffff);
				graphics.drawString(strMenu1, 84, 182, 36);
				if (cleared && (level == 27 || movesUsed < 13)) {
					graphics.drawString("\u6210\u529f\u9003\u79bb!", 84, 197, 36);
					graphics.drawString("\u771f\u662f\u8f9b\u82e6\u4f60\u4e86!", 84, 212, 36);
					graphics.setColor(0xffff00);
					graphics.drawString(infoText, 120, 230, 33);
				} else {
					// the dialog lines hold two rows of three messages each
					graphics.drawString(dialogLines[messageIndex + 0], 74, 197, 36);
					graphics.drawString(dialogLines[messageIndex + 3], 74, 212, 36);
					graphics.setColor(0xff0000);
					str1 = messageIndex == 0 ? "\u8fd8\u60f3\u8981\u5956\u91d1?\u6655.."
							: "\u6253\u8d77\u70b9\u7cbe\u795e\u5427~!!!";
					graphics.drawString(str1, 120, 227, 33);
				}
				drawHud();
				// bestScore only ever rises.
				bestScore = score > bestScore ? score : bestScore;
				freezeTurns = 0;
				cleared = true;
			} else {
				keyReady = false;
				strMenu1 = "\u5f53\u524d\u4e3a:\u7b2c " + level + " \u5173";
				str1 = score + " \u5206";
				str2 = movesUsed + " \u56de\u5408";
				level++;
				// Levels past 50 are not initialized.
				if (level <= 50) {
					loadOrSaveRecord(false);
				}
				graphics.setColor(0xffffff);
				graphics.drawString(strMenu1, 117, 185, 33);
				graphics.drawString("\u603b\u5206:", 97, 202, 33);
				graphics.drawString("\u82b1\u8d39:", 97, 220, 33);
				graphics.setColor(0xff0000);
				graphics.drawString(str1, 150, 202, 33);
				graphics.drawString(str2, 150, 220, 33);
				drawHud();
				releaseStageImages(9);
				imgClearText = null;
			}
			strMenu1 = null;
			str1 = null;
			str2 = null;
			infoText = null;
			needsRedraw = false;
			keyReady = true;
		}
	}
	public void moveMonsters(){
		byte stepBack=0, stepForward=0, aimingCount=0;
		// Only units in states 2, 3 and 5 are checked. The kind picks the axis: ±1 steps by 11
		// (vertical), ±11 by 1 (horizontal), ±10 by 12 and ±12 by 10 (the two diagonals).
		for (byte i = 0; i < pieceCount; i++) {
			if (pieceState[i] == 2 || pieceState[i] == 3
					|| pieceState[i] == 5) {
				switch (pieceDir[i]) {
				case 1:
				case -1:
					stepBack = -11;
					stepForward = 11;
					break;
				case 10:
				case -10:
					stepBack = -12;
					stepForward = 12;
					break;
				case 11:
				case -11:
					stepBack = -1;
					stepForward = 1;
					break;
				case 12:
				case -12:
					stepBack = -10;
					stepForward = 10;
					break;
				}
				computeNeighbors(stepBack, stepForward, pieceCell[i], i);
				// Reaching cursorCell from either side maps states 2, 5 and 3 to actions 6, 7 and
				// 8.
				if (((pieceTargets[i][0] == cursorCell) || (pieceTargets[i][1] == cursorCell))) {
					if (pieceState[i] == 2) {
						actionType = 6;
					}else if (pieceState[i] == 5)
						actionType = 7;
					else if (pieceState[i] == 3)
						actionType = 8;
					attackHit = true;
				}
				// Counts units that still have an open cell on either side. Any such unit sets
				// eventPending.
				if (pieceTargets[i][0] != 0 || pieceTargets[i][1] != 0) aimingCount++;
			}
		}
		eventPending = (aimingCount != 0);
	}
	// Follows up to three cells from cell along two opposite directions on the
	// 11-column board; a result of 0 means that direction is blocked.
	public void computeNeighbors(byte stepBack,byte stepForward,byte cell,byte unit){
		// The board is 11 columns by 11 rows, cells 0..120, and the column is index%11, with 0 the
		// left edge and 10 the right. Example: from cell 23 with -11/11, the first step checks
		// cells 12 and 34.
		for (short i = 0;i < 3;i++){
			if (i == 0){
				// Blocks a side when its step would leave the board or wrap past an edge. -1 and
				// -12 cannot leave column 0, and -10 cannot leave column 10.
				if(((cell+stepBack*(i+1))< 0)||(cell%11==10&&stepBack==-10)||(cell%11==0&&(stepBack==-12||stepBack==-1))){
					pieceTargets[unit][0]=(0);}
				else {
					// Empty cells and cells whose value divided by 10 is 4 or 5 block the line.
					pieceTargets[unit][0]=((((board[cell+stepBack*(i+1)]==0)||((board[cell+stepBack*(i+1)])/(10) == 4)||(board[cell+stepBack*(i+1)]/(10)==5))? 0:(byte)(cell+stepBack*(i+1))));}
				if(((cell+stepForward*(i+1))>120)||(cell%11==0&&stepForward==10)||(cell%11==10&&(stepForward==1||stepForward==12))||(board[cell+stepForward*(i+1)]==0)||(board[cell+stepForward*(i+1)]/(10)==5)){
					pieceTargets[unit][1]=(0);}
				else{
					pieceTargets[unit][1]=((board[cell+stepForward*(i+1)]==0)||(board[cell+stepForward*(i+1)]/(10) == 4)||(board[cell+stepForward*(i+1)]/(10)==5))? 0: (byte)(cell+stepForward*(i+1));}
				// Ends early once both sides are blocked or either side has reached cursorCell.
				if((pieceTargets[unit][0]==0&&pieceTargets[unit][1]==0)||(pieceTargets[unit][1] == cursorCell)||(pieceTargets[unit][0] == cursorCell)){
					break;
				}
				}else{
					// Past the first step, a cell inside the board whose value divided by 10 is 4
					// or more closes that side.
					if((cell+stepBack*(i+1)>0)&&(cell+stepBack*(i+1)<120)&&(!(((board[cell+stepBack*(i+1)])/(10) < 4)))){
						pieceTargets[unit][0]=((0));}
					else{
						// Otherwise the previous result is kept if the side is already blocked,
						// the last cell sat on an edge, or the next cell is off the board or
						// empty.
						pieceTargets[unit][0]=((pieceTargets[unit][0]==0)||((stepBack==-1||stepBack==-12)&&((cell+stepBack*i)%11==0))||(stepBack==-10&&((cell+stepBack*i)%11==10))||(cell+stepBack*(i+1) < 0)||(board[cell+stepBack*(i+1)]==0))? pieceTargets[unit][0]:(byte)(cell+stepBack*(i+1));}
					if(((cell+stepForward*(i+1))>0)&&(cell+stepForward*(i+1)<120)&&(!((board[cell+stepForward*(i+1)])/(10) < 4))){
						pieceTargets[unit][1]=((0));}
					else{
						pieceTargets[unit][1]=((pieceTargets[unit][1]==0)||((stepForward==1||stepForward==12)&&((cell+stepForward*i)%11==10))||(stepForward==10&&((cell+stepForward*i)%11==0))||(cell+stepForward*(i+1)>120)||(board[cell+stepForward*(i+1)]==0))? pieceTargets[unit][1]:(byte)(cell+stepForward*(i+1));}
					if((pieceTargets[unit][0]==0&&pieceTargets[unit][1]==0)||(pieceTargets[unit][1] == cursorCell)||(pieceTargets[unit][0] == cursorCell)){
						break;
					}
					// After the first step, a start or previous cell on the matching edge means
					// the line wrapped, so that side is reset to 0.
					if(i!=0){
						if(((stepBack==-1||stepBack==-12)&&cell%11==0)||((stepBack==-1||stepBack==-12)&&((cell+stepBack*(i))%11==0))||(stepBack==-10&&cell%11==10)||(stepBack==-10&&((cell+stepBack*(i))%11==10))){
						    pieceTargets[unit][0]=((0));						}
						if(((stepForward==1||stepForward==12)&&cell%11==10)||((stepForward==1||stepForward==12)&&((cell+stepForward*(i))%11==10))||(stepForward==10&&cell%11==0)||(stepForward==10&&((cell+stepForward*(i))%11==0))){
						     pieceTargets[unit][1]=((0));
						}

					}

				}

		}
	}

    /**
     * Runs one stage of the single-target sequence per call and then advances the stage. Stages 0
     * to 2 aim and fly, 3 to 5 show the blast, 6 to 8 play one effect frame each, and 9 costs a
     * life.
     */
    public void playShelling() {
        switch (this.attackStep) {
            case 0: {
                for (byte i = 0; i < this.pieceCount; i++) {
                    // Only the first ship that has cursorCell in either target slot is used. If
                    // none matches, the marker keeps its previous position and cleared is not
                    // reset.
                    if (this.pieceTargets[i][0] != this.cursorCell && this.pieceTargets[i][1] != this.cursorCell) continue;
                    this.board[this.cursorCell] = 53;
                    this.cleared = false;
                    this.attackerX = this.cellToPixelX(this.pieceCell[i]);
                    this.attackerY = this.cellToPixelY(this.pieceCell[i]);
                    // Anchor 3 is Graphics.HCENTER | VCENTER, so images are centred on the given
                    // point throughout this class.
                    this.graphics.drawImage(this.shotTarget, this.cursorX, this.cursorY, 3);
                    break;
                }
                break;
            }
            case 1: {
                if (this.actionType == 8) {
                    for (byte i = 0; i < this.pieceCount; i++) {
                        // Only the first ship in state 3 gets arrows; the break after its frames
                        // ends the search.
                        if (this.pieceState[i] != 3) continue;
                        for (byte j = 0; j < 5; j++) {
                            this.drawFrame();
                            // Arrows are drawn on frames 0, 2 and 4 only, giving a blink over five
                            // redraws.
                            if (j % 2 != 0) continue;
                            // The sign of the kind is ignored. 12 is the rising diagonal, 10 the
                            // falling diagonal, 11 horizontal and 1 vertical. Any other kind draws
                            // no arrows.
                            switch (this.pieceDir[i]) {
                                case 12:
                                case -12: {
                                    this.graphics.drawImage(this.arrowRightUp, this.pieceX[i] + 8, this.pieceY[i] - 8, 3);
                                    this.graphics.drawImage(this.arrowLeftDown, this.pieceX[i] - 8, this.pieceY[i] + 8, 3);
                                    break;
                                }
                                case 10:
                                case -10: {
                                    this.graphics.drawImage(this.arrowRightDown, this.pieceX[i] + 8, this.pieceY[i] + 8, 3);
                                    this.graphics.drawImage(this.arrowLeftUp, this.pieceX[i] - 8, this.pieceY[i] - 8, 3);
                                    break;
                                }
                                case 11:
                                case -11: {
                                    this.graphics.drawImage(this.arrowRight, this.pieceX[i] + 8, this.pieceY[i], 3);
                                    this.graphics.drawImage(this.arrowLeft, this.pieceX[i] - 8, this.pieceY[i], 3);
                                    break;
                                }
                                case -1:
                                case 1: {
                                    this.graphics.drawImage(this.arrowDown, this.pieceX[i], this.pieceY[i] + 8, 3);
                                    this.graphics.drawImage(this.arrowUp, this.pieceX[i], this.pieceY[i] - 8, 3);
                                }
                            }
                        }
                        break;
                    }
                    break;
                }
                // i is a byte. The last increment reaches 90, which still fits, but a bound above
                // 117 would wrap negative and never end the loop. The rising sprite is drawn only
                // while i < 50: offsets 10 to 40 upward with a drift of 1 to 4 pixels right. The
                // last four frames show the target alone.
                for (byte i = 10; i <= 80; i += 10) {
                    this.drawFrame();
                    this.graphics.drawImage(this.shotTarget, this.cursorX, this.cursorY, 3);
                    if (i >= 50) continue;
                    this.graphics.drawImage(this.imgMissile2Up, this.attackerX + i / 10, this.attackerY - i, 3);
                }
                break;
            }
            case 2: {
                if (this.actionType == 8) {
                    for (byte i = 0; i < this.pieceCount; i++) {
                        if (this.pieceState[i] != 3) continue;
                        // Arrows move out 15, 30 and 45 pixels. Which direction is used depends on
                        // whether cursorCell is in the ship's first or second slot.
                        for (byte j = 15; j <= 45; j += 15) {
                            this.drawFrame();
                            if (this.pieceDir[i] == -12
                                    || this.pieceDir[i] == 12) {
                                if (this.pieceTargets[i][0] == this.cursorCell) {
                                    this.graphics.drawImage(this.arrowRightUp, this.pieceX[i] + j, this.pieceY[i] - j, 3);
                                    // A break stops this ship's arrow as soon as it reaches cursorX,
                                    // so fewer than three frames may be drawn.
                                    if (this.pieceX[i] + j >= this.cursorX)
                                        break;
                                    continue;
                                }
                                this.graphics.drawImage(this.arrowLeftDown, this.pieceX[i] - j, this.pieceY[i] + j, 3);
                                if (this.pieceX[i] - j <= this.cursorX)
                                    break;
                                continue;
                            }
                            if (this.pieceDir[i] == -10
                                    || this.pieceDir[i] == 10) {
                                if (this.pieceTargets[i][1] == this.cursorCell) {
                                    this.graphics.drawImage(this.arrowRightDown, this.pieceX[i] + j, this.pieceY[i] + j, 3);
                                    if (this.pieceX[i] + j >= this.cursorX)
                                        break;
                                    continue;
                                }
                                this.graphics.drawImage(this.arrowLeftUp, this.pieceX[i] - j, this.pieceY[i] - j, 3);
                                if (this.pieceX[i] - j <= this.cursorX)
                                    break;
                                continue;
                            }
                            if (this.pieceDir[i] == -11
                                    || this.pieceDir[i] == 11) {
                                if (this.pieceTargets[i][1] == this.cursorCell) {
                                    this.graphics.drawImage(this.arrowRight, this.pieceX[i] + j, this.pieceY[i], 3);
                                    if (this.pieceX[i] + j >= this.cursorX)
                                        break;
                                    continue;
                                }
                                this.graphics.drawImage(this.arrowLeft, this.pieceX[i] - j, this.pieceY[i], 3);
                                if (this.pieceX[i] - j <= this.cursorX)
                                    break;
                                continue;
                            }
                            if (this.pieceDir[i] != -1
                                    && this.pieceDir[i] != 1)
                                continue;
                            if (this.pieceTargets[i][1] == this.cursorCell) {
                                this.graphics.drawImage(this.arrowDown, this.pieceX[i], this.pieceY[i] + j, 3);
                                if (this.pieceY[i] + j >= this.cursorY)
                                    break;
                                continue;
                            }
                            this.graphics.drawImage(this.arrowUp, this.pieceX[i], this.pieceY[i] - j, 3);
                            if (this.pieceY[i] - j <= this.cursorY)
                                break;
                        }
                        break;
                    }
                    break;
                }
                // Reverse of stage 1: the sprite falls from 50 to 10 pixels above the base point,
                // with its drift shrinking from 5 to 1.
                for (byte i = 50; i >= 10; i -= 10) {
                    this.drawFrame();
                    this.graphics.drawImage(this.shotTarget, this.cursorX, this.cursorY, 3);
                    this.graphics.drawImage(this.imgMissile2Down, this.cursorX + i / 10, this.cursorY - i, 3);
                }
                break;
            }
            case 3: {
                this.drawFrame();
                if (this.turnFlag == 1 && !this.cleared) {
                    // empty if block
                }
                // Only this stage clears the frame. Stages 4 and 5 draw on top of it, so the three
                // blast frames build up on the same picture.
                this.graphics.drawImage(this.blastFrame1, this.cursorX, this.cursorY, 3);
                break;
            }
            case 4: {
                this.graphics.drawImage(this.blastFrame2, this.cursorX, this.cursorY, 3);
                break;
            }
            case 5: {
                this.graphics.drawImage(this.blastFrame3, this.cursorX, this.cursorY, 3);
                // Any eventAnimOn value other than 1 forces the stage to 8, so the advance at the end
                // moves straight to stage 9 and the effect stages 6 to 8 are skipped. With eventAnimOn
                // at 1 the stage stays 5 and advances to 6 as usual.
                this.attackStep = this.eventAnimOn == 1 ? this.attackStep : 8;
                break;
            }
            case 6: 
            case 7: 
            case 8: {
                // animStep caps the effect at three frames across stages 6 to 8. It is reset in
                // stage 9 and by animateMissiles.
                if (this.actionType == 6) {
                    if (this.animStep < 3) {
                        this.drawWaveLeftEffect();
                        this.animStep++;
                    }
                    break;
                }
                if (this.actionType == 7) {
                    if (this.animStep < 3) {
                        this.drawWaveRightEffect();
                        this.animStep++;
                    }
                    break;
                }
                if (this.actionType != 8 || this.animStep >= 3) break;
                this.drawBodyEffect();
                this.animStep++;
                break;
            }
            case 9: {
                // lives is a byte, so 0 becomes -1 here, which counts as game over below.
                this.lives--;
                this.animStep = 0;
                this.actionType = 0;
                this.attackHit = false;
                this.snapCursor = true;
                this.needsRedraw = true;
                // When no lives are left, the attack flags are cleared and the game moves to state
                // 44 without picking a new cell.
                if (this.lives < 0) {
                    this.bonusActive = false;
                    this.bonusShown = false;
                    this.nextState = 44;
                    break;
                }
                // Otherwise the old marker is redrawn with 0 before a new random cell is chosen,
                // and blinking restarts from 0.
                this.drawMarker(this.cursorCell, (byte)0);
                this.pickRandomCell();
                this.blinkTick = 0;
                this.nextState = 8;
                break;
            }
            default:
                break;
        }
        // advance to the next stage, wrapping back to 0 after stage 9
        // Stage 9 wraps to 0 here, after the stage 9 body has run. This is the only way the cycle
        // restarts from playShelling. Stage 5 may have set the stage to 8 before this line runs.
        this.attackStep = this.attackStep < 9 ? (byte) (this.attackStep + 1) : 0;
    }

    /**
     * Plays the multi-target attack one stage per call. Stage 1 marks targets, stages 2 and 3 move
     * sprites and arrows, stage 4 shows dust, and stage 5 clears targets and settles pieces.
     */
    public void playArtilleryVolley() {
        // The increment comes before the switch, so a stage of 0 means idle and the first call
        // runs stage 1.
        this.attackStep++;
        byte j = 0;
        byte k = 0;
        switch (this.attackStep) {
            case 1: {
                for (byte i = 0; i < this.pieceCount; i++) {
                    // Only ships in state 2, 3 or 5 take part in this animation; the stages below
                    // use the same filter.
                    if (this.pieceState[i] != 2 && this.pieceState[i] != 3 && this.pieceState[i] != 5) continue;
                    // A zero in either pieceTargets slot means that slot has no target and is skipped,
                    // so cell 0 can never be drawn as a target.
                    if (this.pieceTargets[i][0] != 0) {
                        this.graphics.drawImage(this.shotTarget, this.cellToPixelX(this.pieceTargets[i][0]), this.cellToPixelY(this.pieceTargets[i][0]), 3);
                    }
                    if (this.pieceTargets[i][1] == 0) continue;
                    this.graphics.drawImage(this.shotTarget, this.cellToPixelX(this.pieceTargets[i][1]), this.cellToPixelY(this.pieceTargets[i][1]), 3);
                }
                break;
            }
            case 2: {
                for (byte i = 10; i <= 80; i += 10) {
                    this.drawFrame();
                    for (byte n = 0; n < this.pieceCount; n++) {
                        if (this.pieceState[n] != 2 && this.pieceState[n] != 3 && this.pieceState[n] != 5) continue;
                        if (this.pieceTargets[n][0] != 0) {
                            this.graphics.drawImage(this.shotTarget, this.cellToPixelX(this.pieceTargets[n][0]), this.cellToPixelY(this.pieceTargets[n][0]), 3);
                        }
                        if (this.pieceTargets[n][1] != 0) {
                            this.graphics.drawImage(this.shotTarget, this.cellToPixelX(this.pieceTargets[n][1]), this.cellToPixelY(this.pieceTargets[n][1]), 3);
                        }
                        if (this.pieceState[n] == 3) {
                            // Arrows blink on frames where i / 10 is a multiple of 3, that is i =
                            // 30 and 60.
                            if (i / 10 % 3 != 0) continue;
                            switch (this.pieceDir[n]) {
                                case 12:
                                case -12: {
                                    this.graphics.drawImage(this.arrowRightUp, this.pieceX[n] + 8, this.pieceY[n] - 8, 3);
                                    this.graphics.drawImage(this.arrowLeftDown, this.pieceX[n] - 8, this.pieceY[n] + 8, 3);
                                    break;
                                }
                                case 10:
                                case -10: {
                                    this.graphics.drawImage(this.arrowRightDown, this.pieceX[n] + 8, this.pieceY[n] + 8, 3);
                                    this.graphics.drawImage(this.arrowLeftUp, this.pieceX[n] - 8, this.pieceY[n] - 8, 3);
                                    break;
                                }
                                case 11:
                                case -11: {
                                    this.graphics.drawImage(this.arrowRight, this.pieceX[n] + 8, this.pieceY[n], 3);
                                    this.graphics.drawImage(this.arrowLeft, this.pieceX[n] - 8, this.pieceY[n], 3);
                                    break;
                                }
                                case -1:
                                case 1: {
                                    this.graphics.drawImage(this.arrowDown, this.pieceX[n], this.pieceY[n] + 8, 3);
                                    this.graphics.drawImage(this.arrowUp, this.pieceX[n], this.pieceY[n] - 8, 3);
                                }
                            }
                            continue;
                        }
                        // Ships that are not in state 3 show the rising sprite from their own
                        // cell. This happens only in the first four frames and only if they have
                        // at least one target.
                        if (i < 50 && (this.pieceTargets[n][0] != 0 || this.pieceTargets[n][1] != 0)) {
                            this.graphics.drawImage(this.imgMissile2Up, this.cellToPixelX(this.pieceCell[n]) + i / 10, this.cellToPixelY(this.pieceCell[n]) - i, 3);
                        }
                    }
                }
                break;
            }
            case 3: {
                for (byte i = 50; i >= 10; i -= 10) {
                    this.drawFrame();
                    for (byte n = 0; n < this.pieceCount; n++) {
                        if (this.pieceState[n] != 2 && this.pieceState[n] != 3 && this.pieceState[n] != 5) continue;
                        if (this.pieceTargets[n][0] != 0) {
                            this.graphics.drawImage(this.shotTarget, this.cellToPixelX(this.pieceTargets[n][0]), this.cellToPixelY(this.pieceTargets[n][0]), 3);
                        }
                        if (this.pieceTargets[n][1] != 0) {
                            this.graphics.drawImage(this.shotTarget, this.cellToPixelX(this.pieceTargets[n][1]), this.cellToPixelY(this.pieceTargets[n][1]), 3);
                        }
                        if (this.pieceState[n] == 3) {
                            // j and k are declared once for the whole method, so they grow by
                            // cellSize on every frame and for every state-3 ship. Each resets to 0
                            // once its arrow reaches its target cell. With cellSize 16 an arrow
                            // moves out 16, 32, 48 pixels and then restarts. Both are byte variables,
                            // so a running total above 127 wraps.
                            j += this.cellSize;
                            k += this.cellSize;
                            switch (this.pieceDir[n]) {
                                case 12:
                                case -12: {
                                    if (this.pieceTargets[n][0] != 0) {
                                        this.graphics.drawImage(this.arrowRightUp, this.pieceX[n] + j, this.pieceY[n] - j, 3);
                                        j = this.pieceX[n] + j >= this.cellToPixelX(this.pieceTargets[n][0]) ? (byte) 0 : j;
                                    }
                                    if (this.pieceTargets[n][1] == 0) continue;
                                    this.graphics.drawImage(this.arrowLeftDown, this.pieceX[n] - k, this.pieceY[n] + k, 3);
                                    k = this.pieceX[n] - k <= this.cellToPixelX(this.pieceTargets[n][1]) ? (byte) 0 : k;
                                    continue;
                                }
                                case 10:
                                case -10: {
                                    if (this.pieceTargets[n][1] != 0) {
                                        this.graphics.drawImage(this.arrowRightDown, this.pieceX[n] + j, this.pieceY[n] + j, 3);
                                        j = this.pieceX[n] + j >= this.cellToPixelX(this.pieceTargets[n][1]) ? (byte) 0 : j;
                                    }
                                    if (this.pieceTargets[n][0] == 0) continue;
                                    this.graphics.drawImage(this.arrowLeftUp, this.pieceX[n] - k, this.pieceY[n] - k, 3);
                                    k = this.pieceX[n] - k <= this.cellToPixelX(this.pieceTargets[n][0]) ? (byte) 0 : k;
                                    continue;
                                }
                                case 11:
                                case -11: {
                                    if (this.pieceTargets[n][1] != 0) {
                                        this.graphics.drawImage(this.arrowRight, this.pieceX[n] + j, this.pieceY[n], 3);
                                        j = this.pieceX[n] + j >= this.cellToPixelX(this.pieceTargets[n][1]) ? (byte) 0 : j;
                                    }
                                    if (this.pieceTargets[n][0] == 0) continue;
                                    this.graphics.drawImage(this.arrowLeft, this.pieceX[n] - k, this.pieceY[n], 3);
                                    k = this.pieceX[n] - k <= this.cellToPixelX(this.pieceTargets[n][0]) ? (byte) 0 : k;
                                    continue;
                                }
                                case -1:
                                case 1: {
                                    if (this.pieceTargets[n][1] != 0) {
                                        this.graphics.drawImage(this.arrowDown, this.pieceX[n], this.pieceY[n] + j, 3);
                                        j = this.pieceY[n] + j >= this.cellToPixelY(this.pieceTargets[n][1]) ? (byte) 0 : j;
                                    }
                                    if (this.pieceTargets[n][0] == 0) continue;
                                    this.graphics.drawImage(this.arrowUp, this.pieceX[n], this.pieceY[n] - k, 3);
                                    k = this.pieceY[n] - k <= this.cellToPixelY(this.pieceTargets[n][0]) ? (byte) 0 : k;
                                }
                            }
                            continue;
                        }
                        // The falling sprite lands on each target cell, starting 50 pixels above
                        // with a 5-pixel drift and ending 10 pixels above.
                        if (this.pieceTargets[n][0] != 0) {
                            this.graphics.drawImage(this.imgMissile2Down, this.cellToPixelX(this.pieceTargets[n][0]) + i / 10, this.cellToPixelY(this.pieceTargets[n][0]) - i, 3);
                        }
                        if (this.pieceTargets[n][1] == 0) continue;
                        this.graphics.drawImage(this.imgMissile2Down, this.cellToPixelX(this.pieceTargets[n][1]) + i / 10, this.cellToPixelY(this.pieceTargets[n][1]) - i, 3);
                    }
                }
                break;
            }
            case 4: {
                for (byte i = 0; i < 3; i++) {
                    this.drawFrame();
                    for (byte n = 0; n < this.pieceCount; n++) {
                        if (this.pieceState[n] != 2 && this.pieceState[n] != 3 && this.pieceState[n] != 5) continue;
                        if (this.pieceTargets[n][0] != 0) {
                            if (i == 0) {
                                // Anchor 33 is HCENTER | BOTTOM. Together with the +7 this puts
                                // the bottom of the dust 7 pixels below the cell centre.
                                this.graphics.drawImage(this.dust1, this.cellToPixelX(this.pieceTargets[n][0]), this.cellToPixelY(this.pieceTargets[n][0]) + 7, 33);
                            } else if (i == 1) {
                                this.graphics.drawImage(this.dust2, this.cellToPixelX(this.pieceTargets[n][0]), this.cellToPixelY(this.pieceTargets[n][0]) + 7, 33);
                            } else {
                                this.graphics.drawImage(this.dust3, this.cellToPixelX(this.pieceTargets[n][0]), this.cellToPixelY(this.pieceTargets[n][0]) + 7, 33);
                            }
                        }
                        if (this.pieceTargets[n][1] == 0) continue;
                        if (i == 0) {
                            this.graphics.drawImage(this.dust1, this.cellToPixelX(this.pieceTargets[n][1]), this.cellToPixelY(this.pieceTargets[n][1]) + 7, 33);
                        } else if (i == 1) {
                            this.graphics.drawImage(this.dust2, this.cellToPixelX(this.pieceTargets[n][1]), this.cellToPixelY(this.pieceTargets[n][1]) + 7, 33);
                        } else {
                            this.graphics.drawImage(this.dust3, this.cellToPixelX(this.pieceTargets[n][1]), this.cellToPixelY(this.pieceTargets[n][1]) + 7, 33);
                        }
                    }
                }
                break;
            }
            case 5: {
                for (byte i = 0; i < this.pieceCount; i++) {
                    // Both target slots of every ship are cleared so the next animation starts
                    // with no targets. The flags below hand control back to automatic movement.
                    this.pieceTargets[i][0] = 0;
                    this.pieceTargets[i][1] = 0;
                }
                this.attackHit = false;
                this.snapCursor = true;
                this.needsRedraw = true;
                this.attackStep = 0;
                this.settlePieces();
                break;
            }
            default:
                break;
        }
    }

    /**
     * A stage machine on animStep: each call advances one stage and plays its frames. shotLinesHit 0
     * or 1 uses the first position (shotBX, shotBY), 2 uses the second (shotAX, shotAY), and 3 uses both.
     * keyReady stays false until stage 5.
     */
    public void animateMissiles() {
        this.keyReady = false;
        this.animStep++;
        switch (this.animStep) {
            case 1: {
                // Frames at offsets 10 to 60. imgMissile1Up rises only while the offset is below 50;
                // the last two frames show the targets alone.
                for (byte i = 10; i <= 60; i += 10) {
                    this.drawFrame();
                    switch (this.shotLinesHit) {
                        case 0: 
                        case 1: {
                            this.graphics.drawImage(this.shotTarget, this.shotBX, this.shotBY, 3);
                            break;
                        }
                        // Mode 3 has no break and falls into case 2 on purpose, so both target
                        // positions are drawn in the same frame.
                        case 3: {
                            this.graphics.drawImage(this.shotTarget, this.shotBX, this.shotBY, 3);
                        }
                        case 2: {
                            this.graphics.drawImage(this.shotTarget, this.shotAX, this.shotAY, 3);
                            break;
                        }
                    }
                    if (i >= 50) continue;
                    this.graphics.drawImage(this.imgMissile1Up, this.cursorX + i / 10, this.cursorY - i, 3);
                }
                break;
            }
            case 2: {
                // The step here is 11, not 10, so the offsets run 50, 39, 28 and 17 (drift 5, 3,
                // 2, 1). That gives four frames; the next value, 6, is below 10 and ends the loop.
                for (byte i = 50; i >= 10; i -= 11) {
                    this.drawFrame();
                    switch (this.shotLinesHit) {
                        case 0: 
                        case 1: {
                            this.graphics.drawImage(this.shotTarget, this.shotBX, this.shotBY, 3);
                            this.graphics.drawImage(this.imgMissile1Down, this.shotBX + i / 10, this.shotBY - i, 3);
                            break;
                        }
                        case 2: {
                            this.graphics.drawImage(this.shotTarget, this.shotAX, this.shotAY, 3);
                            this.graphics.drawImage(this.imgMissile1Down, this.shotAX + i / 10, this.shotAY - i, 3);
                            break;
                        }
                        case 3: {
                            this.graphics.drawImage(this.shotTarget, this.shotBX, this.shotBY, 3);
                            this.graphics.drawImage(this.shotTarget, this.shotAX, this.shotAY, 3);
                            this.graphics.drawImage(this.imgMissile1Down, this.shotBX + i / 10, this.shotBY - i, 3);
                            this.graphics.drawImage(this.imgMissile1Down, this.shotAX + i / 10, this.shotAY - i, 3);
                        }
                    }
                }
                break;
            }
            case 3: {
                for (byte i = 0; i < 3; i++) {
                    this.drawFrame();
                    switch (this.shotLinesHit) {
                        case 0: 
                        case 1: {
                            // Integer division makes this true for board codes 40 to 49 only.
                            // Those cells get the blast frames and every other code gets dust. The
                            // first position's cell is shotEndB; the second's is shotEndA.
                            if (this.board[this.shotEndB] / 10 == 4) {
                                if (i == 0) {
                                    this.graphics.drawImage(this.blastFrame1, this.shotBX, this.shotBY, 3);
                                    break;
                                }
                                if (i == 1) {
                                    this.graphics.drawImage(this.blastFrame2, this.shotBX, this.shotBY, 3);
                                    break;
                                }
                                if (i != 2) break;
                                this.graphics.drawImage(this.blastFrame3, this.shotBX, this.shotBY, 3);
                                break;
                            }
                            if (i == 0) {
                                this.graphics.drawImage(this.dust1, this.shotBX, this.shotBY + 7, 33);
                                break;
                            }
                            if (i == 1) {
                                this.graphics.drawImage(this.dust2, this.shotBX, this.shotBY + 7, 33);
                                break;
                            }
                            if (i != 2) break;
                            this.graphics.drawImage(this.dust3, this.shotBX, this.shotBY + 7, 33);
                            break;
                        }
                        case 2: {
                            if (this.board[this.shotEndA] / 10 == 4) {
                                if (i == 0) {
                                    this.graphics.drawImage(this.blastFrame1, this.shotAX, this.shotAY, 3);
                                    break;
                                }
                                if (i == 1) {
                                    this.graphics.drawImage(this.blastFrame2, this.shotAX, this.shotAY, 3);
                                    break;
                                }
                                if (i != 2) break;
                                this.graphics.drawImage(this.blastFrame3, this.shotAX, this.shotAY, 3);
                                break;
                            }
                            if (i == 0) {
                                this.graphics.drawImage(this.dust1, this.shotAX, this.shotAY + 7, 33);
                                break;
                            }
                            if (i == 1) {
                                this.graphics.drawImage(this.dust2, this.shotAX, this.shotAY + 7, 33);
                                break;
                            }
                            if (i != 2) break;
                            this.graphics.drawImage(this.dust3, this.shotAX, this.shotAY + 7, 33);
                            break;
                        }
                        case 3: {
                            if (this.board[this.shotEndB] / 10 == 4) {
                                if (i == 0) {
                                    this.graphics.drawImage(this.blastFrame1, this.shotBX, this.shotBY, 3);
                                } else if (i == 1) {
                                    this.graphics.drawImage(this.blastFrame2, this.shotBX, this.shotBY, 3);
                                } else if (i == 2) {
                                    this.graphics.drawImage(this.blastFrame3, this.shotBX, this.shotBY, 3);
                                }
                            } else if (i == 0) {
                                this.graphics.drawImage(this.dust1, this.shotBX, this.shotBY + 7, 33);
                            } else if (i == 1) {
                                this.graphics.drawImage(this.dust2, this.shotBX, this.shotBY + 7, 33);
                            } else if (i == 2) {
                                this.graphics.drawImage(this.dust3, this.shotBX, this.shotBY + 7, 33);
                            }
                            // In mode 3 the first-position block above has no break, so this
                            // second block also runs and both effects appear in one frame.
                            if (this.board[this.shotEndA] / 10 == 4) {
                                if (i == 0) {
                                    this.graphics.drawImage(this.blastFrame1, this.shotAX, this.shotAY, 3);
                                    break;
                                }
                                if (i == 1) {
                                    this.graphics.drawImage(this.blastFrame2, this.shotAX, this.shotAY, 3);
                                    break;
                                }
                                if (i != 2) break;
                                this.graphics.drawImage(this.blastFrame3, this.shotAX, this.shotAY, 3);
                                break;
                            }
                            if (i == 0) {
                                this.graphics.drawImage(this.dust1, this.shotAX, this.shotAY + 7, 33);
                                break;
                            }
                            if (i == 1) {
                                this.graphics.drawImage(this.dust2, this.shotAX, this.shotAY + 7, 33);
                                break;
                            }
                            if (i != 2) break;
                            this.graphics.drawImage(this.dust3, this.shotAX, this.shotAY + 7, 33);
                            break;
                        }
                    }
                }
                break;
            }
            case 4: {
                // Every ship standing on either hit cell scores once. A ship on both cells is
                // still counted only once per pass.
                for (byte i = 0; i < this.pieceCount; i++) {
                    if (this.shotEndA != this.pieceCell[i] && this.shotEndB != this.pieceCell[i]) continue;
                    // Points are 50 + 10 × state for states 0 to 5; for example, state 3 gives 80.
                    // Any other state adds nothing.
                    switch (this.pieceState[i]) {
                        case 5: {
                            this.score += 100;
                            break;
                        }
                        case 4: {
                            this.score += 90;
                            break;
                        }
                        case 3: {
                            this.score += 80;
                            break;
                        }
                        case 2: {
                            this.score += 70;
                            break;
                        }
                        case 1: {
                            this.score += 60;
                            break;
                        }
                        case 0: {
                            this.score += 50;
                        }
                    }
                }
                // The first maxRange entries of both candidate rows are zeroed after scoring, so
                // earlier choices do not carry into the next turn.
                for (byte i = 0; i < this.maxRange; i++) {
                    this.shotCells[0][i] = 0;
                    this.shotCells[1][i] = 0;
                }
                break;
            }
            case 5: {
                // This ends the sequence and resets animStep to 0, so the next call starts again
                // at stage 1.
                this.finished = true;
                this.animStep = 0;
                this.keyReady = true;
                this.nextState = 12;
            }
        }
    }

    /**
     * Marks every ship standing on either hit cell as eliminated, then updates allCleared from the
     * number of eliminated ships.
     */
    public void markDeadCells() {
        byte sunkCount = 0;
        for (byte i = 0; i < this.pieceCount; i++) {
            // A ship is eliminated only if its state is below 6, it is not in state 3, and its
            // cell is one of the two hit cells. State-3 ships and ships already at 6 or more are
            // left unchanged.
            if (this.pieceState[i] < 6 && this.pieceState[i] != 3 && (this.shotEndA == this.pieceCell[i] || this.shotEndB == this.pieceCell[i])) {
                this.pieceState[i] = 9;
                this.pieceDir[i] = 0;
                this.board[this.pieceCell[i]] = this.pieceState[i] == 9 ? (byte)53 : this.board[this.pieceCell[i]];
            }
            // The count covers ships in state 8 or 9, including ones marked just above.
            if (this.pieceState[i] == 8 || this.pieceState[i] == 9) sunkCount++;
        }
        // allCleared becomes true once the count reaches piecesToClear, not only when every ship is
        // gone.
        this.allCleared = sunkCount >= this.piecesToClear;
        // Both hit cells are cleared after each pass, so a repeated call marks nothing until new
        // hits are stored.
        this.shotEndA = 0;
        this.shotEndB = 0;
    }

	public void animateAim() {
		byte distA = 0;
		byte distB = 0;
		byte total = 0;

		finished = false;
		// Shots fire across the facing. Facing ±1 fires straight up and down, and facing ±12 fires
		// along the ±10 diagonal. These per-axis steps must match the cell steps chosen in
		// computeCandidates.
		switch (facing) {
		case 12:
		case -12:
			shotAX = 1;
			shotAY = -1;
			shotBX = -1;
			shotBY = 1;
			break;

		case 11:
		case -11:
			shotAX = -1;
			shotAY = 0;
			shotBX = 1;
			shotBY = 0;
			break;

		case 10:
		case -10:
			shotAX = -1;
			shotAY = -1;
			shotBX = 1;
			shotBY = 1;
			break;

		case -1:
		case 1:
			shotAX = 0;
			shotAY = -1;
			shotBX = 0;
			shotBY = 1;
			break;
		}

		// A ray exists only if its first cell is nonzero. shotLinesHit becomes 1 for ray B only, 2 for
		// ray A only, 3 for both and 0 for none.
		if ((shotCells[0][0] != 0) || (shotCells[1][0] != 0)) {
			if ((shotCells[0][0] == 0) && (shotCells[1][0] != 0)) {
				// Walks ray B to its first 0 entry or first ship, one cellSize per cell. With
				// cellSize 12 and a ship on the third cell, distB is 36 and shotEndB holds that
				// cell.
				for (byte i = 0; i < maxRange; i++) {
					if (shotCells[1][i] != 0) {
						this.shotEndB = shotCells[1][i];
						distB += cellSize;
						if (board[shotCells[1][i]] / 10 == 4) {
							break;
						}
					}
				}
				shotLinesHit = 1;
			} else if ((shotCells[0][0] != 0) && (shotCells[1][0] == 0)) {
				for (byte i = 0; i < maxRange; i++) {
					if (shotCells[0][i] != 0) {
						this.shotEndA = shotCells[0][i];
						distA += cellSize;
						if (board[shotCells[0][i]] / 10 == 4) {
							break;
						}
					}
				}
				shotLinesHit = 2;
			} else {
				for (byte i = 0; i < maxRange; i++) {
					if (shotCells[1][i] != 0) {
						this.shotEndB = shotCells[1][i];
						distB += cellSize;
						if (board[shotCells[1][i]] / 10 == 4) {
							break;
						}
					}
				}
				for (byte i = 0; i < maxRange; i++) {
					if (shotCells[0][i] != 0) {
						this.shotEndA = shotCells[0][i];
						distA += cellSize;
						if (board[shotCells[0][i]] / 10 == 4) {
							break;
						}
					}
				}
				// The longer flight sets the loop length, so both shots are drawn until both have
				// landed.
				total = (distB >= distA) ? distB : distA;
				shotLinesHit = 3;
			}
		} else {
			shotLinesHit = 0;
		}

		// Only the no-target branch clears valid, so finished and nextState stay unchanged then.
		boolean valid = true;
		switch (shotLinesHit) {
		case 0:
			// 无可射击目标
			textLine1 = "舰炮射击";
			this.textLine2 = " 不可能";
			loadStageImages(8);
			loadCharImages(0);
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(0xffffff);
			graphics.drawString("确定", 120, 305, Graphics.HCENTER | Graphics.BOTTOM);
			graphics.drawImage(this.bigPlayer1, 148, 131, Graphics.HCENTER | Graphics.VCENTER);
			drawWindow(graphics, 1, 1, 120, 152);
			graphics.setColor(0xffffff);
			graphics.drawString(this.textLine1, 124, 174, Graphics.BOTTOM | Graphics.RIGHT);
			graphics.setColor(0xff0000);
			graphics.drawString(this.textLine2, 124, 174, Graphics.BOTTOM | Graphics.LEFT);
			this.textLine1 = null;
			this.textLine2 = null;
			valid = false;
			break;
		case 1:
			// d is a byte, so cellSize must be positive and maxRange * cellSize must stay below
			// 127. Otherwise d wraps before passing distB and the loop does not end.
			for (byte d = 0; d <= distB; d += cellSize) {
				drawFrame();
				graphics.drawImage(this.shotTarget, cursorX + (shotBX * d), cursorY + (shotBY * d),
						Graphics.HCENTER | Graphics.VCENTER);
			}
			// After the last frame, the step fields are reused as the landing pixel position read
			// by drawTargets.
			shotBX = cellToPixelX(shotEndB);
			shotBY = cellToPixelY(shotEndB);
			break;
		case 2:
			for (byte d = 0; d <= distA; d += cellSize) {
				drawFrame();
				graphics.drawImage(this.shotTarget, cursorX + (shotAX * d), cursorY + (shotAY * d), Graphics.HCENTER | Graphics.VCENTER);
			}
			shotAX = cellToPixelX(shotEndA);
			shotAY = cellToPixelY(shotEndA);
			break;
		case 3:
			for (byte d = 0; d <= total; d += cellSize) {
				drawFrame();
				// distA is a whole number of cellSize steps, so d meets it exactly. That frame
				// converts shotEndA to pixels before later frames reuse shotAX/shotAY as a fixed spot.
				if (d < distA) {
					graphics.drawImage(this.shotTarget, cursorX + (shotAX * d), cursorY + (shotAY * d), Graphics.HCENTER | Graphics.VCENTER);
				} else if (d == distA) {
					shotAX = cellToPixelX(shotEndA);
					shotAY = cellToPixelY(shotEndA);
					graphics.drawImage(this.shotTarget, shotAX, shotAY, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					graphics.drawImage(this.shotTarget, shotAX, shotAY, Graphics.HCENTER | Graphics.VCENTER);
				}
				if (d < distB) {
					graphics.drawImage(this.shotTarget, cursorX + (shotBX * d), cursorY + (shotBY * d), Graphics.HCENTER | Graphics.VCENTER);
				} else if (d == distB) {
					shotBX = cellToPixelX(shotEndB);
					shotBY = cellToPixelY(shotEndB);
					graphics.drawImage(this.shotTarget, shotBX, shotBY, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					graphics.drawImage(this.shotTarget, shotBX, shotBY, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
			break;
		default:
			break;
		}
		if (valid) {
			this.finished = true;
			nextState = 10;
		}
	}

	/**
	 * Fills shotCells[0] (ray A, negative step) and shotCells[1] (ray B, positive step) with up
	 * to maxRange cells. Entry i is the cell i+1 steps away, or 0 once the ray leaves the board or
	 * meets a 0 cell or a tens-5 cell; after a 0 every later entry is 0. Example: cursorCell 60
	 * with facing 1 gives 49, 38, 27… and 71, 82, 93….
	 */
	public void computeCandidates() {
		int stepA = 0;
		int stepB = 0;

		switch (facing) {
		case -12:
		case 12:
			stepA = -10;
			stepB = 10;
			break;
		case -11:
		case 11:
			stepA = -1;
			stepB = 1;
			break;
		case -10:
		case 10:
			stepA = -12;
			stepB = 12;
			break;
		case -1:
		case 1:
			stepA = -11;
			stepB = 11;
			break;
		}

		for (byte i = 0; i < maxRange; i++) {
			if (i == 0) {
				// stepA is always negative and stepB always positive, so each ray checks only its
				// lower or upper bound before reading board. Since 0 means "no cell", cell 0 can
				// never be a candidate.
				shotCells[0][i] = (byte) (((this.cursorCell + (stepA * (i + 1))) < 0) ? 0
						: (((board[this.cursorCell + (stepA * (i + 1))] == 0) || (board[this.cursorCell + (stepA * (i + 1))] / 10 == 5)) ? 0
						: (this.cursorCell + (stepA * (i + 1)))));
				shotCells[1][i] = (byte) (((this.cursorCell + (stepB * (i + 1))) > 120) ? 0
						: (((board[this.cursorCell + (stepB * (i + 1))] == 0) || (board[this.cursorCell + (stepB * (i + 1))] / 10 == 5)) ? 0
						: (this.cursorCell + (stepB * (i + 1)))));
			} else {
				shotCells[0][i] = (byte) (((this.cursorCell + (stepA * (i + 1))) < 0) ? 0
						: (((shotCells[0][i - 1] == 0) || (board[this.cursorCell + (stepA * (i + 1))] / 10 == 5)
						|| (board[this.cursorCell + (stepA * (i + 1))] == 0)) ? 0
						: (this.cursorCell + (stepA * (i + 1)))));
				shotCells[1][i] = (byte) (((this.cursorCell + (stepB * (i + 1))) > 120) ? 0
						: (((shotCells[1][i - 1] == 0)
						|| (board[this.cursorCell + (stepB * (i + 1))] / 10 == 5) || (board[this.cursorCell + (stepB * (i + 1))] == 0)) ? 0
						: (this.cursorCell + (stepB * (i + 1)))));
			}

			// cut off rays that would wrap around the left or right edge of the 11-column board
			if ((((stepA == -1) || (stepA == -12)) && (this.cursorCell % 11 == 0))
					|| (((stepA == -1) || (stepA == -12)) && ((this.cursorCell + (stepA * i)) % 11 == 0))) {
				// cursorCell + step * i is the previous cell on the ray. From 22 (column 0), a step
				// of -1 would reach 21, the last column of the row above.
				shotCells[0][i] = 0;
			} else if (((stepB == 10) && (this.cursorCell % 11 == 0))
					|| ((stepB == 10) && ((this.cursorCell + (stepB * i)) % 11 == 0))) {
				shotCells[1][i] = 0;
			}

			if ((((stepB == 1) || (stepB == 12)) && (this.cursorCell % 11 == 10))
					|| (((stepB == 1) || (stepB == 12)) && ((this.cursorCell + (stepB * i)) % 11 == 10))) {
				shotCells[1][i] = 0;
			} else if (((stepA == -10) && (this.cursorCell % 11 == 10))
					|| ((stepA == -10) && ((this.cursorCell + (stepA * i)) % 11 == 10))) {
				shotCells[0][i] = 0;
			}
		}
	}

	public void drawTargets() {
		switch (shotLinesHit) {
		case 1:
			graphics.drawImage(this.shotTarget, shotBX, shotBY, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 2:
			graphics.drawImage(this.shotTarget, shotAX, shotAY, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 3:
			graphics.drawImage(this.shotTarget, shotBX, shotBY, Graphics.HCENTER | Graphics.VCENTER);
			graphics.drawImage(this.shotTarget, shotAX, shotAY, Graphics.HCENTER | Graphics.VCENTER);
			break;
		default:
			break;
		}
	}

	public void updateShips() {
		byte shipColumn = (byte) (cursorCell % 11);
		byte shipRow = (byte) (cursorCell / 11);
		int status = 0;

		// Clear the tens-4 marker of every ship below state 8 first. In the next loop, a tens-4
		// value at a target can then only come from a ship that claimed that cell earlier in this
		// pass, or from one that was left marked.
		for (short i = 0; i < pieceCount; i++) {
			if (pieceState[i] >= 8) {
				continue;
			}
			if (board[this.pieceCell[i]] / 10 == 4) {
				board[this.pieceCell[i]] -= 40;
			}
		}

		for (short i = 0; i < pieceCount; i++) {
			if (pieceState[i] < 7) {
				if (this.pieceState[i] == 0) {
					this.pieceDir[i] = this.directionTo(this.pieceCell[i], shipColumn, shipRow);
				} else {
					this.pieceDir[i] = this.chooseDirection(this.pieceCell[i], this.pieceState[i], shipColumn, shipRow);
				}

				// Collision with a cell already claimed this pass. Each earlier active ship (state
				// below 6, not 3) aiming at the same cell adds 10 to both states, and the cell
				// becomes 53 once either state is 10 or more.
				if (board[this.pieceCell[i] + this.pieceDir[i]] / 10 == 4) {
					int crash = 0;
					for (short j = 0; j < i; j++) {
						if ((pieceState[j] < 6) && (this.pieceState[j] != 3)
								&& (this.pieceCell[i] + this.pieceDir[i] == this.pieceCell[j] + this.pieceDir[j])) {
							pieceState[i] = (pieceState[i] < 6) && (pieceState[i] != 3) ? (byte) (pieceState[i] + 10)
									: pieceState[i];
							pieceState[j] = (pieceState[j] < 6) && (pieceState[j] != 3) ? (byte) (pieceState[j] + 10)
									: pieceState[j];
							board[this.pieceCell[i] + this.pieceDir[i]] = (pieceState[i] < 10)
									&& (pieceState[j] < 10) ? board[this.pieceCell[i] + this.pieceDir[i]]
									: (byte) 53;
							if (pieceState[i] == 6) {
								crash = 1;
							} else if (pieceState[i] == 3) {
								crash = 2;
							}
						}
					}
					score = (pieceState[i] >= 10) ? score + 50 : score;
					// Outcomes only raise actionType, except that crash 2 sets 8 while actionType
					// is still below 4, so 4 and 8 exclude each other.
					if ((actionType < 3) && (crash == 0)) {
						actionType = 3;
					} else if ((actionType < 4) && (crash == 1)) {
						actionType = 4;
					} else if ((actionType < 4) && (crash == 2)) {
						actionType = 8;
					}
					moveEvent = true;

				} else if ((board[this.pieceCell[i] + this.pieceDir[i]] == 53)
						|| (board[this.pieceCell[i] + this.pieceDir[i]] == 54)) {
					pieceState[i] = (pieceState[i] < 6) ? (byte) (pieceState[i] + 10) : pieceState[i];
					score = (pieceState[i] >= 10) ? score + 40 : score;
					actionType = (actionType < 2) ? (byte) 2 : actionType;
					moveEvent = true;

				} else if (this.pieceCell[i] + this.pieceDir[i] == cursorCell) {
					board[this.pieceCell[i] + this.pieceDir[i]] = 61;
					pieceState[i] = (pieceState[i] < 6) && (pieceState[i] != 3) ? (byte) (pieceState[i] + 10)
							: pieceState[i];
					cleared = false;
					actionType = 5;
					moveEvent = true;
				} else if ((board[this.pieceCell[i] + this.pieceDir[i]] == 51)
						|| (board[this.pieceCell[i] + this.pieceDir[i]] == 52)) {
					pieceState[i] = (pieceState[i] < 6) ? (byte) 8 : pieceState[i];
					score = pieceDir[i] != 0 ? score + 40 : score;
					actionType = (actionType < 1) ? (byte) 1 : actionType;
					moveEvent = true;
				} else {
					// Free cell: add 40 so later ships in this pass see it as taken.
					board[this.pieceCell[i] + this.pieceDir[i]] += 40;
				}
			}

			// Turns the step into column and row deltas, so -10 is one right and one up. This runs
			// for every ship, using its last step.
			switch (this.pieceDir[i]) {
			case -12:
				pieceDx[i] = -1;
				pieceDy[i] = -1;
				break;
			case -11:
				pieceDx[i] = 0;
				pieceDy[i] = -1;
				break;
			case -10:
				pieceDx[i] = 1;
				pieceDy[i] = -1;
				break;
			case -1:
				pieceDx[i] = -1;
				pieceDy[i] = 0;
				break;
			case 0:
				pieceDx[i] = 0;
				pieceDy[i] = 0;
				break;
			case 1:
				pieceDx[i] = 1;
				pieceDy[i] = 0;
				break;
			case 10:
				pieceDx[i] = -1;
				pieceDy[i] = 1;
				break;
			case 11:
				pieceDx[i] = 0;
				pieceDy[i] = 1;
				break;
			case 12:
				pieceDx[i] = 1;
				pieceDy[i] = 1;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns whether a ship of this kind may not step from fromCell by step. The range checks
	 * never block the player's cell. Kinds 1, 2 and 4 treat 40..53 as blocked, while kinds 3 and 6
	 * only treat 50..59 as blocked and may enter ship cells. Kinds 2, 4 and 5 also avoid cells on
	 * the current shot rays. Any other kind returns the previous answer unchanged.
	 */
	public boolean isBlocked(byte kind, byte fromCell, byte step) {
		switch (kind) {
		case 1:
			this.stepBlocked = (((this.cursorCell != fromCell + step)
					&& (board[fromCell + step] >= 40) && (board[fromCell + step] < 54))
					|| (board[fromCell + step] == 0));
			break;

		case 2:
			this.stepBlocked = (((this.cursorCell != fromCell + step)
					&& (board[fromCell + step] >= 40) && (board[fromCell + step] < 54))
					|| (board[fromCell + step] == 0) || (shotCells[1][1] == fromCell + step) || (shotCells[0][1] == fromCell
					+ step));
			break;

		case 3:
		case 6:
			this.stepBlocked = (((this.cursorCell != fromCell + step) && (board[fromCell + step] >= 50) && (board[fromCell
					+ step] < 60)) || (board[fromCell + step] == 0));
			break;

		case 4:
			this.stepBlocked = (((this.cursorCell != fromCell + step)
					&& (board[fromCell + step] >= 40) && (board[fromCell + step] < 54))
					|| (board[fromCell + step] == 0) || (shotCells[1][2] == fromCell + step)
					|| (shotCells[0][2] == fromCell + step) || (shotCells[1][1] == fromCell + step)
					|| (shotCells[0][1] == fromCell + step)
					|| ((shotCells[0][0] == fromCell + step) && (shotCells[0][0] == this.cursorCell - 11)) || ((shotCells[1][0] == fromCell
					+ step) && (shotCells[1][0] == this.cursorCell + 11)));
			break;

		case 5:
			this.stepBlocked = (((this.cursorCell != fromCell + step)
					&& (board[fromCell + step] >= 40) && (board[fromCell + step] < 54))
					|| ((shotCells[0][0] == fromCell + step) && (shotCells[0][0] == this.cursorCell - 11))
					|| ((shotCells[1][0] == fromCell + step) && (shotCells[1][0] == this.cursorCell + 11))
					|| (shotCells[1][1] == fromCell + step) || (shotCells[0][1] == fromCell + step)
					|| (((shotCells[0][2] == fromCell + step) || (shotCells[1][2] == fromCell + step)) && (Math
					.abs(facing) != Math.abs(step))));
			break;

		default:
			break;
		}
		return this.stepBlocked;
	}

	/**
	 * Returns the single step from cell toward the target. Cell 60 (column 5, row 5) with target
	 * column 7, row 3 gives -10; a cell on the target gives -11.
	 */
	public byte directionTo(byte cell, byte targetColumn, byte targetRow) {
		byte cellColumn = (byte) (cell % 11);
		byte cellRow = (byte) (cell / 11);
		int dir = 0;

		if (targetColumn == cellColumn) {
			dir = (targetRow > cellRow) ? 11 : -11;
		} else if (targetColumn > cellColumn) {
			if (targetRow == cellRow) {
				dir = 1;
			} else {
				dir = (targetRow > cellRow) ? 12 : -10;
			}
		} else if (targetRow == cellRow) {
			dir = -1;
		} else {
			dir = (targetRow > cellRow) ? 10 : -12;
		}
		return (byte) dir;
	}

	public byte chooseDirection(byte cell, byte kind, byte targetColumn, byte targetRow) {
		int dir = 0;
		int pick = 0;
		int tries = 0;
		byte cellColumn = (byte) (cell % 11);
		byte cellRow = (byte) (cell / 11);

		// Kinds other than 3 and 6 always try the target first; kinds 3 and 6 do so one time in
		// three. |nextInt() % n| lies in 0..n-1.
		if (((kind != 6) && (kind != 3)) || (Math.abs(random.nextInt() % 3) == 0)) {
			if (targetColumn == cellColumn) {
				dir = (targetRow > cellRow) ? 11 : -11;
			} else if (targetColumn > cellColumn) {
				if (targetRow == cellRow) {
					dir = 1;
				} else {
					dir = (targetRow > cellRow) ? 12 : -10;
				}
			} else if (targetRow == cellRow) {
				dir = -1;
			} else {
				dir = (targetRow > cellRow) ? 10 : -12;
			}
		} else if ((cell >= 1) && (cell <= 9)) {
			dir = 11;
		} else if ((cell >= 111) && (cell <= 119)) {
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
			default:
				break;
			}
		}

		// Retry pools on edge rows and columns leave out steps that would leave the board. The
		// loops end once isBlocked returns false, or after 1000 draws with step 0 (the ship stays).
		if (isBlocked(kind, cell, (byte) dir)) {
			if ((cell >= 1) && (cell <= 9)) {
				while (isBlocked(kind, cell, (byte) dir) && (++tries < 1000 || (dir = 0) != 0)) {
					pick = Math.abs(random.nextInt() % 8);
					// On the top row, pick 0 gives -1, 1 gives 1, even 2..6 give 10 and odd 3..7
					// give 12, so each downward diagonal comes up 3 times in 8.
					if (pick < 2) {
						dir = pick == 0 ? -1 : 1;
					} else {
						dir = pick % 2 == 0 ? 10 : 12;
					}
				}
				return (byte) dir;
			} else if ((cell >= 111) && (cell <= 119)) {
				while (isBlocked(kind, cell, (byte) dir) && (++tries < 1000 || (dir = 0) != 0)) {
					pick = Math.abs(random.nextInt() % 8);
					if (pick < 2) {
						dir = pick == 0 ? -1 : 1;
					} else {
						dir = pick % 2 == 0 ? -12 : -10;
					}
				}
				return (byte) dir;
			} else if (cell % 11 == 0) {
				while (isBlocked(kind, cell, (byte) dir) && (++tries < 1000 || (dir = 0) != 0)) {
					pick = Math.abs(random.nextInt() % 8);
					if (pick < 2) {
						dir = pick == 0 ? -11 : 11;
					} else {
						dir = pick % 2 == 0 ? -10 : 12;
					}
				}
				return (byte) dir;
			} else if (cell % 11 == 10) {
				while (isBlocked(kind, cell, (byte) dir) && (++tries < 1000 || (dir = 0) != 0)) {
					pick = Math.abs(random.nextInt() % 8);
					if (pick < 2) {
						dir = pick == 0 ? -11 : 11;
					} else {
						dir = pick % 2 == 0 ? 10 : -12;
					}
				}
				return (byte) dir;
			} else if (targetRow > cellRow) {
				if (targetColumn > cellColumn) {
					while (isBlocked(kind, cell, (byte) dir) && (++tries < 1000 || (dir = 0) != 0)) {
						// pick is 0..15: 10 in 16 give the two steps toward the target, 4 give the
						// sideways pair, and 2 step away.
						pick = Math.abs(random.nextInt() % 16);
						if (pick < 10) {
							dir = pick % 2 == 0 ? 1 : 11;
						} else if ((pick >= 10) && (pick < 14)) {
							dir = pick % 2 == 0 ? -10 : 10;
						} else {
							dir = pick == 14 ? -1 : -11;
						}
					}
				} else if (targetColumn < cellColumn) {
					while (isBlocked(kind, cell, (byte) dir) && (++tries < 1000 || (dir = 0) != 0)) {
						pick = Math.abs(random.nextInt() % 16);
						if (pick < 10) {
							dir = pick % 2 == 0 ? -1 : 11;
						} else if ((pick >= 10) && (pick < 14)) {
							dir = pick % 2 == 0 ? -12 : 12;
						} else {
							dir = pick == 14 ? 1 : -11;
						}
					}
				} else {
					while (isBlocked(kind, cell, (byte) dir) && (++tries < 1000 || (dir = 0) != 0)) {
						pick = Math.abs(random.nextInt() % 16);
						if (pick < 10) {
							dir = pick % 2 == 0 ? 10 : 12;
						} else if ((pick >= 10) && (pick < 14)) {
							dir = pick % 2 == 0 ? -1 : 1;
						} else {
							dir = pick == 14 ? -10 : -12;
						}
					}
				}
				return (byte) dir;
			} else if (targetRow < cellRow) {
				if (targetColumn > cellColumn) {
					while (isBlocked(kind, cell, (byte) dir) && (++tries < 1000 || (dir = 0) != 0)) {
						pick = Math.abs(random.nextInt() % 16);
						if (pick < 10) {
							dir = pick % 2 == 0 ? 1 : -11;
						} else if ((pick >= 10) && (pick < 14)) {
							dir = pick % 2 == 0 ? -12 : 12;
						} else {
							dir = pick == 14 ? -1 : 11;
						}
					}
				} else if (targetColumn < cellColumn) {
					while (isBlocked(kind, cell, (byte) dir) && (++tries < 1000 || (dir = 0) != 0)) {
						pick = Math.abs(random.nextInt() % 16);
						if (pick < 10) {
							dir = pick % 2 == 0 ? -1 : -11;
						} else if ((pick >= 10) && (pick < 14)) {
							dir = pick % 2 == 0 ? -10 : 10;
						} else {
							dir = pick == 14 ? 11 : 1;
						}
					}
				} else {
					while (isBlocked(kind, cell, (byte) dir) && (++tries < 1000 || (dir = 0) != 0)) {
						pick = Math.abs(random.nextInt() % 16);
						if (pick < 10) {
							dir = pick % 2 == 0 ? -10 : -12;
						} else if ((pick >= 10) && (pick < 14)) {
							dir = pick % 2 == 0 ? -1 : 1;
						} else {
							dir = pick == 14 ? 10 : 12;
						}
					}
				}
				return (byte) dir;
			} else if (targetColumn > cellColumn) {
				while (isBlocked(kind, cell, (byte) dir) && (++tries < 1000 || (dir = 0) != 0)) {
					pick = Math.abs(random.nextInt() % 16);
					if (pick < 10) {
						dir = pick % 2 == 0 ? 12 : -10;
					} else if ((pick >= 10) && (pick < 14)) {
						dir = pick % 2 == 0 ? -11 : 11;
					} else {
						dir = pick == 14 ? -12 : 10;
					}
				}
				return (byte) dir;
			} else if (targetColumn < cellColumn) {
				while (isBlocked(kind, cell, (byte) dir) && (++tries < 1000 || (dir = 0) != 0)) {
					pick = Math.abs(random.nextInt() % 16);
					if (pick < 10) {
						dir = pick % 2 == 0 ? -12 : 10;
					} else if ((pick >= 10) && (pick < 14)) {
						dir = pick % 2 == 0 ? -11 : 11;
					} else {
						dir = pick == 14 ? -10 : 12;
					}
				}
				return (byte) dir;
			}
		}
		// Reached when the first choice is free. It is also reached when an interior cell sits on
		// the target's row and column, in which case the blocked step is returned.
		return (byte) dir;
	}

    /**
     * Draws one enemy move in two frames, at step 8 and step 16, then advances each piece's cell
     * by its pieceDir. It uses the pieceX/pieceY computed by the last drawPieces call, so
     * drawPieces has to run after pieceCell changes and before this.
     */
    public void animatePieceMoves() {
        // The player position is recomputed from cursorCell, so a cursorCell change made by playMove
        // shows up here.
        this.cursorX = this.cellToScreenX(this.cursorCell);
        this.cursorY = this.cellToScreenY(this.cursorCell);

        for (short step = 8; step <= 16; step += 8) {
            this.drawImageClipped(this.graphics, 4, 44, this.sceneBuffer, 0, 0, screenWidth, screenHeight, 0);
            // The hint appears only while the target cell holds no marker value; markers 53 and 54
            // are 50 or above.
            if (this.bonusActive && this.bonusShown && this.board[this.targetCell] < 50) {
                // Hint types 2, 3 and 5 are drawn 2 px further right.
                if (this.itemKind != 2 && this.itemKind != 3 && this.itemKind != 5) {
                    this.bonusX = this.cellToPixelX(this.targetCell);
                } else {
                    this.bonusX = (short) (this.cellToPixelX(this.targetCell) + 2);
                }

                this.bonusDrawY = this.cellToPixelY(this.targetCell);
                this.graphics.drawImage(this.bonusImage, this.bonusX, this.bonusDrawY, 3);
            }

            this.graphics.drawImage(this.playerSprite, this.cursorX, this.cursorY, 3);

            for (short piece = 0; piece < this.pieceCount; ++piece) {
                if (this.pieceState[piece] < 10) {
                    switch (this.pieceDir[piece]) {
                        case -12:
                            // Trail images lag behind the sprite. Diagonal moves offset them by
                            // step - 7, which is 1 then 9 px along each axis. Straight moves use
                            // step - 10, which is -2 then 6 px. The sprite itself sits at step,
                            // which is 8 then 16 px.
                            this.graphics.drawImage(this.shadowLeftUp, this.pieceX[piece] + (step - 7) * this.pieceDx[piece], this.pieceY[piece] + (step - 7) * this.pieceDy[piece], 3);
                            break;
                        case -11:
                            if (this.pieceState[piece] == 6) {
                                this.graphics.drawImage(this.shadowMon, this.pieceX[piece], this.pieceY[piece] + (step - 10) * this.pieceDy[piece], 3);
                            } else {
                                this.graphics.drawImage(this.shadowUp, this.pieceX[piece], this.pieceY[piece] + (step - 10) * this.pieceDy[piece], 3);
                            }
                            break;
                        case -10:
                            this.graphics.drawImage(this.shadowRightUp, this.pieceX[piece] + (step - 7) * this.pieceDx[piece], this.pieceY[piece] + (step - 7) * this.pieceDy[piece], 3);
                            break;
                        case -1:
                            if (this.pieceState[piece] == 6) {
                                this.graphics.drawImage(this.shadowMon, this.pieceX[piece] + (step - 10) * this.pieceDx[piece], this.pieceY[piece], 3);
                            } else {
                                this.graphics.drawImage(this.shadowLeft, this.pieceX[piece] + (step - 10) * this.pieceDx[piece], this.pieceY[piece], 3);
                            }
                            break;
                        case 1:
                            if (this.pieceState[piece] == 6) {
                                this.graphics.drawImage(this.shadowMon, this.pieceX[piece] + (step - 10) * this.pieceDx[piece], this.pieceY[piece], 3);
                            } else {
                                this.graphics.drawImage(this.shadowRight, this.pieceX[piece] + (step - 10) * this.pieceDx[piece], this.pieceY[piece], 3);
                            }
                            break;
                        case 10:
                            this.graphics.drawImage(this.shadowLeftDown, this.pieceX[piece] + (step - 7) * this.pieceDx[piece], this.pieceY[piece] + (step - 7) * this.pieceDy[piece], 3);
                            break;
                        case 11:
                            this.graphics.drawImage(this.shadowDown, this.pieceX[piece], this.pieceY[piece] + (step - 10) * this.pieceDy[piece], 3);
                            break;
                        case 12:
                            this.graphics.drawImage(this.shadowRightDown, this.pieceX[piece] + (step - 7) * this.pieceDx[piece], this.pieceY[piece] + (step - 7) * this.pieceDy[piece], 3);
                    }

                    // A settled piece (pieceDir 0) in state 8 is not drawn.
                    if (this.pieceDir[piece] != 0 || this.pieceState[piece] != 8) {
                        this.drawPieceSprite(this.pieceState[piece], this.pieceDir[piece], this.pieceX[piece] + step * this.pieceDx[piece], this.pieceY[piece] + step * this.pieceDy[piece]);
                    }
                } else if (step == 8 && this.pieceState[piece] >= 10) {
                    this.graphics.drawImage(this.blastFrame1, this.pieceX[piece] + step * this.pieceDx[piece], this.pieceY[piece] + step * this.pieceDy[piece], 3);
                } else if (step == 16 && this.pieceState[piece] >= 10) {
                    this.graphics.drawImage(this.blastFrame2, this.pieceX[piece] + step * this.pieceDx[piece], this.pieceY[piece] + step * this.pieceDy[piece], 3);
                }
            }

            this.drawHud();
        }

        for (short piece = 0; piece < this.pieceCount; ++piece) {
            // Pieces with pieceDir 0 keep their cell.
            this.pieceCell[piece] = (byte) (this.pieceCell[piece] + this.pieceDir[piece]);
        }

    }

    /**
     * Finishes a move after animatePieceMoves: it turns blasted pieces into state 9, updates board
     * marks, stops pieces in state 8 or 9, and counts them against piecesToClear.
     */
    public void settlePieces() {
        byte stopped = 0;

        for (short piece = 0; piece < this.pieceCount; ++piece) {
            // States of 10 and above, shown as blast frames in animatePieceMoves, collapse to 9 here.
            this.pieceState[piece] = this.pieceState[piece] >= 10 ? 9 : this.pieceState[piece];
            if (this.pieceState[piece] == 9 && this.board[this.pieceCell[piece]] / 10 != 5) {
                this.board[this.pieceCell[piece]] = 53;
                this.drawMarker(this.pieceCell[piece], (byte) 0);
            }
            // A piece in state 9 overwrites its current cell with 53, replacing any +40 occupancy
            // value there. 53 is the value drawMarker(cell, 0) looks for.
            this.board[this.pieceCell[piece]] = this.pieceState[piece] == 9 ? 53 : this.board[this.pieceCell[piece]];

            // This must run after animatePieceMoves has added pieceDir to pieceCell, so pieceCell minus
            // pieceDir is the cell just left, and its +40 occupancy mark comes off here. pieceDir
            // is cleared only on the next line, after this use. For a piece whose pieceDir is
            // already 0, this is its own cell.
            this.board[this.pieceCell[piece] - this.pieceDir[piece]] = this.board[this.pieceCell[piece] - this.pieceDir[piece]] / 10 == 4 ? (byte) (this.board[this.pieceCell[piece] - this.pieceDir[piece]] - 40) : this.board[this.pieceCell[piece] - this.pieceDir[piece]];
            this.pieceDir[piece] = this.pieceState[piece] == 9 || this.pieceState[piece] == 8 ? 0 : this.pieceDir[piece];
            if (this.pieceState[piece] == 9 || this.pieceState[piece] == 8) stopped++;
        }

        // When any type 3 or type 6 pieces exist, piecesToClear counts only types 0, 1, 2, 4 and
        // 5, so those pieces never have to stop for allCleared.
        this.allCleared = stopped >= this.piecesToClear;
        this.nextState = 26;
    }

    /**
     * Types 0 to 5 and 10 to 15 share one sprite per direction, and type 6 appears only in its
     * base form. Type 8 draws the second blast frame, 9 the hit marker 2 px lower, and 20 to 26
     * the ghost. Any other type, or a direction outside the eight codes, draws nothing.
     */
    public void drawPieceSprite(byte type, byte direction, int x, int y) {
        switch (type) {
            case 0:
            case 10:
                switch (direction) {
                    case -12:
                        this.graphics.drawImage(this.enemy1LeftUp, x, y, 3);
                        break;
                    case -11:
                        this.graphics.drawImage(this.enemy1Up, x, y, 3);
                        break;
                    case -10:
                        this.graphics.drawImage(this.enemy1RightUp, x, y, 3);
                        break;
                    case -1:
                        this.graphics.drawImage(this.enemy1Left, x, y, 3);
                        break;
                    case 1:
                        this.graphics.drawImage(this.enemy1Right, x, y, 3);
                        break;
                    case 10:
                        this.graphics.drawImage(this.enemy1LeftDown, x, y, 3);
                        break;
                    case 11:
                        this.graphics.drawImage(this.enemy1Down, x, y, 3);
                        break;
                    case 12:
                        this.graphics.drawImage(this.enemy1RightDown, x, y, 3);
                }
                break;
            case 1:
            case 11:
                switch (direction) {
                    case -12:
                        this.graphics.drawImage(this.imgEnemy2LeftUp, x, y, 3);
                        break;
                    case -11:
                        this.graphics.drawImage(this.imgEnemy2Up, x, y, 3);
                        break;
                    case -10:
                        this.graphics.drawImage(this.imgEnemy2RightUp, x, y, 3);
                        break;
                    case -1:
                        this.graphics.drawImage(this.imgEnemy2Left, x, y, 3);
                        break;
                    case 1:
                        this.graphics.drawImage(this.imgEnemy2Right, x, y, 3);
                        break;
                    case 10:
                        this.graphics.drawImage(this.imgEnemy2LeftDown, x, y, 3);
                        break;
                    case 11:
                        this.graphics.drawImage(this.imgEnemy2Down, x, y, 3);
                        break;
                    case 12:
                        this.graphics.drawImage(this.imgEnemy2RightDown, x, y, 3);
                }
                break;
            case 2:
            case 12:
                switch (direction) {
                    case -12:
                        this.graphics.drawImage(this.enemy3LeftUp, x, y, 3);
                        break;
                    case -11:
                        this.graphics.drawImage(this.enemy3Up, x, y, 3);
                        break;
                    case -10:
                        this.graphics.drawImage(this.enemy3RightUp, x, y, 3);
                        break;
                    case -1:
                        this.graphics.drawImage(this.enemy3Left, x, y, 3);
                        break;
                    case 1:
                        this.graphics.drawImage(this.enemy3Right, x, y, 3);
                        break;
                    case 10:
                        this.graphics.drawImage(this.enemy3LeftDown, x, y, 3);
                        break;
                    case 11:
                        this.graphics.drawImage(this.enemy3Down, x, y, 3);
                        break;
                    case 12:
                        this.graphics.drawImage(this.enemy3RightDown, x, y, 3);
                }
                break;
            case 3:
            case 13:
                switch (direction) {
                    case -12:
                        this.graphics.drawImage(this.enemy4LeftUp, x, y, 3);
                        break;
                    case -11:
                        // For type 3, the up, left and right sprites are raised 2 px.
                        this.graphics.drawImage(this.enemy4Up, x, y - 2, 3);
                        break;
                    case -10:
                        this.graphics.drawImage(this.enemy4RightUp, x, y, 3);
                        break;
                    case -1:
                        this.graphics.drawImage(this.enemy4Left, x, y - 2, 3);
                        break;
                    case 1:
                        this.graphics.drawImage(this.enemy4Right, x, y - 2, 3);
                        break;
                    case 10:
                        this.graphics.drawImage(this.enemy4LeftDown, x, y, 3);
                        break;
                    case 11:
                        this.graphics.drawImage(this.enemy4Down, x, y, 3);
                        break;
                    case 12:
                        this.graphics.drawImage(this.enemy4RightDown, x, y, 3);
                }
                break;
            case 4:
            case 14:
                switch (direction) {
                    case -12:
                        this.graphics.drawImage(this.enemy5LeftUp, x, y, 3);
                        break;
                    case -11:
                        this.graphics.drawImage(this.enemy5Up, x, y, 3);
                        break;
                    case -10:
                        this.graphics.drawImage(this.enemy5RightUp, x, y, 3);
                        break;
                    case -1:
                        this.graphics.drawImage(this.enemy5Left, x, y, 3);
                        break;
                    case 1:
                        this.graphics.drawImage(this.enemy5Right, x, y, 3);
                        break;
                    case 10:
                        this.graphics.drawImage(this.enemy5LeftDown, x, y, 3);
                        break;
                    case 11:
                        this.graphics.drawImage(this.enemy5Down, x, y, 3);
                        break;
                    case 12:
                        this.graphics.drawImage(this.enemy5RightDown, x, y, 3);
                }
                break;
            case 5:
            case 15:
                switch (direction) {
                    case -12:
                        this.graphics.drawImage(this.enemy6LeftUp, x, y, 3);
                        break;
                    case -11:
                        this.graphics.drawImage(this.enemy6Up, x, y, 3);
                        break;
                    case -10:
                        this.graphics.drawImage(this.enemy6RightUp, x, y, 3);
                        break;
                    case -1:
                        this.graphics.drawImage(this.enemy6Left, x, y, 3);
                        break;
                    case 1:
                        this.graphics.drawImage(this.enemy6Right, x, y, 3);
                        break;
                    case 10:
                        this.graphics.drawImage(this.enemy6LeftDown, x, y, 3);
                        break;
                    case 11:
                        this.graphics.drawImage(this.enemy6Down, x, y, 3);
                        break;
                    case 12:
                        this.graphics.drawImage(this.enemy6RightDown, x, y, 3);
                }
                break;
            case 6:
                switch (direction) {
                    case -12:
                        this.graphics.drawImage(this.enemy7LeftUp, x, y, 3);
                        break;
                    case -11:
                        this.graphics.drawImage(this.enemy7Up, x, y, 3);
                        break;
                    case -10:
                        this.graphics.drawImage(this.enemy7RightUp, x, y, 3);
                        break;
                    case -1:
                    case 1:
                    case 11:
                        this.graphics.drawImage(this.enemy7RightLeftDown, x, y, 3);
                        break;
                    case 10:
                        this.graphics.drawImage(this.enemy7LeftDown, x, y, 3);
                        break;
                    case 12:
                        this.graphics.drawImage(this.enemy7RightDown, x, y, 3);
                }
                break;
            case 8:
                this.graphics.drawImage(this.blastFrame2, x, y, 3);
                break;
            case 9:
                this.graphics.drawImage(this.hitMarkerSprite, x, y + 2, 3);
                break;
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                this.graphics.drawImage(this.iceItemImage, x, y, 3);
                break;
            default:
                break;
        }

    }

    /**
     * Also refreshes pieceX/pieceY from pieceCell for every piece. Mode 0 skips state 8 and
     * gives pieces other than state 9 a random 0 or 1 px vertical jitter. Any other mode draws
     * every piece except state 8, without jitter.
     */
    public void drawPieces(int mode) {
        if (this.bonusActive && this.bonusShown && this.board[this.targetCell] < 50) {
            if (this.itemKind != 2 && this.itemKind != 3 && this.itemKind != 5) {
                this.bonusX = this.cellToPixelX(this.targetCell);
            } else {
                this.bonusX = (short) (this.cellToPixelX(this.targetCell) + 2);
            }

            this.bonusDrawY = this.cellToPixelY(this.targetCell);
            this.graphics.drawImage(this.bonusImage, this.bonusX, this.bonusDrawY, 3);
        }

        for (short piece = 0; piece < this.pieceCount; ++piece) {
            this.pieceX[piece] = this.cellToPixelX(this.pieceCell[piece]);
            this.pieceY[piece] = this.cellToPixelY(this.pieceCell[piece]);
            if (mode == 0) {
                if (this.pieceState[piece] != 8 && this.pieceState[piece] != 9) {
                    // nextInt() % 2 is -1, 0 or 1, so the absolute value is 0 or 1.
                    this.drawPieceSprite(this.pieceState[piece], this.pieceDir[piece], this.pieceX[piece], this.pieceY[piece] + Math.abs(this.random.nextInt() % 2));
                } else if (this.pieceState[piece] == 9) {
                    this.drawPieceSprite(this.pieceState[piece], this.pieceDir[piece], this.pieceX[piece], this.pieceY[piece]);
                }
            } else if (this.pieceState[piece] != 8) {
                this.drawPieceSprite(this.pieceState[piece], this.pieceDir[piece], this.pieceX[piece], this.pieceY[piece]);
            }
        }

    }

    /**
     * Draws a direction arrow 12 px ahead of each piece in states 0 to 6, using positions from the
     * last drawPieces call.
     */
    public void drawSmallPieces() {
        for (byte piece = 0; piece < this.pieceCount; ++piece) {
            if (this.pieceState[piece] < 7) {
                switch (this.pieceDir[piece]) {
                    case -12:
                        this.graphics.drawImage(this.arrowLeftUp, this.pieceX[piece] + 12 * this.pieceDx[piece], this.pieceY[piece] + 12 * this.pieceDy[piece], 3);
                        break;
                    case -11:
                        this.graphics.drawImage(this.arrowUp, this.pieceX[piece], this.pieceY[piece] + 12 * this.pieceDy[piece], 3);
                        break;
                    case -10:
                        this.graphics.drawImage(this.arrowRightUp, this.pieceX[piece] + 12 * this.pieceDx[piece], this.pieceY[piece] + 12 * this.pieceDy[piece], 3);
                        break;
                    case -1:
                        this.graphics.drawImage(this.arrowLeft, this.pieceX[piece] + 12 * this.pieceDx[piece], this.pieceY[piece], 3);
                        break;
                    case 1:
                        this.graphics.drawImage(this.arrowRight, this.pieceX[piece] + 12 * this.pieceDx[piece], this.pieceY[piece], 3);
                        break;
                    case 10:
                        this.graphics.drawImage(this.arrowLeftDown, this.pieceX[piece] + 12 * this.pieceDx[piece], this.pieceY[piece] + 12 * this.pieceDy[piece], 3);
                        break;
                    case 11:
                        this.graphics.drawImage(this.arrowDown, this.pieceX[piece], this.pieceY[piece] + 12 * this.pieceDy[piece], 3);
                        break;
                    case 12:
                        this.graphics.drawImage(this.arrowRightDown, this.pieceX[piece] + 12 * this.pieceDx[piece], this.pieceY[piece] + 12 * this.pieceDy[piece], 3);
                }
            }
        }

    }

    /**
     * Draws into the buffer graphics, so the mark stays until that buffer is redrawn. Marker type
     * 0 draws the hit marker only on a cell holding 53; any other type draws the bomb only on 54.
     * For example, cell 25 is column 3, row 2, giving x = 3 * cellSize + 8 and y = 2 * cellSize +
     * 8, with the sprite centred at x + 5, y + 23.
     */
    public void drawMarker(byte cell, byte markerType) {
        short x = (short) (cell % 11 * this.cellSize + 8);
        short y = (short) (cell / 11 * this.cellSize + 8);
        if (markerType == 0) {
            if (this.board[cell] == 53) {
                this.buffer.drawImage(this.hitMarkerSprite, x + 5, y + 2 + 21, 3);
            }
        } else if (this.board[cell] == 54) {
            this.buffer.drawImage(this.bombImage, x + 5, y + 2 + 21, 3);
        }

    }

    /**
     * Piece counts come from map data named "mon" followed by the level number, such as "mon17".
     */
    public void resetLevel() {
        this.prepareLevel(false);
        this.setupLevel(this.loadMapData(1, "mon" + this.level));
    }

    /**
     * counts needs at least seven entries, one count for each type from 0 to 6. The pieces are
     * laid out in pieceState grouped by type in that order.
     */
    public void setupLevel(byte[] counts) {
        short placedOnes = 0;
        // Only the first piece's cell is reset. The other pieces start their placement search from
        // whatever cells they held before.
        this.pieceCell[0] = 0;
        this.pieceCount = (byte) (counts[0] + counts[1] + counts[2] + counts[3] + counts[4] + counts[5] + counts[6]);
        // For example, counts {2,1,0,1,0,0,0} give pieceCount 4 and a threshold of 3.
        this.piecesToClear = counts[3] == 0 && counts[6] == 0 ? this.pieceCount : (byte) (counts[0] + counts[1] + counts[2] + counts[4] + counts[5]);
        this.hasSpecialPieces = counts[2] + counts[3] + counts[5] > 0;
        short slot;
        if (counts[0] > 0) {
            for (slot = 0; slot < counts[0]; ++slot) {
                this.pieceState[slot] = 0;
            }
        } else {
            slot = 0;
        }

        if (counts[1] > 0) {
            for (; placedOnes < counts[1]; ++placedOnes) {
                this.pieceState[slot] = 1;
                ++slot;
            }
        }

        if (counts[2] > 0) {
            for (short n = 0; n < counts[2]; ++n) {
                this.pieceState[slot] = 2;
                ++slot;
            }
        }

        if (counts[3] > 0) {
            for (short n = 0; n < counts[3]; ++n) {
                this.pieceState[slot] = 3;
                ++slot;
            }
        }

        if (counts[4] > 0) {
            for (short n = 0; n < counts[4]; ++n) {
                this.pieceState[slot] = 4;
                ++slot;
            }
        }

        if (counts[5] > 0) {
            for (short n = 0; n < counts[5]; ++n) {
                this.pieceState[slot] = 5;
                ++slot;
            }
        }

        if (counts[6] > 0) {
            for (short n = 0; n < counts[6]; ++n) {
                this.pieceState[slot] = 6;
                ++slot;
            }
        }

        for (short piece = 0; piece < this.pieceCount; ++piece) {
            // Retries random cells until one is unoccupied (below 40) and fits the type: types
            // below 6 need a board value of at least 4, and type 6 needs exactly 3. The loop does
            // not end unless such a cell remains.
            while (this.board[this.pieceCell[piece]] >= 40 || this.pieceState[piece] < 6 && this.board[this.pieceCell[piece]] < 4 || this.pieceState[piece] == 6 && this.board[this.pieceCell[piece]] != 3) {
                // Math.abs of a remainder by 120 gives 0 to 119, so cell 120 is never picked.
                this.pieceCell[piece] = (byte) Math.abs(this.random.nextInt() % 120);
            }

            // The +40 marks the cell as occupied; settlePieces removes it once the piece moves
            // off.
            this.board[this.pieceCell[piece]] += 40;
            // pieces in the top and bottom three rows move vertically, the rest horizontally
            if (this.pieceCell[piece] / 11 >= 8 && this.pieceCell[piece] / 11 <= 10 || this.pieceCell[piece] / 11 >= 0 && this.pieceCell[piece] / 11 <= 2) {
                // Vertical movers head toward the centre. Rows 0 to 2 (cells below 60) move down
                // and rows 8 to 10 move up; for example, cell 14 (row 1) gets 11 and cell 100 (row
                // 9) gets -11.
                this.pieceDir[piece] = this.pieceCell[piece] < 60 ? (byte) 11 : (byte) -11;
            } else {
                // Middle rows head toward the centre column: columns 0 to 4 move right and 5 to 10
                // move left. For example, cell 45 (row 4, column 1) gets 1.
                this.pieceDir[piece] = this.pieceCell[piece] % 11 < 5 ? (byte) 1 : (byte) -1;
            }
        }

    }

    /**
     * Maps facing to the player frame and its unit step. A facing outside the eight codes keeps
     * the previous frame and step.
     */
    public void selectMoveSprite() {
        this.keyReady = false;
        switch (this.facing) {
            case -12:
                this.playerSprite = this.imgPlayerALeftUp;
                this.stepX = -1;
                this.stepY = -1;
                break;
            case -11:
                this.playerSprite = this.imgPlayerAUp;
                this.stepX = 0;
                this.stepY = -1;
                break;
            case -10:
                this.playerSprite = this.imgPlayerARightUp;
                this.stepX = 1;
                this.stepY = -1;
                break;
            case -1:
                this.playerSprite = this.imgPlayerALeft;
                this.stepX = -1;
                this.stepY = 0;
                break;
            case 1:
                this.playerSprite = this.imgPlayerARight;
                this.stepX = 1;
                this.stepY = 0;
                break;
            case 10:
                this.playerSprite = this.imgPlayerALeftDown;
                this.stepX = -1;
                this.stepY = 1;
                break;
            case 11:
                this.playerSprite = this.imgPlayerADown;
                this.stepX = 0;
                this.stepY = 1;
                break;
            case 12:
                this.playerSprite = this.imgPlayerARightDown;
                this.stepX = 1;
                this.stepY = 1;
        }

    }

    /**
     * Slides the player 8 px then 16 px along facing, over the pieces, before the cell changes.
     */
    public void playMove() {
        this.selectMoveSprite();

        for (byte step = 8; step <= 16; step += 8) {
            this.fillColorRect(this.graphics, 0, 0, 0, screenWidth, screenHeight);
            this.drawImageClipped(this.graphics, 4, 44, this.sceneBuffer, 0, 0, screenWidth, screenHeight, 0);
            this.drawPieces(1);
            switch (this.facing) {
                case -12:
                    this.graphics.drawImage(this.shadowLeftUp, this.cursorX + (step - 7) * this.stepX, this.cursorY + (step - 7) * this.stepY, 3);
                    break;
                case -11:
                    this.graphics.drawImage(this.shadowUp, this.cursorX + (step - 10) * this.stepX, this.cursorY + (step - 10) * this.stepY, 3);
                    break;
                case -10:
                    this.graphics.drawImage(this.shadowRightUp, this.cursorX + (step - 7) * this.stepX, this.cursorY + (step - 7) * this.stepY, 3);
                    break;
                case -1:
                    this.graphics.drawImage(this.shadowLeft, this.cursorX + (step - 10) * this.stepX, this.cursorY + (step - 10) * this.stepY, 3);
                    break;
                case 1:
                    this.graphics.drawImage(this.shadowRight, this.cursorX + (step - 10) * this.stepX, this.cursorY + (step - 10) * this.stepY, 3);
                    break;
                case 10:
                    this.graphics.drawImage(this.shadowLeftDown, this.cursorX + (step - 7) * this.stepX, this.cursorY + (step - 7) * this.stepY, 3);
                    break;
                case 11:
                    this.graphics.drawImage(this.shadowDown, this.cursorX + (step - 10) * this.stepX, this.cursorY + (step - 10) * this.stepY, 3);
                    break;
                case 12:
                    this.graphics.drawImage(this.shadowRightDown, this.cursorX + (step - 7) * this.stepX, this.cursorY + (step - 7) * this.stepY, 3);
            }

            this.graphics.drawImage(this.playerSprite, this.cursorX + step * this.stepX, this.cursorY + step * this.stepY, 3);
            this.drawHud();
        }

        this.cursorCell += this.facing;
        this.needsRedraw = true;
        this.snapCursor = true;
        // nextState is 4 when the new cell holds 0. Any other value gives 5, except that on levels
        // 17, 27 and 37 cell 120 also gives 4.
        this.nextState = this.board[this.cursorCell] != 0 && (this.level != 27 && this.level != 17 && this.level != 37 || this.cursorCell != 120) ? (byte) 5 : (byte) 4;
    }

    /**
     * Same slide as playMove, but only the player frame is drawn over the background, with no
     * pieces or HUD, and cursorCell stays unchanged.
     */
    public void animateHop() {
        this.selectMoveSprite();

        for (byte step = 8; step <= 16; step += 8) {
            this.fillColorRect(this.graphics, 0, 0, 0, screenWidth, screenHeight);
            this.drawImageClipped(this.graphics, 4, 44, this.sceneBuffer, 0, 0, screenWidth, screenHeight, 0);
            this.graphics.drawImage(this.playerSprite, this.cursorX + step * this.stepX, this.cursorY + step * this.stepY, 3);
        }

        this.snapCursor = true;
    }

    /**
     * Chooses the origin from the third in which the player's column and row fall. Columns 7 to 10
     * give -9, 4 to 6 give -5, and 0 to 3 give 0. Rows 7 to 10 give -89, 4 to 6 give -45, and 0 to
     * 3 give 0.
     */
    public void computeOrigins() {
        if (this.cursorCell % 11 >= 7) {
            this.mapOriginX = -9;
            this.endX = 233;
            this.colSide = 1;
        } else if (this.cursorCell % 11 < 7 && this.cursorCell % 11 > 3) {
            // The middle column band leaves endX at its previous value.
            this.mapOriginX = -5;
            this.colSide = 2;
        } else if (this.cursorCell % 11 <= 3) {
            this.mapOriginX = 0;
            this.endX = 8;
            this.colSide = 3;
        }

        if (this.cursorCell / 11 >= 7) {
            this.mapOriginY = -89;
            this.endY = 313;
            this.rowSide = 1;
        } else if (this.cursorCell / 11 < 7 && this.cursorCell / 11 > 3) {
            this.mapOriginY = -45;
            // For the middle row band this is -45 - 7 = -52.
            this.endY = (short) (this.mapOriginY - 7);
            this.rowSide = 2;
        } else if (this.cursorCell / 11 <= 3) {
            this.mapOriginY = 0;
            this.endY = 8;
            this.rowSide = 3;
        }

    }

    public void drawFrame() {
        // snapCursor asks for one resnap of the sprite to its cell's screen position, after which
        // the flag is cleared.
        if (snapCursor) {
            cursorX = cellToScreenX(cursorCell);
            cursorY = cellToScreenY(cursorCell);
            snapCursor = false;
        }
        fillColorRect(graphics, 0, 0, 0, screenWidth, screenHeight);
        drawImageClipped(graphics, 4, 44, sceneBuffer, 0, 0, screenWidth, screenHeight, 0);
        if (finished) {
            // blinkOn flips on every call, so the corner tiles appear on alternate frames only.
            if (blinkOn) {
                graphics.drawImage(hole2Image, 12 + boardOffsetX, 52 + boardOffsetY, 3);
                graphics.drawImage(hole2Image, 12 + boardOffsetX, 263 + boardOffsetY, 3);
                graphics.drawImage(hole2Image, 224 + boardOffsetX, 52 + boardOffsetY, 3);
                graphics.drawImage(hole2Image, 224 + boardOffsetX, 263 + boardOffsetY, 3);
                // On levels 17, 27 and 37 the focus image is also drawn just above the
                // bottom-right corner.
                if (level == 17 || level == 27 || level == 37) {
                    graphics.drawImage(focus, 224 + boardOffsetX, 244 + boardOffsetY, 3);
                } else {
                    graphics.drawImage(hole2Image, 224 + boardOffsetX, 263 + boardOffsetY, 3);
                }
                blinkOn = false;
            } else {
                blinkOn = true;
            }
        }
        // States 13, 27 and 38 and above draw the held frame with no new bob. States 9..11 reuse
        // the last bob offset.
        if (nextState == 13 || nextState == 27 || nextState >= 38) {
            graphics.drawImage(playerSprite, cursorX, cursorY, 3);
            drawPieces(1);
            drawHud();
        } else if (nextState >= 9 && nextState <= 11) {
            graphics.drawImage(playerSprite, cursorX, cursorY + bobOffset, 3);
            drawPieces(0);
            drawHud();
        } else {
            // pick the sprite frame for the current facing, alternating with the bob offset
            switch (facing) {
                case 12:
                    playerSprite = bobOffset == 0 ? imgPlayerBRightDown : imgPlayerARightDown;
                    break;
                case 11:
                    playerSprite = bobOffset == 0 ? imgPlayerBDown : imgPlayerADown;
                    break;
                case 10:
                    playerSprite = bobOffset == 0 ? imgPlayerBLeftDown : imgPlayerALeftDown;
                    break;
                case 1:
                    playerSprite = bobOffset == 0 ? imgPlayerBRight : imgPlayerARight;
                    break;
                case -1:
                    playerSprite = bobOffset == 0 ? imgPlayerBLeft : imgPlayerALeft;
                    break;
                case -10:
                    playerSprite = bobOffset == 0 ? imgPlayerBRightUp : imgPlayerARightUp;
                    break;
                case -11:
                    playerSprite = bobOffset == 0 ? imgPlayerBUp : imgPlayerAUp;
                    break;
                case -12:
                    playerSprite = bobOffset == 0 ? imgPlayerBLeftUp : imgPlayerALeftUp;
                    break;
            }
            // The frame above was chosen from the previous call's bobOffset. The fresh value, 0 or
            // 1, only shifts this draw vertically.
            bobOffset = (byte) Math.abs(random.nextInt() % 2);
            graphics.drawImage(playerSprite, cursorX, cursorY + bobOffset, 3);
            drawPieces(0);
            if (nextState == 2) {
                // Marker rises with the bob, 3 pixels per bob step, one cell above the sprite.
                graphics.drawImage(focus, cursorX + 1, cursorY - (bobOffset * 3 + cellSize), 3);
            }
            drawHud();
            applyPickup();
        }
    }

    public void applyPickup() {
        // Fires once per arrival, because bonusShown is cleared before the reward is applied.
        if (targetCell == cursorCell && bonusShown && bonusActive) {
            if (soundOn == 1) {
                pendingSound = 7;
            }
            bonusShown = false;
            if (itemKind < 6) {
                // Ammo kinds 0..5 are capped at 9. Type 6 adds 300 to score, and other types give
                // only the tray image.
                if (ammoStock[itemKind] < 9) ammoStock[itemKind]++;
            } else if (itemKind == 6) {
                score += 300;
            }
            graphics.drawImage(itemTextImage, cursorX + 15, cursorY - 15, 3);
        }
    }

    /**
     * Redraws background, pieces and HUD without moving or drawing the player sprite.
     */
    public void drawStaticScene() {
        fillColorRect(graphics, 0, 0, 0, screenWidth, screenHeight);
        drawImageClipped(graphics, 4, 44, sceneBuffer, 0, 0, screenWidth, screenHeight, 0);
        drawPieces(1);
        drawHud();
    }

    public void drawWithMarkers() {
        if (snapCursor) {
            cursorX = cellToScreenX(cursorCell);
            cursorY = cellToScreenY(cursorCell);
            // Snapping to a cell shows the second frame of each direction pair used by drawFrame.
            switch (facing) {
                case 12:
                    playerSprite = imgPlayerARightDown;
                    break;
                case 11:
                    playerSprite = imgPlayerADown;
                    break;
                case 10:
                    playerSprite = imgPlayerALeftDown;
                    break;
                case 1:
                    playerSprite = imgPlayerARight;
                    break;
                case -1:
                    playerSprite = imgPlayerALeft;
                    break;
                case -10:
                    playerSprite = imgPlayerARightUp;
                    break;
                case -11:
                    playerSprite = imgPlayerAUp;
                    break;
                case -12:
                    playerSprite = imgPlayerALeftUp;
                    break;
            }
            snapCursor = false;
        }
        fillColorRect(graphics, 0, 0, 0, screenWidth, screenHeight);
        drawImageClipped(graphics, 4, 44, sceneBuffer, 0, 0, screenWidth, screenHeight, 0);
        if (finished) {
            if (blinkOn) {
                graphics.drawImage(hole2Image, 12 + boardOffsetX, 52 + boardOffsetY, 3);
                graphics.drawImage(hole2Image, 12 + boardOffsetX, 263 + boardOffsetY, 3);
                graphics.drawImage(hole2Image, 224 + boardOffsetX, 52 + boardOffsetY, 3);
                graphics.drawImage(hole2Image, 224 + boardOffsetX, 263 + boardOffsetY, 3);
                blinkOn = false;
            } else {
                blinkOn = true;
            }
        }
        // Reads all eight neighbours without a bounds check, so cursorCell must lie between 12 and
        // board.length - 13 here. A marker appears only where the neighbour value is below 40, the
        // same blocking threshold pickRandomCell uses.
        if (helpMode == 2 && menuCursor == 3) {
            if (board[cursorCell - 11] < 40) {
                //up
                graphics.drawImage(arrowUp, cursorX, cursorY - 15, 3);
            }
            if (board[cursorCell + 11] < 40) {
                //down
                graphics.drawImage(arrowDown, cursorX, cursorY + 15, 3);
            }
            if (board[cursorCell - 1] < 40) {
                //left
                graphics.drawImage(arrowLeft, cursorX - 15, cursorY, 3);
            }
            if (board[cursorCell + 1] < 40) {
                //right
                graphics.drawImage(arrowRight, cursorX + 15, cursorY, 3);
            }
            if (board[cursorCell - 12] < 40) {
                //left up
                graphics.drawImage(arrowLeftUp, cursorX - 15, cursorY - 15, 3);
            }
            if (board[cursorCell + 12] < 40) {
                //right down
                graphics.drawImage(arrowRightDown, cursorX + 15, cursorY + 15, 3);
            }
            if (board[cursorCell - 10] < 40) {
                //right up
                graphics.drawImage(arrowRightUp, cursorX + 15, cursorY - 15, 3);
            }
            if (board[cursorCell + 10] < 40) {
                //left down
                graphics.drawImage(arrowLeftDown, cursorX - 15, cursorY + 15, 3);
            }
        } else if (helpMode == 2 && menuCursor == 7) {
            //markers
            graphics.drawImage(sharedImage3, cursorX, cursorY, 3);
        } else if (helpMode == 2 && menuCursor == 14) {
            graphics.drawImage(enemy1Right, cursorX - 30, cursorY, 3);
            graphics.drawImage(enemy1Left, cursorX + 30, cursorY, 3);
        } else if (helpMode == 2 && (menuCursor == 15 || menuCursor == 16)) {
            graphics.drawImage(enemy1Right, cursorX - 30, cursorY, 3);
            graphics.drawImage(enemy1Left, cursorX + 30, cursorY, 3);
            graphics.drawImage(shotTarget, cursorX - 30, cursorY, 3);
            graphics.drawImage(shotTarget, cursorX + 30, cursorY, 3);
        } else if (helpMode == 2 && menuCursor == 21) {
            graphics.drawImage(arrowRight, cursorX + 15, cursorY, 3);
        } else if (helpMode == 2 && menuCursor == 26 && animStep == 7) {
            graphics.drawImage(bonusImage, bonusX, bonusY, 3);
            graphics.drawImage(arrowLeft, cursorX - 15, cursorY, 3);
        } else if (helpMode == 2 && menuCursor == 26 && animStep >= 8) {
            graphics.drawImage(itemTextImage, bonusX + 15, bonusY - 20, 3);
        }
        // Drawn last so the sprite sits on top of the markers, with a random 0 or 1 pixel jitter.
        graphics.drawImage(playerSprite, cursorX, cursorY + Math.abs(random.nextInt() % 2), 3);
    }

    public void drawBlinking() {
        if (snapCursor) {
            cursorX = cellToScreenX(cursorCell);
            cursorY = cellToScreenY(cursorCell);
            snapCursor = false;
        }
        fillColorRect(graphics, 0, 0, 0, screenWidth, screenHeight);
        drawImageClipped(graphics, 4, 44, sceneBuffer, 0, 0, screenWidth, screenHeight, 0);
        if (blinkOn) {
            graphics.drawImage(hole2Image, 12 + boardOffsetX, 52 + boardOffsetY, 3);
            graphics.drawImage(hole2Image, 12 + boardOffsetX, 263 + boardOffsetY, 3);
            graphics.drawImage(hole2Image, 224 + boardOffsetX, 52 + boardOffsetY, 3);
            graphics.drawImage(hole2Image, 224 + boardOffsetX, 263 + boardOffsetY, 3);
            blinkOn = false;
        } else {
            blinkOn = true;
        }
        // Only every other blinkTick draws the sprite. This method never changes blinkTick, so the
        // caller must advance it for the blink to show.
        if (blinkTick % 2 == 0) {
            graphics.drawImage(playerSprite, cursorX, cursorY, 3);
        }
        drawPieces(0);
        drawHud();
    }

    public void scrollMap() {
        // blinkCounter 0..7 walks the background around eight rim positions: (0,0), (0,-78),
        // (0,-155), (-38,-155), (-75,-155), (-75,-78), (-75,0), (-38,0). rowSide and colSide
        // record the band, with y offsets 0/-78/-155 giving 3/2/1 and x offsets 0/-38/-75 giving
        // 3/2/1. Any other value draws no background and keeps the previous sides.
        switch (blinkCounter) {
            case 0:
                frameDelay = 100;
                if (helpMode == 2 || resumeAfterBlink) {
                    sharedImage4 = loadImage("/img3/txtMap.png");
                    if (soundOn == 1) {
                        if (phase == 2) {
                            pendingSound = 5;
                        }
                    }
                }
                drawImageClipped(graphics, 0, 0, sceneBuffer, 0, 0, screenWidth, screenHeight, 0);
                rowSide = 3;
                colSide = 3;
                break;
            case 1:
                drawImageClipped(graphics, 0, 0, sceneBuffer, 0, -78, screenWidth, screenHeight, 0);
                rowSide = 2;
                colSide = 3;
                break;
            case 2:
                drawImageClipped(graphics, 0, 0, sceneBuffer, 0, -155, screenWidth, screenHeight, 0);
                rowSide = 1;
                colSide = 3;
                break;
            case 3:
                drawImageClipped(graphics, 0, 0, sceneBuffer, -38, -155, screenWidth, screenHeight, 0);
                rowSide = 1;
                colSide = 2;
                break;
            case 4:
                drawImageClipped(graphics, 0, 0, sceneBuffer, -75, -155, screenWidth, screenHeight, 0);
                rowSide = 1;
                colSide = 1;
                break;
            case 5:
                drawImageClipped(graphics, 0, 0, sceneBuffer, -75, -78, screenWidth, screenHeight, 0);
                rowSide = 2;
                colSide = 1;
                break;
            case 6:
                drawImageClipped(graphics, 0, 0, sceneBuffer, -75, 0, screenWidth, screenHeight, 0);
                rowSide = 3;
                colSide = 1;
                break;
            case 7:
                drawImageClipped(graphics, 0, 0, sceneBuffer, -38, 0, screenWidth, screenHeight, 0);
                rowSide = 3;
                colSide = 2;
                break;
        }
        // The panned map uses the uniform grid, not the centre-anchored screen mapping.
        cursorX = cellToPixelX(cursorCell);
        cursorY = cellToPixelY(cursorCell);
        graphics.drawImage(playerSprite, cursorX, cursorY + Math.abs(random.nextInt() % 2), 3);
        if (phase == 2) {
            drawPieces(0);
        }
        // With only resumeAfterBlink set, the overlay shows on odd steps alone, so it flashes as the
        // counter advances.
        if (helpMode == 2 || (resumeAfterBlink && blinkCounter % 2 == 1)) {
            graphics.drawImage(sharedImage4, 120, 140, 3);
        }
        if (blinkOn) {
            graphics.drawImage(hole2Image, 12 + boardOffsetX, 52 + boardOffsetY, 3);
            graphics.drawImage(hole2Image, 12 + boardOffsetX, 263 + boardOffsetY, 3);
            graphics.drawImage(hole2Image, 224 + boardOffsetX, 52 + boardOffsetY, 3);
            graphics.drawImage(hole2Image, 224 + boardOffsetX, 263 + boardOffsetY, 3);
            blinkOn = false;
        } else {
            blinkOn = true;
        }
    }

    public void pickRandomCell() {
        if (cursorCell <= 60) {
            cursorCell = (byte) (Math.abs(random.nextInt() % 43) + 77);
            // Redraws until the cell is nonzero, below 40, and all eight neighbours are below 40.
            // The loop has no other exit, so the board must hold at least one such cell in the
            // chosen half.
            while (board[cursorCell] == 0 || board[cursorCell] >= 40 || ((cursorCell + 1 < 120 && board[cursorCell + 1] >= 40) || board[cursorCell - 1] >= 40) || ((cursorCell + 11 < 120 && board[cursorCell + 11] >= 40) || (board[cursorCell - 11] >= 40)) || ((cursorCell + 10 < 120 && board[cursorCell + 10] >= 40) || (board[cursorCell - 10] >= 40)) || ((cursorCell + 12 < 120 && board[cursorCell + 12] >= 40) || (board[cursorCell - 12] >= 40))) {
                cursorCell = (byte) (Math.abs(random.nextInt() % 43) + 77);
            }
        } else {
            cursorCell = (byte) (Math.abs(random.nextInt() % 43) + 1);
            while (board[cursorCell] == 0 || board[cursorCell] >= 40 || ((board[cursorCell + 1] >= 40) || ((cursorCell - 1) > 0 && board[cursorCell - 1] >= 40)) || ((board[cursorCell + 11] >= 40) || ((cursorCell - 11) > 0 && board[cursorCell - 11] >= 40)) || ((board[cursorCell + 10] >= 40) || ((cursorCell - 10) > 0 && board[cursorCell - 10] >= 40)) || ((board[cursorCell + 12] >= 40) || ((cursorCell - 12) > 0 && board[cursorCell - 12] >= 40))) {
                cursorCell = (byte) (Math.abs(random.nextInt() % 43) + 1);
            }
        }
    }

    /**
     * Each call performs one step and advances animFrame: 0 loads the hole images once and draws
     * the scene, 1 plays the sink sequence, 2 relocates to another cell, 3 plays the sequence at
     * the new cell. Steps past 3 do nothing but keep counting.
     */
    public void playTeleport() {
        switch (animFrame) {
            case 0:
                if (bigHoll1 == null) {
                    bigHoll1 = loadImage("/img4/bigHoll1.png");
                }
                if (bigHoll2 == null) {
                    bigHoll2 = loadImage("/img4/bigHoll2.png");
                }
                if (bigHoll3 == null) {
                    bigHoll3 = loadImage("/img4/bigHoll3.png");
                }
                // drawStaticScene does not position the sprite, so phase 2 resolves the screen
                // position itself. drawWithMarkers does that through snapCursor.
                if (phase == 2) {
                    drawStaticScene();
                    cursorX = cellToScreenX(cursorCell);
                    cursorY = cellToScreenY(cursorCell);
                } else if (phase == 3) {
                    drawWithMarkers();
                }
                break;

            case 1:
                for (byte i = 0; i < 8; i++) {
                    if (phase == 2) {
                        drawStaticScene();
                    } else if (phase == 3) {
                        drawWithMarkers();
                    }
                    // Eight subframes cycle the three hole images while the sprite is lifted by 0,
                    // 3 or 5 pixels.
                    switch (i) {
                        case 0:
                            graphics.drawImage(imgPlayerAUp, cursorX, cursorY, 3);
                            graphics.drawImage(bigHoll1, cursorX, cursorY, 3);
                            break;
                        case 1:
                            graphics.drawImage(imgPlayerARightUp, cursorX, cursorY, 3);
                            graphics.drawImage(bigHoll2, cursorX, cursorY - 3, 3);
                            break;
                        case 2:
                            graphics.drawImage(imgPlayerARight, cursorX, cursorY - 3, 3);
                            graphics.drawImage(bigHoll3, cursorX, cursorY - 5, 3);
                            break;
                        case 3:
                            graphics.drawImage(imgPlayerARightDown, cursorX, cursorY - 3, 3);
                            graphics.drawImage(bigHoll1, cursorX, cursorY, 3);
                            break;
                        case 4:
                            graphics.drawImage(imgPlayerADown, cursorX, cursorY - 3, 3);
                            graphics.drawImage(bigHoll2, cursorX, cursorY - 3, 3);
                            break;
                        case 5:
                            graphics.drawImage(imgPlayerALeftDown, cursorX, cursorY - 5, 3);
                            graphics.drawImage(bigHoll3, cursorX, cursorY - 5, 3);
                            break;
                        case 6:
                            graphics.drawImage(imgPlayerALeft, cursorX, cursorY - 5, 3);
                            graphics.drawImage(bigHoll1, cursorX, cursorY, 3);
                            break;
                        case 7:
                            graphics.drawImage(imgPlayerALeftUp, cursorX, cursorY - 5, 3);
                            graphics.drawImage(bigHoll2, cursorX, cursorY - 5, 3);
                            break;
                    }
                }
                break;

            case 2:
                // Cell 120 is column 10, row 10. pickRandomCell never yields it because its range
                // stops at 119, so on these levels a piece there keeps its cell instead of being
                // relocated.
                if ((level == 27 || level == 17 || level == 37) && cursorCell == 120) {
                    cursorCell = 120;
                } else {
                    pickRandomCell();
                }
                // Screen position must follow the new cell before computeOrigins runs.
                cursorX = cellToScreenX(cursorCell);
                cursorY = cellToScreenY(cursorCell);
                computeOrigins();
                break;
            case 3:
                for (byte i = 0; i < 8; i++) {
                    if (phase == 2) {
                        drawStaticScene();
                    } else if (phase == 3) {
                        drawWithMarkers();
                    }
                    switch (i) {
                        case 0:
                            graphics.drawImage(imgPlayerAUp, cursorX, cursorY, 3);
                            graphics.drawImage(bigHoll1, cursorX, cursorY, 3);
                            break;
                        case 1:
                            graphics.drawImage(imgPlayerARightUp, cursorX, cursorY, 3);
                            graphics.drawImage(bigHoll2, cursorX, cursorY - 3, 3);
                            break;
                        case 2:
                            graphics.drawImage(imgPlayerARight, cursorX, cursorY - 3, 3);
                            graphics.drawImage(bigHoll3, cursorX, cursorY - 5, 3);
                            break;
                        case 3:
                            graphics.drawImage(imgPlayerARightDown, cursorX, cursorY - 3, 3);
                            graphics.drawImage(bigHoll1, cursorX, cursorY, 3);
                            break;
                        case 4:
                            graphics.drawImage(imgPlayerADown, cursorX, cursorY - 3, 3);
                            graphics.drawImage(bigHoll2, cursorX, cursorY - 3, 3);
                            break;
                        case 5:
                            graphics.drawImage(imgPlayerALeftDown, cursorX, cursorY - 5, 3);
                            graphics.drawImage(bigHoll3, cursorX, cursorY - 5, 3);
                            break;
                        case 6:
                            graphics.drawImage(imgPlayerALeft, cursorX, cursorY - 5, 3);
                            graphics.drawImage(bigHoll1, cursorX, cursorY, 3);
                            break;
                        case 7:
                            graphics.drawImage(imgPlayerALeftUp, cursorX, cursorY - 5, 3);
                            graphics.drawImage(bigHoll2, cursorX, cursorY - 5, 3);
                            break;
                    }
                }
                break;
        }
        animFrame++;
    }

    /**
     * Uniform grid position with no centre anchoring, used while the map is panned. With cellSize
     * 16, cell 25 (column 3) gives 4 + 48 + 8 = 60 plus offsetX.
     */
    public short cellToPixelX(short cell) {
        return (short) (4 + (short) (cell % 11) * cellSize + 8 + offsetX);
    }

    public short cellToPixelY(short cell) {
        return (short) (44 + (short) (cell / 11) * cellSize + 8 + offsetY);
    }

    /**
     * Columns 0-3 count from the left edge, 4-6 are anchored to the centre x of 120, and 7-10
     * mirror the left side. With cellSize 16 the columns land on 12, 28, 44, 60, 104, 120, 136,
     * 180, 196, 212, 228, symmetric about 120.
     */
    public short cellToScreenX(short cell) {
        short col = (short) (cell % 11);
        short result;
        if (col < 4) {
            result = (short) (4 + col * cellSize + 8 + offsetX);
        } else if (col == 4) {
            result = (short) (120 - (5 - col) * cellSize + offsetX);
        } else if (col == 5) {
            result = (short) (120 + offsetX);
        } else if (col == 6) {
            result = (short) (120 + (col - 5) * cellSize + offsetX);
        } else {
            result = (short) (240 - (4 + (11 - col) * cellSize) + 8 + offsetX);
        }
        return result;
    }

    /**
     * Same scheme as cellToScreenX, about the centre y of 160. With cellSize 16 rows 0-10 land on
     * 52, 68, 84, 100, 144, 160, 176, 220, 236, 252, 268.
     */
    public short cellToScreenY(short cell) {
        short row = (short) (cell / 11);
        short result;
        if (row < 4) {
            result = (short) (44 + row * cellSize + 8 + offsetY);
        } else if (row == 4) {
            result = (short) (160 - (5 - row) * cellSize + offsetY);
        } else if (row == 5) {
            result = (short) (160 + offsetY);
        } else if (row == 6) {
            result = (short) (160 + (row - 5) * cellSize + offsetY);
        } else {
            result = (short) (320 - (44 + (11 - row) * cellSize) + 8 + offsetY);
        }
        return result;
    }

    public void drawHelpPanel() {
        // Draws only once per request, because needsRedraw is cleared at the end. Until another
        // request arrives, the page stays as drawn.
        if (needsRedraw) {
            fillColorRect(graphics, 0, 0, 0, screenWidth, screenHeight);
            // Anchor 6 is VCENTER|LEFT. Text anchor 36 is BOTTOM|LEFT.
            graphics.drawImage(helpTextImage, 60, 60, 6);
            graphics.setColor(0xffffff);
            graphics.drawLine(60, 75, 180, 75);
            if (menuCursor >= 0 && menuCursor < 4) {
                loadScript("help" + menuCursor);
                graphics.setColor(0xff0000);
                graphics.drawString(dialogLines[0], 60, 125, 36);
                graphics.setColor(0xffffff);
                for (byte i = 1; i < 6; i++) {
                    graphics.drawString(dialogLines[i], 72, 148 + (i - 1) * 17, 36);
                }
            } else if (menuCursor == 4) {
                loadScript("help4");
                graphics.setColor(0xff0000);
                graphics.drawString(dialogLines[0], 60, 125, 36);
                graphics.setColor(0xffffff);
                graphics.drawImage(itemImages[0], 45, 150, 36);
                graphics.drawImage(itemImages[1], 45, 195, 36);
                graphics.setColor(0xffdb55);
                // The yellow text is a fixed-length prefix of the line (4, 3 or 5 characters). The
                // rest continues in white further right, so shorter lines would make substring
                // throw.
                graphics.drawString(dialogLines[1].substring(0, 4), 80, 145, 36);
                graphics.drawString(dialogLines[3].substring(0, 3), 80, 186, 36);
                graphics.setColor(0xffffff);
                graphics.drawString(dialogLines[1].substring(4), 145, 145, 36);
                graphics.drawString(dialogLines[2], 70, 165, 36);
                graphics.drawString(dialogLines[3].substring(3), 130, 186, 36);
                graphics.drawString(dialogLines[4], 70, 206, 36);
            } else if (menuCursor == 5) {
                loadScript("help5");
                graphics.setColor(0xff0000);
                graphics.drawString(dialogLines[0], 60, 125, 36);
                graphics.setColor(0xffffff);
                graphics.drawImage(itemImages[4], 45, 150, 36);
                graphics.drawImage(itemImages[5], 45, 195, 36);
                graphics.drawImage(sharedImage4, 45, 225, 36);
                graphics.setColor(0xffdb55);
                graphics.drawString(dialogLines[1].substring(0, 4), 80, 145, 36);
                graphics.drawString(dialogLines[3].substring(0, 3), 80, 186, 36);
                graphics.drawString(dialogLines[5].substring(0, 5), 80, 226, 36);
                graphics.setColor(0xffffff);
                graphics.drawString(dialogLines[1].substring(4), 135, 145, 36);
                graphics.drawString(dialogLines[2], 70, 165, 36);
                graphics.drawString(dialogLines[3].substring(3), 125, 185, 36);
                graphics.drawString(dialogLines[4], 70, 205, 36);
                graphics.drawString(dialogLines[5].substring(5), 145, 226, 36);
            } else if (menuCursor == 6) {
                loadScript("help7");
                graphics.setColor(0xff0000);
                graphics.drawString(dialogLines[0], 60, 125, 36);
                graphics.setColor(0xffffff);
                graphics.drawImage(itemImages[2], 45, 150, 36);
                graphics.drawImage(itemImages[3], 45, 195, 36);
                graphics.setColor(0xffdb55);
                graphics.drawString(dialogLines[1].substring(0, 3), 80, 145, 36);
                graphics.drawString(dialogLines[3].substring(0, 3), 80, 186, 36);
                graphics.setColor(0xffffff);
                graphics.drawString(dialogLines[1].substring(3), 125, 145, 36);
                graphics.drawString(dialogLines[2], 70, 165, 36);
                graphics.drawString(dialogLines[3].substring(3), 125, 185, 36);
                graphics.drawString(dialogLines[4], 70, 205, 36);
                graphics.drawString(dialogLines[5], 70, 225, 36);
            } else if (menuCursor == 7) {
                loadScript("help6");
                graphics.setColor(0xff0000);
                graphics.drawString(dialogLines[0], 60, 125, 36);
                graphics.setColor(0xffffff);
                for (byte i = 1; i < 7; i++) {
                    if (i == 6) {
                        graphics.setColor(0xff0000);
                    }
                    graphics.drawString(dialogLines[i], 57, 140 + (i - 1) * 17, 36);
                }
            } else if (menuCursor == 8) {
                if (aboutImage == null) {
                    aboutImage = loadImage("/img1/about.png");
                }
                // The about image is drawn only if loading returned an image.
                if (aboutImage != null) {
                    graphics.drawImage(aboutImage, centerX, centerY, 3);
                }
            }
            
            graphics.drawImage(sharedImage3, 60, 240, 20);
            graphics.drawImage(sharedImage2, 180, 240, 24);
            drawSoftKeys(false);
            needsRedraw = false;
            // The script and images loaded for the page are no longer needed once it is drawn.
            System.gc();
        }
    }

    public void drawHelpChooser() {
        if (needsRedraw) {
            textLine1 = "请选择:";
            textLine2 = "新兵必读";
            caption = "入门培训";
            fillColorRect(graphics, 0, 0, 0, screenWidth, screenHeight);
            graphics.drawImage(bigPlayer1, 140, 133, 3);
            drawWindow(graphics, 1, 4, 120,  142);
            graphics.setColor(0xffffff);
            graphics.drawString(textLine1, 120, 168, 33);
            // menuCursor also serves as the menu selection here: 0 highlights the first option in
            // red, any other value the second.
            if (menuCursor == 0) {
                graphics.setColor(0xff0000);
                graphics.drawString(textLine2, 72, 185, 36);
                graphics.setColor(0xffffff);
                graphics.drawString(caption, 72, 201, 36);
            } else {
                graphics.drawString(textLine2, 72, 185, 36);
                graphics.setColor(0xff0000);
                graphics.drawString(caption, 72, 201, 36);
            }
            drawSoftKeys(true);
            needsRedraw = false;
            // The strings are only needed for this one draw and are rebuilt on the next request.
            textLine1 = null;
            textLine2 = null;
            caption = null;
        }
    }

    /**
     * Anchor 36 puts the left label at the bottom-left corner and anchor 40 the right label at the
     * bottom-right. The left label is drawn only when showOk is true.
     */
    void drawSoftKeys(boolean showOk)
    {
        graphics.setColor(0xffffff);
        if ( showOk )
        {
            graphics.drawString( "确定" , 5, 317, 36);
        }
        graphics.drawString( "返回" , 235, 317, 40);
    }

  /**
   * One tick, then a sleep of frameDelay ms, then repaint. serviceRepaints blocks until the
   * pending paint has run, so the next tick waits for it.
   */
  public void run() {
    while (!this.stopped) {
      this.flushPendingSound();

      sleepFor(this.frameDelay);
      repaint();
      serviceRepaints();
    }
    // Reached only after stopped is set, e.g. by the quit menu entry.
    this.midlet.destroyApp(false);
  }

  /**
   * An interrupt only prints a trace, and the loop carries on.
   */
  protected void sleepFor(int millis) {
    try {
      Thread.sleep(millis);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Handles one tutorial step per call and does nothing while needsRedraw is clear.
   */
  public void updateTutorial() {
    if (!needsRedraw)
      return;

    switch (menuCursor) {
      case 0:
        // A new script replaces dialogLines, so indices start again at 0.
        loadScript("tutor1");

        loadStageImages(10);

        this.textLine1 = this.dialogLines[0];
        this.textLine2 = this.dialogLines[1];

        drawScene(9);
        break;

      case 1:
        this.textLine1 = this.dialogLines[2];
        this.textLine2 = this.dialogLines[3];

        drawScene(9);
        loadStageImages(11);
        break;

      case 2:
        this.movesUsed = 0;
        this.textLine1 = this.dialogLines[4];
        this.textLine2 = this.dialogLines[5];

        drawScene(9);

        this.snapCursor = true;
        this.cursorCell = 38;
        this.facing = -1;
        this.playerSprite = this.imgPlayerALeft;
        break;

      case 3:
        this.textLine1 = this.dialogLines[6];
        this.snapCursor = true;

        drawWithMarkers();
        drawScene(10);
        break;

      case 4:
        loadScript("tutor2");
        this.textLine1 = this.dialogLines[0];
        this.textLine2 = this.dialogLines[1];

        drawScene(9);
        needsRedraw = false;
        break;

      case 5:
        this.movesUsed = 0;
        this.textLine1 = this.dialogLines[2];
        this.textLine2 = this.dialogLines[3];

        drawScene(9);

        this.facing = 11;
        this.snapCursor = true;
        break;

      case 6:
        this.textLine1 = this.dialogLines[4];
        this.textLine2 = this.dialogLines[5];

        drawScene(9);
        needsRedraw = false;
        break;

      case 7:
        // movesUsed is not advanced here; this scene waits for it to reach 3.
        if (this.movesUsed < 3) {
          drawWithMarkers();
          break;
        }

        this.movesUsed = 0;
        menuCursor = 11;
        break;

      case 8:
        this.blinkCounter = 0;
        this.textLine1 = this.dialogLines[6];
        this.textLine2 = this.dialogLines[7];

        drawScene(9);
        break;

      case 9:
        this.textLine1 = this.dialogLines[8];

        drawWithMarkers();
        drawScene(10);
        break;

      case 10:
        // Scrolls the map for 8 calls, one step each, then moves to scene 11.
        if (this.blinkCounter < 8) {
          scrollMap();
          this.blinkCounter++;
          break;
        }

        this.blinkCounter = 0;
        this.sharedImage4 = null;
        this.snapCursor = true;
        menuCursor = 11;
        break;

      case 11:
        loadScript("tutor3");

        this.textLine1 = this.dialogLines[0];
        this.textLine2 = this.dialogLines[1];

        drawScene(9);

        needsRedraw = false;
        break;

      case 12:
        this.textLine1 = this.dialogLines[2];
        this.textLine2 = this.dialogLines[3];

        drawScene(9);
        loadStageImages(12);
        break;

      case 13:
        this.textLine1 = this.dialogLines[4];
        this.textLine2 = this.dialogLines[5];

        this.cursorCell = 60;
        this.snapCursor = true;
        this.facing = 11;

        drawScene(9);
        break;

      case 14:
      case 15:
        this.textLine1 = (menuCursor == 14) ? this.dialogLines[6] : this.dialogLines[7];

        drawWithMarkers();
        drawScene(10);
        break;

      case 16:
        // Ten frames, one per call: 0 rising marker, 1 descending pair, 2 to 5 blast frames, 6 and
        // 8 to 9 hit markers, and 7 only the background.
        if (this.movesUsed < 10) {
          switch (this.movesUsed) {
            case 0:
              byte byte1 = 10;
              // byte1 takes 10, 16, ... 76, staying in byte range. Only 10 to 46 are drawn,
              // drifting right by byte1 / 10 (1 to 4 px) while rising byte1 px.
              while (byte1 <= 80) {
                drawWithMarkers();

                if (byte1 < 50) {
                  this.graphics.drawImage(this.imgMissile1Up, this.cursorX + byte1 / 10, this.cursorY - byte1, 3);
                }
                byte1 += 6;
              }
              break;
            case 1:
              byte byte2 = 50;
              // byte2 takes 50, 44, ... 14, so the two sprites 30 px left and right of base move
              // down toward it.
              while (byte2 >= 10) {
                drawWithMarkers();

                this.graphics.drawImage(this.imgMissile1Down, this.cursorX - 30 + byte2 / 10, this.cursorY - byte2, 3);
                this.graphics.drawImage(this.imgMissile1Down, this.cursorX + 30 + byte2 / 10, this.cursorY - byte2, 3);

                byte2 -= 6;
              }
              break;
            default:
              drawWithMarkers();
              if (this.movesUsed == 2) {
                this.graphics.drawImage(this.blastFrame1, this.cursorX - 30, this.cursorY, 3);
                this.graphics.drawImage(this.blastFrame1, this.cursorX + 30, this.cursorY, 3);
              } else if (this.movesUsed == 3) {
                this.graphics.drawImage(this.blastFrame2, this.cursorX - 30, this.cursorY, 3);
                this.graphics.drawImage(this.blastFrame2, this.cursorX + 30, this.cursorY, 3);
              } else if (this.movesUsed == 4 || this.movesUsed == 5) {
                this.graphics.drawImage(this.blastFrame3, this.cursorX - 30, this.cursorY, 3);
                this.graphics.drawImage(this.blastFrame3, this.cursorX + 30, this.cursorY, 3);
              } else if (this.movesUsed == 6 || this.movesUsed >= 8) {
                this.graphics.drawImage(this.hitMarkerSprite, this.cursorX - 30 + 2, this.cursorY, 3);
                this.graphics.drawImage(this.hitMarkerSprite, this.cursorX + 30 + 2, this.cursorY, 3);
              }
              break;
          }
          this.movesUsed++;
          break;
        }

        this.movesUsed = 0;
        menuCursor = 17;
        break;

      case 17:
        this.textLine1 = this.dialogLines[8];
        this.textLine2 = this.dialogLines[9];

        drawScene(9);

        needsRedraw = false;
        break;

      case 18:
        this.textLine1 = this.dialogLines[10];
        this.textLine2 = this.dialogLines[11];

        drawScene(9);

        needsRedraw = false;
        break;

      case 19:
        this.textLine1 = this.dialogLines[12];
        this.textLine2 = this.dialogLines[13];

        drawScene(9);

        needsRedraw = false;
        break;

      case 20:
        this.textLine1 = this.dialogLines[14];
        this.textLine2 = this.dialogLines[15];

        this.playerSprite = this.imgPlayerARight;
        this.cursorCell = 7;
        this.snapCursor = true;
        this.animFrame = 0;
        this.finished = false;

        drawScene(9);
        break;

      case 21:
        this.textLine1 = this.dialogLines[16];

        drawWithMarkers();
        drawScene(10);
        break;

      case 22:
        if (this.animFrame < 4) {
          playTeleport();
          break;
        }

        this.finished = true;
        this.animFrame = 0;
        menuCursor = 23;
        break;

      case 23:
        drawWithMarkers();
        menuCursor = 24;
        break;

      case 24:
        this.loadScript("tutor4");

        this.textLine1 = this.dialogLines[0];
        this.textLine2 = this.dialogLines[1];

        drawScene(9);

        this.needsRedraw = false;
        break;

      case 25:
        this.textLine1 = this.dialogLines[2];
        this.textLine2 = this.dialogLines[3];

        drawScene(9);

        this.cursorCell = 71;
        this.snapCursor = true;
        this.animStep = 0;
        this.playerSprite = imgPlayerALeft;
        break;

      case 26:
        if (this.animStep < 7) {
          this.finished = false;
          playItemDrop();
          break;
        }

        // Steps 0 to 6 play the intro. Step 7 shows a line, step 8 loads the tray image and moves
        // straight to 9, and step 9 shows the yes/no buttons and stops redrawing.
        if (this.animStep == 7) {
          this.textLine1 = this.dialogLines[4];

          drawWithMarkers();
          drawScene(10);
        } else if (this.animStep == 8) {
          this.itemTextImage = loadImage("/img3/txtItem.png");

          drawWithMarkers();
          this.finished = true;
          this.animStep = 9;
        } else if (this.animStep == 9) {
          this.textLine1 = this.dialogLines[5];

          drawWithMarkers();
          // Anchor 32|4 is BOTTOM|LEFT and 32|8 is BOTTOM|RIGHT, pinning the buttons to the lower
          // screen corners.
          this.graphics.drawImage(sharedImage1, 5, 310, 32 | 4);
          this.graphics.drawImage(sharedImage2, 235, 310, 32 | 8);
          this.drawScene(10);
          this.needsRedraw = false;
        }
        break;

      case 27:
        this.animStep = 0;
        this.textLine1 = this.dialogLines[6];
        this.textLine2 = this.dialogLines[7];

        drawScene(9);

        this.needsRedraw = false;
        break;

      case 28:
        this.textLine1 = this.dialogLines[8];

        drawScene(10);
        break;

      case 30:
        // Frees tutorial images and redraws the menu backdrop before returning to scene 0.
        releaseStageImages(11);

        this.helpMode = 0;
        menuCursor = 0;

        // Sound stops only when it is enabled.
        if (this.soundOn == 1 && this.musicPlayers != null) {
          stopPlayingMusic();
        }
        drawHelpChooser();
        break;

      case 31:
      case 32:
      case 33:
        animateHop();

        // One cell along facing per hop; the compound assignment keeps the result a byte.
        this.cursorCell += this.facing;

        if (menuCursor == 31) {
          // Hops return to scene 3 until movesUsed is 3, then go to scene 4 with movesUsed reset.
          menuCursor = (this.movesUsed == 3) ? (byte) 4 : (byte) 3;
          this.movesUsed = (this.movesUsed == 3) ? (short) 0 : this.movesUsed;
        } else if (menuCursor == 32) {
          // Same pattern, returning to 21 and finishing at 22.
          menuCursor = (this.movesUsed == 3) ? (byte) 22 : (byte) 21;
          this.movesUsed = (this.movesUsed == 3) ? (short) 0 : this.movesUsed;
        } else {
          // Returns to scene 26 at step 7, or at step 8 once movesUsed is 2.
          if (this.movesUsed == 2) {
            this.animStep = 8;
            this.movesUsed = 0;
          } else {
            this.animStep = 7;
          }
          menuCursor = 26;
        }
        break;
    }

    // Scenes listed here keep the needsRedraw their case left. A case that jumps to 7, 10, 11, 16, 17,
    // 23 or 24 with needsRedraw still set is drawn on the next paint. Any other scene is drawn again
    // only if it is 3, 21, 22, 26, 31 or 32, and is otherwise held until needsRedraw is set elsewhere.
    if (menuCursor != 4 && menuCursor != 7 && menuCursor != 10 && menuCursor != 11 && menuCursor != 16 && menuCursor != 17 && menuCursor != 23
        && menuCursor != 24 && menuCursor != 27) {
      this.needsRedraw = (menuCursor == 3 || menuCursor == 21 || menuCursor == 22 || menuCursor == 26 || menuCursor == 31 || menuCursor == 32);
    }

    System.gc();
  }

  public void hideNotify() {
    stopPlayingMusic();

    if (this.phase == 0) {
      // during the early loading steps no pause screen is shown
      this.pauseScreen = !((this.introStep <= 8) | (this.introStep == 21));
      // Hiding always jumps to loading step 14, even during the early steps where a key press is
      // ignored.
      this.introStep = 14;
    } else {
      // Forces a full scene redraw once the pause screen is left.
      this.needsRedraw = true;
      this.pauseScreen = true;

      // With dialogState 0, hiding leaves story mode for the menu (mode 1) at scene 0.
      if (this.phase == 7) {
        if (this.dialogState == 0) {
          this.dialogState = 0;
          this.phase = 1;
          menuCursor = 0;
        }
      } else if (this.phase == 2 && this.nextState == 22) {
        this.nextState = this.savedSubMode;
      } else if (this.phase == 2 && this.nextState == 21) {
        this.nextState = 2;
      } else if (this.phase == 2 && this.nextState == 37) {
        this.nextState = 36;
      } else if (this.phase == 2 && this.nextState == 44) {
        this.animStep = 0;
      }
    }
  }

  public void paint(Graphics g) {
    // Keeps the current paint Graphics so the helpers that draw through g use it.
    this.graphics = g;
    // System face, plain style, small size.
    this.graphics.setFont(Font.getFont(0, 0, 8));
    // The pause screen covers the whole 240x320 area and returns before any mode is drawn.
    // keyPressed leaves it only on -7, the FullCanvas right soft key.
    if (this.pauseScreen) {
      this.graphics.setColor(0);
      this.graphics.fillRect(0, 0, screenWidth, screenHeight);

      if (this.captainB == null)
        this.captainB = loadImage("/img4/captainB.png");
      this.graphics.drawImage(this.captainB, 148, 134, 3);
      drawWindow(this.graphics, 1, 1, 120, 142);
      this.graphics.setColor(16777215);
      this.graphics.drawString("暂 停", 120, 167, 0x20 | 0x1);
      // Bottom-right anchor places the label over the right soft key that resumes.
      this.graphics.drawString("继续", 235, 315, 0x8 | 0x20);
      return;
    }

    switch (this.phase) {
      case 0:
        drawIntro();
        break;

      case 1:
        // handleMenuKey is accepted only after the menu has been painted at least once.
        this.keyReady = true;
        drawMenuButtons();
        break;

      case 2:
        if (this.nextState != 3)
          updateState();
        break;

      case 3:
        if (this.helpMode == 0) {
          drawHelpChooser();
        } else if (this.helpMode == 1) {
          drawHelpPanel();
        } else
          updateTutorial();
        // Re-arms help keys. keyPressed clears keyReady after one key, so a second key waits
        // for the next paint.
        this.keyReady = true;
        break;

      case 4:
        drawConfig();
        break;

      case 6:
        drawAbout();
        break;

      case 7:
        advanceStory();
        break;
    }
  }

  public void loadStageImages(int imageSet) {
    // Any failed load is swallowed; fields already loaded keep their images.
    try {
      switch (imageSet) {
        case 0:
          // Null checks reuse images still held; releaseStageImages nulls some so they load again.
          if (this.imgMenuStart == null)
            this.imgMenuStart = loadImage("/img1/txtLoadGame.png");
          if (this.helpTextImage == null)
            this.helpTextImage = loadImage("/img1/txtHelp.png");
          if (this.configText == null)
            this.configText = loadImage("/img1/txtConfig.png");
          if (this.imgMenuQuit == null)
            this.imgMenuQuit = loadImage("/img1/txtMain.png");
          this.menuIndex = 0;
          break;

        case 1:
          menuCursor = 0;
          break;

        case 13:
          this.sharedImage1 = loadImage("/img3/txtYes2.png");
          this.sharedImage2 = loadImage("/img3/txtNo1.png");
          this.sharedImage3 = loadImage("/img3/txtYes1.png");
          this.sharedImage4 = loadImage("/img3/txtNo2.png");
          break;

        case 2:
          menuCursor = 0;
          break;

        case 3:
          menuCursor = 0;
          break;

        case 6:
          this.sharedImage1 = loadImage("/img4/txtClsExit.png");
          this.sharedImage2 = loadImage("/img4/next.png");
          this.sharedImage3 = loadImage("/img4/pre.png");
          this.sharedImage4 = loadImage("/img4/itemScore1.png");
          break;

        case 5:
          menuCursor = 0;
          break;

        case 9:
          this.planetB = null;

          this.planetA = null;
          break;

        case 10:
          if (this.holeImgA == null)
            this.holeImgA = loadImage("/img1/holl1.png");
          if (this.hole2Image == null)
            this.hole2Image = loadImage("/img1/holl2.png");
          prepareLevel(true);
          if (this.captainB == null)
            this.captainB = loadImage("/img4/captainB.png");
          if (this.captainH == null)
            this.captainH = loadImage("/img4/captainH.png");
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
          // Blank mutable 17x17 image; later scenes replace playerSprite with a sprite.
          this.playerSprite = Image.createImage(17, 17);

          this.arrowRight = loadImage("/img1/arrow_r.png");
          this.arrowLeft = loadImage("/img1/arrow_l.png");
          this.arrowDown = loadImage("/img1/arrow_d.png");
          this.arrowUp = loadImage("/img1/arrow_u.png");

          this.arrowLeftDown = loadImage("/img1/arrow_ld.png");
          this.arrowLeftUp = loadImage("/img1/arrow_lu.png");
          this.arrowRightUp = loadImage("/img1/arrow_ru.png");
          this.arrowRightDown = loadImage("/img1/arrow_rd.png");

          this.sharedImage3 = loadImage("/img3/turnArr.png");

          break;

        case 12:
          if (this.enemy1Right == null)
            this.enemy1Right = loadImage("/img2/enemy1_r.png");
          if (this.enemy1Left == null)
            this.enemy1Left = loadImage("/img2/enemy1_l.png");

          if (this.blastFrame1 == null)
            this.blastFrame1 = loadImage("/img1/flame1.png");
          if (this.blastFrame2 == null)
            this.blastFrame2 = loadImage("/img1/flame2.png");
          if (this.blastFrame3 == null) {
            this.blastFrame3 = loadImage("/img1/dust3.png");
          }

          if (this.itemBoxImage == null) {
            this.itemBoxImage = loadImage("/img4/itemBox.png");
          }
          if (this.shotTarget == null) {
            this.shotTarget = loadImage("/img1/shotTarget.png");
          }

          if (this.imgMissile1Up == null) {
            this.imgMissile1Up = loadImage("/img4/missile1_u.png");
          }
          if (this.imgMissile1Down == null) {
            this.imgMissile1Down = loadImage("/img4/missile1_d.png");
          }

          if (this.hitMarkerSprite == null) {
            this.hitMarkerSprite = loadImage("/img1/skeleton.png");
          }
          break;
      }
    } catch (Exception e) {
    }
  }

  public void releaseStageImages(int imageSet) {
    switch (imageSet) {
      case 10:
        this.sharedImage1 = null;
        this.sharedImage2 = null;
        this.sharedImage3 = null;
        this.sharedImage4 = null;
        break;
      case 11:
        this.sharedImage1 = null;
        this.sharedImage2 = null;
        this.sharedImage3 = null;
        this.sharedImage4 = null;
        this.hitMarkerSprite = null;
        this.shotTarget = null;
        this.imgMissile1Up = null;
        this.imgMissile1Down = null;
        this.itemTextImage = null;
        this.textLine1 = null;
        this.textLine2 = null;

        // nextInt() % 4 lies in -3..3, so abs gives 0..3 and the background index is 1..4.
        drawBackdrop(Math.abs(this.random.nextInt() % 4) + 1);

        if (this.bigPlanetImage == null)
          this.bigPlanetImage = loadImage("/img1/bigPlanet.png");
        // Anchor 3 centres the image on (-37, 83), leaving its left half off screen.
        this.buffer.drawImage(this.bigPlanetImage, -37, 83, 3);

        drawWindow(this.buffer, 0, 1, 94, 63);
        break;
      case 12:
        this.sharedImage1 = null;
        this.sharedImage2 = null;
        this.sharedImage3 = null;
        this.sharedImage4 = null;
        break;
      case 2:
        this.textLine1 = null;
        this.textLine2 = null;
        this.caption = null;
        this.footerText = null;
        break;
    }
    System.gc();
  }

  public void drawAbout() {
    // Draws only while needsRedraw is set, then clears it.
    if (this.needsRedraw) {
      this.graphics.setColor(0);
      this.graphics.fillRect(0, 0, screenWidth, screenHeight);
      if (this.aboutImage == null) {
        this.aboutImage = loadImage("/img1/about.png");
      }
      // A missing about image leaves just the black screen.
      if (this.aboutImage != null) {
        this.graphics.drawImage(this.aboutImage, centerX, centerY, 3);
      }
      this.needsRedraw = false;
      System.gc();
    }
  }

  public void drawConfig() {
    if (this.needsRedraw) {
      this.graphics.setColor(0);
      this.graphics.fillRect(0, 0, screenWidth, screenHeight);
      // Anchor 6 is VCENTER|LEFT.
      this.graphics.drawImage(this.configText, 60, 85, 6);
      this.graphics.setColor(16777215);
      this.graphics.drawLine(60, 100, 180, 100);
      this.graphics.setColor(16776960);
      // Yellow label; 0x10|1 anchors at TOP|HCENTER.
      this.graphics.drawString("声 音", 80, 162, 0x10 | 1);
      this.graphics.setColor(16777215);
      if (this.soundOn == 1) {
        this.graphics.drawString("< 开 >", 147, 162, 0x10 | 1);
      } else {
        this.graphics.drawString("< 关 >", 147, 162, 0x10 | 1);
      }
      this.needsRedraw = false;
      System.gc();
    }
  }

  public String readTextResource(String name) {
    String s = null;
    byte[] b = new byte[1024];
    StringBuffer sb = new StringBuffer(name);
    sb.append(".txt");
    try {
      InputStream is = getClass().getResourceAsStream(sb.toString());
      int len = 1024;
      // Only one read of at most 1024 bytes is made, so anything past that is never read.
      is.read(b, 0, len);
      // Decodes with the platform default encoding. The unused zero bytes become '\0' characters,
      // which trim removes.
      s = new String(b);
      is.close();
      is = null;
      sb = null;
    } catch (Exception e) {
    }
    // If the resource cannot be opened or read, s stays null and this throws NullPointerException.
    return s.trim();
  }

  // The first two characters hold a number; the lines after them end with
  // "\r\n" and the text ends with '$'.
  public void parseScript(String messages) {
    int i = 0;

    // The first line starts right after these two digits, at index 2.
    this.lineCount = Integer.parseInt(messages.substring(0, 2));
    // scriptLength holds the script length here and bounds the scan below.
    this.scriptLength = messages.length();
    this.scriptPos = 2;

    // Clears all 21 slots so lines of an earlier, longer script are not left behind. A script with
    // more lines than dialogLines holds fails with ArrayIndexOutOfBoundsException.
    for (int j = 0; j < 21; j++) {
      this.dialogLines[j] = null;
    }
    for (int m = 0; m < this.scriptLength; m++) {
      if (messages.charAt(m) == '\n') {
        // m - 1 drops the '\r' before each '\n'. For "07ab\r\ncd$" the first line is substring(2,
        // 4) = "ab", scriptPos becomes 6, and the '$' at 8 gives "cd".
        this.dialogLines[i] = messages.substring(this.scriptPos, m - 1);
        i++;
        this.scriptPos = (m + 1);
      }
      if (messages.charAt(m) == '$') {
        this.dialogLines[i] = messages.substring(this.scriptPos, m);
        break;
      }
    }
  }

  public void loadScript(String fileName) {
    String text = readUtf8Resource(new StringBuffer("/data/").append(fileName).toString());
    parseScript(text);
    text = null;
  }

  public String readUtf8Resource(String name) {
    Object obj = null;
    byte[] b = new byte[1024];
    StringBuffer sb = new StringBuffer(name);
    sb.append(".txt");
    try {
      InputStream is = getClass().getResourceAsStream(sb.toString());
      is.read(b);
      // The zero-filled tail decodes to '\0' characters, which the trim below strips.
      obj = new String(b, "UTF-8");
      is.close();
      is = null;
      sb = null;

    } catch (Exception e) {
    }
    // If the resource cannot be read, obj stays null and this throws NullPointerException.
    return ((String) obj).trim();
  }

  // Reads numbers that are each followed by '|'.
  public byte[] parseByteList(int maxEntries, String map) {
    // Values beyond maxEntries throw ArrayIndexOutOfBoundsException, and fewer values leave the rest
    // of the array 0. Each value must fit -128..127, or Byte.parseByte throws.
    byte[] values = new byte[maxEntries];
    int k = 0;
    int i = 0;
    // k tracks the last '|' seen, so the next number starts just after it. For "12|5|" this stores
    // 12 at [0] and 5 at [1]. A number with no '|' after it is not stored, and fields between
    // separators must not be empty.
    for (int j = 0; j < map.length(); j++) {
      if (map.charAt(j) != '|') {
        k++;
        for (; k < map.length(); k++) {
          if (map.charAt(k) == '|') {
            String str = map.substring(j, k);
            values[i] = Byte.parseByte(str);
            str = null;
            i++;
            j = k;

            break;
          }
        }
      }
    }
    return values;
  }

  public byte[] loadMapData(int mapView, String map) {
    StringBuffer path = new StringBuffer("/map/").append(map);
    String str = readTextResource(path.toString());

    // Kind 0 maps read 121 values; every other kind reads 7.
    return parseByteList(mapView == 0 ? 121 : 7, str);
  }

  public void loadOrSaveRecord(boolean load) {
    if (load) {
      this.loader.load();
    } else
      this.loader.save();
  }

  public void keyPressed(int key) {
    if (this.pauseScreen) {
      // only the right soft key leaves the pause screen
      if (key == -7) {
        this.pauseScreen = false;
        repaint();
      }
      return;
    }

    switch (this.phase) {
      case 0:
        // Same rule as hideNotify: steps up to 8 and step 21 ignore keys, and later steps skip to
        // step 14.
        if (this.introStep > 8 && this.introStep != 21) {
          stopPlayingMusic();
          this.introStep = 14;
        }
        break;

      case 1:
        if (this.keyReady) {
          handleMenuKey(key);
        }
        break;

      case 2:
        if ((this.nextState == 2 || this.nextState == 10 || this.nextState == 9) && this.keyReady) {
          handleGameKey(key);
        } else if (this.nextState == 20 || this.nextState == 28 || this.nextState == 29
            || this.nextState == 30) {
          handleGameMenuKey(key);
        } else if (this.nextState == 21) {
          handlePauseKey(key);
        } else if (this.nextState == 22) {
          // -5 and -7 are the FullCanvas centre and right soft keys; 53 is the '5' key
          // (Canvas.KEY_NUM5).
          if (this.keyReady && (key == -5 || key == -7 || key == Canvas.KEY_NUM5)) {
            // The first accepted key only bumps continueCount and redraws. The second leaves, to
            // state 33 when level % 10 is 1 (e.g. 11 or 21) and otherwise to state 1.
            if (this.continueCount == 1) {
              this.attackHit = false;
              this.nextState = this.level % 10 == 1 ? (byte) 33 : (byte) 1;
            } else if (this.continueCount < 1) {
              this.continueCount++;
              this.needsRedraw = true;
            }
          }
        } else if (this.nextState == 36 || this.nextState == 37) {
          handleItemMenuKey(key);
        } else if (this.nextState == 44) {
          if (this.animStep == 4) {
            handleGameOverKey(key);
          }
        } else if (this.nextState == 32) {
          if (key == -8 || key == -7) {
            this.animStep = 8;
          }
        } else if (this.nextState == 34) {
          if (key == -8 || key == -7) {
            // Levels up to 41 continue at step 10, later ones at step 26.
            this.animStep = this.level <= 41 ? (byte) 10 : (byte) 26;
          }
        } else if (((this.nextState == 51 && this.animStep == 8) || (this.nextState == 52 && this.animStep == 7))
            && (key == -5 || key == -7 || key == Canvas.KEY_NUM5)) {
          this.animStep = 10;
        }
        break;

      case 3:
        if (this.keyReady) {
          handleHelpKey(key);
          this.keyReady = false;
        }
        break;

      case 4:
        handleSoundKey(key);
        break;

      case 6:
        handleInfoKey(key);
        break;

      case 7:
        // One story key per paint; paint does not set keyReady in this mode, so another key
        // needs it set elsewhere.
        if (this.keyReady) {
          handleStoryKey(key);
          this.keyReady = false;
        }
        break;
    }
  }

  public void handleMenuKey(int key) {
    // Every key, even one with no case, forces a menu redraw at scene 1.
    this.needsRedraw = true;
    menuCursor = 1;
    switch (key) {
      case -6:
      case -5:
        switch (this.menuIndex) {
          case 0:
            // With level above 1, entry 0 starts the game at state 0. At level 1 or below it opens
            // story mode with dialogState 1.
            if (this.level > 1) {
              releaseMenuImages();
              this.phase = 2;
              this.nextState = 0;
            } else {
              loadStageImages(9);
              menuCursor = 0;
              this.phase = 7;
              this.dialogState = 1;
            }
            this.needsRedraw = true;
            break;
          case 1:
            loadStageImages(9);
            menuCursor = 1;
            this.needsRedraw = true;
            this.phase = 7;
            // dialogState is -1 when level is above 1, else 1.
            this.dialogState = this.level > 1 ? (byte) -1 : (byte) 1;
            break;
          case 2:
            this.phase = 3;
            menuCursor = 0;
            loadStageImages(8);
            loadCharImages(0);
            this.needsRedraw = true;
            this.helpMode = 0;
            break;
          case 3:
            this.phase = 4;
            loadStageImages(5);
            break;
          case 4:
            this.phase = 6;
            loadStageImages(8);
            break;
          case 5:
            // Ends the run loop, which then calls destroyApp.
            this.stopped = true;
            break;
        }
        break;

      case -2:
      case Canvas.KEY_NUM8:
        // next entry, wrapping after the last one
        this.menuIndex = this.menuIndex++ > 4 ? (byte) 0 : this.menuIndex;
        break;

      case -1:
      case Canvas.KEY_NUM2:
        // previous entry, wrapping before the first one
        this.menuIndex = this.menuIndex-- < 1 ? (byte) 5 : this.menuIndex;
        break;
    }
    System.gc();
  }

  /**
   * dialogState 0 is the first choice screen and 1..25 are pages. Confirm steps one page. A soft
   * key jumps to the end of the current section: 5, 16 or 25. From 26 on, keys do nothing here.
   */
  public void handleStoryKey(final int keycode){
    this.needsRedraw = true;

    if (this.dialogState == 0){
      switch (keycode){
        case -8:
        case -7:
        case Canvas.KEY_NUM2:{
          this.releaseStageImages(9);
          this.dialogState = 0;
          this.phase = 1;
          this.menuCursor = 0;
        }
        break;
        case -6:
        case -5:
        case Canvas.KEY_NUM5:{
          if(this.menuCursor == 0){
            this.dialogState = 1;
          }else{
            this.releaseStageImages(9);
            this.dialogState = 0;
            this.phase = 1;
            this.menuCursor = 0;
          }
        }
        break;
        case -4:
        case -3:{
          // Left and right toggle menuCursor between 0 and 1.
          this.menuCursor = this.menuCursor == 0 ? (byte)1 : (byte)0;
        }
        break;
        case Canvas.KEY_NUM1 :{
          this.menuCursor = 0;
          this.dialogState = 1;
        }
        break;
      }
    } else if (this.dialogState >= 1 && this.dialogState < 26){
      if (keycode != -5 && keycode != -6 && keycode != Canvas.KEY_NUM5) {
        // skip ahead to the end of the current section
        if (keycode == -8 || keycode == -7) {
          // For example, page 3 jumps to 5, and the next confirm goes to 6.
          if(this.dialogState < 5){
            this.dialogState = 5;
          } else if(this.dialogState < 16){
            this.dialogState = 16;
          } else if (this.dialogState < 25){
            this.dialogState = 25;
          }
        }
      } else {
        this.dialogState++;
      }
    }
  }

  public void keyReleased(final int keycode){

    // keyReady is cleared only in phases 1 and 3.
    if (this.phase == 1 || this.phase == 3) {
      this.keyReady = false;
    }

  }

  /**
   * Board cells are indexed row * 11 + col, 0..120. Neighbour offsets are ±1 for left and right,
   * ±11 for up and down, and ±10 or ±12 for diagonals. Each edge test sits before the board read
   * in the && chain, so a cell off the array or wrapped onto another row is never read.
   */
  public void handleGameKey(final int keycode){
    // moves only go to a neighbouring cell of the 11x11 board that holds a value below 40
    switch (keycode) {
      case Canvas.KEY_POUND:
      case -7 :
        if (this.nextState != 10 || this.shotLinesHit != 0) {
          this.needsRedraw = true;
          this.nextState = 21;
        }
        break;
      case -4:
      case Canvas.KEY_NUM6:
        // && binds tighter than ||, so state 2 always allows a move but state 10 allows one only
        // while shotLinesHit is nonzero. % 11 != 10 keeps +1 off the right edge. Without it, cell 21
        // (row 1, col 10) would step to 22, which is row 2, col 0.
        if (this.cursorCell % 11 != 10 && this.board[this.cursorCell + 1] < 40 && (this.nextState == 2 || this.nextState == 10 && this.shotLinesHit != 0)) {
          // The state is set to 3 before playMove runs.
          this.nextState = 3;
          Thread.yield();
          this.facing = 1;
          this.playMove();
        }
        break;
      // In state 2 this opens state 23; from any other state it returns to 2.
      case -6 :
        if (this.nextState == 2) {
          if (this.soundOn == 1) {
            this.pendingSound = 5;
          }
          this.needsRedraw = true;
          this.nextState = 23;
          break;
        }
        this.nextState = 2;
        break;
      case -5:
      case Canvas.KEY_NUM5:
        // Level 4 ignores confirm until movesUsed reaches 5. Level 27 always ignores it.
        if(this.level == 4 && this.movesUsed < 5 || this.level == 27) {
          break;
        }
        // Confirm moves state 10 to 11 (or 2 when shotLinesHit is 0) and state 2 to 9. State 9 with
        // shotLinesHit 0 sets finished and returns to 2.
        if (this.nextState == 10) {
          this.nextState = this.shotLinesHit != 0 ? (byte)11 : 2;
          break;
        } if (this.nextState == 2) {
          this.nextState = 9;
          break;
        } if (this.nextState != 9 || this.shotLinesHit != 0) {
          break;
        }
        this.finished = true;
        this.nextState = 2;
        break;
      case -3:
      case Canvas.KEY_NUM4:
        if (this.cursorCell % 11 != 0 && this.board[this.cursorCell - 1] < 40 && (this.nextState == 2 || this.nextState == 10 && this.shotLinesHit != 0)) {
          this.nextState = 3;
          Thread.yield();
          this.facing = -1;
          this.playMove();
        }
        break;
      case -2:
      case Canvas.KEY_NUM8:
        // Row 10 starts at 110, so cursorCell < 110 keeps +11 inside the 121-cell array.
        if (this.cursorCell < 110 && this.board[this.cursorCell + 11] < 40 && (this.nextState == 2 || this.nextState == 10 && this.shotLinesHit != 0)) {
          this.nextState = 3;
          Thread.yield();
          this.facing = 11;
          this.playMove();
        }
        break;
      case -1:
      case Canvas.KEY_NUM2:
          if (this.cursorCell > 10 && this.board[this.cursorCell - 11] < 40 && (this.nextState == 2 || this.nextState == 10 && this.shotLinesHit != 0)) {
            this.nextState = 3;
            Thread.yield();
            this.facing = -11;
            this.playMove();
        }
        break;

      case Canvas.KEY_NUM9:
       // A diagonal needs both edge tests. Without the column test, cell 21 + 12 = 33 would land
       // on row 3, col 0.
       if (this.cursorCell < 110 && cursorCell % 11 != 10 && this.board[this.cursorCell + 12] < 40 && (this.nextState == 2 || this.nextState == 10 && this.shotLinesHit != 0)) {
             this.nextState = 3;
              Thread.yield();
              this.facing = 12;
            this.playMove();
        } break;
      case Canvas.KEY_NUM1:
          if(this.cursorCell > 10 && this.cursorCell % 11 != 0 && this.board[this.cursorCell-12]<40 && (nextState == 2 || nextState == 10 && shotLinesHit != 0)) {
              this.nextState = 3;
              Thread.yield();
              this.facing = -12;
              this.playMove();
          } break;

      case Canvas.KEY_NUM3:
           if(cursorCell > 10 && cursorCell % 11 != 10 && board[cursorCell-10]<40 && (nextState == 2 || nextState == 10 && shotLinesHit != 0)) {
              nextState = 3;
              Thread.yield();
              this.facing = -10;
              playMove();
          } break;

      case Canvas.KEY_NUM7:
          if(cursorCell < 110 && cursorCell % 11 != 0 && board[cursorCell+10]<40 && (nextState == 2 || nextState == 10 && shotLinesHit != 0)) {
              this.nextState = 3;
              Thread.yield();
              this.facing = 10;
              this.playMove();
          } break;

      case Canvas.KEY_STAR:
          // Only levels above 20, except 24, accept star.
          if(this.level > 20 && this.nextState == 2 && this.level != 24) {
              this.nextState = 46;
          }
          break;
      case Canvas.KEY_NUM0:
          // Level 14 ignores this key.
          if(this.level != 14) {
              if(this.soundOn == 1) {
                  this.pendingSound = 5;
              }

            this.itemMenuOpen = true;
            selectedItem= 0;
            this.nextState = 35;
          }

          break;
    }
  }

  public void handleItemMenuKey(final int keyCode) {
    this.needsRedraw = true;
    if (nextState == 36) {
      switch (keyCode) {
          case -8: case -7: case Canvas.KEY_NUM0:
            // 6 lies outside the 0..5 range that the arrow keys cycle through.
            this.selectedItem = 6;
              this.itemMenuOpen = false;
              nextState = 35;
          break;
          case -6: case -5: case Canvas.KEY_NUM5:
            // selectedItem indexes ammoStock over 0..5, so it needs at least 6 entries. An empty
            // slot, or slot 1 while freezeTurns is above 0, opens state 37 instead of loading.
            if (this.ammoStock[this.selectedItem] <= 0) {
            this.needsRedraw = true;
              nextState = 37;
            } else if (this.freezeTurns > 0 && this.selectedItem == 1) {
              this.needsRedraw = true;
              nextState = 37;
          } else {
              this.itemMenuOpen = false;
              nextState = 35;
          }
           break;
          case -4:
          case Canvas.KEY_NUM6:
             // The increment happens before the compare, so 5 becomes 6 and is then replaced by 0.
             this.selectedItem = ++this.selectedItem > 5 ? (byte)0 : this.selectedItem;
          break;
           case -3:
           case Canvas.KEY_NUM4:
              this.selectedItem = --this.selectedItem < 0 ? (byte)5 : this.selectedItem;
           break;
      }

        }else{
            // Outside state 36 only the select and soft keys react.
            if (keyCode == -5 ||
                    keyCode == -7 ||
                    keyCode == -6 || keyCode == -8) {
          drawStaticScene();
          nextState = 36;
      }
    }
  }

  public void handleGameMenuKey(int key) {
    if (this.nextState == 20) {
      switch (key) {
        case -8: case -7: case Canvas.KEY_STAR:
          this.nextState = 24;
        break;
        case -6: case -5: case Canvas.KEY_NUM5:
          switch (this.menuIndex) {
            case 0:{
              this.menuCursor = 0;
              this.nextState = 24;
            } break;
            case 1:
              this.loadStageImages(6);
              this.menuCursor = 0;
              this.needsRedraw = true;
              this.nextState = 28;
              break;
            case 2:
              this.loadStageImages(2);
              this.menuCursor = 0;
              this.needsRedraw = true;
              this.nextState = 29;
              break;
            case 3:
              this.loadStageImages(3);
              this.menuCursor = 0;
              this.needsRedraw = true;
              this.nextState = 30;
              break;
              }
              // Runs after any confirmed menu entry while soundOn is 1.
              if (this.soundOn == 1) {
                this.pendingSound = 5;
              }
             break;

        case -2: case Canvas.KEY_NUM8:
        // menuIndex wraps over 0..3.
        this.menuIndex = ++this.menuIndex > 3 ? (byte)0 : this.menuIndex;
          this.needsRedraw = true;
        break;
        case -1: case Canvas.KEY_NUM2:
        this.menuIndex = --this.menuIndex < 0 ? (byte)3 : this.menuIndex;
          this.needsRedraw = true;
        break;
      }
    } else if (nextState == 28) {
        switch (key) {
            case -8: case -7:
              if (this.soundOn == 1) {
                this.pendingSound = 5;
              }
              this.releaseStageImages(10);
              this.nextState = 20;
              break;
            case -4:
              // menuCursor wraps over 0..8, nine entries.
              this.menuCursor = ++this.menuCursor > 8 ? (byte)0 : this.menuCursor;
              break;
            case -3:
              this.menuCursor = --this.menuCursor < 0 ? (byte)8 : this.menuCursor;
              break;
        }
        this.needsRedraw = true;
    } else if (nextState == 29) {
        switch (key) {
            case -8: case -7:
            case -6: case -5:
            case Canvas.KEY_NUM5:
              this.loadOrSaveRecord(false);
              this.nextState = 20;
              break;
            case -4: case -3:
            case Canvas.KEY_NUM4: case Canvas.KEY_NUM6:
              // Row 0 toggles soundOn, which playSound checks. Row 1 toggles turnFlag.
              if (this.menuCursor == 0) {
                if (this.soundOn == 1) {
                  this.soundOn = 0;
                  break;
                }
                this.soundOn = 1;
                break;
              }
              if (this.menuCursor == 1) {
                if (this.turnFlag == 1) {
                  this.turnFlag = 0;
                  break;
                }
                this.turnFlag = 1;
              }
              break;
            case -2: case Canvas.KEY_NUM8:
              this.menuCursor = this.menuCursor == 0 ? (byte)1 : (byte)0;
              break;
            case -1: case Canvas.KEY_NUM2:
              this.menuCursor = this.menuCursor == 0 ? (byte)1 : (byte)0;
              break;
        }
        this.needsRedraw = true;
    }

  }

  public void handlePauseKey(final int keyCode) {
    switch (keyCode) {
      case -7: case Canvas.KEY_POUND:
        this.needsRedraw = true;
          nextState = 2;
        break;
    }
  }


  public void handleHelpKey(final  int key ){
    if (this.helpMode == 0) {
        switch (key) {
        case -8:
        case -7: {
          this.needsRedraw = true;
          this.releaseStageImages(2);
          this.showMenu();
          this.phase = 1;
          this.helpMode = 0;
          break;
        }

        case -6:
        case -5:
        case Canvas.KEY_NUM5:
        {
          this.needsRedraw = true;
          if(this.soundOn == 1) {
            this.pendingSound = 8;
          }
        // Scene 0 opens the nine-entry list in helpMode 1. Otherwise helpMode 2 starts from
        // scene 0.
        if (this.menuCursor == 0) {
          this.loadStageImages(6);
            this.helpMode = 1;
            repaint();
            break;
        }
            this.menuCursor = 0;
            this.helpMode = 2;
        break;
        }

        case -2 :
        case -1 :
        case Canvas.KEY_NUM2 :
        case Canvas.KEY_NUM8 : {
          this.needsRedraw = true;
          this.menuCursor = this.menuCursor == 0 ? (byte)1 : (byte)0;
          break;
        }
      }
    } else if (this.helpMode == 1) {
        switch (key) {
        case -8:
        case -7:
        {
          this.releaseStageImages(10);
          this.helpMode = 0;
          this.menuCursor = 0;
          this.needsRedraw = true;
          break;
        }
        case -4:
        case Canvas.KEY_NUM6:
        {
          this.needsRedraw = true;
          this.menuCursor = ++this.menuCursor > 8 ? (byte)0 : this.menuCursor;
          break;
        }
        case -3:
        case Canvas.KEY_NUM4:
        {
          this.needsRedraw = true;
          this.menuCursor = --this.menuCursor < 0 ? (byte)8 : this.menuCursor;
          break;
        }
      }
    } else if (this.helpMode == 2) {
        this.needsRedraw = true;
        // These scenes only step on. Confirm goes to the next scene and a soft key jumps to 30.
        // Scene 26 is listed only when animStep is 9.
        if (this.menuCursor >= 0 && this.menuCursor < 3 || this.menuCursor == 4 || this.menuCursor == 5 || this.menuCursor == 6 || this.menuCursor == 8 || this.menuCursor >= 11 && this.menuCursor <= 15
            || this.menuCursor >= 17 && this.menuCursor <= 20 || this.menuCursor == 24 || this.menuCursor == 25 || this.menuCursor == 27 || this.menuCursor == 26 && this.animStep == 9) {
          if (key != -5 && key != -6 && key != Canvas.KEY_NUM5) {
            if (key == -7 || key == -8) {
              this.menuCursor = 30;
            }
          } else {
            this.menuCursor++;
          }
        } else if (this.menuCursor != 3 && this.menuCursor != 21 && this.menuCursor != 26) {
            if (this.menuCursor == 7) {
              // movesUsed counts the turns, so star turns at most three times.
              if (this.movesUsed < 3 && key == Canvas.KEY_STAR) {
                    this.snapCursor = true;
                    // turn the facing one step clockwise
                    switch (this.facing) {
                      case -12:
                        this.facing = -11;
                        break;
                      case -11:
                        this.facing = -10;
                        break;
                      case -10:
                        this.facing = 1;
                        break;
                      case -1:
                        this.facing = -12;
                        break;
                      case 1:
                        this.facing = 12;
                        break;
                      case 10:
                        this.facing = -1;
                        break;
                      case 11:
                        this.facing = 10;
                        break;
                      case 12:
                        this.facing = 11;
                        break;
                    }

                    ++this.movesUsed;
              }
            } else if (this.menuCursor == 9) {
              if (key == Canvas.KEY_POUND) {
                this.menuCursor = 10;
              }
            } else if (this.menuCursor == 28) {
              this.menuCursor = 30;
            }
          } else if (this.movesUsed < 3) {
            switch (key) {
              case -8:
              case -7:
                this.menuCursor = 30;
                break;
              case -4:
              case Canvas.KEY_NUM6:
                // Right works in scene 3 or 21: 3 leads to 31 and 21 leads to 32.
                if (this.cursorCell % 11 != 10 && this.board[this.cursorCell + 1] < 40 && (this.menuCursor == 3 || this.menuCursor == 21)) {
                  this.stepX = 1;
                  this.stepY = 0;
                  this.facing = 1;
                  ++this.movesUsed;
                  this.menuCursor = this.menuCursor == 21 ? (byte)32 : (byte)31;
                }
                break;
            case -3:
            case Canvas.KEY_NUM4:
              // Left works in scene 3, or in 26 when animStep is 7: 3 leads to 31 and 26 leads to
              // 33. The other directions work only in scene 3.
              if (this.cursorCell % 11 != 0 && this.board[this.cursorCell - 1] < 40 && (this.menuCursor == 3 || this.menuCursor == 26 && this.animStep == 7)) {
                  this.stepX = -1;
                  this.stepY = 0;
                  this.facing = -1;
                  ++this.movesUsed;
                  this.menuCursor = this.menuCursor == 3 ? (byte)31 : (byte)33;
              } break;
              case -2:
              case Canvas.KEY_NUM8:
          if (this.cursorCell < 110 && this.board[this.cursorCell + 11] < 40 && this.menuCursor == 3) {
              this.stepX = 0;
              this.stepY = 1;
              this.facing = 11;
            ++this.movesUsed;
            this.menuCursor = 31;
          }
          break;

              case -1:
                 case Canvas.KEY_NUM2:{
                if (this.cursorCell > 10 && this.board[this.cursorCell - 11] < 40 && this.menuCursor == 3) {
                    this.stepX = 0;
                    this.stepY = -1;
                    this.facing = -11;
                  ++this.movesUsed;
                  this.menuCursor =  31;
                } break;}


              case Canvas.KEY_NUM1:
          if (this.cursorCell > 10 && this.cursorCell % 11 != 0 && this.board[this.cursorCell - 12] < 40 && this.menuCursor == 3) {
                  this.stepX = -1;
                  this.stepY = -1;
                  this.facing = -12;
                ++this.movesUsed;
                this.menuCursor = 31;
              }

          break;
              case Canvas.KEY_NUM3:
          if (this.cursorCell > 10 && this.cursorCell % 11 != 10 && this.board[this.cursorCell - 10] < 40 && this.menuCursor == 3) {
                  this.stepX = 1;
                  this.stepY = -1;
                  this.facing = -10;
                ++this.movesUsed;
                this.menuCursor = 31;
              }
          break;

              case Canvas.KEY_NUM7:
              if (this.cursorCell < 110 && this.cursorCell % 11 != 0 && this.board[this.cursorCell + 10] < 40 && this.menuCursor == 3) {
                  this.stepX = -1;
                  this.stepY = 1;
                  this.facing = 10;
                ++this.movesUsed;
                this.menuCursor = 31;
              }

              break;

              case Canvas.KEY_NUM9:
                  if(cursorCell < 110 && cursorCell % 11 != 10 && board[cursorCell + 12]<40 && menuCursor == 3) {
                      stepX = 1;
                      stepY = 1;
                      facing = 12;
                  ++this.movesUsed;
                      menuCursor = 31;
                  }
                  break;
            }
        } else if (key == -5 || key == -6 || key == Canvas.KEY_NUM5) {
            this.menuCursor++;
        }
    }
  }

  public  void  handleGameOverKey(final int key) {
  this.needsRedraw = true;
  switch (key) {
  case -7:
  case -6:
    this.animStep = 5;
    break;
  case -4:
  case -3:
  case Canvas.KEY_NUM4:
  case Canvas.KEY_NUM6:
    this.menuCursor = this.menuCursor == 0 ? (byte)1 : (byte)0;
    break;
  case Canvas.KEY_NUM1 : {
    this.menuCursor = 0;
    this.animStep = 5;
    break;
  }
  case Canvas.KEY_NUM2: {
    this.menuCursor = 1;
    this.animStep = 5;
    break;
  }
  }
  }

  public void handleSoundKey(int key) {
    this.needsRedraw = true;
    switch (key) {
      case -8:
      case -7:
      case -6:
      case -5:
      case Canvas.KEY_NUM5:
        this.loadOrSaveRecord(false);
        this.releaseStageImages(1);
          this.phase = 1;
        break;
      case -4:
      case -3:
      case Canvas.KEY_NUM4:
    case Canvas.KEY_NUM6:
      // Only row 0 toggles sound. Turning it on queues sound 5.
      if (this.menuCursor == 0) {
        if (this.soundOn == 1) {
          this.soundOn = 0;
        } else {
          this.soundOn = 1;
          this.pendingSound = 5;
        }
      }
      break;
    }

  }


  public void handleInfoKey(final int key){
    this.needsRedraw = true;
    switch (key) {
      case -8:
      case -7:
      case -6:
      case -5:
      case Canvas.KEY_NUM5:
        this.releaseStageImages(4);
        this.phase = 1;
        break;
    }
  }

  public void prepareLevel(boolean tutorial) {
    if(tutorial) {
      this.board = this.loadMapData(0, "10");
      // Index 37 is row 3, col 4 (3 * 11 + 4), which is marked 51 in the default map.
      this.board[37] = 51;
    } else {
      this.board = this.loadMapData(0, "" + this.level);
    }

    // Levels fall into bands 1-10, 11-20, 21-30, 31-40 and 41 up. Each band picks backdrop 1..5, a
    // planet image pair and a grid colour.
    if(this.level < 11) {
      // The first level of a band drops the images held from the previous band.
      if(this.level == 1) {
        this.planetA = null;
        this.planetB = null;
      }

      this.drawBackdrop(1);
      if(this.planetA == null) {
        this.planetA = this.loadImage("/img1/planet1.png");
      }

      if(this.planetB == null) {
        this.planetB = this.loadImage("/img1/planet2.png");
      }

      // Set after drawBackdrop, which can change the colour, so drawGrid uses this one.
      this.buffer.setColor(6787444);

    } else if(this.level < 21) {
      if(this.level == 11) {
        this.planetA = null;
        this.planetB = null;
      }

      this.drawBackdrop(2);
      if(this.planetA == null) {
        this.planetA = this.loadImage("/img1/planet3.png");
      }

      if(this.planetB == null) {
        this.planetB = this.loadImage("/img1/planet4.png");
      }

      this.buffer.setColor(9731492);
    } else if(this.level < 31) {
      if(this.level == 21) {
        this.planetA = null;
        this.planetB = null;
      }

      this.drawBackdrop(3);
      if(this.planetA == null) {
        this.planetA = this.loadImage("/img1/planet5.png");
      }

      if(this.planetB == null) {
        this.planetB = this.loadImage("/img1/planet6.png");
      }

      this.buffer.setColor(7705777);
    } else if(this.level < 41) {
      if(this.level == 31) {
        this.planetA = null;
        this.planetB = null;
      }

      this.drawBackdrop(4);
      if(this.planetA == null) {
        this.planetA = this.loadImage("/img1/planet7.png");
      }

      if(this.planetB == null) {
        this.planetB = this.loadImage("/img1/planet8.png");
      }

      this.buffer.setColor(5204559);
    } else {
      if(this.level == 41) {
        this.planetA = null;
        this.planetB = null;
      }

      this.drawBackdrop(5);
      if(this.planetA == null) {
        this.planetA = this.loadImage("/img1/planet9.png");
      }

      if(this.planetB == null) {
        this.planetB = this.loadImage("/img1/planet0.png");
      }

      this.buffer.setColor(10252697);

    }

    this.drawGrid();

    // draw the static cells of the 11x11 board; values 1..8 are skipped here
    for (short row = 0; row < 11; row++) {
      for (short col = 0; col < 11; col++) {
        // Cell values 0, 9, 51 and 52 get an image here. Moves need a value below 40, so 51 and 52
        // cells block movement while 0 and 9 do not.
        if (this.board[row * 11 + col] < 1 || this.board[row * 11 + col] > 8) {
          if (this.board[row * 11 + col] == 0) {
            // The image goes one pixel inside the grid line at col * cellSize, shifted by the
            // blink offsets.
            this.buffer.drawImage(this.holeImgA, col * this.cellSize + 1 + this.boardOffsetX, row * this.cellSize + 1 + this.boardOffsetY, 20);
          } else if (this.board[row * 11 + col] == 9) {
            this.buffer.drawImage(this.hole2Image, col * this.cellSize + 1 + this.boardOffsetX, row * this.cellSize + 1 + this.boardOffsetY, 20);
          } else if (this.board[row * 11 + col] == 51) {
            this.buffer.drawImage(this.planetA, col * this.cellSize + 1 + this.boardOffsetX, row * this.cellSize + 1 + this.boardOffsetY, 20);
          } else if (this.board[row * 11 + col] == 52) {
            this.buffer.drawImage(this.planetB, col * this.cellSize + 1 + this.boardOffsetX, row * this.cellSize + 1 + this.boardOffsetY, 20);
          }
        }
      }
    }

    // Both images are released after drawing, so every call loads its pair again.
    this.planetA = null;
    this.planetB = null;
    System.gc();
  }

  public void drawBackdrop(int imgId) {
    if(imgId < 5) {
      this.graphics.setColor(0);
      // Fills the whole 240x320 area of graphics, not buffer, before the corner images go to
      // buffer.
      this.graphics.fillRect(0, 0, screenWidth, screenHeight);

      // one image per screen corner
      for (byte i = 1; i < 5; ++i) {
          // Only one corner image is loaded at a time and it is dropped after drawing.
          imgBackdrop = this.loadImage("/img3/back" + imgId + "_" + i + ".png");

        // Anchors are 20 = TOP|LEFT, 24 = TOP|RIGHT, 36 = BOTTOM|LEFT and 40 = BOTTOM|RIGHT,
        // pinning each image to its corner.
        switch (i) {
          case 1:
            this.buffer.drawImage(imgBackdrop, 1, 1, 20);
            break;
          case 2:
            this.buffer.drawImage(imgBackdrop, 239, 1, 24);
            break;
          case 3:
            this.buffer.drawImage(imgBackdrop, 1, 319, 36);
            break;
          case 4:
            this.buffer.drawImage(imgBackdrop, 239, 319, 40);
            break;
        }

        imgBackdrop = null;
      } return;

    } else {
        imgBackdrop = this.loadImage("/img3/back5.png");
        this.fillColorRect(this.buffer, 4784213, 0, 0, screenWidth, screenHeight);
        // Anchor 3 is HCENTER|VCENTER, so the image is centred on (83, 83).
        this.buffer.drawImage(imgBackdrop, 83, 83, 3);
        imgBackdrop = null;
        System.gc();
        this.buffer.setColor(2359296);

    }
  }


  public void drawGrid() {
    short f = 0;

    // f runs 0, 21, ..., 231, giving 12 lines each way that enclose 11 cells over 231 px. The next
    // value, 252, ends the loop.
    while(f < 240) {
      this.buffer.drawLine(f + this.boardOffsetX, 0 + this.boardOffsetY, f + this.boardOffsetX, 231 + this.boardOffsetY);
      this.buffer.drawLine(0 + this.boardOffsetX, f + this.boardOffsetY, 231 + this.boardOffsetX, f + this.boardOffsetY);


      f += 21;
    }

  }

  public void fillColorRect(Graphics g, int color, int x, int y, int w, int h) {
    g.setColor(color);
    g.fillRect(x, y, w, h);
  }

  /**
   * 99 means no sound is pending. Resetting it after each flush makes a queued sound play once.
   */
  public void flushPendingSound() {
    if(this.pendingSound != 99) {
      playSound(this.pendingSound, false);
    }

    this.pendingSound = 99;
  }

  /**
   * Loads /sound/0.mid to /sound/10.mid into slots 0..10, so musicPlayers needs at least 11
   * entries. A missing track leaves only its own slot null; an IOException or MediaException
   * ends the loop and leaves the later slots null.
   */
  public void loadMusic() {
      try {
      for (int i = 0; i < 11; ++i) {
        InputStream ins = this.getClass().getResourceAsStream("/sound/" + i + ".mid");
        try {
          this.musicPlayers[i] = Manager.createPlayer(ins, "audio/midi");
          this.musicPlayers[i].realize();
        } catch (RuntimeException e) {
          // A null stream (missing track) throws IllegalArgumentException on a phone and
          // NullPointerException in MicroEmulator when a MIDI device is present.
        }
        }

      System.gc();
    } catch (IOException e) {
    } catch (MediaException e) {
    }

  }

  /**
   * Nothing plays while soundOn is 0. Running players are stopped first. A bad index or a null
   * slot is caught, so no sound plays.
   */
  void playSound(int seqNum, boolean loop) {
    if (this.soundOn == 0) {
        return;
      }
    try{
      this.stopPlayingMusic();
    }catch(Exception e) {
    }

    try {
      this.musicPlayers[seqNum].start();
    } catch (Exception e) {
     }
  }

  void stopPlayingMusic() {
      try {
      // A MediaException from one stop ends the loop and leaves later players running.
      for(int i = 0; i < 11; ++i) {
        // 400 is Player.STARTED
        if(this.musicPlayers[i] != null && this.musicPlayers[i].getState() == 400) {
          this.musicPlayers[i].stop();
        }
      }
    } catch (MediaException me) {
    }
  }

  /**
   * Returns null when the resource is missing or cannot be decoded.
   */
  public Image loadImage(String name) {
    Image img = null;

    try {
      img = Image.createImage(name);
    } catch (Exception e) {
    }

    return img;
  }

	/**
	 * Drops the stage images and calls System.gc() twice, once midway and once at the end. The
	 * captain, meteor, board and menu images are not released here. This call also resets
	 * bonusActive and bonusShown.
	 */
	public void clearImages() {
		imgBackdrop = null;
		enemy1Right = null;
		imgEnemy2Right = null;
		enemy3Right = null;
		enemy4Right = null;
		enemy5Right = null;
		enemy6Right = null;
		enemy7RightLeftDown = null;
		enemy1Left = null;
		enemy1Up = null;
		enemy1Down = null;
		enemy1RightUp = null;
		enemy1RightDown = null;
		enemy1LeftUp = null;
		enemy1LeftDown = null;
		shadowRight = null;
		shadowLeft = null;
		shadowUp = null;
		shadowDown = null;
		shadowRightUp = null;
		shadowRightDown = null;
		shadowLeftUp = null;
		shadowLeftDown = null;
		shadowMon = null;
		imgEnemy2Left = null;
		imgEnemy2Up = null;
		imgEnemy2Down = null;
		imgEnemy2RightUp = null;
		imgEnemy2RightDown = null;
		imgEnemy2LeftUp = null;
		imgEnemy2LeftDown = null;
		enemy3Left = null;
		enemy3Down = null;
		enemy3Up = null;
		enemy3LeftDown = null;
		enemy3RightUp = null;
		enemy3RightDown = null;
		enemy3LeftUp = null;
		enemy4Left = null;
		enemy4Down = null;
		enemy4Up = null;
		enemy4LeftDown = null;
		enemy4RightUp = null;
		enemy4RightDown = null;
		enemy4LeftUp = null;
		map2Image = null;
		planetB = null;
		arrowLeftUp = null;
		enemy5Up = null;
		enemy5Left = null;
		enemy5LeftDown = null;
		arrowRightUp = null;
		arrowRightDown = null;
		arrowLeftDown = null;
		arrowUp = null;
		arrowDown = null;
		arrowLeft = null;
		arrowRight = null;
		enemy5Down = null;
		enemy5RightUp = null;
		System.gc();
		enemy6Left = null;
		enemy6Up = null;
		enemy6Down = null;
		enemy6RightUp = null;
		enemy6RightDown = null;
		enemy6LeftUp = null;
		enemy6LeftDown = null;
		enemy7Up = null;
		enemy7RightUp = null;
		enemy7RightDown = null;
		enemy7LeftUp = null;
		enemy7LeftDown = null;
		playerSprite = null;
		imgPlayerADown = null;
		imgPlayerAUp = null;
		imgPlayerARight = null;
		imgPlayerALeftDown = null;
		imgPlayerARightDown = null;
		imgPlayerARightUp = null;
		imgPlayerALeftUp = null;
		imgPlayerBDown = null;
		imgPlayerBUp = null;
		imgPlayerBLeft = null;
		imgPlayerBRight = null;
		imgPlayerBLeftDown = null;
		imgPlayerBRightDown = null;
		imgPlayerBRightUp = null;
		imgPlayerBLeftUp = null;
		imgGround = null;
		blastFrame2 = null;
		blastFrame3 = null;
		dust1 = null;
		dust2 = null;
		dust3 = null;
		itemTextImage = null;
		// numberImages must hold at least 10 entries.
		for (byte idx = 0; idx < 10; idx++) {
			numberImages[idx] = null;
		}
		scoreItemImage = null;
		imgSlot2 = null;
		hole2Image = null;
		emptyTileImage = null;
		imgTotem = null;
		hitMarkerSprite = null;
		shotTarget = null;
		bonusImage = null;
		iceItemImage = null;
		map4Image = null;
		imgRune = null;
		imgOrb = null;
		imgGlyph = null;
		imgMissile2Up = null;
		imgBeam = null;
		bonusActive = false;
		bonusShown = false;
		System.gc();
	}

	/** Runs one step of the game state machine selected by nextState. */
	public void updateState() {
		switch (nextState) {
		case 0:
			loadStage();
			break;
		case 1:
			// With 11 cells per row, as the border test in state 26 uses, 60 is row 5, column 5.
			// The 120 tested in state 4 is the last cell.
			cursorCell = 60;
			facing = 11;
			playerSprite = imgPlayerADown;
			movesUsed = 0;
			resetLevel();
			// Range is 2 through level 10 and 3 from level 11 on.
			maxRange = level < 11 ? (byte) 2 : (byte) 3;
			needsRedraw = true;
			snapCursor = true;
			computeCandidates();
			// This routing is repeated in state 25, and the two copies must agree. Levels 1, 11,
			// 21, 31, 41, 51 and 46 open with the planet intro. Below 40, levels 4, 6, 7, 14, 17,
			// 24, 26, 27, 34 and 37 first show the captains. All other levels go straight to the
			// stage start.
			if (level % 10 == 1 || level == 46) {
				nextState = 32;
				frameDelay = 1000;
			} else if (level < 40
					&& (level == 6 || level == 26 || level % 10 == 4 || level % 10 == 7)) {
				nextState = 48;
			} else {
				nextState = 45;
			}
			break;
		case 2:
			keyReady = true;
			drawFrame();
			// On levels 17 and 37, once movesUsed reaches 10 the stage ends in the meteor sequence
			// (17) or the escape sequence (37).
			if (movesUsed >= 10 && (level == 17 || level == 37)) {
				nextState = (level == 17) ? (byte) 51 : (byte) 52;
			}
			break;
		case 4:
			if (animFrame < 4) {
				playTeleport();
				break;
			}
			animFrame = 0;
			// Setting selectedItem to 6 right after the decrement keeps a later pass from charging
			// ammoStock[4] again.
			if (selectedItem == 4) {
				ammoStock[4]--;
				selectedItem = 6;
			}
			if ((level == 27 || level == 17 || level == 37)
					&& cursorCell == 120) {
				allCleared = true;
				freezeTurns = 0;
				nextState = 26;
			} else {
				nextState = 5;
			}
			break;
		case 5: {
			// movesUsed saturates at 99 instead of growing without bound.
			if (movesUsed < 99) {
				movesUsed++;
			}
			if (freezeTurns > 0 && freezeTurns < 3) {
				computeCandidates();
				applyPickup();
				freezeTurns++;
				nextState = 2;
			} else if (freezeTurns == 3) {
				computeCandidates();
				applyPickup();
				nextState = 38;
			} else {
				drawFrame();
				computeCandidates();
				nextState = 6;
			}
			break;
		}
		case 6:
			actionType = 0;
			updateShips();
			if (level < 6) {
				drawSmallPieces();
			}
			nextState = 7;
			break;
		case 7:
			animatePieceMoves();
			moveMonsters();
			if (eventPending) {
				nextState = 49;
				break;
			}
			nextState = (eventAnimOn == 1 && actionType != 0 && !attackHit) ? (byte) 27
					: (byte) 47;
			break;
		case 8:
			// Six blink frames run, then the board is redrawn from state 2.
			if (blinkTick < 6) {
				keyReady = false;
				drawBlinking();
				blinkTick++;
			} else {
				cleared = true;
				blinkTick = 0;
				computeCandidates();
				nextState = 2;
			}
			break;
		case 9:
			animateAim();
			break;
		case 10:
			drawFrame();
			drawTargets();
			keyReady = true;
			break;
		case 11:
			if (animStep < 4) {
				finished = false;
				animateMissiles();
			} else {
				finished = true;
				animStep = 0;
				nextState = 12;
			}
			break;
		case 12:
			markDeadCells();
			drawFrame();
			if (allCleared) {
				bonusActive = false;
				bonusShown = false;
				savedSubMode = 12;
				showStageClear();
			} else {
				nextState = 5;
			}
			break;
		case 13:
			playShelling();
			break;
		case 20:
			drawGameMenu();
			break;
		case 21:
			drawPauseScreen();
			break;
		case 22:
			if (continueCount < 2) {
				drawLevelResult();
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
			// Eight banner frames run first. After that, a pending event returns to play;
			// otherwise the same level routing as state 1 runs.
			if (blinkCounter < 8) {
				scrollMap();
				blinkCounter++;
				break;
			}
			blinkCounter = 0;
			if (resumeAfterBlink) {
				sharedImage4 = null;
				resumeAfterBlink = false;
				snapCursor = true;
				nextState = 2;
			} else if (level % 10 == 1 || level == 46) {
				nextState = 32;
				frameDelay = 1000;
			} else if (level < 40
					&& (level == 6 || level == 26 || level % 10 == 4 || level % 10 == 7)) {
				nextState = 48;
			} else {
				nextState = 45;
			}
			break;
		case 26:
			// The stage has ended. If it was cleared, the next level starts at once; otherwise a
			// life is lost first, and lives below zero lead to game over (state 44). Because the
			// test is below zero, a lives value of 0 still allows one more try.
			if (allCleared) {
				bonusActive = false;
				bonusShown = false;
				if (cleared) {
					savedSubMode = 26;
					showStageClear();
					break;
				}
				lives--;
				if (lives < 0) {
					nextState = 44;
					break;
				}
				savedSubMode = 26;
				showStageClear();
				break;
			}
			if (cleared) {
				computeCandidates();
				if (attackHit) {
					keyReady = false;
					attackStep = 0;
					nextState = 13;
					break;
				}
				if (bonusActive) {
					nextState = 2;
					break;
				}
				// This is about a one-in-three chance. The remainder lies in -99..99, so its
				// absolute value is 0..99, and 33 of those hundred values pass. The cell tests
				// keep the counter-attack off the outer ring of an 11-wide grid: above 10 skips
				// the first row, below 110 skips the last row, and the two modulo tests skip the
				// first and last column.
				if (Math.abs(random.nextInt() % 100) < 33 && cursorCell > 10
						&& cursorCell < 110 && cursorCell % 11 != 10
						&& cursorCell % 11 != 0) {
					bonusActive = true;
				}
				nextState = bonusActive ? (byte) 42 : (byte) 2;
				break;
			}
			// The stage was neither cleared nor ended, so a life is lost. Unless that was the last
			// life, the turn restarts through the blink state.
			lives--;
			if (lives < 0) {
				bonusActive = false;
				bonusShown = false;
				nextState = 44;
				break;
			}
			drawMarker(cursorCell, (byte) 0);
			pickRandomCell();
			snapCursor = true;
			needsRedraw = true;
			blinkTick = 0;
			nextState = 8;
			break;
		case 27:
			frameDelay = 300;
			// Frame counts depend on the action type: types 1 to 3 run 2 frames, 5 to 8 run 3, and
			// type 4 runs 4, all at delay 300. Afterwards both counters reset and frameDelay drops
			// to 50.
			if (actionType > 0 && actionType < 4 && animStep < 2) {
				drawAttackEffects();
				animStep++;
				break;
			}
			if (actionType >= 5 && actionType <= 8 && animStep < 3) {
				switch (actionType) {
				case 5:
					drawBeamEffect();
					break;
				case 6:
					drawWaveLeftEffect();
					break;
				case 7:
					drawWaveRightEffect();
					break;
				case 8:
					drawBodyEffect();
					break;
				default:
					break;
				}
				animStep++;
				break;
			}
			if (actionType == 4 && animStep < 4) {
				drawMonsterIntro();
				animStep++;
				break;
			}
			animStep = 0;
			actionType = 0;
			settlePieces();
			frameDelay = 50;
			break;
		case 28:
			drawHelpPanel();
			break;
		case 29:
			drawConfig();
			break;
		case 30:
			needsRedraw = true;
			showMenu();
			drawMenuButtons();
			phase = 1;
			break;
		case 31:
			if (animStep <= 7) {
				// (level - 1) / 10 groups levels by tens: levels 1 to 10 give 0, 11 to 20 give 1,
				// and so on.
				drawPlanetStage((level - 1) / 10);
				break;
			}
			if (soundOn == 1 && playerSprite != null) {
				stopPlayingMusic();
			}
			// The intro's images and title are dropped before level setup so that System.gc() can
			// reclaim them.
			turnArrowImage = null;
			sharedImage2 = null;
			captainPanelA = null;
			captainPanelB = null;
			textLine1 = null;
			System.gc();
			animStep = 0;
			frameDelay = 100;
			nextState = 1;
			break;
		case 32:
			if (animStep < 8) {
				advanceTalkState();
				break;
			}
			releaseDialogImages(level);
			animStep = 0;
			frameDelay = 100;
			nextState = 45;
			break;
		case 33:
			if (animStep <= 7) {
				showMapPanel((level - 1) / 10);
				break;
			}
			animStep = 0;
			frameDelay = 1200;
			nextState = 34;
			break;
		case 34:
			// Levels up to 41 get up to 10 intro steps and then the captain intro (31). Level 51
			// gets up to 28 steps and then the ending (43).
			if (animStep < 10 && level <= 41) {
				talkingCeoStep();
				break;
			}
			if (animStep < 28 && level == 51) {
				ceoDialogStep();
				break;
			}
			finishBriefing();
			animStep = 0;
			nextState = level <= 41 ? (byte) 31 : (byte) 43;
			break;
		case 35:
			setItemBoxOpen(itemMenuOpen);
			break;
		case 36:
			drawItemBox();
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
				playBlastAnimation();
				break;
			}
			finished = true;
			// Each finished item animation uses up one charge of its slot: slot 2 here, slot 3 in
			// state 40 and slot 5 in state 41. selectedItem is set to 6, the same value state 4 sets
			// after its own charge.
			ammoStock[2]--;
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
			ammoStock[3]--;
			selectedItem = 6;
			animStep = 0;
			nextState = allCleared ? (byte) 26 : (byte) 5;
			break;
		case 41:
			if (animStep < 5) {
				finished = false;
				playBombAnimation();
				break;
			}
			finished = true;
			ammoStock[5]--;
			bombImage = null;
			selectedItem = 6;
			animStep = 0;
			nextState = 2;
			break;
		case 42:
			playItemDrop();
			break;
		case 43:
			endingStep();
			break;
		case 44:
			gameOverStep();
			break;
		case 45:
			stageTitleStep();
			break;
		case 46:
			rotateDirection();
			break;
		case 47:
			settlePieces();
			break;
		case 48:
			// Shows two captain frames at delay 1000, then moves to the stage start at delay 500.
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
			if (!attackHit && actionType == 0) {
				playArtilleryVolley();
				break;
			}
			if (attackHit && actionType >= 6 && actionType <= 8) {
				settlePieces();
				break;
			}
			nextState = (eventAnimOn == 1 && actionType != 0 && !attackHit) ? (byte) 27
					: (byte) 47;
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
			loadScript("event" + level);
			// The event script must supply at least four lines: two for step 0 and two for step 1.
			textLine1 = dialogLines[0];
			textLine2 = dialogLines[1];
			// Both captain images load only when null, so they persist across calls and the
			// failure scenes reuse them. clearImages does not release them.
			if (captainB == null) {
				captainB = loadImage("/img4/captainB.png");
			}
			if (captainH == null) {
				captainH = loadImage("/img4/captainH.png");
			}
			if (level == 6 || level == 26) {
				drawEnemyPortrait();
			}
			loadCharImages(7);
			break;
		case 1:
			textLine1 = dialogLines[2];
			textLine2 = dialogLines[3];
			if (level == 6 || level == 26) {
				drawEnemyPortrait();
			}
			break;
		default:
			break;
		}
		graphics.drawImage(captainB, 40, 320 - 152, Graphics.HCENTER
				| Graphics.VCENTER);
		// Math.abs of a remainder by 2 gives 0 or 1, so the head jitters by one pixel between
		// frames. The failure scenes use % 3, which gives 0 to 2.
		graphics.drawImage(captainH, 52, 320 - 155 + Math.abs(random.nextInt()
				% 2), Graphics.HCENTER | Graphics.VCENTER);
		graphics.setColor(0xffffff);
		drawScene(8);
		sleepFor(0x1f4);
	}

	public void playEscapeOne() {
		if (animStep < 8) {
			animStep++;
			// animStep is advanced before the switch, so the first call plays step 1. After step
			// 8 the method does nothing until animStep equals 10; that value frees the failure
			// images and returns to state 1.
			switch (animStep) {
			case 1:
				if (meteorImage == null) {
					meteorImage = loadImage("/img4/meteo1.png");
				}

				// The meteor cluster moves along the line y = 320 - x. Here x takes 220, 180 and
				// 140, and in step 2 it takes 120, 80 and 40, so the lead meteor runs from (220,
				// 100) to (40, 280). The other six keep fixed offsets from the lead.
				for (int px = 220; px > 120; px -= 40) {
					drawFrame();
					graphics.drawImage(meteorImage, px, 320 - px,
							Graphics.HCENTER | Graphics.VCENTER);
					graphics.drawImage(meteorImage, px - 10, 320 - px,
							Graphics.HCENTER | Graphics.VCENTER);
					graphics.drawImage(meteorImage, px + 15, 320 - px + 5,
							Graphics.HCENTER | Graphics.VCENTER);
					graphics.drawImage(meteorImage, px - 20, 320 - px + 20,
							Graphics.HCENTER | Graphics.VCENTER);
					graphics.drawImage(meteorImage, px + 27, 320 - px - 20,
							Graphics.HCENTER | Graphics.VCENTER);
					graphics.drawImage(meteorImage, px - 23, 320 - px - 15,
							Graphics.HCENTER | Graphics.VCENTER);
					graphics.drawImage(meteorImage, px + 35, 320 - px + 40,
							Graphics.HCENTER | Graphics.VCENTER);
				}
				break;
			case 2:
				for (int px = 120; px > 20; px -= 40) {
					drawFrame();
					graphics.drawImage(meteorImage, px, 320 - px,
							Graphics.HCENTER | Graphics.VCENTER);
					graphics.drawImage(meteorImage, px - 10, 320 - px,
							Graphics.HCENTER | Graphics.VCENTER);
					graphics.drawImage(meteorImage, px + 15, 320 - px + 5,
							Graphics.HCENTER | Graphics.VCENTER);
					graphics.drawImage(meteorImage, px - 20, 320 - px + 20,
							Graphics.HCENTER | Graphics.VCENTER);
					graphics.drawImage(meteorImage, px + 27, 320 - px - 20,
							Graphics.HCENTER | Graphics.VCENTER);
					graphics.drawImage(meteorImage, px - 23, 320 - px - 15,
							Graphics.HCENTER | Graphics.VCENTER);
					graphics.drawImage(meteorImage, px + 35, 320 - px + 40,
							Graphics.HCENTER | Graphics.VCENTER);
				}
				break;
			case 3: {
				drawFrame();
				int px = 0;
				int py = 0;
				for (byte n = 0; n < 25; n++) {
					// Blasts are scattered with x in 9..232 and y in 49..192.
					px = Math.abs(random.nextInt() % 224) + 4 + 5;
					py = Math.abs(random.nextInt() % 144) + 44 + 5;
					graphics.drawImage(blastFrame2, px, py, Graphics.HCENTER
							| Graphics.VCENTER);
				}
				break;
			}
			case 4:
				imgFailText = loadImage("/img1/txtFail.png");
				graphics.drawImage(imgFailText, 120, 140, Graphics.HCENTER
						| Graphics.VCENTER);
				break;
			case 5:
				frameDelay = 1000;
				if (captainB == null) {
					captainB = loadImage("/img4/captainB.png");
				}
				if (captainH == null) {
					captainH = loadImage("/img4/captainH.png");
				}
				loadScript("escape1");

				graphics.drawImage(imgFailText, 120, 140, Graphics.HCENTER
						| Graphics.VCENTER);
				graphics.drawImage(captainB, 30, 320 - 152, Graphics.HCENTER
						| Graphics.VCENTER);
				graphics.drawImage(captainH, 12, 320 - 156
						+ Math.abs(random.nextInt() % 3), Graphics.HCENTER
						| Graphics.VCENTER);
				fillColorRect(graphics, 0, 0, 180, 240, 160);
				graphics.setColor(0xffffff);
				graphics.drawString(dialogLines[0], 60, 212, Graphics.BOTTOM
						| Graphics.LEFT);
				graphics.drawString(dialogLines[1], 60, 227, Graphics.BOTTOM
						| Graphics.LEFT);
				break;
			case 6:
				graphics.drawImage(imgFailText, 120, 140, Graphics.HCENTER
						| Graphics.VCENTER);
				graphics.drawImage(captainB, 30, 320 - 152, Graphics.HCENTER
						| Graphics.VCENTER);
				graphics.drawImage(captainH, 12, 320 - 156
						+ Math.abs(random.nextInt() % 3), Graphics.HCENTER
						| Graphics.VCENTER);
				fillColorRect(graphics, 0, 0, 180, 240, 160);
				graphics.setColor(0xffffff);
				graphics.drawString(dialogLines[2], 60, 212, Graphics.BOTTOM
						| Graphics.LEFT);
				graphics.setColor(0xff0000);
				graphics.drawString(dialogLines[3], 60, 227, Graphics.BOTTOM
						| Graphics.LEFT);
				break;
			case 7:
				frameDelay = 100;
				// Clears the first 10 entries of pieceDir and pieceTargets and the first 20 of
				// dialogLines, so those arrays need at least that length.
				for (byte idx = 0; idx < 10; idx++) {
					pieceDir[idx] = 0;
					pieceTargets[idx][0] = 0;
					pieceTargets[idx][1] = 0;
					dialogLines[idx] = null;
					dialogLines[idx + 10] = null;
				}
				eventPending = false;
				cleared = true;
				freezeTurns = 0;
				lives--;
				// Failing costs 300 points, floored at 0: 1000 becomes 700, and 250 becomes 0.
				score = score > 300 ? score - 300 : 0;
				bonusActive = false;
				bonusShown = false;
				// On the last life the level is not advanced. Otherwise level is still incremented
				// even though the scene shows failure, and the loop is stopped through
				// loadOrSaveRecord(false).
				if (lives < 0) {
					imgFailText = null;
					animStep = 0;
					nextState = 44;
					break;
				}
				sharedImage2 = loadImage("/img4/txtNext.png");
				bestScore = score > bestScore ? score : bestScore;
				level++;
				loadOrSaveRecord(false);
				break;
			case 8:
				graphics.drawImage(sharedImage2, 5, 320 - 10, Graphics.BOTTOM
						| Graphics.LEFT);
				break;
			default:
				break;
			}
		} else if (animStep == 10) {
			imgFailText = null;
			sharedImage2 = null;
			System.gc();
			animStep = 0;
			nextState = 1;
		}
	}

	public void playEscapeTwo() {
		// Uses the same step layout as playEscapeOne, one step shorter. After step 7 nothing happens
		// until animStep equals 10.
		if (animStep < 7) {
			animStep++;
			switch (animStep) {
			case 1: {
				drawFrame();
				int px = 0;
				int py = 0;
				for (byte n = 0; n < 15; n++) {
					px = Math.abs(random.nextInt() % 224) + 4 + 5;
					py = Math.abs(random.nextInt() % 144) + 44 + 5;
					graphics.drawImage(blastFrame2, px, py, Graphics.HCENTER
							| Graphics.VCENTER);
				}
				break;
			}
			case 2:
				drawFrame();
				for (byte n = 0; n < 15; n++) {
					// This step scatters over a wider area: x in 4..235, y in 44..275.
					int px = Math.abs(random.nextInt() % 232) + 4;
					int py = Math.abs(random.nextInt() % 232) + 44;
					graphics.drawImage(blastFrame2, px, py, Graphics.HCENTER
							| Graphics.VCENTER);
				}
				break;
			case 3:
				imgFailText = loadImage("/img1/txtFail.png");
				graphics.drawImage(imgFailText, 120, 140, Graphics.HCENTER
						| Graphics.VCENTER);
				break;
			case 4:
				frameDelay = 1000;
				if (captainB == null) {
					captainB = loadImage("/img4/captainB.png");
				}
				if (captainH == null) {
					captainH = loadImage("/img4/captainH.png");
				}
				loadScript("escape2");

				graphics.drawImage(imgFailText, 120, 140, Graphics.HCENTER
						| Graphics.VCENTER);
				graphics.drawImage(captainB, 30, 320 - 152, Graphics.HCENTER
						| Graphics.VCENTER);
				graphics.drawImage(captainH, 12, 320 - 156
						+ Math.abs(random.nextInt() % 3), Graphics.HCENTER
						| Graphics.VCENTER);
				fillColorRect(graphics, 0, 0, 180, 240, 160);
				graphics.setColor(0xffffff);
				graphics.drawString(dialogLines[0], 60, 212, Graphics.BOTTOM
						| Graphics.LEFT);
				graphics.drawString(dialogLines[1], 60, 227, Graphics.BOTTOM
						| Graphics.LEFT);
				break;
			case 5:
				graphics.drawImage(imgFailText, 120, 140, Graphics.HCENTER
						| Graphics.VCENTER);
				graphics.drawImage(captainB, 30, 320 - 152, Graphics.HCENTER
						| Graphics.VCENTER);
				graphics.drawImage(captainH, 12, 320 - 156
						+ Math.abs(random.nextInt() % 3), Graphics.HCENTER
						| Graphics.VCENTER);
				fillColorRect(graphics, 0, 0, 180, 240, 160);
				graphics.setColor(0xffffff);
				graphics.drawString(dialogLines[2], 60, 212, Graphics.BOTTOM
						| Graphics.LEFT);
				graphics.setColor(0xff0000);
				graphics.drawString(dialogLines[3], 60, 227, Graphics.BOTTOM
						| Graphics.LEFT);
				break;
			case 6:
				frameDelay = 100;
				for (byte idx = 0; idx < 10; idx++) {
					pieceDir[idx] = 0;
					pieceTargets[idx][0] = 0;
					pieceTargets[idx][1] = 0;
					dialogLines[idx] = null;
					dialogLines[idx + 10] = null;
				}
				eventPending = false;
				cleared = true;
				freezeTurns = 0;
				score = score > 300 ? score - 300 : 0;
				lives--;
				bonusActive = false;
				bonusShown = false;
				if (lives < 0) {
					imgFailText = null;
					animStep = 0;
					nextState = 44;
					break;
				}
				sharedImage2 = loadImage("/img4/txtNext.png");
				bestScore = score > bestScore ? score : bestScore;
				level++;
				loadOrSaveRecord(false);
				break;
			case 7:
				graphics.drawImage(sharedImage2, 5, 320 - 10, Graphics.BOTTOM
						| Graphics.LEFT);
				break;
			default:
				break;
			}
		} else if (animStep == 10) {
			imgFailText = null;
			sharedImage2 = null;
			System.gc();
			animStep = 0;
			nextState = 1;
		}
	}

	public void rotateDirection() {
		// The arrow image is loaded on every call and released again once drawn.
		turnArrowImage = loadImage("/img3/turnArr.png");

		// Rotates facing one step clockwise through the eight neighbour offsets of a row of 11
		// cells: -12, -11, -10, 1, 12, 11, 10, -1, then back to -12. Any other value, such as 0,
		// is left unchanged.
		switch (facing) {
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
		drawFrame();
		graphics.drawImage(turnArrowImage, cursorX, cursorY, Graphics.HCENTER
				| Graphics.VCENTER);
		computeCandidates();
		turnArrowImage = null;
		needsRedraw = true;
		nextState = 2;
	}
}
