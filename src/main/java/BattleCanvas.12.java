import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

class BattleCanvas extends FullCanvas implements Runnable {
  private Image enemy1Right;
  private Image enemy1Up;
  private Image imgEffect;
  private Image imgMenuIcon;
  private Image blastFrame1;
  private Image blastFrame2;
  private Image imgRune;
  private Image holeImgA;
  private Image blinkFrame;
  private Image imgSlot1;
  private Image bgImgB;
  private byte menuSelection;
  private byte battleMode;
  private byte sceneId;
  private byte playerState;
  private byte nextState;
  private byte cellIndex;
  private byte phase;
  private byte stepX;
  private byte stepY;
  private byte ammoTimer;
  private byte facing;
  private byte animStep2;
  private byte lossThreshold;
  private byte menuIndex;
  private byte drawMode;
  private boolean finished;
  private boolean isLoaded;
  private boolean autoMove;
  private boolean dialogPending;
  private boolean needsRedraw;
  private Graphics buffer;
  private Graphics graphics;
  private short animFrame;
  int extraLifeState;
  int pendingIndex;
  byte level;
  byte bonusMode;
  byte turnFlag;
  byte[] ammoStock;
  public byte[] board;
  Player[] musicPlayers;
  private Image imgBackdrop;
  private Image imgHud;
  private Image backgroundImg;
  private Image bigHoll2;
  int cellSize;
  short blinkOffsetX;
  short blinkOffsetY;

  /**
   * menuSelection 0 is the first choice screen and 1..25 are pages. Confirm steps one page. A soft
   * key jumps to the end of the current section: 5, 16 or 25. From 26 on, keys do nothing here.
   */
  public void menuKeyPressed(final int keycode){
    this.dialogPending = true;

    if (this.menuSelection == 0){
      switch (keycode){
        case -8:
        case -7:
        case Canvas.KEY_NUM2:{
          this.releaseImages2(9);
          this.menuSelection = 0;
          this.battleMode = 1;
          this.sceneId = 0;
        }
        break;
        case -6:
        case -5:
        case Canvas.KEY_NUM5:{
          if(this.sceneId == 0){
            this.menuSelection = 1;
          }else{
            this.releaseImages2(9);
            this.menuSelection = 0;
            this.battleMode = 1;
            this.sceneId = 0;
          }
        }
        break;
        case -4:
        case -3:{
          // Left and right toggle sceneId between 0 and 1.
          this.sceneId = this.sceneId == 0 ? (byte)1 : (byte)0;
        }
        break;
        case Canvas.KEY_NUM1 :{
          this.sceneId = 0;
          this.menuSelection = 1;
        }
        break;
      }
    } else if (this.menuSelection >= 1 && this.menuSelection < 26){
      if (keycode != -5 && keycode != -6 && keycode != Canvas.KEY_NUM5) {
        // skip ahead to the end of the current section
        if (keycode == -8 || keycode == -7) {
          // For example, page 3 jumps to 5, and the next confirm goes to 6.
          if(this.menuSelection < 5){
            this.menuSelection = (byte)5;
          } else if(this.menuSelection < 16){
            this.menuSelection = (byte)16;
          } else if (this.menuSelection < 25){
            this.menuSelection = (byte)25;
          }
        }
      } else {
        this.menuSelection++;
      }
    }
  }

  public void keyReleased(final int keycode){

    // needsRedraw is cleared only in battle modes 1 and 3.
    if (this.battleMode == 1 || this.battleMode == 3) {
      this.needsRedraw = false;
    }

  }

