import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏主画面类：处理各阶段的画面渲染
class BattleCanvas extends FullCanvas implements Runnable {

    private byte auxState;
    byte lives;
    byte level;
    byte bonusMode;
    private byte menuChoice;
    private byte battleMode;
    private byte nextState;
    private byte playerState;
    /**
     * Step counter shared by every sequence in this class. A finished sequence sets it back to 0,
     * so the next one starts at step 1.
     */
    private byte animStep2;
    byte[] ammoStock;

    private boolean needsRedraw;
    private boolean dialogPending;
    private boolean cleared;
    private boolean paused;
    private boolean allSunk;
    private boolean finished;
    private boolean isLoaded;
    private boolean counterAttack;
    private boolean attackReady;
    private boolean gameOver;

    int score;
    private int frameDelay;

    private Graphics graphics;
    private Graphics buffer;

    private Image background;
    private Image posterImage;
    private Image collisionMask;
    private Image hitFrameB;
    private Image downFrameB;
    private Image imgHud;
    private Image enemy1Down;
    private Image blueP10Sprite;
    private Image enemy3LeftDown;
    private Image enemy4LeftDown;
    private Image enemy5LeftDown;
    private Image enemy6LeftDown;
    private Image enemy7RightLeftDown;
    private Image enemy7Up;
    private Image imgEffect;
    private Image imgPanel;
    private Image imgFire;
    private Image imgMenuIcon;
    private Image bigPlayer1;
    private Image captainB;
    private Image captainH;
    private Image dustMarker;
    private Image imgHill;
    private Image image7;
    private Image image8;
    private Image buttonYesOn;
    private Image buttonNoOn;
    private Image buttonYesOff;
    private Image imgOverlay;
    private Image shotTarget;
    private Image imgFailText;
    private Image itemBoxImage;
    private Image hudImage2;
    private Image bannerImage;
    private Image explosionImage;
    private Image imgBlank;
    private Image imgBowl;
    private Image bigHoll1;
    private Image bigHoll2;
    private Image imgSlot1;
    private Image bgImgB;
    private Image bigPlanetImage;
    private Image counselorImage;
    private Image chookTextImage;
    private Image ginsengImage;
    private Image colorPaperImage;

    private String titleText;
    private String line2;
    private String hintText;
    private String[] dialogLines;
    Image stageTextImage;
    int pendingIndex;
    int pendingSound;

    /**
     * Stage title card at 50 ms per step. Step 1 draws it, steps 2 and 3 hold it, and step 4
     * resets the counter and hands over to state 2.
     */
    public void stageTitleStep() {
        switch (++animStep2) {
            case 1:

                if (stageTextImage == null) {
                    stageTextImage = loadImage("/img3/txtStage.png");
                }
                // Two-digit level number: level 7 gives "07" and level 23 gives "23".
                titleText = new StringBuffer().append("").append(((int) (level / 10))).append("").append((level % 10)).toString();

                drawFrame();
                if (stageTextImage != null) {
                    graphics.drawImage(stageTextImage, 120, 145, Graphics.HCENTER | Graphics.VCENTER);
                }
                graphics.setColor(0xffff00);
                graphics.drawString(titleText, 100, 150, Graphics.LEFT | Graphics.BOTTOM);
                break;
            case 2:
                if (bonusMode == 1) {
                }
                break;
            case 4:
                titleText = null;
                animStep2 = 0;
                nextState = 2;
                break;
        }
        frameDelay = 50;
    }

