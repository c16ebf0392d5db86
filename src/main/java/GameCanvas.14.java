import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

class GameCanvas extends Canvas implements Runnable {

	boolean exitFlag, paused2;
	private boolean animating, paused, needsRedraw;
	private boolean busy, autoScroll, captainDown;
	byte stage, mode;
	private byte phase, gameMode, menuCursor, menuIndex;
	private byte nextState, cursorCell, arrowDirection;
	private byte dialogState, introStep;
	private byte step, continueCount, difficulty;
	private byte bonusCount, delay;
	short frameOffsetX, frameOffsetY;
	private short movesUsed;
	private byte slideDx, slideDy;
	int frameCounter;
	private int delay2;
	int animState;
	private Graphics bufferGraphics;
	private Image floorImage, blockImage, captureStartImage, hudPanelImage,
			auxImageG, auxImageH, auxImageI;
	private Image planetA, planetB, arrowImage, attackEffect, imgEnemy5Up;
	private Image coverImage, arrowUpRight, backgroundImage3;
	public byte[] board;
	byte[] ammo;

	// background music
	Player musicPlayer;

	public void keyPressed(int key) {

		if (paused2) {
			// While paused2 is set, every key except -6 is ignored.
			if (key == -6) {
				paused2 = false;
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
				if (busy)
					handleMenuKey(key);
				break;
			case 2:
				if ((nextState == 2 || nextState == 10 || nextState == 9)
						&& busy)
					handleMoveKey(key);
				else if (nextState == 20 || nextState == 28 || nextState == 29
						|| nextState == 30)
					handleShopKey(key);
				else if (nextState == 21)
					handleCancelKey(key);
				else if (nextState == 22) {
					if (busy
							&& (key == -5 || key == -6 || key == KEY_NUM5)) {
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
					handleConfirmKey(key);
				else if (nextState == 44) {
					if (step == 4)
						handleOptionKey(key);
				} else if (nextState == 32) {
					if (key == -7)
						step = 8;
				} else if (nextState == 34) {
					if (key == -7)
						step = stage <= 41 ? (byte) 10 : (byte) 26;
				} else if (((nextState == 51 && step == 8)
						|| (nextState == 52 && step == 7))
						&& (key == -5 || key == -6 || key == KEY_NUM5)) {
					step = 10;
				}
				break;
			case 3:
				if (busy) {
					handleSubmenuKey(key);
					// Clearing busy means this phase handles one key per press until busy is set
					// again.
					busy = false;
				}
				break;
			case 4:
				handleSettingsKey(key);
				break;
			case 6:
				handleInfoKey(key);
				break;
			case 7:
				if (busy) {
					handleDialogKey(key);
					busy = false;
				}
				break;
			}
	}

	public void handleMenuKey(int key) {
		needsRedraw = true;
		menuCursor = 1;
		switch (key) {
		case -1:
		case KEY_NUM2: // UP
			// Post-decrement makes the test see the old value, so 0 wraps to 5 and any other index
			// just drops by one; the menu has six entries, 0 to 5.
			menuIndex = ((menuIndex--) < 1 ? (byte) 5 : menuIndex);
			break;
		case -2:
		case KEY_NUM8: // Down
			// Same trick downward: only an old value of 5 wraps to 0, otherwise the index has
			// already gone up by one.
			menuIndex = (menuIndex++ > 4 ? (byte) 0 : menuIndex);
			break;
		case -6:
		case -5:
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
				gameMode = 0;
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

	public void handleDialogKey(int key) {
		needsRedraw = true;
		if (dialogState == 0) // 'Yes/No' dialogue box
			switch (key) {
			case -7:
			case 50:
				releaseStageImages(9);
				dialogState = 0;
				phase = 1; // quay ve state = 1 : MENU
				menuCursor = 0;
				break;
			// 49 and 50 are the '1' and '2' key codes; '2' is handled above with -7 and leaves the
			// dialog.
			case 49:
				menuCursor = 0;
				dialogState = 1;
				break;
			case -5:
			case KEY_NUM5:
			case -6:
				if (menuCursor == 0)
					dialogState = 1;
				else {
					releaseStageImages(9);
					dialogState = 0;
					phase = 1; // quay ve state = 1 : MENU
					menuCursor = 0;
				}
				break;
			case -3:
			case -4:
				menuCursor = (byte) (menuCursor == 0 ? 1 : 0);
				break;
			}
		else if (dialogState >= 1 && dialogState < 26)
			if (key == -5 || key == -6 || key == KEY_NUM5)
				++dialogState;
			else if (key == -7)
				if (dialogState < 5)
					dialogState = 5;
				else if (dialogState < 16)
					dialogState = 16;
				else if (dialogState < 25)
					dialogState = 25;
	}

	public void keyReleased(int key) {
		// Only the menu and submenu phases re-arm on release. Dialogs clear busy right after
		// handling a key instead.
		if (phase == 1 || phase == 3)
			busy = false;
	}

	public void handleMoveKey(int key) {
		switch (key) {

		case -7:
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
				if (nextState == 2 || (nextState == 10 && difficulty != 0)) {
					nextState = 3;
					Thread.yield();
					arrowDirection = -10;
					movePiece();
				}
			break;
		case KEY_NUM1: // UPPER LEFT
			// Upper left is -12; column 0 is excluded so the step does not land at the end of the
			// previous row.
			if (cursorCell > 10 && cursorCell % 11 != 0
					&& board[cursorCell - 12] < 40)
				if (nextState == 2 || (nextState == 10 && difficulty != 0)) {
					nextState = 3;
					Thread.yield();
					arrowDirection = -12;
					movePiece();
				}
			break;
		case KEY_NUM7: // LOWER LEFT
			// A cell below 110 is not in the bottom row, so +10 (down and left) stays on the
			// board.
			if (cursorCell < 110 && cursorCell % 11 != 0
					&& board[cursorCell + 10] < 40)
				if (nextState == 2 || (nextState == 10 && difficulty != 0)) {
					nextState = 3;
					Thread.yield();
					arrowDirection = 10;
					movePiece();
				}
			break;
		case KEY_NUM9: // LOWER RIGHT
			if (cursorCell < 110 && cursorCell % 11 != 10
					&& board[cursorCell + 12] < 40)
				if (nextState == 2 || (nextState == 10 && difficulty != 0)) {
					nextState = 3;
					Thread.yield();
					arrowDirection = 12;
					movePiece();
				}
			break;
		case -2: // Down
		case KEY_NUM8:
			if (cursorCell < 110 && board[cursorCell + 11] < 40) // legal move
				// condition
				if (nextState == 2 || (nextState == 10 && difficulty != 0)) {
					nextState = 3;
					Thread.yield();
					arrowDirection = 11;
					movePiece();
				}
			break;
		case -1:
		case KEY_NUM2: // UP
			if (cursorCell > 10 && board[cursorCell - 11] < 40) // legal move
																// condition
				if (nextState == 2 || (nextState == 10 && difficulty != 0)) {
					nextState = 3;
					Thread.yield();
					arrowDirection = -11;
					movePiece();
				}
			break;
		case -3:
		case KEY_NUM4:
			// A cell in column 0 (cursorCell % 11 == 0) has no left neighbour; without this check
			// -1 would reach column 10 of the row above.
			if (cursorCell % 11 != 0 && board[cursorCell - 1] < 40) // legal
																	// move
				if (nextState == 2 || (nextState == 10 && difficulty != 0)) {
					nextState = 3;
					Thread.yield();
					arrowDirection = -1;
					movePiece();
				}
			break;
		case -4:
		case KEY_NUM6: // Right
			if (cursorCell % 11 != 10 && board[cursorCell + 1] < 40) // legal
																		// move
				if (nextState == 2 || (nextState == 10 && difficulty != 0)) {
					nextState = 3;
					Thread.yield();
					arrowDirection = 1;
					movePiece();
				}
			break;
		case -5:
		case KEY_NUM5: // Fire
			// Fire does nothing on stage 27, or on stage 4 until five moves are used.
			if (!(stage == 4 && movesUsed < 5) && stage != 27) {
				if (nextState == 10)
					nextState = difficulty == 0 ? (byte) 2 : (byte) 11;
				else if (nextState == 2)
					nextState = 9;
				else if (nextState == 9 && difficulty == 0) {
					paused = true;
					nextState = 2;
				}
			}
			break;
		case 42:
			// '*' opens state 46 only past stage 20, never on stage 24, and only from state 2.
			if (stage > 20 && nextState == 2 && stage != 24)
				nextState = 46;
			break;
		case 48:
			if (stage != 14) {
				if (mode == 1) // Co am thanh thi moi ra play
					animState = 5;
				animating = true;
				delay = 0;
				nextState = 35;
			}
			break;
		case -6:
		case 35:
			if (nextState == 10 && difficulty == 0)
				break;
			needsRedraw = true;
			nextState = 21;
			break;
		}
	}

	public void handleConfirmKey(int key) {
		needsRedraw = true;
		if (nextState != 36) {
			if (key == -5 || key == -6) {
				drawScene();
				nextState = 36;
			}
		} else
			switch (key) {
			case -7:
			case 48:
				delay = 6;
				animating = false;
				nextState = 35;
				break;
			case -6:
			case -5:
			case KEY_NUM5:
				// delay picks one of six slots, 0 to 5, in ammo. An empty slot, or slot 1 while
				// bonusCount is above 0, goes to state 37 instead of confirming.
				if (ammo[delay] <= 0) {
					needsRedraw = true;
					nextState = 37;
					break;
				}
				if (bonusCount > 0 && delay == 1) {
					needsRedraw = true;
					nextState = 37;
					break;
				}
				animating = false;
				nextState = 35;
				break;
			case -4:
			case KEY_NUM6:
				// Wraps the slot index within 0 to 5 so ammo[delay] stays in range.
				delay = ++delay > 5 ? (byte) 0 : delay;
				break;
			case -3:
			case KEY_NUM4:
				delay = --delay < 0 ? (byte) 5 : delay;
				break;
			}
	}

	public void handleShopKey(int key) {
		if (nextState == 20) {
			switch (key) {
			case -7:
			case 42:
				nextState = 24;
				break;

			case -1:
			case KEY_NUM2:
				menuIndex = --menuIndex < 0 ? (byte) 3 : menuIndex;
				needsRedraw = true;
				break;

			case -2:
			case KEY_NUM8:
				menuIndex = ++menuIndex > 3 ? (byte) 0 : menuIndex;
				needsRedraw = true;
				break;

			case -5:
			case -6:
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

				if (mode == 1)
					animState = 5;
				break;
			}
		} else if (nextState == 28) {
			switch (key) {

			case -3:
				// The cursor wraps within 0 to 9.
				menuCursor = --menuCursor < 0 ? (byte) 9 : menuCursor;
				break;

			case -4:
				menuCursor = ++menuCursor > 9 ? (byte) 0 : menuCursor;
				break;

			case -7:
				if (mode == 1)
					animState = 5;
				releaseStageImages(10);
				nextState = 20;
				break;
			}
			needsRedraw = true;
		} else if (nextState == 29) {
			switch (key) {

			case -4:
			case -3:
			case KEY_NUM4:
			case KEY_NUM6:
				// Sideways keys toggle sound only on row 0.
				if (menuCursor == 0) {
					if (mode == 1)
						mode = 0;
					else
						mode = 1;
				}
				break;

			case -7:
			case -5:
			case -6:
			case KEY_NUM5:
				// Leaving the sound screen calls setMusicEnabled(false) whatever mode was chosen.
				setMusicEnabled(false);
				nextState = 20;
				break;

			case -2:
			case KEY_NUM8:
				menuCursor = menuCursor == 0 ? (byte) 1 : (byte) 0;
				break;

			case -1:
			case KEY_NUM2:
				menuCursor = menuCursor == 0 ? (byte) 1 : (byte) 0;
				break;
			}
			needsRedraw = true;
		}
	}

	public void handleCancelKey(int key) {
		switch (key) {
		case 35: // key #
		case -6:
			needsRedraw = true;
			nextState = 2;
			break;
		}
	}

	public void handleSubmenuKey(int key) {
		if (gameMode == 0) {
			switch (key) {
			case -1:
			case -2:
			case KEY_NUM2:
			case KEY_NUM8:
				needsRedraw = true;
				menuCursor = (byte) (menuCursor == 0 ? 1 : 0);
				break;
			case -7: // BACK
				needsRedraw = true;
				releaseStageImages(2);
				showMainMenu();
				phase = 1; // Back to MENU state
				gameMode = 0;
				break;
			case -5:
			case -6:
			case KEY_NUM5: // OK
				needsRedraw = true;
				if (mode == 1) // Co am thanh thi moi ra play
					animState = 8;
				if (menuCursor == 0) {
					loadStageImages(6);
					gameMode = 1;
					repaint();
					break;
				} else {
					menuCursor = 0;
					gameMode = 2;
				}
				break;
			}
		} else if (gameMode == 1) {
			switch (key) {
			case -7: // BACK
				releaseStageImages(10);
				gameMode = 0;
				menuCursor = 0;
				needsRedraw = true;
				break;
			case -3:
			case KEY_NUM4:
				needsRedraw = true;
				menuCursor = --menuCursor < 0 ? (byte) 9 : menuCursor;
				break;
			case -4:
			case KEY_NUM6:
				needsRedraw = true;
				menuCursor = ++menuCursor > 9 ? (byte) 0 : menuCursor;
				break;
			}
		} else if (gameMode == 2) {
			needsRedraw = true;
			// In gameMode 2, menuCursor works as a step counter. These steps advance on OK, and -7
			// jumps to step 30. Step 26 only advances this way once step is 9.
			if ((menuCursor >= 0 && menuCursor < 3) || (menuCursor == 4)
					|| (menuCursor == 5) || (menuCursor == 6)
					|| (menuCursor == 8)
					|| (menuCursor >= 11 && menuCursor <= 15)
					|| (menuCursor >= 17 && menuCursor <= 20)
					|| (menuCursor == 24) || (menuCursor == 25)
					|| (menuCursor == 27)
					|| ((menuCursor == 26) && (step == 9))) {
				if (key == -5 || key == -6 || key == KEY_NUM5)
					menuCursor++;
				else if (key == -7)
					menuCursor = 30;
			} else if (menuCursor == 3 || menuCursor == 21 || menuCursor == 26) {
				if (movesUsed > 2) {
					if (key == -5 || key == -6 || key == KEY_NUM5)
						menuCursor++;
				} else {
					switch (key) {
					case -1:
					case KEY_NUM2: // UP
						if (cursorCell > 10 && board[cursorCell - 11] < 40
								&& (menuCursor == 3)) {
							slideDx = 0;
							slideDy = -1;
							arrowDirection = -11;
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
							arrowDirection = -12;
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
							arrowDirection = -10;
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
							arrowDirection = 10;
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
							arrowDirection = 12;
							++movesUsed;
							menuCursor = 31;
						}
						break;
					case -3:
					case KEY_NUM4: // Left
						if (cursorCell % 11 != 0 && board[cursorCell - 1] < 40
								&& (menuCursor == 3 || (menuCursor == 26 && step == 7))) {
							slideDx = -1;
							slideDy = 0;
							arrowDirection = -1;
							++movesUsed;
							menuCursor = menuCursor == 3 ? (byte) 31
									: (byte) 33;
						}
						break;
					case -4:
					case KEY_NUM6: // Right
						if (cursorCell % 11 != 10 && board[cursorCell + 1] < 40
								&& (menuCursor == 3 || menuCursor == 21)) {
							slideDx = 1;
							slideDy = 0;
							arrowDirection = 1;
							++movesUsed;
							menuCursor = menuCursor == 21 ? (byte) 32
									: (byte) 31;
						}
						break;
					case -2:
					case KEY_NUM8: // DOWN
						if (cursorCell < 110 && board[cursorCell + 11] < 40
								&& (menuCursor == 3)) {
							slideDx = 0;
							slideDy = 1;
							arrowDirection = 11;
							++movesUsed;
							menuCursor = 31;
						}
						break;
					case -7:
						menuCursor = 30;
						break;
					}
				}
			} else if (menuCursor == 7) {
				if (movesUsed < 3 && key == 42) {
					autoScroll = true;
					// '*' turns the arrow one step clockwise through the eight directions, e.g.
					// -12, -11, -10, 1. movesUsed allows at most three turns.
					switch (arrowDirection) {
					case -12:
						arrowDirection = -11;
						break; // upper left; up
					case -11:
						arrowDirection = -10;
						break; // up; upper right
					case -10:
						arrowDirection = 1;
						break; // upper right; right
					case -1:
						arrowDirection = -12;
						break; // left; upper left
					case 1:
						arrowDirection = 12;
						break; // right; lower right
					case 10:
						arrowDirection = -1;
						break; // lower left; left
					case 11:
						arrowDirection = 10;
						break; // down; lower left
					case 12:
						arrowDirection = 11;
						break; // lower right; down
					}
					++movesUsed;
				}
			} else if (menuCursor == 9) {
				if (key == 35)
					menuCursor = 10;
			} else if (menuCursor == 28)
				menuCursor = 30;

		}
	}

	public void handleOptionKey(int key) {
		needsRedraw = true;
		switch (key) {
		case -5:
		case -6:
			step = 5;
			break;

		case 49:
			menuCursor = 0; // so 1
			step = 5;
			break;
		case 50: // so 2
			menuCursor = 1;
			step = 5;
			break;
		case -3:
		case -4:
		case KEY_NUM4:
		case KEY_NUM6:
			menuCursor = (byte) (menuCursor == 0 ? 1 : 0);
			break;
		}
	}

	public void handleSettingsKey(int key) {
		needsRedraw = true;
		switch (key) {
		case -4:
		case -3:
		case KEY_NUM4:
		case KEY_NUM6:
			if (menuCursor == 0) {
				if (mode == 1)
					mode = 0;
				else {
					mode = 1;
					// Turning sound on queues track 5 to play.
					animState = 5;
				}
			}
			break;

		case -6:
		case -5:
		case KEY_NUM5:
		case -7:
			setMusicEnabled(false);
			releaseStageImages(1);
			phase = 1;
			break;
		}
	}

	public void handleInfoKey(int key) {
		needsRedraw = true;
		switch (key) {
		case -6:
		case -5:
		case KEY_NUM5:
		case -7:
			releaseStageImages(4);
			phase = 1;
			break;
		}
	}

	public void drawBoard(boolean isEdit) {
		short shortRow;
		short shortCol;
		if (isEdit) {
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
						bufferGraphics.drawImage(floorImage, shortCol * 15 + 1
								+ frameOffsetX,
								shortRow * 15 + 1 + frameOffsetY,
								Graphics.TOP | Graphics.LEFT);
					} else if (board[shortRow * 11 + shortCol] == 9) {
						bufferGraphics.drawImage(blockImage, shortCol * 15 + 1
								+ frameOffsetX,
								shortRow * 15 + 1 + frameOffsetY,
								Graphics.TOP | Graphics.LEFT);
					} else if (board[shortRow * 11 + shortCol] == 51) {
						bufferGraphics.drawImage(planetA, shortCol * 15 + 1
								+ frameOffsetX,
								shortRow * 15 + 1 + frameOffsetY,
								Graphics.TOP | Graphics.LEFT);
					} else if (board[shortRow * 11 + shortCol] == 52) {
						bufferGraphics.drawImage(planetB, shortCol * 15 + 1
								+ frameOffsetX,
								shortRow * 15 + 1 + frameOffsetY,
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
				backgroundImage3 = loadImage("/img3/back" + planet + "_" + i
						+ ".png");
				switch (i) {
				case 1:
					bufferGraphics.drawImage(backgroundImage3, 0, 0,
							Graphics.TOP | Graphics.LEFT);
					break;
				case 2:
					bufferGraphics.drawImage(backgroundImage3, 176, 0,
							Graphics.TOP | Graphics.RIGHT);
					break;
				case 3:
					bufferGraphics.drawImage(backgroundImage3, 0, 220,
							Graphics.BOTTOM | Graphics.LEFT);
					break;
				case 4:
					bufferGraphics.drawImage(backgroundImage3, 176, 220,
							Graphics.BOTTOM | Graphics.RIGHT);
					break;
				}
				backgroundImage3 = null;
			}
		} else {
			backgroundImage3 = loadImage("/img3/back5.png");
			fillColorRect(bufferGraphics, 0x490055, 0, 0, 176, 220);
			bufferGraphics.drawImage(backgroundImage3, 83, 83,
					Graphics.HCENTER | Graphics.VCENTER);
			backgroundImage3 = null;
			System.gc();
			bufferGraphics.setColor(0x240000);
		}

	}

	public void drawGrid() {
		// Twelve lines, at 0 to 165 step 15, bound the 11 cells (11 * 15 = 165).
		for (short i = 0; i < 170; i += 15) {
			bufferGraphics.drawLine(i + frameOffsetX, 0 + frameOffsetY, i
					+ frameOffsetX, 165 + frameOffsetY);
			bufferGraphics.drawLine(0 + frameOffsetX, i + frameOffsetY, 165
					+ frameOffsetX, i + frameOffsetY);
		}
	}

	public void fillColorRect(Graphics g, int color, int x, int y, int w, int h) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	public void playQueuedMusic() {
		// 99 means no track is queued. Setting animState to a track number (5 or 8) queues it for
		// the next call.
		if (animState != 99)
			playMusic(animState, false);
		animState = 99;
	}

	void playMusic(int id, boolean isPause) {
		try {
			// mode 0 means sound is off, so nothing plays.
			if (mode == 0)
				return;
			try {
				// Only one player exists at a time; the old one is stopped before a new one is
				// made.
				stopMusic();
			} catch (Exception e) {
			}
			// This local shadows the field mode and holds the track id, giving "/sound/<id>.mid".
			int mode = id;
			InputStream is = getClass().getResourceAsStream(
					"/sound/" + mode + ".mid");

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