  /**
   * Board cells are indexed row * 11 + col, 0..120. Neighbour offsets are ±1 for left and right,
   * ±11 for up and down, and ±10 or ±12 for diagonals. Each edge test sits before the board read
   * in the && chain, so a cell off the array or wrapped onto another row is never read.
   */
  public void handleGameKey(final int keycode){
    // moves only go to a neighbouring cell of the 11x11 board that holds a value below 40
    switch (keycode) {
      case Canvas.KEY_POUND:
      case -7 :
        if (this.nextState != 10 || this.drawMode != 0) {
          this.dialogPending = true;
          this.nextState = 21;
        }
        break;
      case -4:
      case Canvas.KEY_NUM6:
        // && binds tighter than ||, so state 2 always allows a move but state 10 allows one only
        // while drawMode is nonzero. % 11 != 10 keeps +1 off the right edge. Without it, cell 21
        // (row 1, col 10) would step to 22, which is row 2, col 0.
        if (this.cellIndex % 11 != 10 && this.board[this.cellIndex + 1] < 40 && (this.nextState == 2 || this.nextState == 10 && this.drawMode != 0)) {
          // The state is set to 3 before playMove runs.
          this.nextState = 3;
          Thread.yield();
          this.facing = 1;
          this.playMove();
        }
        break;
      // In state 2 this opens state 23; from any other state it returns to 2.
      case -6 :
        if (this.nextState == 2) {
          if (this.bonusMode == 1) {
            this.extraLifeState = 5;
          }
          this.dialogPending = true;
          this.nextState = 23;
          break;
        }
        this.nextState = 2;
        break;
      case -5:
      case Canvas.KEY_NUM5:
        // Level 4 ignores confirm until animFrame reaches 5. Level 27 always ignores it.
        if(this.level == 4 && this.animFrame < 5 || this.level == 27) {
          break;
        }
        // Confirm moves state 10 to 11 (or 2 when drawMode is 0) and state 2 to 9. State 9 with
        // drawMode 0 sets finished and returns to 2.
        if (this.nextState == 10) {
          this.nextState = this.drawMode != 0 ? (byte)11 : 2;
          break;
        } if (this.nextState == 2) {
          this.nextState = 9;
          break;
        } if (this.nextState != 9 || this.drawMode != 0) {
          break;
        }
        this.finished = true;
        this.nextState = 2;
        break;
      case -3:
      case Canvas.KEY_NUM4:
        if (this.cellIndex % 11 != 0 && this.board[this.cellIndex - 1] < 40 && (this.nextState == 2 || this.nextState == 10 && this.drawMode != 0)) {
          this.nextState = 3;
          Thread.yield();
          this.facing = -1;
          this.playMove();
        }
        break;
      case -2:
      case Canvas.KEY_NUM8:
        // Row 10 starts at 110, so cellIndex < 110 keeps +11 inside the 121-cell array.
        if (this.cellIndex < 110 && this.board[this.cellIndex + 11] < 40 && (this.nextState == 2 || this.nextState == 10 && this.drawMode != 0)) {
          this.nextState = 3;
          Thread.yield();
          this.facing = 11;
          this.playMove();
        }
        break;
      case -1:
      case Canvas.KEY_NUM2:
          if (this.cellIndex > 10 && this.board[this.cellIndex - 11] < 40 && (this.nextState == 2 || this.nextState == 10 && this.drawMode != 0)) {
            this.nextState = 3;
            Thread.yield();
            this.facing = -11;
            this.playMove();
        }
        break;

      case Canvas.KEY_NUM9:
       // A diagonal needs both edge tests. Without the column test, cell 21 + 12 = 33 would land
       // on row 3, col 0.
       if (this.cellIndex < 110 && cellIndex % 11 != 10 && this.board[this.cellIndex + 12] < 40 && (this.nextState == 2 || this.nextState == 10 && this.drawMode != 0)) {
             this.nextState = 3;
              Thread.yield();
              this.facing = 12;
            this.playMove();
        } break;
      case Canvas.KEY_NUM1:
          if(this.cellIndex > 10 && this.cellIndex % 11 != 0 && this.board[this.cellIndex-12]<40 && (nextState == 2 || nextState == 10 && drawMode != 0)) {
              this.nextState = 3;
              Thread.yield();
              this.facing = -12;
              this.playMove();
          } break;

      case Canvas.KEY_NUM3:
           if(cellIndex > 10 && cellIndex % 11 != 10 && board[cellIndex-10]<40 && (nextState == 2 || nextState == 10 && drawMode != 0)) {
              nextState = 3;
              Thread.yield();
              this.facing = -10;
              playMove();
          } break;

      case Canvas.KEY_NUM7:
          if(cellIndex < 110 && cellIndex % 11 != 0 && board[cellIndex+10]<40 && (nextState == 2 || nextState == 10 && drawMode != 0)) {
              this.nextState = 3;
              Thread.yield();
              this.facing = 10;
              this.playMove();
          } break;

      case Canvas.KEY_STAR:
          // Only levels above 20, except 24, accept star.
          if(this.level > 20 && this.nextState == 2 && this.level != 24) {
              this.nextState = 46;
          }
          break;
      case Canvas.KEY_NUM0:
          // Level 14 ignores this key.
          if(this.level != 14) {
              if(this.bonusMode == 1) {
                  this.extraLifeState = 5;
              }

            this.isLoaded = true;
            ammoTimer= 0;
            this.nextState = 35;
          }

          break;
    }
  }

