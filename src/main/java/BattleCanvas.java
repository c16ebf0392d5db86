import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

// Game canvas: holds the game's state and images and draws the splash, title and menu screens.
class BattleCanvas extends FullCanvas implements Runnable {
	private Thread gameThread;
	final short screenWidth;
	final short screenHeight;
	final short centerX;
	final short centerY;
	final short baseX2;
	final short tileSize;
	private short markerOffsetX;
	private short markerOffsetY;
	
	int cellSize;
	private short baseX;
	private short baseY;
	private short[] targetXs;
	private short[] targetYs;
	private short markerX;
	private short markerY;
	private short hintX;
	private short hintY;
	private short scrollY;
	private short endX;
	private short endY;
	private short animFrame;
	
	private byte turnIndex;
	private byte[] cellKind;
	private byte[] shipCells;
	private byte[] shipStates;
	private byte colSide;
	private byte rowSide;
	byte lives;
	private byte blinkTick;
	private byte menuState;
	private byte continueCount;
	private byte animStep;
	private byte menuSelection;
	byte initialized;
	byte level;
	byte bonusMode;
	byte turnFlag;
	byte bonusType;
	private byte cursorIndex;
	private byte battleMode;
	private byte nextState;
	private byte playerState;
	private byte menuIndex;
	private byte blinkCounter;
	private byte cellIndex;
	private byte facing;
	private byte maxRange;
	private byte targetCell;
	private byte hintType;
	private byte ammoTimer;
	private byte phase;
	private byte stepX;
	private byte stepY;
	private byte[] deltaCols;
	private byte[] colData;
	private byte[][] cellGrid;
	private byte shotCount;
	private byte shipCount;
	private byte lossThreshold;
	private byte actionType;
	private byte animStep2;
	private byte[][] candidates;
	private byte lastHit;
	private byte ability;
	
	private short dxA;
	private short dxB;
	private short dyA;
	private short cursorX;
	
