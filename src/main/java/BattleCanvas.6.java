import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen game canvas laid out for 240x320. The drawing methods share the one graphics context
 * held in graphics.
 */
class BattleCanvas extends FullCanvas implements Runnable{
	final short baseX2;
private short[] targetXs;
private short[] targetYs;
private short animFrame;
private short hudY;
private byte[] cellKind;
private byte[] shipCells;
private byte[] shipStates;
byte lives;
private byte continueCount;
byte level;
byte bonusMode;
private byte nextState;
private byte menuIndex;
private byte cellIndex;
private byte phase;
private byte[] deltaCols;
private byte[][] cellGrid;
private byte shipCount;
private byte actionType;
private byte animStep2;
private byte phaseSwitch;
private short offsetY;
private short offsetX;
public byte[] board;
private boolean needsRedraw;
private boolean dialogPending;
private boolean levelCleared;
private boolean isClearing;
private boolean dizzyEffect;
private boolean isFinished;
private boolean gameFrozen;

int score;
int nextLifeScore;
int bestScore;

private Graphics graphics;
private Image helpBackground;
private Image configText;
private Image imgResetText;
private Image imgBackOn;
private Image imgConfirmOn;
private Image diagFrameB;
private Image imgGreenButton;
private Image imgGreySelection;
private Image enemy7RightLeftDown;
private Image imgItem;
private Image warrior;
private Image imgEffect;

private Image arrowRight;
private Image arrowLeft;
private Image arrowDown;
private Image arrowUp;
private Image arrowLeftDown;
private Image arrowLeftUp;
private Image arrowRightUp;
private Image arrowRightDown;

private Image bigChar2;
private Image bigChar5;
private Image bigPlayer2;
private Image enemy1Right;
private Image dragonBody;
private Image warrIn_r;
private Image portrait;
private Image hUp_r;
private Image blastFrame1;
private Image blastFrame2;
private Image numsBank[];
private Image imgTranslucent;
private Image imgBlackText2;
private Image imgBlackText3;
private Image imgHud;
private Image imgHeroRight;
private Image  imgClearText;
private Image imgMonsterHead;
private Image  totem;
private Image starOn;
private Image starOff;
private String strMenu1;
private String str1;
private String str2;
private String infoText;
private String dialogLines[];

private Random random;

int	pendingIndex;
int pendingSound;

	/**
	 * Draws only while dialogPending is set, then clears it, so the menu is painted once per
	 * request. Rows sit 22 px apart from y 155, so menuIndex is expected in 0..3 for the four
	 * entries.
	 */
	public void drawMenu(){
		if (dialogPending){
			drawMenuBackground();
			drawWindow(graphics,1,7,120,123);
			graphics.drawImage(imgResetText,120,155,33);
			graphics.drawImage(helpBackground,120,177,33);
			graphics.drawImage(configText,120,199,33);
		    graphics.drawImage(imgBackOn,120,221,33);
			graphics.drawImage(diagFrameB, 75, 155+(22*menuIndex), 33);
			graphics.drawImage(imgConfirmOn, 120+45, 155+(22*menuIndex), 33);
			dialogPending = false;
		}
	}
	public void drawPauseScreen(){
		if (dialogPending){
			strMenu1="\u6682 \u505c";
			loadStageImages(8);
			graphics.setColor(0);
			graphics.fillRect(0,0,240,320);
		    // Loaded only when absent, so the copy loaded by startLevel is reused here.
		    if (warrIn_r == null)
			  warrIn_r = loadImage("/img4/captainB.png");
			graphics.drawImage(warrIn_r, 120+28, 134, 3);
			drawWindow(graphics,1,1,120,142);
			graphics.setColor(0xffffff);
			graphics.drawString(strMenu1,120,167,33);
			graphics.drawString("\u7ee7\u7eed",235,315,8 | 0x20);
		    strMenu1=null;
			dialogPending = false;
		}
	}
	public void drawUnits() {
	    int size = 0;
	    drawFrame();
	    // Only step 0 sets the white color and a disc size. On other steps size stays 0 and no
	    // disc is drawn.
	    if (animStep2 == 0) {
	      graphics.setColor(16777215);
	      size = 30;
	    }
	    // highlight every unit that is still on the board and in an active state
	    for (short i = 0; i < shipCount; i++) {
	      if (cellKind[i] != 0 && (shipStates[i] >= 10 || shipStates[i] == 8)) {
	        if (animStep2 == 0) {
	          // Centers a size-wide disc on the target. With size 30 its box starts 15 px up and
	          // left. A 365 degree sweep covers the whole circle.
	          graphics.fillArc(targetXs[i] - (size >> 1), targetYs[i] - (size >> 1), size, size, 0, 365);
	          graphics.drawImage(blastFrame2, targetXs[i], targetYs[i], 3);
	        } else {
	          graphics.drawImage(imgHeroRight, targetXs[i], targetYs[i] + 2, 3);
	        }
	      }
	    }
	  }