  public void handleDialogKey(final int keyCode) {
    this.dialogPending = true;
    if (nextState == 36) {
      switch (keyCode) {
          case -8: case -7: case Canvas.KEY_NUM0:
            // 6 lies outside the 0..5 range that the arrow keys cycle through.
            this.ammoTimer = 6;
              this.isLoaded = false;
              nextState = 35;
          break;
          case -6: case -5: case Canvas.KEY_NUM5:
            // ammoTimer indexes ammoStock over 0..5, so it needs at least 6 entries. An empty
            // slot, or slot 1 while lossThreshold is above 0, opens state 37 instead of loading.
            if (this.ammoStock[this.ammoTimer] <= 0) {
            this.dialogPending = true;
              nextState = 37;
            } else if (this.lossThreshold > 0 && this.ammoTimer == 1) {
              this.dialogPending = true;
              nextState = 37;
          } else {
              this.isLoaded = false;
              nextState = 35;
          }
           break;
          case -4:
          case Canvas.KEY_NUM6:
             // The increment happens before the compare, so 5 becomes 6 and is then replaced by 0.
             this.ammoTimer = ++this.ammoTimer > 5 ? (byte)0 : this.ammoTimer;
          break;
           case -3:
           case Canvas.KEY_NUM4:
              this.ammoTimer = --this.ammoTimer < 0 ? (byte)5 : this.ammoTimer;
           break;
      }

        }else{
            // Outside state 36 only the select and soft keys react.
            if (keyCode == -5 ||
                    keyCode == -7 ||
                    keyCode == -6 || keyCode == -8) {
          drawStaticScene();
          nextState = 36;
      }
    }
  }

