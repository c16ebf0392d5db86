import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements Runnable {

    private byte[] dxOffsets;
    private byte[] cellAux;
    private byte cellCount;
    private byte action;
    public static final byte CELL_HIDDEN = -3;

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
     * canMove. Types 1, 2, 4 and 5 reject board values 40..53 except on the cursor cell, and all
     * but type 5 also reject 0. Types 3 and 6 reject 50..59 and 0 instead. For any other type the
     * value from the previous call is returned.
     */
    public boolean isBlocked(byte type, byte cell, byte delta) {
        switch (type) {
            case 1:
                // The cursor cell is exempt from the 40..53 range, so a piece may step onto it.
                canMove = (cursorCell != cell + delta && board[cell + delta] >= 40 && board[cell + delta] < 54)
                        || board[cell + delta] == 0;
                break;
            case 3:
            case 6:
                canMove = (cursorCell != cell + delta && board[cell + delta] >= 50 && board[cell + delta] < 60)
                        || board[cell + delta] == 0;
                break;
            // Type 2 also rejects the second cell of either reach line.
            case 2:
                canMove = (cursorCell != cell + delta && board[cell + delta] >= 40 && board[cell + delta] < 54)
                        || board[cell + delta] == 0
                        || moveTargets[1][1] == cell + delta || moveTargets[0][1] == cell + delta;
                break;
            // Type 4 also rejects the second and third cells of both reach lines. It rejects the
            // cells straight above and below the cursor only when they are the lines' first
            // entries, which happens only for stepA -11.
            case 4:
                canMove = (cursorCell != cell + delta && board[cell + delta] >= 40 && board[cell + delta] < 54)
                        || board[cell + delta] == 0
                        || moveTargets[1][2] == cell + delta || moveTargets[0][2] == cell + delta
                        || moveTargets[1][1] == cell + delta || moveTargets[0][1] == cell + delta
                        || (moveTargets[0][0] == cell + delta && moveTargets[0][0] == cursorCell - 11)
                        || (moveTargets[1][0] == cell + delta && moveTargets[1][0] == cursorCell + 11);
                break;
            // Type 5 never rejects 0, and rejects third cells only for steps not parallel to the
            // arrow.
            case 5:
                canMove = (cursorCell != cell + delta && board[cell + delta] >= 40 && board[cell + delta] < 54)
                        || (moveTargets[0][0] == cell + delta && moveTargets[0][0] == cursorCell - 11)
                        || (moveTargets[1][0] == cell + delta && moveTargets[1][0] == cursorCell + 11)
                        || moveTargets[1][1] == cell + delta || moveTargets[0][1] == cell + delta
                        || ((moveTargets[0][2] == cell + delta || moveTargets[1][2] == cell + delta)
                        && Math.abs(arrowDirection) != Math.abs(delta));
                break;
        }

        return canMove;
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

        // A rejected step is redrawn at random until isBlocked accepts one. The loop ends only
        // when some candidate in the branch's set is accepted, so a piece needs at least one
        // acceptable neighbour among them. When the piece already sits at (toCol, toRow), no
        // branch matches and the rejected step is returned as is.
        if (isBlocked(type, cell, (byte) dir)) {
            // Edge sets hold only steps that stay on the board or run along the edge. On the top
            // row, r 0..1 gives -1 or 1 (1 in 8 each), and r 2..7 gives 10 or 12 (3 in 8 each).
            if (cell >= 1 && cell <= 9) {
                while (isBlocked(type, cell, (byte) dir)) {
                    if ((r = (byte) Math.abs(random.nextInt() % 8)) < 2) {
                        dir = (r == 0) ? -1 : 1;
                    } else {
                        dir = (r % 2 == 0) ? 10 : 12;
                    }
                }
            } else if (cell >= 111 && cell <= 119) {
                while (isBlocked(type, cell, (byte) dir)) {
                    if ((r = (byte) Math.abs(random.nextInt() % 8)) < 2) {
                        dir = (r == 0) ? -1 : 1;
                    } else {
                        dir = (r % 2 == 0) ? -12 : -10;
                    }
                }
            } else if (cell % 11 == 0) {
                while (isBlocked(type, cell, (byte) dir)) {
                    if ((r = (byte) Math.abs(random.nextInt() % 8)) < 2) {
                        dir = (r == 0) ? -11 : 11;
                    } else {
                        dir = (r % 2 == 0) ? -10 : 12;
                    }
                }
            } else if (cell % 11 == 10) {
                while (isBlocked(type, cell, (byte) dir)) {
                    if ((r = (byte) Math.abs(random.nextInt() % 8)) < 2) {
                        dir = (r == 0) ? -11 : 11;
                    } else {
                        dir = (r % 2 == 0) ? 10 : -12;
                    }
                }
            } else if (toRow > cellRow) {
                if (toCol > cellCol) {
                    while (isBlocked(type, cell, (byte) dir)) {
                        if ((r = (byte) Math.abs(random.nextInt() % 16)) < 10) {
                            dir = (r % 2 == 0) ? 1 : 11;
                        } else if (r >= 10 && r < 14) {
                            dir = (r % 2 == 0) ? -10 : 10;
                        } else {
                            dir = (r == 14) ? -1 : -11;
                        }
                    }
                } else if (toCol < cellCol) {
                    while (isBlocked(type, cell, (byte) dir)) {
                        if ((r = (byte) Math.abs(random.nextInt() % 16)) < 10) {
                            dir = (r % 2 == 0) ? -1 : 11;
                        } else if (r >= 10 && r < 14) {
                            dir = (r % 2 == 0) ? -12 : 12;
                        } else {
                            dir = (r == 14) ? 1 : -11;
                        }
                    }
                } else {
                    while (isBlocked(type, cell, (byte) dir)) {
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
                    while (isBlocked(type, cell, (byte) dir)) {
                        if ((r = (byte) Math.abs(random.nextInt() % 16)) < 10) {
                            dir = (r % 2 == 0) ? 1 : -11;
                        } else if (r >= 10 && r < 14) {
                            dir = (r % 2 == 0) ? -12 : 12;
                        } else {
                            dir = (r == 14) ? -1 : 11;
                        }
                    }
                } else if (toCol < cellCol) {
                    while (isBlocked(type, cell, (byte) dir)) {
                        if ((r = (byte) Math.abs(random.nextInt() % 16)) < 10) {
                            dir = (r % 2 == 0) ? -1 : -11;
                        } else if (r >= 10 && r < 14) {
                            dir = (r % 2 == 0) ? -10 : 10;
                        } else {
                            dir = (r == 14) ? 11 : 1;
                        }
                    }
                } else {
                    while (isBlocked(type, cell, (byte) dir)) {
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
                while (isBlocked(type, cell, (byte) dir)) {
                    if ((r = (byte) Math.abs(random.nextInt() % 16)) < 10) {
                        dir = (r % 2 == 0) ? 12 : -10;
                    } else if (r >= 10 && r < 14) {
                        dir = (r % 2 == 0) ? -11 : 11;
                    } else {
                        dir = (r == 14) ? -12 : 10;
                    }
                }
            } else if (toCol < cellCol) {
                while (isBlocked(type, cell, (byte) dir)) {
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

        int scoreBase = 0;
        for (i = 0; i < cellCount; i++) {
            if (cellState[i] < 8) {
                if (board[cellIndex[i]] / 10 == 4) {
                    board[cellIndex[i]] -= 40;
                }
            }
        }
        for (i = 0; i < cellCount; i++) {
            if (cellState[i] < 7) {
                // State 0 takes the straight step with no blocking check.
                if (cellState[i] == 0) {
                    cellCounters[i] = getDirection(cellIndex[i], col, row);
                } else {
                    cellCounters[i] = chooseDirection(cellIndex[i], cellState[i], col, row);
                }
                // A destination outside 40..49 means no earlier piece landed there this turn.
                if (board[cellIndex[i] + cellCounters[i]] / 10 != 4) {
                    if (board[cellIndex[i] + cellCounters[i]] == 53 || board[cellIndex[i] + cellCounters[i]] == 54) {
                        // States 0..5 move up by 10 and score 40. State 6 stays as it is and
                        // scores nothing.
                        cellState[i] = (byte) ((cellState[i] < 6) ? (cellState[i] + 10) : cellState[i]);
                        score += (cellState[i] >= 10) ? 40 : 0;
                        // action is only raised here. Reaching the cursor instead sets 5 outright,
                        // which can lower an 8.
                        action = (byte) ((action < 2) ? 2 : action);
                        redraw = true;
                    } else if (cellIndex[i] + cellCounters[i] == cursorCell) {
                        // Reaching the cursor writes 61 into its cell and moves states 0..5 other
                        // than 3 up by 10.
                        board[cellIndex[i] + cellCounters[i]] = 61;
                        cellState[i] = (byte) ((cellState[i] < 6 && cellState[i] != 3) ? (cellState[i] + 10) : cellState[i]);
                        cleared = false;
                        action = 5;
                        redraw = true;
                    } else if (board[cellIndex[i] + cellCounters[i]] == 51 || board[cellIndex[i] + cellCounters[i]] == 52) {
                        // States below 6 become 8, which later turns neither clear nor move. The
                        // 40 points are skipped for a zero step.
                        cellState[i] = (byte) ((cellState[i] < 6) ? 8 : cellState[i]);
                        score += (cellCounters[i] != 0) ? 40 : 0;
                        action = (byte) ((action < 1) ? 1 : action);
                        redraw = true;
                    } else {
                        // Marks the destination, so later pieces in this pass see it as taken.
                        board[cellIndex[i] + cellCounters[i]] += 40;
                    }
                } else {
                    // An earlier piece already landed here. Every earlier piece j in state 0..5
                    // other than 3 with the same destination collides with piece i.
                    int promoted = 0;
                    for (j = 0; j < i; j++) {
                        if (cellState[j] < 6 && cellState[j] != 3) {
                            if ((cellIndex[i] + cellCounters[i]) == (cellIndex[j] + cellCounters[j])) {
                                cellState[i] = (byte) ((cellState[i] < 6 && cellState[i] != 3) ? (cellState[i] + 10) : cellState[i]);
                                cellState[j] = (byte) ((cellState[j] < 6 && cellState[j] != 3) ? (cellState[j] + 10) : cellState[j]);
                                // Piece j is in 0..5 and not 3, so it always ends at 10 or more
                                // here, and the cell always becomes 53.
                                board[cellIndex[i] + cellCounters[i]] = (byte) ((cellState[i] < 10 && cellState[j] < 10) ? board[cellIndex[i] + cellCounters[i]] : 53);
                                // Only states 6 and 3 are left unchanged above, so promoted tells
                                // those two apart.
                                if (cellState[i] == 6) {
                                    promoted = 1;
                                } else if (cellState[i] == 3) {
                                    promoted = 2;
                                }
                            }
                        }
                    }
                    // Piece i scores 50 only if it reached 10 or more. With no matching j its
                    // state is unchanged, so it scores nothing.
                    score += (cellState[i] >= 10) ? 50 : 0;
                    if (action < 3 && promoted == 0) {
                        action = 3;
                    } else if (action < 4 && promoted == 1) {
                        action = 4;
                    } else if (action < 4 && promoted == 2) {
                        action = 8;
                    }
                    redraw = true;
                }
            }
            // Splits the step into a column delta (dxOffsets) and a row delta (cellAux). Example:
            // 10 is one row down and one column left, giving -1 and 1. This runs for every piece,
            // so one not moved this turn keeps its previous step.
            switch (cellCounters[i]) {
                case -1:
                    dxOffsets[i] = (byte) -1;
                    cellAux[i] = (byte) 0;
                    break;
                case 1:
                    dxOffsets[i] = (byte) 1;
                    cellAux[i] = (byte) 0;
                    break;
                case 11:
                    dxOffsets[i] = (byte) 0;
                    cellAux[i] = (byte) 1;
                    break;
                case -11:
                    dxOffsets[i] = (byte) 0;
                    cellAux[i] = (byte) -1;
                    break;
                case 12:
                    dxOffsets[i] = (byte) 1;
                    cellAux[i] = (byte) 1;
                    break;
                case -12:
                    dxOffsets[i] = (byte) -1;
                    cellAux[i] = (byte) -1;
                    break;
                case 10:
                    dxOffsets[i] = (byte) -1;
                    cellAux[i] = (byte) 1;
                    break;
                case -10:
                    dxOffsets[i] = (byte) 1;
                    cellAux[i] = (byte) -1;
                    break;
                case 0:
                    dxOffsets[i] = (byte) 0;
                    cellAux[i] = (byte) 0;
                    break;
            }
        }
    }

    public void drawPaths() {
        switch (difficulty) {
            case 1:
                graphics.drawImage(targetImage, firstSlotX, firstSlotY, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 2:
                graphics.drawImage(targetImage, firstCellX, baseScore, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 3:
                graphics.drawImage(targetImage, firstSlotX, firstSlotY, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(targetImage, firstCellX, baseScore, Graphics.HCENTER | Graphics.VCENTER);
                break;
        }
    }

    private byte cursorCell;
    private byte arrowDirection;
    private byte rangeLen;
    private Image amImage;
    private Image afImage;
    private Image auxImageG;
    private Random random;

    private String textLine1;
    private String textLine2;

    private byte[][] moveTargets;
    private byte eventIndex;
    private byte selectedB;
    private short firstCellX;
    private short firstSlotX;
    private short baseScore;
    private short firstSlotY;

    private byte[] cellCounters;
    private byte[] cellIndex;
    private byte[] cellState;
    private byte nextState;
    private byte difficulty;
    private Image backgroundImage;
    private Image auxImageC;
    private Image cursorImage;
    private Image auxImageI;
    private Image arrowSpecial;
    private Image backgroundImage2;
    private Image attackEffect;
    private Image backgroundImage4;
    private Image overlayImage;
    private Image bannerImage;
    private Image cachedTile;
    private Image targetImage;

    private short originX;
    private short originY;
    public byte[] board;
    private boolean cleared;
    private boolean redraw;
    private boolean flashToggle;
    private boolean paused;
    private boolean canMove;
    int score;

    private int delay2;
    private Graphics graphics;

    /**
     * Animates a marker along both reach lines from computeReachable. Before the animation,
     * firstCellX/baseScore hold the per-cell unit vector of moveTargets[0] and
     * firstSlotX/firstSlotY that of moveTargets[1]. Afterwards they hold the pixel position of
     * each line's end cell, which drawPaths reads.
     */
    public void animateMove() {
        short i = 0;
        byte b = 0;
        byte a0 = 0;
        byte max = 0;
        byte step;
        paused = false;
        switch (arrowDirection) {
            case -10:
            case 10:
                firstCellX = -1;
                baseScore = -1;
                firstSlotX = 1;
                firstSlotY = 1;
                break;
            case -11:
            case 11:
                firstCellX = -1;
                baseScore = 0;
                firstSlotX = 1;
                firstSlotY = 0;
                break;
            case -1:
            case 1:
                firstCellX = 0;
                baseScore = -1;
                firstSlotX = 0;
                firstSlotY = 1;
                break;
            case -12:
            case 12:
                firstCellX = 1;
                baseScore = -1;
                firstSlotX = -1;
                firstSlotY = 1;
                break;
        }
        // difficulty records which lines reached anything: 0 none, 1 only moveTargets[1], 2 only
        // moveTargets[0], 3 both.
        if (moveTargets[0][0] != 0 || moveTargets[1][0] != 0) {
            if (moveTargets[0][0] == 0 && moveTargets[1][0] != 0) {
                // Walk to the last listed cell, stopping at and including the first one whose
                // value is in 40..49. b grows by 15 per cell, one marker step each, so stopping at
                // the third cell gives b = 45.
                for (i = 0; i < rangeLen; i++) {
                    if (moveTargets[1][i] != 0) {
                        selectedB = moveTargets[1][i];
                        b += 15;
                        if (board[moveTargets[1][i]] / 10 == 4) {
                            break;
                        }
                    }
                }

                difficulty = (byte) 1;
            } else if (moveTargets[0][0] != 0 && moveTargets[1][0] == 0) {
                for (i = 0; i < rangeLen; i++) {
                    if (moveTargets[0][i] != 0) {
                        eventIndex = moveTargets[0][i];
                        a0 += 15;
                        if (board[moveTargets[0][i]] / 10 == 4) {
                            break;
                        }
                    }
                }
                difficulty = (byte) 2;
            } else {
                for (i = 0; i < rangeLen; i++) {
                    if (moveTargets[1][i] != 0) {
                        selectedB = moveTargets[1][i];
                        b += 15;
                        if (board[moveTargets[1][i]] / 10 == 4) {
                            break;
                        }
                    }
                }
                for (i = 0; i < rangeLen; i++) {
                    if (moveTargets[0][i] != 0) {
                        eventIndex = moveTargets[0][i];
                        a0 += 15;
                        if (board[moveTargets[0][i]] / 10 == 4) {
                            break;
                        }
                    }
                }

                max = ((b >= a0) ? b : a0);
                difficulty = (byte) 3;
            }
        } else {
            difficulty = (byte) 0;
        }
        boolean moved = true;
        switch (difficulty) {
            case 0:
                // Nothing was reached, so a message screen is drawn and the images it used are
                // dropped for collection. moved stays false, so paused stays false and nextState
                // is left unchanged.
                textLine1 = "\u8230\u70ae\u5c04\u51fb";
                textLine2 = " 不可能";
                loadStageImages(8);
                loadImages(0);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 176, 220);
                graphics.setColor(16777215);
                graphics.drawString("确定", 88, 205, 1 | Graphics.BOTTOM);
                graphics.drawImage(backgroundImage2, 116, 81, Graphics.HCENTER | Graphics.VCENTER);
                drawWindow(graphics, 1, 1, 88, 102);
                graphics.setColor(16777215);
                graphics.drawString(textLine1, 92, 124, Graphics.RIGHT | Graphics.BOTTOM);
                graphics.setColor(16711680);
                graphics.drawString(textLine2, 92, 124, Graphics.LEFT | Graphics.BOTTOM);
                textLine1 = null;
                textLine2 = null;
                backgroundImage2 = null;
                overlayImage = null;
                bannerImage = null;
                cachedTile = null;
                moved = false;
                break;
            case 1:
                // step, b, a0 and max are bytes. Eight cells give 120, and step would then wrap
                // from 120 to -121 and never pass it, so each line must stay at 7 cells (105) or
                // fewer for these loops to end.
                for (step = 0; step <= b; step += 15) {
                    drawBoard();
                    graphics.drawImage(targetImage, originX + (firstSlotX * step), originY + (firstSlotY * step), Graphics.HCENTER | Graphics.VCENTER);
                }
                firstSlotX = cellToRawX((short) selectedB);
                firstSlotY = cellToRawY((short) selectedB);
                break;
            case 2:
                for (step = 0; step <= a0; step += 15) {
                    drawBoard();
                    graphics.drawImage(targetImage, originX + (firstCellX * step), originY + (baseScore * step), Graphics.HCENTER | Graphics.VCENTER);
                }

                firstCellX = cellToRawX((short) eventIndex);
                baseScore = cellToRawY((short) eventIndex);
                break;
            case 3:
                for (step = 0; step <= max; step += 15) {
                    drawBoard();
                    if (step < a0) {
                        graphics.drawImage(targetImage, originX + (firstCellX * step), originY + (baseScore * step), Graphics.HCENTER | Graphics.VCENTER);
                    } else if (step == a0) {
                        firstCellX = cellToRawX((short) eventIndex);
                        baseScore = cellToRawY((short) eventIndex);
                        graphics.drawImage(targetImage, firstCellX, baseScore, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        graphics.drawImage(targetImage, firstCellX, baseScore, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    if (step < b) {
                        graphics.drawImage(targetImage, originX + (firstSlotX * step), originY + (firstSlotY * step), Graphics.HCENTER | Graphics.VCENTER);
                    } else if (step == b) {
                        firstSlotX = cellToRawX((short) selectedB);
                        firstSlotY = cellToRawY((short) selectedB);
                        graphics.drawImage(targetImage, firstSlotX, firstSlotY, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        graphics.drawImage(targetImage, firstSlotX, firstSlotY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                break;
        }
        // Only a move that reached some cell pauses and sets nextState to 10.
        if (moved) {
            paused = true;
            nextState = (byte) 10;
        }
    }

    /**
     * Fills moveTargets with the cells on the line through the cursor perpendicular to
     * arrowDirection. moveTargets[0] runs in the stepA direction and moveTargets[1] in the stepB
     * direction, with entry i lying i + 1 steps out. An entry is 0 when off the board, when its
     * board value is 0 or in 50..59, or when the entry before it is 0. A line therefore ends at
     * its first 0, and cell 0 can never be listed.
     */
    public void computeReachable() {
        int stepA = 0, stepB = 0;
        switch (arrowDirection) {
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
                moveTargets[0][i] = (cursorCell + stepA * (i + 1) < 0) ? 0 : (((board[cursorCell + stepA * (i + 1)] != 0) && (board[cursorCell + stepA * (i + 1)] / 10 != 5)) ? (byte) (cursorCell + stepA * (i + 1)) : 0);
                moveTargets[1][i] = (cursorCell + stepB * (i + 1) > 120) ? 0 : (((board[cursorCell + stepB * (i + 1)] != 0) && (board[cursorCell + stepB * (i + 1)] / 10 != 5)) ? (byte) (cursorCell + stepB * (i + 1)) : 0);
            } else {
                moveTargets[0][i] = ((cursorCell + stepA * (i + 1) >= 0) && (moveTargets[0][i - 1] != 0) && ((board[cursorCell + stepA * (i + 1)] / 10 != 5) && (board[cursorCell + stepA * (i + 1)] != 0))) ? (byte) (cursorCell + stepA * (i + 1)) : 0;
                moveTargets[1][i] = ((cursorCell + stepB * (i + 1) <= 120) && (moveTargets[1][i - 1] != 0) && ((board[cursorCell + stepB * (i + 1)] / 10 != 5) && (board[cursorCell + stepB * (i + 1)] != 0))) ? (byte) (cursorCell + stepB * (i + 1)) : 0;
            }
            // Steps -1 and -12 from column 0 would wrap to column 10 of the row above. Clearing
            // the entry also ends the line, because the next entry needs this one nonzero.
            // Example: cursor 44 (column 0) with stepA -1 would list 43, the last cell of row 3.
            if ((stepA == -1 || stepA == -12) && cursorCell % 11 == 0 || (stepA == -1 || stepA == -12) && (cursorCell + stepA * (i)) % 11 == 0) {
                moveTargets[0][i] = 0;
            }
            if ((stepB == 1 || stepB == 12) && cursorCell % 11 == 10 || (stepB == 1 || stepB == 12) && (cursorCell + stepB * (i)) % 11 == 10) {
                moveTargets[1][i] = 0;
            }
            // Step 10 goes down-left, so column 0 is its edge.
            if ((stepB == 10) && cursorCell % 11 == 0 || (stepB == 10) && (cursorCell + stepB * (i)) % 11 == 0) {
                moveTargets[1][i] = 0;
            }
            // Step -10 goes up-right, so column 10 is its edge.
            if ((stepA == -10) && cursorCell % 11 == 10 || (stepA == -10) && (cursorCell + stepA * (i)) % 11 == 10) {
                moveTargets[0][i] = 0;
            }
            i++;
        }
    }

}
