import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas. The battle, dialogue and planet-map routines are step machines: each call
 * draws one stage into g and advances animStep2.
 */
class BattleCanvas extends FullCanvas implements Runnable {

    final short boardSize;
    private byte nextState;
    private byte hitCount;
    private byte maxRange;
    private byte ammoTimer;
    private byte shipCount;
    private byte lossThreshold;
    /**
     * Step counter shared by runTurn, advanceTalkState and drawPlanetStage. Only runTurn puts it
     * back to 0 (at step 5), so it has to be zeroed before another sequence starts, or that
     * sequence begins on a value its switch may not handle.
     */
    private byte animStep2;
    /**
     * Cell on an 11-wide grid, 0 to 120. % 11 gives the column and / 11 the row.
     */
    private byte cellIndex;
    byte[] ammoStock;
    public byte[] board;
    private boolean allSunk;
    private boolean finished;
    private boolean confirming;
    private boolean eventPending;
    int score;
    private int frameDelay;
    private Random random;
    private Graphics g, buffer;
    private Image background;
    private Image bgImgB;
    private Image menuImage;
    private Image frameImage;
    private Image panelImage;
    private Image iconImage;
    private Image effectImage;
    private Image markerImage;
    private Image shotTarget;
    private Image imgHill;
    private Image dustMarker;
    private Image dust1;
    private Image dust2;
    private Image dust3;
    private Image blastFrame1;
    private Image blastFrame2;
    private Image blastFrame3;
    private short baseX;
    private short baseY;
    private short dxA;
    private short dxB;
    private short dyA;
    private short cursorX;
    private byte level_placeholder_unused_never;
    private byte[] cellKind;
    private short[] targetXs;
    private short[] targetYs;
    private byte[] shipCells;
    private byte[] shipStates;

    private Image bigPlanetImage;
    private Image imgSlot1;
    Image midPlanetImage;
    int pendingIndex;

