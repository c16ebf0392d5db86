import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is a full-screen canvas for a 240x320 layout that draws both to graphics and into buffer.
 * Each sprite has its own field, so memory is released by nulling fields and calling System.gc
 * between steps.
 */
class BattleCanvas extends FullCanvas implements Runnable {
   private byte[] cellKind;
   private byte menuState;
   private byte sceneStep;
   byte level;
   byte bonusMode;
   private byte menuSelection;
   private byte battleMode;
   private byte nextState;
   private byte blinkCounter;
   private byte[][] cellGrid;
   private byte sceneId;
   private byte animStep2;
   private boolean needRefresh;
   private boolean dialogPending;
   private boolean finished;
   private boolean isLoaded;
   private int frameDelay;
   private Graphics graphics;
   private Graphics buffer;
   private Image background;
   private Image posterImage;
   private Image deskImage;
   private Image applyButton;
   private Image collisionMask;
   private Image playerADown;
   private Image playerAUp;
   private Image playerARight;
   private Image playerALeftDown;
   private Image playerARightDown;
   private Image playerARightUp;
   private Image playerALeftUp;
   private Image playerBDown;
   private Image playerBUp;
   private Image playerBLeft;
   private Image playerBRight;
   private Image playerBLeftDown;
   private Image playerBRightDown;
   private Image playerBRightUp;
   private Image playerBLeftUp;
   private Image enemy1Right;
   private Image enemy1Left;
   private Image enemy1Down;
   private Image enemy1Up;
   private Image enemy1LeftDown;
   private Image enemy1RightUp;
   private Image enemy1RightDown;
   private Image enemy1LeftUp;
   private Image enemy2Right;
   private Image enemy2Left;
   private Image enemy2Down;
   private Image enemy2Up;
   private Image enemy2LeftDown;
   private Image enemy2RightUp;
   private Image enemy2RightDown;
   private Image enemy2LeftUp;
   private Image enemy3Right;
   private Image enemy3Left;
   private Image enemy3Down;
   private Image enemy3Up;
   private Image enemy3LeftDown;
   private Image enemy3RightUp;
   private Image enemy3RightDown;
   private Image enemy3LeftUp;
   private Image enemy4Right;
   private Image enemy4Left;
   private Image enemy4Down;
   private Image enemy4Up;
   private Image enemy4LeftDown;
   private Image enemy4RightUp;
   private Image enemy4RightDown;
   private Image enemy4LeftUp;
   private Image enemy5Right;
   private Image enemy5Left;
   private Image enemy5Down;
   private Image enemy5Up;
   private Image enemy5LeftDown;
   private Image enemy5RightUp;
   private Image enemy5RightDown;
   private Image enemy5LeftUp;
   private Image enemy6Right;
   private Image enemy6Left;
   private Image enemy6Down;
   private Image enemy6Up;
   private Image enemy6LeftDown;
   private Image enemy6RightUp;
   private Image enemy6RightDown;
   private Image enemy6LeftUp;
   private Image enemy7RightLeftDown;
   private Image enemy7Up;
   private Image enemy7LeftDown;
   private Image enemy7RightUp;
   private Image enemy7RightDown;
   private Image enemy7LeftUp;
   private Image shadowRight;
   private Image shadowLeft;
   private Image shadowDown;
   private Image shadowUp;
   private Image shadowLeftDown;
   private Image shadowRightUp;
   private Image shadowRightDown;
   private Image shadowLeftUp;
   private Image shadowMon;
   private Image arrowRight;
   private Image arrowLeft;
   private Image arrowDown;
   private Image arrowUp;
   private Image arrowLeftDown;
   private Image arrowLeftUp;
   private Image arrowRightUp;
   private Image arrowRightDown;
   private Image focus;
   private Image captainB;
   private Image captainBlink;
   private Image captainH;
   private Image missileUp;
   private Image missileDown;
   private Image missile2Up;
   private Image missile2Down;
   private Image blastFrame1;
   private Image blastFrame2;
   private Image blastFrame3;
   private Image dust1;
   private Image dust2;
   private Image dust3;
   private Image[] numberImages;
   private Image buttonYesOn;
   private Image buttonNoOff;
   private Image buttonYesOff;
   private Image buttonNoOn;
   private Image imgWinTop1;
   private Image imgWinTop2;
   private Image imgWinMid;
   private Image imgWinBot;
   private Image scoreBoxImage;
   private Image skeletonImage;
   private Image shotTarget;
   private Image iceItemImage;
   private Image itemTextImage;
   private Image auxImage;
   private Image emptyTileImage;
   private Image wallTileImage;
   private Image bigHoll1;
   private Image bigHoll2;
   private Image bigHoll3;
   private String titleText;
   private String line2;
   private String hintText;
   private String[] dialogLines;
   private Random random;
   int pendingIndex;
   int pendingSound;

