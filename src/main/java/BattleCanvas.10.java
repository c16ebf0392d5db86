import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen 240x320 battle view. Board cells are indexed row by row on an 11-column grid (row =
 * cell / 11, column = cell % 11), and values of 40 or more block movement.
 */
class BattleCanvas extends FullCanvas implements Runnable {
    int cellSize;
    private short baseX;
    private short baseY;
    private short hintX;
    private short scrollY;
    private byte bobOffset;
    private byte[] stateBytes;
    private byte colSide;
    private byte rowSide;
    private byte blinkTick;
    private byte animStep;
    byte level;
    byte bonusMode;
    private byte sceneId;
    private byte battleMode;
    private byte nextState;
    private byte playerState;
    private byte blinkCounter;
    private byte cellIndex;
    /**
     * Holds the board step of the current direction on the 11-column grid: -11 up, 11 down, -1
     * left, 1 right, -12 up-left, 12 down-right, -10 up-right, 10 down-left. Any other value
     * leaves collisionMask unchanged.
     */
    private byte facing;
    private byte targetCell;
    private byte hintType;
    private byte animStep2;
    /**
     * Holds at least six ammo kinds, each counted up to 9.
     */
    byte[] ammoStock;
    /**
     * Indexed by cell. Neighbour checks reach up to 12 cells on either side of a cell.
     */
    public byte[] board;
    private boolean dialogPending;
    private boolean autoMove;
    private boolean stateFlag;
    private boolean blinkOn;
    private boolean finished;
    private boolean counterAttack;
    private boolean attackReady;
    private boolean eventPending;
    int score;
    private int frameDelay;
    private Graphics graphics;
    private Image background;
    private Image titleImage;
    private Image helpBackground;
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
    private Image enemy1RightUp;
    private Image enemy1Right;
    private Image enemy1Left;
    private Image cursorImage;
    private Image menuImage;
    private Image logoImage;
    private Image arrowRight;
    private Image arrowLeft;
    private Image arrowDown;
    private Image arrowUp;
    private Image arrowLeftDown;
    private Image arrowLeftUp;
    private Image arrowRightUp;
    private Image arrowRightDown;
    private Image focus;
    private Image imgBackdrop;
    private Image panelImage;
    private Image iconImage;
    private Image splashImage;
    private Image buttonNoOn;
    private Image buttonYesOff;
    private Image imgOverlay;
    private Image shotTarget;
    private Image hintSprite;
    private Image imgTray;
    private Image[] itemImages;
    private Image wallTileImage;
    private Image bigHoll1;
    private Image bigHoll2;
    private Image bigHoll3;
    private String titleText;
    private String line2;
    private String hintText;
    private String[] dialogLines;
    private Random random;
    int offsetX;
    int offsetY;
    Image aboutImage;
    int tickCount;
    short blinkOffsetX;
    short blinkOffsetY;
    int pendingSound;

