import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Board cells are indexed row * 11 + column. A direction code is the index offset of one step: ±1
 * is horizontal, ±11 vertical, and -12, -10, 10, 12 diagonal, matching the stepX/stepY pairs set
 * in selectMoveSprite.
 */
class BattleCanvas extends FullCanvas implements Runnable {
    byte level;
    private byte facing;
    private byte targetCell;
    int cellSize;
    private byte stepX;
    private byte stepY;
    private short baseX;
    private short baseY;
    private byte cellIndex;
    private short originX;
    private short originY;
    private byte[] deltaCols;
    private byte[] colData;
    private byte shipCount;
    public byte[] board;
    private byte hintType;
    private short hintX;
    private short hintY;
    private short endX;
    private short endY;
    private boolean autoMove;
    private boolean dialogPending;
    private boolean needsRedraw;
    private boolean allSunk;
    private byte lossThreshold;
    private Graphics graphics;
    private Graphics buffer;
    private Image background;
    private Image collisionMask;
    private Image imgFire;
    private Image imgWater;
    private Image imgArrow;
    private Image imgWind;
    private byte colSide;
    private byte rowSide;
    private short[] targetXs;
    private short[] targetYs;
    private Random random;
    private Image imgRock;
    private Image imgEffect;
    private boolean finished;
    private byte[] cellKind;
    private byte nextState;
    private Image imgCloud;
    private Image imgRain;
    private byte[] shipCells;
    private Image arrowRight;
    private Image arrowLeft;
    private Image arrowDown;
    private Image arrowUp;
    private Image arrowLeftDown;
    private Image arrowLeftUp;
    private Image arrowRightUp;
    private Image arrowRightDown;
    private Image imgLeaf;
    private Image imgMenuIcon;
    private Image imgHeroRight;
    private Image hudImage;
    private Image bigHoll1;
    private Image bitmap60;
    private Image blastFrame1;
    private Image blastFrame2;
    private Image hitMarkerSprite;
    private byte[] shipStates;
    private Image hintSprite;
    private Image ghostSprite;
    private Image bombImage;
    private Image bigHoll2;
    private boolean counterAttack;
    private boolean attackReady;
    int pendingIndex;
    private boolean hasSpecialShips;
    private Image leftFrameB;
    private Image downFrameB;
    private Image frameImage;
    private Image imgMenuCursorRight;
    private Image diagFrameB;
    private Image diagFrame2B;
    private Image hitFrameB;
    private Image backImage;
    private Image idleImage;
    private Image enemy1LeftUp;
    private Image enemy1Up;
    private Image enemy1RightUp;
    private Image enemy1Left;
    private Image enemy1Right;
    private Image enemy1LeftDown;
    private Image enemy1Down;
    private Image drawTurnArrow;
    private Image blueM12Sprite;
    private Image blueM11Sprite;
    private Image blueM10Sprite;
    private Image blueM1Sprite;
    private Image blueP1Sprite;
    private Image blueP10Sprite;
    private Image blueP11Sprite;
    private Image blueP12Sprite;
    private Image enemy3LeftUp;
    private Image enemy3Up;
    private Image enemy3RightUp;
    private Image enemy3Left;
    private Image enemy3Right;
    private Image enemy3LeftDown;
    private Image enemy3Down;
    private Image enemy3RightDown;
    private Image enemy4LeftUp;
    private Image enemy4Up;
    private Image enemy4RightUp;
    private Image enemy4Left;
    private Image enemy4Right;
    private Image enemy4LeftDown;
    private Image enemy4Down;
    private Image enemy4RightDown;
    private Image enemy5LeftUp;
    private Image enemy5Up;
    private Image enemy5RightUp;
    private Image drawEscape;
    private Image enemy5Right;
    private Image enemy5LeftDown;
    private Image imgScroll;
    private Image enemy5RightDown;
    private Image enemy6LeftUp;
    private Image enemy6Up;
    private Image enemy6RightUp;
    private Image enemy6Left;
    private Image enemy6Right;
    private Image enemy6LeftDown;
    private Image enemy6Down;
    private Image enemy6RightDown;
    private Image enemy7Up;
    private Image enemy7RightLeftDown;
    private Image enemy7LeftDown;
    private Image imgPanel;