  public void handleMainMenuKey(int key) {
    if (this.nextState == 20) {
      switch (key) {
        case -8: case -7: case Canvas.KEY_STAR:
          this.nextState = 24;
        break;
        case -6: case -5: case Canvas.KEY_NUM5:
          switch (this.menuIndex) {
            case 0:{
              this.sceneId = 0;
              this.nextState = 24;
            } break;
            case 1:
              this.loadStageImages(6);
              this.sceneId = 0;
              this.dialogPending = true;
              this.nextState = 28;
              break;
            case 2:
              this.loadStageImages(2);
              this.sceneId = 0;
              this.dialogPending = true;
              this.nextState = 29;
              break;
            case 3:
              this.loadStageImages(3);
              this.sceneId = 0;
              this.dialogPending = true;
              this.nextState = 30;
              break;
              }
              // Runs after any confirmed menu entry while bonusMode is 1.
              if (this.bonusMode == 1) {
                this.extraLifeState = 5;
              }
             break;

        case -2: case Canvas.KEY_NUM8:
        // menuIndex wraps over 0..3.
        this.menuIndex = ++this.menuIndex > 3 ? (byte)0 : this.menuIndex;
          this.dialogPending = true;
        break;
        case -1: case Canvas.KEY_NUM2:
        this.menuIndex = --this.menuIndex < 0 ? (byte)3 : this.menuIndex;
          this.dialogPending = true;
        break;
      }
    } else if (nextState == 28) {
        switch (key) {
            case -8: case -7:
              if (this.bonusMode == 1) {
                this.extraLifeState = 5;
              }
              this.releaseImages2(10);
              this.nextState = 20;
              break;
            case -4:
              // sceneId wraps over 0..8, nine entries.
              this.sceneId = ++this.sceneId > 8 ? (byte)0 : this.sceneId;
              break;
            case -3:
              this.sceneId = --this.sceneId < 0 ? (byte)8 : this.sceneId;
              break;
        }
        this.dialogPending = true;
    } else if (nextState == 29) {
        switch (key) {
            case -8: case -7:
            case -6: case -5:
            case Canvas.KEY_NUM5:
              this.setLoopRunning(false);
              this.nextState = 20;
              break;
            case -4: case -3:
            case Canvas.KEY_NUM4: case Canvas.KEY_NUM6:
              // Row 0 toggles bonusMode, which playSound checks. Row 1 toggles turnFlag.
              if (this.sceneId == 0) {
                if (this.bonusMode == 1) {
                  this.bonusMode = 0;
                  break;
                }
                this.bonusMode = 1;
                break;
              }
              if (this.sceneId == 1) {
                if (this.turnFlag == 1) {
                  this.turnFlag = 0;
                  break;
                }
                this.turnFlag = 1;
              }
              break;
            case -2: case Canvas.KEY_NUM8:
              this.sceneId = this.sceneId == 0 ? (byte)1 : (byte)0;
              break;
            case -1: case Canvas.KEY_NUM2:
              this.sceneId = this.sceneId == 0 ? (byte)1 : (byte)0;
              break;
        }
        this.dialogPending = true;
    }

  }

  public void handleBackKey(final int keyCode) {
    switch (keyCode) {
      case -7: case Canvas.KEY_POUND:
        this.dialogPending = true;
          nextState = 2;
        break;
    }
  }