    public void drawFrame() {
        // autoMove asks for one resnap of the sprite to its cell's screen position, after which
        // the flag is cleared.
        if (autoMove) {
            baseX = cellToScreenX((short) cellIndex);
            baseY = cellToScreenY((short) cellIndex);
            autoMove = false;
        }
        fillArea(graphics, 0, 0, 0, 240, 320);
        drawImageClipped(graphics, 4, 44, background, 0, 0, 240, 320, 0);
        if (finished) {
            // blinkOn flips on every call, so the corner tiles appear on alternate frames only.
            if (blinkOn) {
                graphics.drawImage(wallTileImage, 12 + blinkOffsetX, 52 + blinkOffsetY, 3);
                graphics.drawImage(wallTileImage, 12 + blinkOffsetX, 263 + blinkOffsetY, 3);
                graphics.drawImage(wallTileImage, 224 + blinkOffsetX, 52 + blinkOffsetY, 3);
                graphics.drawImage(wallTileImage, 224 + blinkOffsetX, 263 + blinkOffsetY, 3);
                // On levels 17, 27 and 37 the focus image is also drawn just above the
                // bottom-right corner.
                if (level == 17 || level == 27 || level == 37) {
                    graphics.drawImage(focus, 224 + blinkOffsetX, 244 + blinkOffsetY, 3);
                } else {
                    graphics.drawImage(wallTileImage, 224 + blinkOffsetX, 263 + blinkOffsetY, 3);
                }
                blinkOn = false;
            } else {
                blinkOn = true;
            }
        }
        // States 13, 27 and 38 and above draw the held frame with no new bob. States 9..11 reuse
        // the last bob offset.
        if (nextState == 13 || nextState == 27 || nextState >= 38) {
            graphics.drawImage(collisionMask, baseX, baseY, 3);
            drawPieces(1);
            drawHud();
        } else if (nextState >= 9 && nextState <= 11) {
            graphics.drawImage(collisionMask, baseX, baseY + bobOffset, 3);
            drawPieces(0);
            drawHud();
        } else {
            // pick the sprite frame for the current facing, alternating with the bob offset
            switch (facing) {
                case 12:
                    collisionMask = bobOffset == 0 ? idleFrameA : backImage;
                    break;
                case 11:
                    collisionMask = bobOffset == 0 ? hitFrameA : hitFrameB;
                    break;
                case 10:
                    collisionMask = bobOffset == 0 ? backgroundImage : diagFrame2B;
                    break;
                case 1:
                    collisionMask = bobOffset == 0 ? backgroundImg : diagFrameB;
                    break;
                case -1:
                    collisionMask = bobOffset == 0 ? imgHud : imgMenuCursorRight;
                    break;
                case -10:
                    collisionMask = bobOffset == 0 ? imgBridge : frameImage;
                    break;
                case -11:
                    collisionMask = bobOffset == 0 ? backgroundImage2 : downFrameB;
                    break;
                case -12:
                    collisionMask = bobOffset == 0 ? enemy1RightUp : leftFrameB;
                    break;
            }
            // The frame above was chosen from the previous call's bobOffset. The fresh value, 0 or
            // 1, only shifts this draw vertically.
            bobOffset = (byte) Math.abs(random.nextInt() % 2);
            graphics.drawImage(collisionMask, baseX, baseY + bobOffset, 3);
            drawPieces(0);
            if (nextState == 2) {
                // Marker rises with the bob, 3 pixels per bob step, one cell above the sprite.
                graphics.drawImage(focus, baseX + 1, baseY - (bobOffset * 3 + cellSize), 3);
            }
            drawHud();
            applyPickup();
        }
    }

    public void applyPickup() {
        // Fires once per arrival, because attackReady is cleared before the reward is applied.
        if (targetCell == cellIndex && attackReady && counterAttack) {
            if (bonusMode == 1) {
                pendingSound = 7;
            }
            attackReady = false;
            if (hintType < 6) {
                // Ammo kinds 0..5 are capped at 9. Type 6 adds 300 to score, and other types give
                // only the tray image.
                ammoStock[hintType] = ammoStock[hintType] < 9 ? ++ammoStock[hintType] : ammoStock[hintType];
            } else if (hintType == 6) {
                score += 300;
            }
            graphics.drawImage(imgTray, baseX + 15, baseY - 15, 3);
        }
    }

    /**
     * Redraws background, pieces and HUD without moving or drawing the player sprite.
     */
    public void drawStaticScene() {
        fillArea(graphics, 0, 0, 0, 240, 320);
        drawImageClipped(graphics, 4, 44, background, 0, 0, 240, 320, 0);
        drawPieces(1);
        drawHud();
    }

