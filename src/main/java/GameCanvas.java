import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

class GameCanvas extends Canvas implements Runnable {

    private Thread theGame;

    final short SCREEN_W = 176;
    final short SCREEN_H = 220;
    /**
     * 88 and 110 for the 176×220 screen.
     */
    final short CENTER_W = (short) (SCREEN_W / 2);
    final short CENTER_H = (short) (SCREEN_H / 2);
    final short SIZE = 0;
    final short NUM = 0;
    private short dragX = 0;
    private short dragY = 0;
    private short dragEndX;
    private short dragEndY;
    private short[] stateX = new short[10];
    private short[] stateY = new short[10];
    private short slideX;
    private short slideY;
    private short tempX;
    private short tempY;
    private short wordBuff;
    private short shipTimeBuff;
    private short shipIndex;
    private short shipNum;
    private byte timeBuff2 = 0;
    private byte[] stateCount = new byte[10];
    private byte[] stateCount2 = new byte[10];
    private byte[] STATES = new byte[10];
    private byte bonusIndex;
    private byte shipMode;
    byte lifeNum;
    private byte shipState;
    private byte show;
    private byte animIndex2;
    private byte timeIndex;
    private byte menuPage;
    byte loadGsm;
    byte defaultTextIndex;
    byte musicOn;
    byte effectsOn;
    byte vibrateOn;
    private byte randSeed;
    private byte gameState2;
    private byte arroyIndex;
    private byte timeRang;
    private byte bfSize;
    private byte itemIndex;
    private byte bonusIndex2;
    private byte timeBuff3;
    private byte wordIndex;
    private byte dxType;
    private byte dyType;
    private byte stateIndex;
    private byte shipIndex2;
    private byte enemyNum;
    private byte randType;
    private byte[] DX_TYPES = new byte[10];
    private byte[] faGenState = new byte[10];
    private byte[][] popInfo = new byte[10][2];
    private byte table;
    private byte casting;
    private byte isDeath;
    private byte timeIndex2;
    private byte deathImg;
    private byte[][] shipInfo = new byte[2][4];
    private byte slideStep;
    private byte shipState2;
    private short shipXY2;
    private short ft;
    private short shipXY;
    private short shipOffset;
    private byte deathStep2;
    private byte enemyType;
    byte[] bfPower = new byte[6];
    public byte[] map = new byte[121];
    private boolean canSlide = true;
    private boolean freshAll = false;
    private boolean ctSearKillSpirit = true;
    private boolean hasBuff = true;
    private boolean hasSearch = false;
    private boolean isVisibleSer = false;
    private boolean isDisplayBg = false;
    private boolean ctHasSearched = false;
    private boolean hasLuck = true;
    private boolean hidBtHit = false;
    private boolean hasClick = false;
    private boolean canSlideTwo = false;
    private boolean hasGuard = false;
    private boolean hasDefense = false;
    private boolean canSlideToP = false;
    int score;
    int skey;
    int tScore;
    private int sleepTime = 50;
    private Image backBuffer = null;
    private Graphics husai;
    private Graphics husaiG;
    private Image husn;
    private Image hui;
    private Image bluef;
    private Image panle;
    private Image logo;
    private Image jiandao3;
    private Image backHm2;
    private Image aih5;
    private Image wood;
    private Image ngk1;
    private Image hea;
    private Image blues;
    private Image kaf;
    private Image ray;
    private Image zhus;
    private Image zhuy;
    private Image zhesai2;
    private Image panel;
    private Image giidgh;
    private Image aihk;
    private Image dieSha;
    private Image skySp;
    private Image tuh5;
    private Image tuh7;
    private Image tuh6;
    private Image tuh4;
    private Image tuh9;
    private Image tuh8;
    private Image monsterBack;
    private Image wuD1;
    private Image wuL1;
    private Image wuU1;
    private Image sienBg;
    private Image sienHu;
    private Image panda1;
    private Image panda2;
    private Image panda3;
    private Image isbackHm;
    private Image isbackName;
    private Image isbackName2;
    private Image isbackHm2;
    private Image ghostR1;
    private Image ghostR2;
    private Image ghostR3;
    private Image ghostR4;
    private Image fangui;
    private Image feif;
    private Image fnCu1;
    private Image fnCu2;
    private Image fnCu3;
    private Image backGohst;
    private Image baby;
    private Image backGohst2;
    private Image ghostKu;
    private Image jiandao;
    private Image jiandao2;
    private Image broken;
    private Image g1;
    private Image g2;
    private Image g3;
    private Image g4;
    private Image die1;
    private Image notes;
    private Image noteR;
    private Image noteD;
    private Image noteL;
    private Image noteU;
    private Image mou01;
    private Image glj;
    private Image kul1;
    private Image kul2;
    private Image kul3;
    private Image kul4;
    private Image blockf;
    private Image ql;
    private Image dead;
    private Image shisbk;
    private Image think;
    private Image thinkH;
    private Image katXS;
    private Image skLq;
    private Image skLz;
    private Image energy;
    private Image woodG;
    private Image woodL1;
    private Image ben;
    private Image mons;
    private Image dean;
    private Image xuanguang;
    private Image fire;
    private Image corpse2;
    private Image back;
    private Image back5;
    private Image hmBackH;
    private Image hmBackHC;
    private Image beijing1;
    private Image beijing2;
    private Image door;
    private Image gnm;
    private Image dgbny;
    private Image dgsb;
    private Image clear;
    private Image failGround;
    private Image bonus;
    private Image crab6;
    private Image zf;
    private Image blod;
    private Image laf;
    private Image baf;
    private Image crab2;
    private Image bnw10;
    private Image zhuz;
    private Image saf;
    private Image qi;
    private Image stears;
    private Image yaf;
    private Image sany;
    private Image rock;
    private Image headD3;
    private Image headD;
    private Image bom;
    private Image jbdb;
    private Image apple;
    private Image coin;
    private Image roc;
    private Image bea7;
    private Image brok;
    private Image[] numberPic = new Image[10];
    private Image biaot;
    private Image hup;
    private Image led;
    private Image the;
    private Image xue;
    private Image qian;
    private Image yif;
    private Image sheds;
    private Image headG;
    private Image headG2;
    private Image teacher;
    private Image caka;
    private Image big11;
    private Image stone;
    private Image shell;
    private Image flag;
    private Image star;
    private Image cloud;
    private Image frame = null;
    private Image[] fImages = new Image[6];
    private Image arrowUp;
    private Image arrowDown;
    private Image arrowLeft;
    private Image arrowRight;
    private Image arrowMid;
    private Image tuEff;
    private Image kuryU1;
    private Image bubble1;
    private Image bubble2;
    private Image bubble3;
    private Image chmps;
    private Image rocBack;
    private Image stopf;
    private Image beam;
    private Image spark;
    private Image smoke;
    private Image ring;
    private String title1;
    private String title2;
    private String hint;
    private String method;
    private String states;
    private String hintsSelect;
    private String[] name = new String[21];
    private Random r;

