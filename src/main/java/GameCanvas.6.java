import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Cells are addressed as row * 11 + column on an 11-wide grid. On screen a cell is 15 px, with its
 * centre at index * 15 + 7 on each axis.
 */
class GameCanvas extends Canvas implements Runnable
{
    public static final byte CELL_MARKED = -6;
    public static final byte CELL_HIDDEN = -3;

    final short presetValue;

    private short originX;
    private short originY;

    private short[] cellX;
    private short[] cellY;


    private short bonusX;
    private short bonusY;


    private byte cellCounters[];

    private byte cellIndex[];

    private byte cellState[];
    private byte phase;

    private byte nextState;

    private byte cursorCell;

    private byte targetCell;
    private byte itemKind;
    private byte delay;
    private byte bonusCount;
    private byte cellCount;
    private byte actionCounter;
    private byte step;
    private byte selectedB;
    private short firstCellX, firstSlotX, baseScore, firstSlotY;

    private byte hitCount;  // 已选中格子的个数（0~2）


    byte[] ammo;            // 可使用道具的剩余个数
    public byte[] board;
    private boolean needsRedraw;
    private boolean allCleared;
    private boolean paused;
    private boolean cursorActive;

    int score;
    private int delay2;
    private Graphics graphics;
    private Image backgroundImage;
    private Image centerBarImage;

    private Image centerBarImage2Mid;
    private Image centerBarImage3;
    private Image enemyRightImage;
    private Image frame;
    private Image levelImage;
    private Image timeImage;
    private Image itemBackImage;


    private Image captureStartImage;
    private Image attackEffect;
    private Image dustImage;
    Image meteorImage;
    private Image[] digitImages;
    private Image overlayImage;
    private Image bannerImage;


    private Image cachedTile;
    private Image targetImage;
    private Image bonusImage;
    private Image itemBoxImage;
    private Image cachedImage;
    private Image bombIcon;
    private Image scoreItemImage;
    private Image[] helpImages;
    private Image extraImage;
    private Image bigHoleImage1;
    private Image auxImageG;
    private Image bigHoleImage3;
    private Image bigPlanet;


    private String textLine1;
    private String textLine2;
    private String caption;


    private Random random;

