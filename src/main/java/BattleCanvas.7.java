import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A full-screen canvas that draws battle animations one stage per call, using the shared graphics
 * context.
 */
class BattleCanvas
        extends FullCanvas
        implements Runnable {
    int score;
    int cellSize;
    int pendingIndex;
    private short baseX;
    private short baseY;
    private short[] targetXs;
    private short[] targetYs;
    private short markerX;
    private short markerY;
    private byte[] cellKind;
    private byte[] shipCells;
    private byte[] shipStates;
    byte lives;
    private byte blinkTick;
    byte turnFlag;
    byte bonusType;
    private byte nextState;
    private byte menuIndex;
    private byte cellIndex;
    private byte maxRange;
    private byte[] deltaCols;
    /**
     * Each ship has two target cells, at [i][0] and [i][1]. A 0 in either slot means that slot has
     * no target.
     */
    private byte[][] cellGrid;
    /**
     * This counter is shared by tickStage and paintAnimation. tickStage advances it after running
     * a stage, while paintAnimation advances it before. Stage 5 of paintAnimation sets it back to
     * 0.
     */
    private byte introStep;
    private byte shipCount;
    private byte lossThreshold;
    private byte actionType;
    private byte animStep2;
    private byte[][] candidates;
    private byte lastHit;
    private byte ability;
    private short dxA;
    private short dxB;
    private short dyA;
    private short cursorX;
    private byte drawMode;
    public byte[] board;
    private boolean needsRedraw;
    private boolean dialogPending;
    private boolean autoMove;
    private boolean cleared;
    private boolean paused;
    private boolean allSunk;
    private boolean attackHit;
    private boolean finished;
    private boolean counterAttack;
    private boolean attackReady;
    private Graphics graphics;
    private Image imgMenuStart;
    private Image backgroundImage;
    private Image enemy1RightUp;
    private Image enemy3Up;
    private Image enemy7Up;
    private Image imgEffect;
    private Image imgArrow;
    private Image arrowRight;
    private Image arrowLeft;
    private Image arrowDown;
    private Image arrowUp;
    private Image arrowLeftDown;
    private Image arrowLeftUp;
    private Image arrowRightUp;
    private Image arrowRightDown;
    private Image dustMarker;
    private Image imgHill;
    private Image imgRiver;
    private Image extraSprite;
    private Image blastFrame1;
    private Image blastFrame2;
    private Image blastFrame3;
    private Image dust1;
    private Image dust2;
    private Image dust3;
    private Image shotTarget;
    private Image bannerImage;
    private Image bigHoll2;

    /**
     * Runs one stage of the single-target sequence per call and then advances the stage. Stages 0
     * to 2 aim and fly, 3 to 5 show the blast, 6 to 8 play one effect frame each, and 9 costs a
     * life.
     */
    public void tickStage() {
        switch (this.introStep) {
            case 0: {
                for (byte i = 0; i < this.shipCount; i = (byte) (i + 1)) {
                    // Only the first ship that has cellIndex in either target slot is used. If
                    // none matches, the marker keeps its previous position and cleared is not
                    // reset.
                    if (this.cellGrid[i][0] != this.cellIndex && this.cellGrid[i][1] != this.cellIndex) continue;
                    this.board[this.cellIndex] = 53;
                    this.cleared = false;
                    this.markerX = this.cellToPixelX((short) this.shipCells[i]);
                    this.markerY = this.cellToPixelY((short) this.shipCells[i]);
                    // Anchor 3 is Graphics.HCENTER | VCENTER, so images are centred on the given
                    // point throughout this class.
                    this.graphics.drawImage(this.shotTarget, (int)this.baseX, (int)this.baseY, 3);
                    break;
                }
                break;
            }
            case 1: {
                if (this.actionType == 8) {
                    for (byte i = 0; i < this.shipCount; i = (byte) (i + 1)) {
                        // Only the first ship in state 3 gets arrows; the break after its frames
                        // ends the search.
                        if (this.shipStates[i] != 3) continue;
                        for (byte j = 0; j < 5; j = (byte) (j + 1)) {
                            this.drawFrame();
                            // Arrows are drawn on frames 0, 2 and 4 only, giving a blink over five
                            // redraws.
                            if (j % 2 != 0) continue;
                            // The sign of the kind is ignored. 12 is the rising diagonal, 10 the
                            // falling diagonal, 11 horizontal and 1 vertical. Any other kind draws
                            // no arrows.
                            switch (this.cellKind[i]) {
                                case 12:
                                case -12: {
                                    this.graphics.drawImage(this.arrowRightUp, this.targetXs[i] + 8, this.targetYs[i] - 8, 3);
                                    this.graphics.drawImage(this.arrowLeftDown, this.targetXs[i] - 8, this.targetYs[i] + 8, 3);
                                    break;
                                }
                                case 10:
                                case -10: {
                                    this.graphics.drawImage(this.arrowRightDown, this.targetXs[i] + 8, this.targetYs[i] + 8, 3);
                                    this.graphics.drawImage(this.arrowLeftUp, this.targetXs[i] - 8, this.targetYs[i] - 8, 3);
                                    break;
                                }
                                case 11:
                                case -11: {
                                    this.graphics.drawImage(this.arrowRight, this.targetXs[i] + 8, this.targetYs[i], 3);
                                    this.graphics.drawImage(this.arrowLeft, this.targetXs[i] - 8, this.targetYs[i], 3);
                                    break;
                                }
                                case -1:
                                case 1: {
                                    this.graphics.drawImage(this.arrowDown, this.targetXs[i], this.targetYs[i] + 8, 3);
                                    this.graphics.drawImage(this.arrowUp, this.targetXs[i], this.targetYs[i] - 8, 3);
                                }
                            }
                        }
                        break;
                    }
                    break;
                }
                // i is a byte. The last increment reaches 90, which still fits, but a bound above
                // 117 would wrap negative and never end the loop. The rising sprite is drawn only
                // while i < 50: offsets 10 to 40 upward with a drift of 1 to 4 pixels right. The
                // last four frames show the target alone.
                for (byte i = 10; i <= 80; i = (byte) (i + 10)) {
                    this.drawFrame();
                    this.graphics.drawImage(this.shotTarget, (int)this.baseX, (int)this.baseY, 3);
                    if (i >= 50) continue;
                    this.graphics.drawImage(this.imgRiver, (int) (this.markerX + i / 10), (int) (this.markerY - i), 3);
                }
                break;
            }
            case 2: {
                if (this.actionType == 8) {
                    for (byte i = 0; i < this.shipCount; i = (byte) (i + 1)) {
                        if (this.shipStates[i] != 3) continue;
                        // Arrows move out 15, 30 and 45 pixels. Which direction is used depends on
                        // whether cellIndex is in the ship's first or second slot.
                        for (byte j = 15; j <= 45; j = (byte) (j + 15)) {
                            this.drawFrame();
                            if (this.cellKind[i] == -12
                                    || this.cellKind[i] == 12) {
                                if (this.cellGrid[i][0] == this.cellIndex) {
                                    this.graphics.drawImage(this.arrowRightUp, (int) (this.targetXs[i] + j), (int) (this.targetYs[i] - j), 3);
                                    // A break stops this ship's arrow as soon as it reaches baseX,
                                    // so fewer than three frames may be drawn.
                                    if (this.targetXs[i] + j >= this.baseX)
                                        break;
                                    continue;
                                }
                                this.graphics.drawImage(this.arrowLeftDown, (int) (this.targetXs[i] - j), (int) (this.targetYs[i] + j), 3);
                                if (this.targetXs[i] - j <= this.baseX)
                                    break;
                                continue;
                            }
                            if (this.cellKind[i] == -10
                                    || this.cellKind[i] == 10) {
                                if (this.cellGrid[i][1] == this.cellIndex) {
                                    this.graphics.drawImage(this.arrowRightDown, (int) (this.targetXs[i] + j), (int) (this.targetYs[i] + j), 3);
                                    if (this.targetXs[i] + j >= this.baseX)
                                        break;
                                    continue;
                                }
                                this.graphics.drawImage(this.arrowLeftUp, (int) (this.targetXs[i] - j), (int) (this.targetYs[i] - j), 3);
                                if (this.targetXs[i] - j <= this.baseX)
                                    break;
                                continue;
                            }
                            if (this.cellKind[i] == -11
                                    || this.cellKind[i] == 11) {
                                if (this.cellGrid[i][1] == this.cellIndex) {
                                    this.graphics.drawImage(this.arrowRight, (int) (this.targetXs[i] + j), (int) this.targetYs[i], 3);
                                    if (this.targetXs[i] + j >= this.baseX)
                                        break;
                                    continue;
                                }
                                this.graphics.drawImage(this.arrowLeft, (int) (this.targetXs[i] - j), (int) this.targetYs[i], 3);
                                if (this.targetXs[i] - j <= this.baseX)
                                    break;
                                continue;
                            }
                            if (this.cellKind[i] != -1
                                    && this.cellKind[i] != 1)
                                continue;
                            if (this.cellGrid[i][1] == this.cellIndex) {
                                this.graphics.drawImage(this.arrowDown, (int)this.targetXs[i], (int) (this.targetYs[i] + j), 3);
                                if (this.targetXs[i] + j >= this.baseX)
                                    break;
                                continue;
                            }
                            this.graphics.drawImage(this.arrowUp, (int)this.targetXs[i], (int) (this.targetYs[i] - j), 3);
                            if (this.targetXs[i] - j <= this.baseX)
                                break;
                        }
                        break;
                    }
                    break;
                }
                // Reverse of stage 1: the sprite falls from 50 to 10 pixels above the base point,
                // with its drift shrinking from 5 to 1.
                for (byte i = 50; i >= 10; i = (byte) (i - 10)) {
                    this.drawFrame();
                    this.graphics.drawImage(this.shotTarget, (int)this.baseX, (int)this.baseY, 3);
                    this.graphics.drawImage(this.extraSprite, (int) (this.baseX + i / 10), (int) (this.baseY - i), 3);
                }
                break;
            }
            case 3: {
                this.drawFrame();
                if (this.turnFlag == 1 && !this.cleared) {
                    // empty if block
                }
                // Only this stage clears the frame. Stages 4 and 5 draw on top of it, so the three
                // blast frames build up on the same picture.
                this.graphics.drawImage(this.blastFrame1, (int)this.baseX, (int)this.baseY, 3);
                break;
            }
            case 4: {
                this.graphics.drawImage(this.blastFrame2, (int)this.baseX, (int)this.baseY, 3);
                break;
            }
            case 5: {
                this.graphics.drawImage(this.blastFrame3, (int)this.baseX, (int)this.baseY, 3);
                // Any bonus type other than 1 forces the stage to 8, so the advance at the end
                // moves straight to stage 9 and the effect stages 6 to 8 are skipped. With bonus
                // type 1 the stage stays 5 and advances to 6 as usual.
                this.introStep = this.bonusType == 1 ? this.introStep : 8;
                break;
            }
            case 6: 
            case 7: 
            case 8: {
                // animStep2 caps the effect at three frames across stages 6 to 8. It is reset in
                // stage 9 and by paintPlayers.
                if (this.actionType == 6) {
                    if (this.animStep2 < 3) {
                        this.drawWaveLeftEffect();
                        this.animStep2 = (byte) (this.animStep2 + 1);
                    }
                    break;
                }
                if (this.actionType == 7) {
                    if (this.animStep2 < 3) {
                        this.drawWaveRightEffect();
                        this.animStep2 = (byte) (this.animStep2 + 1);
                    }
                    break;
                }
                if (this.actionType != 8 || this.animStep2 >= 3) break;
                this.drawBodyEffect();
                this.animStep2 = (byte) (this.animStep2 + 1);
                break;
            }
            case 9: {
                // lives is a byte, so 0 becomes -1 here, which counts as game over below.
                this.lives = (byte) (this.lives - 1);
                this.animStep2 = 0;
                this.actionType = 0;
                this.attackHit = false;
                this.autoMove = true;
                this.dialogPending = true;
                // When no lives are left, the attack flags are cleared and the game moves to state
                // 44 without picking a new cell.
                if (this.lives < 0) {
                    this.counterAttack = false;
                    this.attackReady = false;
                    this.nextState = 44;
                    break;
                }
                // Otherwise the old marker is redrawn with 0 before a new random cell is chosen,
                // and blinking restarts from 0.
                this.drawMarker(this.cellIndex, (byte)0);
                this.pickRandomCell();
                this.blinkTick = 0;
                this.nextState = 8;
                break;
            }
            default:
                break;
        }
        // advance to the next stage, wrapping back to 0 after stage 9
        byte by = (byte)(this.introStep < 9 ? (int)(this.introStep + 1) : 0);
        // Stage 9 wraps to 0 here, after the stage 9 body has run. This is the only way the cycle
        // restarts from tickStage. Stage 5 may have set the stage to 8 before this line runs.
        this.introStep = by;
    }

    /**
     * Plays the multi-target attack one stage per call. Stage 1 marks targets, stages 2 and 3 move
     * sprites and arrows, stage 4 shows dust, and stage 5 clears targets and settles pieces.
     */
    public void paintAnimation() {
        // The increment comes before the switch, so a stage of 0 means idle and the first call
        // runs stage 1.
        this.introStep = (byte)(this.introStep + 1);
        byte j = 0;
        byte k = 0;
        switch (this.introStep) {
            case 1: {
                for (byte i = 0; i < this.shipCount; i = (byte) (i + 1)) {
                    // Only ships in state 2, 3 or 5 take part in this animation; the stages below
                    // use the same filter.
                    if (this.shipStates[i] != 2 && this.shipStates[i] != 3 && this.shipStates[i] != 5) continue;
                    // A zero in either cellGrid slot means that slot has no target and is skipped,
                    // so cell 0 can never be drawn as a target.
                    if (this.cellGrid[i][0] != 0) {
                        this.graphics.drawImage(this.shotTarget, (int) this.cellToPixelX((short)this.cellGrid[i][0]), (int)this.cellToPixelY((short)this.cellGrid[i][0]), 3);
                    }
                    if (this.cellGrid[i][1] == 0) continue;
                    this.graphics.drawImage(this.shotTarget, (int)this.cellToPixelX((short)this.cellGrid[i][1]), (int)this.cellToPixelY((short)this.cellGrid[i][1]), 3);
                }
                break;
            }
            case 2: {
                for (byte i = 10; i <= 80; i = (byte) (i + 10)) {
                    this.drawFrame();
                    for (byte n = 0; n < this.shipCount; n = (byte) (n + 1)) {
                        if (this.shipStates[n] != 2 && this.shipStates[n] != 3 && this.shipStates[n] != 5) continue;
                        if (this.cellGrid[n][0] != 0) {
                            this.graphics.drawImage(this.shotTarget, (int) this.cellToPixelX((short)this.cellGrid[n][0]), (int)this.cellToPixelY((short)this.cellGrid[n][0]), 3);
                        }
                        if (this.cellGrid[n][1] != 0) {
                            this.graphics.drawImage(this.shotTarget, (int) this.cellToPixelX((short)this.cellGrid[n][1]), (int)this.cellToPixelY((short)this.cellGrid[n][1]), 3);
                        }
                        if (this.shipStates[n] == 3) {
                            // Arrows blink on frames where i / 10 is a multiple of 3, that is i =
                            // 30 and 60.
                            if (i / 10 % 3 != 0) continue;
                            switch (this.cellKind[n]) {
                                case 12:
                                case -12: {
                                    this.graphics.drawImage(this.arrowRightUp, this.targetXs[n] + 8, this.targetYs[n] - 8, 3);
                                    this.graphics.drawImage(this.arrowLeftDown, this.targetXs[n] - 8, this.targetYs[n] + 8, 3);
                                    break;
                                }
                                case 10:
                                case -10: {
                                    this.graphics.drawImage(this.arrowRightDown, this.targetXs[n] + 8, this.targetYs[n] + 8, 3);
                                    this.graphics.drawImage(this.arrowLeftUp, this.targetXs[n] - 8, this.targetYs[n] - 8, 3);
                                    break;
                                }
                                case 11:
                                case -11: {
                                    this.graphics.drawImage(this.arrowRight, this.targetXs[n] + 8, this.targetYs[n], 3);
                                    this.graphics.drawImage(this.arrowLeft, this.targetXs[n] - 8, this.targetYs[n], 3);
                                    break;
                                }
                                case -1:
                                case 1: {
                                    this.graphics.drawImage(this.arrowDown, this.targetXs[n], this.targetYs[n] + 8, 3);
                                    this.graphics.drawImage(this.arrowUp, this.targetXs[n], this.targetYs[n] - 8, 3);
                                }
                            }
                            continue;
                        }
                        // Ships that are not in state 3 show the rising sprite from their own
                        // cell. This happens only in the first four frames and only if they have
                        // at least one target.
                        if (i < 50 && (this.cellGrid[n][0] != 0 || this.cellGrid[n][1] != 0)) {
                            this.graphics.drawImage(this.imgRiver, (int) (this.cellToPixelX((short)this.shipCells[n]) + i / 10), (int) (this.cellToPixelY((short)this.shipCells[n]) - i), 3);
                        }
                    }
                }
                break;
            }
            case 3: {
                for (byte i = 50; i >= 10; i = (byte) (i - 10)) {
                    this.drawFrame();
                    for (byte n = 0; n < this.shipCount; n = (byte) (n + 1)) {
                        if (this.shipStates[n] != 2 && this.shipStates[n] != 3 && this.shipStates[n] != 5) continue;
                        if (this.cellGrid[n][0] != 0) {
                            this.graphics.drawImage(this.shotTarget, (int) this.cellToPixelX((short)this.cellGrid[n][0]), (int)this.cellToPixelY((short)this.cellGrid[n][0]), 3);
                        }
                        if (this.cellGrid[n][1] != 0) {
                            this.graphics.drawImage(this.shotTarget, (int) this.cellToPixelX((short)this.cellGrid[n][1]), (int)this.cellToPixelY((short)this.cellGrid[n][1]), 3);
                        }
                        if (this.shipStates[n] == 3) {
                            // j and k are declared once for the whole method, so they grow by
                            // cellSize on every frame and for every state-3 ship. Each resets to 0
                            // once its arrow reaches its target cell. With cellSize 16 an arrow
                            // moves out 16, 32, 48 pixels and then restarts. Both are byte casts,
                            // so a running total above 127 wraps.
                            j = (byte)(j + this.cellSize);
                            k = (byte)(k + this.cellSize);
                            switch (this.cellKind[n]) {
                                case 12:
                                case -12: {
                                    if (this.cellGrid[n][0] != 0) {
                                        this.graphics.drawImage(this.arrowRightUp, this.targetXs[n] + j, this.targetYs[n] - j, 3);
                                        j = this.targetXs[n] + j >= this.cellToPixelX((short)this.cellGrid[n][0]) ? (byte) 0 : j;
                                    }
                                    if (this.cellGrid[n][1] == 0) continue;
                                    this.graphics.drawImage(this.arrowLeftDown, this.targetXs[n] - k, this.targetYs[n] + k, 3);
                                    k = this.targetXs[n] - k <= this.cellToPixelX((short)this.cellGrid[n][1]) ? (byte) 0 : k;
                                    continue;
                                }
                                case 10:
                                case -10: {
                                    if (this.cellGrid[n][1] != 0) {
                                        this.graphics.drawImage(this.arrowRightDown, this.targetXs[n] + j, this.targetYs[n] + j, 3);
                                        j = this.targetXs[n] + j >= this.cellToPixelX((short)this.cellGrid[n][1]) ? (byte) 0 : j;
                                    }
                                    if (this.cellGrid[n][0] == 0) continue;
                                    this.graphics.drawImage(this.arrowLeftUp, this.targetXs[n] - k, this.targetYs[n] - k, 3);
                                    k = this.targetXs[n] - k <= this.cellToPixelX((short)this.cellGrid[n][0]) ? (byte) 0 : k;
                                    continue;
                                }
                                case 11:
                                case -11: {
                                    if (this.cellGrid[n][1] != 0) {
                                        this.graphics.drawImage(this.arrowRight, this.targetXs[n] + j, this.targetYs[n], 3);
                                        j = this.targetXs[n] + j >= this.cellToPixelX((short)this.cellGrid[n][1]) ? (byte) 0 : j;
                                    }
                                    if (this.cellGrid[n][0] == 0) continue;
                                    this.graphics.drawImage(this.arrowLeft, this.targetXs[n] - k, this.targetYs[n], 3);
                                    k = this.targetXs[n] - k <= this.cellToPixelX((short)this.cellGrid[n][0]) ? (byte) 0 : k;
                                    continue;
                                }
                                case -1:
                                case 1: {
                                    if (this.cellGrid[n][1] != 0) {
                                        this.graphics.drawImage(this.arrowDown, this.targetXs[n], this.targetYs[n] + j, 3);
                                        j = this.targetYs[n] + j >= this.cellToPixelY((short)this.cellGrid[n][1]) ? (byte) 0 : j;
                                    }
                                    if (this.cellGrid[n][0] == 0) continue;
                                    this.graphics.drawImage(this.arrowUp, this.targetXs[n], this.targetYs[n] - k, 3);
                                    k = this.targetYs[n] - k <= this.cellToPixelY((short)this.cellGrid[n][0]) ? (byte) 0 : k;
                                }
                            }
                            continue;
                        }
                        // The falling sprite lands on each target cell, starting 50 pixels above
                        // with a 5-pixel drift and ending 10 pixels above.
                        if (this.cellGrid[n][0] != 0) {
                            this.graphics.drawImage(this.extraSprite, (int) (this.cellToPixelX((short)this.cellGrid[n][0]) + i / 10), (int) (this.cellToPixelY((short)this.cellGrid[n][0]) - i), 3);
                        }
                        if (this.cellGrid[n][1] == 0) continue;
                        this.graphics.drawImage(this.extraSprite, (int) (this.cellToPixelX((short)this.cellGrid[n][1]) + i / 10), (int) (this.cellToPixelY((short)this.cellGrid[n][1]) - i), 3);
                    }
                }
                break;
            }
            case 4: {
                for (byte i = 0; i < 3; i = (byte) (i + 1)) {
                    this.drawFrame();
                    for (byte n = 0; n < this.shipCount; n = (byte) (n + 1)) {
                        if (this.shipStates[n] != 2 && this.shipStates[n] != 3 && this.shipStates[n] != 5) continue;
                        if (this.cellGrid[n][0] != 0) {
                            if (i == 0) {
                                // Anchor 33 is HCENTER | BOTTOM. Together with the +7 this puts
                                // the bottom of the dust 7 pixels below the cell centre.
                                this.graphics.drawImage(this.dust1, (int) this.cellToPixelX((short)this.cellGrid[n][0]), (int) (this.cellToPixelY((short)this.cellGrid[n][0]) + 7), 33);
                            } else if (i == 1) {
                                this.graphics.drawImage(this.dust2, (int) this.cellToPixelX((short)this.cellGrid[n][0]), (int) (this.cellToPixelY((short)this.cellGrid[n][0]) + 7), 33);
                            } else {
                                this.graphics.drawImage(this.dust3, (int) this.cellToPixelX((short)this.cellGrid[n][0]), (int) (this.cellToPixelY((short)this.cellGrid[n][0]) + 7), 33);
                            }
                        }
                        if (this.cellGrid[n][1] == 0) continue;
                        if (i == 0) {
                            this.graphics.drawImage(this.dust1, (int) this.cellToPixelX((short)this.cellGrid[n][1]), (int) (this.cellToPixelY((short)this.cellGrid[n][1]) + 7), 33);
                        } else if (i == 1) {
                            this.graphics.drawImage(this.dust2, (int) this.cellToPixelX((short)this.cellGrid[n][1]), (int) (this.cellToPixelY((short)this.cellGrid[n][1]) + 7), 33);
                        } else {
                            this.graphics.drawImage(this.dust3, (int) this.cellToPixelX((short)this.cellGrid[n][1]), (int) (this.cellToPixelY((short)this.cellGrid[n][1]) + 7), 33);
                        }
                    }
                }
                break;
            }
            case 5: {
                for (byte i = 0; i < this.shipCount; i = (byte) (i + 1)) {
                    // Both target slots of every ship are cleared so the next animation starts
                    // with no targets. The flags below hand control back to automatic movement.
                    this.cellGrid[i][0] = 0;
                    this.cellGrid[i][1] = 0;
                }
                this.attackHit = false;
                this.autoMove = true;
                this.dialogPending = true;
                this.introStep = 0;
                this.settlePieces();
                break;
            }
            default:
                break;
        }
    }

    /**
     * A stage machine on animStep2: each call advances one stage and plays its frames. drawMode 0
     * or 1 uses the first position (dxB, cursorX), 2 uses the second (dxA, dyA), and 3 uses both.
     * needsRedraw stays false until stage 5.
     */
    public void paintPlayers() {
        this.needsRedraw = false;
        this.animStep2 = (byte) (this.animStep2 + 1);
        switch (this.animStep2) {
            case 1: {
                // Frames at offsets 10 to 60. dustMarker rises only while the offset is below 50;
                // the last two frames show the targets alone.
                for (byte i = 10; i <= 60; i = (byte) (i + 10)) {
                    this.drawFrame();
                    switch (this.drawMode) {
                        case 0: 
                        case 1: {
                            this.graphics.drawImage(this.shotTarget, (int)this.dxB, (int)this.cursorX, 3);
                            break;
                        }
                        // Mode 3 has no break and falls into case 2 on purpose, so both target
                        // positions are drawn in the same frame.
                        case 3: {
                            this.graphics.drawImage(this.shotTarget, (int)this.dxB, (int)this.cursorX, 3);
                        }
                        case 2: {
                            this.graphics.drawImage(this.shotTarget, (int)this.dxA, (int)this.dyA, 3);
                            break;
                        }
                    }
                    if (i >= 50) continue;
                    this.graphics.drawImage(this.dustMarker, (int) (this.baseX + i / 10), (int) (this.baseY - i), 3);
                }
                break;
            }
            case 2: {
                // The step here is 11, not 10, so the offsets run 50, 39, 28 and 17 (drift 5, 3,
                // 2, 1). That gives four frames; the next value, 6, is below 10 and ends the loop.
                for (byte i = 50; i >= 10; i = (byte) (i - 11)) {
                    this.drawFrame();
                    switch (this.drawMode) {
                        case 0: 
                        case 1: {
                            this.graphics.drawImage(this.shotTarget, (int)this.dxB, (int)this.cursorX, 3);
                            this.graphics.drawImage(this.imgHill, (int) (this.dxB + i / 10), (int) (this.cursorX - i), 3);
                            break;
                        }
                        case 2: {
                            this.graphics.drawImage(this.shotTarget, (int)this.dxA, (int)this.dyA, 3);
                            this.graphics.drawImage(this.imgHill, (int) (this.dxA + i / 10), (int) (this.dyA - i), 3);
                            break;
                        }
                        case 3: {
                            this.graphics.drawImage(this.shotTarget, (int)this.dxB, (int)this.cursorX, 3);
                            this.graphics.drawImage(this.shotTarget, (int)this.dxA, (int)this.dyA, 3);
                            this.graphics.drawImage(this.imgHill, (int) (this.dxB + i / 10), (int) (this.cursorX - i), 3);
                            this.graphics.drawImage(this.imgHill, (int) (this.dxA + i / 10), (int) (this.dyA - i), 3);
                        }
                    }
                }
                break;
            }
            case 3: {
                for (byte i = 0; i < 3; i = (byte) (i + 1)) {
                    this.drawFrame();
                    switch (this.drawMode) {
                        case 0: 
                        case 1: {
                            // Integer division makes this true for board codes 40 to 49 only.
                            // Those cells get the blast frames and every other code gets dust. The
                            // first position's cell is ability; the second's is lastHit.
                            if (this.board[this.ability] / 10 == 4) {
                                if (i == 0) {
                                    this.graphics.drawImage(this.blastFrame1, (int)this.dxB, (int)this.cursorX, 3);
                                    break;
                                }
                                if (i == 1) {
                                    this.graphics.drawImage(this.blastFrame2, (int)this.dxB, (int)this.cursorX, 3);
                                    break;
                                }
                                if (i != 2) break;
                                this.graphics.drawImage(this.blastFrame3, (int)this.dxB, (int)this.cursorX, 3);
                                break;
                            }
                            if (i == 0) {
                                this.graphics.drawImage(this.dust1, (int)this.dxB, (int) (this.cursorX + 7), 33);
                                break;
                            }
                            if (i == 1) {
                                this.graphics.drawImage(this.dust2, (int)this.dxB, (int) (this.cursorX + 7), 33);
                                break;
                            }
                            if (i != 2) break;
                            this.graphics.drawImage(this.dust3, (int)this.dxB, (int) (this.cursorX + 7), 33);
                            break;
                        }
                        case 2: {
                            if (this.board[this.lastHit] / 10 == 4) {
                                if (i == 0) {
                                    this.graphics.drawImage(this.blastFrame1, (int)this.dxA, (int)this.dyA, 3);
                                    break;
                                }
                                if (i == 1) {
                                    this.graphics.drawImage(this.blastFrame2, (int)this.dxA, (int)this.dyA, 3);
                                    break;
                                }
                                if (i != 2) break;
                                this.graphics.drawImage(this.blastFrame3, (int)this.dxA, (int)this.dyA, 3);
                                break;
                            }
                            if (i == 0) {
                                this.graphics.drawImage(this.dust1, (int)this.dxA, (int) (this.dyA + 7), 33);
                                break;
                            }
                            if (i == 1) {
                                this.graphics.drawImage(this.dust2, (int)this.dxA, (int) (this.dyA + 7), 33);
                                break;
                            }
                            if (i != 2) break;
                            this.graphics.drawImage(this.dust3, (int)this.dxA, (int) (this.dyA + 7), 33);
                            break;
                        }
                        case 3: {
                            if (this.board[this.ability] / 10 == 4) {
                                if (i == 0) {
                                    this.graphics.drawImage(this.blastFrame1, (int)this.dxB, (int)this.cursorX, 3);
                                } else if (i == 1) {
                                    this.graphics.drawImage(this.blastFrame2, (int)this.dxB, (int)this.cursorX, 3);
                                } else if (i == 2) {
                                    this.graphics.drawImage(this.blastFrame3, (int)this.dxB, (int)this.cursorX, 3);
                                }
                            } else if (i == 0) {
                                this.graphics.drawImage(this.dust1, (int)this.dxB, (int) (this.cursorX + 7), 33);
                            } else if (i == 1) {
                                this.graphics.drawImage(this.dust2, (int)this.dxB, (int) (this.cursorX + 7), 33);
                            } else if (i == 2) {
                                this.graphics.drawImage(this.dust3, (int)this.dxB, (int) (this.cursorX + 7), 33);
                            }
                            // In mode 3 the first-position block above has no break, so this
                            // second block also runs and both effects appear in one frame.
                            if (this.board[this.lastHit] / 10 == 4) {
                                if (i == 0) {
                                    this.graphics.drawImage(this.blastFrame1, (int)this.dxA, (int)this.dyA, 3);
                                    break;
                                }
                                if (i == 1) {
                                    this.graphics.drawImage(this.blastFrame2, (int)this.dxA, (int)this.dyA, 3);
                                    break;
                                }
                                if (i != 2) break;
                                this.graphics.drawImage(this.blastFrame3, (int)this.dxA, (int)this.dyA, 3);
                                break;
                            }
                            if (i == 0) {
                                this.graphics.drawImage(this.dust1, (int)this.dxA, (int) (this.dyA + 7), 33);
                                break;
                            }
                            if (i == 1) {
                                this.graphics.drawImage(this.dust2, (int)this.dxA, (int) (this.dyA + 7), 33);
                                break;
                            }
                            if (i != 2) break;
                            this.graphics.drawImage(this.dust3, (int)this.dxA, (int) (this.dyA + 7), 33);
                            break;
                        }
                    }
                }
                break;
            }
            case 4: {
                // Every ship standing on either hit cell scores once. A ship on both cells is
                // still counted only once per pass.
                for (byte i = 0; i < this.shipCount; i = (byte) (i + 1)) {
                    if (this.lastHit != this.shipCells[i] && this.ability != this.shipCells[i]) continue;
                    // Points are 50 + 10 × state for states 0 to 5; for example, state 3 gives 80.
                    // Any other state adds nothing.
                    switch (this.shipStates[i]) {
                        case 5: {
                            this.score += 100;
                            break;
                        }
                        case 4: {
                            this.score += 90;
                            break;
                        }
                        case 3: {
                            this.score += 80;
                            break;
                        }
                        case 2: {
                            this.score += 70;
                            break;
                        }
                        case 1: {
                            this.score += 60;
                            break;
                        }
                        case 0: {
                            this.score += 50;
                        }
                    }
                }
                // The first maxRange entries of both candidate rows are zeroed after scoring, so
                // earlier choices do not carry into the next turn.
                for (byte i = 0; i < this.maxRange; i = (byte) (i + 1)) {
                    this.candidates[0][i] = 0;
                    this.candidates[1][i] = 0;
                }
                break;
            }
            case 5: {
                // This ends the sequence and resets animStep2 to 0, so the next call starts again
                // at stage 1.
                this.finished = true;
                this.animStep2 = 0;
                this.needsRedraw = true;
                this.nextState = 12;
            }
        }
    }

    /**
     * Marks every ship standing on either hit cell as eliminated, then updates allSunk from the
     * number of eliminated ships.
     */
    public void markDeadCells() {
        byte sunkCount = 0;
        for (byte i = 0; i < this.shipCount; i = (byte) (i + 1)) {
            // A ship is eliminated only if its state is below 6, it is not in state 3, and its
            // cell is one of the two hit cells. State-3 ships and ships already at 6 or more are
            // left unchanged.
            if (this.shipStates[i] < 6 && this.shipStates[i] != 3 && (this.lastHit == this.shipCells[i] || this.ability == this.shipCells[i])) {
                this.shipStates[i] = 9;
                this.cellKind[i] = 0;
                this.board[this.shipCells[i]] = this.shipStates[i] == 9 ? (byte)53 : this.board[this.shipCells[i]];
            }
            // The count covers ships in state 8 or 9, including ones marked just above.
            sunkCount = (byte)(this.shipStates[i] != 8 && this.shipStates[i] != 9 ? (int)sunkCount : sunkCount + 1);
        }
        // allSunk becomes true once the count reaches lossThreshold, not only when every ship is
        // gone.
        this.allSunk = sunkCount >= this.lossThreshold;
        // Both hit cells are cleared after each pass, so a repeated call marks nothing until new
        // hits are stored.
        this.lastHit = 0;
        this.ability = 0;
    }
}