    /**
     * Field initializers run before the constructor body, so loader already exists when the
     * constructor calls initGame.
     */
    SaveStore loader = new SaveStore(this, "seven");

    public seven midlet;
    int timeBuff = 0;

    Image[][] scD = null;

    int sleepTime2 = 0;

    Image wnero = null;
    Image title = null;
    Image probe = null;
    byte NOTES = -1;

    Image helpImg = null;
    int lineCount = 0;
    int mapIndex = 0;
    int mapIndex2;
    boolean running = false;
    boolean showMessage = false;
    // 按键码
    public static final byte KEY_UP = -1;
    /**
     * These negative values, with KEY_UP above, differ from the MIDP game actions (UP is 1, FIRE
     * is 8). They can only match raw key codes, not getGameAction results.
     */
    public static final byte KEY_DOWN = -2;
    public static final byte KEY_LEFT = -3;
    public static final byte KEY_RIGHT = -4;
    public static final byte KEY_FIRE = -5;
    public static final byte KEY_SOFT_LEFT = -6;
    public static final byte KEY_SOFT_RIGHT = -7;
    /**
     * 42 and 35 are the character codes of '*' and '#', the same values as Canvas.KEY_STAR and
     * Canvas.KEY_POUND.
     */
    public static final byte KEY_STAR = 42;
    public static final byte KEY_POUND = 35;
    short CRATE_Y_SPACE = 5;
    short CRATE_X_SPACE = 27;
    int pendingMusic = 99;
    Player music;