	private byte drawMode;
	private byte hitCount;
	byte[] ammoStock;
	public byte[] board;
	private boolean pressed;
	private boolean dialogPending;
	private boolean autoMove;
	private boolean cleared;
	private boolean paused;
	private boolean allSunk;
	private boolean attackHit;
	private boolean blinkOn;
	private boolean finished;
	private boolean isLoaded;
	private boolean counterAttack;
	private boolean attackReady;
	private boolean tempBlocked;
	private boolean eventPending;
	private boolean gameOver;
	int score;
	int nextLifeScore;
	int bestScore;
	private int frameDelay;
	private Image canvasImage;
	private Graphics graphics;
	private Graphics buffer;
	private Image bufferImage;
	private Image background;
	private Image imgBackdrop;
	private Image splashImage;
	private Image introImage;
	private Image newGameText;
	private Image loadGameText;
	private Image helpBackground;
	private Image configText;
	private Image imgBoard;
	private Image exitText;
	private Image imgMenuStart;
	private Image imgMenuQuit;
	private Image posterImage;
	private Image deskImage;
	private Image applyButton;
	private Image collisionMask;
	private Image hitFrameB;
	private Image downFrameB;
	private Image imgMenuCursorRight;
	private Image diagFrameB;
	private Image diagFrame2B;
	private Image backImage;
	private Image frameImage;
	private Image leftFrameB;
	private Image hitFrameA;
	private Image backgroundImage2;
	private Image imgHud;
	private Image backgroundImg;
	private Image backgroundImage;
	private Image idleFrameA;
	private Image imgBridge;
	private Image imgCave;
	private Image imgSea;
	private Image enemy1Left;
	private Image enemy1Down;
	private Image enemy1Up;
	private Image enemy1LeftDown;
	private Image enemy1RightUp;
	private Image drawTurnArrow;
	private Image enemy1LeftUp;
	private Image blueP1Sprite;
	private Image blueM1Sprite;
	private Image blueP11Sprite;
	private Image blueM11Sprite;
	private Image imgBlueA;
	private Image blueM10Sprite;
	private Image imgBlueB;
	private Image blueM12Sprite;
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
	private Image imgFire;
	private Image imgWater;
	private Image imgArrow;
	private Image imgWind;
	private Image imgLeaf;
	private Image imgMenuIcon;
	private Image imgHeroRight;
	private Image imgCloud;
	private Image imgRain;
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
	private Image dustMarker;
	private Image imgHill;
	private Image imgRiver;
	private Image extraSprite;
	private Image blastFrame1;
	private Image blastFrame2;
	private Image blastFrame3;
	private Image dust1;
	private Image dust2;
	private Image dust3;
	private Image[] pieceImages;
	private Image buttonYesOn;
	private Image buttonNoOn;
	private Image buttonYesOff;
	private Image imgOverlay;
	private Image pauseImg;
	private Image imgRune;
	private Image imgOrb;
	private Image imgGlyph;
	private Image imgTotem;
	private Image hitMarkerSprite;
	private Image shotTarget;
	private Image imgClearText;
	private Image imgFailText;
	private Image hintSprite;
	private Image itemBoxImage;
	private Image ghostSprite;
	private Image bombImage;
	private Image imgTray;
	private Image imgLadle;
	private Image[] itemImages;
	private Image hudImage2;
	private Image bannerImage;
	private Image explosionImage;
	private Image imgBlank;
	private Image imgBowl;
	private Image holeImgA;
	private Image wallTileImage;
	private Image bigHoll1;
	private Image bigHoll2;
	private Image bigHoll3;
	private Image imgSlot1;
	private Image bgImgB;
	private Image bigPlanetImage;
	private Image holeImgB;
	private Image gemImage;
	private Image imgBossAlt;
	private Image imgPlanetRing;
	Image aboutImage;
	Image imgMeteor;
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
	int pendingIndex;
	int drawMeteor;
	boolean stopped;
	long startTime;
	boolean blastStep;
	short blinkOffsetX;
	short blinkOffsetY;
	int pendingSound;
	Player[] musicPlayers;
	private String[] dialogLines;
	private Random random;
	private String titleText;
	private String line2;
	private String hintText;
	private String bonusText;
	private String infoText;
	private String helpText;

