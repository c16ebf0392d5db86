import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for the board, the dialogs and the star map. The board is 11 cells wide with cells 0 to
 * 120; a cell's column is cell % 11 and its row is cell / 11.
 */
class GameCanvas extends Canvas implements Runnable {
	private short cellX;
	private short cellY;
	/**
	 * enemyX, enemyY, enemyFrame, enemyCell and enemyState are parallel arrays indexed by enemy,
	 * and only the first enemyCount entries are read.
	 */
	private short[] enemyX;
	private short[] enemyY;
	private byte[] enemyFrame;
	private byte[] enemyCell;
	private byte[] enemyState;
	byte stage;
	private byte gameState;
	private byte cursorCell;
	private byte shotLevel;
	private byte returnMode;
	private byte[] tileFlags;
	private byte enemyCount;
	private byte targetCount;
	/**
	 * This step counter is shared by animateShot, advanceDialog and drawMap, so only one of those
	 * sequences can run at a time. Each call advances it by one.
	 */
	private byte state;
	private short targetX1;
	private short targetX2;
	private short targetY1;
	private short targetY2;
	private byte lastEnemy;
	byte[] ammo;
	public byte[] board;
	private boolean stageCleared;
	private boolean shotFinished;
	private boolean waitingInput;
	int score;
	private int frameDelay;
	private Graphics graphics;
	private Graphics bufferGraphics;
	private Image background2;
	private Image titleImage;
	private Image frameImage;
	private Image logoImage;
	private Image menuImage;
	private Image bigChar0;
	private Image bigChar2;
	private Image bigChar5;
	private Image bigPlayer;
	private Image bigPlayer2;
	private Image monsterHImg;
	private Image dragonImage;
	private Image captainBodyImage;
	private Image captainFront;
	private Image captainHeadImage;
	private Image spaceBg;
	private Image imgMissile1Up;
	private Image imgMissile1Down;
	private Image captureStartImage;
	private Image attackEffect;
	private Image dustImage;
	private Image backImage1;
	private Image backImage2;
	private Image backImage3;
	private Image newGame;
	private Image exitText;
	private Image spacecraft;
	private Image shipImage;
	private Image planetA;
	private Image planetB;
	private Image bigPlanet;
	private String dialogLine1;
	private String dialogLine2;
	private String[] dialogText;
	private Random ranNum;
	Image midPlanet;
	public static final byte STEP_BACK = -3;

