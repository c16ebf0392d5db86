import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MainCanvas extends FullCanvas implements Runnable {
	final short baseX2;
	private short baseX;
	private short baseY;
	private short hintX;
	private short scrollY;
	private short animFrame;
	private byte auxState;
	private byte[] cellKind;
	byte lives;
	private byte blinkTick;
	private byte continueCount;
	private byte animStep;
	byte level;
	byte bonusMode;
	byte bonusType;
	private byte battleMode;
	private byte nextState;
	private byte playerState;
	private byte menuIndex;
	private byte blinkCounter;
	private byte cellIndex;
	private byte facing;
	private byte maxRange;
	private byte ammoTimer;
	private byte phase;
	private byte[] deltaCols;
	private byte[] colData;
	private byte[][] cellGrid;
	private byte pendingValue;
	private byte actionType;
	private byte animStep2;
	private byte ability;
	private short hitTimer;
	private byte drawMode;
	byte[] slotHealth;
	private boolean needsRedraw;
	private boolean dialogPending;
	private boolean autoMove;
	private boolean cleared;
	private boolean paused;
	private boolean allSunk;
	private boolean attackHit;
	private boolean finished;
	private boolean confirming;
	private boolean counterAttack;
	private boolean attackReady;
	private boolean eventPending;
	private boolean gameOver;
	int score;
	int bestScore;
	private int frameDelay;
	private Graphics graphics;
	private Image imgBackdrop;
	private Image imgBoard;
	private Image imgMenuStart;
	private Image imgMenuQuit;
	private Image collisionMask;
	private Image focus;
	private Image downFrameB;
	private Image diagFrameB;
	private Image diagFrame2B;
	private Image backImage;
	private Image frameImage;
	private Image leftFrameB;
	private Image hitFrameA;
	private Image backgroundImage2;
	private Image backgroundImg;
	private Image imgHud;
	private Image backgroundImage;
	private Image idleFrameA;
	private Image imgBridge;
	private Image imgCave;
	private Image enemy1Right;
	private Image enemy1Left;
	private Image enemy1Down;
	private Image enemy1Up;
	private Image enemy1LeftDown;
	private Image enemy1RightUp;
	private Image enemy1RightDown;
	private Image enemy1LeftUp;
	private Image blueP1Sprite;
	private Image blueM1Sprite;
	private Image blueP11Sprite;
	private Image blueM11Sprite;
	private Image blueP9Sprite;
	private Image blueM10Sprite;
	private Image blueP12Sprite;
	private Image blueM12Sprite;
	private Image enemy3Right;
	private Image enemy3Left;
	private Image enemy3Up;
	private Image enemy3Down;
	private Image enemy3LeftUp;
	private Image enemy3LeftDown;
	private Image enemy3RightUp;
	private Image enemy3RightDown;
	private Image enemy4Right;
	private Image enemy4Left;
	private Image enemy4Up;
	private Image enemy4Down;
	private Image enemy4LeftUp;
	private Image enemy4LeftDown;
	private Image enemy4RightUp;
	private Image enemy4RightDown;
	private Image enemy5Right;
	private Image arrowLeftDown;
	private Image arrowDown;
	private Image arrowUp;
	private Image enemy5RightUp;
	private Image arrowLeft;
	private Image arrowRight;
	private Image imgScroll;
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
	private Image hitFrameB;
	private Image imgEffect;
	private Image imgPanel;
	private Image imgWhirl;
	private Image imgFire;
	private Image imgWater;
	private Image imgArrow;
	private Image imgWind;
	private Image imgLeaf;
	private Image imgMenuIcon;
	private Image imgHeroRight;
	private Image imgCloud;
	private Image imgRain;
	private Image bannerImage;
	private Image bgImgB;
	private Image arrowLeftUp;
	private Image enemy5Up;
	private Image enemy5Left;
	private Image enemy5LeftDown;
	private Image arrowRightUp;
	private Image arrowRightDown;
	private Image imgOrb;
	private Image captainB;
	private Image captainH;
	private Image imgLadle;
	private Image imgSlot2;
	private Image wallTileImage;
	private Image emptyTileImage;
	private Image imgGround;
	private Image blastFrame2;
	private Image blastFrame3;
	private Image dust1;
	private Image dust2;
	private Image dust3;
	private Image[] effectFrames;
	private Image turnArrowImage;
	private Image buttonNoOn;
	private Image imgOverlay;
	private Image imgGlyph;
	private Image imgRiver;
	private Image imgBeam;
	private Image shotTarget;
	private Image hintSprite;
	private Image ghostSprite;
	private Image imgFailText;
	private Image imgBlank;
	private Image imgRune;
	private Image bombImage;
	private Image imgTray;
	private Image imgHill;
	private Image imgShadow;
	private Image imgBowl;
	private Image imgSlot1;
	private Image explosionImage;
	private Image imgTotem;
	private Image hitMarkerSprite;
	private Image bigHoll1;
	private Image bigHoll2;
	private Image bigHoll3;
	private Image captainPanelA;
	private Image captainPanelB;
	private Image imgLayer;
	private String titleText;
	private String line2;
	private String[] dialogLines;
	private Random random;
	Image meteorImage;
	byte savedSubMode;
	int pendingIndex;
	int stageTimer;

	/**
	 * Drops the stage images and calls System.gc() twice, once midway and once at the end. The
	 * captain, meteor, board and menu images are not released here. This call also resets
	 * counterAttack and attackReady.
	 */
	public void clearImages() {
		imgBackdrop = null;
		enemy1Right = null;
		blueP1Sprite = null;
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
		imgFire = null;
		imgWater = null;
		imgWind = null;
		imgArrow = null;
		imgMenuIcon = null;
		imgHeroRight = null;
		imgCloud = null;
		imgLeaf = null;
		imgRain = null;
		blueM1Sprite = null;
		blueM11Sprite = null;
		blueP11Sprite = null;
		blueM10Sprite = null;
		blueP12Sprite = null;
		blueM12Sprite = null;
		blueP9Sprite = null;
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
		bannerImage = null;
		bgImgB = null;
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
		imgScroll = null;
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
		imgEffect = null;
		imgPanel = null;
		imgWhirl = null;
		hitFrameB = null;
		collisionMask = null;
		focus = null;
		downFrameB = null;
		diagFrameB = null;
		diagFrame2B = null;
		backImage = null;
		frameImage = null;
		leftFrameB = null;
		hitFrameA = null;
		backgroundImage2 = null;
		imgHud = null;
		backgroundImg = null;
		backgroundImage = null;
		idleFrameA = null;
		imgBridge = null;
		imgCave = null;
		imgGround = null;
		blastFrame2 = null;
		blastFrame3 = null;
		dust1 = null;
		dust2 = null;
		dust3 = null;
		imgTray = null;
		// effectFrames must hold at least 10 entries.
		for (byte idx = 0; idx < 10; idx++) {
			effectFrames[idx] = null;
		}
		imgLadle = null;
		imgSlot2 = null;
		wallTileImage = null;
		emptyTileImage = null;
		imgTotem = null;
		hitMarkerSprite = null;
		shotTarget = null;
		hintSprite = null;
		ghostSprite = null;
		imgBlank = null;
		imgRune = null;
		imgOrb = null;
		imgGlyph = null;
		imgRiver = null;
		imgBeam = null;
		counterAttack = false;
		attackReady = false;
		System.gc();
	}

	/** Runs one step of the game state machine selected by nextState. */
	public void stepState() {
		switch (nextState) {
		case 0:
			loadStepAssets();
			break;
		case 1:
			// With 11 cells per row, as the border test in state 26 uses, 60 is row 5, column 5.
			// The 120 tested in state 4 is the last cell.
			cellIndex = 60;
			facing = 11;
			collisionMask = focus;
			animFrame = 0;
			resetLevel();
			// Range is 2 through level 10 and 3 from level 11 on.
			maxRange = level < 11 ? (byte) 2 : (byte) 3;
			dialogPending = true;
			autoMove = true;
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
			needsRedraw = true;
			drawFrame();
			// On levels 17 and 37, once animFrame reaches 10 the stage ends in the meteor sequence
			// (17) or the escape sequence (37).
			if (animFrame >= 10 && (level == 17 || level == 37)) {
				nextState = (level == 17) ? (byte) 51 : (byte) 52;
			}
			break;
		case 4:
			if (animStep < 4) {
				playAnimation();
				break;
			}
			animStep = 0;
			// Setting ammoTimer to 6 right after the decrement keeps a later pass from charging
			// slotHealth[4] again.
			if (ammoTimer == 4) {
				slotHealth[4]--;
				ammoTimer = 6;
			}
			if ((level == 27 || level == 17 || level == 37)
					&& cellIndex == 120) {
				allSunk = true;
				phase = 0;
				nextState = 26;
			} else {
				nextState = 5;
			}
			break;
		case 5: {
			short newCount;
			// animFrame saturates at 99 instead of growing without bound.
			if (animFrame < 99) {
				animFrame = newCount = (short) (animFrame + 1);
			} else {
				newCount = 99;
			}
			animFrame = newCount;
			if (phase > 0 && phase < 3) {
				computeCandidates();
				applyPickup();
				phase++;
				nextState = 2;
			} else if (phase == 3) {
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
			drawTargets();
			if (level < 6) {
				drawSmallPieces();
			}
			nextState = 7;
			break;
		case 7:
			drawMenu();
			processTurn();
			if (gameOver) {
				nextState = 49;
				break;
			}
			nextState = (bonusType == 1 && actionType != 0 && !attackHit) ? (byte) 27
					: (byte) 47;
			break;
		case 8:
			// Six blink frames run, then the board is redrawn from state 2.
			if (blinkTick < 6) {
				needsRedraw = false;
				blinkStep();
				blinkTick++;
			} else {
				cleared = true;
				blinkTick = 0;
				computeCandidates();
				nextState = 2;
			}
			break;
		case 9:
			waitInput();
			break;
		case 10:
			drawFrame();
			moveTurn();
			needsRedraw = true;
			break;
		case 11:
			if (animStep2 < 4) {
				finished = false;
				paintPlayers();
			} else {
				finished = true;
				animStep2 = 0;
				nextState = 12;
			}
			break;
		case 12:
			finishClear();
			drawFrame();
			if (allSunk) {
				counterAttack = false;
				attackReady = false;
				savedSubMode = 12;
				startLevel();
			} else {
				nextState = 5;
			}
			break;
		case 13:
			drawMainMenu();
			break;
		case 20:
			stepScene();
			break;
		case 21:
			drawStageInfo();
			break;
		case 22:
			if (continueCount < 2) {
				scrollDialog();
			}
			break;
		case 23:
			loadStageImages(0);
			nextState = 20;
			break;
		case 24:
			releaseImages2(0);
			nextState = 2;
			break;
		case 25:
			// Eight banner frames run first. After that, a pending event returns to play;
			// otherwise the same level routing as state 1 runs.
			if (blinkCounter < 8) {
				animateBanner();
				blinkCounter++;
				break;
			}
			blinkCounter = 0;
			if (eventPending) {
				imgOverlay = null;
				eventPending = false;
				autoMove = true;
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
			if (allSunk) {
				counterAttack = false;
				attackReady = false;
				if (cleared) {
					savedSubMode = 26;
					startLevel();
					break;
				}
				lives--;
				if (lives < 0) {
					nextState = 44;
					break;
				}
				savedSubMode = 26;
				startLevel();
				break;
			}
			if (cleared) {
				computeCandidates();
				if (attackHit) {
					needsRedraw = false;
					pendingValue = 0;
					nextState = 13;
					break;
				}
				if (counterAttack) {
					nextState = 2;
					break;
				}
				// This is about a one-in-three chance. The remainder lies in -99..99, so its
				// absolute value is 0..99, and 33 of those hundred values pass. The cell tests
				// keep the counter-attack off the outer ring of an 11-wide grid: above 10 skips
				// the first row, below 110 skips the last row, and the two modulo tests skip the
				// first and last column.
				if (Math.abs(random.nextInt() % 100) < 33 && cellIndex > 10
						&& cellIndex < 110 && cellIndex % 11 != 10
						&& cellIndex % 11 != 0) {
					counterAttack = true;
				}
				nextState = counterAttack ? (byte) 42 : (byte) 2;
				break;
			}
			// The stage was neither cleared nor ended, so a life is lost. Unless that was the last
			// life, the turn restarts through the blink state.
			lives--;
			if (lives < 0) {
				counterAttack = false;
				attackReady = false;
				nextState = 44;
				break;
			}
			restartTurn();
			autoMove = true;
			dialogPending = true;
			blinkTick = 0;
			nextState = 8;
			break;
		case 27:
			frameDelay = 300;
			// Frame counts depend on the action type: types 1 to 3 run 2 frames, 5 to 8 run 3, and
			// type 4 runs 4, all at delay 300. Afterwards both counters reset and frameDelay drops
			// to 50.
			if (actionType > 0 && actionType < 4 && animStep2 < 2) {
				drawShotEffect();
				animStep2++;
				break;
			}
			if (actionType >= 5 && actionType <= 8 && animStep2 < 3) {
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
				animStep2++;
				break;
			}
			if (actionType == 4 && animStep2 < 4) {
				drawBombEffect();
				animStep2++;
				break;
			}
			animStep2 = 0;
			actionType = 0;
			finishAction();
			frameDelay = 50;
			break;
		case 28:
			drawGameMenu();
			break;
		case 29:
			drawOptions();
			break;
		case 30:
			dialogPending = true;
			showMenu();
			drawMenuButtons();
			battleMode = 1;
			break;
		case 31:
			if (animStep2 <= 7) {
				// (level - 1) / 10 groups levels by tens: levels 1 to 10 give 0, 11 to 20 give 1,
				// and so on.
				drawCaptainIntro((level - 1) / 10);
				break;
			}
			if (bonusMode == 1 && collisionMask != null) {
				drawCaptainBonus();
			}
			// The intro's images and title are dropped before level setup so that System.gc() can
			// reclaim them.
			turnArrowImage = null;
			buttonNoOn = null;
			captainPanelA = null;
			captainPanelB = null;
			titleText = null;
			System.gc();
			animStep2 = 0;
			frameDelay = 100;
			nextState = 1;
			break;
		case 32:
			if (animStep2 < 8) {
				drawPlanetIntro();
				break;
			}
			loadStage(level);
			animStep2 = 0;
			frameDelay = 100;
			nextState = 45;
			break;
		case 33:
			if (animStep2 <= 7) {
				drawStageMap((level - 1) / 10);
				break;
			}
			animStep2 = 0;
			frameDelay = 1200;
			nextState = 34;
			break;
		case 34:
			// Levels up to 41 get up to 10 intro steps and then the captain intro (31). Level 51
			// gets up to 28 steps and then the ending (43).
			if (animStep2 < 10 && level <= 41) {
				drawStageIntro();
				break;
			}
			if (animStep2 < 28 && level == 51) {
				drawFinalIntro();
				break;
			}
			clearScreen();
			animStep2 = 0;
			nextState = level <= 41 ? (byte) 31 : (byte) 43;
			break;
		case 35:
			selectItem(confirming);
			break;
		case 36:
			drawItemBox();
			break;
		case 37:
			drawResultMessage();
			break;
		case 38:
			playFlashAnimation();
			break;
		case 39:
			if (animStep2 < 5) {
				finished = false;
				playBlastAnimation();
				break;
			}
			finished = true;
			// Each finished item animation uses up one charge of its slot: slot 2 here, slot 3 in
			// state 40 and slot 5 in state 41. ammoTimer is set to 6, the same value state 4 sets
			// after its own charge.
			slotHealth[2]--;
			ammoTimer = 6;
			animStep2 = 0;
			nextState = allSunk ? (byte) 26 : (byte) 5;
			break;
		case 40:
			if (animStep2 < 5) {
				finished = false;
				playIceAnimation();
				break;
			}
			finished = true;
			slotHealth[3]--;
			ammoTimer = 6;
			animStep2 = 0;
			nextState = allSunk ? (byte) 26 : (byte) 5;
			break;
		case 41:
			if (animStep2 < 5) {
				finished = false;
				playBombAnimation();
				break;
			}
			finished = true;
			slotHealth[5]--;
			bombImage = null;
			ammoTimer = 6;
			animStep2 = 0;
			nextState = 2;
			break;
		case 42:
			playIntroAnimation();
			break;
		case 43:
			drawEnding();
			break;
		case 44:
			drawGameOver();
			break;
		case 45:
			drawStageStart();
			break;
		case 46:
			drawTurnArrow();
			break;
		case 47:
			finishAction();
			break;
		case 48:
			// Shows two captain frames at delay 1000, then moves to the stage start at delay 500.
			if (animStep2 < 2) {
				frameDelay = 1000;
				drawCaptains();
				animStep2++;
				break;
			}
			clearScreen();
			animStep2 = 0;
			frameDelay = 500;
			nextState = 45;
			break;
		case 49:
			if (!attackHit && actionType == 0) {
				checkTargets();
				break;
			}
			if (attackHit && actionType >= 6 && actionType <= 8) {
				finishAction();
				break;
			}
			nextState = (bonusType == 1 && actionType != 0 && !attackHit) ? (byte) 27
					: (byte) 47;
			break;
		case 50:
			drawRanking();
			break;
		case 51:
			drawMeteor();
			break;
		case 52:
			drawEscape();
			break;
		default:
			break;
		}
	}

	public void drawCaptains() {
		loadStepAssets2();
		switch (animStep2) {
		case 0:
			frameDelay = 1000;
			loadScript("event" + level);
			// The event script must supply at least four lines: two for step 0 and two for step 1.
			titleText = dialogLines[0];
			line2 = dialogLines[1];
			// Both captain images load only when null, so they persist across calls and the
			// failure scenes reuse them. clearImages does not release them.
			if (captainB == null) {
				captainB = loadImage("/img4/captainB.png");
			}
			if (captainH == null) {
				captainH = loadImage("/img4/captainH.png");
			}
			if (level == 6 || level == 26) {
				drawCaptainPanel();
			}
			playEffect(7);
			break;
		case 1:
			titleText = dialogLines[2];
			line2 = dialogLines[3];
			if (level == 6 || level == 26) {
				drawCaptainPanel();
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

	public void drawMeteor() {
		if (animStep2 < 8) {
			animStep2++;
			// animStep2 is advanced before the switch, so the first call plays step 1. After step
			// 8 the method does nothing until animStep2 equals 10; that value frees the failure
			// images and returns to state 1.
			switch (animStep2) {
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
				drawPanel(graphics, 0, 0, 180, 240, 160);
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
				drawPanel(graphics, 0, 0, 180, 240, 160);
				graphics.setColor(0xffffff);
				graphics.drawString(dialogLines[2], 60, 212, Graphics.BOTTOM
						| Graphics.LEFT);
				graphics.setColor(0xff0000);
				graphics.drawString(dialogLines[3], 60, 227, Graphics.BOTTOM
						| Graphics.LEFT);
				break;
			case 7:
				frameDelay = 100;
				// Clears the first 10 entries of cellKind and cellGrid and the first 20 of
				// dialogLines, so those arrays need at least that length.
				for (byte idx = 0; idx < 10; idx++) {
					cellKind[idx] = 0;
					cellGrid[idx][0] = 0;
					cellGrid[idx][1] = 0;
					dialogLines[idx] = null;
					dialogLines[idx + 10] = null;
				}
				gameOver = false;
				cleared = true;
				phase = 0;
				lives--;
				// Failing costs 300 points, floored at 0: 1000 becomes 700, and 250 becomes 0.
				score = score > 300 ? score - 300 : 0;
				counterAttack = false;
				attackReady = false;
				// On the last life the level is not advanced. Otherwise level is still incremented
				// even though the scene shows failure, and the loop is stopped through
				// setLoopRunning(false).
				if (lives < 0) {
					imgFailText = null;
					animStep2 = 0;
					nextState = 44;
					break;
				}
				buttonNoOn = loadImage("/img4/txtNext.png");
				bestScore = score > bestScore ? score : bestScore;
				level++;
				setLoopRunning(false);
				break;
			case 8:
				graphics.drawImage(buttonNoOn, 5, 320 - 10, Graphics.BOTTOM
						| Graphics.LEFT);
				break;
			default:
				break;
			}
		} else if (animStep2 == 10) {
			imgFailText = null;
			buttonNoOn = null;
			System.gc();
			animStep2 = 0;
			nextState = 1;
		}
	}

	public void drawEscape() {
		// Uses the same step layout as drawMeteor, one step shorter. After step 7 nothing happens
		// until animStep2 equals 10.
		if (animStep2 < 7) {
			animStep2++;
			switch (animStep2) {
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
				drawPanel(graphics, 0, 0, 180, 240, 160);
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
				drawPanel(graphics, 0, 0, 180, 240, 160);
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
					cellKind[idx] = 0;
					cellGrid[idx][0] = 0;
					cellGrid[idx][1] = 0;
					dialogLines[idx] = null;
					dialogLines[idx + 10] = null;
				}
				gameOver = false;
				cleared = true;
				phase = 0;
				score = score > 300 ? score - 300 : 0;
				lives--;
				counterAttack = false;
				attackReady = false;
				if (lives < 0) {
					imgFailText = null;
					animStep2 = 0;
					nextState = 44;
					break;
				}
				buttonNoOn = loadImage("/img4/txtNext.png");
				bestScore = score > bestScore ? score : bestScore;
				level++;
				setLoopRunning(false);
				break;
			case 7:
				graphics.drawImage(buttonNoOn, 5, 320 - 10, Graphics.BOTTOM
						| Graphics.LEFT);
				break;
			default:
				break;
			}
		} else if (animStep2 == 10) {
			imgFailText = null;
			buttonNoOn = null;
			System.gc();
			animStep2 = 0;
			nextState = 1;
		}
	}

	public void drawTurnArrow() {
		// The arrow image is loaded on every call and released again once drawn.
		turnArrowImage = loadImage("/img3/turnArr.png");

		// Rotates facing one step clockwise through the eight neighbour offsets of a row of 11
		// cells: -12, -11, -10, 1, 12, 11, 10, -1, then back to -12. Any other value, such as 0,
		// is left unchanged.
		switch (facing) {
		case -12:
			facing = (byte) -11;
			break;
		case -11:
			facing = (byte) -10;
			break;
		case -10:
			facing = (byte) 1;
			break;
		case -1:
			facing = (byte) -12;
			break;
		case 1:
			facing = (byte) 12;
			break;
		case 10:
			facing = (byte) -1;
			break;
		case 11:
			facing = (byte) 10;
			break;
		case 12:
			facing = (byte) 11;
			break;
		default:
			break;
		}
		drawFrame();
		graphics.drawImage(turnArrowImage, baseX, baseY, Graphics.HCENTER
				| Graphics.VCENTER);
		computeCandidates();
		turnArrowImage = null;
		dialogPending = true;
		nextState = 2;
	}

}
