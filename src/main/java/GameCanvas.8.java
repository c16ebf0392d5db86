import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements Runnable {
  final short cellTotal;
  /** 各格子中心的屏幕坐标 */
  private short[] cellX;
  private short[] cellY;
  /** 当前关卡已用回合数 */
  private short movesUsed;
  private short hudY;
  /** 各单位的移动方向（0 表示无） */
  private byte[] cellCounters;
  /** 各单位所在的棋盘格子 */
  private byte[] cellIndex;
  /** 各单位的类型 */
  private byte[] cellState;
  byte lives;
  private byte continueCount;
  byte stage;
  byte mode;
  private byte nextState;
  private byte menuIndex;
  private byte cursorCell;
  private byte bonusCount;
  private byte[] cellAux;
  /** 各单位沿移动轴两个方向可到达的格子 */
  private byte[][] neighbors;
  private byte attackLevel;
  private byte cellCount;
  private byte actionCounter;
  private byte action;
  /** 动画的当前阶段 */
  private byte step;
  private short baseScore;
  /** 棋盘上所有格子的内容 */
  public byte[] board;
  private boolean animating;
  private boolean needsRedraw;
  private boolean cleared;
  private boolean captainDown;
  private boolean musicEnabled;
  private boolean paused;
  int score;
  int nextLifeScore;
  int bestScore;
  private int delay;
  private Graphics graphics;
  private Image helpTextImage;
  private Image configTextImage;
  private Image icon;
  private Image imgSpare4;
  private Image menuCursorRight;
  private Image imgPlayerARight;
  private Image glowImg;
  private Image shadowImage;
  private Image angryCannonIcon;
  private Image bgImage;
  private Image effectImgH;
  private Image effectImgE;
  private Image hlRight;
  private Image arrowLeftImage;
  private Image arrowDownImage;
  private Image arrowUpImage;
  private Image arrowDownLeftImage;
  private Image arrowUpLeftImage;
  private Image arrowUpRightImage;
  private Image arrowDownRightImage;
  private Image bigChar2;
  private Image bigChar5;
  private Image bigPlayer2;
  private Image monsterHImg;
  private Image dragonImage;
  private Image captainBodyImage;
  private Image captainHeadImage;
  private Image spaceBg;
  private Image effectImgC;
  private Image attackEffect;
  /** 显示数字 */
  private Image[] digitImages;
  private Image exitTextImage;
  private Image backButton;
  private Image effectImgF;
  private Image overlayImage;
  private Image bannerImage;
  private Image cachedTile;
  private Image hudBackground;
  private Image hitMarkImg;
  private Image clearText;
  private Image monsterGImg;
  private Image effectImgL;
  private String textLine1;
  private String textLine2;
  private String caption;
  private String bonusText;
  private String[] textLines;
  private Random random;
  Image pendingImage;
  public static final byte CELL_HIDDEN = -3;
  int animState;

  public void drawMainMenu() {
    if (this.needsRedraw) {
      this.drawScene();
      this.drawWindow(this.graphics, 1, 7, 88, 73);
      this.graphics.drawImage(this.icon, 88, 105, 33);
      this.graphics.drawImage(this.helpTextImage, 88, 127, 33);
      this.graphics.drawImage(this.configTextImage, 88, 149, 33);
      this.graphics.drawImage(this.imgSpare4, 88, 171, 33);
      // Cursors follow menuIndex in 22 px rows that match the four items at y 105–171. Anchor 33
      // is horizontal centre plus bottom.
      this.graphics.drawImage(this.imgPlayerARight, 43, 105 + this.menuIndex * 22, 33);
      this.graphics.drawImage(this.menuCursorRight, 133, 105 + this.menuIndex * 22, 33);
      this.needsRedraw = false;
    }
  }

  public void drawPausedScreen() {
    if (this.needsRedraw) {
      this.textLine1 = "\u6682 \u505c";
      this.loadStageImages(8);
      // 清除屏幕
      this.graphics.setColor(0);
      this.graphics.fillRect(0, 0, 176, 220);
      if (this.captainBodyImage == null) {
        this.captainBodyImage = this.loadImage("/img4/captainB.png");
      }
      this.graphics.drawImage(this.captainBodyImage, 116, 84, 3);
      this.drawWindow(this.graphics, 1, 1, 88, 92);
      // Images used only for this screen are dropped right after drawing.
      this.captainBodyImage = null;
      this.overlayImage = null;
      this.bannerImage = null;
      this.cachedTile = null;
      this.graphics.setColor(16777215);
      this.graphics.drawString(this.textLine1, 88, 120, 33);
      this.graphics.setColor(16777215);
      // Anchor 8 | 0x20 puts the text's bottom-right corner at (35, 215).
      this.graphics.drawString(
        "\u7ee7 \u7eed", 35, 215, 8 | 0x20);
      this.textLine1 = null;
      this.needsRedraw = false;
    }
  }

  public void drawAttackEffects() {
    // r stays 0 outside step 0, where only hit marks are drawn, so neither colour nor size is used
    // then.
    int r = 0;
    this.drawBoard();
    if (this.step == 0) {
      this.graphics.setColor(16777215);
      r = 30;
    }
    for (byte ca = 0; ca < this.cellCount; ++ca) {
      // Units with no direction are skipped, as are units of type below 10 other than 8.
      if (this.cellCounters[ca] == 0
          || this.cellState[ca] < 10
            && this.cellState[ca] != 8) continue;
      if (this.step == 0) { // 白圈加特效
        // r >> 1 centres the 30 px disc on the unit, and a 365 degree arc still fills a whole
        // circle.
        this.graphics.fillArc(this.cellX[ca] - (r >> 1), this.cellY[ca] - (r >> 1), r, r, 0, 360 + 5);
        this.graphics.drawImage(this.attackEffect, this.cellX[ca], this.cellY[ca], 3);
        continue;
      }
      this.graphics.drawImage(this.hitMarkImg, this.cellX[ca], this.cellY[ca] + 2, 3);
    }
  }

  public void drawStageIntro() { // 0、1：标出类型为6的单位；2：怪物从右侧滑入；3：怪物向左滑出
    switch (this.step) {
      case 0:
        {
          this.drawBoard();
          this.graphics.setColor(16777215);
          for (short i = 0; i < this.cellCount; ++i) {
            if (this.cellState[i] != 6) continue;
            this.graphics.fillArc(this.cellX[i] - 15, this.cellY[i] - 15, 30, 30, 0, 360 + 5);
            this.graphics.drawImage(this.angryCannonIcon, this.cellX[i], this.cellY[i], 3);
            // Only the first type-6 unit is marked.
            break;
          }
          break;
        }
      case 1:
        {
          this.drawBoard();
          this.graphics.setColor(0);
          for (short i = 0; i < this.cellCount; ++i) {
            if (this.cellState[i] != 6) continue;
            // The 40 px black disc covers the 30 px white one drawn in step 0.
            this.graphics.fillArc(this.cellX[i] - 20, this.cellY[i] - 20, 40, 40, 0, 360 + 5);
            this.graphics.drawImage(this.angryCannonIcon, this.cellX[i], this.cellY[i], 3);
            break;
          }
          // Steps 2 and 3 draw these images, so step 1 must run before them; step 3 releases them.
          this.monsterHImg = this.loadImage("/img4/monsterH.png");
          this.spaceBg = this.loadImage("/img1/space.png");
          break;
        }
      case 2:
        {
          for (short i = 176; i >= 88; i = (short)(i - 14)) {
            this.drawBackground();
            this.graphics.drawImage(this.monsterHImg, i, 104, 3);
          }
          for (short i = 0; i < 2; ++i) {
            this.drawBackground();
            if (i == 1) {
              this.graphics.drawImage(this.monsterHImg, 88, 104, 3);
              continue;
            }
            this.graphics.drawImage(this.monsterHImg, 88, 106, 3);
          }
          break;
        }
      case 3:
        {
          for (short i = 0; i < 2; ++i) {
            this.drawBackground();
            if (i == 1) {
              this.graphics.drawImage(this.monsterHImg, 88, 104, 3);
              continue;
            }
            this.graphics.drawImage(this.monsterHImg, 88, 106, 3);
          }
          for (short i = 88; i >= -40; i = (short)(i - 14)) {
            this.drawBackground();
            this.graphics.drawImage(this.monsterHImg, i, 104, 3);
          }
          this.spaceBg = null;
          this.monsterHImg = null;
          this.dragonImage = null;
          break;
        }
    }
  }

  public void drawSpawnEffectD() {
    switch (this.step) {
      case 0:
        {
          this.loadImages(1);
          if (this.spaceBg == null) {
            this.spaceBg = this.loadImage("/img1/space.png");
          }
          this.drawBackground();
          this.graphics.drawImage(this.bigPlayer2, 88, 117, 3);
          break;
        }
      case 1:
        {
          // This draws over the frame left by step 0 without redrawing the background.
          this.graphics.drawImage(this.bigPlayer2, 88, 117, 3);
          this.graphics.drawImage(this.attackEffect, 78, 135, 3);
          break;
        }
      case 2:
        {
          this.drawBackground();
          this.graphics.drawImage(this.bigPlayer2, 88, 117, 3);
          this.graphics.drawImage(this.attackEffect, 113, 120, 3);
          this.bigPlayer2 = null;
          this.spaceBg = null;
          break;
        }
    }
  }

  public void drawSpawnEffectA() { // 0：从右侧滑入；1：原地抖动；2：向左滑出
    // Step 0 loads spaceBg for steps 1 and 2, and step 2 nulls it, so each run has to start again
    // at step 0. The same holds in the B and C variants.
    switch (this.step) {
      case 0:
        {
          this.loadImages(4);
          this.spaceBg = this.loadImage("/img1/space.png");
          for (int i = 176; i >= 88; i -= 14) {
            this.drawBackground();
            this.graphics.drawImage(this.bigChar2, i, 110, 3);
          }
          break;
        }
      case 1:
        {
          for (int i = 0; i < 4; ++i) {
            this.drawBackground();
            if (i == 1 || i == 3) {
              this.graphics.drawImage(this.bigChar2, 90, 110, 3);
              continue;
            }
            this.graphics.drawImage(this.bigChar2, 88, 110, 3);
          }
          break;
        }
      case 2:
        {
          for (int i = 88; i >= -40; i -= 14) {
            this.drawBackground();
            this.graphics.drawImage(this.bigChar2, i, 110, 3);
          }
          this.bigChar2 = null;
          this.spaceBg = null;
          break;
        }
    }
  }

  public void drawSpawnEffectB() { // 0：从左侧滑入；1：原地抖动；2：向右滑出
    switch (this.step) {
      case 0:
        {
          this.loadImages(5);
          this.spaceBg = this.loadImage("/img1/space.png");
          for (short i = 0; i <= 88; i = (short)(i + 14)) {
            this.drawBackground();
            this.graphics.drawImage(this.bigChar5, i, 113, 3);
          }
          break;
        }
      case 1:
        {
          for (short i = 0; i < 4; ++i) {
            this.drawBackground();
            if (i == 1 || i == 3) {
              this.graphics.drawImage(this.bigChar5, 89, 110, 3);
              continue;
            }
            this.graphics.drawImage(this.bigChar5, 91, 110, 3);
          }
          break;
        }
      case 2:
        {
          for (short i = 88; i <= 216; i = (short)(i + 14)) {
            this.drawBackground();
            this.graphics.drawImage(this.bigChar5, i, 113, 3);
          }
          this.bigChar5 = null;
          this.spaceBg = null;
          break;
        }
    }
  }

  public void drawSpawnEffectC() { // 0：从右侧滑入；1：停留；2：向左滑出
    switch (this.step) {
      case 0:
        {
          this.loadImages(8);
          this.spaceBg = this.loadImage("/img1/space.png");
          for (short i = 176; i >= 88; i = (short)(i - 14)) {
            this.drawBackground();
            this.graphics.drawImage(this.dragonImage, i, 110, 3);
          }
          break;
        }
      case 1:
        {
          for (short i = 0; i < 4; ++i) {
            this.drawBackground();
            if (i == 1 || i == 3) {
              this.graphics.drawImage(this.dragonImage, 88, 110, 3);
              continue;
            }
            this.graphics.drawImage(this.dragonImage, 88, 110, 3);
          }
          break;
        }
      case 2:
        {
          for (short i = 88; i >= -45; i = (short)(i - 14)) {
            this.drawBackground();
            this.graphics.drawImage(this.dragonImage, i, 110, 3);
          }
          this.dragonImage = null;
          this.monsterHImg = null;
          this.spaceBg = null;
          this.exitTextImage = null;
          this.backButton = null;
          this.effectImgF = null;
          break;
        }
    }
  }

  public void drawBackground() {
    // Tiles sit at x 0, 72 and 144 with anchor 6 (left edge, vertical centre at y 110).
    for (short i = 0; i < 176; i = (short)(i + 72)) {
      this.graphics.drawImage(this.spaceBg, i, 110, 6);
    }
  }

  public void drawStatusBar() {
    // 每达到一定分数奖励一条命
    if (this.score >= this.nextLifeScore
      && this.nextState == 2) {
      this.nextLifeScore += 2000;
      if (this.lives < 9) {
        ++this.lives;
      } else {
        this.lives = 9;
      }
      try {
        this.exitTextImage = this.loadImage("/img1/txtLifeUp.png");
      } catch (Exception exception) {
      }
      this.graphics.drawImage(this.exitTextImage, 88, 110, 3);
      if (this.mode == 1) {
        this.animState = 2;
      }
      this.exitTextImage = null;
    }
    this.hudY = (short)8;
    this.graphics.drawImage(this.hudBackground, 88, this.hudY, 3);
    // Stage and movesUsed are drawn as two digits, so they must stay within 0..99 or the index
    // leaves digitImages.
    this.graphics.drawImage(this.digitImages[this.stage / 10], 31, this.hudY, 3);
    this.graphics.drawImage(this.digitImages[this.stage % 10], 39, this.hudY, 3);
    this.graphics.drawImage(this.digitImages[this.movesUsed / 10], 59, this.hudY, 3);
    this.graphics.drawImage(this.digitImages[this.movesUsed % 10], 68, this.hudY, 3);
    // Six score digits start from score / 100000, so score must stay below 1,000,000.
    this.graphics.drawImage(this.digitImages[this.score / 100000], 79, this.hudY, 3);
    this.graphics.drawImage(
        this.digitImages[this.score % 100000 / 10000], 89, this.hudY, 3);
    this.graphics.drawImage(this.digitImages[this.score % 10000 / 1000], 99, this.hudY, 3);
    this.graphics.drawImage(this.digitImages[this.score % 1000 / 100], 108, this.hudY, 3);
    this.graphics.drawImage(this.digitImages[this.score % 100 / 10], 118, this.hudY, 3);
    // The ones place is always drawn as 0, so the display is exact only when score is a multiple
    // of 10. The bonuses added in showStageClear all are.
    this.graphics.drawImage(this.digitImages[0], 127, this.hudY, 3);
    this.graphics.drawImage(this.digitImages[this.lives], 157, this.hudY, 3);
  }

  public void showStageClear() {
    this.needsRedraw = true;
    this.animating = false;
    // Only the first 10 units have their direction and targets reset, so these arrays need at
    // least 10 entries.
    for (byte i=0; i < 10; ++i) {
      this.cellCounters[i] = 0;
      this.neighbors[i][0] = 0;
      this.neighbors[i][1] = 0;
    }
    try {
      // Bonus by moves used: up to 4 gives 400, 5–6 gives 200, 7–9 gives 100, 10–12 gives 50, and
      // 13 or more gives none. Stage 27 gives 300 whatever the moves. Each bonus is added after
      // its data file loads, so a load that throws skips the bonus and the rest of this block.
      if (this.cleared) {
        if (this.stage == 27) {
          this.bonusText = "加300分";
          this.score += 300;
        } else if (this.movesUsed <= 4) {
          this.loadDataFile("clear4");
          this.bonusText = "加400分";
          this.score += 400;
        } else if (this.movesUsed < 7) {
          this.loadDataFile("clear7");
          this.bonusText = "加200分";
          this.score += 200;
        } else if (this.movesUsed < 10) {
          this.loadDataFile("clear10");
          this.bonusText = "加100分";
          this.score += 100;
        } else if (this.movesUsed < 13) {
          this.loadDataFile("clear13");
          this.bonusText = "加50分";
          this.score += 50;
        } else {
          this.loadDataFile("clear14");
        }
      } else {
        this.loadDataFile("cleard");
      }
      this.clearText =
          this.loadImage(
              this.stage != 17 && this.stage != 27 && this.stage != 37
                  ? "/img1/txtClear.png"
                  : "/img1/txtComplete.png");
      if (this.captainBodyImage == null) {
        this.captainBodyImage = this.loadImage("/img4/captainB.png");
      }
      if (this.captainHeadImage == null) {
        this.captainHeadImage = this.loadImage("/img4/captainH.png");
      }
      if (this.stage == 5) {
        this.hlRight = null;
        this.arrowLeftImage = null;
        this.arrowDownImage = null;
        this.arrowUpImage = null;
        this.arrowDownLeftImage = null;
        this.arrowUpLeftImage = null;
        this.arrowUpRightImage = null;
        this.arrowDownRightImage = null;
      } else if (this.stage == 30) {
        this.hlRight = this.loadImage("/img4/fireAttack_r.png");
        this.arrowLeftImage = this.loadImage("/img4/fireAttack_l.png");
        this.arrowDownImage = this.loadImage("/img4/fireAttack_d.png");
        this.arrowUpImage = this.loadImage("/img4/fireAttack_u.png");
        this.arrowDownLeftImage = this.loadImage("/img4/fireAttack_ld.png");
        this.arrowUpLeftImage = this.loadImage("/img4/fireAttack_lu.png");
        this.arrowUpRightImage = this.loadImage("/img4/fireAttack_ru.png");
        this.arrowDownRightImage = this.loadImage("/img4/fireAttack_rd.png");
      }
    } catch (Exception exception) {
    }
    // This pairs with releaseStageImages(9) on the summary page of drawStageResult.
    this.loadStageImages(9);
    if (this.mode == 1) {
      this.animState = 9;
    }
    this.paused = false;
    // A continueCount of 0 makes drawStageResult show the result page first.
    this.continueCount = 0;
    this.nextState = 22;
  }

  public void drawStageResult() {
    if (this.needsRedraw) {
      this.drawBoard();
      this.graphics.drawImage(this.captainBodyImage, 116, 77, 3);
      this.graphics.drawImage(this.captainHeadImage, 128, 79, 3);
      this.drawWindow(this.graphics, 0, 7, 83, 74);
      this.graphics.drawImage(this.clearText, 88, 105, 3);
      // 0 draws the result page; any other value draws the summary and advances stage.
      if (this.continueCount == 0) {
        // nextInt() % 3 lies in -2..2, so abs gives 0..2. textLines needs six entries: 0–2 for the
        // first line and 3–5 for the second.
        int lines = Math.abs(this.random.nextInt() % 3);
        this.textLine1 = new StringBuffer().append(this.movesUsed).append("回合结束!").toString();
        this.graphics.setColor(16777215);
        this.graphics.drawString(this.textLine1, 52, 133, 36);
        // These are the same cases in which showStageClear set bonusText.
        if (this.cleared && (this.stage == 27 || this.movesUsed < 13)) {
          this.graphics.drawString("成功逃离!", 38, 152, 36);
          this.graphics.drawString("真是辛苦你了!", 38, 169, 36);
          this.graphics.setColor(16776960);
          this.graphics.drawString(this.bonusText, 88, 187, 33);
        } else {
          this.graphics.drawString(this.textLines[lines + 0], 33, 152, 36);
          this.graphics.drawString(this.textLines[lines + 3], 33, 169, 36);
          this.graphics.setColor(16711680);
          this.textLine2 = lines == 0 ? "还想要奖金?晕.." : "打起点精神吧~!!!";
          this.graphics.drawString(this.textLine2, 88, 186, 33);
        }
        this.drawStatusBar();
        this.bestScore = this.score > this.bestScore ? this.score : this.bestScore;
        this.bonusCount = 0;
        this.cleared = true;
      } else {
        this.animating = false;
        // This is built before ++stage, so the summary shows the stage just finished.
        this.textLine1 = new StringBuffer().append("当前为:第 ").append(this.stage).append(" 关").toString();
        this.textLine2 = new StringBuffer().append(this.score).append(" 分").toString();
        this.caption = new StringBuffer().append(this.movesUsed).append(" 回合").toString();
        ++this.stage;
        if (this.stage <= 50) {
          this.setMusicEnabled(false);
        }
        this.graphics.setColor(16777215);
        this.graphics.drawString(this.textLine1, 85, 135, 33);
        this.graphics.drawString("总分:", 65, 155, 33);
        this.graphics.drawString("花费:", 65, 175, 33);
        this.graphics.setColor(16711680);
        this.graphics.drawString(this.textLine2, 109, 155, 33);
        this.graphics.drawString(this.caption, 107, 175, 33);
        this.drawStatusBar();
        // This releases the images loaded by loadStageImages(9) in showStageClear.
        this.releaseStageImages(9);
        this.clearText = null;
      }
      this.textLine1 = null;
      this.textLine2 = null;
      this.caption = null;
      this.bonusText = null;
      this.needsRedraw = false;
      this.animating = true;
    }
  }

  public void moveUnits() { // 为类型2、3、5的单位求出垂直于其方向的两侧目标格子
    byte movingCount = 0;
    int stepBack = 0;
    int stepForward = 0;
    for (byte i=0; i < this.cellCount; ++i) {
      if (this.cellState[i] != 2
          && this.cellState[i] != 3
          && this.cellState[i] != 5) continue;
      // Targets lie on the axis perpendicular to the unit's direction: ±10 and ±12 swap, ±1 maps
      // to ±11, and ±11 maps to ±1.
      switch (this.cellCounters[i]) {
        case -10:
        case 10:
          {
            stepBack = -12;
            stepForward = 12;
            break;
          }
        case -12:
        case 12:
          {
            stepBack = -10;
            stepForward = 10;
            break;
          }
        case -1:
        case 1:
          {
            stepBack = -11;
            stepForward = 11;
            break;
          }
        case -11:
        case 11:
          {
            stepBack = -1;
            stepForward = 1;
          }
      }
      this.findNeighbors((byte) stepBack, (byte) stepForward, this.cellIndex[i], i);
      // If either target is the cursor cell, the unit's type picks action 6, 7 or 8. When several
      // units match, the last one by index wins.
      if (this.neighbors[i][0] == this.cursorCell
          || this.neighbors[i][1] == this.cursorCell) {
        if (this.cellState[i] == 2) {
          this.action = 6;
        } else if (this.cellState[i] == 5) {
          this.action = 7;
        } else if (this.cellState[i] == 3) {
          this.action = 8;
        }
        this.captainDown = true;
      }
      // Counts units that have at least one target.
      movingCount = this.neighbors[i][0] == 0 && this.neighbors[i][1] == 0 ? movingCount : (byte) (movingCount + 1);
    }
    // 只要有单位找到目标格子即置位
    this.paused = (movingCount != 0);
  }

  /**
   * 从格子 cell 出发，沿 stepBack 与 stepForward 两个方向最多查找三格，
   * 把找到的格子写入 neighbors[unit][0] 和 neighbors[unit][1]（0 表示无），
   * 棋盘每行 11 格，越过左右边缘的结果会被清零。
   */
  public void findNeighbors(byte stepBack, byte stepForward, byte cell, byte unit) {
    for (short reach = 0; reach < 3; ++reach) {
      if (reach == 0) {
        // Column tests stop steps that would wrap across a row end on the 11-wide board: -10 from
        // column 10, and -12 or -1 from column 0. For example, cell 22 with step -1 would land on
        // 21, the last cell of the row above.
        if (cell + stepBack * (reach + 1) >= 0
            && (cell % 11 != 10 || stepBack != -10)
            && (cell % 11 != 0 || stepBack != -12)
            && (cell % 11 != 0 || stepBack != -1)) {
          // Cell 0 can never be a target, because 0 means none. Content whose tens digit is 4 or 5
          // is not accepted as a first-step target.
          this.neighbors[unit][0] = this.board[cell + stepBack * (reach + 1)] != 0
                  && this.board[cell + stepBack * (reach + 1)] / 10 != 4
                  && this.board[cell + stepBack * (reach + 1)] / 10 != 5
              ? (byte) (cell + stepBack * (reach + 1))
              : (byte) 0;
        } else {
          this.neighbors[unit][0] = 0;
        }
        // This mirrors the back side: +10 from column 0 and +1 or +12 from column 10 are refused,
        // and the bound 120 keeps the index on the board. Empty cells and tens digit 5 are already
        // rejected here, before the assignment.
        if (cell + stepForward * (reach + 1) <= 120
            && (cell % 11 != 0 || stepForward != 10)
            && (cell % 11 != 10 || stepForward != 1)
            && (cell % 11 != 10 || stepForward != 12)
            && this.board[cell + stepForward * (reach + 1)] != 0
            && this.board[cell + stepForward * (reach + 1)] / 10 != 5) {
          this.neighbors[unit][1] = this.board[cell + stepForward * (reach + 1)] != 0
                  && this.board[cell + stepForward * (reach + 1)] / 10 != 4
                  && this.board[cell + stepForward * (reach + 1)] / 10 != 5
              ? (byte) (cell + stepForward * (reach + 1))
              : (byte) 0;
        } else {
          this.neighbors[unit][1] = 0;
        }
        // Stopping as soon as a side equals cursorCell keeps that cell as the target, and
        // moveUnits compares against it.
        if (this.neighbors[unit][0] == 0
            && this.neighbors[unit][1] == 0) break;
        if (this.neighbors[unit][1] == this.cursorCell) break;
        if (this.neighbors[unit][0] == this.cursorCell) {
          break;
        }
      } else {
        // If the next cell is within 1..119 and its content has a tens digit of 4 or more, that
        // side is cleared; otherwise the target may advance. Short-circuiting means board is not
        // indexed when the cell is out of that range.
        if (cell + stepBack * (reach + 1) <= 0
            || cell + stepBack * (reach + 1) >= 120
            || this.board[cell + stepBack * (reach + 1)] / 10 < 4) {
          // The target advances only if one already exists, the previous cell is not in the column
          // this step wraps from, and the new cell is in range and not empty. Otherwise the
          // previous target stays.
          this.neighbors[unit][0] = this.neighbors[unit][0] != 0
              && ((stepBack != -1 && stepBack != -12) || (cell + stepBack * reach) % 11 != 0)
              && (stepBack != -10 || (cell + stepBack * reach) % 11 != 10)
              && cell + stepBack * (reach + 1) >= 0
              && this.board[cell + stepBack * (reach + 1)] != 0
              ? (byte) (cell + stepBack * (reach + 1))
              : this.neighbors[unit][0];
        } else {
          this.neighbors[unit][0] = 0;
        }
        if (cell + stepForward * (reach + 1) <= 0
            || cell + stepForward * (reach + 1) >= 120
            || this.board[cell + stepForward * (reach + 1)] / 10 < 4) {
          this.neighbors[unit][1] = this.neighbors[unit][1] != 0
              && ((stepForward != 1 && stepForward != 12)
              || (cell + stepForward * reach) % 11 != 10)
              && (stepForward != 10 || (cell + stepForward * reach) % 11 != 0)
              && cell + stepForward * (reach + 1) <= 120
              && this.board[cell + stepForward * (reach + 1)] != 0
              ? (byte) (cell + stepForward * (reach + 1))
              : this.neighbors[unit][1];
        } else {
          this.neighbors[unit][1] = 0;
        }
        if (this.neighbors[unit][0] == 0
            && this.neighbors[unit][1] == 0) break;
        if (this.neighbors[unit][1] == this.cursorCell) break;
        if (this.neighbors[unit][0] == this.cursorCell) break;
      }
      // After each pass, the back side is cleared when the start cell or the cell reach steps away
      // lies in the column stepBack would wrap from. Only when it is not cleared is the forward
      // side checked the same way. A break above skips this for that pass, so a target equal to
      // cursorCell survives.
      if (((stepBack == -1 || stepBack == -12)
              && cell % 11 == 0)
          || ((stepBack == -1 || stepBack == -12)
              && (cell + stepBack * reach) % 11 == 0)
          || (stepBack == -10 && cell % 11 == 10)
          || (stepBack == -10 && (cell + stepBack * reach) % 11 == 10)) {
        this.neighbors[unit][0] = 0;
      } else if ((((stepForward == 1 || stepForward == 12)
              && cell % 11 == 10)
          || ((stepForward == 1 || stepForward == 12)
              && (cell + stepForward * reach) % 11 == 10))
          || (stepForward == 10 && cell % 11 == 0)
          || (stepForward == 10 && (cell + stepForward * reach) % 11 == 0)) {
        this.neighbors[unit][1] = 0;
      }
    }
  }
}