    // 生成道具的动画，每次调用推进一步
    public void animateStep() {
        // step is pre-incremented, so the first call after a reset to 0 runs case 1.
        switch (++step) {
            case 1:
                paused = false;

                // Kind 6 (score item) can only come up when phase is 2. Otherwise the range is
                // 0..5.
                itemKind = phase == 2 ? (byte) Math.abs(random.nextInt() % 7) : (byte) Math.abs(random.nextInt() % 6);
                if (meteorImage == null) {
                    meteorImage = loadImage("/img4/meteo1.png");
                }
                if (bigHoleImage1 == null) {
                    bigHoleImage1 = loadImage("/img4/bigHoll1.png");
                }
                if (auxImageG == null) {
                    auxImageG = loadImage("/img4/bigHoll2.png");
                }
                if (bigHoleImage3 == null) {
                    bigHoleImage3 = loadImage("/img4/bigHoll3.png");
                }

                switch (itemKind) {
                    case 0:
                        bonusImage = loadImage("/img4/itemMissile.png");
                        break;

                    case 1:
                        // In phase 2 the ice item reuses cachedImage rather than loading its own
                        // file.
                        bonusImage = phase == 2 ? cachedImage : loadImage("/img4/itemIce1.png");
                        break;

                    case 2:
                        bonusImage = loadImage("/img4/itemPump1_1.png");
                        break;

                    case 3:
                        bonusImage = loadImage("/img4/itemPump2_1.png");
                        break;

                    case 4:
                        bonusImage = loadImage("/img4/itemTeleport.png");
                        break;

                    case 5:
                        bonusImage = loadImage("/img4/itemBomb1.png");
                        break;

                    case 6:
                        bonusImage = loadImage("/img4/itemScore1.png");
                        break;
                }

                if (phase == 2) {
                    pickTargetCell();
                } else {
                    // Outside phase 2 the item always lands on cell 69, row 6, column 3.
                    targetCell = 69;
                    initPosition();
                }
                
                // Kinds 2, 3 and 5 are drawn 2 px to the right of the cell's position.
                bonusX = itemKind == 2 || itemKind == 3 || itemKind == 5 ?
                        (short) (cellToRawX((short) targetCell) + 2) : cellToRawX((short) targetCell);
                bonusY = cellToRawY((short) targetCell);
                
                break;

            case 2:
                // i takes 156 and then 121. The lead meteor sits on the line x + y = 220, and the
                // other five keep fixed offsets from it.
                for (int i = 156; i > 88; i -= 35) {
                    if (phase == 2) {
                        drawBoard();
                    } else {
                        drawSceneWithNeighbors();
                    }
                    
                    graphics.drawImage(meteorImage, i, 220 - i, 3);
                    graphics.drawImage(meteorImage, i + 15, 220 - i + 5, 3);
                    graphics.drawImage(meteorImage, i - 20, 220 - i + 20, 3);
                    graphics.drawImage(meteorImage, i + 27, 220 - i - 20, 3);
                    graphics.drawImage(meteorImage, i - 23, 220 - i - 15, 3);
                    graphics.drawImage(meteorImage, i + 35, 220 - i + 40, 3);
                }
                break;

            case 3:
                // Continues the same diagonal with pos 88 and then 53.
                for (short pos = 88; pos > 20; pos -= 35) {
                    if (phase == 2) {
                        drawBoard();
                    } else {
                        drawSceneWithNeighbors();
                    }
                    graphics.drawImage(meteorImage, pos, 220 - pos, 3);
                    graphics.drawImage(meteorImage, pos + 15, 220 - pos + 5, 3);
                    graphics.drawImage(meteorImage, pos - 20, 220 - pos + 20, 3);
                    graphics.drawImage(meteorImage, pos + 27, 220 - pos - 20, 3);
                    graphics.drawImage(meteorImage, pos - 23, 220 - pos - 15, 3);
                    graphics.drawImage(meteorImage, pos + 35, 220 - pos + 40, 3);
                }
                if (bigPlanet != null)
                    bigPlanet = null;
                break;
                
            case 4:
                for (byte slot = 0; slot < 8; slot++) {
                    if (phase == 2) {
                        drawBoard();
                    } else {
                        drawSceneWithNeighbors();
                    }
                    
                    switch (slot) {
                        case 0:
                            // Eight redraws cycle the three hole frames, raising the item 0, 3 and
                            // then 5 px.
                            graphics.drawImage(bigHoleImage1, bonusX, bonusY, 3);
                            break;

                        case 1:
                            graphics.drawImage(auxImageG, bonusX, bonusY - 3, 3);
                            break;

                        case 2:
                            graphics.drawImage(bigHoleImage3, bonusX, bonusY - 5, 3);
                            break;

                        case 3:
                            graphics.drawImage(bigHoleImage1, bonusX, bonusY, 3);
                            break;

                        case 4:
                            graphics.drawImage(auxImageG, bonusX, bonusY - 3, 3);
                            break;

                        case 5:
                            graphics.drawImage(bigHoleImage3, bonusX, bonusY - 5, 3);
                            break;

                        case 6:
                            graphics.drawImage(bigHoleImage1, bonusX, bonusY, 3);
                            break;

                        case 7:
                            graphics.drawImage(auxImageG, bonusX, bonusY - 5, 3);
                            break;
                    }
                }
                break;
                
            case 5:
                // Releasing the hole frames is enough: case 1 reloads any that are null on the
                // next run.
                bigHoleImage1 = null;
                auxImageG = null;
                bigHoleImage3 = null;

                if (phase == 2) {
                    drawBoard();
                } else {
                    drawSceneWithNeighbors();
                }
                graphics.drawImage(bonusImage, bonusX, bonusY, 3);    
                
                break;

            // Cases 6 and 7 blink the item: first the scene alone, then the item drawn over it.
            case 6:
                if (phase == 2) {
                    drawBoard();
                } else {
                    drawSceneWithNeighbors();
                }
                break;

            case 7:
                graphics.drawImage(bonusImage, bonusX, bonusY, 3);
                break;

            case 8:
                bigHoleImage1 = null;
                auxImageG = null;
                bigHoleImage3 = null;

                // Hands control back. step returns to 0 so the next run starts again at case 1.
                paused = true;
                cursorActive = true;
                delay = 6;
                step = 0;
                nextState = 2;
                
                break;

            default:

        }
    }