   /**
    * Advances the scripted intro/briefing sequence by one step.
    */
   public void updateState() {
      if (dialogPending) {
         switch (sceneStep) {
            case -1:
               loadStageImages(13);
               sceneStep = 0;
            // There is no break after step -1, so it loads the stage images, moves to step 0 and
            // draws the confirm dialog in the same call.
            case 0:
               drawConfirmDialog();
               break;
            case 1:
               if (bonusMode == 1) {
                  pendingSound = 0;
               }
               releaseImages2(12);
               this.blastFrame1 = null;
               this.blastFrame2 = null;
               this.blastFrame3 = null;
               // nextInt() % 4 lies in -3..3, so the mode is always 1..4. For example, -7 % 4 =
               // -3, abs gives 3, and the mode is 4. Taking the remainder before abs means abs
               // never sees Integer.MIN_VALUE.
               setDrawMode(Math.abs(this.random.nextInt() % 4) + 1);
               loadCharImages(6);
               loadScript("newgame");
               this.graphics.setColor(0xffffff);
               sceneStep = 2;
            // Step 1 has no break either, so the text list is drawn in the same call that loaded
            // the "newgame" script and moved to step 2.
            case 2:
            case 3:
            case 4:
               drawTextList();
               break;
            case 5:
               loadScript("apply1");
               fillArea(this.graphics, 0, 0, 0, 240, 320);
               drawApplyScene();
               drawWindow(this.buffer, 0, 2, 120, 221);
               this.graphics.setColor(0xffffff);
               // The "apply1" script must supply at least 8 lines, because steps 5 to 8 each show
               // one pair, up to index 7.
               this.titleText = this.dialogLines[0];
               this.line2 = this.dialogLines[1];
               drawScene(1);
               break;
            case 6:
               this.titleText = this.dialogLines[2];
               this.line2 = this.dialogLines[3];
               drawScene(1);
               break;
            case 7:
               this.titleText = this.dialogLines[4];
               this.line2 = this.dialogLines[5];
               drawScene(1);
               System.gc();
               break;
            case 8:
               this.titleText = this.dialogLines[6];
               this.line2 = this.dialogLines[7];
               // Scene mode 0 is followed by drawing both lines directly to the screen,
               // bottom-left anchored at y 255 and 275, with the second line in red.
               drawScene(0);
               this.graphics.setColor(0xffffff);
               this.graphics.drawString(this.titleText, 60, 255, 36);
               this.graphics.setColor(0xff0000);
               this.graphics.drawString(this.line2, 60, 275, 36);
               break;
            case 9:
               fillArea(this.buffer, 11955456, 0, 0, 240, 320);
               // This reuses captainB and deskImage loaded by drawApplyScene at step 5, so step 9
               // must come after step 5.
               this.buffer.drawImage(this.applyButton, 140, 140, 3);
               this.buffer.drawImage(this.captainB, 45, 160, 3);
               this.buffer.drawImage(this.deskImage, 45, 185, 3);
               drawWindow(this.buffer, 0, 2, 120, 221);
               // The "apply2" script needs at least 13 lines. Step 15 shows index 12 alone, with a
               // blank second line.
               loadScript("apply2");
               this.titleText = this.dialogLines[0];
               this.line2 = this.dialogLines[1];
               this.graphics.setColor(0xffffff);
               drawScene(1);
               break;
            case 10:
               this.titleText = this.dialogLines[2];
               this.line2 = this.dialogLines[3];
               drawScene(1);
               break;
            case 11:
               this.titleText = this.dialogLines[4];
               this.line2 = this.dialogLines[5];
               drawScene(1);
               System.gc();
               break;
            case 12:
               this.titleText = this.dialogLines[6];
               this.line2 = this.dialogLines[7];
               drawScene(1);
               break;
            case 13:
               this.titleText = this.dialogLines[8];
               this.line2 = this.dialogLines[9];
               drawScene(1);
               break;
            case 14:
               this.titleText = this.dialogLines[10];
               this.line2 = this.dialogLines[11];
               drawScene(1);
               break;
            case 15:
               this.titleText = this.dialogLines[12];
               this.line2 = " ";
               drawScene(1);
               break;
            case 16:
               this.captainBlink = null;
               this.applyButton = null;
               releaseImages2(9);
               // This is the same guard as at step 26: bonus mode and a collisionMask already
               // created.
               if (bonusMode == 1 && this.collisionMask != null) {
                  saveRecord();
               }
               drawHud();
               // The "apply3" script needs at least 17 lines, up to index 16 at step 24.
               loadScript("apply3");
               this.titleText = this.dialogLines[0];
               this.line2 = this.dialogLines[1];
               this.graphics.setColor(0xffffff);
               drawScene(3);
               break;
            case 17:
               this.titleText = this.dialogLines[2];
               this.line2 = this.dialogLines[3];
               drawScene(3);
               System.gc();
               break;
            case 18:
               this.titleText = this.dialogLines[4];
               this.line2 = this.dialogLines[5];
               drawScene(3);
               break;
            case 19:
               loadCharImages(0);
               this.titleText = this.dialogLines[6];
               this.line2 = this.dialogLines[7];
               drawScene(4);
               break;
            case 20:
               this.titleText = this.dialogLines[8];
               this.line2 = this.dialogLines[9];
               drawScene(3);
               break;
            case 21:
               this.titleText = this.dialogLines[10];
               this.line2 = this.dialogLines[11];
               drawScene(3);
               break;
            case 22:
               this.titleText = this.dialogLines[12];
               this.line2 = this.dialogLines[13];
               drawScene(3);
               break;
            case 23:
               this.titleText = this.dialogLines[14];
               this.line2 = this.dialogLines[15];
               drawScene(3);
               break;
            case 24:
               this.titleText = this.dialogLines[16];
               this.line2 = " ";
               drawScene(3);
               break;
            case 25:
               setDrawMode(4);
               // The loading text is drawn first, then the apply-scene images and strings are
               // dropped. Step 26 starts with animStep2 at 0.
               this.graphics.drawImage(this.background, 120, 160, 3);
               this.graphics.setColor(0xffffff);
               this.graphics.drawString("\u8bfb\u53d6\u4e2d..", 120, 300, 0x10 | 0x1);
               this.animStep2 = 0;
               this.applyButton = null;
               this.deskImage = null;
               releaseImages2(9);
               this.buttonYesOn = null;
               this.buttonYesOn = null;
               this.titleText = null;
               this.line2 = null;
               releaseImages();
               sceneStep = 26;
               break;
            case 26:
               // The setup below runs only once animStep2 exceeds 7. Step 25 resets it to 0 before
               // this step is reached.
               if (animStep2 <= 7) {
                  drawPlanetStage(0);
                  break;
               }
               // saveRecord runs only in bonus mode and only once collisionMask exists, which
               // loadStepAssets creates in its stage 6.
               if (bonusMode == 1 && this.collisionMask != null) {
                  saveRecord();
               }
               // setDefaultValues runs first, so the battle mode, frame delay and next state
               // assigned below take effect after whatever it sets.
               setDefaultValues();
               this.animStep2 = 0;
               this.battleMode = 2;
               this.frameDelay = 100;
               this.nextState = 0;
               break;
            default:
               break;
         }
         // dialogPending stays true only while sceneStep is 26 or higher. Every earlier step runs
         // once and then waits until dialogPending is set again, while step 26 repeats on each
         // call.
         dialogPending = (sceneStep >= 26);
         needRefresh = true;
      }
   }