    public void runTurn() {
        switch (++animStep2) {
            case 1:
                drawFrame();
                finished = false;

                // left column: neighbours lie to the right, above and below
                if (cellIndex % 11 == 0) {
                    // Neighbour offsets: +11 below, +12 below-right, +1 right, -10 above-right,
                    // -11 above.
                    for (byte k = 0; k < shipCount; k++) {
                        // The hitCount < 2 test stops counting at two. If more ships border the
                        // cell, only the first two by index are recorded. Ships in state 3 or 6
                        // and above are skipped.
                        if ((hitCount < 2) && shipStates[k] < 6 && shipStates[k] != 3) {
                            if ((shipCells[k] == cellIndex + 11) || (shipCells[k] == cellIndex + 11 + 1) || (shipCells[k] == cellIndex + 1) || (shipCells[k] == cellIndex - 11 + 1) || (shipCells[k] == cellIndex - 11)) {
                                hitCount++;
                                recordPickedShip(k);
                            }
                        }
                    }
                    if (hitCount < 2) {
                        // updatePickState runs only when fewer than two ships were found.
                        updatePickState();
                    }
                    if (hitCount == 0) {
                        // cursorX is the y coordinate of marker B. With no hit, both markers sit
                        // 15 px right of baseX, A at baseY-15 and B at baseY+15. On corners 0 and
                        // 110 both fall on baseY, so the two markers coincide.
                        dxA = (short) (baseX + 15);
                        dyA = (cellIndex == 0 || cellIndex == 11 * 10) ? baseY : (short) (baseY - 15);
                        dxB = (short) (baseX + 15);
                        cursorX = (cellIndex == 0 || cellIndex == 11 * 10) ? baseY : (short) (baseY + 15);
                    } else if (hitCount == 1) {
                        // With one hit, only B is placed here and A keeps whatever it held. With
                        // two hits, this step sets neither marker.
                        dxB = (short) (baseX + 15);
                        cursorX = (cellIndex == 0 || cellIndex == 11 * 10) ? baseY : (short) (baseY - 15);
                    }
                // right column
                } else if (cellIndex % 11 == 10) {
                    for (byte k = 0; k < shipCount; k++) {
                        if ((hitCount < 2) && shipStates[k] < 6 && shipStates[k] != 3) {
                            if ((shipCells[k] == cellIndex + 11) || (shipCells[k] == cellIndex + 11 - 1) || (shipCells[k] == cellIndex - 1) || (shipCells[k] == cellIndex - 11 - 1) || (shipCells[k] == cellIndex - 11)) {
                                hitCount++;
                                recordPickedShip(k);
                            }
                        }
                    }
                    if (hitCount < 2) {
                        updatePickState();
                    }
                    // Mirror of the left column with x at baseX-15. On corners 10 and 120 both
                    // markers fall on baseY.
                    if (hitCount == 0) {
                        dxA = (short) (baseX - 15);
                        dyA = (cellIndex == 10 || cellIndex == 11 * 11 - 1) ? baseY : (short) (baseY - 15);
                        dxB = (short) (baseX - 15);
                        cursorX = (cellIndex == 10 || cellIndex == 11 * 11 - 1) ? baseY : (short) (baseY + 15);
                    } else if (hitCount == 1) {
                        dxB = (short) (baseX - 15);
                        cursorX = (cellIndex == 10 || cellIndex == 11 * 11 - 1) ? baseY : (short) (baseY - 15);
                    }
                // top row
                } else if (cellIndex / 11 == 0) {
                    for (byte k = 0; k < shipCount; k++) {
                        if ((hitCount < 2) && shipStates[k] < 6 && shipStates[k] != 3) {
                            if (((shipCells[k] >= cellIndex + 10) && (shipCells[k] <= cellIndex + 12)) || (shipCells[k] == cellIndex - 1) || (shipCells[k] == cellIndex + 1)) {
                                hitCount++;
                                recordPickedShip(k);
                            }
                        }
                    }
                    if (hitCount < 2) {
                        updatePickState();
                    }
                    // With no hit, markers go 15 px below, one on each side of baseX. With one
                    // hit, B goes straight below.
                    if (hitCount == 0) {
                        dxA = (cellIndex == 10 || cellIndex == 0) ? baseX : (short) (baseX - 15);
                        dyA = (short) (baseY + 15);
                        dxB = (cellIndex == 10 || cellIndex == 0) ? baseX : (short) (baseX + 15);
                        cursorX = (short) (baseY + 15);
                    } else if (hitCount == 1) {
                        dxB = baseX;
                        cursorX = (short) (baseY + 15);
                    }
                // bottom row
                } else if (cellIndex / 11 == 10) {
                    for (byte k = 0; k < shipCount; k++) {
                        if ((hitCount < 2) && shipStates[k] < 6 && shipStates[k] != 3) {
                            if (((shipCells[k] >= cellIndex - 12) && (shipCells[k] <= cellIndex - 10)) || (shipCells[k] == cellIndex - 1) || (shipCells[k] == cellIndex + 1)) {
                                hitCount++;
                                recordPickedShip(k);
                            }
                        }
                    }
                    if (hitCount < 2) {
                        updatePickState();
                    }
                    // Same as the top row, but 15 px above.
                    if (hitCount == 0) {
                        dxA = (cellIndex == 11 * 10 || cellIndex == 11 * 11 - 1) ? baseX : (short) (baseX - 15);
                        dyA = (short) (baseY - 15);
                        dxB = (cellIndex == 11 * 10 || cellIndex == 11 * 11 - 1) ? baseX : (short) (baseX + 15);
                        cursorX = (short) (baseY - 15);
                    } else if (hitCount == 1) {
                        dxB = baseX;
                        cursorX = (short) (baseY - 15);
                    }
                // interior cell
                } else {
                    for (byte k = 0; k < shipCount; k++) {
                        if ((hitCount < 2) && shipStates[k] < 6 && shipStates[k] != 3) {
                            if ((shipCells[k] >= cellIndex - 12 && shipCells[k] <= cellIndex - 10) || (shipCells[k] >= cellIndex + 10 && shipCells[k] <= cellIndex + 12) || (shipCells[k] == cellIndex + 1) || (shipCells[k] == cellIndex - 1)) {
                                hitCount++;
                                recordPickedShip(k);
                            }
                        }
                    }
                    if (hitCount < 2) {
                        updatePickState();
                    }
                    // With no hit, interior cells mark the left and right positions at baseY. With
                    // one hit, B takes the left one.
                    if (hitCount == 0) {
                        dxA = (short) (baseX - 15);
                        dyA = baseY;
                        dxB = (short) (baseX + 15);
                        cursorX = baseY;
                    } else if (hitCount == 1) {
                        dxB = (short) (baseX - 15);
                        cursorX = baseY;
                    }
                }

                g.drawImage(shotTarget, dxB, cursorX, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(shotTarget, dxA, dyA, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 2:
                // Steps 10, 19, …, 73 give eight frames. The dust marker appears only in the first
                // five (steps 10 to 46), rising from baseY-10 to baseY-46 while drifting 1 to 4 px
                // right.
                for (short step = 10; step <= 80; step += 9) {
                    drawFrame();
                    g.drawImage(shotTarget, dxB, cursorX, Graphics.HCENTER | Graphics.VCENTER);
                    g.drawImage(shotTarget, dxA, dyA, Graphics.HCENTER | Graphics.VCENTER);
                    if (step < 50) {
                        g.drawImage(dustMarker, baseX + step / 10, baseY - step, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                break;
            case 3:
                // Steps 50, 41, 32, 23 and 14 give five frames. imgHill drops toward each marker
                // from 50 px above to 14 px above, shifting from 5 px to 1 px right.
                for (short step = 50; step >= 10; step -= 9) {
                    drawFrame();
                    g.drawImage(shotTarget, dxB, cursorX, Graphics.HCENTER | Graphics.VCENTER);
                    g.drawImage(shotTarget, dxA, dyA, Graphics.HCENTER | Graphics.VCENTER);
                    g.drawImage(imgHill, dxB + step / 10, cursorX - step, Graphics.HCENTER | Graphics.VCENTER);
                    g.drawImage(imgHill, dxA + step / 10, dyA - step, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case 4:
                for (short phase = 0; phase < 3; phase++) {
                    drawFrame();
                    // With one hit, A shows the blast and B the dust. With two hits, both show the
                    // blast.
                    switch (hitCount) {
                        case 0:
                            if (phase == 0) {
                                g.drawImage(dust1, dxB, cursorX, Graphics.HCENTER | Graphics.VCENTER);
                                g.drawImage(dust1, dxA, dyA, Graphics.HCENTER | Graphics.VCENTER);
                            } else if (phase == 1) {
                                g.drawImage(dust2, dxB, cursorX, Graphics.HCENTER | Graphics.VCENTER);
                                g.drawImage(dust2, dxA, dyA, Graphics.HCENTER | Graphics.VCENTER);
                            } else if (phase == 2) {
                                g.drawImage(dust3, dxB, cursorX, Graphics.HCENTER | Graphics.VCENTER);
                                g.drawImage(dust3, dxA, dyA, Graphics.HCENTER | Graphics.VCENTER);
                            }
                            break;
                        case 1:
                            if (phase == 0) {
                                g.drawImage(blastFrame1, dxA, dyA, Graphics.HCENTER | Graphics.VCENTER);
                                g.drawImage(dust1, dxB, cursorX, Graphics.HCENTER | Graphics.VCENTER);
                            } else if (phase == 1) {
                                g.drawImage(blastFrame2, dxA, dyA, Graphics.HCENTER | Graphics.VCENTER);
                                g.drawImage(dust2, dxB, cursorX, Graphics.HCENTER | Graphics.VCENTER);
                            } else if (phase == 2) {
                                g.drawImage(blastFrame3, dxA, dyA, Graphics.HCENTER | Graphics.VCENTER);
                                g.drawImage(dust3, dxB, cursorX, Graphics.HCENTER | Graphics.VCENTER);
                            }
                            break;
                        case 2:
                            if (phase == 0) {
                                g.drawImage(blastFrame1, dxA, dyA, Graphics.HCENTER | Graphics.VCENTER);
                                g.drawImage(blastFrame1, dxB, cursorX, Graphics.HCENTER | Graphics.VCENTER);
                            } else if (phase == 1) {
                                g.drawImage(blastFrame2, dxA, dyA, Graphics.HCENTER | Graphics.VCENTER);
                                g.drawImage(blastFrame2, dxB, cursorX, Graphics.HCENTER | Graphics.VCENTER);
                            } else if (phase == 2) {
                                g.drawImage(blastFrame3, dxA, dyA, Graphics.HCENTER | Graphics.VCENTER);
                                g.drawImage(blastFrame3, dxB, cursorX, Graphics.HCENTER | Graphics.VCENTER);
                            }
                            break;
                    }
                }
                break;
            case 5:
                byte deadCount = 0;
                for (byte k = 0; k < shipCount; k++) {
                    // When hitCount is non-zero, any live or dead ship whose targetXs/targetYs
                    // equal marker A (dxA, dyA) or marker B (dxB, cursorX) is sunk. The match is
                    // exact pixel equality, so target coordinates must hold the same values the
                    // markers were set to. With hitCount 0 nothing is sunk.
                    if ((((hitCount != 0) && ((dxA == targetXs[k] && dyA == targetYs[k]) || (dxB == targetXs[k] && cursorX == targetYs[k]))) || ((hitCount == 1) && dxA == targetXs[k] && dyA == targetYs[k]))) {
                        shipStates[k] = 9;
                        cellKind[k] = 0;
                        // A sunk ship gets state 9, and its cellKind entry is cleared; that array
                        // is indexed by ship, not by cell. Its board cell is set to 53, and the
                        // score rises by 50.
                        board[shipCells[k]] = 53;
                        score += 50;
                    }
                    // States 8 and 9 both count as dead, including ships sunk earlier in this same
                    // loop.
                    if (shipStates[k] == 8 || shipStates[k] == 9) {
                        deadCount++;
                    }
                }

                // The battle is lost once dead ships reach lossThreshold. nextState then becomes
                // 26; otherwise it is 5.
                allSunk = (deadCount >= lossThreshold);
                finished = true;
                // Runs at every turn end, so the marker image and maxRange follow the current
                // level.
                loadTargetImage();

                // Every completed turn uses one unit of ammoStock[0], hit or miss.
                ammoStock[0]--;
                // hitCount and animStep2 are zeroed here and nowhere else in runTurn. Case 1
                // counts on both starting from 0 on the next turn.
                hitCount = 0;
                ammoTimer = 6;
                animStep2 = 0;
                drawFrame();

                nextState = allSunk ? (byte) 26 : (byte) 5;
                break;
            default:
                break;
        }
    }

    public void loadTargetImage() {
        // level > 10 and level < 11 make the same split. Levels up to 10 get range 2 and
        // shotTarget.png; levels 11 and up get range 3 and shotTarget3.png.
        maxRange = level > 10 ? (byte) 3 : (byte) 2;
        // Dropping the old reference first means it is not held while the new image loads.
        shotTarget = null;
        shotTarget = loadImage(level < 11 ? "/img1/shotTarget.png" : "/img1/shotTarget3.png");
    }

    /**
     * Levels 11 and 31 are the ones advanceTalkState loads the monster head and dragon body for.
     * Buttons and dialogue strings are cleared for every level. A button set and new text must
     * therefore be loaded before the next dialogue scene, because drawing a null image or string
     * throws NullPointerException.
     */
    public void releaseImages(int levelId) {
        switch (levelId) {
            case 11:
            case 31:
                imgMonsterHead = null;
                dragonBody = null;
                break;
        }
        buttonYesOn = null;
        buttonNoOn = null;
        titleText = null;
        line2 = null;
        System.gc();
    }

    byte level;
    private Image bigPlayer1;
    private Image bigPlayer2;
    private Image bigChar0;
    private Image bigChar2;
    private Image bigChar5;
    private Image imgMonsterHead;
    private Image dragonBody;
    private Image captainB;
    private Image captainBlink;
    private Image captainH;
    private Image hudImage;
    private Image buttonYesOn;
    private Image buttonNoOn;
    private String titleText;
    private String line2;
    private String[] dialogLines;

    /**
     * One dialogue page per call. Page n shows dialogLines[2n] and [2n+1], so the script needs at
     * least 14 lines for level 1, 12 for levels 21 and 46, 10 for levels 11 and 41, and 8 for
     * level 31. Other levels show text with no character. Pages must run in order, because later
     * pages draw images loaded on earlier ones: dragonBody on page 0 for level 31, bigChar2 on
     * page 1 for level 21.
     */
    public void advanceTalkState() {
        frameDelay = 1000;
        switch (animStep2) {
            case 0:
                loadScript("talkenm" + level);
                titleText = dialogLines[0];
                line2 = dialogLines[1];
                // Set 7 puts the close label in buttonYesOn, which scene 8 draws alone at the
                // bottom right.
                loadCharImages(7);
                if (level == 1) {
                    loadCharImages(3);
                    drawCharacter(1);
                } else if (level == 11) {
                    imgMonsterHead = loadImage("/img4/monsterH.png");
                    drawCharacter(3);
                } else if (level == 21) {
                    loadCharImages(0);
                    drawCharacter(0);
                } else if (level == 31) {
                    dragonBody = loadImage("/img4/dragonB.png");
                    drawCharacter(5);
                } else if (level == 41) {
                    loadCharImages(5);
                    drawCharacter(4);
                } else if (level == 46) {
                    // Captain images are kept once loaded, so a later visit reuses them.
                    if (captainB == null) {
                        captainB = loadImage("/img4/captainB.png");
                    }
                    if (captainH == null) {
                        captainH = loadImage("/img4/captainH.png");
                    }
                    drawCharacter(6);
                }
                break;
            case 1:
                titleText = dialogLines[2];
                line2 = dialogLines[3];
                if ((level == 1) || (level == 11) || (level == 41)) {
                    loadCharImages(0);
                    drawCharacter(0);
                } else if (level == 21) {
                    loadCharImages(4);
                    drawCharacter(2);
                } else if (level == 31) {
                    drawCharacter(5);
                } else if (level == 46) {
                    drawCharacter(6);
                }
                break;
            case 2:
                titleText = dialogLines[4];
                line2 = dialogLines[5];
                if ((level == 1) || (level == 11) || (level == 21) || (level == 31) || (level == 46)) {
                    loadCharImages(0);
                    drawCharacter(0);
                } else if (level == 41) {
                    drawCharacter(4);
                }
                break;
            case 3:
                titleText = dialogLines[6];
                line2 = dialogLines[7];
                if (level == 1) {
                    drawCharacter(1);
                } else if (level == 11) {
                    drawCharacter(3);
                } else if (level == 21) {
                    drawCharacter(2);
                } else if (level == 31) {
                    drawCharacter(5);
                    // 8 marks the last page. The increment below makes it 9, which no case
                    // matches, so further calls only redraw this page.
                    animStep2 = 8;
                } else if (level == 41) {
                    drawCharacter(4);
                } else if (level == 46) {
                    drawCharacter(0);
                }
                break;
            case 4:
                titleText = dialogLines[8];
                line2 = dialogLines[9];
                if (level == 1) {
                    drawCharacter(0);
                } else if (level == 11) {
                    drawCharacter(0);
                    animStep2 = 8;
                } else if (level == 41) {
                    drawCharacter(0);
                    animStep2 = 8;
                } else if (level == 21) {
                    drawCharacter(0);
                } else if (level == 46) {
                    drawCharacter(6);
                }
                break;
            case 5:
                titleText = dialogLines[10];
                line2 = dialogLines[11];
                if (level == 1) {
                    drawCharacter(1);
                } else if (level == 21) {
                    drawCharacter(2);
                    animStep2 = 8;
                } else if (level == 41) {
                    drawCharacter(0);
                } else if (level == 46) {
                    drawCharacter(6);
                    animStep2 = 8;
                }
                break;
            case 6:
                titleText = dialogLines[12];
                line2 = dialogLines[13];
                if (level == 1) {
                    drawCharacter(1);
                    animStep2 = 8;
                }
                break;
        }
        drawScene(8);
        animStep2++;
    }

    /**
     * Draws the static scene first, then one character on top. Character 6's head bobs between y
     * 167 and 169.
     */
    public void drawCharacter(int who) {
        drawStaticScene();
        switch (who) {
            case 0:
                g.drawImage(bigPlayer1, 200, 168, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 1:
                g.drawImage(bigChar0, 40, 168, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 2:
                g.drawImage(bigChar2, 40, 168, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 3:
                g.drawImage(imgMonsterHead, 70, 160, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 4:
                g.drawImage(bigChar5, 40, 168, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 5:
                g.drawImage(dragonBody, 40, 168, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 6:
                g.drawImage(captainB, 40, 168, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(captainH, 52, 167 + Math.abs(random.nextInt() % 3), Graphics.HCENTER | Graphics.VCENTER);
                break;
        }
    }

    /**
     * Text lines are bottom-anchored at y 255 and 275 from x 60. Buttons sit in the bottom corners
     * at y 310. The background is centred at 120, 160, the middle of a 240×320 area. Text is white
     * except in scene 10, which is red and draws only the first line.
     */
    public void drawScene(int scene) {
        g.setColor(0xffffff);
        switch (scene) {
            case 0:
                g.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                if (Math.abs(random.nextInt() % 2) == 1) {
                    g.drawImage(captainBlink, 44, 152, Graphics.HCENTER | Graphics.VCENTER);
                }
                // nextInt() % 3 lies in -2..2, so abs gives 0..2. The head y is therefore 174 -
                // (0..2 + 4) - 9, which is 159 to 161.
                g.drawImage(captainH, 56, 174 - ((Math.abs(random.nextInt() % 3) + 4)) - 9, Graphics.HCENTER | Graphics.VCENTER);
                if (Math.abs(random.nextInt() % 2) == 1) {
                    g.drawImage(captainBlink, 44, 152, Graphics.HCENTER | Graphics.VCENTER);
                }
                g.drawImage(buttonYesOn, 5, 310, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(buttonNoOn, 235, 310, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 1:
                g.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                if (Math.abs(random.nextInt() % 2) == 1) {
                    g.drawImage(captainBlink, 44, 152, Graphics.HCENTER | Graphics.VCENTER);
                }
                g.drawImage(captainH, 56, 174 - ((Math.abs(random.nextInt() % 3) + 4)) - 9, Graphics.HCENTER | Graphics.VCENTER);
                g.drawString(titleText, 60, 255, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString(line2, 60, 275, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(buttonYesOn, 5, 310, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(buttonNoOn, 235, 310, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 2:
                g.drawString(titleText, 60, 255, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString(line2, 60, 275, Graphics.BOTTOM | Graphics.LEFT);
                break;
            case 3:
                g.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(captainB, 40, 157, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(captainH, 52, 164 + Math.abs(random.nextInt() % 3), Graphics.HCENTER | Graphics.VCENTER);
                g.drawString(titleText, 60, 255, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString(line2, 60, 275, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(buttonYesOn, 5, 310, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(buttonNoOn, 235, 310, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 4:
                g.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(bigPlayer1, 200, 157, Graphics.HCENTER | Graphics.VCENTER);
                g.drawString(titleText, 60, 255, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString(line2, 60, 275, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(buttonYesOn, 5, 310, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(buttonNoOn, 235, 310, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 5:
                g.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(bigPlayer1, 200, 157, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 6:
                g.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(captainB, 40, 157, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(captainH, 52, 165 + Math.abs(random.nextInt() % 3), Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 7:
                drawWindow(g, 0, 0, 220, 240, 160);
                g.setColor(0xffffff);
                g.drawString(titleText, 60, 255, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString(line2, 60, 275, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(buttonYesOn, 235, 310, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 8:
                drawWindow(g, 0, 0, 220, 240, 160);
                g.setColor(0xffffff);
                g.drawString(titleText, 60, 255, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString(line2, 60, 275, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(buttonYesOn, 235, 310, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 9:
                drawWindow(g, 0, 0, 0, 240, 320);
                g.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(captainB, 40, 157, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(captainH, 52, 165 + Math.abs(random.nextInt() % 3), Graphics.HCENTER | Graphics.VCENTER);
                drawWindow(g, 0, 0, 220, 240, 160);
                g.setColor(0xffffff);
                g.drawString(titleText, 60, 255, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString(line2, 60, 275, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(buttonYesOn, 5, 310, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(buttonNoOn, 235, 310, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 10:
                drawWindow(g, 0, 0, 220, 240, 160);
                g.setColor(0xff0000);
                g.drawString(titleText, 60, 255, Graphics.BOTTOM | Graphics.LEFT);
                break;
        }
    }

    /**
     * Ids 0–5 load only while the field is null, so repeated calls load each image once. Ids 6–8
     * reload on every call.
     */
    public void loadCharImages(int charId) {
        switch (charId) {
            case 0:
                if (bigPlayer1 == null) {
                    bigPlayer1 = loadImage("/img4/bigPlayer_1.png");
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
                if (hudImage == null) {
                    hudImage = loadImage("/img1/space.png");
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
                // Set 6 puts the close label in buttonNoOn, drawn bottom right, and the next label
                // in buttonYesOn, drawn bottom left.
                buttonNoOn = loadImage("/img4/txtCls.png");
                buttonYesOn = loadImage("/img4/txtNext.png");
                break;
            case 7:
                buttonYesOn = loadImage("/img4/txtCls.png");
                break;
            case 8:
                dragonBody = loadImage("/img4/dragonB.png");
                break;
        }
    }

    /**
     * Advances one step per call on the shared counter. Steps 1–2 compose the map into buffer and
     * drop each planet image right after drawing it. Step 2 ends by loading the two star frames
     * into imgSlot1 and bgImgB that steps 3–7 draw, so the steps must run in order. Nothing here
     * resets animStep2, so after step 7 further calls draw nothing.
     */
    public void drawPlanetStage(int planet) {
        switch (++animStep2) {
            case 1:
                frameDelay = 500;
                enterStage(4);
                drawWindow(g, 0, 0, 0, 240, 320);
                g.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                if (bigPlanetImage == null) {
                    bigPlanetImage = loadImage("/img1/bigPlanet.png");
                }
                imgSlot1 = loadImage("/img1/planet6.png");
                bgImgB = loadImage("/img1/planet3.png");

                buffer.setColor(0xffffff);
                buffer.drawLine(110, 190, 170, 150);
                buffer.drawLine(105, 105, 150, 140);
                buffer.drawLine(110, 98, 150, 70);
                buffer.drawLine(148, 60, 115, 37);
                buffer.drawImage(bigPlanetImage, 70, 195, Graphics.HCENTER | Graphics.VCENTER);
                buffer.drawImage(imgSlot1, 110, 30, Graphics.HCENTER | Graphics.VCENTER);
                buffer.drawImage(bgImgB, 150, 70, Graphics.HCENTER | Graphics.VCENTER);
                bigPlanetImage = null;
                imgSlot1 = null;
                bgImgB = null;
                break;
            case 2:
                if (midPlanetImage == null) {
                    midPlanetImage = loadImage("/img1/midPlanet.png");
                }
                imgSlot1 = loadImage("/img1/planet7.png");
                bgImgB = loadImage("/img1/planet8.png");
                buffer.drawImage(midPlanetImage, 160, 150, Graphics.HCENTER | Graphics.VCENTER);
                buffer.drawImage(imgSlot1, 100, 100, Graphics.HCENTER | Graphics.VCENTER);
                buffer.drawImage(bgImgB, 200, 220, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                midPlanetImage = null;
                imgSlot1 = null;
                bgImgB = null;
                imgSlot1 = loadImage("/img1/star1.png");
                bgImgB = loadImage("/img1/star2.png");
                break;
            case 3:
                // Planet indices run from 0 to 4. Any other value leaves all four at 0, so the
                // star draws at the top-left corner.
                int px = 0, py = 0, ox = 0, oy = 0;
                switch (planet) {
                    case 0:
                        px = 91;
                        py = 192;
                        ox = -8;
                        oy = -1;
                        break;
                    case 1:
                        px = 139;
                        py = 172;
                        ox = 5;
                        oy = -2;
                        break;
                    case 2:
                        px = 100;
                        py = 120;
                        ox = -4;
                        oy = -2;
                        break;
                    case 3:
                        px = 143;
                        py = 95;
                        ox = 4;
                        oy = -2;
                        break;
                    case 4:
                        px = 110;
                        py = 35;
                        ox = -3;
                        oy = -1;
                        break;
                }
                // Frames 0–10 cycle star1, star2 and blank (frame % 3 = 0, 1, 2), each offset by
                // ox, oy. The final draw below leaves star2 at px, py without the offset.
                for (byte frame = 0; frame <= 10; frame++) {
                    g.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    if (frame % 3 == 0) {
                        g.drawImage(imgSlot1, px + ox, py + oy, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (frame % 3 == 1) {
                        g.drawImage(bgImgB, px + ox, py + oy, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                g.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(bgImgB, px, py, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                // px and py are declared in case 3 and share the switch block. They are not
                // assigned on this path, so they must be set before use.
                px = 0;
                py = 0;
                switch (planet) {
                    case 0:
                        px = 95;
                        py = 190;
                        titleText = "安阳";
                        break;
                    case 1:
                        px = 137;
                        py = 170;
                        titleText = "安喜";
                        break;
                    case 2:
                        px = 100;
                        py = 120;
                        titleText = "安国";
                        break;
                    case 3:
                        px = 143;
                        py = 95;
                        titleText = "安邦";
                        break;
                    case 4:
                        px = 110;
                        py = 35;
                        titleText = "真定";
                        break;
                }
                g.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                // blink the marker and name on alternate steps
                if (animStep2 % 2 == 0) {
                    g.drawImage(imgSlot1, px, py, Graphics.HCENTER | Graphics.VCENTER);
                    g.setColor(0xffff00);
                    g.drawString(titleText, px + 5, py - 5, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawImage(bgImgB, px, py, Graphics.HCENTER | Graphics.VCENTER);
                    g.setColor(0xff00ff);
                    g.drawString(titleText, px + 5, py - 5, Graphics.TOP | Graphics.HCENTER);
                }
                break;
        }
    }
}