    public void drawWithMarkers() {
        if (autoMove) {
            baseX = cellToScreenX((short) cellIndex);
            baseY = cellToScreenY((short) cellIndex);
            // Snapping to a cell shows the second frame of each direction pair used by drawFrame.
            switch (facing) {
                case 12:
                    collisionMask = backImage;
                    break;
                case 11:
                    collisionMask = hitFrameB;
                    break;
                case 10:
                    collisionMask = diagFrame2B;
                    break;
                case 1:
                    collisionMask = diagFrameB;
                    break;
                case -1:
                    collisionMask = imgMenuCursorRight;
                    break;
                case -10:
                    collisionMask = frameImage;
                    break;
                case -11:
                    collisionMask = downFrameB;
                    break;
                case -12:
                    collisionMask = leftFrameB;
                    break;
            }
            autoMove = false;
        }
        fillArea(graphics, 0, 0, 0, 240, 320);
        drawImageClipped(graphics, 4, 44, background, 0, 0, 240, 320, 0);
        if (finished) {
            if (blinkOn) {
                graphics.drawImage(wallTileImage, 12 + blinkOffsetX, 52 + blinkOffsetY, 3);
                graphics.drawImage(wallTileImage, 12 + blinkOffsetX, 263 + blinkOffsetY, 3);
                graphics.drawImage(wallTileImage, 224 + blinkOffsetX, 52 + blinkOffsetY, 3);
                graphics.drawImage(wallTileImage, 224 + blinkOffsetX, 263 + blinkOffsetY, 3);
                blinkOn = false;
            } else {
                blinkOn = true;
            }
        }
        // Reads all eight neighbours without a bounds check, so cellIndex must lie between 12 and
        // board.length - 13 here. A marker appears only where the neighbour value is below 40, the
        // same blocking threshold pickRandomCell uses.
        if (playerState == 2 && sceneId == 3) {
            if (board[cellIndex - 11] < 40) {
                //up
                graphics.drawImage(arrowUp, baseX, baseY - 15, 3);
            }
            if (board[cellIndex + 11] < 40) {
                //down
                graphics.drawImage(arrowDown, baseX, baseY + 15, 3);
            }
            if (board[cellIndex - 1] < 40) {
                //left
                graphics.drawImage(arrowLeft, baseX - 15, baseY, 3);
            }
            if (board[cellIndex + 1] < 40) {
                //right
                graphics.drawImage(arrowRight, baseX + 15, baseY, 3);
            }
            if (board[cellIndex - 12] < 40) {
                //left up
                graphics.drawImage(arrowLeftUp, baseX - 15, baseY - 15, 3);
            }
            if (board[cellIndex + 12] < 40) {
                //right down
                graphics.drawImage(arrowRightDown, baseX + 15, baseY + 15, 3);
            }
            if (board[cellIndex - 10] < 40) {
                //right up
                graphics.drawImage(arrowRightUp, baseX + 15, baseY - 15, 3);
            }
            if (board[cellIndex + 10] < 40) {
                //left down
                graphics.drawImage(arrowLeftDown, baseX - 15, baseY + 15, 3);
            }
        } else if (playerState == 2 && sceneId == 7) {
            //markers
            graphics.drawImage(buttonYesOff, baseX, baseY, 3);
        } else if (playerState == 2 && sceneId == 14) {
            graphics.drawImage(enemy1Right, baseX - 30, baseY, 3);
            graphics.drawImage(enemy1Left, baseX + 30, baseY, 3);
        } else if (playerState == 2 && (sceneId == 15 || sceneId == 16)) {
            graphics.drawImage(enemy1Right, baseX - 30, baseY, 3);
            graphics.drawImage(enemy1Left, baseX + 30, baseY, 3);
            graphics.drawImage(shotTarget, baseX - 30, baseY, 3);
            graphics.drawImage(shotTarget, baseX + 30, baseY, 3);
        } else if (playerState == 2 && sceneId == 21) {
            graphics.drawImage(arrowRight, baseX + 15, baseY, 3);
        } else if (playerState == 2 && sceneId == 26 && animStep2 == 7) {
            graphics.drawImage(hintSprite, hintX, scrollY, 3);
            graphics.drawImage(arrowLeft, baseX - 15, baseY, 3);
        } else if (playerState == 2 && sceneId == 26 && animStep2 >= 8) {
            graphics.drawImage(imgTray, hintX + 15, scrollY - 20, 3);
        }
        // Drawn last so the sprite sits on top of the markers, with a random 0 or 1 pixel jitter.
        graphics.drawImage(collisionMask, baseX, baseY + Math.abs(random.nextInt() % 2), 3);
    }