   /**
    * Draws a framed window: a top piece, the given number of middle rows and a bottom piece.
    */
   public void drawWindow(final Graphics g, int style, int rows, int x, int y) {
      int n = (style == 0) ? (y + 16) : y;
      final int n2 = (style == 0) ? (x + 5) : x;
      // The frame pieces load only when absent and then stay cached in their fields across calls.
      if (this.imgWinTop1 == null) {
         this.imgWinTop1 = loadImage("/img1/winTop1.png");
      }
      if (this.imgWinTop2 == null) {
         this.imgWinTop2 = loadImage("/img1/winTop2.png");
      }
      if (this.imgWinMid == null) {
         this.imgWinMid = loadImage("/img1/winMid.png");
      }
      if (this.imgWinBot == null) {
         this.imgWinBot = loadImage("/img1/winBot.png");
      }
      if (style == 0) {
         g.drawImage(this.imgWinTop1, n2, n, 0x10 | 0x1);
         n += 10;
      } else {
         g.drawImage(this.imgWinTop2, n2, n, 0x10 | 0x1);
         n += 14;
      }
      for (int i = 0; i < rows; ++i) {
         g.drawImage(this.imgWinMid, n2, n, 0x10 | 0x1);
         n += 12;
      }
      // The bottom piece is drawn 2 px above the running position, so it overlaps the last middle
      // row.
      g.drawImage(this.imgWinBot, n2, n - 2, 0x10 | 0x1);
   }