    // 在光标格子附近随机选择一个格子（格子值为 1~3）
    public void pickTargetCell() {
        // % can be negative, hence Math.abs. The result is 0..119, so it fits a byte and index 120
        // is never drawn.
        targetCell = (byte) Math.abs(random.nextInt() % 120);
        // Rejection sampling. At least one cell with board value 1..3 must lie inside the window,
        // or this loop never ends. The window is by index, not by square: cursor 60 allows 48..72,
        // which takes in parts of the rows above and below.
        for (;
                targetCell > cursorCell + 12
                || targetCell < cursorCell - 12
                || targetCell < 1 || targetCell > 119 || board[targetCell] <= 0 || board[targetCell] > 3;) {
            targetCell = (byte) Math.abs(random.nextInt() % 120);
        }
    }

    // 播放“炸弹”动画
    public void animateBomb() {
        // step is incremented after the switch, so case 0 only loads the icon. Cases 1 and 3 show
        // the bomb and case 2 hides it, which makes a blink.
        switch (step) {
            case 0:
                bombIcon = loadImage("/img4/itemBomb2.png");
                break;

            case 1:
            case 3:
                drawBoard();
                graphics.drawImage(bombIcon, originX, originY, Graphics.HCENTER | Graphics.VCENTER);
                break;

            case 2:
                drawBoard();
                break;

            case 4:
                drawBoard();
                board[cursorCell] = 54;
                drawCellMark(cursorCell, (byte) 1);

                break;
        }
        step++;
    }