    /**
     * initGame loads or creates the saved settings before the game thread starts. The back buffer
     * is 176×220 and husai draws into it.
     */
    public GameCanvas(seven war) {
        midlet = war;
        setFullScreenMode(true);
        initGame();

        gameState2 = 0;

        theGame = new Thread(this);
        theGame.start();

        backBuffer = Image.createImage(SCREEN_W, SCREEN_H);
        husai = backBuffer.getGraphics();

        tuEff = loadImage("/img1/holl1.png");

        kuryU1 = loadImage("/img1/holl2.png");
        title = loadImage("/img4/meteo1.png");
    }

    /**
     * Draws the w×h part of img starting at (offset_x, offset_y) so it appears at (x, y), by
     * shifting the image and clipping. With a TOP | LEFT anchor, offset_x 16 and w 16 show the
     * second 16-pixel column of a strip.
     */
    public void drawClipped(Graphics s, int x, int y, Image img, int offset_x,
                  int offset_y, int w, int h, int anchor) {
        s.setClip(x, y, w, h);
        s.drawImage(img, x - offset_x, y - offset_y, anchor);
        s.setClip(0, 0, w, h);
    }

    /**
     * 初始化游戏逻辑
     */
    public void initGame() {
        // Seeded from the clock, so each launch gets a different sequence.
        r = new Random();
        r.setSeed(System.currentTimeMillis());

        wordIndex = 3;
        show = 0;
        timeIndex = 0;
        timeIndex2 = 0;
        deathImg = 0;
        stateIndex = 6;

        accessRecord(true);

        // 没有存档时重置数值并写入
        if (loadGsm != 1) {
            // Any loadGsm value but 1 counts as no save. resetGame sets it to 1 before the
            // defaults are written.
            resetGame();
            accessRecord(false);
        }
    }

    /**
     * Sets the starting values: score 0, skey 2000, two lives and every bfPower entry 1. In
     * gameState2 7 the music, effects and vibrate settings are kept; otherwise all three are
     * switched on.
     */
    public void resetGame() {
        if (gameState2 != 7) {
            musicOn = 1;
            effectsOn = 1;
            vibrateOn = 1;
        }
        defaultTextIndex = 1;
        for (byte i = 0; i < 6; i++) {
            bfPower[i] = 1;
        }
        score = 0;
        skey = 2000;
        tScore = score;
        lifeNum = 2;
        loadGsm = 1;
    }