	public BattleCanvas(seven midlet) {
		this.screenWidth = 240;
		this.screenHeight = 320;
		this.centerX = 120;
		this.centerY = 160;
		this.baseX2 = 4;
		this.tileSize = 44;
		this.markerOffsetX = -5;
		this.markerOffsetY = -45;
		this.cellSize = 21;
		this.targetXs = new short[10];
		this.targetYs = new short[10];
		this.turnIndex = 0;
		this.cellKind = new byte[10];
		this.shipCells = new byte[10];
		this.shipStates = new byte[10];
		this.deltaCols = new byte[10];
		this.colData = new byte[10];
		this.cellGrid = new byte[10][2];
		this.candidates = new byte[2][4];
		this.ammoStock = new byte[6];
		this.board = new byte[121];
		this.pressed = true;
		this.dialogPending = false;
		this.autoMove = true;
		this.cleared = true;
		this.paused = false;
		this.allSunk = false;
		this.attackHit = false;
		this.blinkOn = false;
		this.finished = true;
		this.isLoaded = false;
		this.counterAttack = false;
		this.attackReady = false;
		this.tempBlocked = false;
		this.eventPending = false;
		this.gameOver = false;
		this.frameDelay = 50;
		this.canvasImage = null;
		this.pieceImages = new Image[10];
		this.imgLadle = null;
		this.itemImages = new Image[6];
		this.dialogLines = new String[21];
		this.loader = new GameLoop(this, "seven");
		this.frameCounter = 0;
		this.menuButtonSets = null;
		this.hintFrame = 0;
		this.imgHintBox = null;
		this.imgMeteor = null;
		this.midPlanetImage = null;
		this.savedSubMode = -1;
		this.offsetX = 3;
		this.offsetY = 11;
		this.aboutImage = null;
		this.pendingIndex = 0;
		this.drawMeteor = 0;
		this.stopped = false;
		this.blastStep = false;
		this.blinkOffsetX = 1;
		this.blinkOffsetY = 10;
		this.pendingSound = 99;
		this.musicPlayers = new Player[11];
		this.midlet = midlet;
		// Runs before battleMode is set to 0 and before the thread starts. The defaults branch in
		// setDefaultValues depends on battleMode being 0 at this point.
		this.resetGameState();
		this.battleMode = 0;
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
		this.imgLadle = loadImage("/img4/itemScore1.png");
		this.holeImgA = loadImage("/img1/holl1.png");
		this.wallTileImage = loadImage("/img1/holl2.png");
		imgMeteor = loadImage("/img4/meteo1.png");
		// The thread may already have loaded these through showMenu, so each one is loaded only if
		// still null.
		if (this.loadGameText == null)
			this.loadGameText = loadImage("/img1/txtLoadGame.png");
		if (this.newGameText == null)
			this.newGameText = loadImage("/img1/txtNewGame.png");
		if (this.helpBackground == null)
			this.helpBackground = loadImage("/img1/txtHelp.png");
		if (this.configText == null)
			this.configText = loadImage("/img1/txtConfig.png");
		if (this.exitText == null)
			this.exitText = loadImage("/img1/txtExit.png");
		if (this.imgBoard == null)
			this.imgBoard = loadImage("/img1/txtQuestion.png");
		this.initMenus();
		startTime = System.currentTimeMillis();
	}