    // 消除光标所在行和列上的格子
    public void tallyHitCells() {
        switch (step) {
            case 0:
                drawBoard();
                for (byte i = 0; i < 11; i++) {
                    // The skip only works if originX and originY are cell centres (col * 15 + 7).
                    // Then the cursor's own cell gets no effect from either line. Eleven cells put
                    // the centres at 7..157.
                    if (i * 15 + 7 != originY) {
                        graphics.drawImage(captureStartImage, originX, i * 15 + 7, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    if (i * 15 + 7 != originX) {
                        graphics.drawImage(captureStartImage, i * 15 + 7, originY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }

                break;

            case 1:
                drawBoard();
                for (byte i = 0; i < 11; i++) {
                    if (i * 15 + 7 != originY) {
                        graphics.drawImage(attackEffect, originX, i * 15 + 7, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    if (i * 15 + 7 != originX) {
                        graphics.drawImage(attackEffect, i * 15 + 7, originY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }

                break;

            case 2:
                drawBoard();
                for (byte i = 0; i < 11; i++) {
                    if (i * 15 + 7 != originY) {
                        graphics.drawImage(captureStartImage, originX, i * 15 + 7, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    if (i * 15 + 7 != originX) {
                        graphics.drawImage(captureStartImage, i * 15 + 7, originY, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }

                break;

            case 3:
                byte bTotal = 0;
                for (byte j = 0; j < cellCount; j++) {
                    // Same row when index / 11 matches, same column when index % 11 matches. Only
                    // cells with state below 6 are hit, the cursor cell included. Each hit scores
                    // 50.
                    if (cellState[j] < 6 && (cellIndex[j] / 11 == cursorCell / 11 || cellIndex[j] % 11 == cursorCell % 11)) {
                        cellState[j] = 9;
                        cellCounters[j] = 0;
                        board[cellIndex[j]] = 53;
                        score += 50;
                    }
                    // Counts every cell now in state 8 or 9, including the ones set just above.
                    // The level is cleared once the count reaches actionCounter.
                    bTotal = cellState[j] != 8 && cellState[j] != 9 ? bTotal : (byte) (bTotal + 1);
                }
                allCleared = bTotal >= actionCounter;
                break;

            case 4:
                drawBoard();
                break;
        }
        step++;
    }

    // 播放“爆炸”动画
    public void explodeAroundCursor() {
        switch (step) {
            case 0:
                drawBoard();

                // The eight cells around the cursor sit 15 px away, one cell in each direction.
                // Cases 0..2 play the effect frames on them.
                graphics.drawImage(captureStartImage, originX - 15, originY, 3);
                graphics.drawImage(captureStartImage, originX - 15, originY - 15, 3);
                graphics.drawImage(captureStartImage, originX - 15, originY + 15, 3);
                graphics.drawImage(captureStartImage, originX, originY - 15, 3);
                graphics.drawImage(captureStartImage, originX, originY + 15, 3);
                graphics.drawImage(captureStartImage, originX + 15, originY, 3);
                graphics.drawImage(captureStartImage, originX + 15, originY - 15, 3);
                graphics.drawImage(captureStartImage, originX + 15, originY + 15, 3);

                break;

            case 1:
                drawBoard();

                graphics.drawImage(attackEffect, originX - 15, originY, 3);
                graphics.drawImage(attackEffect, originX - 15, originY - 15, 3);
                graphics.drawImage(attackEffect, originX - 15, originY + 15, 3);
                graphics.drawImage(attackEffect, originX, originY - 15, 3);
                graphics.drawImage(attackEffect, originX, originY + 15, 3);
                graphics.drawImage(attackEffect, originX + 15, originY, 3);
                graphics.drawImage(attackEffect, originX + 15, originY - 15, 3);
                graphics.drawImage(attackEffect, originX + 15, originY + 15, 3);
                
                
                break;

            case 2:
                drawBoard();

                graphics.drawImage(dustImage, originX - 15, originY, 3);
                graphics.drawImage(dustImage, originX - 15, originY - 15, 3);
                graphics.drawImage(dustImage, originX - 15, originY + 15, 3);
                graphics.drawImage(dustImage, originX, originY - 15, 3);
                graphics.drawImage(dustImage, originX, originY + 15, 3);
                graphics.drawImage(dustImage, originX + 15, originY, 3);
                graphics.drawImage(dustImage, originX + 15, originY - 15, 3);
                graphics.drawImage(dustImage, originX + 15, originY + 15, 3);
                
                
                break;

            case 3:
                byte bTotal = 0;
                // Column tests come before row tests, so corner cells take a column branch (cell 0
                // uses the column-0 branch). Edge branches leave out offsets that would wrap: for
                // cursor 11 (row 1, column 0), -1 is cell 10 at the right end of row 0.
                if (cursorCell % 11 == 0) {
                    for (byte j = 0; j < cellCount; j++) {
                        if (cellState[j] < 6 && (cellIndex[j] == cursorCell + 11
                                || cellIndex[j] == cursorCell + 12
                                || cellIndex[j] == cursorCell + 1
                                || cellIndex[j] == cursorCell - 10
                                || cellIndex[j] == cursorCell - 11)) {
                            cellState[j] = 9;
                            cellCounters[j] = 0;
                            board[cellIndex[j]] = 53;
                            score += 50;
                        }
                        bTotal = cellState[j] != 8 && cellState[j] != 9 ? bTotal : (byte) (bTotal + 1);
                    }
                    allCleared = bTotal >= actionCounter;
                } else if (cursorCell % 11 == 10) {
                    for (byte j = 0; j < cellCount; j++) {
                        if (cellState[j] < 6 && (cellIndex[j] == cursorCell + 11
                                || cellIndex[j] == cursorCell + 10
                                || cellIndex[j] == cursorCell - 1
                                || cellIndex[j] == cursorCell - 12
                                || cellIndex[j] == cursorCell - 11)) {
                            cellState[j] = 9;
                            cellCounters[j] = 0;
                            board[cellIndex[j]] = 53;
                            score += 50;
                        }
                        bTotal = cellState[j] != 8 && cellState[j] != 9 ? bTotal : (byte) (bTotal + 1);
                    }
                    allCleared = bTotal >= actionCounter;
                } else if (cursorCell / 11 == 0) {
                    for (byte j = 0; j < cellCount; j++) {
                        if (cellState[j] < 6 && (cellIndex[j] == cursorCell + 12
                                || cellIndex[j] == cursorCell + 11
                                || cellIndex[j] == cursorCell + 10
                                || cellIndex[j] == cursorCell - 1
                                || cellIndex[j] == cursorCell + 1)) {
                            cellState[j] = 9;
                            cellCounters[j] = 0;
                            board[cellIndex[j]] = 53;
                            score += 50;
                        }
                        bTotal = cellState[j] != 8 && cellState[j] != 9 ? bTotal : (byte) (bTotal + 1);
                    }
                    allCleared = bTotal >= actionCounter;
                } 
                else if (cursorCell / 11 == 10) {
                    for (byte j = 0; j < cellCount; j++) {
                        if (cellState[j] < 6 && (cellIndex[j] == cursorCell - 12
                                || cellIndex[j] == cursorCell - 11
                                || cellIndex[j] == cursorCell - 10
                                || cellIndex[j] == cursorCell - 1
                                || cellIndex[j] == cursorCell + 1)) {
                            cellState[j] = 9;
                            cellCounters[j] = 0;
                            board[cellIndex[j]] = 53;
                            score += 50;
                        }
                        bTotal = cellState[j] != 8 && cellState[j] != 9 ? bTotal : (byte) (bTotal + 1);
                    }
                    allCleared = bTotal >= actionCounter;
                } 
                else {
                    for (byte j = 0; j < cellCount; j++) {
                        // Interior cell: -12..-10 is the row above, +10..+12 the row below, ±1 the
                        // same row. The cursor cell itself is never hit.
                        if (cellState[j] < 6 && ((cellIndex[j] >= cursorCell - 12 && cellIndex[j] <= cursorCell - 10
                                || cellIndex[j] >= cursorCell + 10 && cellIndex[j] <= cursorCell + 12)
                                || cellIndex[j] == cursorCell + 1
                                || cellIndex[j] == cursorCell - 1)) {
                            cellState[j] = 9;
                            cellCounters[j] = 0;
                            board[cellIndex[j]] = 53;
                            score += 50;
                        }
                        bTotal = cellState[j] != 8 && cellState[j] != 9 ? bTotal : (byte) (bTotal + 1);
                    }
                    allCleared = bTotal >= actionCounter;
                }
                break;
            case 4:
                drawBoard();
                break;

        }
        step++;
    }

    // 道具 1 的动画：闪烁显示格子，并切换格子状态（+20 / -20）
    public void updateSelectionPhase() {
        // Below 3 this runs the freeze sequence that ends with bonusCount = 1. At 3 or more it
        // runs the release sequence that ends with bonusCount = 0.
        if (bonusCount < 3) {
            switch (step) {
                case 0:
                    paused = false;
                // Falls through on purpose: step 0 unpauses, then draws a plain board like steps 2
                // and 4. Even steps show the board, odd steps add the overlay, so the cells blink
                // three times.
                case 2:
                case 4:
                    drawBoard();
                    step++;
                    break;


                case 1:
                case 3:
                case 5:

                    drawBoard();
                    for (byte i = 0; i < cellCount; i++) {
                        if (cellState[i] < 7) {
                            graphics.drawImage(cachedImage, cellX[i], cellY[i], Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                    step++;

                    break;


                case 6:
                    
                    paused = true;
                    for (byte i = 0; i < cellCount; i++) {
                        // Adding 20 moves states 0..6 into 20..26. The other branch recognises
                        // them by tens digit 2 and subtracts 20. States 7 and up are left alone.
                        cellState[i] = cellState[i] < 7 ? (byte) (cellState[i] + 20) : cellState[i];
                    }
                    // One use of item 1 is spent here, when the freeze completes rather than when
                    // the menu closes.
                    ammo[1]--;
                    bonusCount = 1;
                    delay = 6;
                    step = 0;
                    nextState = 5;
                    break;
            }
        } else {
            switch (step) {
                case 0:
                    paused = false;
                    drawBoard();

                    for (byte i = 0; i < cellCount; i++) {
                        // Only states 20..29 are restored. These are the ones the +20 above
                        // produced from 0..6.
                        cellState[i] = cellState[i] / 10 == 2 ? (byte) (cellState[i] - 20) : cellState[i];
                    }
                    step++;
                    break;


                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    drawBoard();
               
                    // Odd steps 1, 3 and 5 draw the overlay. Even steps leave the plain board, so
                    // the release blinks the same way the freeze does.
                    if (step % 2 == 1) {
                        for (byte i = 0; i < cellCount; i++) {
                            if (cellState[i] < 7) {
                                graphics.drawImage(cachedImage, cellX[i], cellY[i], Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }
                    }
                    step++;
                    break;

                case 6:
                    paused = true;
                    bonusCount = 0;
                    step = 0;
                    drawBoard();

                    computeReachable();
                    nextState = 2;
                    break;
            }
        }
    }

    // 画提示信息（“都用光了啊” ...）
    public void drawInfoMessage() {
        // Drawn once per needsRedraw. The images and strings are released afterwards, so a redraw
        // needs the flag set again.
        if (needsRedraw) {
            drawWindow(graphics, 0, 2, 83, 70);

            // Entry 1 with bonusCount above 0 means item 1 is already active. Any other case gets
            // the out-of-stock text.
            if (delay == 1 && bonusCount > 0) {
                textLine2 = "没完啦!";
                caption = "已经用了啊!";
            } else {
                textLine2 = "都用光了啊";
                caption = "换另一种吧!";
            }

            graphics.setColor(0xff0000);
            graphics.drawString(textLine2, 88, 110, Graphics.BOTTOM | Graphics.HCENTER);
            graphics.drawString(caption, 88, 125, Graphics.BOTTOM | Graphics.HCENTER);

            overlayImage = null;
            bannerImage = null;
            cachedTile = null;
            textLine2 = null;
            caption = null;
            needsRedraw = false;
        }
    }

    // 画道具菜单
    public void drawItemPanel() {
        if (needsRedraw) {
            drawBoard();

            graphics.drawImage(itemBoxImage, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
            // delay is the highlighted menu entry here. It must be 0..5, because only helpImages
            // 0..5 are loaded and textLine1 is set only for those values. ammo[delay] must also be
            // a valid index into digitImages.
            graphics.drawImage(helpImages[delay], 86, 106, 3);
            graphics.drawImage(digitImages[ammo[delay]], 97, 113, Graphics.HCENTER | Graphics.VCENTER);

            switch (delay) {
                case 0:
                    textLine1 = "双刃镖";
                    break;

                case 1:
                    textLine1 = "木 箱";
                    break;

                case 2:
                    textLine1 = "弓 箭";
                    break;

                case 3:
                    textLine1 = "火 箭";
                    break;

                case 4:
                    textLine1 = "烟雾弹";
                    break;

                case 5:
                    textLine1 = "硬 石";
                    break;
            }
            graphics.setColor(0xffff00);
            graphics.drawString(textLine1, 88, 144, Graphics.BOTTOM | Graphics.HCENTER);
            textLine1 = null;
            needsRedraw = false;
        }
    }

    // 切换显示道具菜单
    public void setItemMenuVisible(boolean flag) {
        // Closing releases the menu images and picks the next state from the highlighted entry. An
        // entry outside 0..6 returns without setting nextState, though the images are already
        // released.
        if (!flag) {
            itemBoxImage = null;
            for (byte i = 0; i < 6; i++) {
                helpImages[i] = null;
            }
            textLine1 = null;

            switch (delay) {
                case 0:
                    
                    // Drops the old reference first, so the old image need not stay reachable
                    // while the new one loads.
                    targetImage = null;
                    targetImage = loadImage("/img1/shotTarget2.png");
                    nextState = 50;
                    break;

                case 1:
                    
                    bonusCount = 0;    

                    nextState = 38;
                    break;

                case 2:
                    

                    nextState = 39;
                    break;

                case 3:
                    
                    
                    nextState = 40;
                    break;

                case 4:
                    
                    
                    nextState = 4;
                    break;

                case 5:
                    
                    
                    nextState = 41;
                    break;

                case 6:
                    

                    computeReachable();
                    nextState = 2;
                    break;

                default:
                    return;
            }
        } else {
            itemBoxImage = loadImage("/img4/itemBox.png");
            // The six help images are set and cleared together, so entry 0 stands for all of them.
            // A close nulls them, so every reopen after a close loads them again.
            if(helpImages[0] == null){
                helpImages[0] = loadImage("/img4/itemMissile.png");
                helpImages[1] = loadImage("/img4/itemIce1.png");
                helpImages[2] = loadImage("/img4/itemPump1_1.png");
                helpImages[3] = loadImage("/img4/itemPump2_1.png");
                helpImages[4] = loadImage("/img4/itemTeleport.png");
                helpImages[5] = loadImage("/img4/itemBomb1.png");
            }
            if(scoreItemImage == null){
                scoreItemImage = loadImage("/img4/itemScore1.png");
            }
            needsRedraw = true;
            // Opening the menu always highlights entry 0.
            delay = 0;
            nextState = 36;
        }
    }

    // 记录选定的格子
    public void recordSelectedCell(byte index) {
        // hitCount 1 stores the first cell, in firstCellX and baseScore, and resets the second
        // slot to 0,0. Any other count stores the second cell. index must be below cellCount.
        if (hitCount == 1) {
            firstCellX = cellX[index];
            baseScore = cellY[index];
            firstSlotX = 0;
            firstSlotY = 0;
        } else {
            firstSlotX = cellX[index];
            firstSlotY = cellY[index];
        }
    }

    // 自动选取尚未选定的格子坐标，直到选中两个
    public void updateSelectionState() {
        if (hitCount == 0) {
            for (byte i = 0; i < cellCount; i++) {
                // A cell is eligible when its state is below 6 and not 3. The first eligible cell
                // fills the first slot and the next one fills the second.
                if (hitCount == 0 && cellState[i] < 6 && cellState[i] != 3) {
                    firstCellX = cellX[i];
                    baseScore = cellY[i];
                    hitCount++;
                } else if (hitCount == 1 && cellState[i] < 6 && cellState[i] != 3) {
                    firstSlotX = cellX[i];
                    firstSlotY = cellY[i];
                    hitCount = 2;
                    return;
                }
            }

            // With fewer than two eligible cells, hitCount stays at 0 or 1.
            return;
        }
        if (hitCount == 1) {
            for (byte j = 0; j < cellCount; j++) {
                // Cells are compared by position, not index. A cell at the first cell's
                // coordinates is skipped.
                if (cellState[j] < 6 && cellState[j] != 3 && (firstCellX != cellX[j] || baseScore != cellY[j])) {
                    firstSlotX = cellX[j];
                    firstSlotY = cellY[j];
                    hitCount = 2;
                    return;
                }
            }

            return;
        }
    }
}