    public void drawBlinking() {
        if (autoMove) {
            baseX = cellToScreenX((short) cellIndex);
            baseY = cellToScreenY((short) cellIndex);
            autoMove = false;
        }
        fillArea(graphics, 0, 0, 0, 240, 320);
        drawImageClipped(graphics, 4, 44, background, 0, 0, 240, 320, 0);
        if (blinkOn) {
            graphics.drawImage(wallTileImage, 12 + blinkOffsetX, 52 + blinkOffsetY, 3);
            graphics.drawImage(wallTileImage, 12 + blinkOffsetX, 263 + blinkOffsetY, 3);
            graphics.drawImage(wallTileImage, 224 + blinkOffsetX, 52 + blinkOffsetY, 3);
            graphics.drawImage(wallTileImage, 224 + blinkOffsetX, 263 + blinkOffsetY, 3);
            blinkOn = false;
        } else {
            blinkOn = true;
        }
        // Only every other blinkTick draws the sprite. This method never changes blinkTick, so the
        // caller must advance it for the blink to show.
        if (blinkTick % 2 == 0) {
            graphics.drawImage(collisionMask, baseX, baseY, 3);
        }
        drawPieces(0);
        drawHud();
    }

    public void scrollMap() {
        // blinkCounter 0..7 walks the background around eight rim positions: (0,0), (0,-78),
        // (0,-155), (-38,-155), (-75,-155), (-75,-78), (-75,0), (-38,0). rowSide and colSide
        // record the band, with y offsets 0/-78/-155 giving 3/2/1 and x offsets 0/-38/-75 giving
        // 3/2/1. Any other value draws no background and keeps the previous sides.
        switch (blinkCounter) {
            case 0:
                frameDelay = 100;
                if (playerState == 2 || eventPending) {
                    imgOverlay = loadImage("/img3/txtMap.png");
                    if (bonusMode == 1) {
                        if (battleMode == 2) {
                            pendingSound = 5;
                        }
                    }
                }
                drawImageClipped(graphics, 0, 0, background, 0, 0, 240, 320, 0);
                rowSide = 3;
                colSide = 3;
                break;
            case 1:
                drawImageClipped(graphics, 0, 0, background, 0, -78, 240, 320, 0);
                rowSide = 2;
                colSide = 3;
                break;
            case 2:
                drawImageClipped(graphics, 0, 0, background, 0, -155, 240, 320, 0);
                rowSide = 1;
                colSide = 3;
                break;
            case 3:
                drawImageClipped(graphics, 0, 0, background, -38, -155, 240, 320, 0);
                rowSide = 1;
                colSide = 2;
                break;
            case 4:
                drawImageClipped(graphics, 0, 0, background, -75, -155, 240, 320, 0);
                rowSide = 1;
                colSide = 1;
                break;
            case 5:
                drawImageClipped(graphics, 0, 0, background, -75, -78, 240, 320, 0);
                rowSide = 2;
                colSide = 1;
                break;
            case 6:
                drawImageClipped(graphics, 0, 0, background, -75, 0, 240, 320, 0);
                rowSide = 3;
                colSide = 1;
                break;
            case 7:
                drawImageClipped(graphics, 0, 0, background, -38, 0, 240, 320, 0);
                rowSide = 3;
                colSide = 2;
                break;
        }
        // The panned map uses the uniform grid, not the centre-anchored screen mapping.
        baseX = cellToPixelX((short) cellIndex);
        baseY = cellToPixelY((short) cellIndex);
        graphics.drawImage(collisionMask, baseX, baseY + Math.abs(random.nextInt() % 2), 3);
        if (battleMode == 2) {
            drawPieces(0);
        }
        // With only eventPending set, the overlay shows on odd steps alone, so it flashes as the
        // counter advances.
        if (playerState == 2 || (eventPending && blinkCounter % 2 == 1)) {
            graphics.drawImage(imgOverlay, 120, 140, 3);
        }
        if (blinkOn) {
            graphics.drawImage(wallTileImage, 12 + blinkOffsetX, 52 + blinkOffsetY, 3);
            graphics.drawImage(wallTileImage, 12 + blinkOffsetX, 263 + blinkOffsetY, 3);
            graphics.drawImage(wallTileImage, 224 + blinkOffsetX, 52 + blinkOffsetY, 3);
            graphics.drawImage(wallTileImage, 224 + blinkOffsetX, 263 + blinkOffsetY, 3);
            blinkOn = false;
        } else {
            blinkOn = true;
        }
    }