    /**
     * 绘制加载动画
     */
    public void drawIntro() {
        // show drives the intro one step per call: 0, then 21, then 1 to 11, then 12 and 13
        // alternate, and 14 leaves for the menu. hui holds the built-up scene. Anything stamped
        // through husaiG stays for later frames, while husai is repainted from hui each step with
        // the moving pieces on top.
        switch (show) { // 绘制
            case 0:
                // hui and husaiG are created anew each time the intro starts again at case 0.
                hui = Image.createImage(SCREEN_W, SCREEN_H);
                husaiG = hui.getGraphics();
                if (panle == null) {
                    panle = loadImage("/img1/i0.png");
                }
                fillColorRect(husai, 0x00ffffff, 0, 0, SCREEN_W, SCREEN_H);
                if (panle != null)

                {
                    husai.drawImage(panle, CENTER_W, CENTER_H,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
                sleepFor(800);

                panle = null;
                // Goes to the second splash in case 21, which then hands on to case 1.
                show = 21;
                break;


            case 1: // 加载角色图片
                // Any exception from these loads is swallowed and the step still moves on to case
                // 2. Images not yet loaded stay null.
                try {
                    if (zhuz == null) {
                        zhuz = loadImage("/img4/monsterH.png");
                    }
                    if (zf == null) {
                        zf = loadImage("/img4/bigChar_0.png");
                    }
                    if (laf == null) {
                        laf = loadImage("/img4/bigChar_5.png");
                    }
                    if (qi == null) {
                        qi = loadImage("/img4/captainB.png");
                    }
                    if (yaf == null) {
                        yaf = loadImage("/img4/captainH.png");
                    }
                    if (baf == null) {
                        baf = loadImage("/img4/bigPlayer_1.png");
                    }
                } catch (Exception e) {
                }
                show = 2;
                break;

            case 2:// 播放星球动画

                if (stopf == null) {
                    stopf = loadImage("/img1/bigPlanet.png");
                }
                // Math.abs of nextInt() % 4 is 0 to 3, so the background index is 1 to 4.
                drawBackground(Math.abs(r.nextInt() % 4) + 1);
                fillColorRect(husai, 0x00000000, 0, 0, SCREEN_W, SCREEN_H);
                husai.drawImage(hui, CENTER_W, CENTER_H,
                        Graphics.HCENTER | Graphics.VCENTER);
                show = 3;
                break;

            case 3:// 播放星球动画
                // timeBuff arrives here as 4, left by case 21. The planet is drawn at x 14, 24 ...
                // 74 over eight steps, moving up and right (y 184 down to 124). The step that
                // takes timeBuff to 84 resets it to 0 and stamps the planet into hui at (91, 116).
                if (timeBuff >= 88) {
                    break;
                }
                husai.drawImage(hui, CENTER_W, CENTER_H,
                        Graphics.HCENTER | Graphics.VCENTER);
                if (stopf != null) {
                    husai.drawImage(stopf, timeBuff + 10, CENTER_H + CENTER_W - timeBuff - 10,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
                timeBuff += 10;
                if (timeBuff > 78) {
                    timeBuff = 0;
                    show = 4;
                    if (stopf != null) {
                        husaiG.drawImage(stopf, CENTER_W + 3, CENTER_H + 6,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                break;

            case 4: // 绘制射线
                husai.setColor(0x00ffffaa);
                int w1 = 100;
                // This whole loop runs in one call: i goes 0, 3 ... 99, drawing four three-pixel
                // bands per pass. Below 80 the frame is first restored from hui, so only the
                // current pass's rays remain; from 81 on the bands pile up.
                for (short i = 0; i <= w1; i += 3) {
                    if (i < 80) {
                        husai.drawImage(hui, CENTER_W, CENTER_H,
                                Graphics.HCENTER | Graphics.VCENTER);
                        husaiG.drawImage(stopf, CENTER_W + 3, CENTER_H + 6,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }

                    husai.drawLine(CENTER_W + i, 0, CENTER_W - i, SCREEN_H);
                    husai.drawLine(CENTER_W + i + 1, 0, CENTER_W - i - 1, SCREEN_H);
                    husai.drawLine(CENTER_W + i + 2, 0, CENTER_W - i - 2, SCREEN_H);
                    husai.drawLine(0, CENTER_H - i, SCREEN_W, CENTER_H + i);
                    husai.drawLine(0, CENTER_H - i - 1, SCREEN_W, CENTER_H + i + 1);
                    husai.drawLine(0, CENTER_H - i - 2, SCREEN_W, CENTER_H + i + 2);
                    husai.drawLine(i, 0, SCREEN_W - i, SCREEN_H);
                    husai.drawLine(i + 1, 0, SCREEN_W - i - 1, SCREEN_H);
                    husai.drawLine(i + 2, 0, SCREEN_W - i - 2, SCREEN_H);
                    husai.drawLine(0, SCREEN_H - i, SCREEN_W, i);
                    husai.drawLine(0, SCREEN_H - i - 1, SCREEN_W, i + 1);
                    husai.drawLine(0, SCREEN_H - i - 2, SCREEN_W, i + 2);

                }
                show = 5;
                // stopf is dropped here; loadMenu loads it again if it is still null.
                stopf = null;
                break;

            case 5: // 闪屏
                // Six fills in one call, cycling white, pale yellow, then black with the scene.
                // The fill below leaves the screen white.
                for (short i = 0; i < 6; i++) {
                    if (i % 3 == 0) {
                        fillColorRect(husai, 0x00ffffff, 0, 0, SCREEN_W, SCREEN_H);
                    } else if (i % 3 == 1) {
                        fillColorRect(husai, 0x00ffffaa, 0, 0, SCREEN_W, SCREEN_H);
                    } else {
                        fillColorRect(husai, 0x00000000, 0, 0, SCREEN_W, SCREEN_H);
                        husai.drawImage(hui, CENTER_W, CENTER_H,
                                Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                fillColorRect(husai, 0x00ffffff, 0, 0, SCREEN_W, SCREEN_H);
                if (biaot == null) {
                    biaot = loadImage("/img3/title1.png");
                }
                if (hup == null) {
                    hup = loadImage("/img3/title2.png");
                }
                if (led == null) {
                    led = loadImage("/img3/title3.png");
                }
                show = 6;
                break;

            case 6: // 标题移入
                // Music is requested only on the first step, while timeBuff is still 0.
                if (musicOn == 1 && timeBuff == 0) {
                    pendingMusic = 8;
                }

                fillColorRect(husai, 0x00000000, 0, 0, SCREEN_W, SCREEN_H);
                if (timeBuff >= 8) {
                    break;
                }
                husai.drawImage(hui, CENTER_W, CENTER_H,
                        Graphics.HCENTER | Graphics.VCENTER);
                // The first title slides right 12 px per step, x 0 to 84 over eight steps, then is
                // stamped into hui at x 58.
                husai.drawImage(biaot, timeBuff * 12, 43,
                        Graphics.HCENTER | Graphics.VCENTER);
                timeBuff++;
                if (timeBuff >= 8) {
                    timeBuff = 0;
                    husaiG.drawImage(biaot, 92 - 34, 43,
                            Graphics.HCENTER | Graphics.VCENTER);
                    husai.drawImage(hui, CENTER_W, CENTER_H,
                            Graphics.HCENTER | Graphics.VCENTER);
                    show = 7;
                }
                break;

            case 7: // 标题移入
                fillColorRect(husai, 0x00000000, 0, 0, SCREEN_W, SCREEN_H);
                if (timeBuff >= 9) {
                    break;
                }
                husai.drawImage(hui, CENTER_W, CENTER_H,
                        Graphics.HCENTER | Graphics.VCENTER);
                // The second title slides left 12 px per step, x 176 down to 80 over nine steps,
                // then is stamped into hui at x 108.
                husai.drawImage(hup, SCREEN_W - timeBuff * 12, 75,
                        Graphics.HCENTER | Graphics.VCENTER);
                timeBuff++;
                if (timeBuff >= 9) {
                    timeBuff = 0;
                    husaiG.drawImage(hup, CENTER_W + 20, 75,
                            Graphics.HCENTER | Graphics.VCENTER);
                    husai.drawImage(hui, CENTER_W, CENTER_H,
                            Graphics.HCENTER | Graphics.VCENTER);
                    show = 8;
                }
                break;

            case 8:
                husai.drawImage(hui, CENTER_W, CENTER_H,
                        Graphics.HCENTER | Graphics.VCENTER);

                // Both titles now live in hui, so the separate images can go.
                biaot = null;
                hup = null;
                show = 9;
                break;

            case 9: { // 角色上移
                if (timeBuff >= 30) {
                    break;
                }
                // timeBuff steps 0, 9, 18, 27, so rise is 60, 51, 42, 33: four frames before case
                // 10.
                int rise = 60 - timeBuff;
                husai.setColor(0x00000000);
                husai.fillRect(0, 0, SCREEN_W, SCREEN_H);
                husai.drawImage(hui, CENTER_W, CENTER_H,
                        Graphics.HCENTER | Graphics.VCENTER);
                husai.drawImage(qi, CENTER_W - 20, CENTER_H + rise,
                        Graphics.HCENTER | Graphics.VCENTER);
                husai.drawImage(yaf, CENTER_W - 38, CENTER_H + rise - 2,
                        Graphics.HCENTER | Graphics.VCENTER);
                husai.drawImage(zhuz, CENTER_W + 60, CENTER_H + rise - 5,
                        Graphics.HCENTER | Graphics.VCENTER);
                husai.drawImage(laf, CENTER_W - 44, CENTER_H + rise + 30,
                        Graphics.HCENTER | Graphics.VCENTER);
                husai.drawImage(zf, CENTER_W + 43, CENTER_H + rise + 30,
                        Graphics.HCENTER | Graphics.VCENTER);
                husai.drawImage(baf, CENTER_W - 4, CENTER_H + rise + 40,
                        Graphics.HCENTER | Graphics.VCENTER);
                timeBuff += 9;
                if (timeBuff >= 30) {
                    timeBuff = 0;
                    show = 10;
                }
                break;
            }

            case 10:
                int ss = 25;
                // ss 25 sets the resting places. These are stamped into hui, so the characters
                // stay in every later frame.
                husaiG.drawImage(qi, CENTER_W - 20, CENTER_H - 7 + ss,
                        Graphics.HCENTER | Graphics.VCENTER);
                husaiG.drawImage(yaf, CENTER_W - 38, CENTER_H - 9 + ss,
                        Graphics.HCENTER | Graphics.VCENTER);
                husaiG.drawImage(zhuz, CENTER_W + 60, CENTER_H - 12 + ss,
                        Graphics.HCENTER | Graphics.VCENTER);
                husaiG.drawImage(laf, CENTER_W - 44, CENTER_H + ss + 23,
                        Graphics.HCENTER | Graphics.VCENTER);
                husaiG.drawImage(zf, CENTER_W + 43, CENTER_H + ss + 23,
                        Graphics.HCENTER | Graphics.VCENTER);
                husaiG.drawImage(baf, CENTER_W - 4, CENTER_H + ss + 33,
                        Graphics.HCENTER | Graphics.VCENTER);
                husai.drawImage(hui, CENTER_W, CENTER_H,
                        Graphics.HCENTER | Graphics.VCENTER);
                show = 11;
                break;

            case 11:
                husaiG.setColor(0x00ffffff);
                // Text drawn into hui stays on every later frame.
                husaiG.drawString("NOVAPLAY", CENTER_W, SCREEN_H - 20, Graphics.TOP
                        | Graphics.HCENTER);
                husai.drawImage(hui, CENTER_W, CENTER_H,
                        Graphics.HCENTER | Graphics.VCENTER);
                show = 12;

                break;

            case 12: // 闪动
                husai.drawImage(hui, CENTER_W, CENTER_H,
                        Graphics.HCENTER | Graphics.VCENTER);
                // led is drawn in case 12 but not in 13, so alternating the two makes it blink.
                // Nothing in drawIntro leaves this pair.
                husai.drawImage(led, 88, SCREEN_H - 30, Graphics.HCENTER
                        | Graphics.VCENTER);
                show = 13;
                break;

            case 13:
                husai.drawImage(hui, CENTER_W, CENTER_H,
                        Graphics.HCENTER | Graphics.VCENTER);
                show = 12;
                break;

            case 14: // 释放开场图片,进入主菜单

                stopf = null;
                biaot = null;
                hup = null;
                led = null;

                qi = null;
                yaf = null;
                zhuz = null;
                zf = null;
                baf = null;
                laf = null;
                husai.setFont(Font.getFont(Font.FACE_SYSTEM,
                        Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                // stopMusic is called only when music is on and zhesai2 is set.
                if (musicOn == 1 && zhesai2 != null) {
                    stopMusic();
                }
                System.gc();
                // show goes back to 0, so a later intro run starts again from the first splash.
                show = 0;
                loadMenu();
                freshAll = true;
                canSlide = true;
                gameState2 = 1;
                break;

            case 21: // 第二张开场图
                if (logo == null) {
                    logo = loadImage("/img1/i1.png");
                }
                fillColorRect(husai, 0x00ffffff, 0, 0, SCREEN_W, SCREEN_H);
                if (logo != null) {
                    husai.drawImage(logo, CENTER_W, CENTER_H,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
                // Each call sleeps 200 then 600 ms and drops logo, so it is reloaded on the next
                // call. After four calls show becomes 1 and timeBuff is left at 4.
                if (timeBuff < 4) {
                    sleepFor(200);
                    if (++timeBuff >= 4) {
                        show = 1;
                    }
                }
                sleepFor(600);
                logo = null;
                break;

            default:
                break;
        }
    }

    /**
     * 加载菜单图片
     */
    public void loadMenu() {
        // Draws into husaiG, so it needs the hui made in drawIntro case 0. stopf is centred at x
        // 5, which puts most of the planet off the left edge.
        fillColorRect(husai, 0x00000000, 0, 0, SCREEN_W, SCREEN_H);
        drawBackground(Math.abs(r.nextInt() % 4) + 1);

        if (stopf == null) {
            stopf = loadImage("/img1/bigPlanet.png");
        }
        husaiG.drawImage(stopf, 5, CENTER_H,
                Graphics.HCENTER | Graphics.VCENTER);
        drawWindow(husaiG, 0, 1, 94, 54);
        releaseStageImages(9);

        if (aihk == null) {
            aihk = loadImage("/img2/playerA_l.png");
        }

        if (backHm2 == null) {
            backHm2 = loadImage("/img1/txtLoadGame.png");
        }

        if (jiandao3 == null) {
            jiandao3 = loadImage("/img1/txtNewGame.png");
        }

        if (aih5 == null) {
            aih5 = loadImage("/img1/txtHelp.png");
        }

        if (wood == null) {
            wood = loadImage("/img1/txtConfig.png");
        }

        if (hea == null) {
            hea = loadImage("/img1/txtExit.png");
        }

        if (ngk1 == null) {
            ngk1 = loadImage("/img1/txtQuestion.png");
        }

        // When defaultTextIndex is above 1 the menu opens on row 0, otherwise on row 1. resetGame
        // sets it to 1, so a fresh save starts on row 1.
        menuPage = 0;

        // 已有进度时默认选中读盘
        bfSize = defaultTextIndex > 1 ? (byte) 0 : (byte) 1;

    }

    public void drawMenuItems() { // 绘制选项　　　问　配置　帮助　读盘　新游　退出
        husai.drawImage(hui, CENTER_W, CENTER_H,
                Graphics.HCENTER | Graphics.VCENTER);
        if (scD == null) {
            // Built only once, then kept. Each row is the row above rotated left by one, so row k
            // starts with the image at index k of row 0. The rows hold the image references
            // present on the first call. Clearing or reloading those fields later does not change
            // what is drawn, and an image that was null then stays null here.
            scD = new Image[][]{{hea, backHm2, jiandao3, aih5, wood, ngk1},
                                {backHm2, jiandao3, aih5, wood, ngk1, hea},
                                {jiandao3, aih5, wood, ngk1, hea, backHm2},
                                {aih5, wood, ngk1, hea, backHm2, jiandao3},
                                {wood, ngk1, hea, backHm2, jiandao3, aih5},
                                {ngk1, hea, backHm2, jiandao3, aih5, wood}};
        }

        // Six slots on a curve. With CENTER_W 88 and CENTER_H 110 they are (88,60), (100,85),
        // (100,110), (88,132), (76,154) and (64,176), each image centred on its point.
        int[][] s = {
                {CENTER_W, CENTER_H - 50},
                {CENTER_W + 12, CENTER_H - 25},
                {CENTER_W + 12, CENTER_H},
                {CENTER_W, CENTER_H + 22},
                {CENTER_W - 12, CENTER_H + 44},
                {CENTER_W - 24, CENTER_H + 66},};

        for (int i = 0; i < 6; i++) {
            // bfSize picks the row and must be 0 to 5. Slot 1 shows row 0's image at index bfSize
            // + 1, so bfSize 0 puts backHm2 there and bfSize 1 puts jiandao3.
            husai.drawImage(scD[bfSize][i], s[i][0], s[i][1],
                    Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * 释放菜单图片
     */
    public void releaseMenuImages() {
        // Drops the menu, intro and stage images and asks the VM to collect. Images still
        // referenced from scD stay reachable.
        jiandao3 = null;
        backHm2 = null;
        aih5 = null;
        wood = null;
        hea = null;
        ngk1 = null;
        roc = null;
        bea7 = null;
        brok = null;
        chmps = null;
        rocBack = null;
        releaseStageImages(9);
        panle = null;
        logo = null;
        bluef = null;
        stopf = null;
        qi = null;
        yaf = null;
        zhuz = null;
        zf = null;
        baf = null;
        laf = null;
        System.gc();
    }

    /**
     * 绘制文字列表
     */
    public void drawTextList() {
        // Needs biaot and hup loaded; drawIntro clears both in cases 8 and 14. Shows six lines per
        // page at y 60 to 160. Page 2 always shows name[0..5]. Page 3 shows name[6..11] and any
        // other page shows name[12..17], each line only when its index is below lineCount.
        husai.drawImage(hui, CENTER_W, CENTER_H,
                Graphics.HCENTER | Graphics.VCENTER);
        husai.drawImage(biaot, CENTER_W - 60, SCREEN_H - 30,
                Graphics.BOTTOM | Graphics.LEFT); // 返回键
        husai.drawImage(hup, CENTER_W + 60, SCREEN_H - 30,
                Graphics.BOTTOM | Graphics.RIGHT);// 选择键
        husai.setColor(0x00ffffff);
        for (int i = 0; i < 6; i++) {
            if (menuPage == 2) {
                husai.drawString(name[i], CENTER_W, 60 + i * 20,
                        Graphics.BOTTOM | Graphics.HCENTER);
            } else if (menuPage == 3) {
                if (i + 6 < lineCount) {
                    husai.drawString(name[i + 6], CENTER_W, 60 + i * 20,
                            Graphics.BOTTOM | Graphics.HCENTER);
                }
            } else {
                if (i + 12 < lineCount) {
                    husai.drawString(name[i + 12], CENTER_W, 60 + i * 20,
                            Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
        }
    }

}