	/**
	 * Plays one phase of a shot per call: pick targets, missiles rise, missiles fall, explosions,
	 * then scoring. Phase 5 resets state to 0 so the next call starts a new shot.
	 */
	public void animateShot() {
		switch (++state) {
		case 1:
			drawBoard();
			shotFinished = false;
			// Corner cells also pass a row test, but the column branches are checked first.
			// Corners 0 and 110 are therefore always handled here, and 10 and 120 in the
			// right-column branch.
			if ((cursorCell % 11) == 0) {
				// 左列
				for (byte index = 0; index < enemyCount; index++) {
					// On the left edge, offsets -1, -12 and +10 would wrap to the end of another
					// row; from cell 22, cell 21 is the last cell of row 1. At most two enemies
					// are taken, lowest index first, and enemyState 3 or 6 and above is skipped.
					if (lastEnemy < 2) {
						if ((enemyState[index] < 6)
								&& (enemyState[index] != 3)
								&& ((enemyCell[index] == (cursorCell + 11))
										|| (enemyCell[index] == (cursorCell + 12))
										|| (enemyCell[index] == (cursorCell + 1))
										|| (enemyCell[index] == (cursorCell - 10))
										|| (enemyCell[index] == (cursorCell - 11)))) {
							lastEnemy++;
							recordSelectedCell(index);
						}
					}
				}
				if (lastEnemy < 2) {
					updateSelectionState();
				}

				// With no hit, both target points sit 15 px to the right, one above and one below.
				// At corners 0 and 110 both stay on the cursor's row.
				if (lastEnemy == 0) {
					targetX1 = (short) (cellX + 15);
					targetY1 = cursorCell != 0 && cursorCell != 110 ? (short) (cellY - 15) : cellY;
					targetX2 = (short) (cellX + 15);
					targetY2 = cursorCell != 0 && cursorCell != 110 ? (short) (cellY + 15) : cellY;
				} else if (lastEnemy == 1) {
					// With one hit, only the second point takes a fallback position.
					targetX2 = (short) (cellX + 15);
					targetY2 = cursorCell != 0 && cursorCell != 110 ? (short) (cellY - 15) : cellY;
				}
			} else if ((cursorCell % 11) == 10) {
				// 右列
				for (byte index = 0; index < enemyCount; index++) {
					// This mirrors the left edge: here +1, -10 and +12 would wrap.
					if (lastEnemy < 2) {
						if ((enemyState[index] < 6)
								&& (enemyState[index] != 3)
								&& ((enemyCell[index] == (cursorCell + 11))
										|| (enemyCell[index] == (cursorCell + 10))
										|| (enemyCell[index] == (cursorCell - 1))
										|| (enemyCell[index] == (cursorCell - 12))
										|| (enemyCell[index] == (cursorCell - 11)))) {
							lastEnemy++;
							recordSelectedCell(index);
						}
					}
				}
				if (lastEnemy < 2) {
					updateSelectionState();
				}
				if (lastEnemy == 0) {
					targetX1 = (short) (cellX - 15);
					targetY1 = cursorCell != 10 && cursorCell != 120 ? (short) (cellY - 15) : cellY;
					targetX2 = (short) (cellX - 15);
					targetY2 = cursorCell != 10 && cursorCell != 120 ? (short) (cellY + 15) : cellY;
				} else if (lastEnemy == 1) {
					targetX2 = (short) (cellX - 15);
					targetY2 = cursorCell != 10 && cursorCell != 120 ? (short) (cellY - 15) : cellY;
				}
			} else if ((cursorCell / 11) == 0) {
				// 顶行
				for (byte index = 0; index < enemyCount; index++) {
					// The top row has no cells above, so only the row below and the two sides
					// count.
					if (lastEnemy < 2) {
						if ((enemyState[index] < 6)
								&& (enemyState[index] != 3)
								&& (((enemyCell[index] >= (cursorCell + 10)) && (enemyCell[index] <= (cursorCell + 12)))
										|| (enemyCell[index] == (cursorCell - 1)) || (enemyCell[index] == (cursorCell + 1)))) {
							lastEnemy++;
							recordSelectedCell(index);
						}
					}
				}
				if (lastEnemy < 2) {
					updateSelectionState();
				}
				if (lastEnemy == 0) {
					targetX1 = cursorCell != 10 && cursorCell != 0 ? (short) (cellX - 15) : cellX;
					targetY1 = (short) (cellY + 15);
					targetX2 = cursorCell != 10 && cursorCell != 0 ? (short) (cellX + 15) : cellX;
					targetY2 = (short) (cellY + 15);
				} else if (lastEnemy == 1) {
					targetX2 = cellX;
					targetY2 = (short) (cellY + 15);
				}
			} else if ((cursorCell / 11) == 10) {
				// 底行
				for (byte index = 0; index < enemyCount; index++) {
					if (lastEnemy < 2) {
						if ((enemyState[index] < 6)
								&& (enemyState[index] != 3)
								&& (((enemyCell[index] >= (cursorCell - 12)) && (enemyCell[index] <= (cursorCell - 10)))
										|| (enemyCell[index] == (cursorCell - 1)) || (enemyCell[index] == (cursorCell + 1)))) {
							lastEnemy++;
							recordSelectedCell(index);
						}
					}
				}
				if (lastEnemy < 2) {
					updateSelectionState();
				}
				if (lastEnemy == 0) {
					targetX1 = cursorCell != 110 && cursorCell != 120 ? (short) (cellX - 15) : cellX;
					targetY1 = (short) (cellY - 15);
					targetX2 = cursorCell != 110 && cursorCell != 120 ? (short) (cellX + 15) : cellX;
					targetY2 = (short) (cellY - 15);
				} else if (lastEnemy == 1) {
					targetX2 = cellX;
					targetY2 = (short) (cellY - 15);
				}
			} else {
				// 中间格
				for (byte index = 0; index < enemyCount; index++) {
					// An interior cell checks all eight neighbours: three above, three below and
					// the two sides.
					if (lastEnemy < 2) {
						if ((enemyState[index] < 6)
								&& (enemyState[index] != 3)
								&& (((enemyCell[index] >= (cursorCell - 12)) && (enemyCell[index] <= (cursorCell - 10)))
										|| ((enemyCell[index] >= (cursorCell + 10)) && (enemyCell[index] <= (cursorCell + 12)))
										|| (enemyCell[index] == (cursorCell + 1)) || (enemyCell[index] == (cursorCell - 1)))) {
							lastEnemy++;
							recordSelectedCell(index);
						}
					}
				}
				if (lastEnemy < 2) {
					updateSelectionState();
				}
				if (lastEnemy == 0) {
					targetX1 = (short) (cellX - 15);
					targetY1 = cellY;
					targetX2 = (short) (cellX + 15);
					targetY2 = cellY;
				} else if (lastEnemy == 1) {
					targetX2 = (short) (cellX - 15);
					targetY2 = cellY;
				}
			}
			graphics.drawImage(spacecraft, targetX2, targetY2, 3);
			graphics.drawImage(spacecraft, targetX1, targetY1, 3);
			break;
		case 2:// 导弹升起
			// height takes the values 10, 19, ... 73, giving eight frames. The missile shows only
			// in the first five (10 to 46) and drifts right by height / 10, which is 1 to 4 px.
			for (short height = 10; height <= 80; height = (short) (height + 9)) {
				drawBoard();
				graphics.drawImage(spacecraft, targetX2, targetY2, 3);
				graphics.drawImage(spacecraft, targetX1, targetY1, 3);
				if (height < 50) {
					graphics.drawImage(imgMissile1Up, cellX + height / 10, cellY
							- height, 3);
				}
			}
			break;
		case 3:// 导弹下落
			// offset takes the values 50, 41, 32, 23 and 14, giving five frames with each missile
			// falling toward its target point.
			for (short offset = 50; offset >= 10; offset -= 9) {
				drawBoard();
				graphics.drawImage(spacecraft, targetX2, targetY2, 3);
				graphics.drawImage(spacecraft, targetX1, targetY1, 3);
				graphics.drawImage(imgMissile1Down, targetX2 + offset / 10, targetY2
						- offset, 3);
				graphics.drawImage(imgMissile1Down, targetX1 + offset / 10, targetY1
						- offset, 3);
			}
			break;
		case 4:
			// 导弹爆炸 - 绘制三帧（0、1、2）爆炸动画
			for (short col = 0; col < 3; col = (short) (col + 1)) {
				drawBoard();
				// The first point gets the hit frames when one or two enemies were taken, and the
				// second point only when two were. Any other point gets the plain blast frames.
				switch (lastEnemy) {
				case 0:
					if (col == 0) {
						graphics.drawImage(backImage1, targetX2, targetY2, 3);
						graphics.drawImage(backImage1, targetX1, targetY1, 3);
					} else if (col == 1) {
						graphics.drawImage(backImage2, targetX2, targetY2, 3);
						graphics.drawImage(backImage2, targetX1, targetY1, 3);
					} else if (col == 2) {
						graphics.drawImage(backImage3, targetX2, targetY2, 3);
						graphics.drawImage(backImage3, targetX1, targetY1, 3);
					}
					break;
				case 1:
					if (col == 0) {
						graphics.drawImage(captureStartImage, targetX1, targetY1, 3);
						graphics.drawImage(backImage1, targetX2, targetY2, 3);
					} else if (col == 1) {
						graphics.drawImage(attackEffect, targetX1, targetY1, 3);
						graphics.drawImage(backImage2, targetX2, targetY2, 3);
					} else if (col == 2) {
						graphics.drawImage(dustImage, targetX1, targetY1, 3);
						graphics.drawImage(backImage3, targetX2, targetY2, 3);
					}
					break;
				case 2:
					if (col == 0) {
						graphics.drawImage(captureStartImage, targetX1, targetY1, 3);
						graphics.drawImage(captureStartImage, targetX2, targetY2, 3);
					} else if (col == 1) {
						graphics.drawImage(attackEffect, targetX1, targetY1, 3);
						graphics.drawImage(attackEffect, targetX2, targetY2, 3);
					} else if (col == 2) {
						graphics.drawImage(dustImage, targetX1, targetY1, 3);
						graphics.drawImage(dustImage, targetX2, targetY2, 3);
					}
					break;
				}
			}
			break;
		case 5:
			byte count = 0;
			for (byte cellIndex = 0; cellIndex < enemyCount; cellIndex++) {
				// An enemy is hit only when its position equals a target point and at least one
				// enemy was taken, so fallback points never score.
				if (((lastEnemy != 0) && ((targetX1 == enemyX[cellIndex] && targetY1 == enemyY[cellIndex])
						|| (targetX2 == enemyX[cellIndex] && targetY2 == enemyY[cellIndex])))
						|| ((lastEnemy == 1) && (targetX1 == enemyX[cellIndex] && targetY1 == enemyY[cellIndex]))) {
					enemyState[cellIndex] = 9;
					enemyFrame[cellIndex] = 0;
					board[enemyCell[cellIndex]] = 53;
					score += 50;// 打中的敌人+50分
				}
				// This is counted after marking, so kills from this shot count toward targetCount.
				// Enemies in state 8 and 9 both count as down.
				count = (enemyState[cellIndex] != 8 && enemyState[cellIndex] != 9) ? count
						: (byte) (count + 1);
			}
			if (count >= targetCount) {
				stageCleared = true;
			} else {
				stageCleared = false;
			}
			shotFinished = true;
			loadTargetImage();
			// One ammo is used per shot, hit or miss.
			ammo[0]--;
			lastEnemy = 0;
			returnMode = 6;
			// Reset here so the next shot starts at phase 1.
			state = 0;
			drawBoard();
			// 26 when the stage is cleared, otherwise 5.
			gameState = (byte) (stageCleared ? 26 : 5);
			break;
		}
	}