    public void pickRandomCell() {
        if (cellIndex <= 60) {
            cellIndex = (byte) (Math.abs(random.nextInt() % 43) + 77);
            // Redraws until the cell is nonzero, below 40, and all eight neighbours are below 40.
            // The loop has no other exit, so the board must hold at least one such cell in the
            // chosen half.
            while (board[cellIndex] == 0 || board[cellIndex] >= 40 || ((cellIndex + 1 < 120 && board[cellIndex + 1] >= 40) || board[cellIndex - 1] >= 40) || ((cellIndex + 11 < 120 && board[cellIndex + 11] >= 40) || (board[cellIndex - 11] >= 40)) || ((cellIndex + 10 < 120 && board[cellIndex + 10] >= 40) || (board[cellIndex - 10] >= 40)) || ((cellIndex + 12 < 120 && board[cellIndex + 12] >= 40) || (board[cellIndex - 12] >= 40))) {
                cellIndex = (byte) (Math.abs(random.nextInt() % 43) + 77);
            }
        } else {
            cellIndex = (byte) (Math.abs(random.nextInt() % 43) + 1);
            while (board[cellIndex] == 0 || board[cellIndex] >= 40 || ((board[cellIndex + 1] >= 40) || ((cellIndex - 1) > 0 && board[cellIndex - 1] >= 40)) || ((board[cellIndex + 11] >= 40) || ((cellIndex - 11) > 0 && board[cellIndex - 11] >= 40)) || ((board[cellIndex + 10] >= 40) || ((cellIndex - 10) > 0 && board[cellIndex - 10] >= 40)) || ((board[cellIndex + 12] >= 40) || ((cellIndex - 12) > 0 && board[cellIndex - 12] >= 40))) {
                cellIndex = (byte) (Math.abs(random.nextInt() % 43) + 1);
            }
        }
    }