    public void gameOverStep() { // 游戏结束序列：显示画面与是否继续的选择
        // 700 ms per step for the whole sequence.
        frameDelay = 700;
        byte step;
        if (animStep2 < 4) {
            // The counter climbs to 4 and then holds there, so step 4 repeats on every call. Steps
            // 5 and 6 run only after animStep2 is set to 5 outside this method. Step 5's own jump
            // to 6 is kept by the same hold, so step 6 follows on the next call.
            animStep2 = step = (byte) (animStep2 + 1);
        } else {
            step = animStep2;
        }
        animStep2 = step;
        switch (step) {
            case 1:
                if (bonusMode == 1) {
                    pendingSound = 4;
                }
                imgFailText = loadImage("/img3/txtGameOver.png");
                posterImage = loadImage("/img3/gameOver.png");
                loadCharImages(1);
                fillColorRect(graphics, 0, 0, 0, 240, 320);
                graphics.drawImage(imgFailText, 120, 100, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(posterImage, 120, 180, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 2:
                dialogPending = true;
                menuChoice = 0;
                loadStageImages(9);
                loadStageImages(13);
                loadScript("gameover");
                break;
            case 3:
                int wait = 0;
                while (wait < 100) {
                    wait++;
                }
                break;
            case 4:
                // Step 4 repeats while the counter is held, so dialogPending limits the dialog
                // drawing to the first pass. dialogLines needs at least three entries.
                if (dialogPending) {
                    drawWindow(graphics, 0, 7, 116, 116);
                    graphics.setColor(0xffffff);
                    int textY = 15;
                    graphics.drawString(dialogLines[0], 75, 125 + textY, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(dialogLines[1], 75, 140 + textY, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(dialogLines[2], 75, 155 + textY, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(menuChoice == 0 ? buttonYesOn : buttonYesOff, 117, 200, Graphics.TOP | Graphics.RIGHT);
                    graphics.drawImage(menuChoice == 0 ? buttonNoOn : imgOverlay, 130, 200, Graphics.TOP | Graphics.LEFT);
                    dialogPending = false;
                }
                break;
            case 5:
                releaseImages2(9);
                counterAttack = false;
                attackReady = false;
                cleared = true;
                if (menuChoice == 0) {
                    imgFailText = null;
                    posterImage = null;
                    releaseImages2(12);
                    int newScore;
                    // Continuing costs 300 points, floored at zero: 1250 becomes 950 and 200
                    // becomes 0.
                    if (score > 300) {
                        newScore = score - 300;
                        score = newScore;
                    } else {
                        newScore = 0;
                        score = newScore;
                    }
                    score = newScore;
                    byte slot = 0;
                    // Refills all six ammo slots to 1, so ammoStock must hold at least six
                    // entries.
                    while (slot < 6) {
                        ammoStock[slot] = 1;
                        slot++;
                    }
                    // Rewinds to the first level of its block of five. Level 13 gives (12 / 5) * 5
                    // + 1 = 11, level 5 gives 1, and level 6 stays 6.
                    level = (byte) ((level - 1) / 5 * 5 + 1);
                    lives = 2;
                    animStep2 = 0;
                    nextState = 1;
                    break;
                }
                fillColorRect(graphics, 0, 0, 0, 240, 320);
                graphics.drawImage(imgFailText, 120, 100, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(posterImage, 120, 180, Graphics.HCENTER | Graphics.VCENTER);
                // The counter is held at 4 or above, so this value survives the next call and step
                // 6 runs.
                animStep2 = 6;
                break;
            case 6:
                imgFailText = null;
                posterImage = null;
                buttonYesOn = null;
                buttonNoOn = null;
                buttonYesOff = null;
                imgOverlay = null;
                animStep2 = 0;
                menuChoice = 0;

                // The game-over images are dropped before the menu is shown. Music restarts only
                // for bonusMode 1 with collisionMask loaded.
                setLoopRunning(true);
                showMenu();
                dialogPending = true;
                needsRedraw = true;
                if (bonusMode == 1) {
                    if (collisionMask != null) startMusic();
                }
                drawMenuButtons();
                battleMode = 1;
                break;
        }
    }

    public void endingStep() {
        switch (++animStep2) {
            case 1:
                // Stays at 1000 ms per step until step 12 sets it to 100.
                frameDelay = 1000;
                if (bonusMode == 1) {
                    pendingSound = 8;
                }
                fillColorRect(graphics, 0, 0, 0, 240, 320);
                graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                graphics.setColor(0xffffff);
                loadScript("ending");
                short s = 0;
                while (s < 4) {
                    // Lines are 20 px apart, with their bottoms at y 120, 140, 160 and 180.
                    graphics.drawString(dialogLines[(byte) (s + 0)], 120, 120 + s * 20, Graphics.HCENTER | Graphics.BOTTOM);
                    s++;
                }
                break;
            case 2:
                graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                graphics.setColor(0xffffff);
                short s2 = 0;
                while (s2 < 4) {
                    graphics.drawString(dialogLines[(byte) (4 + s2)], 120, 120 + s2 * 20, Graphics.HCENTER | Graphics.BOTTOM);
                    s2++;
                }
                break;
            case 3:
            case 4:
                buffer.drawImage(bigPlanetImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 5:
                graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                // collisionMask, hitFrameB, downFrameB, imgSlot1 and bgImgB are loaded in
                // ceoDialogStep step 27.
                graphics.drawImage(collisionMask, 90, 140, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 6:
                graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(hitFrameB, 120, 150, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 7:
                graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(downFrameB, 140, 155, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 8:
                graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(imgSlot1, 140, 155, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 9:
                graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(bgImgB, 140, 155, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 10:
                graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 11:
                imgSlot1 = null;
                bgImgB = null;
                buttonYesOn = null;
                buttonNoOn = null;
                buttonYesOff = null;
                imgOverlay = null;
                titleText = null;
                line2 = null;
                // References are dropped first, so collection can reclaim them before the menu is
                // rebuilt.
                System.gc();
                break;
            case 12:
                animStep2 = 0;

                setLoopRunning(true);

                // The level is left at 46 on leaving the ending.
                level = 46;
                showMenu();
                cleared = true;
                dialogPending = true;
                needsRedraw = true;
                // Music restarts only in bonusMode 1, and only once collisionMask is loaded.
                if (bonusMode == 1) {
                    if (collisionMask != null) startMusic();
                }



                drawMenuButtons();
                battleMode = 1;
                frameDelay = 100;
                break;
        }
    }

    /**
     * Map reveal for pieces 1 to 5. Step 2 lays down the earlier pieces, steps 3, 5 and 7 draw
     * piece mapIndex, and step 7 releases it. Steps past 7 draw nothing.
     */
    public void mapSelectStep(int mapIndex) {
        int originX = 17;
        int originY = 37;
        switch (++animStep2) {
            case 1:
                fillColorRect(graphics, 0, 0, 0, 240, 320);
                showStageBanner(mapIndex);
                // The title and wall map are drawn once into buffer and dropped right away; later
                // steps draw the pieces over them.
                buttonYesOn = loadImage("/img4/txtMapCombine.png");
                buttonNoOn = loadImage("/img4/backWallMap.png");

                buffer.drawImage(buttonYesOn, 120, 18, Graphics.HCENTER | Graphics.VCENTER);
                buffer.drawImage(buttonNoOn, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                buttonYesOn = null;
                buttonNoOn = null;
                break;

            case 2:
                // Loads pieces 1 to mapIndex but draws only the pieces before mapIndex, and
                // releases those right after. The current piece stays loaded for steps 3 to 7.
                // With mapIndex 1, nothing is drawn here.
                switch (mapIndex) {
                    case 1:
                        if (hudImage2 == null) {
                            hudImage2 = loadImage("/img4/map1.png");
                        }
                        break;
                    case 2:
                        if (hudImage2 == null) {
                            hudImage2 = loadImage("/img4/map1.png");
                        }
                        if (bannerImage == null) {
                            bannerImage = loadImage("/img4/map2.png");
                        }
                        buffer.drawImage(hudImage2, 49, 94, Graphics.TOP | Graphics.LEFT);
                        hudImage2 = null;
                        break;
                    case 3:
                        if (hudImage2 == null) {
                            hudImage2 = loadImage("/img4/map1.png");
                        }
                        if (bannerImage == null) {
                            bannerImage = loadImage("/img4/map2.png");
                        }
                        if (explosionImage == null) {
                            explosionImage = loadImage("/img4/map3.png");
                        }
                        buffer.drawImage(hudImage2, 49, 94, Graphics.TOP | Graphics.LEFT);
                        buffer.drawImage(bannerImage, 109, 94, 0);
                        hudImage2 = null;
                        bannerImage = null;
                        break;
                    case 4:
                        if (hudImage2 == null) {
                            hudImage2 = loadImage("/img4/map1.png");
                        }
                        if (bannerImage == null) {
                            bannerImage = loadImage("/img4/map2.png");
                        }
                        if (explosionImage == null) {
                            explosionImage = loadImage("/img4/map3.png");
                        }
                        if (imgBlank == null) {
                            imgBlank = loadImage("/img4/map4.png");
                        }
                        buffer.drawImage(hudImage2, 49, 94, Graphics.TOP | Graphics.LEFT);
                        buffer.drawImage(bannerImage, 109, 94, 0);
                        buffer.drawImage(explosionImage, 51, 162, 0);
                        hudImage2 = null;
                        bannerImage = null;
                        explosionImage = null;
                        break;
                    case 5:
                        if (hudImage2 == null) {
                            hudImage2 = loadImage("/img4/map1.png");
                        }
                        if (bannerImage == null) {
                            bannerImage = loadImage("/img4/map2.png");
                        }
                        if (explosionImage == null) {
                            explosionImage = loadImage("/img4/map3.png");
                        }
                        if (imgBlank == null) {
                            imgBlank = loadImage("/img4/map4.png");
                        }
                        if (imgBowl == null) {
                            imgBowl = loadImage("/img4/map5.png");
                        }
                        buffer.drawImage(hudImage2, 49, 94, Graphics.TOP | Graphics.LEFT);
                        buffer.drawImage(bannerImage, 109, 94, 0);
                        buffer.drawImage(explosionImage, 51, 162, 0);
                        buffer.drawImage(imgBlank, 112, 161, 0);
                        hudImage2 = null;
                        bannerImage = null;
                        explosionImage = null;
                        imgBlank = null;
                        break;
                }
                graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                break;

            // Queues sound 7 once, then falls through so step 3 draws the same as step 5.
            case 3:
                if (bonusMode == 1) {
                    pendingSound = 7;
                }
                // 继续执行下一分支
            case 5:
                graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                switch (mapIndex) {
                    case 1:
                        buffer.drawImage(hudImage2, 49, 94, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2:
                        buffer.drawImage(bannerImage, 109, 94, 0);
                        break;
                    case 3:
                        buffer.drawImage(explosionImage, 51, 162, 0);
                        break;
                    case 4:
                        buffer.drawImage(imgBlank, 112, 161, 0);
                        break;
                    case 5:
                        buffer.drawImage(imgBowl, 91, 120, 0);
                        break;
                }
                break;
            case 4:
            case 6:
                graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 7:
                graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                // The final piece stays on buffer and its image is released. Piece 1 also swaps in
                // the shotTarget3 and missile3 images, nulling the old references before the new
                // loads so both sets are not held at once.
                switch (mapIndex) {
                    case 1:
                        buffer.drawImage(hudImage2, 49, 94, Graphics.TOP | Graphics.LEFT);
                        hudImage2 = null;
                        shotTarget = null;
                        dustMarker = null;
                        imgHill = null;
                        shotTarget = loadImage("/img1/shotTarget3.png");
                        dustMarker = loadImage("/img4/missile3_u.png");
                        imgHill = loadImage("/img4/missile3_d.png");
                        break;
                    case 2:
                        buffer.drawImage(bannerImage, 109, 94, 0);
                        bannerImage = null;
                        break;
                    case 3:
                        buffer.drawImage(explosionImage, 51, 162, 0);
                        explosionImage = null;
                        break;
                    case 4:
                        buffer.drawImage(imgBlank, 112, 161, 0);
                        imgBlank = null;
                        break;
                    case 5:
                        buffer.drawImage(imgBowl, 91, 120, 0);
                        imgBowl = null;
                        break;
                }
                break;

        }
    }

    /**
     * Clears both the screen and buffer, draws the deck into buffer, then drops the deck image.
     * The captain images are cached across calls. When nextState is 34, the screen copy and
     * captains are skipped.
     */
    public void drawShipDeck() {
        fillColorRect(graphics, 0, 0, 0, 240, 320);
        fillColorRect(buffer, 0, 0, 0, 240, 320);
        imgFailText = loadImage("/img4/shipDeck.png");
        if (captainB == null) {
            captainB = loadImage("/img4/captainB.png");
        }
        if (captainH == null) {
            captainH = loadImage("/img4/captainH.png");
        }
        buffer.drawImage(imgFailText, 120, 90, Graphics.HCENTER | Graphics.VCENTER);
        imgFailText = null;
        if (bonusMode == 1) {
            pendingSound = 1;
        }
        if (nextState != 34) {
            graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(captainB, 40, 168, Graphics.HCENTER | Graphics.VCENTER);
            graphics.drawImage(captainH, 22, 166, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Fixed sequence over three scripts. "talkingceo51_1" needs 10 lines, "talkingceo51_2" needs 8
     * and "talkingceo51_3" needs 18. Step 26 has no case and acts as a pause. Step 27 loads the
     * images that endingStep draws.
     */
    public void ceoDialogStep() {
        int sy;
        int sx;
        switch (++animStep2) {
            case 1:
                drawShipDeck();
                loadScript("talkingceo51_1");
                loadCharImages(7);
                break;
            case 2:
                titleText = dialogLines[0];
                line2 = dialogLines[1];
                if (bigPlayer1 == null) {
                    bigPlayer1 = loadImage("/img4/bigPlayer_1.png");
                }
                // Loads all five map pieces now, so steps 7 and 8 can draw them without loading.
                hudImage2 = loadImage("/img4/map1.png");
                bannerImage = loadImage("/img4/map2.png");
                explosionImage = loadImage("/img4/map3.png");
                imgBlank = loadImage("/img4/map4.png");
                imgBowl = loadImage("/img4/map5.png");
                drawScene(5);
                drawScene(7);
                break;
            case 3:
                titleText = dialogLines[2];
                line2 = dialogLines[3];
                drawScene(6);
                drawScene(7);
                break;
            case 4:
                titleText = dialogLines[4];
                line2 = dialogLines[5];
                drawScene(7);
                break;
            case 5:
                titleText = dialogLines[6];
                line2 = dialogLines[7];
                drawScene(7);
                break;
            case 6:
                titleText = dialogLines[8];
                line2 = dialogLines[9];
                fillColorRect(graphics, 0, 0, 0, 240, 320);
                showStageBanner(1);
                graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 7:
                sx = 17;
                sy = 37;
                fillColorRect(graphics, 0, 0, 0, 240, 320);
                graphics.setColor(0xffffff);
                graphics.drawString("读取中..", 120, 300, Graphics.TOP | Graphics.HCENTER);
                // One piece per corner, anchored 17 px in from the left or right edge and 37 px
                // from the top or bottom. For example, piece 2's right edge sits at x 223 and
                // piece 3's bottom at y 283. The screen copy runs after each piece.
                for (byte quad = 0; quad < 4; quad++) {
                    switch (quad) {
                        case 0:
                            buffer.drawImage(hudImage2, sx, sy + 1, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 1:
                            buffer.drawImage(bannerImage, 240 - sx, sy + 1, Graphics.TOP | Graphics.RIGHT);
                            break;
                        case 2:
                            buffer.drawImage(explosionImage, sx + 1, 320 - sy, Graphics.BOTTOM | Graphics.LEFT);
                            break;
                        case 3:
                            buffer.drawImage(imgBlank, 240 - sx, 320 - sy, Graphics.BOTTOM | Graphics.RIGHT);
                            break;
                    }
                    graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case 8:
                buffer.drawImage(imgBowl, 60, 63, 0);
                graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                loadScript("talkingceo51_2");
                break;
            case 9:
                fillColorRect(graphics, 0, 0, 0, 240, 320);
                graphics.setColor(0xffffff);
                graphics.drawString("读取中..", 120, 300, Graphics.TOP | Graphics.HCENTER);
                // The map pieces are dropped before the next four images load. A failed load ends
                // the block and leaves the later fields unchanged.
                try {
                    hudImage2 = null;
                    bannerImage = null;
                    explosionImage = null;
                    imgBlank = null;
                    imgBowl = null;
                    counselorImage = loadImage("/img4/counseler.png");
                    chookTextImage = loadImage("/img3/txtChook.png");
                    ginsengImage = loadImage("/img3/ginseng.png");
                    colorPaperImage = loadImage("/img3/colorPaper.png");

                } catch (Exception e) {
                }
                break;
            case 10:
                fillColorRect(graphics, 0, 0, 0, 240, 320);
                buffer.drawImage(chookTextImage, 120, 49, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 11:
                buffer.drawImage(colorPaperImage, 120, 40, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 12:
                buffer.drawImage(ginsengImage, 120, 83, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 13:
                titleText = dialogLines[0];
                line2 = dialogLines[1];
                graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                drawScene(5);
                drawScene(7);
                break;
            case 14:
                titleText = dialogLines[2];
                line2 = dialogLines[3];
                graphics.drawImage(counselorImage, 40, 168, Graphics.HCENTER | Graphics.VCENTER);
                drawScene(7);
                break;
            case 15:
                titleText = dialogLines[4];
                line2 = dialogLines[5];
                drawScene(7);
                break;
            case 16:
                titleText = dialogLines[6];
                line2 = dialogLines[7];
                drawScene(5);
                drawScene(7);
                break;
            case 17:
                loadScript("talkingceo51_3");
                titleText = dialogLines[0];
                line2 = dialogLines[1];
                graphics.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                drawScene(5);
                drawScene(7);
                break;
            case 18:
                titleText = dialogLines[2];
                line2 = dialogLines[3];
                drawScene(5);
                drawScene(7);
                break;
            case 19:
                titleText = dialogLines[4];
                line2 = dialogLines[5];
                drawScene(5);
                drawScene(7);
                break;
            case 20:
                titleText = dialogLines[6];
                line2 = dialogLines[7];
                drawScene(6);
                drawScene(7);
                break;
            case 21:
                titleText = dialogLines[8];
                line2 = dialogLines[9];
                drawScene(5);
                drawScene(7);
                break;
            case 22:
                titleText = dialogLines[10];
                line2 = dialogLines[11];
                drawScene(6);
                drawScene(7);
                break;
            case 23:
                titleText = dialogLines[12];
                line2 = dialogLines[13];
                drawScene(7);
                break;
            case 24:
                titleText = dialogLines[14];
                line2 = dialogLines[15];
                drawScene(7);
                break;
            case 25:
                titleText = dialogLines[16];
                line2 = dialogLines[17];
                drawScene(5);
                drawScene(7);
                break;
            case 27:
                // Releases the dialog images and loads the frames that endingStep steps 3 to 9
                // draw. A failed load silently skips the rest.
                try {
                    if (bonusMode == 1) {
                        if (collisionMask != null) startMusic();
                    }
                    hudImage2 = null;
                    bannerImage = null;
                    explosionImage = null;
                    imgBlank = null;
                    imgBowl = null;
                    chookTextImage = null;
                    colorPaperImage = null;
                    ginsengImage = null;
                    counselorImage = null;
                    // bigPlanetImage is reused if it is already loaded.
                    if (bigPlanetImage == null) {
                        bigPlanetImage = loadImage("/img1/bigPlanet.png");
                    }
                    collisionMask = loadImage("/img3/playerBack1.png");
                    hitFrameB = loadImage("/img3/playerBack2.png");
                    downFrameB = loadImage("/img3/playerBack3.png");
                    imgSlot1 = loadImage("/img1/star1.png");
                    bgImgB = loadImage("/img1/star2.png");
                } catch (Exception e) {
                }
                showStageBanner(1);
                break;
        }
    }

    public void talkingCeoStep() {
        switch (animStep2) {
            case 0:
                drawShipDeck();
                loadScript(new StringBuffer().append("talkingceo").append(((int) level)).toString());
                loadCharImages(7);
                if (level == 11 || level == 21 || level == 41) {
                    drawScene(6);
                } else if (level == 31) {
                    loadCharImages(0);
                    drawScene(5);
                }
                titleText = dialogLines[0];
                line2 = dialogLines[1];
                break;
            case 1:
                titleText = dialogLines[2];
                line2 = dialogLines[3];
                if (level == 11) {
                    drawScene(6);
                } else if (level == 21) {
                    drawEnemyPortrait();
                } else if (level == 31) {
                    drawScene(6);
                }
                break;
            case 2:
                titleText = dialogLines[4];
                line2 = dialogLines[5];
                if (level == 11) {
                    loadCharImages(0);
                    drawScene(5);
                    drawEnemyPortrait();
                } else if (level == 31) {
                    drawScene(5);
                } else if (level == 21) {
                    drawScene(6);
                    drawEnemyPortrait();
                }
                break;
            case 3:
                titleText = dialogLines[6];
                line2 = dialogLines[7];
                if (level == 11) {
                    drawScene(6);
                    drawEnemyPortrait();
                } else if (level == 31) {
                    drawScene(6);
                } else {
                    drawEnemyPortrait();
                }
                break;
            case 4:
                titleText = dialogLines[8];
                line2 = dialogLines[9];
                if (level == 11) {
                    drawScene(6);
                } else if (level == 31) {
                    drawScene(6);
                }
                drawEnemyPortrait();
                break;
            case 5:
                titleText = dialogLines[10];
                line2 = dialogLines[11];
                if (level == 11) {
                    drawScene(6);
                }
                drawEnemyPortrait();
                break;
            case 6:
                titleText = dialogLines[12];
                line2 = dialogLines[13];
                if (level == 11) {
                    drawScene(6);
                }
                drawEnemyPortrait();
                break;
            case 7:
                titleText = dialogLines[14];
                line2 = dialogLines[15];
                if (level == 11) {
                    drawScene(6);
                } else if (level == 21) {
                    loadCharImages(0);
                    drawScene(5);
                } else if (level == 31) {
                    // Jumping to 10 ends the level 31 talk. drawEnemyPortrait below sees 10, the
                    // increment makes it 11, and later calls match no case and only redraw scene
                    // 7.
                    animStep2 = 10;
                }
                drawEnemyPortrait();
                break;
            case 8:
                titleText = dialogLines[16];
                line2 = dialogLines[17];
                if (level == 11 || level == 21) {
                    drawScene(6);
                    if (level == 21) {
                        // Same early exit for level 21 after step 8. drawEnemyPortrait then sees
                        // step 10 and falls to its last branch, which shows enemy3LeftDown.
                        animStep2 = 10;
                    }
                }
                drawEnemyPortrait();
                break;
            case 9:
                titleText = dialogLines[18];
                line2 = dialogLines[19];
                if (level == 11) {
                    drawScene(6);
                } else if (level == 41) {
                    loadCharImages(0);
                    drawScene(5);
                }
                drawEnemyPortrait();
                break;

        }
        drawScene(7);
        // drawEnemyPortrait is called before this increment, so it sees the same step number as
        // the switch above.
        animStep2++;
    }

    // 每关焦点 NPC 敌人 Chat Head
    public void drawEnemyPortrait() {
        // Reads the talk step from animStep2, which talkingCeoStep has not yet incremented. Levels
        // not listed here keep the previous hintText, and that text is still drawn at the end.
        if (level == 11) {
            if (animStep2 == 2) {
                hintText = "";
                try {
                    // Level 11 loads the upgrade icon at step 2 without drawing it; steps 3 to 6
                    // show it.
                    buttonYesOff = loadImage("/img3/cannonUp.png");
                    itemBoxImage = loadImage("/img4/upGradeBox.png");
                } catch (Exception e) {
                }
            } else if (animStep2 == 3 || animStep2 == 4 || animStep2 == 5 || animStep2 == 6) {
                graphics.drawImage(itemBoxImage, 150, 150, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(buttonYesOff, 149, 150, Graphics.HCENTER | Graphics.VCENTER);
            } else if (animStep2 == 7) {
                // Only step 7 clears the 60 px strip. Later steps draw the portrait over whatever
                // is already there.
                fillColorRect(graphics, 0, 0, 0, 240, 60);
                hintText = ":怒贼";
                graphics.setColor(0xffffff);
                graphics.drawImage(enemy7RightLeftDown, 70, 81, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                graphics.drawImage(enemy7RightLeftDown, 70, 81, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else if (level == 41) {
            fillColorRect(graphics, 0, 0, 0, 240, 60);
            graphics.setColor(0xffffff);
            // Even steps show enemy6LeftDown and odd steps show enemy4LeftDown.
            if (animStep2 % 2 == 0) {
                hintText = ":远程炮兵";
                graphics.drawImage(enemy6LeftDown, 70, 81, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                hintText = ":山贼王";
                graphics.drawImage(enemy4LeftDown, 70, 81, Graphics.HCENTER | Graphics.VCENTER);
            }
            // The supply box loads at step 6 and is shown through step 8.
            if (animStep2 >= 6 && animStep2 <= 8) {
                if (animStep2 == 6) {
                    try {
                        buttonYesOff = loadImage("/img4/supply.png");
                        itemBoxImage = loadImage("/img4/upGradeBox.png");
                    } catch (Exception e) {
                    }
                }
                graphics.drawImage(itemBoxImage, 150, 160, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(buttonYesOff, 150, 160, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else if (level == 31) {
            fillColorRect(graphics, 0, 0, 0, 240, 60);
            hintText = ":山贼军师";
            graphics.drawImage(enemy5LeftDown, 70, 81, Graphics.HCENTER | Graphics.VCENTER);
            // From step 6 on the supply box is shown as well; it loads only at step 6.
            if (animStep2 >= 6) {
                if (animStep2 == 6) {
                    try {
                        buttonYesOff = loadImage("/img4/supply.png");
                        itemBoxImage = loadImage("/img4/upGradeBox.png");
                    } catch (Exception e) {
                    }
                }
                graphics.drawImage(itemBoxImage, 150, 160, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(buttonYesOff, 150, 160, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else if (level == 21) {
            if (animStep2 == 1) {
                fillColorRect(graphics, 0, 0, 0, 240, 60);
                hintText = "";
                try {
                    // Step 1 loads the icon but shows only the box; steps 2 to 5 add the icon.
                    buttonYesOff = loadImage("/img3/turnArr.png");
                    itemBoxImage = loadImage("/img4/upGradeBox.png");
                } catch (Exception e) {
                }
                graphics.drawImage(itemBoxImage, 150, 160, Graphics.HCENTER | Graphics.VCENTER);
            } else if (animStep2 == 2 || animStep2 == 3 || animStep2 == 4 || animStep2 == 5) {
                graphics.drawImage(itemBoxImage, 150, 160, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(buttonYesOff, 150, 160, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                hintText = ":精锐炮兵";
                graphics.drawImage(enemy3LeftDown, 70, 81, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else if (level == 6) {
            fillColorRect(graphics, 0, 0, 0, 240, 60);
            graphics.setColor(0xffffff);
            hintText = ":山贼小头目";
            graphics.drawImage(blueP10Sprite, 70, 81, Graphics.HCENTER | Graphics.VCENTER);
        } else if (level == 26) {
            fillColorRect(graphics, 0, 0, 0, 240, 60);
            graphics.setColor(0xffffff);
            hintText = ":怒贼";
            graphics.drawImage(enemy7RightLeftDown, 70, 81, Graphics.HCENTER | Graphics.VCENTER);
        }
        graphics.setColor(0xffffff);
        // The name sits just right of the portrait at (70, 81), bottom-aligned at y 88.
        graphics.drawString(hintText, 80, 88, Graphics.LEFT | Graphics.BOTTOM);
    }
}