	public void drawMonsterIntro(){
		switch (animStep2) {
		case 0:
			drawFrame();
			graphics.setColor(0xffffff);
			for (short i = 0; i < shipCount; i++) {
				if (shipStates[i] == 6) {
					graphics.fillArc(targetXs[i] - 15, targetYs[i] - 15, 30, 30, 0, 365);
					graphics.drawImage(enemy7RightLeftDown, targetXs[i], targetYs[i], 3);
					break;
				}
			}
			break;
		case 1:
			drawFrame();
			graphics.setColor(0);
			for (short i = 0; i < shipCount; i++) {
				if (shipStates[i] == 6) {
					graphics.fillArc(targetXs[i] - 20, targetYs[i] - 20, 40, 40, 0, 365);
					graphics.drawImage(enemy7RightLeftDown, targetXs[i], targetYs[i], 3);
					break;
				}
			}
			// Images loaded here are used by steps 2 and 3, and step 3 releases them, so the steps
			// must run in order.
			enemy1Right = loadImage("/img4/monsterH.png");
			hUp_r = loadImage("/img1/space.png");
			break;
		case 2:
			// Each pass repaints the floor strip, then the sprite 20 px further left, from x 240
			// down to 120 in seven positions.
			for (short i = 240; i >= 120; i -= 20) {
				drawFloor();
				graphics.drawImage(enemy1Right, i, 154, 3);
			}
			for (short i = 0; i < 2; i++) {
				drawFloor();
				if (i == 1){
					graphics.drawImage(enemy1Right, 120+0, 154, 3);
				}else graphics.drawImage(enemy1Right, 120+0, 154+2, 3);
			}
			break;
		case 3:
			for (short i = 0; i < 2; i++) {
				drawFloor();
				if (i == 1){
					graphics.drawImage(enemy1Right, 120+0, 154, 3);
				}else graphics.drawImage(enemy1Right, 120+0, 154+2, 3);
			}
			for (short i = 120; i >= -40; i -= 20) {
				drawFloor();
				graphics.drawImage(enemy1Right, i, 154, 3);
			}
			hUp_r = null;
			enemy1Right = null;
			dragonBody = null;
			break;
		default:
			break;
		}
	}

	public void drawBeamEffect() {
	    switch (animStep2) {
	    case 0:
	      playEffect(1);
	      if (hUp_r == null) {
	        hUp_r = loadImage("/img1/space.png");
	      }
	      drawFloor();
	      graphics.drawImage(bigPlayer2, 120, 167, 3);
	      break;
	    case 1:
	      graphics.drawImage(bigPlayer2, 120, 167, 3);
	      graphics.drawImage(blastFrame2, 110, 185, 3);
	      break;
	    case 2:
	      drawFloor();
	      graphics.drawImage(bigPlayer2, 120, 167, 3);
	      graphics.drawImage(blastFrame2, 145, 170, 3);
	      // Releases the sprite after its last frame. It has to be loaded again before this effect
	      // can run another time.
	      bigPlayer2 = null;
	      hUp_r = null;
	      break;
	    default:
	      break;
	    }
	  }

