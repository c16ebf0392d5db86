import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements Runnable {
    final short boardLeft;
    final short boardTop;
    final short cellSize;
    private short arrowX;
    private short arrowY;
    private short scrollOffset;
    private short turnCount;
    private byte subMode;
    private byte[] slotStates;
    byte lives;
    private byte stepCounter;
    private byte popupStage;
    private byte animStep;
    byte stage;
    byte soundEnabled;
    byte bonusEnabled;
    private byte menuChoice;
    private byte menuState;
    private byte state;
    private byte extraCounter;
    private byte blinkCounter;
    private byte playerPos;
    private byte direction;
    private byte moveRange;
    private byte selectedItem;
    private byte extraTurns;
    private byte[] rowData;
    private byte[] colData;
    private byte[][] slotPositions;
    private byte timerStep;
    private byte tileType;
    private byte eventType;
    private byte frame;
    private byte delayStep;
    private short posX;
    private short posY;
    private byte phase;
    byte[] items;
    private boolean fullRedraw;
    private boolean needsRepaint;
    private boolean showStatus;
    private boolean alive;
    private boolean bossStage;
    private boolean exitReached;
    private boolean inputEnabled;
    private boolean confirmFlag;
    private boolean bonusActive;
    private boolean bonusShown;
    private boolean resumeAfterBlink;
    private boolean eventPending;
    int score;
    int bestScore;
    private int delay;
    private Graphics graphics;
    private Image bufferImage;
    private Image titleImage;
    private Image logoImage;
    private Image gameOverImage;
    private Image backgroundImage;
    private Image stageBackground;
    private Image tileImage;
    private Image playerImage;
    private Image enemyImage;
    private Image cursorImage;
    private Image iconImage;
    private Image panelImage;
    private Image frameImage;
    private Image itemImage;
    private Image bombImage;
    private Image boardImage;
    private Image markerImage;
    private Image blockImage;
    private Image lineImage;
    private Image charImage;
    private Image holeImage;
    private Image heartImage;
    private Image keyImage;
    private Image captainBody;
    private Image captainHead;
    private Image wallImage;
    private Image boxImage;
    private Image groundImage;
    private Image debrisImage;
    private Image effectImage;
    private Image arrowImage;
    private Image labelImage;
    private Image altArrowImage;
    private Image altLabelImage;
    private Image numberImage;
    private Image digitImage;
    private Image messageImage;
    private Image itemIcon;
    private Image skyImage;
    private Image cloudImage;
    private Image starImage;
    private Image planetImage;
    private Image shipImage;
    private Image animFrame1;
    private Image animFrame2;
    private Image animFrame3;
    private Image introImage;
    private Image introTextImage;
    private Image captainExtra;
    private String textLine1;
    private String textLine2;
    private String[] textLines;
    private Random random;
    Image stageTitleImage;
    Image meteorImage;
    byte returnState;
    public static final byte KEY_LEFT = -3;
    public static final byte KEY_SOFT_LEFT = -6;
    int soundRequest;

    // Main state machine, one step per tick
    public void updateState() {
        switch (state) {
            case 0:
                showTitle();
                break;
            case 1:
                // 60 is row 5, column 5 (5 * 11 + 5), the middle of the 11 by 11 board. 11 points
                // one row down.
                playerPos = 60;
                direction = 11;
                backgroundImage = stageBackground;
                turnCount = 0;
                loadStageImages();
                // Stages 1–10 use a range of 2; later stages use 3.
                moveRange = stage < 11 ? (byte) 2 : (byte) 3;
                needsRepaint = true;
                showStatus = true;
                drawBoard();
                // Stages ending in 1, and stage 46, open with the chapter screen (32). Stages
                // under 40 that are 6 or 26, or that end in 4 or 7, open with the event dialog
                // (48). The rest go straight to the stage title (45). State 25 repeats this same
                // test.
                if (stage % 10 != 1 && stage != 46) {
                    if (stage < 40 && (stage == 6 || stage == 26 || stage % 10 == 4 || stage % 10 == 7)) {
                        state = 48;
                        break;
                    }
                    state = 45;
                    break;
                }
                state = 32;
                delay = 1000;
                break;
            case 2:
                fullRedraw = true;
                drawBackground();
                // Surviving 10 turns on stage 17 or 37 leads to a scripted escape: 51 runs
                // playEscapeOne and 52 runs playEscapeTwo. turnCount is reset to 0 when a stage
                // starts in state 1.
                if (turnCount >= 10 && (stage == 17 || stage == 37)) {
                    state = stage == 17 ? (byte) 51 : (byte) 52;
                }
                break;
            case 4:
                if (animStep < 4) {
                    animateSelection();
                    break;
                }
                // The selection frames are released once all four steps have run.
                animFrame1 = null;
                animFrame2 = null;
                animFrame3 = null;
                animStep = 0;
                // Item 4 is used up only after its selection animation ends. 6 is the value every
                // item-use path leaves in selectedItem.
                if (selectedItem == 4) {
                    items[4]--;
                    selectedItem = 6;
                }
                // Reaching cell 120, the last cell, on stage 17, 27 or 37 starts the boss round.
                // Any other cell, or any other stage, carries on at state 5.
                if (stage != 27 && stage != 17 && stage != 37 || playerPos != 120) {
                    state = 5;
                    break;
                }
                bossStage = true;
                extraTurns = 0;
                state = 26;
                break;
            case 5:
                {
                    short turns;
                    // turnCount stops at 99.
                    if (turnCount < 99) {
                        turnCount = turns = (short) (turnCount + 1);
                    } else {
                        turns = 99;
                    }
                    turnCount = turns;
                    // extraTurns of 1 or 2 grants one more turn and counts up. At 3 the extra
                    // round screen (38) follows. At 0 the turn is a normal one.
                    if (extraTurns > 0 && extraTurns < 3) {
                        drawBoard();
                        prepareExtraTurn();
                        extraTurns++;
                        state = 2;
                        break;
                    }
                    if (extraTurns == 3) {
                        drawBoard();
                        prepareExtraTurn();
                        state = 38;
                        break;
                    }
                    drawBackground();
                    drawBoard();
                    state = 6;
                    break;
                }
            case 6:
                eventType = 0;
                moveEnemies();
                if (stage < 6) {
                    showHint();
                }
                state = 7;
                break;
            case 7:
                checkCollisions();
                checkEvents();
                if (eventPending) {
                    state = 49;
                    break;
                }
                // State 27 plays the event animation. It is entered only when bonusEnabled is 1,
                // an event happened and the exit was not reached; otherwise the turn ends directly
                // at 47. State 49 uses the same test.
                state = bonusEnabled == 1 && eventType != 0 && !exitReached ? (byte) 27 : (byte) 47;
                break;
            case 8:
                if (stepCounter < 6) {
                    fullRedraw = false;
                    animateMove();
                    stepCounter++;
                    break;
                }
                // After the six damage steps the player is alive again and play resumes at state
                // 2.
                alive = true;
                stepCounter = 0;
                drawBoard();
                state = 2;
                break;
            case 9:
                animateTurn();
                break;
            case 10:
                drawBackground();
                drawCursor();
                fullRedraw = true;
                break;
            case 11:
                if (frame < 4) {
                    inputEnabled = false;
                    animateScan();
                    break;
                }
                inputEnabled = true;
                frame = 0;
                state = 12;
                break;
            case 12:
                checkResult();
                drawBackground();
                if (bossStage) {
                    bonusActive = false;
                    bonusShown = false;
                    returnState = 12;
                    startBossRound();
                    break;
                }
                state = 5;
                break;
            case 13:
                runTimer();
                break;
            case 20:
                showWin();
                break;
            case 21:
                showLose();
                break;
            case 22:
                if (popupStage < 2) {
                    showItemMenu();
                }
                break;
            case 23:
                showPanel(0);
                state = 20;
                break;
            case 24:
                hidePanel(0);
                state = 2;
                break;
            case 25:
                if (blinkCounter < 8) {
                    blinkScreen();
                    blinkCounter++;
                    break;
                }
                blinkCounter = 0;
                if (resumeAfterBlink) {
                    altLabelImage = null;
                    resumeAfterBlink = false;
                    showStatus = true;
                    state = 2;
                    break;
                }
                if (stage % 10 != 1 && stage != 46) {
                    if (stage < 40 && (stage == 6 || stage == 26 || stage % 10 == 4 || stage % 10 == 7)) {
                        state = 48;
                        break;
                    }
                    state = 45;
                    break;
                }
                state = 32;
                delay = 1000;
                break;
            case 26:
                if (bossStage) {
                    bonusActive = false;
                    bonusShown = false;
                    if (alive) {
                        returnState = 26;
                        startBossRound();
                        break;
                    }
                    lives--;
                    // A count of 0 still plays; only a negative count ends the game. In the boss
                    // round a lost life restarts the boss round.
                    if (lives < 0) {
                        state = 44;
                        break;
                    }
                    returnState = 26;
                    startBossRound();
                    break;
                }
                if (alive) {
                    drawBoard();
                    if (exitReached) {
                        fullRedraw = false;
                        timerStep = 0;
                        state = 13;
                        break;
                    }
                    // An active bonus is not rolled again. It stays until the boss round, a game
                    // over or a continue clears it.
                    if (bonusActive) {
                        state = 2;
                        break;
                    }
                    // One chance in three of a bonus on inner cells
                    if (Math.abs(random.nextInt() % 100) < 33 && playerPos > 10 && playerPos < 110 && playerPos % 11 != 10 && playerPos % 11 != 0) {
                        bonusActive = true;
                    }
                    state = bonusActive ? (byte) 42 : (byte) 2;
                    break;
                }
                // Not alive: lose a life, then run six damage steps in state 8, which ends by
                // setting alive again.
                lives--;
                if (lives < 0) {
                    bonusActive = false;
                    bonusShown = false;
                    state = 44;
                    break;
                }
                applyDamage();
                showStatus = true;
                needsRepaint = true;
                stepCounter = 0;
                state = 8;
                break;
            case 27:
                delay = 300;
                // Each event type animates for a fixed number of frames: types 1–3 for two, 5–8
                // for three and 4 for four. frame and eventType are cleared before finishTurn, so
                // the next event starts at frame 0.
                if (eventType > 0 && eventType < 4 && frame < 2) {
                    animateMinorEvent();
                    frame++;
                    break;
                }
                if (eventType >= 5 && eventType <= 8 && frame < 3) {
                    switch (eventType) {
                        case 5:
                            animateEventFive();
                            break;
                        case 6:
                            animateEventSix();
                            break;
                        case 7:
                            animateEventSeven();
                            break;
                        case 8:
                            animateEventEight();
                            break;
                        default:
                            break;
                    }
                    frame++;
                    break;
                }
                if (eventType == 4 && frame < 4) {
                    animateEventFour();
                    frame++;
                    break;
                }
                frame = 0;
                eventType = 0;
                finishTurn();
                delay = 50;
                break;
            case 28:
                showMainMenu();
                break;
            case 29:
                showSoundMenu();
                break;
            case 30:
                resetGame();
                needsRepaint = true;
                loadMenuImages();
                openMainMenu();
                menuState = 1;
                break;
            case 31:
                if (frame <= 7) {
                    // Chapter index from the stage: stages 1–10 give 0, 11–20 give 1, 41–50 give 4
                    // and 51 gives 5.
                    loadAssets((stage - 1) / 10);
                    break;
                }
                if (soundEnabled == 1 && backgroundImage != null) {
                    playBackgroundMusic();
                }
                arrowImage = null;
                labelImage = null;
                introImage = null;
                introTextImage = null;
                textLine1 = null;
                // The intro and label images are dropped first so System.gc() can reclaim them
                // before play starts.
                System.gc();
                frame = 0;
                delay = 100;
                state = 1;
                break;
            case 32:
                if (frame < 8) {
                    showChapter();
                    break;
                }
                loadStage(stage);
                frame = 0;
                delay = 100;
                state = 45;
                break;
            case 33:
                if (frame <= 7) {
                    showChapterEvent((stage - 1) / 10);
                    break;
                }
                frame = 0;
                delay = 1200;
                state = 34;
                break;
            case 34:
                // Stages up to 41 show the story, then load the stage (31). Stage 51 shows the
                // finale and goes to the ending (43). Stages 42–50 skip both and go to 43.
                if (frame < 10 && stage <= 41) {
                    showStory();
                    break;
                }
                if (frame < 28 && stage == 51) {
                    showFinale();
                    break;
                }
                releaseStoryImages();
                frame = 0;
                state = stage <= 41 ? (byte) 31 : (byte) 43;
                break;
            case 35:
                showConfirm(confirmFlag);
                break;
            case 36:
                showAbout();
                break;
            case 37:
                showHelp();
                break;
            case 38:
                showExtraRound();
                break;
            case 39:
                if (frame < 5) {
                    inputEnabled = false;
                    useItemTwo();
                    break;
                }
                inputEnabled = true;
                // The item count drops only after five animation frames, with input off during
                // them. Items 2 and 3 return to the boss flow in a boss stage. Item 5 always
                // returns to state 2.
                items[2]--;
                selectedItem = 6;
                frame = 0;
                state = bossStage ? (byte) 26 : (byte) 5;
                break;
            case 40:
                if (frame < 5) {
                    inputEnabled = false;
                    useItemThree();
                    break;
                }
                inputEnabled = true;
                items[3]--;
                selectedItem = 6;
                frame = 0;
                state = bossStage ? (byte) 26 : (byte) 5;
                break;
            case 41:
                if (frame < 5) {
                    inputEnabled = false;
                    useItemFive();
                    break;
                }
                inputEnabled = true;
                items[5]--;
                itemIcon = null;
                selectedItem = 6;
                frame = 0;
                state = 2;
                break;
            case 42:
                runBonus();
                break;
            case 43:
                showEnding();
                break;
            case 44:
                showGameOver();
                break;
            case 45:
                showStageTitle();
                break;
            case 46:
                rotateDirection();
                break;
            case 47:
                finishTurn();
                break;
            case 48:
                if (frame < 2) {
                    delay = 1000;
                    showEventDialog();
                    frame++;
                    break;
                }
                releaseStoryImages();
                frame = 0;
                delay = 500;
                state = 45;
                break;
            case 49:
                if (!exitReached && eventType == 0) {
                    handleEvent();
                    break;
                }
                if (exitReached && eventType >= 6 && eventType <= 8) {
                    finishTurn();
                    break;
                }
                state = bonusEnabled == 1 && eventType != 0 && !exitReached ? (byte) 27 : (byte) 47;
                break;
            case 50:
                showResult();
                break;
            case 51:
                playEscapeOne();
                break;
            case 52:
                playEscapeTwo();
                break;
            default:
                break;
        }
    }

    public void showEventDialog() {
        drawEventBackground();
        switch (frame) {
            case 0:
                delay = 1000;
                loadText(new StringBuffer().append("event").append(stage).toString());
                textLine1 = textLines[0];
                textLine2 = textLines[1];
                // The captain images stay loaded across calls; the escape sequences set them back
                // to null.
                if (captainBody == null) {
                    captainBody = loadImage("/img4/captainB.png");
                }
                if (captainHead == null) {
                    captainHead = loadImage("/img4/captainH.png");
                }
                if (stage == 6 || stage == 26) {
                    drawEventObject();
                }
                playSound(7);
                break;
            case 1:
                textLine1 = textLines[2];
                textLine2 = textLines[3];
                if (stage != 6 && stage != 26) {
                    break;
                }
                drawEventObject();
                break;
            default:
                break;
        }
        graphics.drawImage(captainBody, 40, 118, 3);
        // The head is drawn 0 or 1 pixel lower at random on each call.
        graphics.drawImage(captainHead, 52, 115 + Math.abs(random.nextInt() % 2), 3);
        // 0xFFFFFF, white.
        graphics.setColor(16777215);
        drawDialog(8);
        pause(500);
    }

    public void playEscapeOne() {
        // Each call runs the next step, frame 1 to 8. After step 8 frame stays at 8 and nothing
        // runs here until frame equals 10. That releases the escape images and restarts play at
        // state 1.
        if (frame < 8) {
            switch (++frame) {
                case 1:
                    if (meteorImage == null) {
                        meteorImage = loadImage("/img4/meteo1.png");
                    }
                    // Passes at x 156, 127 and 98 with y = 220 - x carry on at 88, 59 and 30 in
                    // the next step. The meteor cluster moves down and left by 29 each pass.
                    for (int i = 156; i > 88; i -= 29) {
                        drawBackground();
                        // Anchor 3 is HCENTER|VCENTER, so each meteor is centred on its point.
                        graphics.drawImage(meteorImage, i, 220 - i, 3);
                        graphics.drawImage(meteorImage, i - 10, 220 - i, 3);
                        graphics.drawImage(meteorImage, i + 15, 220 - i + 5, 3);
                        graphics.drawImage(meteorImage, i - 20, 220 - i + 20, 3);
                        graphics.drawImage(meteorImage, i + 27, 220 - i - 20, 3);
                        graphics.drawImage(meteorImage, i - 23, 220 - i - 15, 3);
                        graphics.drawImage(meteorImage, i + 35, 220 - i + 40, 3);
                    }
                    break;
                case 2:
                    for (int i = 88; i > 20; i -= 29) {
                        drawBackground();
                        graphics.drawImage(meteorImage, i, 220 - i, 3);
                        graphics.drawImage(meteorImage, i - 10, 220 - i, 3);
                        graphics.drawImage(meteorImage, i + 15, 220 - i + 5, 3);
                        graphics.drawImage(meteorImage, i - 20, 220 - i + 20, 3);
                        graphics.drawImage(meteorImage, i + 27, 220 - i - 20, 3);
                        graphics.drawImage(meteorImage, i - 23, 220 - i - 15, 3);
                        graphics.drawImage(meteorImage, i + 35, 220 - i + 40, 3);
                    }
                    break;
                case 3:
                    {
                        drawBackground();
                        int baseX = 0;
                        int baseY = 0;
                        for (byte count = 0; count < 25; count++) {
                            // x falls in 5–180 and y in 5–224, a few pixels past the 176 by 220
                            // area the full-screen fills use.
                            int x = Math.abs(random.nextInt() % 176) + 0 + 5;
                            int y = Math.abs(random.nextInt() % 220) + 0 + 5;
                            graphics.drawImage(debrisImage, x, y, 3);
                        }
                        break;
                    }
                case 4:
                    messageImage = loadImage("/img1/txtFail.png");
                    graphics.drawImage(messageImage, 88, 90, 3);
                    break;
                case 5:
                    delay = 1000;
                    if (captainBody == null) {
                        captainBody = loadImage("/img4/captainB.png");
                    }
                    if (captainHead == null) {
                        captainHead = loadImage("/img4/captainH.png");
                    }
                    loadText("escape1");
                    graphics.drawImage(messageImage, 88, 90, 3);
                    graphics.drawImage(captainBody, 30, 118, 3);
                    graphics.drawImage(captainHead, 42, 114 + Math.abs(random.nextInt() % 3), 3);
                    fillBox(graphics, 0, 0, 144, 176, 110);
                    graphics.setColor(16777215);
                    // Anchor 36 is BOTTOM|LEFT, so y 165 and 180 are the bottom edges of the two
                    // lines.
                    graphics.drawString(textLines[0], 28, 165, 36);
                    graphics.drawString(textLines[1], 28, 180, 36);
                    break;
                case 6:
                    graphics.drawImage(messageImage, 88, 90, 3);
                    graphics.drawImage(captainBody, 30, 118, 3);
                    graphics.drawImage(captainHead, 42, 114 + Math.abs(random.nextInt() % 3), 3);
                    fillBox(graphics, 0, 0, 144, 176, 110);
                    graphics.setColor(16777215);
                    graphics.drawString(textLines[2], 28, 165, 36);
                    // 0xFF0000: the last line is red.
                    graphics.setColor(16711680);
                    graphics.drawString(textLines[3], 28, 180, 36);
                    break;
                case 7:
                    {
                        delay = 100;
                        for (byte slot = 0; slot < 10; slot++) {
                            slotStates[slot] = 0;
                            slotPositions[slot][0] = 0;
                            slotPositions[slot][1] = 0;
                            textLines[slot] = null;
                            textLines[slot + 10] = null;
                        }
                        eventPending = false;
                        alive = true;
                        extraTurns = 0;
                        // The failed escape costs a life. Below zero it is game over (state 44);
                        // otherwise the stage advances and progress is saved.
                        lives--;
                        // Escaping costs 300 points, never below zero
                        int newScore;
                        // Worked example: 1000 becomes 700, and any score of 300 or less becomes
                        // 0.
                        if (score > 300) {
                            score = newScore = score - 300;
                        } else {
                            newScore = 0;
                        }
                        score = newScore;
                        bonusActive = false;
                        bonusShown = false;
                        if (lives < 0) {
                            messageImage = null;
                            captainBody = null;
                            captainHead = null;
                            captainExtra = null;
                            frame = 0;
                            state = 44;
                            break;
                        }
                        labelImage = loadImage("/img4/txtNext.png");
                        // bestScore takes the score after the penalty.
                        bestScore = score > bestScore ? score : bestScore;
                        stage++;
                        saveProgress(false);
                        break;
                    }
                case 8:
                    graphics.drawImage(labelImage, 2, 144, 36);
                    break;
                default:
                    break;
            }
        } else if (frame == 10) {
            messageImage = null;
            captainBody = null;
            captainHead = null;
            captainExtra = null;
            labelImage = null;
            System.gc();
            frame = 0;
            state = 1;
        }
    }

    public void playEscapeTwo() {
        // Same flow as playEscapeOne with one step fewer. frame runs 1 to 7, then nothing runs
        // until it equals 10.
        if (frame < 7) {
            switch (++frame) {
                case 1:
                    {
                        drawBackground();
                        int baseX = 0;
                        int baseY = 0;
                        for (byte count = 0; count < 15; count++) {
                            int x = Math.abs(random.nextInt() % 176) + 0 + 5;
                            int y = Math.abs(random.nextInt() % 220) + 0 + 5;
                            graphics.drawImage(debrisImage, x, y, 3);
                        }
                        break;
                    }
                case 2:
                    drawBackground();
                    for (byte count = 0; count < 15; count++) {
                        int x = Math.abs(random.nextInt() % 176) + 0;
                        int y = Math.abs(random.nextInt() % 220) + 0;
                        graphics.drawImage(debrisImage, x, y, 3);
                    }
                    break;
                case 3:
                    messageImage = loadImage("/img1/txtFail.png");
                    graphics.drawImage(messageImage, 88, 90, 3);
                    break;
                case 4:
                    delay = 1000;
                    if (captainBody == null) {
                        captainBody = loadImage("/img4/captainB.png");
                    }
                    if (captainHead == null) {
                        captainHead = loadImage("/img4/captainH.png");
                    }
                    loadText("escape2");
                    graphics.drawImage(messageImage, 88, 90, 3);
                    graphics.drawImage(captainBody, 30, 118, 3);
                    graphics.drawImage(captainHead, 42, 114 + Math.abs(random.nextInt() % 3), 3);
                    fillBox(graphics, 0, 0, 144, 176, 110);
                    graphics.setColor(16777215);
                    graphics.drawString(textLines[0], 28, 165, 36);
                    graphics.drawString(textLines[1], 28, 180, 36);
                    break;
                case 5:
                    graphics.drawImage(messageImage, 88, 90, 3);
                    graphics.drawImage(captainBody, 30, 118, 3);
                    graphics.drawImage(captainHead, 42, 114 + Math.abs(random.nextInt() % 3), 3);
                    fillBox(graphics, 0, 0, 144, 176, 110);
                    graphics.setColor(16777215);
                    graphics.drawString(textLines[2], 28, 165, 36);
                    graphics.setColor(16711680);
                    graphics.drawString(textLines[3], 28, 180, 36);
                    break;
                case 6:
                    {
                        delay = 100;
                        // Same reset as the end of playEscapeOne, except the score penalty is
                        // taken before the life.
                        for (byte slot = 0; slot < 10; slot++) {
                            slotStates[slot] = 0;
                            slotPositions[slot][0] = 0;
                            slotPositions[slot][1] = 0;
                            textLines[slot] = null;
                            textLines[slot + 10] = null;
                        }
                        eventPending = false;
                        alive = true;
                        extraTurns = 0;
                        int newScore;
                        if (score > 300) {
                            score = newScore = score - 300;
                        } else {
                            newScore = 0;
                        }
                        score = newScore;
                        lives--;
                        bonusActive = false;
                        bonusShown = false;
                        if (lives < 0) {
                            messageImage = null;
                            captainBody = null;
                            captainHead = null;
                            captainExtra = null;
                            frame = 0;
                            state = 44;
                            break;
                        }
                        labelImage = loadImage("/img4/txtNext.png");
                        bestScore = score > bestScore ? score : bestScore;
                        stage++;
                        saveProgress(false);
                        break;
                    }
                case 7:
                    graphics.drawImage(labelImage, 2, 144, 36);
                    break;
                default:
                    break;
            }
        } else if (frame == 10) {
            messageImage = null;
            captainBody = null;
            captainHead = null;
            captainExtra = null;
            labelImage = null;
            System.gc();
            frame = 0;
            state = 1;
        }
    }

    public void rotateDirection() {
        arrowImage = loadImage("/img3/turnArr.png");
        // Step the direction one position around the compass
        switch (direction) {
            // Directions are cell offsets on a board read as row * 11 + column: ±1 moves a column,
            // ±11 a row, and ±10 and ±12 are the diagonals. The cycle -12, -11, -10, 1, 12, 11,
            // 10, -1 visits all eight neighbours in turn. Any other value, such as 0, is left
            // unchanged.
            case -12:
                direction = -11;
                break;
            case -11:
                direction = -10;
                break;
            case -10:
                direction = 1;
                break;
            case -1:
                direction = -12;
                break;
            case 1:
                direction = 12;
                break;
            case 10:
                direction = -1;
                break;
            case 11:
                direction = 10;
                break;
            case 12:
                direction = 11;
                break;
            default:
                break;
        }
        drawBackground();
        graphics.drawImage(arrowImage, arrowX, arrowY, 3);
        drawBoard();
        arrowImage = null;
        needsRepaint = true;
        state = 2;
    }

    public void showStageTitle() {
        // frame is raised before the switch. Step 1 draws the title, 2 requests sound 10, 3 only
        // waits, and 4 resets frame and hands over to play (state 2).
        switch (++frame) {
            case 1:
                if (stageTitleImage == null) {
                    stageTitleImage = loadImage("/img3/txtStage.png");
                }
                // Tens digit, then units digit: stage 7 shows "07" and stage 23 shows "23".
                textLine1 = new StringBuffer().append("").append(stage / 10).append("").append(stage % 10).toString();
                drawBackground();
                if (stageTitleImage != null) {
                    graphics.drawImage(stageTitleImage, 88, 95, 3);
                }
                // 0xFFFF00, yellow.
                graphics.setColor(16776960);
                graphics.drawString(textLine1, 68, 100, 36);
                break;
            case 2:
                if (soundEnabled == 1) {
                    soundRequest = 10;
                }
                break;
            case 4:
                textLine1 = null;
                frame = 0;
                state = 2;
                break;
            default:
                break;
        }
        delay = 50;
    }

    public void showGameOver() {
        delay = 700;
        byte next;
        // frame counts 1 to 4 and then holds at 4, which keeps the menu up. A value above 4 is
        // kept as it is, so case 5 runs only once frame is 5, and quitting moves it to 6 itself.
        if (frame < 4) {
            frame = next = (byte) (frame + 1);
        } else {
            next = frame;
        }
        frame = next;
        switch (next) {
            case 1:
                if (soundEnabled == 1) {
                    soundRequest = 4;
                }
                messageImage = loadImage("/img3/txtGameOver.png");
                gameOverImage = loadImage("/img3/gameOver.png");
                playSound(1);
                fillBox(graphics, 0, 0, 0, 176, 220);
                graphics.drawImage(messageImage, 88, 50, 3);
                graphics.drawImage(gameOverImage, 88, 130, 3);
                break;
            case 2:
                needsRepaint = true;
                menuChoice = 0;
                showPanel(9);
                showPanel(13);
                loadText("gameover");
                break;
            case 3:
                for (int i = 0; i < 50; i++) {}
                break;
            case 4:
                // The menu is drawn once, then again only when needsRepaint is set.
                if (needsRepaint) {
                    drawFrame(graphics, 0, 7, 84, 66);
                    graphics.setColor(16777215);
                    int offset = 20;
                    graphics.drawString(textLines[0], 43, 75 + offset, 20);
                    graphics.drawString(textLines[1], 43, 90 + offset, 20);
                    graphics.drawString(textLines[2], 43, 105 + offset, 20);
                    // Anchor 24 is TOP|RIGHT, so the arrow ends at x 85. The label (anchor 20,
                    // TOP|LEFT) starts at 98.
                    graphics.drawImage(menuChoice == 0 ? arrowImage : altArrowImage, 85, 150, 24);
                    graphics.drawImage(menuChoice == 0 ? labelImage : altLabelImage, 98, 150, 20);
                    needsRepaint = false;
                }
                break;
            case 5:
                hidePanel(9);
                bonusActive = false;
                bonusShown = false;
                alive = true;
                if (menuChoice == 0) {
                    // Continue: lose 300 points, refill items and restart the current block of five stages
                    messageImage = null;
                    gameOverImage = null;
                    hidePanel(12);
                    int newScore;
                    if (score > 300) {
                        score = newScore = score - 300;
                    } else {
                        newScore = 0;
                    }
                    score = newScore;
                    // Each of the six item counts is set to 1, not added to.
                    for (byte item = 0; item < 6; item++) {
                        items[item] = 1;
                    }
                    // Integer division rounds back to the block's first stage: 17 becomes 16, 23
                    // becomes 21 and 5 becomes 1.
                    stage = (byte) ((stage - 1) / 5 * 5 + 1);
                    lives = 2;
                    frame = 0;
                    state = 1;
                    break;
                }
                fillBox(graphics, 0, 0, 0, 176, 220);
                graphics.drawImage(messageImage, 88, 50, 3);
                graphics.drawImage(gameOverImage, 88, 130, 3);
                frame = 6;
                break;
            case 6:
                messageImage = null;
                gameOverImage = null;
                arrowImage = null;
                labelImage = null;
                altArrowImage = null;
                altLabelImage = null;
                frame = 0;
                menuChoice = 0;
                // Quitting saves with true; the escape sequences save with false.
                saveProgress(true);
                loadMenuImages();
                needsRepaint = true;
                fullRedraw = true;
                if (soundEnabled == 1 && backgroundImage != null) {
                    playBackgroundMusic();
                }
                openMainMenu();
                menuState = 1;
                break;
            default:
                break;
        }
    }
}