    /**
     * Each call performs one step and advances animStep: 0 loads the hole images once and draws
     * the scene, 1 plays the sink sequence, 2 relocates to another cell, 3 plays the sequence at
     * the new cell. Steps past 3 do nothing but keep counting.
     */
    public void playAnimation() {
        switch (animStep) {
            case 0:
                if (bigHoll1 == null) {
                    bigHoll1 = loadImage("/img4/bigHoll1.png");
                }
                if (bigHoll2 == null) {
                    bigHoll2 = loadImage("/img4/bigHoll2.png");
                }
                if (bigHoll3 == null) {
                    bigHoll3 = loadImage("/img4/bigHoll3.png");
                }
                // drawStaticScene does not position the sprite, so mode 2 resolves the screen
                // position itself. drawWithMarkers does that through autoMove.
                if (battleMode == 2) {
                    drawStaticScene();
                    baseX = cellToScreenX((short) cellIndex);
                    baseY = cellToScreenY((short) cellIndex);
                } else if (battleMode == 3) {
                    drawWithMarkers();
                }
                break;

            case 1:
                for (byte i = 0; i < 8; i++) {
                    if (battleMode == 2) {
                        drawStaticScene();
                    } else if (battleMode == 3) {
                        drawWithMarkers();
                    }
                    // Eight subframes cycle the three hole images while the sprite is lifted by 0,
                    // 3 or 5 pixels.
                    switch (i) {
                        case 0:
                            graphics.drawImage(downFrameB, baseX, baseY, 3);
                            graphics.drawImage(bigHoll1, baseX, baseY, 3);
                            break;
                        case 1:
                            graphics.drawImage(frameImage, baseX, baseY, 3);
                            graphics.drawImage(bigHoll2, baseX, baseY - 3, 3);
                            break;
                        case 2:
                            graphics.drawImage(diagFrameB, baseX, baseY - 3, 3);
                            graphics.drawImage(bigHoll3, baseX, baseY - 5, 3);
                            break;
                        case 3:
                            graphics.drawImage(backImage, baseX, baseY - 3, 3);
                            graphics.drawImage(bigHoll1, baseX, baseY, 3);
                            break;
                        case 4:
                            graphics.drawImage(hitFrameB, baseX, baseY - 3, 3);
                            graphics.drawImage(bigHoll2, baseX, baseY - 3, 3);
                            break;
                        case 5:
                            graphics.drawImage(diagFrame2B, baseX, baseY - 5, 3);
                            graphics.drawImage(bigHoll3, baseX, baseY - 5, 3);
                            break;
                        case 6:
                            graphics.drawImage(imgMenuCursorRight, baseX, baseY - 5, 3);
                            graphics.drawImage(bigHoll1, baseX, baseY, 3);
                            break;
                        case 7:
                            graphics.drawImage(leftFrameB, baseX, baseY - 5, 3);
                            graphics.drawImage(bigHoll2, baseX, baseY - 5, 3);
                            break;
                    }
                }
                break;

            case 2:
                // Cell 120 is column 10, row 10. pickRandomCell never yields it because its range
                // stops at 119, so on these levels a piece there keeps its cell instead of being
                // relocated.
                if ((level == 27 || level == 17 || level == 37) && cellIndex == 120) {
                    cellIndex = 120;
                } else {
                    pickRandomCell();
                }
                // Screen position must follow the new cell before computeOrigins runs.
                baseX = cellToScreenX((short) cellIndex);
                baseY = cellToScreenY((short) cellIndex);
                computeOrigins();
                break;
            case 3:
                for (byte i = 0; i < 8; i++) {
                    if (battleMode == 2) {
                        drawStaticScene();
                    } else if (battleMode == 3) {
                        drawWithMarkers();
                    }
                    switch (i) {
                        case 0:
                            graphics.drawImage(downFrameB, baseX, baseY, 3);
                            graphics.drawImage(bigHoll1, baseX, baseY, 3);
                            break;
                        case 1:
                            graphics.drawImage(frameImage, baseX, baseY, 3);
                            graphics.drawImage(bigHoll2, baseX, baseY - 3, 3);
                            break;
                        case 2:
                            graphics.drawImage(diagFrameB, baseX, baseY - 3, 3);
                            graphics.drawImage(bigHoll3, baseX, baseY - 5, 3);
                            break;
                        case 3:
                            graphics.drawImage(backImage, baseX, baseY - 3, 3);
                            graphics.drawImage(bigHoll1, baseX, baseY, 3);
                            break;
                        case 4:
                            graphics.drawImage(hitFrameB, baseX, baseY - 3, 3);
                            graphics.drawImage(bigHoll2, baseX, baseY - 3, 3);
                            break;
                        case 5:
                            graphics.drawImage(diagFrame2B, baseX, baseY - 5, 3);
                            graphics.drawImage(bigHoll3, baseX, baseY - 5, 3);
                            break;
                        case 6:
                            graphics.drawImage(imgMenuCursorRight, baseX, baseY - 5, 3);
                            graphics.drawImage(bigHoll1, baseX, baseY, 3);
                            break;
                        case 7:
                            graphics.drawImage(leftFrameB, baseX, baseY - 5, 3);
                            graphics.drawImage(bigHoll2, baseX, baseY - 5, 3);
                            break;
                    }
                }
                break;
        }
        animStep++;
    }

    /**
     * Uniform grid position with no centre anchoring, used while the map is panned. With cellSize
     * 16, cell 25 (column 3) gives 4 + 48 + 8 = 60 plus offsetX.
     */
    public short cellToPixelX(short cell) {
        int zero = 0;
        return (short) (4 + (short) (cell % 11) * cellSize + (zero + 8) + offsetX);
    }

    public short cellToPixelY(short cell) {
        int zero = 0;
        return (short) (44 + (short) (cell / 11) * cellSize + (zero + 8) + offsetY);
    }