	public void drawWaveLeftEffect() {
		switch (animStep2) {
		case 0:
			playEffect(4);
			hUp_r = loadImage("/img1/space.png");
			for (int i =240; i >=120 ; i -= 20) {
			drawFloor();
			graphics.drawImage(bigChar2, i, 160, 3);
			}
			break;
		case 1:
			for (int i =0; i <4; i++) {
				drawFloor();
				if (i == 1 || i == 3) {
					graphics.drawImage(bigChar2, 120+2, 160, 3);
				} else
					graphics.drawImage(bigChar2, 120+0, 160, 3);
			}
			break;
		case 2:
			for (int i =120; i >= -40; i -= 20) {
		    drawFloor();
		    graphics.drawImage(bigChar2, i, 160, 3);
			}
			bigChar2 = null;
			hUp_r = null;
			break;
		default:
			break;
		}
	}
	public void drawWaveRightEffect() {
	    switch (animStep2){
	    case 0:
	      playEffect(5);
	      hUp_r = loadImage("/img1/space.png");
	      for (short i = 0; i <= 120; i+=20) {
	    	  drawFloor();
			graphics.drawImage(bigChar5, i, 162, 3);
		  }
	      break;
	    case 1:
	      for (short i = 0; i < 4; i++) {
	    	  drawFloor();
			if ((i == 1) || (i == 3)) {
			  graphics.drawImage(bigChar5, 120 + 0, 160, 3);
			} else
			  graphics.drawImage(bigChar5, 120 + 0, 160+2, 3);
		  }
	      break;
	    case 2:
	      for (short i = 120; i <= 280; i+=20){
	    	  drawFloor();
	    	  graphics.drawImage(bigChar5, i, 162, 3);
	      }
	      bigChar5 = null;
	      hUp_r = null;
	      break;
	    default:
	      break;
	    }
	  }
	  public void drawBodyEffect()
	  {
	    switch (animStep2) {
	    case 0:
	      playEffect(8);
	      hUp_r = loadImage("/img1/space.png");
	      for (short i = 240; i >= 120; i -= 20){
	    	  drawFloor();
	    	  graphics.drawImage(dragonBody, i, 160, 3);
	      }
	      break;
	    case 1:
	      for (short i = 0; i < 4; i++) {
	    	  drawFloor();
			if ((i == 1) || (i == 3)) {
				graphics.drawImage(dragonBody, 120+0, 160, 3);
			}else{
				graphics.drawImage(dragonBody, 120+0, 160, 3);
			}
		  }
	      break;
	    case 2:
	      for (int i = 120; i >= -45; i -= 20) {
	    	  drawFloor();
	    	  graphics.drawImage(dragonBody, 0+i, 160, 3);
	      }
	      dragonBody = null;
	      enemy1Right = null;
	      hUp_r = null;
	      imgTranslucent = null;
	      imgBlackText2 = null;
	      imgBlackText3 = null;
	      break;
	    default:
	      break;
	    }
	  }
	 // tiles the background strip across the screen width
	 public void drawFloor()
	  {
	    // Tiles start at x 0, 72, 144 and 216, which covers the 240 px width. Anchor 6 is
	    // LEFT|VCENTER, so the strip is centered on y 160.
	    for (short i = 0; i < 240; i += 72)
	      graphics.drawImage(hUp_r, i, 160, 6);
	  }
	 public void drawHud() {
		    // One extra life per 2000 points, granted only while nextState is 2. Lives stop at 9
		    // so numsBank[lives] stays a single digit.
		    if ((score >= nextLifeScore) && (nextState == 2)) {
			      nextLifeScore += 2000;
			      lives = ((lives < 9) ? (byte)(lives + 1) : 9);
			      try{
			      imgTranslucent = loadImage("/img1/txtLifeUp.png");
			        }catch (Exception ex) {
			        }
			      graphics.drawImage(imgTranslucent, 120, 160, 3);
			      if (bonusMode == 1) {
			        pendingSound=2;
			      }
			      imgTranslucent = null;
			    }
		    hudY = 38;
		    graphics.drawImage(imgHud, 120, hudY, 3);
		    // level and animFrame are shown as two digits and score as six. They must stay below
		    // 100, 100 and 1,000,000, or numsBank is indexed past its digits.
		    graphics.drawImage(numsBank[(level / 10)], 63, hudY, 3);
		    graphics.drawImage(numsBank[(level % 10)], 63 + 8, hudY, 3);
		    graphics.drawImage(numsBank[(animFrame / 10)], 91, hudY, 3);
		    graphics.drawImage(numsBank[(animFrame % 10)], 91 + 9, hudY, 3);
		    // Example: score 12340 draws 0 1 2 3 4, then the fixed 0 in the ones place.
		    graphics.drawImage(numsBank[(score / 100000)], 111, hudY, 3);
		    graphics.drawImage(numsBank[(score % 100000 / 10000)], 111 + 10, hudY, 3);
		    graphics.drawImage(numsBank[(score % 10000 / 1000)], 111 + 10 + 10, hudY, 3);
		    graphics.drawImage(numsBank[(score % 1000 / 100)], 111 + 10 + 10 + 9, hudY, 3);
		    graphics.drawImage(numsBank[(score % 100 / 10)], 111 + 10 + 10 + 10 + 9, hudY, 3);
		    graphics.drawImage(numsBank[(0)], 111 + 10 + 10 + 10 + 9 + 9, hudY, 3);
		    graphics.drawImage(numsBank[lives], 111 + 10 + 10 + 10 + 9 + 9 + 20 + 10, hudY, 3);
		  }
	public void startLevel() {
	    dialogPending = true;
        needsRedraw = false;
		// Clears the first ten unit slots, so cellKind and cellGrid must hold at least ten
		// entries.
		for (byte j = 0; j < 10; j++) {
				cellKind[j] = 0;
				cellGrid[j][0] = 0;
				cellGrid[j][1] = 0;
		}
			    // Any exception from a script or image load ends this block silently, and the
			    // images after it keep their previous values.
			    try
			    {
					// Turn bonus is a flat 300 on level 27. Otherwise it is 400 for 4 turns or
					// fewer, 200 under 7, 100 under 10, 50 under 13 and nothing from 13 up.
					if (levelCleared) {
					if(level==27)
					{
				   	infoText ="\u52a0300\u5206";
				   	score+=300;
					}else
					if (animFrame <= 4){
						loadScript("clear4");
						infoText ="\u52a0400\u5206";
					    score+=400;
					  }else if (animFrame < 7){
						loadScript("clear7");
						infoText ="\u52a0200\u5206";
					    score+=200;
					  }else if (animFrame < 10){
							loadScript("clear10");
							infoText ="\u52a0100\u5206";
						    score+=100;
						  }else if (animFrame < 13){
							loadScript("clear13");
							infoText ="\u52a050\u5206";
						    score+=50;
						  }
					  else{
						loadScript("clear14");
					}
			      } else {
			    	    loadScript("cleard");
			      }
			      // Levels 17, 27 and 37 use the complete banner, and every other level uses the
			      // clear banner.
			      imgClearText = loadImage((level != 17) && (level != 27) && (level != 37) ? "/img1/txtClear.png" : "/img1/txtComplete.png");
				    if (warrIn_r == null)
				      warrIn_r = loadImage("/img4/captainB.png");
				    if (portrait == null)
				      portrait = loadImage("/img4/captainH.png");
				    // Level 5 drops the eight arrow images and level 30 loads the fire attack set.
				    // Other levels keep whatever is loaded.
				    if(level==5){
				    arrowRight = null;
				    arrowLeft = null;
				    arrowDown = null;
				    arrowUp = null;
				    arrowLeftDown = null;
				    arrowLeftUp = null;
				    arrowRightUp = null;
				    arrowRightDown = null;
				    }
				    else
					if(level==30){
					    arrowRight = loadImage("/img4/fireAttack_r.png");
					    arrowLeft = loadImage("/img4/fireAttack_l.png");
					    arrowDown = loadImage("/img4/fireAttack_d.png");
					    arrowUp = loadImage("/img4/fireAttack_u.png");
					    arrowLeftDown = loadImage("/img4/fireAttack_ld.png");
					    arrowLeftUp = loadImage("/img4/fireAttack_lu.png");
					    arrowRightUp = loadImage("/img4/fireAttack_ru.png");
					    arrowRightDown = loadImage("/img4/fireAttack_rd.png");
				    }
			    }
			    catch (Exception ex){}
			    loadStageImages(9);

			    if (bonusMode == 1){
			    }
			    gameFrozen = false;
			    continueCount = 0;
			    nextState = 22;
	}
	public void drawLevelResult() {
		if (dialogPending) {
			drawFrame();
			graphics.drawImage(warrIn_r, 148, 127, 3);
			graphics.drawImage(portrait, 160, 129, 3);
			drawWindow(graphics, 0, 7, 115, 125);
			graphics.drawImage(imgClearText, 120, 155, 3);
			// While continueCount is 0 the turn summary is shown and levelCleared is set. The
			// other branch advances level and prepares the next one.
			if (continueCount == 0) {
				// Math.abs keeps the remainder in 0..2 even when nextInt returns a negative value.
				int messageIndex = Math.abs(random.nextInt() % 3);
				strMenu1 = animFrame + "\u56de\u5408\u7ed3\u675f!";
				graphics.setColor(0xffffff);
				graphics.drawString(strMenu1, 84, 182, 36);
				if (levelCleared && (level == 27 || animFrame < 13)) {
					graphics.drawString("\u6210\u529f\u9003\u79bb!", 84, 197, 36);
					graphics.drawString("\u771f\u662f\u8f9b\u82e6\u4f60\u4e86!", 84, 212, 36);
					graphics.setColor(0xffff00);
					graphics.drawString(infoText, 120, 230, 33);
				} else {
					// the dialog lines hold two rows of three messages each
					graphics.drawString(dialogLines[messageIndex + 0], 74, 197, 36);
					graphics.drawString(dialogLines[messageIndex + 3], 74, 212, 36);
					graphics.setColor(0xff0000);
					str1 = messageIndex == 0 ? "\u8fd8\u60f3\u8981\u5956\u91d1?\u6655.."
							: "\u6253\u8d77\u70b9\u7cbe\u795e\u5427~!!!";
					graphics.drawString(str1, 120, 227, 33);
				}
				drawHud();
				// bestScore only ever rises.
				bestScore = score > bestScore ? score : bestScore;
				phase = 0;
				levelCleared = true;
			} else {
				needsRedraw = false;
				strMenu1 = "\u5f53\u524d\u4e3a:\u7b2c " + level + " \u5173";
				str1 = score + " \u5206";
				str2 = animFrame + " \u56de\u5408";
				level++;
				// Levels past 50 are not initialized.
				if (level <= 50) {
					initLevel(false);
				}
				graphics.setColor(0xffffff);
				graphics.drawString(strMenu1, 117, 185, 33);
				graphics.drawString("\u603b\u5206:", 97, 202, 33);
				graphics.drawString("\u82b1\u8d39:", 97, 220, 33);
				graphics.setColor(0xff0000);
				graphics.drawString(str1, 150, 202, 33);
				graphics.drawString(str2, 150, 220, 33);
				drawHud();
				unloadStageImages(9);
				imgClearText = null;
			}
			strMenu1 = null;
			str1 = null;
			str2 = null;
			infoText = null;
			dialogPending = false;
			needsRedraw = true;
		}
	}
	public void moveMonsters(){
		byte gChanger1=0, gChange2=0, renderHead=0;
		// Only units in states 2, 3 and 5 are checked. The kind picks the axis: ±1 steps by 11
		// (vertical), ±11 by 1 (horizontal), ±10 by 12 and ±12 by 10 (the two diagonals).
		for (byte i = 0; i < shipCount; i++) {
			if (shipStates[i] == 2 || shipStates[i] == 3
					|| shipStates[i] == 5) {
				switch (cellKind[i]) {
				case 1:
				case -1:
					gChanger1 = -11;
					gChange2 = 11;
					break;
				case 10:
				case -10:
					gChanger1 = -12;
					gChange2 = 12;
					break;
				case 11:
				case -11:
					gChanger1 = -1;
					gChange2 = 1;
					break;
				case 12:
				case -12:
					gChanger1 = -10;
					gChange2 = 10;
					break;
				}
				computeNeighbors(gChanger1, gChange2, shipCells[i], i);
				// Reaching cellIndex from either side maps states 2, 5 and 3 to actions 6, 7 and
				// 8.
				if (((cellGrid[i][0] == cellIndex) || (cellGrid[i][1] == cellIndex))) {
					if (shipStates[i] == 2) {
						actionType = 6;
					}else if (shipStates[i] == 5)
						actionType = 7;
					else if (shipStates[i] == 3)
						actionType = 8;
					dizzyEffect = true;
				}
				// Counts units that still have an open cell on either side. Any such unit sets
				// gameFrozen.
				renderHead =((cellGrid[i][0] == 0) && (cellGrid[i][1] == 0) ? renderHead: (byte)(renderHead + 1));
			}
		}
		gameFrozen = (renderHead != 0);
	}
	// Follows up to three cells from animY along two opposite directions on the
	// 11-column board; a result of 0 means that direction is blocked.
	public void computeNeighbors(byte gChanger1,byte gChange2,byte animY,byte RepeatAnim){
		// The board is 11 columns by 11 rows, cells 0..120, and the column is index%11, with 0 the
		// left edge and 10 the right. Example: from cell 23 with -11/11, the first step checks
		// cells 12 and 34.
		for (short i = 0;i < 3;i++){
			if (i == 0){
				// Blocks a side when its step would leave the board or wrap past an edge. -1 and
				// -12 cannot leave column 0, and -10 cannot leave column 10.
				if(((animY+gChanger1*(i+1))< 0)||(animY%11==10&&gChanger1==-10)||(animY%11==0&&(gChanger1==-12||gChanger1==-1))){
					cellGrid[RepeatAnim][0]=(0);}
				else {
					// Empty cells and cells whose value divided by 10 is 4 or 5 block the line.
					cellGrid[RepeatAnim][0]=((((board[animY+gChanger1*(i+1)]==0)||((board[animY+gChanger1*(i+1)])/(10) == 4)||(board[animY+gChanger1*(i+1)]/(10)==5))? 0:(byte)(animY+gChanger1*(i+1))));}
				if(((animY+gChange2*(i+1))>120)||(animY%11==0&&gChange2==10)||(animY%11==10&&(gChange2==1||gChange2==12))||(board[animY+gChange2*(i+1)]==0)||(board[animY+gChange2*(i+1)]/(10)==5)){
					cellGrid[RepeatAnim][1]=(0);}
				else{
					cellGrid[RepeatAnim][1]=((board[animY+gChange2*(i+1)]==0)||(board[animY+gChange2*(i+1)]/(10) == 4)||(board[animY+gChange2*(i+1)]/(10)==5))? 0: (byte)(animY+gChange2*(i+1));}
				// Ends early once both sides are blocked or either side has reached cellIndex.
				if((cellGrid[RepeatAnim][0]==0&&cellGrid[RepeatAnim][1]==0)||(cellGrid[RepeatAnim][1] == cellIndex)||(cellGrid[RepeatAnim][0] == cellIndex)){
					break;
				}
				}else{
					// Past the first step, a cell inside the board whose value divided by 10 is 4
					// or more closes that side.
					if((animY+gChanger1*(i+1)>0)&&(animY+gChanger1*(i+1)<120)&&(!(((board[animY+gChanger1*(i+1)])/(10) < 4)))){
						cellGrid[RepeatAnim][0]=((0));}
					else{
						// Otherwise the previous result is kept if the side is already blocked,
						// the last cell sat on an edge, or the next cell is off the board or
						// empty.
						cellGrid[RepeatAnim][0]=((cellGrid[RepeatAnim][0]==0)||((gChanger1==-1||gChanger1==-12)&&((animY+gChanger1*i)%11==0))||(gChanger1==-10&&((animY+gChanger1*i)%11==10))||(animY+gChanger1*(i+1) < 0)||(board[animY+gChanger1*(i+1)]==0))? cellGrid[RepeatAnim][0]:(byte)(animY+gChanger1*(i+1));}
					if(((animY+gChange2*(i+1))>0)&&(animY+gChange2*(i+1)<120)&&(!((board[animY+gChange2*(i+1)])/(10) < 4))){
						cellGrid[RepeatAnim][1]=((0));}
					else{
						cellGrid[RepeatAnim][1]=((cellGrid[RepeatAnim][1]==0)||((gChange2==1||gChange2==12)&&((animY+gChange2*i)%11==10))||(gChange2==10&&((animY+gChange2*i)%11==0))||(animY+gChange2*(i+1)>120)||(board[animY+gChange2*(i+1)]==0))? cellGrid[RepeatAnim][1]:(byte)(animY+gChange2*(i+1));}
					if((cellGrid[RepeatAnim][0]==0&&cellGrid[RepeatAnim][1]==0)||(cellGrid[RepeatAnim][1] == cellIndex)||(cellGrid[RepeatAnim][0] == cellIndex)){
						break;
					}
					// After the first step, a start or previous cell on the matching edge means
					// the line wrapped, so that side is reset to 0.
					if(i!=0){
						if(((gChanger1==-1||gChanger1==-12)&&animY%11==0)||((gChanger1==-1||gChanger1==-12)&&((animY+gChanger1*(i))%11==0))||(gChanger1==-10&&animY%11==10)||(gChanger1==-10&&((animY+gChanger1*(i))%11==10))){
						    cellGrid[RepeatAnim][0]=((0));						}
						if(((gChange2==1||gChange2==12)&&animY%11==10)||((gChange2==1||gChange2==12)&&((animY+gChange2*(i))%11==10))||(gChange2==10&&animY%11==0)||(gChange2==10&&((animY+gChange2*(i))%11==0))){
						     cellGrid[RepeatAnim][1]=((0));
						}

					}

				}

		}
	}
}
