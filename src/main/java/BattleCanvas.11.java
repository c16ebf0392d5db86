import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class BattleCanvas extends FullCanvas implements Runnable {

  final short limit;
  private short baseX;
  private short baseY;
  private short scrollY;
  private short animFrame;
  private byte[] cellKind;
  private byte loadStep;
  private byte continueCount;
  private byte animStep;
  private byte storyFlag;
  byte stage;
  byte soundSetting;
  private byte sceneId;
  private byte battleMode;
  private byte pendingIndex;
  private byte playerState;
  private byte menuIndex;
  private byte blinkCounter;
  private byte cellIndex;
  private byte facing;
  private byte animStep2;
  private byte subStep;
  byte[] mapCells;
  private boolean needsRedraw;
  private boolean refresh;
  private boolean autoMove;
  private boolean promptVisible;
  private boolean finished;
  private boolean started;
  private int frameDelay;
  private Graphics g;
  private Graphics buffer;
  private Image screenImage;
  private Image helpBackground;
  private Image configText;
  private Image imgMenuStart;
  private Image imgMenuQuit;
  private Image collisionMask;
  private Image hitFrameB;
  private Image downFrameB;
  private Image diagFrameB;
  private Image imgMenuCursorRight;
  private Image diagFrame2B;
  private Image backImage;
  private Image frameImage;
  private Image leftFrameB;
  private Image hitFrameA;
  private Image backgroundImg;
  private Image enemy1Right;
  private Image enemy1Left;
  private Image enemy2Right;
  private Image enemy2Left;
  private Image ghostSprite;
  private Image imgRune;
  private Image arrowRight;
  private Image arrowLeft;
  private Image arrowDown;
  private Image arrowUp;
  private Image arrowLeftDown;
  private Image arrowLeftUp;
  private Image arrowRightUp;
  private Image arrowRightDown;
  private Image captainB;
  private Image captainH;
  private Image dustMarker;
  private Image imgHill;
  private Image blastFrame1;
  private Image blastFrame2;
  private Image blastFrame3;
  private Image buttonYesOn;
  private Image buttonNoOn;
  private Image buttonYesOff;
  private Image imgOverlay;
  private Image imgScroll;
  private Image imgEffect;
  private Image hitMarkerSprite;
  private Image shotTarget;
  private Image itemBoxImage;
  private Image arrowFrame;
  private Image imgTray;
  private Image holeImgA;
  private Image blinkFrame;
  private Image bgImgB;
  private Image imgSlot1;
  private Image bigPlanetImage;
  private String titleText;
  private String line2;
  private String hintText;
  private String footerText;
  private String[] dialogLines;
  private Random random;
  GameLoop loader;
  public seven midlet;
  Image pauseImg;
  byte resumeState;
  Image aboutImage;
  int scriptId;
  int drawMeteor;
  int scriptPos;
  boolean stopped;
  boolean paused;

  /**
   * One tick, then a sleep of frameDelay ms, then repaint. serviceRepaints blocks until the
   * pending paint has run, so the next tick waits for it.
   */
  public void run() {
    while (!this.stopped) {
      this.tick();

      sleepFor(this.frameDelay);
      repaint();
      serviceRepaints();
    }
    // Reached only after stopped is set, e.g. by the quit menu entry.
    this.midlet.destroyApp(false);
  }

  /**
   * An interrupt only prints a trace, and the loop carries on.
   */
  protected void sleepFor(int millis) {
    try {
      Thread.sleep(millis);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Handles one tutorial step per call and does nothing while refresh is clear.
   */
  public void updateScene() {
    if (!refresh)
      return;

    switch (sceneId) {
      case 0:
        // A new script replaces dialogLines, so indices start again at 0.
        loadScript("tutor1");

        loadStageImages(10);

        this.titleText = this.dialogLines[0];
        this.line2 = this.dialogLines[1];

        drawScene(9);
        break;

      case 1:
        this.titleText = this.dialogLines[2];
        this.line2 = this.dialogLines[3];

        drawScene(9);
        loadStageImages(11);
        break;

      case 2:
        this.animFrame = 0;
        this.titleText = this.dialogLines[4];
        this.line2 = this.dialogLines[5];

        drawScene(9);

        this.autoMove = true;
        this.cellIndex = 38;
        this.facing = -1;
        this.collisionMask = this.imgMenuCursorRight;
        break;

      case 3:
        this.titleText = this.dialogLines[6];
        this.autoMove = true;

        drawWithMarkers();
        drawScene(10);
        break;

      case 4:
        loadScript("tutor2");
        this.titleText = this.dialogLines[0];
        this.line2 = this.dialogLines[1];

        drawScene(9);
        refresh = false;
        break;

      case 5:
        this.animFrame = 0;
        this.titleText = this.dialogLines[2];
        this.line2 = this.dialogLines[3];

        drawScene(9);

        this.facing = 11;
        this.autoMove = true;
        break;

      case 6:
        this.titleText = this.dialogLines[4];
        this.line2 = this.dialogLines[5];

        drawScene(9);
        refresh = false;
        break;

      case 7:
        // animFrame is not advanced here; this scene waits for it to reach 3.
        if (this.animFrame < 3) {
          drawWithMarkers();
          break;
        }

        this.animFrame = 0;
        sceneId = 11;
        break;

      case 8:
        this.blinkCounter = 0;
        this.titleText = this.dialogLines[6];
        this.line2 = this.dialogLines[7];

        drawScene(9);
        break;

      case 9:
        this.titleText = this.dialogLines[8];

        drawWithMarkers();
        drawScene(10);
        break;

      case 10:
        // Scrolls the map for 8 calls, one step each, then moves to scene 11.
        if (this.blinkCounter < 8) {
          scrollMap();
          this.blinkCounter = (byte) (this.blinkCounter + 1);
          break;
        }

        this.blinkCounter = 0;
        this.imgOverlay = null;
        this.autoMove = true;
        sceneId = 11;
        break;

      case 11:
        loadScript("tutor3");

        this.titleText = this.dialogLines[0];
        this.line2 = this.dialogLines[1];

        drawScene(9);

        refresh = false;
        break;

      case 12:
        this.titleText = this.dialogLines[2];
        this.line2 = this.dialogLines[3];

        drawScene(9);
        loadStageImages(12);
        break;

      case 13:
        this.titleText = this.dialogLines[4];
        this.line2 = this.dialogLines[5];

        this.cellIndex = 60;
        this.autoMove = true;
        this.facing = 11;

        drawScene(9);
        break;

      case 14:
      case 15:
        this.titleText = (sceneId == 14) ? this.dialogLines[6] : this.dialogLines[7];

        drawWithMarkers();
        drawScene(10);
        break;

      case 16:
        // Ten frames, one per call: 0 rising marker, 1 descending pair, 2 to 5 blast frames, 6 and
        // 8 to 9 hit markers, and 7 only the background.
        if (this.animFrame < 10) {
          switch (this.animFrame) {
            case 0:
              byte byte1 = 10;
              // byte1 takes 10, 16, ... 76, staying in byte range. Only 10 to 46 are drawn,
              // drifting right by byte1 / 10 (1 to 4 px) while rising byte1 px.
              while (byte1 <= 80) {
                drawWithMarkers();

                if (byte1 < 50) {
                  this.g.drawImage(this.dustMarker, this.baseX + byte1 / 10, this.baseY - byte1, 3);
                }
                byte1 = (byte) (byte1 + 6);
              }
              break;
            case 1:
              byte byte2 = 50;
              // byte2 takes 50, 44, ... 14, so the two sprites 30 px left and right of base move
              // down toward it.
              while (byte2 >= 10) {
                drawWithMarkers();

                this.g.drawImage(this.imgHill, this.baseX - 30 + byte2 / 10, this.baseY - byte2, 3);
                this.g.drawImage(this.imgHill, this.baseX + 30 + byte2 / 10, this.baseY - byte2, 3);

                byte2 = (byte) (byte2 - 6);
              }
              break;
            default:
              drawWithMarkers();
              if (this.animFrame == 2) {
                this.g.drawImage(this.blastFrame1, this.baseX - 30, this.baseY, 3);
                this.g.drawImage(this.blastFrame1, this.baseX + 30, this.baseY, 3);
              } else if (this.animFrame == 3) {
                this.g.drawImage(this.blastFrame2, this.baseX - 30, this.baseY, 3);
                this.g.drawImage(this.blastFrame2, this.baseX + 30, this.baseY, 3);
              } else if (this.animFrame == 4 || this.animFrame == 5) {
                this.g.drawImage(this.blastFrame3, this.baseX - 30, this.baseY, 3);
                this.g.drawImage(this.blastFrame3, this.baseX + 30, this.baseY, 3);
              } else if (this.animFrame == 6 || this.animFrame >= 8) {
                this.g.drawImage(this.hitMarkerSprite, this.baseX - 30 + 2, this.baseY, 3);
                this.g.drawImage(this.hitMarkerSprite, this.baseX + 30 + 2, this.baseY, 3);
              }
              break;
          }
          this.animFrame = (short) (this.animFrame + 1);
          break;
        }

        this.animFrame = 0;
        sceneId = 17;
        break;

      case 17:
        this.titleText = this.dialogLines[8];
        this.line2 = this.dialogLines[9];

        drawScene(9);

        refresh = false;
        break;

      case 18:
        this.titleText = this.dialogLines[10];
        this.line2 = this.dialogLines[11];

        drawScene(9);

        refresh = false;
        break;

      case 19:
        this.titleText = this.dialogLines[12];
        this.line2 = this.dialogLines[13];

        drawScene(9);

        refresh = false;
        break;

      case 20:
        this.titleText = this.dialogLines[14];
        this.line2 = this.dialogLines[15];

        this.collisionMask = this.diagFrameB;
        this.cellIndex = 7;
        this.autoMove = true;
        this.animStep = 0;
        this.finished = false;

        drawScene(9);
        break;

      case 21:
        this.titleText = this.dialogLines[16];

        drawWithMarkers();
        drawScene(10);
        break;

      case 22:
        if (this.animStep < 4) {
          playAnimation();
          break;
        }

        this.finished = true;
        this.animStep = 0;
        sceneId = 23;
        break;

      case 23:
        drawWithMarkers();
        sceneId = 24;
        break;

      case 24:
        this.loadScript("tutor4");

        this.titleText = this.dialogLines[0];
        this.line2 = this.dialogLines[1];

        drawScene(9);

        this.refresh = false;
        break;

      case 25:
        this.titleText = this.dialogLines[2];
        this.line2 = this.dialogLines[3];

        drawScene(9);

        this.cellIndex = 71;
        this.autoMove = true;
        this.animStep2 = 0;
        this.collisionMask = imgMenuCursorRight;
        break;

      case 26:
        if (this.animStep2 < 7) {
          this.finished = false;
          playIntroAnimation();
          break;
        }

        // Steps 0 to 6 play the intro. Step 7 shows a line, step 8 loads the tray image and moves
        // straight to 9, and step 9 shows the yes/no buttons and stops redrawing.
        if (this.animStep2 == 7) {
          this.titleText = this.dialogLines[4];

          drawWithMarkers();
          drawScene(10);
        } else if (this.animStep2 == 8) {
          this.imgTray = loadImage("/img3/txtItem.png");

          drawWithMarkers();
          this.finished = true;
          this.animStep2 = 9;
        } else if (this.animStep2 == 9) {
          this.titleText = this.dialogLines[5];

          drawWithMarkers();
          // Anchor 32|4 is BOTTOM|LEFT and 32|8 is BOTTOM|RIGHT, pinning the buttons to the lower
          // screen corners.
          this.g.drawImage(buttonYesOn, 5, 310, 32 | 4);
          this.g.drawImage(buttonNoOn, 235, 310, 32 | 8);
          this.drawScene(10);
          this.refresh = false;
        }
        break;

      case 27:
        this.animStep2 = 0;
        this.titleText = this.dialogLines[6];
        this.line2 = this.dialogLines[7];

        drawScene(9);

        this.refresh = false;
        break;

      case 28:
        this.titleText = this.dialogLines[8];

        drawScene(10);
        break;

      case 30:
        // Frees tutorial images and redraws the menu backdrop before returning to scene 0.
        releaseImages2(11);

        this.playerState = 0;
        sceneId = 0;

        // Sound stops only when it is enabled and collisionMask exists.
        if (this.soundSetting == 1 && this.collisionMask != null) {
          stopSound();
        }
        drawMenu();
        break;

      case 31:
      case 32:
      case 33:
        animateHop();

        // One cell along facing per hop; the compound assignment keeps the result a byte.
        this.cellIndex += this.facing;

        if (sceneId == 31) {
          // Hops return to scene 3 until animFrame is 3, then go to scene 4 with animFrame reset.
          sceneId = (this.animFrame == 3) ? (byte) 4 : (byte) 3;
          this.animFrame = (this.animFrame == 3) ? (short) 0 : this.animFrame;
        } else if (sceneId == 32) {
          // Same pattern, returning to 21 and finishing at 22.
          sceneId = (this.animFrame == 3) ? (byte) 22 : (byte) 21;
          this.animFrame = (this.animFrame == 3) ? (short) 0 : this.animFrame;
        } else {
          // Returns to scene 26 at step 7, or at step 8 once animFrame is 2.
          if (this.animFrame == 2) {
            this.animStep2 = 8;
            this.animFrame = 0;
          } else {
            this.animStep2 = 7;
          }
          sceneId = 26;
        }
        break;
    }

    // Scenes listed here keep the refresh their case left. A case that jumps to 7, 10, 11, 16, 17,
    // 23 or 24 with refresh still set is drawn on the next paint. Any other scene is drawn again
    // only if it is 3, 21, 22, 26, 31 or 32, and is otherwise held until refresh is set elsewhere.
    if (sceneId != 4 && sceneId != 7 && sceneId != 10 && sceneId != 11 && sceneId != 16 && sceneId != 17 && sceneId != 23
        && sceneId != 24 && sceneId != 27) {
      this.refresh = (sceneId == 3 || sceneId == 21 || sceneId == 22 || sceneId == 26 || sceneId == 31 || sceneId == 32);
    }

    System.gc();
  }

  public void hideNotify() {
    stopSound();

    if (this.battleMode == 0) {
      // during the early loading steps no pause screen is shown
      this.paused = !((this.loadStep <= 8) | (this.loadStep == 21));
      // Hiding always jumps to loading step 14, even during the early steps where a key press is
      // ignored.
      this.loadStep = 14;
    } else {
      // Forces a full scene redraw once the pause screen is left.
      this.refresh = true;
      this.paused = true;

      // With storyFlag 0, hiding leaves story mode for the menu (mode 1) at scene 0.
      if (this.battleMode == 7) {
        if (this.storyFlag == 0) {
          this.storyFlag = 0;
          this.battleMode = 1;
          sceneId = 0;
        }
      } else if (this.battleMode == 2 && this.pendingIndex == 22) {
        this.pendingIndex = this.resumeState;
      } else if (this.battleMode == 2 && this.pendingIndex == 21) {
        this.pendingIndex = 2;
      } else if (this.battleMode == 2 && this.pendingIndex == 37) {
        this.pendingIndex = 36;
      } else if (this.battleMode == 2 && this.pendingIndex == 44) {
        this.animStep2 = 0;
      }
    }
  }

  public void paint(Graphics paramGraphics) {
    // Keeps the current paint Graphics so the helpers that draw through g use it.
    this.g = paramGraphics;
    Graphics localGraphics = this.g;
    // System face, plain style, small size.
    this.g.setFont(Font.getFont(0, 0, 8));
    // The pause screen covers the whole 240x320 area and returns before any mode is drawn.
    // keyPressed leaves it only on -7, the FullCanvas right soft key.
    if (this.paused) {
      this.g.setColor(0);
      this.g.fillRect(0, 0, 240, 320);

      if (this.captainB == null)
        this.captainB = loadImage("/img4/captainB.png");
      this.g.drawImage(this.captainB, 148, 134, 3);
      drawWindow(this.g, 1, 1, 120, 142);
      this.g.setColor(16777215);
      this.g.drawString("暂 停", 120, 167, 0x20 | 0x1);
      // Bottom-right anchor places the label over the right soft key that resumes.
      this.g.drawString("继续", 235, 315, 0x8 | 0x20);
      return;
    }

    switch (this.battleMode) {
      case 0:
        runStateStep();
        break;

      case 1:
        // menuKeyPressed is accepted only after the menu has been painted at least once.
        this.needsRedraw = true;
        drawMenuButtons();
        break;

      case 2:
        if (this.pendingIndex != 3)
          drawGame();
        break;

      case 3:
        if (this.playerState == 0) {
          drawMenu();
        } else if (this.playerState == 1) {
          drawHelpPanel();
        } else
          updateScene();
        // Re-arms help keys. keyPressed clears needsRedraw after one key, so a second key waits
        // for the next paint.
        this.needsRedraw = true;
        break;

      case 4:
        drawConfig();
        break;

      case 6:
        drawAbout();
        break;

      case 7:
        updateState();
        break;
    }
  }

  public void loadStageImages(int paramInt) {
    // Any failed load is swallowed; fields already loaded keep their images.
    try {
      switch (paramInt) {
        case 0:
          // Null checks reuse images still held; releaseImages2 nulls some so they load again.
          if (this.imgMenuStart == null)
            this.imgMenuStart = loadImage("/img1/txtLoadGame.png");
          if (this.helpBackground == null)
            this.helpBackground = loadImage("/img1/txtHelp.png");
          if (this.configText == null)
            this.configText = loadImage("/img1/txtConfig.png");
          if (this.imgMenuQuit == null)
            this.imgMenuQuit = loadImage("/img1/txtMain.png");
          this.menuIndex = 0;
          break;

        case 1:
          sceneId = 0;
          break;

        case 13:
          this.buttonYesOn = loadImage("/img3/txtYes2.png");
          this.buttonNoOn = loadImage("/img3/txtNo1.png");
          this.buttonYesOff = loadImage("/img3/txtYes1.png");
          this.imgOverlay = loadImage("/img3/txtNo2.png");
          break;

        case 2:
          sceneId = 0;
          break;

        case 3:
          sceneId = 0;
          break;

        case 6:
          this.buttonYesOn = loadImage("/img4/txtClsExit.png");
          this.buttonNoOn = loadImage("/img4/next.png");
          this.buttonYesOff = loadImage("/img4/pre.png");
          this.imgOverlay = loadImage("/img4/itemScore1.png");
          break;

        case 5:
          sceneId = 0;
          break;

        case 9:
          this.bgImgB = null;

          this.imgSlot1 = null;
          break;

        case 10:
          if (this.holeImgA == null)
            this.holeImgA = loadImage("/img1/holl1.png");
          if (this.blinkFrame == null)
            this.blinkFrame = loadImage("/img1/holl2.png");
          showHoles(true);
          if (this.captainB == null)
            this.captainB = loadImage("/img4/captainB.png");
          if (this.captainH == null)
            this.captainH = loadImage("/img4/captainH.png");
          this.buttonNoOn = loadImage("/img4/txtClsExit.png");
          this.buttonYesOn = loadImage("/img4/txtNext.png");
          break;

        case 11:
          this.hitFrameB = loadImage("/img2/playerA_d.png");
          this.downFrameB = loadImage("/img2/playerA_u.png");
          this.diagFrameB = loadImage("/img2/playerA_r.png");
          this.diagFrame2B = loadImage("/img2/playerA_ld.png");

          this.backImage = loadImage("/img2/playerA_rd.png");
          this.frameImage = loadImage("/img2/playerA_ru.png");
          this.leftFrameB = loadImage("/img2/playerA_lu.png");
          // Blank mutable 17x17 image; later scenes replace collisionMask with a sprite.
          this.collisionMask = Image.createImage(17, 17);

          this.arrowRight = loadImage("/img1/arrow_r.png");
          this.arrowLeft = loadImage("/img1/arrow_l.png");
          this.arrowDown = loadImage("/img1/arrow_d.png");
          this.arrowUp = loadImage("/img1/arrow_u.png");

          this.arrowLeftDown = loadImage("/img1/arrow_ld.png");
          this.arrowLeftUp = loadImage("/img1/arrow_lu.png");
          this.arrowRightUp = loadImage("/img1/arrow_ru.png");
          this.arrowRightDown = loadImage("/img1/arrow_rd.png");

          this.buttonYesOff = loadImage("/img3/turnArr.png");

          break;

        case 12:
          if (this.enemy1Right == null)
            this.enemy1Right = loadImage("/img2/enemy1_r.png");
          if (this.enemy1Left == null)
            this.enemy1Left = loadImage("/img2/enemy1_l.png");

          if (this.blastFrame1 == null)
            this.blastFrame1 = loadImage("/img1/flame1.png");
          if (this.blastFrame2 == null)
            this.blastFrame2 = loadImage("/img1/flame2.png");
          if (this.blastFrame3 == null) {
            this.blastFrame3 = loadImage("/img1/dust3.png");
          }

          if (this.itemBoxImage == null) {
            this.itemBoxImage = loadImage("/img4/itemBox.png");
          }
          if (this.shotTarget == null) {
            this.shotTarget = loadImage("/img1/shotTarget.png");
          }

          if (this.dustMarker == null) {
            this.dustMarker = loadImage("/img4/missile1_u.png");
          }
          if (this.imgHill == null) {
            this.imgHill = loadImage("/img4/missile1_d.png");
          }

          if (this.hitMarkerSprite == null) {
            this.hitMarkerSprite = loadImage("/img1/skeleton.png");
          }
          break;
      }
    } catch (Exception localException) {
    }
  }

  public void releaseImages2(int paramInt) {
    switch (paramInt) {
      case 10:
        this.buttonYesOn = null;
        this.buttonNoOn = null;
        this.buttonYesOff = null;
        this.imgOverlay = null;
        break;
      case 11:
        this.buttonYesOn = null;
        this.buttonNoOn = null;
        this.buttonYesOff = null;
        this.imgOverlay = null;
        this.hitMarkerSprite = null;
        this.shotTarget = null;
        this.dustMarker = null;
        this.imgHill = null;
        this.imgTray = null;
        this.titleText = null;
        this.line2 = null;

        // nextInt() % 4 lies in -3..3, so abs gives 0..3 and the background index is 1..4.
        drawBackground(Math.abs(this.random.nextInt() % 4) + 1);

        if (this.bigPlanetImage == null)
          this.bigPlanetImage = loadImage("/img1/bigPlanet.png");
        // Anchor 3 centres the image on (-37, 83), leaving its left half off screen.
        this.buffer.drawImage(this.bigPlanetImage, -37, 83, 3);

        drawWindow(this.buffer, 0, 1, 94, 63);
        break;
      case 12:
        this.buttonYesOn = null;
        this.buttonNoOn = null;
        this.buttonYesOff = null;
        this.imgOverlay = null;
        break;
      case 2:
        this.titleText = null;
        this.line2 = null;
        this.hintText = null;
        this.footerText = null;
        break;
    }
    System.gc();
  }

  public void drawAbout() {
    // Draws only while refresh is set, then clears it.
    if (this.refresh) {
      this.g.setColor(0);
      this.g.fillRect(0, 0, 240, 320);
      if (this.aboutImage == null) {
        this.aboutImage = loadImage("/img1/about.png");
      }
      // A missing about image leaves just the black screen.
      if (this.aboutImage != null) {
        this.g.drawImage(this.aboutImage, 120, 160, 3);
      }
      this.refresh = false;
      System.gc();
    }
  }

  public void drawConfig() {
    if (this.refresh) {
      this.g.setColor(0);
      this.g.fillRect(0, 0, 240, 320);
      // Anchor 6 is VCENTER|LEFT.
      this.g.drawImage(this.configText, 60, 85, 6);
      this.g.setColor(16777215);
      this.g.drawLine(60, 100, 180, 100);
      this.g.setColor(16776960);
      // Yellow label; 0x10|1 anchors at TOP|HCENTER.
      this.g.drawString("声 音", 80, 162, 0x10 | 1);
      this.g.setColor(16777215);
      if (this.soundSetting == 1) {
        this.g.drawString("< 开 >", 147, 162, 0x10 | 1);
      } else {
        this.g.drawString("< 关 >", 147, 162, 0x10 | 1);
      }
      this.refresh = false;
      System.gc();
    }
  }

  public String readTextResource(String name) {
    String s = null;
    byte[] b = new byte[1024];
    StringBuffer sb = new StringBuffer(name);
    sb.append(".txt");
    try {
      InputStream is = getClass().getResourceAsStream(sb.toString());
      int len = 1024;
      // Only one read of at most 1024 bytes is made, so anything past that is never read.
      is.read(b, 0, len);
      // Decodes with the platform default encoding. The unused zero bytes become '\0' characters,
      // which trim removes.
      s = new String(b);
      is.close();
      is = null;
      sb = null;
    } catch (Exception localException) {
    }
    // If the resource cannot be opened or read, s stays null and this throws NullPointerException.
    return s.trim();
  }

  // The first two characters hold a number; the lines after them end with
  // "\r\n" and the text ends with '$'.
  public void parseScript(String paramString) {
    int i = 0;

    // The first line starts right after these two digits, at index 2.
    this.scriptId = Integer.parseInt(paramString.substring(0, 2));
    // drawMeteor holds the script length here and bounds the scan below.
    this.drawMeteor = paramString.length();
    this.scriptPos = 2;

    // Clears all 21 slots so lines of an earlier, longer script are not left behind. A script with
    // more lines than dialogLines holds fails with ArrayIndexOutOfBoundsException.
    for (int j = 0; j < 21; j++) {
      this.dialogLines[j] = null;
    }
    for (int m = 0; m < this.drawMeteor; m++) {
      if (paramString.charAt(m) == '\n') {
        // m - 1 drops the '\r' before each '\n'. For "07ab\r\ncd$" the first line is substring(2,
        // 4) = "ab", scriptPos becomes 6, and the '$' at 8 gives "cd".
        this.dialogLines[i] = paramString.substring(this.scriptPos, m - 1);
        i++;
        this.scriptPos = (m + 1);
      }
      if (paramString.charAt(m) == '$') {
        this.dialogLines[i] = paramString.substring(this.scriptPos, m);
        break;
      }
    }
  }

  public void loadScript(String paramString) {
    String str1 = readUtf8Resource(new StringBuffer("/data/").append(paramString).toString());
    parseScript(str1);
    str1 = null;
  }

  public String readUtf8Resource(String name) {
    Object obj = null;
    byte[] b = new byte[1024];
    StringBuffer sb = new StringBuffer(name);
    sb.append(".txt");
    try {
      InputStream is = getClass().getResourceAsStream(sb.toString());
      is.read(b);
      // The zero-filled tail decodes to '\0' characters, which the trim below strips.
      obj = new String(b, "UTF-8");
      is.close();
      is = null;
      sb = null;

    } catch (Exception localException) {
    }
    // If the resource cannot be read, obj stays null and this throws NullPointerException.
    return ((String) obj).trim();
  }

  // Reads numbers that are each followed by '|'.
  public byte[] parseByteList(int paramInt, String paramString) {
    // Values beyond paramInt throw ArrayIndexOutOfBoundsException, and fewer values leave the rest
    // of the array 0. Each value must fit -128..127, or Byte.parseByte throws.
    byte[] arrayOfByte = new byte[paramInt];
    int k = 0;
    int i = 0;
    // k tracks the last '|' seen, so the next number starts just after it. For "12|5|" this stores
    // 12 at [0] and 5 at [1]. A number with no '|' after it is not stored, and fields between
    // separators must not be empty.
    for (int j = 0; j < paramString.length(); j++) {
      if (paramString.charAt(j) != '|') {
        k++;
        for (; k < paramString.length(); k++) {
          if (paramString.charAt(k) == '|') {
            String str = paramString.substring(j, k);
            arrayOfByte[i] = Byte.parseByte(str);
            str = null;
            i++;
            j = k;

            break;
          }
        }
      }
    }
    return arrayOfByte;
  }

  public byte[] loadMapData(int paramInt, String paramString) {
    StringBuffer localStringBuffer = new StringBuffer("/map/").append(paramString);
    String str = readTextResource(localStringBuffer.toString());

    // Kind 0 maps read 121 values; every other kind reads 7.
    return parseByteList(paramInt == 0 ? 121 : 7, str);
  }

  public void setLoopRunning(boolean paramBoolean) {
    if (paramBoolean) {
      this.loader.resume();
    } else
      this.loader.pause();
  }

  public void keyPressed(int i) {
    if (this.paused) {
      // only the right soft key leaves the pause screen
      if (i == -7) {
        this.paused = false;
        repaint();
      }
      return;
    }

    switch (this.battleMode) {
      case 0:
        // Same rule as hideNotify: steps up to 8 and step 21 ignore keys, and later steps skip to
        // step 14.
        if (this.loadStep > 8 && this.loadStep != 21) {
          stopSound();
          this.loadStep = 14;
        }
        break;

      case 1:
        if (this.needsRedraw) {
          menuKeyPressed(i);
        }
        break;

      case 2:
        if ((this.pendingIndex == 2 || this.pendingIndex == 10 || this.pendingIndex == 9) && this.needsRedraw) {
          handleBattleKey(i);
        } else if (this.pendingIndex == 20 || this.pendingIndex == 28 || this.pendingIndex == 29
            || this.pendingIndex == 30) {
          handleMapKey(i);
        } else if (this.pendingIndex == 21) {
          handleResultKey(i);
        } else if (this.pendingIndex == 22) {
          // -5 and -7 are the FullCanvas centre and right soft keys; 53 is the '5' key
          // (Canvas.KEY_NUM5).
          if (this.needsRedraw && (i == -5 || i == -7 || i == 53)) {
            // The first accepted key only bumps continueCount and redraws. The second leaves, to
            // state 33 when stage % 10 is 1 (e.g. 11 or 21) and otherwise to state 1.
            if (this.continueCount == 1) {
              this.promptVisible = false;
              this.pendingIndex = this.stage % 10 == 1 ? (byte) 33 : (byte) 1;
            } else if (this.continueCount < 1) {
              this.continueCount++;
              this.refresh = true;
            }
          }
        } else if (this.pendingIndex == 36 || this.pendingIndex == 37) {
          handleDialogKey(i);
        } else if (this.pendingIndex == 44) {
          if (this.animStep2 == 4) {
            handleItemKey(i);
          }
        } else if (this.pendingIndex == 32) {
          if (i == -8 || i == -7) {
            this.animStep2 = 8;
          }
        } else if (this.pendingIndex == 34) {
          if (i == -8 || i == -7) {
            // Stages up to 41 continue at step 10, later ones at step 26.
            this.animStep2 = this.stage <= 41 ? (byte) 10 : (byte) 26;
          }
        } else if (((this.pendingIndex == 51 && this.animStep2 == 8) || (this.pendingIndex == 52 && this.animStep2 == 7))
            && (i == -5 || i == -7 || i == 53)) {
          this.animStep2 = 10;
        }
        break;

      case 3:
        if (this.needsRedraw) {
          handleHelpKey(i);
          this.needsRedraw = false;
        }
        break;

      case 4:
        handleConfigKey(i);
        break;

      case 6:
        handleAboutKey(i);
        break;

      case 7:
        // One story key per paint; paint does not set needsRedraw in this mode, so another key
        // needs it set elsewhere.
        if (this.needsRedraw) {
          handleStoryKey(i);
          this.needsRedraw = false;
        }
        break;
    }
  }

  public void menuKeyPressed(int i) {
    // Every key, even one with no case, forces a menu redraw at scene 1.
    this.refresh = true;
    sceneId = 1;
    switch (i) {
      case -6:
      case -5:
        switch (this.menuIndex) {
          case 0:
            // With stage above 1, entry 0 starts the game at state 0. At stage 1 or below it opens
            // story mode with storyFlag 1.
            if (this.stage > 1) {
              startGame();
              this.battleMode = 2;
              this.pendingIndex = 0;
            } else {
              loadStageImages(9);
              sceneId = 0;
              this.battleMode = 7;
              this.storyFlag = 1;
            }
            this.refresh = true;
            break;
          case 1:
            loadStageImages(9);
            sceneId = 1;
            this.refresh = true;
            this.battleMode = 7;
            // storyFlag is -1 when stage is above 1, else 1.
            this.storyFlag = this.stage > 1 ? (byte) -1 : (byte) 1;
            break;
          case 2:
            this.battleMode = 3;
            sceneId = 0;
            loadStageImages(8);
            setHelpPage(0);
            this.refresh = true;
            this.playerState = 0;
            break;
          case 3:
            this.battleMode = 4;
            loadStageImages(5);
            break;
          case 4:
            this.battleMode = 6;
            loadStageImages(8);
            break;
          case 5:
            // Ends the run loop, which then calls destroyApp.
            this.stopped = true;
            break;
        }
        break;

      case -2:
      case 56:
        // next entry, wrapping after the last one
        this.menuIndex = this.menuIndex++ > 4 ? (byte) 0 : this.menuIndex;
        break;

      case -1:
      case 50:
        // previous entry, wrapping before the first one
        this.menuIndex = this.menuIndex-- < 1 ? (byte) 5 : this.menuIndex;
        break;
    }
    System.gc();
  }
}