	// Draws the w x h region of the image starting at (lf, tf) at position (x, y).
	public void drawImageClipped(Graphics g, int x, int y, Image image, int lf, int tf, int w, int h, int anchor) {
		g.setClip(x, y, w, h);
		g.drawImage(image, x - lf, y - tf, anchor);
		// Resets the clip to the full 240x320 screen rather than to the caller's earlier clip.
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public void resetGameState() {
		this.random = new Random();
		this.random.setSeed(System.currentTimeMillis());
		this.maxRange = 3;
		this.menuState = 0;
		this.animStep = 0;
		this.actionType = 0;
		this.animStep2 = 0;
		this.ammoTimer = 6;
		this.setLoopRunning(true);
		// initialized starts at 0, so only the first call loads the defaults; setDefaultValues
		// sets it to 1, and later calls keep level, score and lives.
		if (this.initialized != 1) {
			this.setDefaultValues();
			this.setLoopRunning(false);
		}
	}

	public void setDefaultValues() {
		// Mode 7 keeps the current bonusMode, turnFlag and bonusType. The constructor calls this
		// before battleMode is assigned, so it is still 0 and all three become 1.
		if (this.battleMode != 7) {
			this.bonusMode = 1;
			this.turnFlag = 1;
			this.bonusType = 1;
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
	public void runStateStep() {
		switch (this.menuState) {
			case 0:
				// background is an off-screen copy of the screen. Drawing through buffer adds to
				// it, while graphics draws only the current frame.
				this.background = Image.createImage(screenWidth, screenHeight);
				this.buffer = this.background.getGraphics();
				if (this.splashImage == null)
					this.splashImage = loadImage("/img1/i0.png");
				this.fillArea(this.graphics, 16777215, 0, 0, screenWidth, screenHeight);
				if (this.splashImage != null)
					this.graphics.drawImage(this.splashImage, centerX, centerY, 3);

				// Blocks the calling thread for the whole splash.
				this.sleepFor(900);
				this.splashImage = null;
				this.menuState = 21;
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

				this.menuState = 2;
				break;
			case 2:
				if (this.bigPlanetImage == null)
					this.bigPlanetImage = loadImage("/img1/bigPlanet.png");
				// abs of nextInt()%4 lies in 0..3, so the backdrop number is 1..4.
				this.pickBackdrop(Math.abs(this.random.nextInt() % 4) + 1);
				this.fillArea(this.graphics, 0, 0, 0, screenWidth, screenHeight);
				this.graphics.drawImage(this.background, centerX, centerY, 3);
				this.menuState = 3;
				break;
			case 3:
				// frameCounter arrives here at 4, left over from state 21. It steps 4, 14, ... 104
				// with fx = 14..114 and y = 280 - fx, so the planet moves up and right along a
				// diagonal.
				if (this.frameCounter < 120) {
					int fx = this.frameCounter + 10;
					this.graphics.drawImage(this.background, centerX, centerY, 3);
					if (this.bigPlanetImage != null)
						this.graphics.drawImage(this.bigPlanetImage, fx, 280 - fx, 3);

					this.frameCounter += 10;
					if (this.frameCounter > 110) {
						this.frameCounter = 0;
						this.menuState = 4;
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
				for (i = 0; i <= 100; i = (short) (i + 3)) {
					if (i < 80) {
						this.graphics.drawImage(this.background, centerX, centerY, 3);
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

				this.menuState = 5;
				// Safe to drop because the planet is already drawn into background.
				this.bigPlanetImage = null;
				break;
			case 5:
				// All six flashes (white, yellow, backdrop, twice) happen in one call with no
				// delay between them.
				for (i = 0; i < 6; i = (short) (i + 1)) {
					if (i % 3 == 0) {
						this.fillArea(this.graphics, 16777215, 0, 0, screenWidth, screenHeight);
					} else if (i % 3 == 1) {
						this.fillArea(this.graphics, 16777130, 0, 0, screenWidth, screenHeight);
					} else {
						this.fillArea(this.graphics, 0, 0, 0, screenWidth, screenHeight);
						this.graphics.drawImage(this.background, centerX, centerY, 3);
					}
				}

				this.fillArea(this.graphics, 16777215, 0, 0, screenWidth, screenHeight);
				if (this.buttonYesOn == null)
					this.buttonYesOn = loadImage("/img3/title1.png");
				if (this.buttonNoOn == null)
					this.buttonNoOn = loadImage("/img3/title2.png");
				if (this.buttonYesOff == null)
					this.buttonYesOff = loadImage("/img3/title3.png");
				this.menuState = 6;
				break;
			case 6:
				// The sound is queued only on the first frame of the slide.
				if (this.bonusMode == 1 && this.frameCounter == 0)
					this.pendingSound = 8;

				this.fillArea(this.graphics, 0, 0, 0, screenWidth, screenHeight);
				if (this.frameCounter < 8) {
					this.graphics.drawImage(this.background, centerX, centerY, 3);
					// Slides in from the left by 12 px per step: x = 0, 12, ... 84 over 8 steps,
					// then it is committed to the backdrop at x = 90.
					this.graphics.drawImage(this.buttonYesOn, this.frameCounter * 12, 43, 3);
					if (++this.frameCounter >= 8) {
						this.frameCounter = 0;
						this.buffer.drawImage(this.buttonYesOn, 90, 43, 3);
						this.graphics.drawImage(this.background, centerX, centerY, 3);
						this.menuState = 7;
					}
				}
				break;
			case 7:
				this.fillArea(this.graphics, 0, 0, 0, screenWidth, screenHeight);
				if (this.frameCounter < 9) {
					this.graphics.drawImage(this.background, centerX, centerY, 3);
					// Slides in from the right: x = 240 - 12*frameCounter, i.e. 240 down to 144
					// over 9 steps, then committed at x = 140.
					this.graphics.drawImage(this.buttonNoOn, screenWidth - this.frameCounter * 12, 75, 3);
					if (++this.frameCounter >= 9) {
						this.frameCounter = 0;
						this.buffer.drawImage(this.buttonNoOn, 140, 75, 3);
						this.graphics.drawImage(this.background, centerX, centerY, 3);
						this.menuState = 8;
					}
				}
				break;
			case 8:
				this.graphics.drawImage(this.background, centerX, centerY, 3);
				// Both titles now live in background, so the images can go.
				this.buttonYesOn = null;
				this.buttonNoOn = null;
				this.menuState = 9;
				break;
			case 9:
				if (this.frameCounter < 30) {
					// frameCounter takes 0, 9, 18, 27, giving offsets 60, 51, 42, 33. The
					// characters rise over four steps.
					i = (short) (60 - this.frameCounter);
					this.graphics.setColor(0);
					this.graphics.fillRect(0, 0, screenWidth, screenHeight);
					this.graphics.drawImage(this.background, centerX, centerY, 3);
					this.graphics.drawImage(this.captainB, 100, 160 + i, 3);
					this.graphics.drawImage(this.captainH, 82, 158 + i, 3);
					this.graphics.drawImage(this.imgMonsterHead, 180, 155 + i, 3);
					this.graphics.drawImage(this.bigChar5, 76, 190 + i, 3);
					this.graphics.drawImage(this.bigChar0, 163, 190 + i, 3);
					this.graphics.drawImage(this.bigPlayer1, 116, 200 + i, 3);
					this.frameCounter += 9;
					if (this.frameCounter >= 30) {
						this.frameCounter = 0;
						this.menuState = 10;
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
				this.graphics.drawImage(this.background, centerX, centerY, 3);
				this.menuState = 11;
				break;
			case 11:
				this.graphics.drawImage(this.background, centerX, centerY, 3);
				this.menuState = 12;
				break;
			case 12:
				this.graphics.drawImage(this.background, centerX, centerY, 3);
				// title3 shows on every other step, so it blinks as 12 and 13 alternate.
				this.graphics.drawImage(this.buttonYesOff, centerX, 290, 3);
				this.menuState = 13;
				break;
			case 13:
				this.graphics.drawImage(this.background, centerX, centerY, 3);
				this.menuState = 12;
				break;
			case 14:
				this.buttonYesOn = null;
				this.buttonNoOn = null;
				this.buttonYesOff = null;
				this.imgMonsterHead = null;
				// Face 0 is SYSTEM, style 0 is PLAIN, size 8 is SIZE_SMALL.
				this.graphics.setFont(Font.getFont(0, 0, 8));
				// A saved game is loaded only when bonusMode is 1 and collisionMask is non-null.
				if (this.bonusMode == 1 && this.collisionMask != null)
					this.loadSavedGame();

				System.gc();
				// Resetting to 0 means a later return to this sequence starts again from the
				// splash.
				this.menuState = 0;
				this.showMenu();
				this.dialogPending = true;
				this.pressed = true;
				this.battleMode = 1;
				break;
			case 21:
				if (this.introImage == null)
					this.introImage = loadImage("/img1/i1.png");
				this.fillArea(this.graphics, 16777215, 0, 0, screenWidth, screenHeight);
				if (this.introImage != null)
					this.graphics.drawImage(this.introImage, centerX, centerY, 3);

				if (this.frameCounter < 4) {
					this.sleepFor(200);
					if (++this.frameCounter >= 4)
						this.menuState = 1;
				}

				this.sleepFor(400);
				this.introImage = null;
		}

	}

	public void showMenu() {
		this.fillArea(this.graphics, 0, 0, 0, screenWidth, screenHeight);
		this.pickBackdrop(Math.abs(this.random.nextInt() % 4) + 1);
		if (this.bigPlanetImage == null)
			this.bigPlanetImage = loadImage("/img1/bigPlanet.png");

		// x = -27 leaves part of the planet off the left edge of the backdrop.
		this.buffer.drawImage(this.bigPlanetImage, -27, 160, 3);
		this.drawWindow(this.buffer, 0, 1, 128, 103);
		this.releaseImages2(9);
		if (this.imgMenuCursorRight == null)
			this.imgMenuCursorRight = loadImage("/img2/playerA_l.png");
		
		if (this.loadGameText == null)
			this.loadGameText = loadImage("/img1/txtLoadGame.png");
		if (this.newGameText == null)
			this.newGameText = loadImage("/img1/txtNewGame.png");
		if (this.helpBackground == null)
			this.helpBackground = loadImage("/img1/txtHelp.png");
		if (this.configText == null)
			this.configText = loadImage("/img1/txtConfig.png");
		if (this.exitText == null)
			this.exitText = loadImage("/img1/txtExit.png");
		if (this.imgBoard == null)
			this.imgBoard = loadImage("/img1/txtQuestion.png");
		
		this.menuSelection = 0;
		// Picks the rotation row in drawMenuButtons. Level above 1 gives row 0 (exitText in the
		// top slot); otherwise row 1 (loadGameText on top).
		this.menuIndex = this.level > 1 ? (byte) 0 : (byte) 1;
	}

	public void drawMenuButtons() {
		this.graphics.drawImage(this.background, centerX, centerY, 3);
		// Built once from the image fields as they are now. Later reloads or nulling of those
		// fields do not reach the cached array.
		if (this.menuButtonSets == null) {
			// Row k is row 0 rotated left by k, so slot j shows entry (j + k) mod 6 of row 0.
			// menuIndex must be 0..5.
			this.menuButtonSets = new Image[][] { { this.exitText, this.loadGameText, this.newGameText, this.helpBackground, this.configText, this.imgBoard }, { this.loadGameText, this.newGameText, this.helpBackground, this.configText, this.imgBoard, this.exitText }, { this.newGameText, this.helpBackground, this.configText, this.imgBoard, this.exitText, this.loadGameText }, { this.helpBackground, this.configText, this.imgBoard, this.exitText, this.loadGameText, this.newGameText }, { this.configText, this.imgBoard, this.exitText, this.loadGameText, this.newGameText, this.helpBackground }, { this.imgBoard, this.exitText, this.loadGameText, this.newGameText, this.helpBackground, this.configText } };
		}

		// The six slots go from the top centre down and slightly left, with y from 110 to 226.
		int[][] buttonPos = new int[][] { { centerX, 110 }, { 132, 135 }, { 132, centerY }, { 120, 182 }, { 108, 204 }, { 96, 226 } };
		for (int i = 0; i < 6; i++)
			this.graphics.drawImage(this.menuButtonSets[this.menuIndex][i], buttonPos[i][0], buttonPos[i][1], 3);

	}

	public void releaseImages() {
		this.dust1 = null;
		this.dust2 = null;
		this.dust3 = null;
		this.imgSlot1 = null;
		this.bgImgB = null;
		this.releaseImages2(9);
		this.splashImage = null;
		this.introImage = null;
		this.imgBackdrop = null;
		this.imgMonsterHead = null;
		// The references are cleared first so the collection can reclaim them.
		System.gc();
	}

	public void drawTextList() {
		this.graphics.drawImage(this.background, centerX, centerY, 3);
		// Anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) pin these images to the bottom corners, 5
		// px in from each side.
		this.graphics.drawImage(this.buttonYesOn, 5, 310, 36);
		this.graphics.drawImage(this.buttonNoOn, 235, 310, 40);
		this.graphics.setColor(16777215);

		for (int i = 0; i < 6; i++) {
			if (this.menuSelection == 2) {
				this.graphics.drawString(this.dialogLines[i], centerX, 110 + i * 20, 33);
			} else if (this.menuSelection == 3) {
				if (i + 6 < this.pendingIndex)
					this.graphics.drawString(this.dialogLines[i + 6], centerX, 110 + i * 20, 33);
			} else if (i + 12 < this.pendingIndex) {
				this.graphics.drawString(this.dialogLines[i + 12], centerX, 110 + i * 20, 33);
			}
		}

	}
}