	/**
	 * Stages 1 to 10 use shotTarget.png with shotLevel 2, and stages 11 and up use shotTarget3.png
	 * with level 3.
	 */
	public void loadTargetImage() {
		shotLevel = (byte) (stage > 10 ? 3 : 2);
		// The old image is dropped first so it is unreachable while the new one loads.
		spacecraft = null;
		spacecraft = loadImage(stage < 11 ? "/img1/shotTarget.png"
				: "/img1/shotTarget3.png");

	}

	/**
	 * The parameter shadows the stage field. This frees the portraits advanceDialog loads for that
	 * stage, and in every case also the shared images and the dialog lines.
	 */
	public void releaseImages(int stage) {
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
		bigPlayer = null;
		newGame = null;
		exitText = null;
		dialogLine1 = null;
		dialogLine2 = null;
		System.gc();
	}

	/**
	 * Shows one dialog page per call, where page n reads dialogText[2n] and [2n+1]. Setting state
	 * to 8 marks the last page; after the increment it is 9, which no case handles. Stage 31 ends
	 * after page 3, stages 11 and 41 after page 4, and stages 21 and 46 after page 5. Stage 1 ends
	 * after page 6, so its file needs at least 14 lines.
	 */
	public void advanceDialog() {
		frameDelay = 1000;
		switch (state) {
		case 0:
			loadDataFile("talkenm" + stage);
			dialogLine1 = dialogText[0];
			dialogLine2 = dialogText[1];
			// Puts txtCls into newGame, which is the image scene 8 draws as its prompt.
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
			dialogLine1 = dialogText[2];
			dialogLine2 = dialogText[3];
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
			dialogLine1 = dialogText[4];
			dialogLine2 = dialogText[5];
			if ((stage == 1) || (stage == 11) || (stage == 21)
					|| (stage == 31) || (stage == 46)) {
				loadImages(0);
				drawCharacter(0);

			} else if (stage == 41) {
				drawCharacter(4);
			}
			break;
		case 3:
			dialogLine1 = dialogText[6];
			dialogLine2 = dialogText[7];

			if (stage == 1) {
				drawCharacter(1);

			} else if (stage == 11) {
				drawCharacter(3);
			} else if (stage == 21) {
				drawCharacter(2);
			} else if (stage == 31) {
				drawCharacter(5);
				state = 8;
			} else if (stage == 41) {
				drawCharacter(4);
			} else if (stage == 46) {
				drawCharacter(0);
			}
			break;
		case 4:
			dialogLine1 = dialogText[8];
			dialogLine2 = dialogText[9];
			if (stage == 1) {
				drawCharacter(0);

			} else if ((stage == 11) || (stage == 41)) {
				drawCharacter(0);
				state = 8;
			} else if (stage == 21) {
				drawCharacter(0);
			} else if (stage == 46) {
				drawCharacter(6);
			}
			break;
		case 5:
			dialogLine1 = dialogText[10];
			dialogLine2 = dialogText[11];
			if (stage == 1) {
				drawCharacter(1);

			} else if (stage == 21) {
				drawCharacter(2);
				state = 8;
			} else if (stage == 41) {
				drawCharacter(0);
			} else if (stage == 46) {
				drawCharacter(6);
				state = 8;
			}
			break;
		case 6:
			dialogLine1 = dialogText[12];
			dialogLine2 = dialogText[13];
			if (stage == 1) {
				drawCharacter(1);
				state = 8;
			}
			break;
		}
		drawScene(8);
		state = (byte) (state + 1);
	}