   /**
    * Draws the application office scene into the back buffer.
    */
   public void drawApplyScene() {
      // The poster is drawn once into the buffer and released at once, and the buffer keeps its
      // pixels. The captain images load only if absent, while the desk and apply button reload on
      // every call.
      fillArea(this.buffer, 14190166, 0, 0, 240, 320);
      this.posterImage = loadImage("/img1/poster.png");
      this.buffer.drawImage(this.posterImage, 140, 140, 3);
      this.posterImage = null;
      if (this.captainB == null) {
         this.captainB = loadImage("/img4/captainB.png");
      }
      this.deskImage = loadImage("/img1/desk.png");
      this.buffer.drawImage(this.captainB, 45, 160, 3);
      this.buffer.drawImage(this.deskImage, 45, 185, 3);
      if (this.captainH == null) {
         this.captainH = loadImage("/img4/captainH.png");
      }
      if (this.captainBlink == null) {
         this.captainBlink = loadImage("/img4/captainF.png");
      }
      this.applyButton = loadImage("/img4/apply.png");
   }

   /**
    * Draws the yes/no dialog asking whether to delete the record and restart.
    */
   public void drawConfirmDialog() {
      drawWindow(this.graphics, 0, 7, 115, 110);
      this.graphics.setColor(0xffffff);
      // Anchor 36 is BOTTOM|LEFT, as for every text line drawn at this anchor here.
      this.graphics.drawString("\u662f\u5426\u5220\u9664\u8bb0\u5f55", 76, 165, 36);
      this.graphics.drawString("\u91cd\u65b0\u5f00\u59cb?", 76, 182, 36);
      // Anchor 24 is TOP|RIGHT and 20 is TOP|LEFT, so the yes button ends at x 112 and the no
      // button starts at 128. A menuSelection of 0 highlights yes, and any other value highlights
      // no.
      this.graphics.drawImage((this.menuSelection == 0) ? this.buttonYesOn : this.buttonYesOff, 112, 195, 24);
      this.graphics.drawImage((this.menuSelection == 0) ? this.buttonNoOff : this.buttonNoOn, 128, 195, 20);
   }

