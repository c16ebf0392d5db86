import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class BattleCanvas extends FullCanvas implements Runnable {
	int cellSize;
	private short baseX;
	private short baseY;
	private short extraOffset;
	private byte[] cellKind;
	private byte[] shipCells;
	private byte[] shipStates;
	private byte nextState;
	private byte cellIndex;
	private byte facing;
	private byte maxRange;
	private byte[] deltaCols;
	private byte[] colData;
	private byte[][] cellGrid;
	private byte shipCount;
	private byte actionType;
	private byte[][] candidates;
	private byte lastHit;
	private byte ability;
	private short dxA;
	private short dxB;
	private short dyA;
	/**
	 * Holds ray B's vertical step while animateShot runs, then the pixel y of its landing cell.
	 * dxB likewise goes from x step to pixel x, so drawTargets only makes sense after animateShot.
	 */
	private short cursorX;
	private byte drawMode;
	/**
	 * Index = row * 11 + column, 0..120. A 0 value stops ships and shots, tens digit 4 marks a
	 * ship, and tens digit 5 ends a ray.
	 */
	public byte[] board;
	private boolean cleared;
	private boolean paused;
	private boolean pendingRedraw;
	private boolean finished;
	private boolean tempBlocked;
	int score;
	private Graphics graphics;
	private Image backgroundImage;
	private Image tileImage;
	private Image shipImage;
	private Image cannonImage;
	private Image barrelImage;
	private Image bigPlayer1;
	private Image frameImage;
	private Image shotTarget;
	private Image iconImage;
	private Image splashImage;
	private String titleText;
	private String line2;
	private Random random;
	int frameCounter;

	public void animateShot() {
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
			dxA = 1;
			dyA = -1;
			dxB = -1;
			cursorX = 1;
			break;

		case 11:
		case -11:
			dxA = -1;
			dyA = 0;
			dxB = 1;
			cursorX = 0;
			break;

		case 10:
		case -10:
			dxA = -1;
			dyA = -1;
			dxB = 1;
			cursorX = 1;
			break;

		case -1:
		case 1:
			dxA = 0;
			dyA = -1;
			dxB = 0;
			cursorX = 1;
			break;
		}

		// A ray exists only if its first cell is nonzero. drawMode becomes 1 for ray B only, 2 for
		// ray A only, 3 for both and 0 for none.
		if ((candidates[0][0] != 0) || (candidates[1][0] != 0)) {
			if ((candidates[0][0] == 0) && (candidates[1][0] != 0)) {
				// Walks ray B to its first 0 entry or first ship, one cellSize per cell. With
				// cellSize 12 and a ship on the third cell, distB is 36 and ability holds that
				// cell.
				for (byte i = 0; i < maxRange; i++) {
					if (candidates[1][i] != 0) {
						this.ability = candidates[1][i];
						distB += cellSize;
						if (board[candidates[1][i]] / 10 == 4) {
							break;
						}
					}
				}
				drawMode = 1;
			} else if ((candidates[0][0] != 0) && (candidates[1][0] == 0)) {
				for (byte i = 0; i < maxRange; i++) {
					if (candidates[0][i] != 0) {
						this.lastHit = candidates[0][i];
						distA += cellSize;
						if (board[candidates[0][i]] / 10 == 4) {
							break;
						}
					}
				}
				drawMode = 2;
			} else {
				for (byte i = 0; i < maxRange; i++) {
					if (candidates[1][i] != 0) {
						this.ability = candidates[1][i];
						distB += cellSize;
						if (board[candidates[1][i]] / 10 == 4) {
							break;
						}
					}
				}
				for (byte i = 0; i < maxRange; i++) {
					if (candidates[0][i] != 0) {
						this.lastHit = candidates[0][i];
						distA += cellSize;
						if (board[candidates[0][i]] / 10 == 4) {
							break;
						}
					}
				}
				// The longer flight sets the loop length, so both shots are drawn until both have
				// landed.
				total = (distB >= distA) ? distB : distA;
				drawMode = 3;
			}
		} else {
			drawMode = 0;
		}

		// Only the no-target branch clears valid, so finished and nextState stay unchanged then.
		boolean valid = true;
		switch (drawMode) {
		case 0:
			// 无可射击目标
			titleText = "舰炮射击";
			this.line2 = " 不可能";
			loadStageImages(8);
			loadCharImages(0);
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setColor(0xffffff);
			graphics.drawString("确定", 120, 305, Graphics.HCENTER | Graphics.BOTTOM);
			graphics.drawImage(this.bigPlayer1, 148, 131, Graphics.HCENTER | Graphics.VCENTER);
			drawWindow(graphics, 1, 1, 120, 152);
			graphics.setColor(0xffffff);
			graphics.drawString(this.titleText, 124, 174, Graphics.BOTTOM | Graphics.RIGHT);
			graphics.setColor(0xff0000);
			graphics.drawString(this.line2, 124, 174, Graphics.BOTTOM | Graphics.LEFT);
			this.titleText = null;
			this.line2 = null;
			valid = false;
			break;
		case 1:
			// d is a byte, so cellSize must be positive and maxRange * cellSize must stay below
			// 127. Otherwise d wraps before passing distB and the loop does not end.
			for (byte d = 0; d <= distB; d += cellSize) {
				drawFrame();
				graphics.drawImage(this.shotTarget, baseX + (dxB * d), baseY + (cursorX * d),
						Graphics.HCENTER | Graphics.VCENTER);
			}
			// After the last frame, the step fields are reused as the landing pixel position read
			// by drawTargets.
			dxB = cellToPixelX((short) ability);
			cursorX = cellToPixelY((short) ability);
			break;
		case 2:
			for (byte d = 0; d <= distA; d += cellSize) {
				drawFrame();
				graphics.drawImage(this.shotTarget, baseX + (dxA * d), baseY + (dyA * d), Graphics.HCENTER | Graphics.VCENTER);
			}
			dxA = cellToPixelX((short) lastHit);
			dyA = cellToPixelY((short) lastHit);
			break;
		case 3:
			for (byte d = 0; d <= total; d += cellSize) {
				drawFrame();
				// distA is a whole number of cellSize steps, so d meets it exactly. That frame
				// converts lastHit to pixels before later frames reuse dxA/dyA as a fixed spot.
				if (d < distA) {
					graphics.drawImage(this.shotTarget, baseX + (dxA * d), baseY + (dyA * d), Graphics.HCENTER | Graphics.VCENTER);
				} else if (d == distA) {
					dxA = cellToPixelX((short) lastHit);
					dyA = cellToPixelY((short) lastHit);
					graphics.drawImage(this.shotTarget, dxA, dyA, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					graphics.drawImage(this.shotTarget, dxA, dyA, Graphics.HCENTER | Graphics.VCENTER);
				}
				if (d < distB) {
					graphics.drawImage(this.shotTarget, baseX + (dxB * d), baseY + (cursorX * d), Graphics.HCENTER | Graphics.VCENTER);
				} else if (d == distB) {
					dxB = cellToPixelX((short) ability);
					cursorX = cellToPixelY((short) ability);
					graphics.drawImage(this.shotTarget, dxB, cursorX, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					graphics.drawImage(this.shotTarget, dxB, cursorX, Graphics.HCENTER | Graphics.VCENTER);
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
	 * Fills candidates[0] (ray A, negative step) and candidates[1] (ray B, positive step) with up
	 * to maxRange cells. Entry i is the cell i+1 steps away, or 0 once the ray leaves the board or
	 * meets a 0 cell or a tens-5 cell; after a 0 every later entry is 0. Example: cellIndex 60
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
				candidates[0][i] = (byte) (((this.cellIndex + (stepA * (i + 1))) < 0) ? 0
						: (((board[this.cellIndex + (stepA * (i + 1))] == 0) || (board[this.cellIndex + (stepA * (i + 1))] / 10 == 5)) ? 0
						: (this.cellIndex + (stepA * (i + 1)))));
				candidates[1][i] = (byte) (((this.cellIndex + (stepB * (i + 1))) > 120) ? 0
						: (((board[this.cellIndex + (stepB * (i + 1))] == 0) || (board[this.cellIndex + (stepB * (i + 1))] / 10 == 5)) ? 0
						: (this.cellIndex + (stepB * (i + 1)))));
			} else {
				candidates[0][i] = (byte) (((this.cellIndex + (stepA * (i + 1))) < 0) ? 0
						: (((candidates[0][i - 1] == 0) || (board[this.cellIndex + (stepA * (i + 1))] / 10 == 5)
						|| (board[this.cellIndex + (stepA * (i + 1))] == 0)) ? 0
						: (this.cellIndex + (stepA * (i + 1)))));
				candidates[1][i] = (byte) (((this.cellIndex + (stepB * (i + 1))) > 120) ? 0
						: (((candidates[1][i - 1] == 0)
						|| (board[this.cellIndex + (stepB * (i + 1))] / 10 == 5) || (board[this.cellIndex + (stepB * (i + 1))] == 0)) ? 0
						: (this.cellIndex + (stepB * (i + 1)))));
			}

			// cut off rays that would wrap around the left or right edge of the 11-column board
			if ((((stepA == -1) || (stepA == -12)) && (this.cellIndex % 11 == 0))
					|| (((stepA == -1) || (stepA == -12)) && ((this.cellIndex + (stepA * i)) % 11 == 0))) {
				// cellIndex + step * i is the previous cell on the ray. From 22 (column 0), a step
				// of -1 would reach 21, the last column of the row above.
				candidates[0][i] = 0;
			} else if (((stepB == 10) && (this.cellIndex % 11 == 0))
					|| ((stepB == 10) && ((this.cellIndex + (stepB * i)) % 11 == 0))) {
				candidates[1][i] = 0;
			}

			if ((((stepB == 1) || (stepB == 12)) && (this.cellIndex % 11 == 10))
					|| (((stepB == 1) || (stepB == 12)) && ((this.cellIndex + (stepB * i)) % 11 == 10))) {
				candidates[1][i] = 0;
			} else if (((stepA == -10) && (this.cellIndex % 11 == 10))
					|| ((stepA == -10) && ((this.cellIndex + (stepA * i)) % 11 == 10))) {
				candidates[0][i] = 0;
			}
		}
	}

	public void drawTargets() {
		switch (drawMode) {
		case 1:
			graphics.drawImage(this.shotTarget, dxB, cursorX, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 2:
			graphics.drawImage(this.shotTarget, dxA, dyA, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 3:
			graphics.drawImage(this.shotTarget, dxB, cursorX, Graphics.HCENTER | Graphics.VCENTER);
			graphics.drawImage(this.shotTarget, dxA, dyA, Graphics.HCENTER | Graphics.VCENTER);
			break;
		default:
			break;
		}
	}

	public void updateShips() {
		byte shipColumn = (byte) (cellIndex % 11);
		byte shipRow = (byte) (cellIndex / 11);
		int status = 0;

		// Clear the tens-4 marker of every ship below state 8 first. In the next loop, a tens-4
		// value at a target can then only come from a ship that claimed that cell earlier in this
		// pass, or from one that was left marked.
		for (short i = 0; i < shipCount; i++) {
			if (shipStates[i] >= 8) {
				continue;
			}
			if (board[this.shipCells[i]] / 10 == 4) {
				board[this.shipCells[i]] -= 40;
			}
		}

		for (short i = 0; i < shipCount; i++) {
			if (shipStates[i] < 7) {
				if (this.shipStates[i] == 0) {
					this.cellKind[i] = this.directionTo(this.shipCells[i], shipColumn, shipRow);
				} else {
					this.cellKind[i] = this.chooseDirection(this.shipCells[i], this.shipStates[i], shipColumn, shipRow);
				}

				// Collision with a cell already claimed this pass. Each earlier active ship (state
				// below 6, not 3) aiming at the same cell adds 10 to both states, and the cell
				// becomes 53 once either state is 10 or more.
				if (board[this.shipCells[i] + this.cellKind[i]] / 10 == 4) {
					int crash = 0;
					for (short j = 0; j < i; j++) {
						if ((shipStates[j] < 6) && (this.shipStates[j] != 3)
								&& (this.shipCells[i] + this.cellKind[i] == this.shipCells[j] + this.cellKind[j])) {
							shipStates[i] = (shipStates[i] < 6) && (shipStates[i] != 3) ? (byte) (shipStates[i] + 10)
									: shipStates[i];
							shipStates[j] = (shipStates[j] < 6) && (shipStates[j] != 3) ? (byte) (shipStates[j] + 10)
									: shipStates[j];
							board[this.shipCells[i] + this.cellKind[i]] = (shipStates[i] < 10)
									&& (shipStates[j] < 10) ? board[this.shipCells[i] + this.cellKind[i]]
									: (byte) 53;
							if (shipStates[i] == 6) {
								crash = 1;
							} else if (shipStates[i] == 3) {
								crash = 2;
							}
						}
					}
					score = (shipStates[i] >= 10) ? score + 50 : score;
					// Outcomes only raise actionType, except that crash 2 sets 8 while actionType
					// is still below 4, so 4 and 8 exclude each other.
					if ((actionType < 3) && (crash == 0)) {
						actionType = 3;
					} else if ((actionType < 4) && (crash == 1)) {
						actionType = 4;
					} else if ((actionType < 4) && (crash == 2)) {
						actionType = 8;
					}
					paused = true;

				} else if ((board[this.shipCells[i] + this.cellKind[i]] == 53)
						|| (board[this.shipCells[i] + this.cellKind[i]] == 54)) {
					shipStates[i] = (shipStates[i] < 6) ? (byte) (shipStates[i] + 10) : shipStates[i];
					score = (shipStates[i] >= 10) ? score + 40 : score;
					actionType = (actionType < 2) ? (byte) 2 : actionType;
					paused = true;

				} else if (this.shipCells[i] + this.cellKind[i] == cellIndex) {
					board[this.shipCells[i] + this.cellKind[i]] = 61;
					shipStates[i] = (shipStates[i] < 6) && (shipStates[i] != 3) ? (byte) (shipStates[i] + 10)
							: shipStates[i];
					cleared = false;
					actionType = 5;
					paused = true;
				} else if ((board[this.shipCells[i] + this.cellKind[i]] == 51)
						|| (board[this.shipCells[i] + this.cellKind[i]] == 52)) {
					shipStates[i] = (shipStates[i] < 6) ? (byte) 8 : shipStates[i];
					score = cellKind[i] != 0 ? score + 40 : score;
					actionType = (actionType < 1) ? (byte) 1 : actionType;
					paused = true;
				} else {
					// Free cell: add 40 so later ships in this pass see it as taken.
					board[this.shipCells[i] + this.cellKind[i]] += 40;
				}
			}

			// Turns the step into column and row deltas, so -10 is one right and one up. This runs
			// for every ship, using its last step.
			switch (this.cellKind[i]) {
			case -12:
				deltaCols[i] = -1;
				colData[i] = -1;
				break;
			case -11:
				deltaCols[i] = 0;
				colData[i] = -1;
				break;
			case -10:
				deltaCols[i] = 1;
				colData[i] = -1;
				break;
			case -1:
				deltaCols[i] = -1;
				colData[i] = 0;
				break;
			case 0:
				deltaCols[i] = 0;
				colData[i] = 0;
				break;
			case 1:
				deltaCols[i] = 1;
				colData[i] = 0;
				break;
			case 10:
				deltaCols[i] = -1;
				colData[i] = 1;
				break;
			case 11:
				deltaCols[i] = 0;
				colData[i] = 1;
				break;
			case 12:
				deltaCols[i] = 1;
				colData[i] = 1;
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
			this.tempBlocked = (((this.cellIndex != fromCell + step)
					&& (board[fromCell + step] >= 40) && (board[fromCell + step] < 54))
					|| (board[fromCell + step] == 0));
			break;

		case 2:
			this.tempBlocked = (((this.cellIndex != fromCell + step)
					&& (board[fromCell + step] >= 40) && (board[fromCell + step] < 54))
					|| (board[fromCell + step] == 0) || (candidates[1][1] == fromCell + step) || (candidates[0][1] == fromCell
					+ step));
			break;

		case 3:
		case 6:
			this.tempBlocked = (((this.cellIndex != fromCell + step) && (board[fromCell + step] >= 50) && (board[fromCell
					+ step] < 60)) || (board[fromCell + step] == 0));
			break;

		case 4:
			this.tempBlocked = (((this.cellIndex != fromCell + step)
					&& (board[fromCell + step] >= 40) && (board[fromCell + step] < 54))
					|| (board[fromCell + step] == 0) || (candidates[1][2] == fromCell + step)
					|| (candidates[0][2] == fromCell + step) || (candidates[1][1] == fromCell + step)
					|| (candidates[0][1] == fromCell + step)
					|| ((candidates[0][0] == fromCell + step) && (candidates[0][0] == this.cellIndex - 11)) || ((candidates[1][0] == fromCell
					+ step) && (candidates[1][0] == this.cellIndex + 11)));
			break;

		case 5:
			this.tempBlocked = (((this.cellIndex != fromCell + step)
					&& (board[fromCell + step] >= 40) && (board[fromCell + step] < 54))
					|| ((candidates[0][0] == fromCell + step) && (candidates[0][0] == this.cellIndex - 11))
					|| ((candidates[1][0] == fromCell + step) && (candidates[1][0] == this.cellIndex + 11))
					|| (candidates[1][1] == fromCell + step) || (candidates[0][1] == fromCell + step)
					|| (((candidates[0][2] == fromCell + step) || (candidates[1][2] == fromCell + step)) && (Math
					.abs(facing) != Math.abs(step))));
			break;

		default:
			break;
		}
		return this.tempBlocked;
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
		// loops have no retry limit and end only once isBlocked returns false.
		if (isBlocked(kind, cell, (byte) dir)) {
			if ((cell >= 1) && (cell <= 9)) {
				while (isBlocked(kind, cell, (byte) dir)) {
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
				while (isBlocked(kind, cell, (byte) dir)) {
					pick = Math.abs(random.nextInt() % 8);
					if (pick < 2) {
						dir = pick == 0 ? -1 : 1;
					} else {
						dir = pick % 2 == 0 ? -12 : -10;
					}
				}
				return (byte) dir;
			} else if (cell % 11 == 0) {
				while (isBlocked(kind, cell, (byte) dir)) {
					pick = Math.abs(random.nextInt() % 8);
					if (pick < 2) {
						dir = pick == 0 ? -11 : 11;
					} else {
						dir = pick % 2 == 0 ? -10 : 12;
					}
				}
				return (byte) dir;
			} else if (cell % 11 == 10) {
				while (isBlocked(kind, cell, (byte) dir)) {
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
					while (isBlocked(kind, cell, (byte) dir)) {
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
					while (isBlocked(kind, cell, (byte) dir)) {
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
					while (isBlocked(kind, cell, (byte) dir)) {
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
					while (isBlocked(kind, cell, (byte) dir)) {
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
					while (isBlocked(kind, cell, (byte) dir)) {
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
					while (isBlocked(kind, cell, (byte) dir)) {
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
				while (isBlocked(kind, cell, (byte) dir)) {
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
				while (isBlocked(kind, cell, (byte) dir)) {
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

}
