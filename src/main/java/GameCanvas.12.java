import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paints every screen on a 176x220 canvas with a board 11 cells wide. Sprites drawn with 0|2|1
 * (HCENTER|VCENTER) are centred on originX/originY.
 */
class GameCanvas extends Canvas implements Runnable {

	private Thread gameThread;
	private short originX;
	private short originY;
	private short bonusX;
	private short bonusY;
	private byte colZone;
	private byte panStepX;
	private byte animStep;
	private byte animFrame;
	byte stage;
	byte mode;
	private byte menuCursor;
	private byte phase;
	private byte nextState;
	private byte gameMode;
	private byte subState;
	private byte blinkCount;
	private byte cursorCell;
	private byte arrowDirection;
	private byte targetCell;
	private byte itemKind;
	private byte pendingAction;
	private byte step;
	private byte roundIndex;
	byte[] ammo;
	private boolean needsRedraw;
	private boolean autoScroll;
	private boolean flashToggle;
	private boolean paused;
	private boolean cursorVisible;
	private boolean cursorActive;
	private boolean bonusMode;
	int score;
	private int delay2;
	private Graphics graphics;
	private Image background2;
	private Image activeImage;
	private Image imgPlayerAUp;
	private Image defaultImage;
	private Image menuCursorRight;
	private Image imgPlayerARight;
	private Image imgPlayerALeftDown;
	private Image imgPlayerALeftUp;
	private Image backgroundImage;
	private Image imgPlayerARightDown;
	private Image emptyImage;
	private Image auxImageA;
	private Image auxImageB;
	private Image hudPanelImage;
	private Image imgPlayerBDownLeft;
	private Image imgPlayerBRightUp;
	private Image imgPlayerBLeftDown;
	private Image imgPlayerBRightDown;
	private Image enemyRightImage;
	private Image auxImageD;
	private Image overlayImage;
	private Image frameImage;
	private Image hlRight;
	private Image arrowLeftImage;
	private Image arrowDownImage;
	private Image arrowUpImage;
	private Image arrowDownLeftImage;
	private Image arrowUpLeftImage;
	private Image arrowUpRightImage;
	private Image arrowDownRightImage;
	private Image imgFocus;
	private Image backgroundImage2;
	private Image markerImage;
	private Image effectImgF;
	private Image auxImageF;
	private Image targetImage;
	private Image hitEffect;
	private Image blockImage;
	short frameOffsetX;
	short frameOffsetY;
	int animState;

	private Image helpTextImage;

	private String[] textLines; // 帮助文本
	private Image[] helpImages;

	Image aboutImage;
 