  public void handlePlayerStateKey(final  int key ){
    if (this.playerState == 0) {
        switch (key) {
        case -8:
        case -7: {
          this.dialogPending = true;
          this.releaseImages2(2);
          this.showMenu();
          this.battleMode = 1;
          this.playerState = 0;
          break;
        }

        case -6:
        case -5:
        case Canvas.KEY_NUM5:
        {
          this.dialogPending = true;
          if(this.bonusMode == 1) {
            this.extraLifeState = 8;
          }
        // Scene 0 opens the nine-entry list in playerState 1. Otherwise playerState 2 starts from
        // scene 0.
        if (this.sceneId == 0) {
          this.loadStageImages(6);
            this.playerState = 1;
            ((Canvas)this).repaint();
            break;
        }
            this.sceneId = 0;
            this.playerState = 2;
        break;
        }

        case -2 :
        case -1 :
        case Canvas.KEY_NUM2 :
        case Canvas.KEY_NUM8 : {
          this.dialogPending = true;
          this.sceneId = this.sceneId == 0 ? (byte)1 : (byte)0;
          break;
        }
      }
    } else if (this.playerState == 1) {
        switch (key) {
        case -8:
        case -7:
        {
          this.releaseImages2(10);
          this.playerState = 0;
          this.sceneId = 0;
          this.dialogPending = true;
          break;
        }
        case -4:
        case Canvas.KEY_NUM6:
        {
          this.dialogPending = true;
          this.sceneId = ++this.sceneId > 8 ? (byte)0 : this.sceneId;
          break;
        }
        case -3:
        case Canvas.KEY_NUM4:
        {
          this.dialogPending = true;
          this.sceneId = --this.sceneId < 0 ? (byte)8 : this.sceneId;
          break;
        }
      }
    } else if (this.playerState == 2) {
        this.dialogPending = true;
        // These scenes only step on. Confirm goes to the next scene and a soft key jumps to 30.
        // Scene 26 is listed only when animStep2 is 9.
        if (this.sceneId >= 0 && this.sceneId < 3 || this.sceneId == 4 || this.sceneId == 5 || this.sceneId == 6 || this.sceneId == 8 || this.sceneId >= 11 && this.sceneId <= 15
            || this.sceneId >= 17 && this.sceneId <= 20 || this.sceneId == 24 || this.sceneId == 25 || this.sceneId == 27 || this.sceneId == 26 && this.animStep2 == 9) {
          if (key != -5 && key != -6 && key != Canvas.KEY_NUM5) {
            if (key == -7 || key == -8) {
              this.sceneId = 30;
            }
          } else {
            this.sceneId++;
          }
        } else if (this.sceneId != 3 && this.sceneId != 21 && this.sceneId != 26) {
            if (this.sceneId == 7) {
              // animFrame counts the turns, so star turns at most three times.
              if (this.animFrame < 3 && key == Canvas.KEY_STAR) {
                    this.autoMove = true;
                    // turn the facing one step clockwise
                    switch (this.facing) {
                      case -12:
                        this.facing = -11;
                        break;
                      case -11:
                        this.facing = -10;
                        break;
                      case -10:
                        this.facing = 1;
                        break;
                      case -1:
                        this.facing = -12;
                        break;
                      case 1:
                        this.facing = 12;
                        break;
                      case 10:
                        this.facing = -1;
                        break;
                      case 11:
                        this.facing = 10;
                        break;
                      case 12:
                        this.facing = 11;
                        break;
                    }

                    ++this.animFrame;
              }
            } else if (this.sceneId == 9) {
              if (key == Canvas.KEY_POUND) {
                this.sceneId = 10;
              }
            } else if (this.sceneId == 28) {
              this.sceneId = 30;
            }
          } else if (this.animFrame < 3) {
            switch (key) {
              case -8:
              case -7:
                this.sceneId = 30;
                break;
              case -4:
              case Canvas.KEY_NUM6:
                // Right works in scene 3 or 21: 3 leads to 31 and 21 leads to 32.
                if (this.cellIndex % 11 != 10 && this.board[this.cellIndex + 1] < 40 && (this.sceneId == 3 || this.sceneId == 21)) {
                  this.stepX = 1;
                  this.stepY = 0;
                  this.facing = 1;
                  ++this.animFrame;
                  this.sceneId = this.sceneId == 21 ? (byte)32 : (byte)31;
                }
                break;
            case -3:
            case Canvas.KEY_NUM4:
              // Left works in scene 3, or in 26 when animStep2 is 7: 3 leads to 31 and 26 leads to
              // 33. The other directions work only in scene 3.
              if (this.cellIndex % 11 != 0 && this.board[this.cellIndex - 1] < 40 && (this.sceneId == 3 || this.sceneId == 26 && this.animStep2 == 7)) {
                  this.stepX = -1;
                  this.stepY = 0;
                  this.facing = -1;
                  ++this.animFrame;
                  this.sceneId = this.sceneId == 3 ? (byte)31 : (byte)33;
              } break;
              case -2:
              case Canvas.KEY_NUM8:
          if (this.cellIndex < 110 && this.board[this.cellIndex + 11] < 40 && this.sceneId == 3) {
              this.stepX = 0;
              this.stepY = 1;
              this.facing = 11;
            ++this.animFrame;
            this.sceneId = 31;
          }
          break;

              case -1:
                 case Canvas.KEY_NUM2:{
                if (this.cellIndex > 10 && this.board[this.cellIndex - 11] < 40 && this.sceneId == 3) {
                    this.stepX = 0;
                    this.stepY = (byte)-1;
                    this.facing = (byte)-11;
                  ++this.animFrame;
                  this.sceneId =  31;
                } break;}


              case Canvas.KEY_NUM1:
          if (this.cellIndex > 10 && this.cellIndex % 11 != 0 && this.board[this.cellIndex - 12] < 40 && this.sceneId == 3) {
                  this.stepX = (byte)-1;
                  this.stepY = (byte)-1;
                  this.facing = (byte)-12;
                ++this.animFrame;
                this.sceneId = (byte)31;
              }

          break;
              case Canvas.KEY_NUM3:
          if (this.cellIndex > 10 && this.cellIndex % 11 != 10 && this.board[this.cellIndex - 10] < 40 && this.sceneId == 3) {
                  this.stepX = 1;
                  this.stepY = (byte)-1;
                  this.facing = (byte)-10;
                ++this.animFrame;
                this.sceneId = (byte)31;
              }
          break;

              case Canvas.KEY_NUM7:
              if (this.cellIndex < 110 && this.cellIndex % 11 != 0 && this.board[this.cellIndex + 10] < 40 && this.sceneId == 3) {
                  this.stepX = (byte)-1;
                  this.stepY = 1;
                  this.facing = (byte)10;
                ++this.animFrame;
                this.sceneId = (byte)31;
              }

              break;

              case Canvas.KEY_NUM9:
                  if(cellIndex < 110 && cellIndex % 11 != 10 && board[cellIndex + 12]<40 && sceneId == 3) {
                      stepX = 1;
                      stepY = 1;
                      facing = (byte)12;
                  ++this.animFrame;
                      sceneId = (byte)31;
                  }
                  break;
            }
        } else if (key == -5 || key == -6 || key == Canvas.KEY_NUM5) {
            this.sceneId++;
        }
    }
  }