	/**
	 * The player portrait sits on the right at x 136, and all other portraits on the left.
	 */
	public void drawCharacter(int character) {
		drawDialogBackground();
		switch (character) {
		case 0:
			graphics.drawImage(bigPlayer, 136, 118, 3);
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
					+ Math.abs(ranNum.nextInt() % 3), 3);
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
			graphics.drawImage(background2, 88, 110, 3);
			if (Math.abs(ranNum.nextInt() % 2) == 1) {
				graphics.drawImage(captainFront, 44, 103, 3);
			}
			// Head y is 124 minus 4 to 6, which is 118 to 120.
			graphics.drawImage(captainHeadImage, 56, 124 - (Math.abs(ranNum
					.nextInt() % 3) + 4), 3);
			if (Math.abs(ranNum.nextInt() % 2) == 1) {
				graphics.drawImage(captainFront, 44, 103, 3);
			}
			graphics.drawImage(newGame, 28, 174, 36);
			graphics.drawImage(exitText, 148, 174, 40);
			break;
		case 1:
			graphics.drawImage(background2, 88, 110, 3);
			if (Math.abs(ranNum.nextInt() % 2) == 1) {
				graphics.drawImage(captainFront, 44, 103, 3);
			}
			graphics.drawImage(captainHeadImage, 56, 124 - (Math.abs(ranNum
					.nextInt() % 3) + 4), 3);
			graphics.drawString(dialogLine1, 27, 192, 36);
			graphics.drawString(dialogLine2, 27, 208, 36);
			graphics.drawImage(newGame, 28, 174, 36);
			graphics.drawImage(exitText, 148, 174, 40);
			break;
		case 2:
			graphics.drawString(dialogLine1, 23, 165, 36);
			graphics.drawString(dialogLine2, 23, 185, 36);
			break;
		case 3:
			graphics.drawImage(background2, 88, 110, 3);
			graphics.drawImage(captainBodyImage, 40, 107, 3);
			graphics.drawImage(captainHeadImage, 52, 114
					+ Math.abs(ranNum.nextInt() % 3), 3);
			graphics.drawString(dialogLine1, 23, 165, 36);
			graphics.drawString(dialogLine2, 23, 185, 36);
			graphics.drawImage(newGame, 2, 144, 36);
			graphics.drawImage(exitText, 174, 144, 40);
			break;
		case 4:
			graphics.drawImage(background2, 88, 110, 3);
			graphics.drawImage(bigPlayer, 136, 107, 3);
			graphics.drawString(dialogLine1, 23, 165, 36);
			graphics.drawString(dialogLine2, 23, 185, 36);
			graphics.drawImage(newGame, 2, 144, 36);
			graphics.drawImage(exitText, 174, 144, 40);
			break;
		case 5:
			graphics.drawImage(background2, 88, 110, 3);
			graphics.drawImage(bigPlayer, 136, 107, 3);
			break;
		case 6:
			graphics.drawImage(background2, 88, 110, 3);
			graphics.drawImage(captainBodyImage, 40, 107, 3);
			graphics.drawImage(captainHeadImage, 52, 115
					+ Math.abs(ranNum.nextInt() % 3), 3);
			break;
		case 7:
			fillColorRect(graphics, 0, 0, 144, 176, 110);
			// White is set after fillColorRect so the text colour does not depend on the fill.
			graphics.setColor(16777215);
			graphics.drawString(dialogLine1, 23, 165, 36);
			graphics.drawString(dialogLine2, 23, 185, 36);
			graphics.drawImage(newGame, 174, 144, 40);
			break;
		case 8:
			fillColorRect(graphics, 0, 0, 144, 176, 110);
			graphics.setColor(16777215);
			graphics.drawString(dialogLine1, 23, 165, 36);
			graphics.drawString(dialogLine2, 23, 185, 36);
			graphics.drawImage(newGame, 174, 144, 40);
			break;
		case 9:
			fillColorRect(graphics, 0, 0, 0, 176, 220);
			graphics.drawImage(background2, 88, 110, 3);
			graphics.drawImage(captainBodyImage, 40, 107, 3);
			graphics.drawImage(captainHeadImage, 52, 115
					+ Math.abs(ranNum.nextInt() % 3), 3);
			fillColorRect(graphics, 0, 0, 144, 176, 110);
			graphics.setColor(16777215);
			graphics.drawString(dialogLine1, 23, 165, 36);
			graphics.drawString(dialogLine2, 23, 185, 36);
			graphics.drawImage(newGame, 2, 144, 36);
			graphics.drawImage(exitText, 174, 144, 40);
			break;
		case 10:
			fillColorRect(graphics, 0, 0, 144, 176, 110);
			// 16711680 is red, 0xFF0000.
			graphics.setColor(16711680);
			graphics.drawString(dialogLine1, 23, 165, 36);
			break;
		}
	}

	/**
	 * Cases 0 to 5 load only into an empty slot, while cases 6, 7 and 8 reload every time.
	 */
	public void loadImages(int i) {
		switch (i) {
		case 0:
			if (bigPlayer == null) {
				bigPlayer = loadImage("/img4/bigPlayer_1.png");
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
			exitText = loadImage("/img4/txtCls.png");
			newGame = loadImage("/img4/txtNext.png");
			break;
		case 7:
			newGame = loadImage("/img4/txtCls.png");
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
		switch (++state) {
		case 1:
			this.frameDelay = 500;
			drawBackground(4);
			fillColorRect(graphics, 0, 0, 0, 176, 220);
			graphics.drawImage(background2, 88, 110, 3);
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
			graphics.drawImage(background2, 88, 110, 3);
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
			for (byte i = 0; i <= 10; i = (byte) (i + 1)) {
				graphics.drawImage(background2, 88, 110, 3);
				if (i % 3 == 0) {
					graphics.drawImage(planetA, posX + offsetX,
							posY + offsetY, 3);
				} else if (i % 3 == 1) {
					graphics.drawImage(planetB, posX + offsetX,
							posY + offsetY, 3);
				}
			}
			graphics.drawImage(background2, 88, 110, 3);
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
				dialogLine1 = "安阳";
				break;
			case 1:
				posX = 95;
				posY = 110;
				dialogLine1 = "安喜";
				break;
			case 2:
				posX = 58;
				posY = 80;
				dialogLine1 = "安国";
				break;
			case 3:
				posX = 121;
				posY = 65;
				dialogLine1 = "安邦";
				break;
			case 4:
				posX = 86;
				posY = 45;
				dialogLine1 = "真定";
				break;
			}
			// Steps 4 and 6 show star1 with a yellow label, and steps 5 and 7 show star2 with a
			// magenta label. After step 7 nothing is drawn. Anchor 16|1 is TOP|HCENTER, placing
			// the label 5 px right of and above the point.
			graphics.drawImage(background2, 88, 110, 3);
			// 交替闪烁两种颜色
			if (state % 2 == 0) {
				graphics.drawImage(planetA, posX, posY, 3);
				graphics.setColor(16776960);
				graphics.drawString(dialogLine1, posX + 5, posY - 5, 16 | 1);
			} else {
				graphics.drawImage(planetB, posX, posY, 3);
				graphics.setColor(16711935);
				graphics.drawString(dialogLine1, posX + 5, posY - 5, 16 | 1);
			}
			break;
		}
		}
	}
}
