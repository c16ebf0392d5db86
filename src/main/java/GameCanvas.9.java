import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that also implements Runnable. Each method shown moves one multi-frame animation forward
 * by one stage per call, using attackLevel or step as the stage counter. Every frame is drawn into
 * the shared graphics field: frame loops call drawBoard first and then layer sprites on top.
 */
class GameCanvas extends Canvas implements Runnable {

    private short originX, originY;
    private short[] cellX, cellY;
    private short itemX, itemY;
    /**
     * Per-cell arrays are indexed from 0 to cellCount - 1. cellIndex maps a cell to its board
     * position, the value passed to cellToRawX/cellToRawY and used to index board.
     */
    private byte[] cellCounters, cellIndex, cellState;
    byte lives;
    private byte animStep;
    byte modeFlag, pendingPhase;
    private byte nextState;
    private byte cursorCell, rangeLen;
    private byte[] cellAux;
    /**
     * neighbors[i] holds two board positions linked to cell i, in slots 0 and 1. The arrow
     * direction depends on which slot holds cursorCell.
     */
    private byte[][] neighbors;
    /**
     * attackLevel is the phase counter for both advanceFrame (0 to 9) and drawAnimation (1 to 5).
     * step is likewise shared: advanceFrame uses it to cap the spawn effects and resets it in
     * phase 9, and drawStage uses it as its own stage counter and resets it at stage 5.
     */
    private byte attackLevel, cellCount, actionCounter, action, step;
    /**
     * Two rows of move targets. drawStage clears the first rangeLen entries of each row after
     * scoring.
     */
    private byte[][] moveTargets;
    private byte eventIndex, selectedB;
    private short firstCellX, firstSlotX, baseScore, firstSlotY;
    private byte difficulty;
    /**
     * Every index into board shown here (cellIndex, neighbours, cursorCell, eventIndex, selectedB)
     * is a byte. Only board positions 0 to 127 can be addressed this way, and a negative value
     * would throw on access.
     */
    public byte[] board;
    private boolean busy, needsRedraw, autoScroll, cleared,
            allCleared, captainDown, finished, cursorVisible, cursorActive;
    int score;
    private int extraTicks;
    private Graphics graphics;
    private Image auxImageC, auxImageI, arrowSpecial, hlRight,
            arrowLeftImage, arrowDownImage, arrowUpImage, arrowDownLeftImage,
            arrowUpLeftImage, arrowUpRightImage, arrowDownRightImage, captainBodyImage,
            imgMissile1Up, imgMissile1Down, crateImage, bgImage, captureStartImage,
            attackEffect, dustImage, backImage1, backImage2,
            backImage3, targetImage, aiImage, bigHoleImage3;

    public static final byte CELL_HIDDEN = -3;