  public  void  handleSettingsKey(final int key) {
  this.dialogPending = true;
  switch (key) {
  case -7:
  case -6:
    this.animStep2 = 5;
    break;
  case -4:
  case -3:
  case Canvas.KEY_NUM4:
  case Canvas.KEY_NUM6:
    this.sceneId = this.sceneId == 0 ? (byte)1 : (byte)0;
    break;
  case Canvas.KEY_NUM1 : {
    this.sceneId = 0;
    this.animStep2 = 5;
    break;
  }
  case Canvas.KEY_NUM2: {
    this.sceneId = 1;
    this.animStep2 = 5;
    break;
  }
  }
  }

  public void handleSoundKey(int key) {
    this.dialogPending = true;
    switch (key) {
      case -8:
      case -7:
      case -6:
      case -5:
      case Canvas.KEY_NUM5:
        this.setLoopRunning(false);
        this.releaseImages2(1);
          this.battleMode = 1;
        break;
      case -4:
      case -3:
      case Canvas.KEY_NUM4:
    case Canvas.KEY_NUM6:
      // Only row 0 toggles sound. Turning it on queues sound 5.
      if (this.sceneId == 0) {
        if (this.bonusMode == 1) {
          this.bonusMode = 0;
        } else {
          this.bonusMode = 1;
          this.extraLifeState = 5;
        }
      }
      break;
    }

  }


  public void handleQuitKey(final int key){
    this.dialogPending = true;
    switch (key) {
      case -8:
      case -7:
      case -6:
      case -5:
      case Canvas.KEY_NUM5:
        this.releaseImages2(4);
        this.battleMode = 1;
        break;
    }
  }