   /**
    * Loads the battle images in steps, showing a random tip and a progress bar.
    */
   public void loadStepAssets() {
      try {
         this.graphics.setColor(0);
         this.graphics.fillRect(0, 0, 240, 320);
         fillArea(this.graphics, 0, 0, 0, 240, 320);
         // The counter advances before any loading. If an exception is caught below, that stage's
         // images stay unloaded and the next call goes on to the following stage.
         switch (++this.menuState) {
            case 1: {
               this.buttonYesOn = null;
               // Setting dialogPending lets updateState start processing its sequence.
               this.dialogPending = true;
               // cellKind and cellGrid must each hold at least 10 entries, and every cellGrid row
               // needs at least 2.
               for (byte n = 0; n < 10; ++n) {
                  this.cellKind[n] = 0;
                  this.cellGrid[n][0] = 0;
                  this.cellGrid[n][1] = 0;
               }
               this.blinkCounter = 0;
               loadScript("tip");
               final int abs = Math.abs(this.random.nextInt() % 7);
               this.titleText = this.dialogLines[abs + 0];
               this.line2 = this.dialogLines[abs + 7];
               this.hintText = this.dialogLines[abs + 14];
               // There are two passes: blue at the base position, then white one pixel right and
               // one up. This leaves a one-pixel blue edge below and to the left of each line.
               for (byte i = 0; i < 2; ++i) {
                  this.graphics.setColor((i == 0) ? 255 : 0xffffff);
                  this.graphics.drawString(this.titleText, 60 + i, 136 - i, 36);
                  this.graphics.drawString(this.line2, 60 + i, 154 - i, 36);
                  this.graphics.drawString(this.hintText, 60 + i, 172 - i, 36);
               }
               this.graphics.drawString("\u5c0f\u8d34\u58eb:", 65, 115, 36);
               this.graphics.drawString("\u8bfb\u53d6\u4e2d...", 120, 300, 0x10 | 0x1);
               // This bar is drawn in white, the last colour the loop set.
               this.graphics.fillRect(70, 285, 10, 3);
               System.gc();
               break;
            }
            case 2: {
               this.enemy1Left = loadImage("/img2/enemy1_l.png");
               this.enemy1Up = loadImage("/img2/enemy1_u.png");
               this.enemy1Down = loadImage("/img2/enemy1_d.png");
               this.enemy1RightUp = loadImage("/img2/enemy1_ru.png");
               this.enemy1RightDown = loadImage("/img2/enemy1_rd.png");
               this.enemy1LeftUp = loadImage("/img2/enemy1_lu.png");
               this.enemy1LeftDown = loadImage("/img2/enemy1_ld.png");
               this.enemy1Right = loadImage("/img2/enemy1_r.png");
               if (this.focus == null) {
                  this.focus = loadImage("/img3/focus.png");
               }
               this.graphics.setColor(0xffff00);
               this.graphics.drawString("\u5c0f\u8d34\u58eb:", 65, 115, 36);
               for (byte j = 0; j < 2; ++j) {
                  this.graphics.setColor((j == 0) ? 255 : 0xffffff);
                  this.graphics.drawString(this.titleText, 60 + j, 136 - j, 36);
                  this.graphics.drawString(this.line2, 60 + j, 154 - j, 36);
                  this.graphics.drawString(this.hintText, 60 + j, 172 - j, 36);
               }
               this.graphics.drawString("\u8bfb\u53d6\u4e2d...", 120, 300, 0x10 | 0x1);
               this.graphics.fillRect(70, 285, 20, 3);
               System.gc();
               break;
            }
            case 3: {
               this.shadowRight = loadImage("/img2/shadow_r.png");
               this.shadowLeft = loadImage("/img2/shadow_l.png");
               this.shadowUp = loadImage("/img2/shadow_u.png");
               this.shadowDown = loadImage("/img2/shadow_d.png");
               this.shadowRightUp = loadImage("/img2/shadow_ru.png");
               this.shadowRightDown = loadImage("/img2/shadow_rd.png");
               this.shadowLeftUp = loadImage("/img2/shadow_lu.png");
               this.shadowLeftDown = loadImage("/img2/shadow_ld.png");
               this.shadowMon = loadImage("/img2/shadow_mon.png");
               this.enemy2Left = loadImage("/img2/enemy2_l.png");
               this.enemy2Up = loadImage("/img2/enemy2_u.png");
               this.enemy2Down = loadImage("/img2/enemy2_d.png");
               this.enemy2RightUp = loadImage("/img2/enemy2_ru.png");
               this.enemy2RightDown = loadImage("/img2/enemy2_rd.png");
               this.enemy2LeftUp = loadImage("/img2/enemy2_lu.png");
               this.enemy2LeftDown = loadImage("/img2/enemy2_ld.png");
               this.enemy2Right = loadImage("/img2/enemy2_r.png");
               this.graphics.setColor(0xff00ff);
               this.graphics.drawString("\u5c0f\u8d34\u58eb:", 65, 115, 36);
               for (byte k = 0; k < 2; ++k) {
                  this.graphics.setColor((k == 0) ? 255 : 0xffffff);
                  this.graphics.drawString(this.titleText, 60 + k, 136 - k, 36);
                  this.graphics.drawString(this.line2, 60 + k, 154 - k, 36);
                  this.graphics.drawString(this.hintText, 60 + k, 172 - k, 36);
               }
               this.graphics.drawString("\u8bfb\u53d6\u4e2d...", 120, 300, 0x10 | 0x1);
               this.graphics.fillRect(70, 285, 30, 3);
               System.gc();
               break;
            }
            case 4: {
               this.enemy3Left = loadImage("/img2/enemy3_l.png");
               this.enemy3Up = loadImage("/img2/enemy3_u.png");
               this.enemy3Down = loadImage("/img2/enemy3_d.png");
               this.enemy3RightUp = loadImage("/img2/enemy3_ru.png");
               this.enemy3RightDown = loadImage("/img2/enemy3_rd.png");
               this.enemy3LeftUp = loadImage("/img2/enemy3_lu.png");
               this.enemy3LeftDown = loadImage("/img2/enemy3_ld.png");
               this.enemy3Right = loadImage("/img2/enemy3_r.png");
               this.enemy4Left = loadImage("/img2/enemy4_l.png");
               this.enemy4Up = loadImage("/img2/enemy4_u.png");
               this.enemy4Down = loadImage("/img2/enemy4_d.png");
               this.enemy4RightUp = loadImage("/img2/enemy4_ru.png");
               this.enemy4RightDown = loadImage("/img2/enemy4_rd.png");
               this.enemy4LeftUp = loadImage("/img2/enemy4_lu.png");
               this.enemy4LeftDown = loadImage("/img2/enemy4_ld.png");
               this.enemy4Right = loadImage("/img2/enemy4_r.png");
               // Early levels use arrows, late levels use fire attacks
               if (this.level < 6) {
                  this.arrowRight = loadImage("/img1/arrow_r.png");
                  this.arrowLeft = loadImage("/img1/arrow_l.png");
                  this.arrowDown = loadImage("/img1/arrow_d.png");
                  this.arrowUp = loadImage("/img1/arrow_u.png");
                  this.arrowLeftDown = loadImage("/img1/arrow_ld.png");
                  this.arrowLeftUp = loadImage("/img1/arrow_lu.png");
                  this.arrowRightUp = loadImage("/img1/arrow_ru.png");
                  this.arrowRightDown = loadImage("/img1/arrow_rd.png");
               } else if (this.level > 30) {
                  this.arrowRight = loadImage("/img4/fireAttack_r.png");
                  this.arrowLeft = loadImage("/img4/fireAttack_l.png");
                  this.arrowDown = loadImage("/img4/fireAttack_d.png");
                  this.arrowUp = loadImage("/img4/fireAttack_u.png");
                  this.arrowLeftDown = loadImage("/img4/fireAttack_ld.png");
                  this.arrowLeftUp = loadImage("/img4/fireAttack_lu.png");
                  this.arrowRightUp = loadImage("/img4/fireAttack_ru.png");
                  this.arrowRightDown = loadImage("/img4/fireAttack_rd.png");
               }
               this.graphics.setColor(0xfffff0);
               this.graphics.drawString("\u5c0f\u8d34\u58eb:", 65, 115, 36);
               for (byte l = 0; l < 2; ++l) {
                  this.graphics.setColor((l == 0) ? 255 : 0xffffff);
                  this.graphics.drawString(this.titleText, 60 + l, 136 - l, 36);
                  this.graphics.drawString(this.line2, 60 + l, 154 - l, 36);
                  this.graphics.drawString(this.hintText, 60 + l, 172 - l, 36);
               }
               this.graphics.drawString("\u8bfb\u53d6\u4e2d...", 120, 300, 0x10 | 0x1);
               this.graphics.fillRect(70, 285, 40, 3);
               System.gc();
               break;
            }
            case 5: {
               this.enemy5Left = loadImage("/img2/enemy5_l.png");
               this.enemy5Up = loadImage("/img2/enemy5_u.png");
               this.enemy5Down = loadImage("/img2/enemy5_d.png");
               this.enemy5RightUp = loadImage("/img2/enemy5_ru.png");
               this.enemy5RightDown = loadImage("/img2/enemy5_rd.png");
               this.enemy5LeftUp = loadImage("/img2/enemy5_lu.png");
               this.enemy5LeftDown = loadImage("/img2/enemy5_ld.png");
               this.enemy5Right = loadImage("/img2/enemy5_r.png");
               this.enemy6Left = loadImage("/img2/enemy6_l.png");
               this.enemy6Up = loadImage("/img2/enemy6_u.png");
               this.enemy6Down = loadImage("/img2/enemy6_d.png");
               this.enemy6RightUp = loadImage("/img2/enemy6_ru.png");
               this.enemy6RightDown = loadImage("/img2/enemy6_rd.png");
               this.enemy6LeftUp = loadImage("/img2/enemy6_lu.png");
               this.enemy6LeftDown = loadImage("/img2/enemy6_ld.png");
               this.enemy6Right = loadImage("/img2/enemy6_r.png");
               this.enemy7Up = loadImage("/img2/enemy7_u.png");
               this.enemy7RightUp = loadImage("/img2/enemy7_ru.png");
               this.enemy7RightDown = loadImage("/img2/enemy7_rd.png");
               this.enemy7LeftUp = loadImage("/img2/enemy7_lu.png");
               this.enemy7LeftDown = loadImage("/img2/enemy7_ld.png");
               this.enemy7RightLeftDown = loadImage("/img2/enemy7_rld.png");
               this.graphics.setColor(0xffff);
               this.graphics.drawString("\u5c0f\u8d34\u58eb:", 65, 115, 36);
               for (byte n2 = 0; n2 < 2; ++n2) {
                  this.graphics.setColor((n2 == 0) ? 255 : 0xffffff);
                  this.graphics.drawString(this.titleText, 60 + n2, 136 - n2, 36);
                  this.graphics.drawString(this.line2, 60 + n2, 154 - n2, 36);
                  this.graphics.drawString(this.hintText, 60 + n2, 172 - n2, 36);
               }
               this.graphics.drawString("\u8bfb\u53d6\u4e2d...", 120, 300, 0x10 | 0x1);
               this.graphics.fillRect(70, 285, 50, 3);
               System.gc();
               break;
            }
            case 6: {
               // Tile images load only when absent, so they persist from one loading run to the
               // next.
               if (this.emptyTileImage == null) {
                  this.emptyTileImage = loadImage("/img1/holl1.png");
               }
               if (this.wallTileImage == null) {
                  this.wallTileImage = loadImage("/img1/holl2.png");
               }
               if (this.bigHoll1 == null) {
                  this.bigHoll1 = loadImage("/img4/bigHoll1.png");
               }
               if (this.bigHoll2 == null) {
                  this.bigHoll2 = loadImage("/img4/bigHoll2.png");
               }
               if (this.bigHoll3 == null) {
                  this.bigHoll3 = loadImage("/img4/bigHoll3.png");
               }
               // This is a blank mutable 17x17 image. Its existence is what allows updateState to
               // call saveRecord in bonus mode.
               this.collisionMask = Image.createImage(17, 17);
               this.playerADown = loadImage("/img2/playerA_d.png");
               this.playerAUp = loadImage("/img2/playerA_u.png");
               this.playerARight = loadImage("/img2/playerA_r.png");
               this.playerALeftDown = loadImage("/img2/playerA_ld.png");
               this.playerARightDown = loadImage("/img2/playerA_rd.png");
               this.playerARightUp = loadImage("/img2/playerA_ru.png");
               this.playerALeftUp = loadImage("/img2/playerA_lu.png");
               this.playerBDown = loadImage("/img2/playerB_d.png");
               this.playerBUp = loadImage("/img2/playerB_u.png");
               this.playerBRight = loadImage("/img2/playerB_r.png");
               this.playerBLeft = loadImage("/img2/playerB_l.png");
               this.playerBLeftDown = loadImage("/img2/playerB_ld.png");
               this.playerBRightDown = loadImage("/img2/playerB_rd.png");
               this.playerBRightUp = loadImage("/img2/playerB_ru.png");
               this.playerBLeftUp = loadImage("/img2/playerB_lu.png");
               this.dust1 = loadImage("/img1/dust1.png");
               this.dust2 = loadImage("/img1/dust2.png");
               this.dust3 = loadImage("/img1/dust3.png");
               this.graphics.setColor(0xf0ff0f);
               this.graphics.drawString("\u5c0f\u8d34\u58eb:", 65, 115, 36);
               for (byte n3 = 0; n3 < 2; ++n3) {
                  this.graphics.setColor((n3 == 0) ? 255 : 0xffffff);
                  this.graphics.drawString(this.titleText, 60 + n3, 136 - n3, 36);
                  this.graphics.drawString(this.line2, 60 + n3, 154 - n3, 36);
                  this.graphics.drawString(this.hintText, 60 + n3, 172 - n3, 36);
               }
               this.graphics.drawString("\u8bfb\u53d6\u4e2d...", 120, 300, 0x10 | 0x1);
               this.graphics.fillRect(70, 285, 60, 3);
               System.gc();
               break;
            }
            case 7: {
               for (byte n4 = 0; n4 < 10; ++n4) {
                  // numberImages must have at least 10 slots, filled from num0 to num9.
                  this.numberImages[n4] = loadImage("/img3/num" + n4 + ".png");
               }
               this.scoreBoxImage = loadImage("/img3/scoreBox.png");
               this.skeletonImage = loadImage("/img1/skeleton.png");
               this.blastFrame1 = loadImage("/img1/flame1.png");
               this.blastFrame2 = loadImage("/img1/flame2.png");
               this.blastFrame3 = loadImage("/img1/flame3.png");
               // Levels below 11 use the first target and missile variants, and level 11 and up
               // use the third. The missile2 images are the same at every level.
               this.shotTarget = loadImage((this.level < 11) ? "/img1/shotTarget.png" : "/img1/shotTarget3.png");
               this.missileUp = loadImage((this.level < 11) ? "/img4/missile1_u.png" : "/img4/missile3_u.png");
               this.missileDown = loadImage((this.level < 11) ? "/img4/missile1_d.png" : "/img4/missile3_d.png");
               this.missile2Up = loadImage("/img4/missile2_u.png");
               this.missile2Down = loadImage("/img4/missile2_d.png");
               this.graphics.setColor(0xff0ff0);
               this.graphics.drawString("\u5c0f\u8d34\u58eb:", 65, 115, 36);
               for (byte n5 = 0; n5 < 2; ++n5) {
                  this.graphics.setColor((n5 == 0) ? 255 : 0xffffff);
                  this.graphics.drawString(this.titleText, 60 + n5, 136 - n5, 36);
                  this.graphics.drawString(this.line2, 60 + n5, 154 - n5, 36);
                  this.graphics.drawString(this.hintText, 60 + n5, 172 - n5, 36);
               }
               this.graphics.drawString("\u8bfb\u53d6\u4e2d...", 120, 300, 0x10 | 0x1);
               this.graphics.fillRect(70, 285, 80, 3);
               System.gc();
               break;
            }
            case 8: {
               if (this.iceItemImage == null) {
                  this.iceItemImage = loadImage("/img4/itemIce1.png");
               }
               if (this.itemTextImage == null) {
                  this.itemTextImage = loadImage("/img3/txtItem.png");
               }
               this.graphics.setColor(0xff0ff0);
               this.graphics.drawString("\u5c0f\u8d34\u58eb:", 65, 115, 36);
               for (byte n6 = 0; n6 < 2; ++n6) {
                  this.graphics.setColor((n6 == 0) ? 255 : 0xffffff);
                  this.graphics.drawString(this.titleText, 60 + n6, 136 - n6, 36);
                  this.graphics.drawString(this.line2, 60 + n6, 154 - n6, 36);
                  this.graphics.drawString(this.hintText, 60 + n6, 172 - n6, 36);
               }
               // The dialog buttons and tip strings are released only after their last use in this
               // stage.
               this.buttonYesOn = null;
               this.buttonNoOff = null;
               this.buttonYesOff = null;
               this.titleText = null;
               this.line2 = null;
               this.hintText = null;
               // menuState returns to 0 so the next loading run starts again at stage 1.
               this.menuState = 0;
               this.nextState = 1;
               this.graphics.setColor(0xffffff);
               this.graphics.drawString("\u8bfb\u53d6\u4e2d...", 120, 300, 0x10 | 0x1);
               this.graphics.fillRect(70, 285, 90, 3);
               System.gc();
               break;
            }
            default:
               break;
         }
      } catch (Exception e) {
      }
   }
}