	/**
	 * Repaints only when needsRedraw is set and clears it afterwards, so each help page is drawn
	 * once per change. menuCursor values 0..3 share one layout, and 4..9 each have their own.
	 */
	public void drawHelpScreen() {
		if (this.needsRedraw) {
			this.fillColorRect(this.graphics, 0, 0, 0, 176, 220);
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
				this.graphics.drawImage(helpImages[0], 13, 100, 0 | 4
						| 32);
				this.graphics.drawImage(helpImages[1], 13, 145, 0 | 4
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
				this.graphics.drawImage(helpImages[4], 13, 100, 0 | 4
						| 32);
				this.graphics.drawImage(helpImages[5], 13, 145, 0 | 4
						| 32);
				this.graphics.drawImage(auxImageF, 13, 175, 0 | 4 | 32);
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
				this.graphics.drawImage(helpImages[2], 13, 100, 0 | 4
						| 32);
				this.graphics.drawImage(helpImages[3], 13, 145, 0 | 4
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
				this.graphics.setClip(0, 0, 176, 220);
			} else if (menuCursor == 9) {
				if (aboutImage == null)
					aboutImage = loadImage("/img1/about.png"); // 加载游戏信试图片
				// The image is drawn 10 pixels above the top of the screen, so the 70-pixel window
				// at y=62 shows image rows 72..141, the part just below what cursor 8 shows.
				this.graphics.setClip(25, 62, 126, 70);
				if (aboutImage != null) {
					this.graphics.drawImage(aboutImage, 25, -10, 4 | 16);
				}

				this.graphics.setClip(0, 0, 176, 220);
			}
			this.graphics.drawImage(effectImgF, 28, 178, 4 | 16);
			this.graphics.drawImage(backButton, 148, 178, 0 | 8 | 16);
			this.drawButtons(false);
			this.needsRedraw = false;
			System.gc();
		}
	}

	private Image backButton;

	private String textLine1; // 绘制中文文本
	private String textLine2;
	private String caption;

	/**
	 * The highlighted entry is red: the first entry when menuCursor is 0, otherwise the second.
	 * The strings are dropped again after painting.
	 */
	public void drawTitleScreen() {
		if (this.needsRedraw) {
			textLine1 = "\u8bf7\u9009\u62e9:";
			textLine2 = "\u65b0\u5175\u5fc5\u8bfb";
			caption = "\u5165\u95e8\u57f9\u8bad";
			this.fillColorRect(this.graphics, 0, 0, 0, 176, 220);
			graphics.drawImage(backgroundImage2, 108, 83, 0 | 2 | 4);
			this.drawWindow(this.graphics, 1, 4, 88, 92);
			this.graphics.setColor(0xffffff);
			this.graphics.drawString(textLine1, 88, 120, 1 | 32);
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
	void drawButtons(boolean flag) {
		this.graphics.setColor(0xffffff);
		if (flag) {
			this.graphics.drawString("\u786e\u5b9a", 5, 217, 0 | 4
					| 32);
		}
		this.graphics.drawString("\u8fd4\u56de", 171, 217,
				8 | 32);
	}

	/**
	 * autoScroll is a one-shot request to recompute the sprite origin from cursorCell.
	 */
	public void drawBoard() {
		if (autoScroll) {
			originX = cellToScreenX((short) cursorCell);
			originY = cellToScreenY((short) cursorCell);
			autoScroll = false;
		}
		fillColorRect(graphics, 0, 0, 0, 176, 220);
		drawClippedImage(graphics, 0, 0, background2, 0, 0, 176, 220, 0);
		if (paused) {
			// flashToggle flips every frame, so the corner blocks show on alternate frames.
			if (this.flashToggle) {
				graphics.drawImage(blockImage, 8 + frameOffsetX, 8
						+ frameOffsetY, 0 | 2 | 1);
				graphics.drawImage(blockImage, 8 + frameOffsetX, 158 + frameOffsetY,
						0 | 2 | 1);
				graphics.drawImage(blockImage, 158 + frameOffsetX, 8 + frameOffsetY,
						0 | 2 | 1);
				graphics.drawImage(blockImage, 158 + frameOffsetX, 158 + frameOffsetY,
						0 | 2 | 1);
				if (stage == 17 || stage == 27 || stage == 37)
					graphics.drawImage(imgFocus, 164, 162, 0 | 2 | 1);

				else
					graphics.drawImage(blockImage, 158 + frameOffsetX, 158 + frameOffsetY,
							0 | 2 | 1);
				this.flashToggle = false;
			} else
				this.flashToggle = true;
		}
		// For these states the sprite is drawn without choosing a new image or bob, and no hit
		// check runs.
		if (this.nextState == 13 || this.nextState == 27
				|| this.nextState >= 38) {
			graphics.drawImage(activeImage, originX, originY, 0 | 2 | 1); 
			drawPieces(1);
			drawStatusBar();
		} else if(this.nextState >= 9 && this.nextState <= 11){
			graphics.drawImage(activeImage, originX, originY + (moleBob), 0
					| 2 | 1);

			drawPieces(0);
			drawStatusBar();
		} else {
			// The arrowDirection values are the board neighbour offsets. A value not listed leaves
			// activeImage as it was.
			switch (arrowDirection) {
			case 12:
				activeImage = (moleBob == 0) ? imgPlayerBRightUp
						: imgPlayerALeftUp;

				break;
			case 11:
				activeImage = (moleBob == 0) ? emptyImage : imgPlayerAUp;
				break;
			case 10:
				activeImage = (moleBob == 0) ? imgPlayerBDownLeft
						: imgPlayerALeftDown; 

				break;
			case 1:
				activeImage = (moleBob == 0) ? hudPanelImage : imgPlayerARight;
				break;
			case -10:
				activeImage = (moleBob == 0) ? imgPlayerBLeftDown
						: backgroundImage;

				break;
			case -11:
				activeImage = (moleBob == 0) ? auxImageA : defaultImage;

				break;
			case -12:
				activeImage = (moleBob == 0) ? imgPlayerBRightDown
						: imgPlayerARightDown;
				break;
			case -1:
				activeImage = (moleBob == 0) ? auxImageB : menuCursorRight;
				break;
			}
			// The sprite above was picked with the previous moleBob, and the new 0 or 1 only
			// shifts the draw by a pixel. abs(nextInt() % 2) can only be 0 or 1.
			moleBob = (byte) Math.abs(random.nextInt() % 2);
			graphics.drawImage(activeImage, originX, originY + (moleBob), 0
					| 2 | 1);
			drawPieces(0);
			if (nextState == 2)
				graphics.drawImage(imgFocus, originX + 1, originY
						- (moleBob * 3 + 14), 0 | 2 | 1);
			drawStatusBar();
			showHitEffect();
		}

	}

	public void showHitEffect() {
		// Clearing cursorActive makes the pickup apply once per match. Kinds 0..5 raise that ammo
		// count up to a cap of 9, and kind 6 adds 300 to the score.
		if (targetCell == cursorCell && cursorActive && cursorVisible) {
			if(mode == 1)
				this.animState = 7;
			cursorActive = false;

			if (this.itemKind < 6)
				ammo[this.itemKind] = ammo[this.itemKind] < 9 ? ++ammo[this.itemKind]
						: ammo[this.itemKind];

			else if(this.itemKind==6)
				score = score + 300;

			graphics.drawImage(hitEffect, originX + 15,
					originY - 15, 0 | 2 | 1);
		}

	}

	/**
	 * An 11-wide grid, where index = row * 11 + col. Neighbour offsets are ±1 horizontally, ±11
	 * vertically, and ±10 / ±12 diagonally. Values of 0x28 and above count as blocked.
	 */
	public byte[] board;
	private byte moleBob;
	private Random random;

	public static final byte CELL_HIDDEN = -3;

	public void drawScene() {

		fillColorRect(graphics, 0, 0, 0, 176, 220);
		drawClippedImage(graphics, 0, 0, background2, 0, 0, 176, 220, 0);
		drawPieces(1);
		drawStatusBar();

	}

	private Image bonusImage;

	public void drawSceneWithNeighbors() {
		if (autoScroll) {
			originX = cellToScreenX((short) cursorCell); 
			originY = cellToScreenY((short) cursorCell);
			switch (arrowDirection) {
			case 12:
				activeImage = imgPlayerALeftUp;
				break;
			case -12:
				activeImage = imgPlayerARightDown;
				break;
			case 11:
				activeImage = imgPlayerAUp;
				break;
			case -11:
				activeImage = defaultImage;
				break;
			case 10:
				activeImage = imgPlayerALeftDown;
				break;
			case -10:
				activeImage = backgroundImage;
				break;
			case 1:
				activeImage = imgPlayerARight;
				break;
			case -1:
				activeImage = menuCursorRight;
				break;
			}
			autoScroll = false; 
		}
		fillColorRect(graphics, 0, 0, 0, 176, 220);
		drawClippedImage(graphics, 0, 0, background2, 0, 0, 176, 220, 0);
		if (paused) {
			if (this.flashToggle) {
				graphics.drawImage(blockImage, 8 + frameOffsetX, 8
						+ frameOffsetY, 0 | 2 | 1);
				graphics.drawImage(blockImage, 8 + frameOffsetX, 158 + frameOffsetY,
						0 | 2 | 1);
				graphics.drawImage(blockImage, 158 + frameOffsetX, 8 + frameOffsetY,
						0 | 2 | 1);
				graphics.drawImage(blockImage, 158 + frameOffsetX, 158 + frameOffsetY,
						0 | 2 | 1);
				this.flashToggle = false;
			} else
				this.flashToggle = true;
		}
		// Indexes all eight neighbours with no bounds check, so cursorCell must be at least 12 and
		// cursorCell + 12 must stay inside board. An arrow appears only toward a neighbour below
		// 0x28. An offset of -12 is up-left and -10 is up-right.
		if (gameMode == 2 && menuCursor == 3) {
			if (board[cursorCell - 11] < 0x28)
				graphics.drawImage(arrowUpImage, originX,
						originY - 15,
						0 | 2 | 1);
			if (board[cursorCell + 11] < 0x28)
				graphics.drawImage(arrowDownImage, originX,
						originY + 15,
						0 | 2 | 1);
			if (board[cursorCell - 1] < 0x28)
				graphics.drawImage(arrowLeftImage,
						originX - 15,
						originY, 0 | 2 | 1);
			if (board[cursorCell + 1] < 0x28)
				graphics.drawImage(hlRight, originX + 15,
						originY, 0 | 2 | 1);
			if (board[cursorCell - 12] < 0x28)
				graphics.drawImage(arrowUpLeftImage,
						originX - 15,
						originY - 15,
						0 | 2 | 1);
			if (board[cursorCell + 12] < 0x28)
				graphics.drawImage(arrowDownRightImage,
						originX + 15,
						originY + 15,
						0 | 2 | 1);
			if (board[cursorCell - 10] < 0x28)
				graphics.drawImage(arrowUpRightImage,
						originX + 15,
						originY - 15,
						0 | 2 | 1);
			if (board[cursorCell + 10] < 0x28)
				graphics.drawImage(arrowDownLeftImage,
						originX - 15,
						originY + 15,
						0 | 2 | 1);
		} else if (gameMode == 2 && menuCursor == 7) {
			graphics.drawImage(effectImgF, originX,
					originY, 0 | 2 | 1);
		} else if (gameMode == 2 && menuCursor == 14) {
			graphics.drawImage(enemyRightImage,
					originX - 30,
					originY, 0 | 2 | 1);
			graphics.drawImage(auxImageD,
					originX + 30, originY,
					0 | 2 | 1);
		} else if (gameMode == 2 && (menuCursor == 15 || menuCursor == 16)) {
			graphics.drawImage(enemyRightImage,
					originX - 30,
					originY, 0 | 2 | 1);
			graphics.drawImage(auxImageD,
					originX + 30, originY,
					0 | 2 | 1);
			graphics.drawImage(targetImage, originX - 30,
					originY, 0 | 2 | 1);
			graphics.drawImage(targetImage, originX + 30,
					originY, 0 | 2 | 1);
		} else if (gameMode == 2 && menuCursor == 21) {
			graphics.drawImage(hlRight, originX + 15,
					originY, 0 | 2 | 1);
		} else if (gameMode == 2 && menuCursor == 26) {
			// step 7 shows the bonus marker, and from step 8 onward the hit effect is drawn at the
			// bonus position instead.
			if (step == 7) {
				graphics.drawImage(bonusImage, bonusX, bonusY, 0 | 2 | 1);
				graphics.drawImage(arrowLeftImage,
						originX - 15,
						originY, 0 | 2 | 1);
			}else if(step >= 8){
				graphics.drawImage(hitEffect, bonusX + 15,
						bonusY - 20,
						0 | 2 | 1);
			}
		}
		graphics.drawImage(activeImage, originX, originY + Math.abs(random.nextInt() % 2), 0 | 2 | 1);

	}
	public void drawBlinkFrame() {
		if (autoScroll) {
			originX = cellToScreenX((short) cursorCell);
			originY = cellToScreenY((short) cursorCell);
			autoScroll = false;
		}
		fillColorRect(graphics, 0, 0, 0, 176, 220);
		drawClippedImage(graphics, 0, 0, background2, 0, 0, 176, 220, 0);
		if (this.flashToggle) {
			graphics.drawImage(blockImage, 8 + frameOffsetX, 8
					+ frameOffsetY, 0 | 2 | 1);
			graphics.drawImage(blockImage, 8 + frameOffsetX, 158 + frameOffsetY,
					0 | 2 | 1);
			graphics.drawImage(blockImage, 158 + frameOffsetX, 8 + frameOffsetY,
					0 | 2 | 1);
			graphics.drawImage(blockImage, 158 + frameOffsetX, 158 + frameOffsetY,
					0 | 2 | 1);
			this.flashToggle = false;
		} else
			this.flashToggle = true;
		// Drawing only on even animStep makes the sprite blink.
		if (this.animStep % 2 == 0)
			graphics.drawImage(activeImage, originX, originY, 0 | 2 | 1);

		drawPieces(0);
		drawStatusBar();
	}

	/**
	 * blinkCount 0..7 walks the background offsets around a loop: (0,0), (0,-28), (0,-55),
	 * (-6,-55), (-11,-55), (-11,-28), (-11,0), (-6,0). panStepX follows the vertical offset (3 at
	 * 0, 2 at -28, 1 at -55), and colZone follows the horizontal one (3 at 0, 2 at -6, 1 at -11).
	 */
	public void animatePan() {

		switch (blinkCount) {
		case 0:
			this.delay2 = 100;
			if (gameMode == 2 || bonusMode) {
				auxImageF = loadImage("/img3/txtMap.png");
				if(mode == 1 && phase ==2)
					this.animState = 5;
			}
			drawClippedImage(graphics, 0, 0, background2, 0, 0, 176, 220, 0);
			this.panStepX = 3;
			this.colZone = 3;
			break;
		case 1:
			drawClippedImage(graphics, 0, 0, background2, 0, -28, 176, 220, 0);
			this.panStepX = 2;
			this.colZone = 3;
			break;
		case 2:
			drawClippedImage(graphics, 0, 0, background2, 0, -55, 176, 220, 0);
			this.panStepX = 1;
			this.colZone = 3;
			break;
		case 3:
			drawClippedImage(graphics, 0, 0, background2, -6, -55, 176, 220, 0);
			this.panStepX = 1;
			this.colZone = 2;
			break;
		case 4:
			drawClippedImage(graphics, 0, 0, background2, -11, -55, 176, 220, 0);
			this.panStepX = 1;
			this.colZone = 1;
			break;
		case 5:
			drawClippedImage(graphics, 0, 0, background2, -11, -28, 176, 220, 0);
			this.panStepX = 2;
			this.colZone = 1;
			break;
		case 6:
			drawClippedImage(graphics, 0, 0, background2, -11, 0, 176, 220, 0);
			this.panStepX = 3;
			this.colZone = 1;
			break;
		case 7:
			drawClippedImage(graphics, 0, 0, background2, -6, 0, 176, 220, 0);
			this.panStepX = 3;
			this.colZone = 2;
			break;
		}
		// Uses the evenly spaced raw mapping rather than cellToScreenX/Y.
		originX = cellToRawX((short) cursorCell);
		originY = cellToRawY((short) cursorCell);
		graphics.drawImage(activeImage, originX, originY
				+ Math.abs(random.nextInt() % 2), 0 | 2 | 1);
		if (phase == 2)
			drawPieces(0);
		// In bonusMode the overlay shows only on odd steps, so it blinks. In gameMode 2 it is
		// always shown.
		if (gameMode == 2 || (bonusMode && blinkCount % 2 == 1))
			graphics.drawImage(auxImageF, 88, 90, 0 | 2 | 1);

		if (this.flashToggle) {
			graphics.drawImage(blockImage, 8 + frameOffsetX, 8
					+ frameOffsetY, 0 | 2 | 1);
			graphics.drawImage(blockImage, 8 + frameOffsetX, 158 + frameOffsetY,
					0 | 2 | 1);
			graphics.drawImage(blockImage, 158 + frameOffsetX, 8 + frameOffsetY,
					0 | 2 | 1);
			graphics.drawImage(blockImage, 158 + frameOffsetX, 158 + frameOffsetY,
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
	public void tickAnimation() {
		switch (animFrame) {
		case 0:
			if (bigHoleImage1 == null)
				bigHoleImage1 = loadImage("/img4/bigHoll1.png"); // 加载大洞数据
			if (auxImageG == null)
				auxImageG = loadImage("/img4/bigHoll2.png");

			if (bigHoleImage3 == null)
				bigHoleImage3 = loadImage("/img4/bigHoll3.png");

			if (this.phase == 2) {
				drawScene();
				originX = cellToScreenX((short) cursorCell);
				originY = cellToScreenY((short) cursorCell);
			} else if (this.phase == 3)
				drawSceneWithNeighbors();
			break;
		case 1:
			for (byte i = 0; i < 8; i++) {
				if (this.phase == 2)
					drawScene();
				else if (this.phase == 3)
					drawSceneWithNeighbors();
				switch (i) {
				case 0:
					graphics.drawImage(defaultImage, originX, originY, 0 | 2 | 1);
					graphics.drawImage(bigHoleImage1, originX, originY, 0 | 2
							| 1);
					break;
				case 1:
					graphics
							.drawImage(backgroundImage, originX, originY, 0 | 2 | 1);
					graphics.drawImage(auxImageG, originX, originY - 3, 0 | 2
							| 1);
					break;
				case 2:
					graphics.drawImage(imgPlayerARight, originX, originY - 3, 0
							| 2 | 1);
					graphics.drawImage(bigHoleImage3, originX, originY - 5, 0
							| 2 | 1);
					break;
				case 3:
					graphics.drawImage(imgPlayerALeftUp, originX, originY
							- 3, 0 | 2 | 1);
					graphics.drawImage(bigHoleImage1, originX, originY, 0 | 2
							| 1);
					break;
				case 4:
					graphics.drawImage(imgPlayerAUp, originX, originY - 3, 0
							| 2 | 1);
					graphics.drawImage(auxImageG, originX, originY - 3, 0 | 2
							| 1);
					break;
				case 5:
					graphics.drawImage(imgPlayerALeftDown, originX, originY - 5,
							0 | 2 | 1);
					graphics.drawImage(bigHoleImage3, originX, originY - 5, 0
							| 2 | 1);
					break;
				case 6:
					graphics.drawImage(menuCursorRight, originX, originY - 5, 0
							| 2 | 1);
					graphics.drawImage(bigHoleImage1, originX, originY, 0 | 2
							| 1);
					break;
				case 7:
					graphics
							.drawImage(imgPlayerARightDown, originX, originY - 5, 0
									| 2 | 1);
					graphics.drawImage(auxImageG, originX, originY - 5, 0 | 2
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

			originX = cellToScreenX((short) cursorCell);
			originY = cellToScreenY((short) cursorCell);
			initPosition();

			break;
		case 3:
			for (byte i = 0; i < 8; i++) {
				if (this.phase == 2)
					drawScene();
				else if (this.phase == 3)
					drawSceneWithNeighbors();
				switch (i) {
				case 0:
					graphics.drawImage(defaultImage, originX, originY, 0 | 2 | 1);
					graphics.drawImage(bigHoleImage1, originX, originY, 0 | 2
							| 1);
					break;
				case 1:
					graphics
							.drawImage(backgroundImage, originX, originY, 0 | 2 | 1);
					graphics.drawImage(auxImageG, originX, originY - 3, 0 | 2
							| 1);
					break;
				case 2:
					graphics.drawImage(imgPlayerARight, originX, originY - 3, 0
							| 2 | 1);
					graphics.drawImage(bigHoleImage3, originX, originY - 5, 0
							| 2 | 1);
					break;
				case 3:
					graphics.drawImage(imgPlayerALeftUp, originX, originY
							- 3, 0 | 2 | 1);
					graphics.drawImage(bigHoleImage1, originX, originY, 0 | 2
							| 1);
					break;
				case 4:
					graphics.drawImage(imgPlayerAUp, originX, originY - 3, 0
							| 2 | 1);
					graphics.drawImage(auxImageG, originX, originY - 3, 0 | 2
							| 1);
					break;
				case 5:
					graphics.drawImage(imgPlayerALeftDown, originX, originY - 5,
							0 | 2 | 1);
					graphics.drawImage(bigHoleImage3, originX, originY - 5, 0
							| 2 | 1);
					break;
				case 6:
					graphics.drawImage(menuCursorRight, originX, originY - 5, 0
							| 2 | 1);
					graphics.drawImage(bigHoleImage1, originX, originY, 0 | 2
							| 1);
					break;
				case 7:
					graphics
							.drawImage(imgPlayerARightDown, originX, originY - 5, 0
									| 2 | 1);
					graphics.drawImage(auxImageG, originX, originY - 5, 0 | 2
							| 1);
					break;
				}
			}
			break;
		}
		animFrame++;
	}

	private Image auxImageG; // 地鼠跳跃动画时候洞设
	private Image bigHoleImage1;
	private Image bigHoleImage3;

	/**
	 * Maps a cell index to the column centre on an evenly spaced 15-pixel grid. The +8 lands near
	 * the middle of a cell because sprites are drawn with HCENTER|VCENTER. For cell 25 (column 3):
	 * 5 + 45 + 8 = 58.
	 */
	public short cellToRawX(short col) {
		int i = 0;
		return (short) (5 + (short) (col % 11) * 15 + 8);
	}

	/**
	 * Maps a cell index to the row centre on the same grid, starting 27 pixels down. For cell 25
	 * (row 2): 27 + 30 + 8 = 65.
	 */
	public short cellToRawY(short row) {
		int i = 0;
		return (short) (27 + (short) (row / 11) * 15 + 8);
	}

	/**
	 * The argument is a cell index, not a column; the column is index % 11. Columns 0..3 match
	 * cellToRawX, column 5 sits at 88 (half of the 176-pixel width), and columns 7..10 are
	 * measured back from the right edge. For cell 10 (column 10): 176 - (5 + 1*15) + 8 = 164, one
	 * pixel right of cellToRawX's 163.
	 */
	public short cellToScreenX(short col) {
		int i = 0;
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
		int i = 0;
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

}