  public void prepareLevel(boolean defaultMode) {
    if(defaultMode) {
      this.board = this.loadMapData(0, "10");
      // Index 37 is row 3, col 4 (3 * 11 + 4), which is marked 51 in the default map.
      this.board[37] = 51;
    } else {
      this.board = this.loadMapData(0, "" + this.level);
    }

    // Levels fall into bands 1-10, 11-20, 21-30, 31-40 and 41 up. Each band picks backdrop 1..5, a
    // planet image pair and a grid colour.
    if(this.level < 11) {
      // The first level of a band drops the images held from the previous band.
      if(this.level == 1) {
        this.imgSlot1 = null;
        this.bgImgB = null;
      }

      this.drawBackdrop(1);
      if(this.imgSlot1 == null) {
        this.imgSlot1 = this.loadImage("/img1/planet1.png");
      }

      if(this.bgImgB == null) {
        this.bgImgB = this.loadImage("/img1/planet2.png");
      }

      // Set after drawBackdrop, which can change the colour, so drawGrid uses this one.
      this.buffer.setColor(6787444);

    } else if(this.level < 21) {
      if(this.level == 11) {
        this.imgSlot1 = null;
        this.bgImgB = null;
      }

      this.drawBackdrop(2);
      if(this.imgSlot1 == null) {
        this.imgSlot1 = this.loadImage("/img1/planet3.png");
      }

      if(this.bgImgB == null) {
        this.bgImgB = this.loadImage("/img1/planet4.png");
      }

      this.buffer.setColor(9731492);
    } else if(this.level < 31) {
      if(this.level == 21) {
        this.imgSlot1 = null;
        this.bgImgB = null;
      }

      this.drawBackdrop(3);
      if(this.imgSlot1 == null) {
        this.imgSlot1 = this.loadImage("/img1/planet5.png");
      }

      if(this.bgImgB == null) {
        this.bgImgB = this.loadImage("/img1/planet6.png");
      }

      this.buffer.setColor(7705777);
    } else if(this.level < 41) {
      if(this.level == 31) {
        this.imgSlot1 = null;
        this.bgImgB = null;
      }

      this.drawBackdrop(4);
      if(this.imgSlot1 == null) {
        this.imgSlot1 = this.loadImage("/img1/planet7.png");
      }

      if(this.bgImgB == null) {
        this.bgImgB = this.loadImage("/img1/planet8.png");
      }

      this.buffer.setColor(5204559);
    } else {
      if(this.level == 41) {
        this.imgSlot1 = null;
        this.bgImgB = null;
      }

      this.drawBackdrop(5);
      if(this.imgSlot1 == null) {
        this.imgSlot1 = this.loadImage("/img1/planet9.png");
      }

      if(this.bgImgB == null) {
        this.bgImgB = this.loadImage("/img1/planet0.png");
      }

      this.buffer.setColor(10252697);

    }

    this.drawGrid();

    // draw the static cells of the 11x11 board; values 1..8 are skipped here
    for (short row = 0; row < 11; row++) {
      for (short col = 0; col < 11; col++) {
        // Cell values 0, 9, 51 and 52 get an image here. Moves need a value below 40, so 51 and 52
        // cells block movement while 0 and 9 do not.
        if (this.board[row * 11 + col] < 1 || this.board[row * 11 + col] > 8) {
          if (this.board[row * 11 + col] == 0) {
            // The image goes one pixel inside the grid line at col * cellSize, shifted by the
            // blink offsets.
            this.buffer.drawImage(this.holeImgA, col * this.cellSize + 1 + this.blinkOffsetX, row * this.cellSize + 1 + this.blinkOffsetY, 20);
          } else if (this.board[row * 11 + col] == 9) {
            this.buffer.drawImage(this.blinkFrame, col * this.cellSize + 1 + this.blinkOffsetX, row * this.cellSize + 1 + this.blinkOffsetY, 20);
          } else if (this.board[row * 11 + col] == 51) {
            this.buffer.drawImage(this.imgSlot1, col * this.cellSize + 1 + this.blinkOffsetX, row * this.cellSize + 1 + this.blinkOffsetY, 20);
          } else if (this.board[row * 11 + col] == 52) {
            this.buffer.drawImage(this.bgImgB, col * this.cellSize + 1 + this.blinkOffsetX, row * this.cellSize + 1 + this.blinkOffsetY, 20);
          }
        }
      }
    }

    // Both images are released after drawing, so every call loads its pair again.
    this.imgSlot1 = null;
    this.bgImgB = null;
    System.gc();
  }