    /**
     * Columns 0-3 count from the left edge, 4-6 are anchored to the centre x of 120, and 7-10
     * mirror the left side. With cellSize 16 the columns land on 12, 28, 44, 60, 104, 120, 136,
     * 180, 196, 212, 228, symmetric about 120.
     */
    public short cellToScreenX(short cell) {
        int zero = 0;
        short col = (short) (cell % 11);
        short result;
        if (col < 4) {
            result = (short) (4 + col * cellSize + (zero + 8) + offsetX);
        } else if (col == 4) {
            result = (short) (120 - (5 - col) * cellSize + offsetX);
        } else if (col == 5) {
            result = (short) (120 + offsetX);
        } else if (col == 6) {
            result = (short) (120 + (col - 5) * cellSize + offsetX);
        } else {
            result = (short) (240 - (4 + (11 - col) * cellSize) + (zero + 8) + offsetX);
        }
        return result;
    }

    /**
     * Same scheme as cellToScreenX, about the centre y of 160. With cellSize 16 rows 0-10 land on
     * 52, 68, 84, 100, 144, 160, 176, 220, 236, 252, 268.
     */
    public short cellToScreenY(short cell) {
        int zero = 0;
        short row = (short) (cell / 11);
        short result;
        if (row < 4) {
            result = (short) (44 + row * cellSize + (zero + 8) + offsetY);
        } else if (row == 4) {
            result = (short) (160 - (5 - row) * cellSize + offsetY);
        } else if (row == 5) {
            result = (short) (160 + offsetY);
        } else if (row == 6) {
            result = (short) (160 + (row - 5) * cellSize + offsetY);
        } else {
            result = (short) (320 - (44 + (11 - row) * cellSize) + (zero + 8) + offsetY);
        }
        return result;
    }

    public void drawHelpPanel() {
        // Draws only once per request, because dialogPending is cleared at the end. Until another
        // request arrives, the page stays as drawn.
        if (dialogPending) {
            fillArea(graphics, 0, 0, 0, 240, 320);
            // Anchor 6 is VCENTER|LEFT. Text anchor 36 is BOTTOM|LEFT.
            graphics.drawImage(helpBackground, 60, 60, 6);
            graphics.setColor(0xffffff);
            graphics.drawLine(60, 75, 180, 75);
            if (sceneId >= 0 && sceneId < 4) {
                loadScript("help" + sceneId);
                graphics.setColor(0xff0000);
                graphics.drawString(dialogLines[0], 60, 125, 36);
                graphics.setColor(0xffffff);
                for (byte i = 1; i < 6; i++) {
                    graphics.drawString(dialogLines[i], 72, 148 + (i - 1) * 17, 36);
                }
            } else if (sceneId == 4) {
                loadScript("help4");
                graphics.setColor(0xff0000);
                graphics.drawString(dialogLines[0], 60, 125, 36);
                graphics.setColor(0xffffff);
                graphics.drawImage(itemImages[0], 45, 150, 36);
                graphics.drawImage(itemImages[1], 45, 195, 36);
                graphics.setColor(0xffdb55);
                // The yellow text is a fixed-length prefix of the line (4, 3 or 5 characters). The
                // rest continues in white further right, so shorter lines would make substring
                // throw.
                graphics.drawString(dialogLines[1].substring(0, 4), 80, 145, 36);
                graphics.drawString(dialogLines[3].substring(0, 3), 80, 186, 36);
                graphics.setColor(0xffffff);
                graphics.drawString(dialogLines[1].substring(4), 145, 145, 36);
                graphics.drawString(dialogLines[2], 70, 165, 36);
                graphics.drawString(dialogLines[3].substring(3), 130, 186, 36);
                graphics.drawString(dialogLines[4], 70, 206, 36);
            } else if (sceneId == 5) {
                loadScript("help5");
                graphics.setColor(0xff0000);
                graphics.drawString(dialogLines[0], 60, 125, 36);
                graphics.setColor(0xffffff);
                graphics.drawImage(itemImages[4], 45, 150, 36);
                graphics.drawImage(itemImages[5], 45, 195, 36);
                graphics.drawImage(imgOverlay, 45, 225, 36);
                graphics.setColor(0xffdb55);
                graphics.drawString(dialogLines[1].substring(0, 4), 80, 145, 36);
                graphics.drawString(dialogLines[3].substring(0, 3), 80, 186, 36);
                graphics.drawString(dialogLines[5].substring(0, 5), 80, 226, 36);
                graphics.setColor(0xffffff);
                graphics.drawString(dialogLines[1].substring(4), 135, 145, 36);
                graphics.drawString(dialogLines[2], 70, 165, 36);
                graphics.drawString(dialogLines[3].substring(3), 125, 185, 36);
                graphics.drawString(dialogLines[4], 70, 205, 36);
                graphics.drawString(dialogLines[5].substring(5), 145, 226, 36);
            } else if (sceneId == 6) {
                loadScript("help7");
                graphics.setColor(0xff0000);
                graphics.drawString(dialogLines[0], 60, 125, 36);
                graphics.setColor(0xffffff);
                graphics.drawImage(itemImages[2], 45, 150, 36);
                graphics.drawImage(itemImages[3], 45, 195, 36);
                graphics.setColor(0xffdb55);
                graphics.drawString(dialogLines[1].substring(0, 3), 80, 145, 36);
                graphics.drawString(dialogLines[3].substring(0, 3), 80, 186, 36);
                graphics.setColor(0xffffff);
                graphics.drawString(dialogLines[1].substring(3), 125, 145, 36);
                graphics.drawString(dialogLines[2], 70, 165, 36);
                graphics.drawString(dialogLines[3].substring(3), 125, 185, 36);
                graphics.drawString(dialogLines[4], 70, 205, 36);
                graphics.drawString(dialogLines[5], 70, 225, 36);
            } else if (sceneId == 7) {
                loadScript("help6");
                graphics.setColor(0xff0000);
                graphics.drawString(dialogLines[0], 60, 125, 36);
                graphics.setColor(0xffffff);
                for (byte i = 1; i < 7; i++) {
                    if (i == 6) {
                        graphics.setColor(0xff0000);
                    }
                    graphics.drawString(dialogLines[i], 57, 140 + (i - 1) * 17, 36);
                }
            } else if (sceneId == 8) {
                if (aboutImage == null) {
                    aboutImage = loadImage("/img1/about.png");
                }
                // The about image is drawn only if loading returned an image.
                if (aboutImage != null) {
                    graphics.drawImage(aboutImage, 120, 160, 3);
                }
            }
            
            graphics.drawImage(buttonYesOff, 60, 240, 20);
            graphics.drawImage(buttonNoOn, 180, 240, 24);
            drawSoftKeys(false);
            dialogPending = false;
            // The script and images loaded for the page are no longer needed once it is drawn.
            System.gc();
        }
    }