    /**
     * Draws one enemy move in two frames, at step 8 and step 16, then advances each piece's cell
     * by its cellKind. It uses the targetXs/targetYs computed by the last drawPieces call, so
     * drawPieces has to run after shipCells changes and before this.
     */
    public void animateStep() {
        // The player position is recomputed from cellIndex, so a cellIndex change made by playMove
        // shows up here.
        this.baseX = this.cellToScreenX((short) this.cellIndex);
        this.baseY = this.cellToScreenY((short) this.cellIndex);

        for (short step = 8; step <= 16; step = (short) (step + 8)) {
            this.drawImageClipped(this.graphics, 4, 44, this.background, 0, 0, 240, 320, 0);
            // The hint appears only while the target cell holds no marker value; markers 53 and 54
            // are 50 or above.
            if (this.counterAttack && this.attackReady && this.board[this.targetCell] < 50) {
                // Hint types 2, 3 and 5 are drawn 2 px further right.
                if (this.hintType != 2 && this.hintType != 3 && this.hintType != 5) {
                    this.hintX = this.cellToPixelX((short) this.targetCell);
                } else {
                    this.hintX = (short) (this.cellToPixelX((short) this.targetCell) + 2);
                }

                this.hintY = this.cellToPixelY((short) this.targetCell);
                this.graphics.drawImage(this.hintSprite, this.hintX, this.hintY, 3);
            }

            this.graphics.drawImage(this.collisionMask, this.baseX, this.baseY, 3);

            for (short piece = 0; piece < this.shipCount; ++piece) {
                if (this.shipStates[piece] < 10) {
                    switch (this.cellKind[piece]) {
                        case -12:
                            // Trail images lag behind the sprite. Diagonal moves offset them by
                            // step - 7, which is 1 then 9 px along each axis. Straight moves use
                            // step - 10, which is -2 then 6 px. The sprite itself sits at step,
                            // which is 8 then 16 px.
                            this.graphics.drawImage(this.imgCloud, this.targetXs[piece] + (step - 7) * this.deltaCols[piece], this.targetYs[piece] + (step - 7) * this.colData[piece], 3);
                            break;
                        case -11:
                            if (this.shipStates[piece] == 6) {
                                this.graphics.drawImage(this.imgRain, this.targetXs[piece], this.targetYs[piece] + (step - 10) * this.colData[piece], 3);
                            } else {
                                this.graphics.drawImage(this.imgWind, this.targetXs[piece], this.targetYs[piece] + (step - 10) * this.colData[piece], 3);
                            }
                            break;
                        case -10:
                            this.graphics.drawImage(this.imgMenuIcon, this.targetXs[piece] + (step - 7) * this.deltaCols[piece], this.targetYs[piece] + (step - 7) * this.colData[piece], 3);
                            break;
                        case -1:
                            if (this.shipStates[piece] == 6) {
                                this.graphics.drawImage(this.imgRain, this.targetXs[piece] + (step - 10) * this.deltaCols[piece], this.targetYs[piece], 3);
                            } else {
                                this.graphics.drawImage(this.imgWater, this.targetXs[piece] + (step - 10) * this.deltaCols[piece], this.targetYs[piece], 3);
                            }
                            break;
                        case 1:
                            if (this.shipStates[piece] == 6) {
                                this.graphics.drawImage(this.imgRain, this.targetXs[piece] + (step - 10) * this.deltaCols[piece], this.targetYs[piece], 3);
                            } else {
                                this.graphics.drawImage(this.imgFire, this.targetXs[piece] + (step - 10) * this.deltaCols[piece], this.targetYs[piece], 3);
                            }
                            break;
                        case 10:
                            this.graphics.drawImage(this.imgLeaf, this.targetXs[piece] + (step - 7) * this.deltaCols[piece], this.targetYs[piece] + (step - 7) * this.colData[piece], 3);
                            break;
                        case 11:
                            this.graphics.drawImage(this.imgArrow, this.targetXs[piece], this.targetYs[piece] + (step - 10) * this.colData[piece], 3);
                            break;
                        case 12:
                            this.graphics.drawImage(this.imgHeroRight, this.targetXs[piece] + (step - 7) * this.deltaCols[piece], this.targetYs[piece] + (step - 7) * this.colData[piece], 3);
                    }

                    // A settled piece (cellKind 0) in state 8 is not drawn.
                    if (this.cellKind[piece] != 0 || this.shipStates[piece] != 8) {
                        this.drawPieceSprite(this.shipStates[piece], this.cellKind[piece], this.targetXs[piece] + step * this.deltaCols[piece], this.targetYs[piece] + step * this.colData[piece]);
                    }
                } else if (step == 8 && this.shipStates[piece] >= 10) {
                    this.graphics.drawImage(this.blastFrame1, this.targetXs[piece] + step * this.deltaCols[piece], this.targetYs[piece] + step * this.colData[piece], 3);
                } else if (step == 16 && this.shipStates[piece] >= 10) {
                    this.graphics.drawImage(this.blastFrame2, this.targetXs[piece] + step * this.deltaCols[piece], this.targetYs[piece] + step * this.colData[piece], 3);
                }
            }

            this.drawHud();
        }

        for (short piece = 0; piece < this.shipCount; ++piece) {
            // Pieces with cellKind 0 keep their cell.
            this.shipCells[piece] = (byte) (this.shipCells[piece] + this.cellKind[piece]);
        }

    }