  public void drawBackdrop(int imgId) {
    if(imgId < 5) {
      this.graphics.setColor(0);
      // Fills the whole 240x320 area of graphics, not buffer, before the corner images go to
      // buffer.
      this.graphics.fillRect(0, 0, 240, 320);

      // one image per screen corner
      for (byte i = 1; i < 5; ++i) {
          // Only one corner image is loaded at a time and it is dropped after drawing.
          imgBackdrop = this.loadImage("/img3/back" + imgId + "_" + i + ".png");

        // Anchors are 20 = TOP|LEFT, 24 = TOP|RIGHT, 36 = BOTTOM|LEFT and 40 = BOTTOM|RIGHT,
        // pinning each image to its corner.
        switch (i) {
          case 1:
            this.buffer.drawImage(imgBackdrop, 1, 1, 20);
            break;
          case 2:
            this.buffer.drawImage(imgBackdrop, 239, 1, 24);
            break;
          case 3:
            this.buffer.drawImage(imgBackdrop, 1, 319, 36);
            break;
          case 4:
            this.buffer.drawImage(imgBackdrop, 239, 319, 40);
            break;
        }

        imgBackdrop = null;
      } return;

    } else {
        imgBackdrop = this.loadImage("/img3/back5.png");
        this.fillColorRect(this.buffer, 4784213, 0, 0, 240, 320);
        // Anchor 3 is HCENTER|VCENTER, so the image is centred on (83, 83).
        this.buffer.drawImage(imgBackdrop, 83, 83, 3);
        imgBackdrop = null;
        System.gc();
        this.buffer.setColor(2359296);

    }
  }


  public void drawGrid() {
    short f = 0;

    // f runs 0, 21, ..., 231, giving 12 lines each way that enclose 11 cells over 231 px. The next
    // value, 252, ends the loop.
    while(f < 240) {
      this.buffer.drawLine(f + this.blinkOffsetX, 0 + this.blinkOffsetY, f + this.blinkOffsetX, (short)231 + this.blinkOffsetY);
      this.buffer.drawLine(0 + this.blinkOffsetX, f + this.blinkOffsetY, (short)231 + this.blinkOffsetX, f + this.blinkOffsetY);


      f = (short)(f + 21);
    }

  }

  public void fillColorRect(Graphics g, int color, int x, int y, int w, int h) {
    g.setColor(color);
    g.fillRect(x, y, w, h);
  }

  /**
   * 99 means no sound is pending. Resetting it after each flush makes a queued sound play once.
   */
  public void flushPendingSound() {
    if(this.extraLifeState != 99) {
      playSound(this.extraLifeState, false);
    }

    this.extraLifeState = 99;
  }

  /**
   * Loads /sound/0.mid to /sound/10.mid into slots 0..10, so musicPlayers needs at least 11
   * entries. A failure ends the loop and leaves the later slots null.
   */
  public void loadMusic() {
      try {
      for (int i = 0; i < 11; ++i) {
        InputStream ins = this.getClass().getResourceAsStream("/sound/" + i + ".mid");
        this.musicPlayers[i] = Manager.createPlayer(ins, "audio/midi");
        this.musicPlayers[i].realize();
        }

      System.gc();
    } catch (IOException e) {
    } catch (MediaException e) {
    }

  }

  /**
   * Nothing plays while bonusMode is 0. Running players are stopped first. A bad index or a null
   * slot is caught, so no sound plays.
   */
  void playSound(int seqNum, boolean loop) {
    if (this.bonusMode == 0) {
        return;
      }
    try{
      this.stopPlayingMusic();
    }catch(Exception e) {
    }

    try {
      this.musicPlayers[seqNum].start();
    } catch (Exception e) {
     }
  }

  void stopPlayingMusic() {
      try {
      // A MediaException from one stop ends the loop and leaves later players running.
      for(int i = 0; i < 11; ++i) {
        // 400 is Player.STARTED
        if(this.musicPlayers[i] != null && this.musicPlayers[i].getState() == 400) {
          this.musicPlayers[i].stop();
        }
      }
    } catch (MediaException me) {
    }
  }

  /**
   * Returns null when the resource is missing or cannot be decoded.
   */
  public Image loadImage(String name) {
    Image img = null;

    try {
      img = Image.createImage(name);
    } catch (Exception e) {
    }

    return img;
  }
}