    public void drawMenu() {
        if (dialogPending) {
            titleText = "请选择:";
            line2 = "新兵必读";
            hintText = "入门培训";
            fillArea(graphics, 0, 0, 0, 240, 320);
            graphics.drawImage(imgBackdrop, 140, 133, 3);
            drawWindow(graphics, 1, 4, 120,  142);
            graphics.setColor(0xffffff);
            graphics.drawString(titleText, 120, 168, 33);
            // sceneId also serves as the menu selection here: 0 highlights the first option in
            // red, any other value the second.
            if (sceneId == 0) {
                graphics.setColor(0xff0000);
                graphics.drawString(line2, 72, 185, 36);
                graphics.setColor(0xffffff);
                graphics.drawString(hintText, 72, 201, 36);
            } else {
                graphics.drawString(line2, 72, 185, 36);
                graphics.setColor(0xff0000);
                graphics.drawString(hintText, 72, 201, 36);
            }
            drawSoftKeys(true);
            dialogPending = false;
            // The strings are only needed for this one draw and are rebuilt on the next request.
            titleText = null;
            line2 = null;
            hintText = null;
        }
    }

    /**
     * Anchor 36 puts the left label at the bottom-left corner and anchor 40 the right label at the
     * bottom-right. The left label is drawn only when r is true.
     */
    void drawSoftKeys(boolean r)
    {
        graphics.setColor(0xffffff);
        if ( r )
        {
            graphics.drawString( "确定" , 5, 317, 36);
        }
        graphics.drawString( "返回" , 235, 317, 40);
    }
}
