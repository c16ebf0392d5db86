import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements Runnable {
    private Thread thread;
    final short gridSize;
    private short originX;
    private short originY;
    private short movesUsed;
    private byte moleBob;
    private byte introStep;
    private byte animFrame;
    private byte dialogState;
    byte mode;
    private byte menuCursor;
    private byte phase;
    private byte nextState;
    private byte gameMode;
    private byte menuIndex;
    private byte blinkCount;
    private byte cursorCell;
    private byte arrowDirection;
    private byte step;
    byte[] ammo;
    private boolean animating;
    // 界面需要渲染画面标识
    private boolean needsRedraw;
    private boolean autoScroll;
    private boolean paused;
    private boolean busy;
    private int delay2;
    private Graphics graphics;// 画布画笔
    private Graphics bufferGraphics;
    private Image helpTextImage;
    private Image configTextImage;
    private Image bar;
    private Image icon;
    private Image imgSpare4;
    private Image activeImage;
    private Image defaultImage;
    private Image imgPlayerAUp;
    private Image menuCursorRight;
    private Image imgPlayerARight;
    private Image imgPlayerALeftDown;
    private Image imgPlayerARightDown;
    private Image backgroundImage;
    private Image imgPlayerALeftUp;
    private Image hudPanelImage;
    private Image enemyRightImage;
    private Image enemyLeftImage;
    private Image imgEnemy5Up;
    private Image auxImageI;
    private Image hlRight;
    private Image arrowDownRight;
    private Image arrowLeftImage;
    private Image arrowDownImage;
    private Image arrowUpImage;
    private Image arrowDownLeftImage;
    private Image arrowUpLeftImage;
    private Image arrowUpRightImage;
    private Image arrowDownRightImage;
    private Image backgroundImage2;
    private Image captainBodyImage;
    private Image captainHeadImage;
    private Image imgMissile1Up;
    private Image imgMissile1Down;
    private Image captureStartImage;
    private Image attackEffect;
    private Image dustImage;
    private Image exitTextImage;
    private Image backButton;
    private Image effectImgF;
    private Image auxImageF;
    private Image backgroundImage4;
    private Image overlayImage;
    private Image bannerImage;
    private Image cachedTile;
    private Image hitMarkImg;
    private Image targetImage;
    private Image bonusImage;
    private Image itemBoxImage;
    private Image cachedImage;
    private Image hitEffect;
    private Image scoreItemImage;
    private Image[] helpImages;
    private Image floorImage;
    private Image blockImage;
    private Image bigHoleImage1;
    private Image auxImageG;
    private Image bigHoleImage3;
    private Image planetA;
    private Image planetB;
    private Image bigPlanet;
    private String textLine1;
    private String textLine2;
    private String caption;
    private String bonusText;
    private String[] textLines;
    private Random random;
    SaveStore loader;
    public seven midlet;// 小程序启动入口
    byte defaultState;
    Image aboutImage;
    int mapNumber;
    int frameCounter;
    int messageOffset;  //字符串起始位置
    boolean exitFlag;// true 时结束主循环
    boolean paused2;// 游戏暂停中

    // 按 menuCursor 逐步推进教程画面
    public void updateStage() {
        if (needsRedraw) {
            switch (menuCursor) {
                default:
                    break;
                case 0:
                    loadDataFile("tutor1");
                    loadStageImages(10);
                    textLine1 = textLines[0];
                    textLine2 = textLines[1];
                    drawScene(9);
                    break;

                case 1:
                    textLine1 = textLines[2];
                    textLine2 = textLines[3];
                    drawScene(9);
                    loadStageImages(11);
                    break;
                case 2:
                    movesUsed = 0;
                    textLine1 = textLines[4];
                    textLine2 = textLines[5];
                    drawScene(9);
                    autoScroll = true;
                    cursorCell = 38;
                    arrowDirection = -1;
                    activeImage = menuCursorRight;
                    break;

                case 3:
                    textLine1 = textLines[6];
                    autoScroll = true;
                    drawSceneWithNeighbors();
                    drawScene(10);
                    break;

                case 11:
                    loadDataFile("tutor3");
                    textLine1 = textLines[0];
                    textLine2 = textLines[1];
                    drawScene(9);
                    needsRedraw = false;
                    break;
                case 17:
                    textLine1 = textLines[8];
                    textLine2 = textLines[9];
                    drawScene(9);
                    needsRedraw = false;
                    break;
                case 4:
                    loadDataFile("tutor2");
                    textLine1 = textLines[0];
                    textLine2 = textLines[1];
                    drawScene(9);
                    needsRedraw = false;
                    break;
                case 24:
                    loadDataFile("tutor4");
                    textLine1 = textLines[0];
                    textLine2 = textLines[1];
                    drawScene(9);
                    needsRedraw = false;
                    break;

                case 31:
                case 32:
                case 33:
                    animateSlide();
                    // After the slide finishes, the cursor moves one cell in arrowDirection. For
                    // example, with arrowDirection 11, cell 60 becomes 71.
                    cursorCell += arrowDirection;
                    // Each slide state returns to its prompt state until three moves are done. It
                    // then resets movesUsed and moves on: 31 goes to 4 and 32 goes to 22. State 33
                    // instead hands over to state 26 through step, which becomes 8 after two moves
                    // and 7 otherwise.
                    if (menuCursor == 31) {
                        menuCursor = (byte) (movesUsed == 3 ? 4 : 3);
                        movesUsed = (short) (movesUsed == 3 ? 0 : movesUsed);
                    } else if (menuCursor == 32) {
                        menuCursor = (byte) (movesUsed == 3 ? 22 : 21);
                        movesUsed = (short) (movesUsed == 3 ? 0 : movesUsed);
                    } else {
                        if (movesUsed == 2) {
                            step = 8;
                            movesUsed = 0;
                        } else {
                            step = 7;
                        }
                        menuCursor = 26;
                    }
                    break;

                case 5:
                    movesUsed = 0;
                    textLine1 = textLines[2];
                    textLine2 = textLines[3];
                    drawScene(9);
                    arrowDirection = (byte)11;
                    autoScroll = true;
                    break;
                case 6:
                    textLine1 = textLines[4];
                    textLine2 = textLines[5];
                    drawScene(9);
                    needsRedraw = false;
                    break;

                case 7:
                    if (movesUsed < 3) {
                        drawSceneWithNeighbors();
                    } else {
                        movesUsed = 0;
                        menuCursor = 11;
                    }
                    break;

                case 8:
                    blinkCount = 0;
                    textLine1 = textLines[6];
                    textLine2 = textLines[7];
                    drawScene(9);
                    break;

                case 9:
                    textLine1 = textLines[8];
                    drawSceneWithNeighbors();
                    drawScene(10);
                    break;
                case 10:
                    // Eight pan frames, then the state releases auxImageF and moves on to state
                    // 11.
                    if (blinkCount < 8) {
                        animatePan();
                        blinkCount++;
                    } else {
                        blinkCount = 0;
                        this.auxImageF = null;
                        autoScroll = true;
                        menuCursor = 11;
                    }
                    break;

                case 12:
                    textLine1 = textLines[2];
                    textLine2 = textLines[3];
                    drawScene(9);
                    loadStageImages(12);
                    break;
                case 16:
                    // Ten frames, one per pass, indexed by movesUsed 0 to 9. Frame 0 raises a
                    // missile with offsets 10, 16, ..., 76, drawing it only while offset < 50,
                    // which is the first seven passes. Frame 1 drops two missiles 30 px either
                    // side of the origin. Frames 2 to 9 show the impact images.
                    if (movesUsed < 10) {
                        int offset;
                        switch (movesUsed) {
                            case 0:
                                for (offset = 10; offset <= 80; offset += 6) {
                                    drawSceneWithNeighbors();
                                    if (offset < 50) {
                                        // offset / 10 shifts x by 1 to 4 pixels as the missile
                                        // climbs.
                                        graphics.drawImage(this.imgMissile1Up, originX + offset / 10, originY - offset, 3);
                                    }
                                }
                                break;
                            case 1:
                                for (offset = 50; offset >= 10; offset -= 6) {
                                    drawSceneWithNeighbors();
                                    graphics.drawImage(this.imgMissile1Down, originX - 30 + offset / 10, originY - offset, 3);
                                    graphics.drawImage(this.imgMissile1Down, originX + 30 + offset / 10, originY - offset, 3);
                                }
                                break;
                            default:
                                drawSceneWithNeighbors();
                                if (movesUsed == 2) {
                                    graphics.drawImage(this.captureStartImage, originX - 30, originY, 3);
                                    graphics.drawImage(this.captureStartImage, originX + 30, originY, 3);
                                } else if (movesUsed == 3) {
                                    graphics.drawImage(this.attackEffect, originX - 30, originY, 3);
                                    graphics.drawImage(this.attackEffect, originX + 30, originY, 3);
                                } else if (movesUsed == 4) {
                                    graphics.drawImage(this.dustImage, originX - 30, originY, 3);
                                    graphics.drawImage(this.dustImage, originX + 30, originY, 3);
                                } else if (movesUsed == 5) {
                                    graphics.drawImage(this.dustImage, originX - 30, originY, 3);
                                    graphics.drawImage(this.dustImage, originX + 30, originY, 3);
                                } else if (movesUsed == 6 || movesUsed >= 8) {
                                    graphics.drawImage(this.hitMarkImg, originX - 30, originY, 3);
                                    graphics.drawImage(this.hitMarkImg, originX + 30, originY, 3);
                                }
                                break;
                        }

                        movesUsed++;
                    } else {
                        movesUsed = 0;
                        menuCursor = 17;
                    }
                    break;

                case 18:
                    textLine1 = textLines[10];
                    textLine2 = textLines[11];
                    drawScene(9);
                    needsRedraw = false;
                    break;
                case 19:
                    textLine1 = textLines[12];
                    textLine2 = textLines[13];
                    drawScene(9);
                    needsRedraw = false;
                    break;

                case 14:
                case 15:
                    textLine1 = menuCursor == 14 ? textLines[6] : textLines[7];
                    drawSceneWithNeighbors();
                    drawScene(10);
                    break;
                case 20:
                    textLine1 = textLines[14];
                    textLine2 = textLines[15];
                    activeImage = this.imgPlayerARight;
                    cursorCell = 7;
                    autoScroll = true;
                    animFrame = 0;
                    paused = false;
                    drawScene(9);
                    break;
                case 21:
                    textLine1 = textLines[16];
                    drawSceneWithNeighbors();
                    drawScene(10);
                    break;
                case 23:
                    drawSceneWithNeighbors();
                    menuCursor = 24;
                    break;
                case 27:
                    step = 0;
                    textLine1 = textLines[6];
                    textLine2 = textLines[7];
                    drawScene(9);
                    needsRedraw = false;
                    break;

                case 25:
                    textLine1 = textLines[2];
                    textLine2 = textLines[3];
                    drawScene(9);
                    cursorCell = 71;
                    autoScroll = true;
                    step = 0;
                    activeImage = menuCursorRight;
                    break;
                case 13:
                    textLine1 = textLines[4];
                    textLine2 = textLines[5];
                    cursorCell = 60;
                    autoScroll = true;
                    arrowDirection = (byte)11;
                    drawScene(9);
                    break;
                case 28:
                    textLine1 = textLines[8];
                    drawScene(10);
                    break;
                case 30:
                    releaseStageImages(11);
                    gameMode = 0;
                    menuCursor = 0;
                    // Music is stopped only when mode is 1, which the sound screen shows as on.
                    if (mode == 1 && activeImage != null) {
                        stopMusic();
                    }
                    drawTitleScreen();
                    break;

                case 22:
                    // Four animation frames, then the hole images are released before moving to
                    // state 23.
                    if (animFrame < 4) {
                        tickAnimation();
                    } else {
                        bigHoleImage1 = null;
                        auxImageG = null;
                        bigHoleImage3 = null;
                        paused = true;
                        animFrame = 0;
                        menuCursor = 23;
                    }
                    break;

                case 26:
                    // Steps 0 to 6 animate the move. Step 7 shows the prompt. Step 8 swaps the
                    // hole images for the item text once and moves to step 9. Step 9 draws the
                    // final prompt with the exit and next buttons and stops redrawing.
                    if (step < 7) {
                        paused = false;
                        this.animateStep();
                    } else if (step == 7) {
                        textLine1 = textLines[4];
                        drawSceneWithNeighbors();
                        drawScene(10);
                    } else if (step == 8) {
                        bigHoleImage1 = null;
                        auxImageG = null;
                        bigHoleImage3 = null;
                        bonusImage = null;
                        hitEffect = loadImage("/img3/txtItem.png");
                        drawSceneWithNeighbors();
                        paused = true;
                        step = 9;
                    } else if (step == 9) {
                        textLine1 = textLines[5];
                        drawSceneWithNeighbors();
                        // Anchor 36 is BOTTOM|LEFT and anchor 40 is BOTTOM|RIGHT, so the two
                        // buttons sit in the bottom corners of the 176 x 220 screen.
                        graphics.drawImage(exitTextImage, 2, 144, 36);
                        graphics.drawImage(backButton, 174, 144, 40);
                        drawScene(10);
                        needsRedraw = false;
                    }
                    break;
            }
            // After the switch, needsRedraw depends on the state the case left behind. The listed
            // states either set needsRedraw themselves or were just entered from a looping case
            // and must run on the next frame: 7 moves to 11 and 16 moves to 17 with the flag still
            // true. Every other state stays redrawn only if it is one of the animated states 3,
            // 21, 22, 26, 31 or 32.
            if (menuCursor != 4 && menuCursor != 7 && menuCursor != 10 && menuCursor != 11 && menuCursor != 16 && menuCursor != 17 && menuCursor != 23
                    && menuCursor != 24 && menuCursor != 27) {
                needsRedraw = menuCursor == 3 || menuCursor == 21 || menuCursor == 22 || menuCursor == 26 || menuCursor == 31 || menuCursor == 32;
            }

            System.gc();
        }
    }

    /**
     * Method takes care of loading the appropriate image from file, depending on the stage ID.
     **/
    public void loadStageImages(int stage) {
        // Any failed load ends the current case silently, and the images after it in that case
        // stay null. Cases that check for null first can be called again without reloading.
        try {
            switch (stage) {
                case 0:
                    if (this.icon == null) {
                        this.icon = loadImage("/img1/txtLoadGame.png");
                    }

                    if (this.helpTextImage == null) {
                        this.helpTextImage = loadImage("/img1/txtHelp.png");
                    }

                    if (this.configTextImage == null) {
                        this.configTextImage = loadImage("/img1/txtConfig.png");
                    }

                    if (this.imgSpare4 == null) {
                        this.imgSpare4 = loadImage("/img1/txtMain.png");
                    }
                    this.menuIndex = 0;
                    break;
                case 1:
                    this.menuCursor = 0;
                    break;

                case 2:
                    this.menuCursor = 0;
                    break;

                case 3:
                    this.menuCursor = 0;
                    break;
                case 5:
                    this.menuCursor = 0;
                    break;

                case 6:
                    this.exitTextImage = loadImage("/img4/txtClsExit.png");
                    this.backButton = loadImage("/img4/next.png");
                    this.effectImgF = loadImage("/img4/pre.png");
                    this.auxImageF = loadImage("/img4/itemScore1.png");
                    if (this.helpImages[0] == null) {
                        this.helpImages[0] = loadImage("/img4/itemMissile.png");
                        this.helpImages[1] = loadImage("/img4/itemIce1.png");
                        this.helpImages[2] = loadImage("/img4/itemPump1_1.png");
                        this.helpImages[3] = loadImage("/img4/itemPump2_1.png");
                        this.helpImages[4] = loadImage("/img4/itemTeleport.png");
                        this.helpImages[5] = loadImage("/img4/itemBomb1.png");
                    }

                    if (this.scoreItemImage == null) {
                        this.scoreItemImage = loadImage("/img4/itemScore1.png");
                    }
                    break;
                case 9:
                    this.planetA = null;
                    this.planetB = null;
                    break;

                case 10:
                    if (this.floorImage == null) {
                        this.floorImage = loadImage("/img1/holl1.png");
                    }

                    if (this.blockImage == null) {
                        this.blockImage = loadImage("/img1/holl2.png");
                    }
                    // The board is drawn only after the floor and block tiles above are loaded.
                    drawBoard(true);
                    if (this.captainBodyImage == null) {
                        this.captainBodyImage = loadImage("/img4/captainB.png");
                    }

                    if (this.captainHeadImage == null) {
                        this.captainHeadImage = loadImage("/img4/captainH.png");
                    }

                    // Here backButton and exitTextImage hold the exit and next captions, which
                    // reverses their roles in stage 6.
                    this.backButton = loadImage("/img4/txtClsExit.png");
                    this.exitTextImage = loadImage("/img4/txtNext.png");
                    break;

                case 11:
                    this.defaultImage = loadImage("/img2/playerA_d.png");
                    this.imgPlayerAUp = loadImage("/img2/playerA_u.png");
                    this.imgPlayerARight = loadImage("/img2/playerA_r.png");
                    this.imgPlayerALeftDown = loadImage("/img2/playerA_ld.png");
                    this.imgPlayerARightDown = loadImage("/img2/playerA_rd.png");
                    this.backgroundImage = loadImage("/img2/playerA_ru.png");
                    this.imgPlayerALeftUp = loadImage("/img2/playerA_lu.png");
                    // A blank 17 x 17 image used as the initial activeImage.
                    this.activeImage = Image.createImage(17, 17);
                    // 方向图片
                    this.arrowDownRight = loadImage("/img1/arrow_r.png");
                    this.arrowLeftImage = loadImage("/img1/arrow_l.png");
                    this.arrowDownImage = loadImage("/img1/arrow_d.png");
                    this.arrowUpImage = loadImage("/img1/arrow_u.png");
                    this.arrowDownLeftImage = loadImage("/img1/arrow_ld.png");
                    this.arrowUpLeftImage = loadImage("/img1/arrow_lu.png");
                    this.arrowUpRightImage = loadImage("/img1/arrow_ru.png");
                    this.arrowDownRightImage = loadImage("/img1/arrow_rd.png");
                    this.effectImgF = loadImage("/img3/turnArr.png");
                    break;
                case 12:
                    if (this.enemyRightImage == null) {
                        this.enemyRightImage = loadImage("/img2/enemy1_r.png");
                    }

                    if (this.enemyLeftImage == null) {
                        this.enemyLeftImage = loadImage("/img2/enemy1_l.png");
                    }

                    if (this.captureStartImage == null) {
                        this.captureStartImage = loadImage("/img1/flame1.png");
                    }

                    if (this.attackEffect == null) {
                        this.attackEffect = loadImage("/img1/flame2.png");
                    }

                    if (this.dustImage == null) {
                        this.dustImage = loadImage("/img1/dust3.png");
                    }

                    if (this.itemBoxImage == null) {
                        this.itemBoxImage = loadImage("/img4/itemBox.png");
                    }

                    if (this.targetImage == null) {
                        this.targetImage = loadImage("/img1/shotTarget.png");
                    }

                    if (this.imgMissile1Up == null) {
                        this.imgMissile1Up = loadImage("/img4/missile1_u.png");
                    }

                    if (this.imgMissile1Down == null) {
                        this.imgMissile1Down = loadImage("/img4/missile1_d.png");
                    }

                    if (this.hitMarkImg == null) {
                        this.hitMarkImg = loadImage("/img1/skeleton.png");
                    }
                    break;
                case 13:
                    this.exitTextImage = loadImage("/img3/txtYes2.png");
                    this.backButton = loadImage("/img3/txtNo1.png");
                    this.effectImgF = loadImage("/img3/txtYes1.png");
                    this.auxImageF = loadImage("/img3/txtNo2.png");
                    break;
            }
        } catch (Exception e) {
        }
    }

    public void releaseStageImages(int stage) {
        switch (stage) {
            case 0:
                this.overlayImage = null;
                this.bannerImage = null;
                this.cachedTile = null;
                this.icon = null;
                helpTextImage = null;
                configTextImage = null;
                imgSpare4 = null;
                break;
            case 1:
                this.overlayImage = null;
                this.bannerImage = null;
                this.cachedTile = null;
                break;

            case 2:
                this.backgroundImage2 = null;
                this.textLine1 = null;
                this.textLine2 = null;
                this.caption = null;
                this.bonusText = null;
                this.overlayImage = null;
                this.bannerImage = null;
                this.cachedTile = null;
                break;

            case 3:
            case 4:
                this.overlayImage = null;
                this.bannerImage = null;
                this.cachedTile = null;
                break;

            case 9:
                this.backgroundImage4 = null;
                this.bannerImage = null;
                this.cachedTile = null;
                break;
            case 10:
                this.helpImages[0] = null;
                this.helpImages[1] = null;
                this.helpImages[2] = null;
                this.helpImages[3] = null;
                this.helpImages[4] = null;
                this.helpImages[5] = null;
                this.scoreItemImage = null;
                this.exitTextImage = null;
                this.backButton = null;
                this.effectImgF = null;
                this.auxImageF = null;
                break;

            case 11:
                this.captainBodyImage = null;
                this.captainHeadImage = null;
                this.activeImage = null;
                this.defaultImage = null;
                this.imgPlayerAUp = null;
                this.imgPlayerARight = null;
                this.imgPlayerALeftDown = null;
                this.imgPlayerARightDown = null;
                this.backgroundImage = null;
                this.imgPlayerALeftUp = null;
                this.floorImage = null;
                this.blockImage = null;
                this.enemyRightImage = null;
                this.enemyLeftImage = null;
                this.arrowDownRight = null;
                this.arrowLeftImage = null;
                this.arrowDownImage = null;
                this.arrowUpImage = null;
                this.arrowDownLeftImage = null;
                this.arrowUpLeftImage = null;
                this.arrowUpRightImage = null;
                this.arrowDownRightImage = null;
                this.itemBoxImage = null;
                this.bonusImage = null;
                this.captureStartImage = null;
                this.attackEffect = null;
                this.dustImage = null;
                this.exitTextImage = null;
                this.backButton = null;
                this.effectImgF = null;
                this.auxImageF = null;
                this.hitMarkImg = null;
                this.targetImage = null;
                this.imgMissile1Up = null;
                this.imgMissile1Down = null;
                this.hitEffect = null;
                this.textLine1=null;
                this.textLine2=null;
                // nextInt() % 4 lies in -3 to 3, so abs plus 1 picks background 1 to 4.
                this.drawBackground(Math.abs(this.random.nextInt() % 4) + 1);
                if (this.bigPlanet == null) {
                    this.bigPlanet = this.loadImage("/img1/bigPlanet.png");
                }

                // bigPlanet is drawn into the buffer and then dropped, so only the buffered pixels
                // keep using memory.
                this.bufferGraphics.drawImage(this.bigPlanet, -5, 83, 3);
                this.drawWindow(this.bufferGraphics, 0, 1, 94, 63);
                this.bigPlanet = null;
                break;

            case 12:
                this.exitTextImage = null;
                this.backButton = null;
                this.effectImgF = null;
                this.auxImageF = null;
                break;
        }
        // Runs after the references are cleared so the released images can be reclaimed before the
        // next stage loads.
        System.gc();
    }

    public void drawAbout() {
        if (this.needsRedraw) {
            graphics.setColor(0x000000);
            // Clears the full 176 x 220 screen. Anchor 3 is HCENTER|VCENTER, so (88, 110) centres
            // the image.
            graphics.fillRect(0, 0, 176, 220);

            // The about image is loaded once and kept across redraws.
            if (this.aboutImage == null) {
                this.aboutImage = this.loadImage("/img1/about.png");
            }

            if (this.aboutImage != null) {
                graphics.drawImage( this.aboutImage, 88, 110, 3);
            }

            this.needsRedraw = false;
            System.gc();
        }
    }

    public void drawSoundSettings() {
        if (this.needsRedraw) {
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, 176, 220);

            // Anchor 6 is LEFT|VCENTER. The strings below use TOP|HCENTER.
            graphics.drawImage( this.configTextImage, 28, 55, 6);
            graphics.setColor(0xffffff);
            graphics.drawLine(28, 70, 148, 70);
            graphics.setColor(0xffff00);
            graphics.drawString( "声 音", 48, 112, 16 | 1);
            graphics.setColor(0xffffff);

            // mode 1 shows sound as on, and any other value shows it as off.
            if ( this.mode == 1) {
                graphics.drawString( "开", 115, 112, 16 | 1);
            } else {
                graphics.drawString( "关", 115, 112, 16 | 1);
            }

            this.needsRedraw = false;
            System.gc();
        }
    }

    public void loadDataFile(String fileName) {
        parseMessages(readResourceText("/data/" + fileName));
    }

    public byte[] loadMap(int mapView, String map) {
        byte size;

        switch (mapView) {
            case 0:
            // Mode 0 maps hold 121 values. Every other mode reads 7.
            size = 121;
            break;
            default:
            size = 7;
        }

        return this.parseByteList(size, readResourceString("/map/" + map));
    }

    public String readResourceText(String fileName) {
        byte[] buffer = new byte[1024];
        String text = null;

        try {
            InputStream inputStream = this.getClass().getResourceAsStream(fileName + ".txt");
            // Reads a single block of at most 1024 bytes, so longer files are cut off. The unused
            // tail of the buffer stays zero.
            inputStream.read(buffer);
            text = new String(buffer,"UTF-8");
            inputStream.close();
            inputStream = null;
            buffer = null;
        } catch (Exception e) {
        }

        return text.trim();
    }

    public String readResourceString(String fileName) {
        String text = null;
        byte[] buffer = new byte[1024];

        try {
            InputStream inputStream = this.getClass().getResourceAsStream(fileName + ".txt");
            inputStream.read(buffer, 0, 1024);
            // Unlike readResourceText, this decodes with the platform default encoding, so map
            // files should stay plain ASCII digits and separators.
            text = new String(buffer);
            inputStream.close();
            inputStream = null;
            buffer = null;
        } catch (Exception e) {
        }

        return text.trim();
    }

    public void parseMessages(String messages) {
        int startTag = 0;
        int endTag = 0;

        // The first two characters must be a decimal number, or parseInt throws. For example,
        // "03..." gives mapNumber 3.
        this.mapNumber = Integer.parseInt(messages.substring(0, 2));
        int textCount = 0;
        this.frameCounter = messages.length();
        this.messageOffset = 2;

        int index;
        // Clears all 21 slots first, so lines from a previously loaded file cannot remain. The
        // array must hold at least 21 entries.
        for (index = 0; index < 21; ++index) {
            this.textLines[index] = null;
        }

        index = 0;

        while (index < this.frameCounter) {
            if (messages.charAt(index) == 10) {
                // Ends one text line at a newline (10). The substring stops at index - 1, so the
                // character just before each newline is dropped, which removes the CR of a CR LF
                // ending. The first line starts at offset 2, after the two-digit map number.
                this.textLines[textCount] = messages.substring(this.messageOffset, index - 1);
                ++textCount;
                this.messageOffset = index + 1;
            }

            // A '$' (36) ends the message list. The text since the last newline becomes the final
            // line. Without a '$', that trailing text is never stored.
            if (messages.charAt(index) == 36) {
                this.textLines[textCount] = messages.substring(this.messageOffset, index);
                return;
            }

            ++index;
        }
    }

    public byte[] parseByteList(int maxEntries, String map) {
        int end = 0;
        int count = 0;
        byte[] bytes = new byte[maxEntries];

        for (int start = 0; start < map.length(); ++start) {
            // Values are separated by '|' (124). A value is stored only when a '|' follows it. For
            // "3|12|" the result is {3, 12, 0, ...}, and slots that are not filled stay 0.
            // maxEntries must be at least the number of values.
            if (map.charAt(start) != 124) {
                ++end;

                for (; end < map.length(); ++end) {
                    if (map.charAt(end) == 124) {
                        bytes[count] = Byte.parseByte(map.substring(start, end));
                        ++count;
                        // Resumes scanning at the separator. With the outer ++start and the ++end
                        // above, start and end then point at the same next character.
                        start = end;
                        break;
                    }
                }
            }
        }

        return bytes;
    }

    public void setMusicEnabled(boolean enabled) {

        if (enabled) {
            this.loader.enable();
        } else {
            this.loader.disable();
        }
    }

    public void run() {
        // repaint followed by serviceRepaints makes paint finish before the next iteration, so at
        // most one frame is drawn per delay2 milliseconds.
        while (!this.exitFlag) {
            playQueuedMusic();
            sleepFor(this.delay2);
            this.repaint();
            this.serviceRepaints();
        }

        // Reached only after exitFlag is set, and runs on this thread.
        this.midlet.destroyApp(false);
    }

    protected void sleepFor(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideNotify() {
        this.stopMusic();
        if (phase == 0) {
            // In the intro (phase 0), the pause screen appears only if introStep is past 8 and is
            // not 21. The intro then jumps to step 14.
            this.paused2 = (this.introStep <= 8 | this.introStep == 21) ? false : true;
            this.introStep = 14;
        } else {
            this.needsRedraw = true;
            this.paused2 = true;
            if (phase == 7) {
                // A dialog at state 0 in phase 7 is abandoned, and the game returns to the menu
                // (phase 1) with the cursor at the top.
                if (dialogState == 0) {
                    dialogState = 0;
                    phase = 1;
                    menuCursor = 0;
                }
            } else if (phase == 2 && nextState == 22) {
                nextState = this.defaultState;
            } else if (phase == 2 && nextState == 21) {
                nextState = 2;
            } else if (phase == 2 && nextState == 37) {
                nextState = 36;
            } else if (phase == 2 && nextState == 44) {
                step = 0;
            }
        }
    }

    /**
     * The usual paint method.  It first assigns an instance vatiable for global access. Afterwards checks
     * the game state and acts accordingly so that the appropriate screens are displayed.
     **/
    public void paint(Graphics g) {
        graphics = g;
        g = this.graphics;

        // The pause screen replaces all phase drawing. It also drops the menu overlay images, so
        // those are reloaded when the screen needs them again.
        if (paused2) {
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, 176, 220);


            if (this.captainBodyImage == null) {
                this.captainBodyImage = this.loadImage("/img4/captainB.png");
            }

            this.graphics.drawImage(this.captainBodyImage, 116, 84, 3);
            this.drawWindow( this.graphics, 1, 1, 88, 92);
            this.graphics.setColor(0xffffff);
            this.graphics.drawString( "暂 停", 88, 120, 33);
            this.graphics.setColor(0xffffff);
            this.graphics.drawString("继 续", 35, 215, 8 | 32);
            this.overlayImage = null;
            this.bannerImage = null;
            this.cachedTile = null;

        } else {
            switch ( this.phase) {
                case 0:
                    this.stepScene();
                    break;
                case 1:
                    this.animating = true;
                    this.drawMenuItems();
                    break;
                case 2:
                    // Phase 2 draws nothing while nextState is 3.
                    if(this.nextState != 3){
                        this.updateState();
                    }
                    break;
                case 3:
                    if ( this.gameMode == 0) {
                        drawTitleScreen();
                    } else if ( this.gameMode == 1) {
                        this.drawHelpScreen();
                    } else {
                        this.updateStage();
                    }
                    this.animating = true;
                    break;
                case 4:
                    this.drawSoundSettings();
                    break;
                case 6:
                    this.drawAbout();
                    break;
                case 7:
                    this.advanceState();
                    break;
                default:
                    break;
            }
        }
    }

}