    public void advanceFrame() {

        switch (attackLevel) {

            case 0:
                // Only the first cell whose neighbour pair contains cursorCell is used. If no cell
                // matches, board is left as it was and itemX/itemY keep whatever an earlier call
                // stored; phase 1 draws the crate there.
                for (byte i = 0; i < cellCount; i++) {
                    if ((neighbors[i][0] == cursorCell
                            || neighbors[i][1] == cursorCell)) {
                        // Stores the character code of '5', the same value clearMatches writes for
                        // the cells it finishes.
                        board[cursorCell] = (byte) '5';
                        cleared = false;
                        itemX = cellToRawX((short) cellIndex[i]);
                        itemY = cellToRawY((short) cellIndex[i]);
                        graphics.drawImage(
                                targetImage,
                                originX,
                                originY,
                                Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    }
                }
                break;
            case 1:
                if (action == 8) {
                    for (byte i = 0; i < cellCount; i++) {
                        if (cellState[i] == 3) {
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
                                switch (cellCounters[i]) {
                                    case 10:
                                    case -10:
                                        graphics.drawImage(
                                                arrowDownRightImage,
                                                cellX[i] + 8,
                                                cellY[i] + 8,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        graphics.drawImage(
                                                arrowUpLeftImage,
                                                cellX[i] - 8,
                                                cellY[i] - 8,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        break;
                                    case 11:
                                    case -11:
                                        graphics.drawImage(
                                                hlRight,
                                                cellX[i] + 8,
                                                cellY[i],
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        graphics.drawImage(
                                                arrowLeftImage,
                                                cellX[i] - 8,
                                                cellY[i],
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        break;
                                    case 12:
                                    case -12:
                                        graphics.drawImage(
                                                arrowUpRightImage,
                                                cellX[i] + 8,
                                                cellY[i] - 8,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        graphics.drawImage(
                                                arrowDownLeftImage,
                                                cellX[i] - 8,
                                                cellY[i] + 8,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        break;
                                    case 1:
                                    case -1:
                                        graphics.drawImage(
                                                arrowDownImage,
                                                cellX[i],
                                                cellY[i] + 8,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        graphics.drawImage(
                                                arrowUpImage,
                                                cellX[i],
                                                cellY[i] - 8,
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
                            originX,
                            originY,
                            Graphics.HCENTER | Graphics.VCENTER);
                    if (j < 50) {
                        graphics.drawImage(
                                crateImage,
                                itemX + j / 10,
                                itemY - j,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                break;
            case 2:
                if (action == 8) {
                    for (byte i = 0; i < cellCount; i++) {
                        if (cellState[i] == 3) {
                            // The arrow slides out 15, 30 and then 45 px from the cell. Which way
                            // it moves depends on which neighbour slot holds cursorCell.
                            for (byte j = 15; j <= 45; j += 15) {
                                drawBoard();
                                if (cellCounters[i] == 10
                                        || cellCounters[i] == -10) {
                                    if (neighbors[i][1] == cursorCell) {
                                        graphics.drawImage(
                                                arrowDownRightImage,
                                                cellX[i] + j,
                                                cellY[i] + j,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        // break ends the frame loop as soon as the arrow reaches
                                        // or passes originX, so the remaining frames are not
                                        // drawn.
                                        if (cellX[i] + j >= originX) {
                                            break;
                                        }
                                        continue;
                                    }
                                    graphics.drawImage(
                                            arrowUpLeftImage,
                                            cellX[i] - j,
                                            cellY[i] - j,
                                            Graphics.HCENTER
                                            | Graphics.VCENTER);
                                    if (cellX[i] - j <= originX) {
                                        break;
                                    }
                                    continue;
                                }
                                if (cellCounters[i] == 11
                                        || cellCounters[i] == -11) {
                                    if (neighbors[i][1] == cursorCell) {
                                        graphics.drawImage(
                                                hlRight,
                                                cellX[i] + j,
                                                cellY[i],
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        if (cellX[i] + j >= originX) {
                                            break;
                                        }
                                        continue;
                                    }
                                    graphics.drawImage(
                                            arrowLeftImage,
                                            cellX[i] - j,
                                            cellY[i],
                                            Graphics.HCENTER
                                            | Graphics.VCENTER);
                                    if (cellX[i] - j <= originX) {
                                        break;
                                    }
                                    continue;
                                }
                                if (cellCounters[i] == 12
                                        || cellCounters[i] == -12) {
                                    // Same reversal as in drawAnimation: for plus or minus 12 the
                                    // direction test uses neighbors[i][0], while the other axes
                                    // test neighbors[i][1].
                                    if (neighbors[i][0] == cursorCell) {
                                        graphics.drawImage(
                                                arrowUpRightImage,
                                                cellX[i] + j,
                                                cellY[i] - j,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        if (cellX[i] + j >= originX) {
                                            break;
                                        }
                                        continue;
                                    }
                                    graphics.drawImage(
                                            arrowDownLeftImage,
                                            cellX[i] - j,
                                            cellY[i] + j,
                                            Graphics.HCENTER
                                            | Graphics.VCENTER);
                                    if (cellX[i] - j <= originX) {
                                        break;
                                    }
                                    continue;
                                }
                                if (cellCounters[i] == 1
                                        || cellCounters[i] == -1) {
                                    if (neighbors[i][1] == cursorCell) {
                                        graphics.drawImage(
                                                arrowDownImage,
                                                cellX[i],
                                                cellY[i] + j,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        if (cellX[i] + j >= originX) {
                                            break;
                                        }
                                        continue;
                                    }
                                    graphics.drawImage(
                                            arrowUpImage,
                                            cellX[i],
                                            cellY[i] - j,
                                            Graphics.HCENTER
                                            | Graphics.VCENTER);
                                    if (cellX[i] - j <= originX) {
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
                            originX,
                            originY,
                            Graphics.HCENTER | Graphics.VCENTER);
                    graphics.drawImage(
                            bgImage,
                            originX + i / 10,
                            originY - i,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case 3:
                drawBoard();
                if (modeFlag == 1 && !cleared) {
                }
                graphics.drawImage(
                        captureStartImage,
                        originX,
                        originY,
                        Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 4:
                // There is no drawBoard call here, so this image goes on top of whatever the
                // previous phase left in graphics.
                graphics.drawImage(
                        attackEffect,
                        originX,
                        originY,
                        Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 5:
                // This is also drawn over the previous phase's frame without redrawing the board.
                graphics.drawImage(
                        dustImage,
                        originX,
                        originY,
                        Graphics.HCENTER | Graphics.VCENTER);
                // When pendingPhase is not 1, this sets the phase to 8, and the increment at the
                // bottom turns it into 9. The next call then skips the spawn-effect phases 6 to 8
                // and goes straight to the life-loss step. When pendingPhase is 1, the phase stays
                // 5 and the next call runs phase 6.
                attackLevel =
                        (byte) (pendingPhase != 1
                        ? 8 : attackLevel);
                break;
            case 6:
            case 7:
            case 8:
                // Phases 6, 7 and 8 share this body, so one of the three spawn effects runs on
                // each of three consecutive calls. step limits the effect to three draws until
                // phase 9 resets it. An action other than 6, 7 or 8 draws nothing, but the phase
                // still advances.
                if (action == 6) {
                    if (step < 3) {
                        drawSpawnEffectA();
                        step++;
                    }
                    break;
                }
                if (action == 7) {
                    if (step < 3) {
                        drawSpawnEffectB();
                        step++;
                    }
                    break;
                }
                if (action == 8 && step < 3) {
                    drawSpawnEffectC();
                    step++;
                }
                break;

            case 9:
                // lives is decremented before the test. Entering with 0 lives ends play with
                // nextState 44 and the cursor hidden; entering with 1 or more marks the cursor
                // cell, picks a new hole and continues with nextState 8.
                lives--;
                step = 0;
                action = 0;
                captainDown = false;
                autoScroll = true;
                needsRedraw = true;
                if (lives < 0) {
                    cursorVisible = cursorActive = false;
                    nextState = 44;
                    break;
                }

                drawCellMark(cursorCell, (byte) 0);
                pickRandomHole();
                animStep = 0;
                nextState = 8;
                break;
        }
        // move on to the next phase, wrapping back to 0 after phase 9
        byte tmp = 0;
        if (attackLevel < 9) {
            tmp = (byte) (attackLevel + 1);
        }
        attackLevel = tmp;
    }

    public void drawAnimation() {

        byte j = 0;
        byte k = 0;
        // The phase is incremented before the switch, so a sequence starting from 0 runs case 1 on
        // its first call, and case 5 sets it back to 0 to restart the cycle. advanceFrame uses the
        // same field but increments after its switch, so interleaving the two methods shifts which
        // case either one runs.
        attackLevel++;
        switch (attackLevel) {
            case 1:
                for (byte i = 0; i < cellCount; i++) {
                    if (cellState[i] == 2 || cellState[i] == 3
                            || cellState[i] == 5) {

                        // Throughout drawAnimation, a neighbour entry of 0 is treated as no
                        // neighbour and skipped.
                        if (neighbors[i][0] != 0) {
                            graphics.drawImage(
                                    targetImage,
                                    cellToRawX((short) neighbors[i][0]),
                                    cellToRawY((short) neighbors[i][0]),
                                    Graphics.HCENTER | Graphics.VCENTER);
                        }
                        if (neighbors[i][1] != 0) {
                            graphics.drawImage(
                                    targetImage,
                                    cellToRawX((short) neighbors[i][1]),
                                    cellToRawY((short) neighbors[i][1]),
                                    Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                }
                break;
            case 2:
                for (byte i = 10; i <= 80; i += 10) {
                    drawBoard();
                    for (byte index = 0; index < cellCount; index++) {
                        if (cellState[index] == 2 || cellState[index] == 3
                                || cellState[index] == 5) {

                            if (neighbors[index][0] != 0) {
                                graphics.drawImage(
                                        targetImage,
                                        cellToRawX((short) neighbors[index][0]),
                                        cellToRawY((short) neighbors[index][0]),
                                        Graphics.HCENTER | Graphics.VCENTER);
                            }
                            if (neighbors[index][1] != 0) {
                                graphics.drawImage(
                                        targetImage,
                                        cellToRawX((short) neighbors[index][1]),
                                        cellToRawY((short) neighbors[index][1]),
                                        Graphics.HCENTER | Graphics.VCENTER);
                            }
                            if (cellState[index] == 3) {
                                // i / 10 % 3 is 0 only at i = 30 and i = 60, so state-3 arrows
                                // show in two of the eight frames. In the other frames, continue
                                // moves on to the next cell.
                                if (i / 10 % 3 != 0) {
                                    continue;
                                }
                                switch (cellCounters[index]) {
                                    case 10:
                                    case -10:
                                        graphics.drawImage(
                                                arrowDownRightImage,
                                                cellX[index] + 8,
                                                cellY[index] + 8,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        graphics.drawImage(
                                                arrowUpLeftImage,
                                                cellX[index] - 8,
                                                cellY[index] - 8,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        break;
                                    case 11:
                                    case -11:
                                        graphics.drawImage(
                                                hlRight,
                                                cellX[index] + 8,
                                                cellY[index],
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        graphics.drawImage(
                                                arrowLeftImage,
                                                cellX[index] - 8,
                                                cellY[index],
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        break;
                                    case 12:
                                    case -12:
                                        graphics.drawImage(
                                                arrowUpRightImage,
                                                cellX[index] + 8,
                                                cellY[index] - 8,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        graphics.drawImage(
                                                arrowDownLeftImage,
                                                cellX[index] - 8,
                                                cellY[index] + 8,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        break;
                                    case 1:
                                    case -1:
                                        graphics.drawImage(
                                                arrowDownImage,
                                                cellX[index],
                                                cellY[index] + 8,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        graphics.drawImage(
                                                arrowUpImage,
                                                cellX[index],
                                                cellY[index] - 8,
                                                Graphics.HCENTER
                                                | Graphics.VCENTER);
                                        break;
                                }
                            } else if (i < 50 && (neighbors[index][0] != 0
                                    || neighbors[index][1] != 0)) {
                                // For cells in state 2 or 5 with at least one neighbour, the crate
                                // rises from the cell's own board position for i = 10 to 40. It
                                // moves i px up and i / 10 px right.
                                graphics.drawImage(
                                        crateImage,
                                        cellToRawX(
                                        (short) cellIndex[index])
                                        + i / 10,
                                        cellToRawY(
                                        (short) cellIndex[index])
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
                    for (byte index = 0; index < cellCount; index++) {
                        if (cellState[index] == 2 || cellState[index] == 3
                                || cellState[index] == 5) {

                            if (neighbors[index][0] != 0) {
                                graphics.drawImage(
                                        targetImage,
                                        cellToRawX((short) neighbors[index][0]),
                                        cellToRawY((short) neighbors[index][0]),
                                        Graphics.HCENTER | Graphics.VCENTER);
                            }
                            if (neighbors[index][1] != 0) {
                                graphics.drawImage(
                                        targetImage,
                                        cellToRawX((short) neighbors[index][1]),
                                        cellToRawY((short) neighbors[index][1]),
                                        Graphics.HCENTER | Graphics.VCENTER);
                            }
                            if (cellState[index] == 3) {
                                // j and k are declared once for the whole method, so they keep
                                // adding 15 across frames and across every state-3 cell instead of
                                // restarting per cell. Each one drops back to 0 only after its
                                // arrow reaches or passes the neighbour's position.
                                j = (byte) (j + 15);
                                k = (byte) (k + 15);
                                switch (cellCounters[index]) {
                                    case 10:
                                    case -10:
                                        if (neighbors[index][1] != 0) {
                                            graphics.drawImage(
                                                    arrowDownRightImage,
                                                    cellX[index] + j,
                                                    cellY[index] + j,
                                                    Graphics.HCENTER
                                                    | Graphics.VCENTER);
                                            // The reset compares x positions: once the arrow has
                                            // reached the neighbour's raw x, the offset starts
                                            // again from 15 on the next step.
                                            j = (byte) (cellX[index] + j
                                                    >= cellToRawX(
                                                    (short) neighbors[index][1])
                                                    ? 0 : j);
                                        }
                                        if (neighbors[index][0] != 0) {
                                            graphics.drawImage(
                                                    arrowUpLeftImage,
                                                    cellX[index] - k,
                                                    cellY[index] - k,
                                                    Graphics.HCENTER
                                                    | Graphics.VCENTER);
                                            k = (byte) (cellX[index] - k
                                                    <= cellToRawX(
                                                    (short) neighbors[index][0])
                                                    ? 0 : k);
                                        }
                                        break;
                                    case 11:
                                    case -11:
                                        if (neighbors[index][1] != 0) {
                                            graphics.drawImage(
                                                    hlRight,
                                                    cellX[index] + j,
                                                    cellY[index],
                                                    Graphics.HCENTER
                                                    | Graphics.VCENTER);
                                            j = (byte) (cellX[index] + j
                                                    >= cellToRawX(
                                                    (short) neighbors[index][1])
                                                    ? 0 : j);
                                        }
                                        if (neighbors[index][0] != 0) {
                                            graphics.drawImage(
                                                    arrowLeftImage,
                                                    cellX[index] - k,
                                                    cellY[index],
                                                    Graphics.HCENTER
                                                    | Graphics.VCENTER);
                                            k = (byte) (cellX[index] - k
                                                    <= cellToRawX(
                                                    (short) neighbors[index][0])
                                                    ? 0 : k);
                                        }
                                        break;
                                    case 12:
                                    case -12:
                                        // On the plus or minus 12 axis, the up-right arrow heads
                                        // toward neighbour slot 0 and the down-left arrow toward
                                        // slot 1. This is the reverse of the other axes.
                                        if (neighbors[index][0] != 0) {
                                            graphics.drawImage(
                                                    arrowUpRightImage,
                                                    cellX[index] + j,
                                                    cellY[index] - j,
                                                    Graphics.HCENTER
                                                    | Graphics.VCENTER);
                                            j = (byte) (cellX[index] + j
                                                    >= cellToRawX(
                                                    (short) neighbors[index][0])
                                                    ? 0 : j);
                                        }
                                        if (neighbors[index][1] != 0) {
                                            graphics.drawImage(
                                                    arrowDownLeftImage,
                                                    cellX[index] - k,
                                                    cellY[index] + k,
                                                    Graphics.HCENTER
                                                    | Graphics.VCENTER);
                                            k = (byte) (cellX[index] - k
                                                    <= cellToRawX(
                                                    (short) neighbors[index][1])
                                                    ? 0 : k);
                                        }
                                        break;
                                    case 1:
                                    case -1:
                                        if (neighbors[index][1] != 0) {
                                            graphics.drawImage(
                                                    arrowDownImage,
                                                    cellX[index],
                                                    cellY[index] + j,
                                                    Graphics.HCENTER
                                                    | Graphics.VCENTER);
                                            // The vertical axis compares y instead, because only
                                            // the y offset changes for these arrows.
                                            j = (byte) (cellY[index] + j
                                                    >= cellToRawY(
                                                    (short) neighbors[index][1])
                                                    ? 0 : j);
                                        }
                                        if (neighbors[index][0] != 0) {
                                            graphics.drawImage(
                                                    arrowUpImage,
                                                    cellX[index],
                                                    cellY[index] - k,
                                                    Graphics.HCENTER
                                                    | Graphics.VCENTER);
                                            k = (byte) (cellY[index] - k
                                                    <= cellToRawY(
                                                    (short) neighbors[index][0])
                                                    ? 0 : k);
                                        }
                                        break;
                                }
                            } else {
                                // State 2 and state 5 cells get the falling bgImage over each
                                // neighbour, following the same 50-to-10 path as phase 2 of
                                // advanceFrame.
                                if (neighbors[index][0] != 0) {
                                    graphics.drawImage(
                                            bgImage,
                                            cellToRawX((short) neighbors[index][0])
                                            + i / 10,
                                            cellToRawY((short) neighbors[index][0])
                                            - i,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                }
                                if (neighbors[index][1] != 0) {
                                    graphics.drawImage(
                                            bgImage,
                                            cellToRawX((short) neighbors[index][1])
                                            + i / 10,
                                            cellToRawY((short) neighbors[index][1])
                                            - i,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                }
                            }
                        }
                    }
                }
                break;
            case 4:
                // Three frames cycle backImage1, 2 and 3 over every neighbour. The BOTTOM |
                // HCENTER anchor with +7 puts each image's bottom edge 7 px below the neighbour's
                // centre.
                for (byte i = 0; i < 3; i++) {
                    drawBoard();
                    for (byte index1 = 0; index1 < cellCount; index1++) {
                        if (cellState[index1] == 2 || cellState[index1] == 3
                                || cellState[index1] == 5) {

                            if (neighbors[index1][0] != 0) {
                                if (i == 0) {
                                    graphics.drawImage(
                                            backImage1,
                                            cellToRawX((short) neighbors[index1][0]),
                                            cellToRawY((short) neighbors[index1][0]) + 7,
                                            Graphics.BOTTOM | Graphics.HCENTER);
                                } else if (i == 1) {
                                    graphics.drawImage(
                                            backImage2,
                                            cellToRawX((short) neighbors[index1][0]),
                                            cellToRawY((short) neighbors[index1][0]) + 7,
                                            Graphics.BOTTOM | Graphics.HCENTER);
                                } else {
                                    graphics.drawImage(
                                            backImage3,
                                            cellToRawX((short) neighbors[index1][0]),
                                            cellToRawY((short) neighbors[index1][0]) + 7,
                                            Graphics.BOTTOM | Graphics.HCENTER);
                                }

                            }
                            if (neighbors[index1][1] != 0) {
                                if (i == 0) {
                                    graphics.drawImage(
                                            backImage1,
                                            cellToRawX((short) neighbors[index1][1]),
                                            cellToRawY((short) neighbors[index1][1]) + 7,
                                            Graphics.BOTTOM | Graphics.HCENTER);
                                } else if (i == 1) {
                                    graphics.drawImage(
                                            backImage2,
                                            cellToRawX((short) neighbors[index1][1]),
                                            cellToRawY((short) neighbors[index1][1]) + 7,
                                            Graphics.BOTTOM | Graphics.HCENTER);
                                } else {
                                    graphics.drawImage(
                                            backImage3,
                                            cellToRawX((short) neighbors[index1][1]),
                                            cellToRawY((short) neighbors[index1][1]) + 7,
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
                for (byte index = 0; index < cellCount; index++) {
                    neighbors[index][0] = 0;
                    neighbors[index][1] = 0;
                }
                captainDown = false;
                autoScroll = true;
                needsRedraw = true;
                // Reset to 0 so that the increment on the next call lands on case 1.
                attackLevel = 0;
                advancePieces();
                break;
        }
    }

    public void drawStage() {

        // busy is cleared on every stage call. It becomes true again only at stage 5, together
        // with finished and nextState 12.
        busy = false;
        step++;
        // step is incremented before the switch, so the first call runs case 1, and case 5 sets it
        // back to 0 for the next sequence.
        switch (step) {
            case 1:
                for (byte i = 10; i <= 60; i += 10) {
                    drawBoard();
                    // Difficulty 0 and 1 target the slot at firstSlotX/firstSlotY, tied to
                    // selectedB. Difficulty 2 targets firstCellX/baseScore, tied to eventIndex.
                    // Difficulty 3 targets both. Any other value draws no target and no missile.
                    switch (difficulty) {
                        case 0:
                        case 1:
                            graphics.drawImage(
                                    targetImage,
                                    firstSlotX,
                                    firstSlotY,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            break;

                        case 2:
                            graphics.drawImage(
                                    targetImage,
                                    firstCellX,
                                    baseScore,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        case 3:
                            graphics.drawImage(
                                    targetImage,
                                    firstSlotX,
                                    firstSlotY,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            graphics.drawImage(
                                    targetImage,
                                    firstCellX,
                                    baseScore,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            break;
                    }
                    // Six frames, i = 10 to 60. The missile appears only while i is below 50, so
                    // it is visible in the first four frames and rises 10 to 40 px above the
                    // origin.
                    if (i < 50) {
                        graphics.drawImage(
                                imgMissile1Up,
                                originX + i / 10,
                                originY - i,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                break;
            case 2:
                // Steps of 11 give four frames, i = 50, 39, 28 and 17; the next value, 6, fails
                // the test. The sideways drift i / 10 is then 5, 3, 2 and 1 pixels.
                for (byte i = 50; i >= 10; i -= 11) {
                    drawBoard();
                    switch (difficulty) {
                        case 0:
                        case 1:
                            graphics.drawImage(
                                    targetImage,
                                    firstSlotX,
                                    firstSlotY,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            graphics.drawImage(
                                    imgMissile1Down,
                                    firstSlotX + i / 10,
                                    firstSlotY - i,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        case 2:
                            graphics.drawImage(
                                    targetImage,
                                    firstCellX,
                                    baseScore,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            graphics.drawImage(
                                    imgMissile1Down,
                                    firstCellX + i / 10,
                                    baseScore - i,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        case 3:
                            graphics.drawImage(
                                    targetImage,
                                    firstSlotX,
                                    firstSlotY,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            graphics.drawImage(
                                    targetImage,
                                    firstCellX,
                                    baseScore,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            graphics.drawImage(
                                    imgMissile1Down,
                                    firstSlotX + i / 10,
                                    firstSlotY - i,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            graphics.drawImage(
                                    imgMissile1Down,
                                    firstCellX + i / 10,
                                    baseScore - i,
                                    Graphics.HCENTER | Graphics.VCENTER);
                            break;
                    }
                }
                break;
            case 3:
                for (byte i = 0; i < 3; i++) {
                    drawBoard();
                    switch (difficulty) {
                        case 0:
                        case 1:
                            // Integer division picks the board values 40 to 49 for the capture,
                            // attack and dust sequence. Every other value, including negatives,
                            // gets the backImage1-3 sequence instead.
                            if (board[selectedB] / 10 == 4) {
                                if (i == 0) {
                                    graphics.drawImage(
                                            captureStartImage,
                                            firstSlotX,
                                            firstSlotY,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                } else if (i == 1) {
                                    graphics.drawImage(
                                            attackEffect,
                                            firstSlotX,
                                            firstSlotY,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                } else if (i == 2) {
                                    graphics.drawImage(
                                            dustImage,
                                            firstSlotX,
                                            firstSlotY,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                }
                            } else if (i == 0) {
                                graphics.drawImage(
                                        backImage1,
                                        firstSlotX,
                                        firstSlotY + 7,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            } else if (i == 1) {
                                graphics.drawImage(
                                        backImage2,
                                        firstSlotX,
                                        firstSlotY + 7,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            } else if (i == 2) {
                                graphics.drawImage(
                                        backImage3,
                                        firstSlotX,
                                        firstSlotY + 7,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            }
                            break;
                        case 2:
                            // Same 40-to-49 test as above, applied to the eventIndex position.
                            if (board[eventIndex] / 10 == 4) {
                                if (i == 0) {
                                    graphics.drawImage(
                                            captureStartImage,
                                            firstCellX,
                                            baseScore,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                } else if (i == 1) {
                                    graphics.drawImage(
                                            attackEffect,
                                            firstCellX,
                                            baseScore,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                } else if (i == 2) {
                                    graphics.drawImage(
                                            dustImage,
                                            firstCellX,
                                            baseScore,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                }
                            } else if (i == 0) {
                                graphics.drawImage(
                                        backImage1,
                                        firstCellX,
                                        baseScore + 7,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            } else if (i == 1) {
                                graphics.drawImage(
                                        backImage2,
                                        firstCellX,
                                        baseScore + 7,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            } else if (i == 2) {
                                graphics.drawImage(
                                        backImage3,
                                        firstCellX,
                                        baseScore + 7,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            }
                            break;
                        case 3:
                            if (board[selectedB] / 10 == 4) {
                                if (i == 0) {
                                    graphics.drawImage(
                                            captureStartImage,
                                            firstSlotX,
                                            firstSlotY,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                } else if (i == 1) {
                                    graphics.drawImage(
                                            attackEffect,
                                            firstSlotX,
                                            firstSlotY,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                } else if (i == 2) {
                                    graphics.drawImage(
                                            dustImage,
                                            firstSlotX,
                                            firstSlotY,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                }
                            } else if (i == 0) {
                                graphics.drawImage(
                                        backImage1,
                                        firstSlotX,
                                        firstSlotY + 7,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            } else if (i == 1) {
                                graphics.drawImage(
                                        backImage2,
                                        firstSlotX,
                                        firstSlotY + 7,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            } else if (i == 2) {
                                graphics.drawImage(
                                        backImage3,
                                        firstSlotX,
                                        firstSlotY + 7,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            }

                            if (board[eventIndex] / 10 == 4) {
                                if (i == 0) {
                                    graphics.drawImage(
                                            captureStartImage,
                                            firstCellX,
                                            baseScore,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                } else if (i == 1) {
                                    graphics.drawImage(
                                            attackEffect,
                                            firstCellX,
                                            baseScore,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                } else if (i == 2) {
                                    graphics.drawImage(
                                            dustImage,
                                            firstCellX,
                                            baseScore,
                                            Graphics.HCENTER | Graphics.VCENTER);
                                }
                            } else if (i == 0) {
                                graphics.drawImage(
                                        backImage1,
                                        firstCellX,
                                        baseScore + 7,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            } else if (i == 1) {
                                graphics.drawImage(
                                        backImage2,
                                        firstCellX,
                                        baseScore + 7,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            } else if (i == 2) {
                                graphics.drawImage(
                                        backImage3,
                                        firstCellX,
                                        baseScore + 7,
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            }
                            break;
                    }
                }
                break;
            case 4:
                // Score is 50 + 10 × cellState for states 0 to 5; for example, state 3 adds 80,
                // and any other state adds nothing. A cell matching both indices is counted once,
                // and two different matching cells each score.
                for (byte i = 0; i < cellCount; i++) {
                    if (eventIndex == cellIndex[i]
                            || selectedB == cellIndex[i]) {
                        switch (cellState[i]) {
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
                    moveTargets[0][i] = (byte) 0;
                    moveTargets[1][i] = (byte) 0;
                }
                break;

            // Returning step to 0 makes the next drawStage sequence start again at case 1.
            case 5:
                finished = true;
                step = 0;
                busy = true;
                nextState = 12;
                break;
        }
    }

    public void clearMatches() {

        // counts cells that are finished (state 8 or 9)
        byte tmp = 0;
        for (byte i = 0; i < cellCount; i++) {
            // Cells are matched by board position (cellIndex) against eventIndex and selectedB.
            // State 3 cells and states of 6 and above are left unchanged. Negative states also
            // pass the below-6 test.
            if (cellState[i] < 6
                    && cellState[i] != 3
                    && (eventIndex == cellIndex[i]
                    || selectedB == cellIndex[i])) {
                cellState[i] = 9;
                cellCounters[i] = 0;
                int idx = cellIndex[i];
                board[idx] = cellState[i] == 9
                        ? (byte) '5'
                        : board[cellIndex[i]];
            }
            tmp = cellState[i] == 8 || cellState[i] == 9 ? (byte) (tmp + 1) : tmp;
        }
        // True once the number of state 8 or 9 cells reaches actionCounter. An actionCounter of 0
        // or less makes it true even when no cell is finished.
        allCleared = tmp >= actionCounter;
        // drawStage's scoring stage reads eventIndex and selectedB, so it has to run before this
        // reset to score the selected cells.
        eventIndex = 0;
        selectedB = 0;
    }
}