    /**
     * Finishes a move after animateStep: it turns blasted pieces into state 9, updates board
     * marks, stops pieces in state 8 or 9, and counts them against lossThreshold.
     */
    public void settlePieces() {
        byte stopped = 0;

        for (short piece = 0; piece < this.shipCount; ++piece) {
            // States of 10 and above, shown as blast frames in animateStep, collapse to 9 here.
            this.shipStates[piece] = this.shipStates[piece] >= 10 ? 9 : this.shipStates[piece];
            // A piece in state 9 overwrites its current cell with 53, replacing any +40 occupancy
            // value there. 53 is the value drawMarker(cell, 0) looks for.
            this.board[this.shipCells[piece]] = this.shipStates[piece] == 9 ? 53 : this.board[this.shipCells[piece]];
            if (this.shipStates[piece] == 9 && this.board[this.shipCells[piece]] / 10 != 5) {
                this.board[this.shipCells[piece]] = 53;
                this.drawMarker(this.shipCells[piece], (byte) 0);
            }

            // This must run after animateStep has added cellKind to shipCells, so shipCells minus
            // cellKind is the cell just left, and its +40 occupancy mark comes off here. cellKind
            // is cleared only on the next line, after this use. For a piece whose cellKind is
            // already 0, this is its own cell.
            this.board[this.shipCells[piece] - this.cellKind[piece]] = this.board[this.shipCells[piece] - this.cellKind[piece]] / 10 == 4 ? (byte) (this.board[this.shipCells[piece] - this.cellKind[piece]] - 40) : this.board[this.shipCells[piece] - this.cellKind[piece]];
            this.cellKind[piece] = this.shipStates[piece] == 9 || this.shipStates[piece] == 8 ? 0 : this.cellKind[piece];
            stopped = (byte) (this.shipStates[piece] == 9 || this.shipStates[piece] == 8 ? stopped + 1 : stopped);
        }

        // When any type 3 or type 6 pieces exist, lossThreshold counts only types 0, 1, 2, 4 and
        // 5, so those pieces never have to stop for allSunk.
        this.allSunk = stopped >= this.lossThreshold;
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
                        this.graphics.drawImage(this.drawTurnArrow, x, y, 3);
                }
                break;
            case 1:
            case 11:
                switch (direction) {
                    case -12:
                        this.graphics.drawImage(this.blueM12Sprite, x, y, 3);
                        break;
                    case -11:
                        this.graphics.drawImage(this.blueM11Sprite, x, y, 3);
                        break;
                    case -10:
                        this.graphics.drawImage(this.blueM10Sprite, x, y, 3);
                        break;
                    case -1:
                        this.graphics.drawImage(this.blueM1Sprite, x, y, 3);
                        break;
                    case 1:
                        this.graphics.drawImage(this.blueP1Sprite, x, y, 3);
                        break;
                    case 10:
                        this.graphics.drawImage(this.blueP10Sprite, x, y, 3);
                        break;
                    case 11:
                        this.graphics.drawImage(this.blueP11Sprite, x, y, 3);
                        break;
                    case 12:
                        this.graphics.drawImage(this.blueP12Sprite, x, y, 3);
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
                        this.graphics.drawImage(this.drawEscape, x, y, 3);
                        break;
                    case 1:
                        this.graphics.drawImage(this.enemy5Right, x, y, 3);
                        break;
                    case 10:
                        this.graphics.drawImage(this.enemy5LeftDown, x, y, 3);
                        break;
                    case 11:
                        this.graphics.drawImage(this.imgScroll, x, y, 3);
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
                        this.graphics.drawImage(this.imgRock, x, y, 3);
                        break;
                    case -11:
                        this.graphics.drawImage(this.enemy7Up, x, y, 3);
                        break;
                    case -10:
                        this.graphics.drawImage(this.imgEffect, x, y, 3);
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
                        this.graphics.drawImage(this.imgPanel, x, y, 3);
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
                this.graphics.drawImage(this.ghostSprite, x, y, 3);
                break;
            default:
                break;
        }

    }

    /**
     * Also refreshes targetXs/targetYs from shipCells for every piece. Mode 0 skips state 8 and
     * gives pieces other than state 9 a random 0 or 1 px vertical jitter. Any other mode draws
     * every piece except state 8, without jitter.
     */
    public void drawPieces(int mode) {
        if (this.counterAttack && this.attackReady && this.board[this.targetCell] < 50) {
            if (this.hintType != 2 && this.hintType != 3 && this.hintType != 5) {
                this.hintX = this.cellToPixelX((short) this.targetCell);
            } else {
                this.hintX = (short) (this.cellToPixelX((short) this.targetCell) + 2);
            }

            this.hintY = this.cellToPixelY((short) this.targetCell);
            this.graphics.drawImage(this.hintSprite, this.hintX, this.hintY, 3);
        }

        for (short piece = 0; piece < this.shipCount; ++piece) {
            this.targetXs[piece] = this.cellToPixelX((short) this.shipCells[piece]);
            this.targetYs[piece] = this.cellToPixelY((short) this.shipCells[piece]);
            if (mode == 0) {
                if (this.shipStates[piece] != 8 && this.shipStates[piece] != 9) {
                    // nextInt() % 2 is -1, 0 or 1, so the absolute value is 0 or 1.
                    this.drawPieceSprite(this.shipStates[piece], this.cellKind[piece], this.targetXs[piece], this.targetYs[piece] + Math.abs(this.random.nextInt() % 2));
                } else if (this.shipStates[piece] == 9) {
                    this.drawPieceSprite(this.shipStates[piece], this.cellKind[piece], this.targetXs[piece], this.targetYs[piece]);
                }
            } else if (this.shipStates[piece] != 8) {
                this.drawPieceSprite(this.shipStates[piece], this.cellKind[piece], this.targetXs[piece], this.targetYs[piece]);
            }
        }

    }

    /**
     * Draws a direction arrow 12 px ahead of each piece in states 0 to 6, using positions from the
     * last drawPieces call.
     */
    public void drawSmallPieces() {
        for (byte piece = 0; piece < this.shipCount; ++piece) {
            if (this.shipStates[piece] < 7) {
                switch (this.cellKind[piece]) {
                    case -12:
                        this.graphics.drawImage(this.arrowLeftUp, this.targetXs[piece] + 12 * this.deltaCols[piece], this.targetYs[piece] + 12 * this.colData[piece], 3);
                        break;
                    case -11:
                        this.graphics.drawImage(this.arrowUp, this.targetXs[piece], this.targetYs[piece] + 12 * this.colData[piece], 3);
                        break;
                    case -10:
                        this.graphics.drawImage(this.arrowRightUp, this.targetXs[piece] + 12 * this.deltaCols[piece], this.targetYs[piece] + 12 * this.colData[piece], 3);
                        break;
                    case -1:
                        this.graphics.drawImage(this.arrowLeft, this.targetXs[piece] + 12 * this.deltaCols[piece], this.targetYs[piece], 3);
                        break;
                    case 1:
                        this.graphics.drawImage(this.arrowRight, this.targetXs[piece] + 12 * this.deltaCols[piece], this.targetYs[piece], 3);
                        break;
                    case 10:
                        this.graphics.drawImage(this.arrowLeftDown, this.targetXs[piece] + 12 * this.deltaCols[piece], this.targetYs[piece] + 12 * this.colData[piece], 3);
                        break;
                    case 11:
                        this.graphics.drawImage(this.arrowDown, this.targetXs[piece], this.targetYs[piece] + 12 * this.colData[piece], 3);
                        break;
                    case 12:
                        this.graphics.drawImage(this.arrowRightDown, this.targetXs[piece] + 12 * this.deltaCols[piece], this.targetYs[piece] + 12 * this.colData[piece], 3);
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
        this.setFinished(false);
        this.setupLevel(this.loadMapData(1, "mon" + this.level));
    }

    /**
     * counts needs at least seven entries, one count for each type from 0 to 6. The pieces are
     * laid out in shipStates grouped by type in that order.
     */
    public void setupLevel(byte[] counts) {
        short placedOnes = 0;
        // Only the first piece's cell is reset. The other pieces start their placement search from
        // whatever cells they held before.
        this.shipCells[0] = 0;
        this.shipCount = (byte) (counts[0] + counts[1] + counts[2] + counts[3] + counts[4] + counts[5] + counts[6]);
        // For example, counts {2,1,0,1,0,0,0} give shipCount 4 and a threshold of 3.
        this.lossThreshold = counts[3] == 0 && counts[6] == 0 ? this.shipCount : (byte) (counts[0] + counts[1] + counts[2] + counts[4] + counts[5]);
        this.hasSpecialShips = counts[2] + counts[3] + counts[5] > 0;
        short slot;
        if (counts[0] > 0) {
            for (slot = 0; slot < counts[0]; ++slot) {
                this.shipStates[slot] = 0;
            }
        } else {
            slot = 0;
        }

        if (counts[1] > 0) {
            for (; placedOnes < counts[1]; ++placedOnes) {
                this.shipStates[slot] = 1;
                ++slot;
            }
        }

        if (counts[2] > 0) {
            for (short n = 0; n < counts[2]; ++n) {
                this.shipStates[slot] = 2;
                ++slot;
            }
        }

        if (counts[3] > 0) {
            for (short n = 0; n < counts[3]; ++n) {
                this.shipStates[slot] = 3;
                ++slot;
            }
        }

        if (counts[4] > 0) {
            for (short n = 0; n < counts[4]; ++n) {
                this.shipStates[slot] = 4;
                ++slot;
            }
        }

        if (counts[5] > 0) {
            for (short n = 0; n < counts[5]; ++n) {
                this.shipStates[slot] = 5;
                ++slot;
            }
        }

        if (counts[6] > 0) {
            for (short n = 0; n < counts[6]; ++n) {
                this.shipStates[slot] = 6;
                ++slot;
            }
        }

        for (short piece = 0; piece < this.shipCount; ++piece) {
            // Retries random cells until one is unoccupied (below 40) and fits the type: types
            // below 6 need a board value of at least 4, and type 6 needs exactly 3. The loop does
            // not end unless such a cell remains.
            while (this.board[this.shipCells[piece]] >= 40 || this.shipStates[piece] < 6 && this.board[this.shipCells[piece]] < 4 || this.shipStates[piece] == 6 && this.board[this.shipCells[piece]] != 3) {
                // Math.abs of a remainder by 120 gives 0 to 119, so cell 120 is never picked.
                this.shipCells[piece] = (byte) Math.abs(this.random.nextInt() % 120);
            }

            // The +40 marks the cell as occupied; settlePieces removes it once the piece moves
            // off.
            this.board[this.shipCells[piece]] += 40;
            // pieces in the top and bottom three rows move vertically, the rest horizontally
            if (this.shipCells[piece] / 11 >= 8 && this.shipCells[piece] / 11 <= 10 || this.shipCells[piece] / 11 >= 0 && this.shipCells[piece] / 11 <= 2) {
                // Vertical movers head toward the centre. Rows 0 to 2 (cells below 60) move down
                // and rows 8 to 10 move up; for example, cell 14 (row 1) gets 11 and cell 100 (row
                // 9) gets -11.
                this.cellKind[piece] = this.shipCells[piece] < 60 ? (byte) 11 : (byte) -11;
            } else {
                // Middle rows head toward the centre column: columns 0 to 4 move right and 5 to 10
                // move left. For example, cell 45 (row 4, column 1) gets 1.
                this.cellKind[piece] = this.shipCells[piece] % 11 < 5 ? (byte) 1 : (byte) -1;
            }
        }

    }

    /**
     * Maps facing to the player frame and its unit step. A facing outside the eight codes keeps
     * the previous frame and step.
     */
    public void selectMoveSprite() {
        this.needsRedraw = false;
        switch (this.facing) {
            case -12:
                this.collisionMask = this.leftFrameB;
                this.stepX = -1;
                this.stepY = -1;
                break;
            case -11:
                this.collisionMask = this.downFrameB;
                this.stepX = 0;
                this.stepY = -1;
                break;
            case -10:
                this.collisionMask = this.frameImage;
                this.stepX = 1;
                this.stepY = -1;
                break;
            case -1:
                this.collisionMask = this.imgMenuCursorRight;
                this.stepX = -1;
                this.stepY = 0;
                break;
            case 1:
                this.collisionMask = this.diagFrameB;
                this.stepX = 1;
                this.stepY = 0;
                break;
            case 10:
                this.collisionMask = this.diagFrame2B;
                this.stepX = -1;
                this.stepY = 1;
                break;
            case 11:
                this.collisionMask = this.hitFrameB;
                this.stepX = 0;
                this.stepY = 1;
                break;
            case 12:
                this.collisionMask = this.backImage;
                this.stepX = 1;
                this.stepY = 1;
        }

    }

    /**
     * Slides the player 8 px then 16 px along facing, over the pieces, before the cell changes.
     */
    public void playMove() {
        this.selectMoveSprite();

        for (byte step = 8; step <= 16; step = (byte) (step + 8)) {
            this.drawBackdrop(this.graphics, 0, 0, 0, 240, 320);
            this.drawImageClipped(this.graphics, 4, 44, this.background, 0, 0, 240, 320, 0);
            this.drawPieces(1);
            switch (this.facing) {
                case -12:
                    this.graphics.drawImage(this.imgCloud, this.baseX + (step - 7) * this.stepX, this.baseY + (step - 7) * this.stepY, 3);
                    break;
                case -11:
                    this.graphics.drawImage(this.imgWind, this.baseX + (step - 10) * this.stepX, this.baseY + (step - 10) * this.stepY, 3);
                    break;
                case -10:
                    this.graphics.drawImage(this.imgMenuIcon, this.baseX + (step - 7) * this.stepX, this.baseY + (step - 7) * this.stepY, 3);
                    break;
                case -1:
                    this.graphics.drawImage(this.imgWater, this.baseX + (step - 10) * this.stepX, this.baseY + (step - 10) * this.stepY, 3);
                    break;
                case 1:
                    this.graphics.drawImage(this.imgFire, this.baseX + (step - 10) * this.stepX, this.baseY + (step - 10) * this.stepY, 3);
                    break;
                case 10:
                    this.graphics.drawImage(this.imgLeaf, this.baseX + (step - 7) * this.stepX, this.baseY + (step - 7) * this.stepY, 3);
                    break;
                case 11:
                    this.graphics.drawImage(this.imgArrow, this.baseX + (step - 10) * this.stepX, this.baseY + (step - 10) * this.stepY, 3);
                    break;
                case 12:
                    this.graphics.drawImage(this.imgHeroRight, this.baseX + (step - 7) * this.stepX, this.baseY + (step - 7) * this.stepY, 3);
            }

            this.graphics.drawImage(this.collisionMask, this.baseX + step * this.stepX, this.baseY + step * this.stepY, 3);
            this.drawHud();
        }

        this.cellIndex += this.facing;
        this.dialogPending = true;
        this.autoMove = true;
        // nextState is 4 when the new cell holds 0. Any other value gives 5, except that on levels
        // 17, 27 and 37 cell 120 also gives 4.
        this.nextState = this.board[this.cellIndex] != 0 && (this.level != 27 && this.level != 17 && this.level != 37 || this.cellIndex != 120) ? (byte) 5 : (byte) 4;
    }

    /**
     * Same slide as playMove, but only the player frame is drawn over the background, with no
     * pieces or HUD, and cellIndex stays unchanged.
     */
    public void animateHop() {
        this.selectMoveSprite();

        for (byte step = 8; step <= 16; step = (byte) (step + 8)) {
            this.drawBackdrop(this.graphics, 0, 0, 0, 240, 320);
            this.drawImageClipped(this.graphics, 4, 44, this.background, 0, 0, 240, 320, 0);
            this.graphics.drawImage(this.collisionMask, this.baseX + step * this.stepX, this.baseY + step * this.stepY, 3);
        }

        this.autoMove = true;
    }

    /**
     * Chooses the origin from the third in which the player's column and row fall. Columns 7 to 10
     * give -9, 4 to 6 give -5, and 0 to 3 give 0. Rows 7 to 10 give -89, 4 to 6 give -45, and 0 to
     * 3 give 0.
     */
    public void computeOrigins() {
        if (this.cellIndex % 11 >= 7) {
            this.originX = -9;
            this.endX = 233;
            this.colSide = 1;
        } else if (this.cellIndex % 11 < 7 && this.cellIndex % 11 > 3) {
            // The middle column band leaves endX at its previous value.
            this.originX = -5;
            this.colSide = 2;
        } else if (this.cellIndex % 11 <= 3) {
            this.originX = 0;
            this.endX = 8;
            this.colSide = 3;
        }

        if (this.cellIndex / 11 >= 7) {
            this.originY = -89;
            this.endY = 313;
            this.rowSide = 1;
        } else if (this.cellIndex / 11 < 7 && this.cellIndex / 11 > 3) {
            this.originY = -45;
            // For the middle row band this is -45 - 7 = -52.
            this.endY = (short) (this.originY - 7);
            this.rowSide = 2;
        } else if (this.cellIndex / 11 <= 3) {
            this.originY = 0;
            this.endY = 8;
            this.rowSide = 3;
        }

    }
}
