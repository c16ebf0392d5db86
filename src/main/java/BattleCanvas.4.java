import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen battle view. Board cells are numbered row * 11 + column, so cell / 11 gives the row
 * and cell % 11 the column.
 */
class BattleCanvas extends FullCanvas implements Runnable {

    final short boardSize;
    int cellSize;
    private short baseX;
    private short baseY;
    private short targetXs[];
    private short targetYs[];
    private short hintX;
    private short scrollY;
    private byte cellKind[];
    private byte shipCells[];
    private byte shipStates[];
    byte level;
    byte bonusType;
    private byte battleMode;
    private byte nextState;
    private byte cellIndex;
    private byte targetCell;
    private byte hintType;
    private byte ammoTimer;
    private byte phase;
    private byte colData[];
    private byte cellGrid[][];
    private byte shipCount;
    private byte lossThreshold;
    private byte animStep2;
    private byte lastHit;
    private short dxA;
    private short dxB;
    private short dyA;
    private short cursorX;
    private byte drawMode;
    private byte hitCount;
    byte slotHealth[];                          
    public byte board[];
    private boolean dialogPending;
    private boolean paused;
    private boolean allSunk;
    private boolean finished;
    private boolean attackReady;
    int score;
    private Graphics graphics;
    private Image backImage;
    private Image imgHud;
    private Image backgroundImg;
    private Image backgroundImage;
    private Image imgScroll;
    private Image enemy6LeftUp;
    private Image enemy7Up;
    private Image imgEffect;
    private Image blastFrame1,blastFrame2,blastFrame3;
    private Image [] imgBank;
    private Image buttonYesOn;
    private Image buttonNoOn;
    private Image buttonYesOff;
    private Image shotTarget;    
    private Image hintSprite;
    private Image itemBoxImage;
    private Image ghostSprite;
    private Image bombImage;
    private Image imgLadle;
    private Image [] itemImages;
    private Image bigHoll1,bigHoll2,bigHoll3;
    private Image bigPlanetImage;
    private String titleText,line2,hintText;
    private Random random;
    Image meteorImage;
    int pendingIndex;
    
    
    /**
     * Called between stages. Only at levels 31 and 41 does each of the first six item slots gain
     * one use, and a slot never goes past 9.
     */
    public void advanceStage() {
        if (level == 31 || level == 41) {
            for (byte i = 0; i < 6; ++i) {
                // Slot values index imgBank in drawItemBox, so this cap keeps the increment inside
                // that table.
                if (slotHealth[i] < 9) {
                    slotHealth[i]++;
                }
            }
        }
        
        // Drops the item dialog's images and strings so they can be collected; setItemBoxOpen
        // reloads the box image when the dialog opens again.
        itemBoxImage = null;
        buttonYesOn = null;
        buttonNoOn = null;
        buttonYesOff = null;
        titleText = null;
        line2 = null;
        hintText = null;
    }
    
    /**
     * Runs one step per call, because animStep2 is pre-incremented. Step 8 sets animStep2 back to
     * 0, so the next call starts the sequence over.
     */
    public void playIntroAnimation(){
       switch(++animStep2) {
           case 1:
                finished = false;
                // The remainder is taken before Math.abs, so the result is always 0..6 in mode 2
                // and 0..5 otherwise. Only mode 2 can reach case 6 and the ladle sprite.
                hintType = battleMode == 2 ? (byte)Math.abs(random.nextInt() % 7) : (byte)Math.abs(random.nextInt() % 6);
                if(meteorImage == null) {
                    meteorImage = loadImage("/img4/meteo1.png");
                }
                if(bigHoll1 == null){
                    bigHoll1 = loadImage("/img4/bigHoll1.png");
                }
                if(bigHoll2 == null){
                    bigHoll2 = loadImage("/img4/bigHoll2.png");
                }    
                if(bigHoll3 == null){
                    bigHoll3 = loadImage("/img4/bigHoll3.png");
                }  

                switch(hintType) {
                    case 0: hintSprite = itemImages[0];break;
                    case 1: hintSprite = itemImages[1];break;
                    case 2: hintSprite = itemImages[2];break;
                    case 3: hintSprite = itemImages[3];break;
                    case 4: hintSprite = itemImages[4];break;
                    case 5: hintSprite = itemImages[5];break;
                    case 6: hintSprite = imgLadle;break;
                }
                // Mode 2 draws a target near cellIndex. Every other mode always uses cell 69,
                // which is row 6, column 3.
                if(battleMode == 2) {
                    pickTargetCell();
                }
                else {
                    targetCell = 69;
                    computeOrigins(); 
                }
                // Item types 2, 3 and 5 are drawn 2 pixels to the right of the cell centre; the
                // other types sit on it.
                hintX = (hintType == 2 || hintType == 3 || hintType == 5) ? (short)(cellToPixelX((short)targetCell) + 2) : cellToPixelX((short)targetCell);
                scrollY = cellToPixelY((short)targetCell);
                break;
            case 2:
                // The cluster moves along the line y = 320 - x. Here x takes 220 and then 172, so
                // the centre goes (220,100) then (172,148); the loop stops at 124 because that is
                // not above 120.
                for(int i = 220;i > 120; i-= 48){
                     if(battleMode == 2) {
                         drawFrame();
                     }
                     else {
                         drawWithMarkers();
                     }
                     graphics.drawImage(meteorImage,i,320 - i,Graphics.VCENTER | Graphics.HCENTER);
                     graphics.drawImage(meteorImage,i + 15,320 - i + 5,Graphics.VCENTER | Graphics.HCENTER);
                     graphics.drawImage(meteorImage,i - 20,320 - i + 20,Graphics.VCENTER | Graphics.HCENTER);
                     graphics.drawImage(meteorImage,i + 27,320 - i - 20,Graphics.VCENTER | Graphics.HCENTER);
                     graphics.drawImage(meteorImage,i - 23,320 - i - 15,Graphics.VCENTER | Graphics.HCENTER);
                     graphics.drawImage(meteorImage,i + 35,320 - i + 40,Graphics.VCENTER | Graphics.HCENTER);
                }
                break;
            case 3:
                 // Carries on from step 2. x takes 120, 72 and 24, giving centres (120,200),
                 // (72,248) and (24,296).
                 for(short i = 120; i > 20; i-= 48){
                     if(battleMode == 2) {
                         drawFrame();
                     }
                     else {
                         drawWithMarkers();
                     }
                     graphics.drawImage(meteorImage,i,320 - i,Graphics.VCENTER | Graphics.HCENTER);
                     graphics.drawImage(meteorImage,i + 15,320 - i + 5,Graphics.VCENTER | Graphics.HCENTER);
                     graphics.drawImage(meteorImage,i - 20,320 - i + 20,Graphics.VCENTER | Graphics.HCENTER);
                     graphics.drawImage(meteorImage,i + 27,320 - i - 20,Graphics.VCENTER | Graphics.HCENTER);
                     graphics.drawImage(meteorImage,i - 23,320 - i - 15,Graphics.VCENTER | Graphics.HCENTER);
                     graphics.drawImage(meteorImage,i + 35,320 - i + 40,Graphics.VCENTER | Graphics.HCENTER);
                }
                
                bigPlanetImage = null;
                break;
            case 4:
                // Eight passes cycle the three hole frames, lifting them by 0, 3 and 5 pixels so
                // the hole appears to bounce.
                for(byte i = 0; i < 8; ++i) {
                     if(battleMode == 2) {
                         drawFrame();
                     }
                     else {
                         drawWithMarkers();
                     }
                     switch(i) {
                         case 0:graphics.drawImage(bigHoll1,hintX,scrollY,Graphics.VCENTER | Graphics.HCENTER);break;
                         case 1:graphics.drawImage(bigHoll2,hintX,scrollY - 3,Graphics.VCENTER | Graphics.HCENTER);break;
                         case 2:graphics.drawImage(bigHoll3,hintX,scrollY - 5,Graphics.VCENTER | Graphics.HCENTER);break;
                         case 3:graphics.drawImage(bigHoll1,hintX,scrollY,Graphics.VCENTER | Graphics.HCENTER);break;
                         case 4:graphics.drawImage(bigHoll2,hintX,scrollY - 3,Graphics.VCENTER | Graphics.HCENTER);break;
                         case 5:graphics.drawImage(bigHoll3,hintX,scrollY - 5,Graphics.VCENTER | Graphics.HCENTER);break;
                         case 6:graphics.drawImage(bigHoll1,hintX,scrollY,Graphics.VCENTER | Graphics.HCENTER);break;
                         case 7:graphics.drawImage(bigHoll2,hintX,scrollY - 5,Graphics.VCENTER | Graphics.HCENTER);break;
                        
                   }
                }
                
              break;
            case 5:
               if(battleMode == 2) {
                   drawFrame();
               }
               else {
                   drawWithMarkers();
               }
               graphics.drawImage(hintSprite,hintX,scrollY,Graphics.VCENTER | Graphics.HCENTER);
               break;
            // Steps 5 to 7 blink the item: drawn, then board only, then the sprite drawn again on
            // top.
            case 6:
               if(battleMode == 2) {
                   drawFrame();
               }
               else {
                   drawWithMarkers();
               }
                
              break;
            case 7:
               graphics.drawImage(hintSprite,hintX,scrollY,Graphics.VCENTER | Graphics.HCENTER);
              break;
            // Ends the sequence. It hands back to state 2 with ammoTimer 6, the same value
            // setItemBoxOpen treats as "no item chosen".
            case 8:
                finished = true;
                attackReady = true;
                ammoTimer = 6;
                animStep2 = 0;
                nextState = 2;
              break;
        }
    }
    
    /**
     * Draws until it finds a cell in 1..119, within 12 of cellIndex, whose board value is 1..3. At
     * least one such cell must exist or this never returns.
     */
    public void pickTargetCell() {
        do {
             // Math.abs of a remainder by 120 gives 0..119, so the cast to byte cannot overflow.
             targetCell = (byte)Math.abs(random.nextInt() % 120);
        } while(targetCell > (cellIndex + 12) || targetCell < (cellIndex - 12)
                || targetCell < 1 || targetCell > 119 || board[targetCell] <= 0 || board[targetCell] > 3);
    }
    
    /**
     * animStep2 is post-incremented, so case 0 only loads the image. Steps 1 to 3 blink the bomb.
     * The caller must stop calling after step 4, because no case resets the counter.
     */
    public void playBombAnimation(){
        switch(animStep2) {
            case 0:bombImage = loadImage("/img4/itemBomb2.png");break;
            case 1:
            case 3:
                drawFrame();
                graphics.drawImage(bombImage,baseX,baseY,Graphics.VCENTER | Graphics.HCENTER);
                break;
            case 2:
                drawFrame();
                break;
            case 4:
                 drawFrame();
                 // Marks the bombed cell with board value 54. The blast effects below mark
                 // destroyed ships with 53.
                 board[cellIndex] = 54;
                 drawMarker((byte)cellIndex,(byte)1);
                 break;
        }
        animStep2++;
    }
    
    /**
     * Hits every live ship in the same row or column as cellIndex. Steps 0 to 2 flash the cross,
     * step 3 applies the damage and step 4 redraws.
     */
    public void playLineAnimation() {
        byte num;
        switch(animStep2) {
            case 0:
                drawFrame();
                for(byte i = 0; i < 11; ++i) {
                   // Cell centres are at i * cellSize + 7. The cell whose coordinate equals the
                   // base position is skipped, which leaves the crossing point undrawn.
                   if((i * cellSize + 7) != baseY) {
                      graphics.drawImage(blastFrame1,baseX,i * cellSize + 7,Graphics.VCENTER | Graphics.HCENTER);
                   }
                   if((i * cellSize + 7) != baseX) {
                      graphics.drawImage(blastFrame1,i * cellSize + 7,baseY,Graphics.VCENTER | Graphics.HCENTER);
                   } 
                }
                break;
            case 1:
                drawFrame();
                for(byte i = 0; i < 11; ++i) {
                   if((i * cellSize + 7) != baseY) {
                      graphics.drawImage(blastFrame2,baseX,i * cellSize + 7,Graphics.VCENTER | Graphics.HCENTER);
                   }
                   if((i * cellSize + 7) != baseX) {
                      graphics.drawImage(blastFrame2,i * cellSize + 7,baseY,Graphics.VCENTER | Graphics.HCENTER);
                   } 
                }
                break;
            case 2:
                drawFrame();
                for(byte i = 0; i < 11; ++i) {
                   if((i * cellSize + 7) != baseY) {
                      graphics.drawImage(blastFrame1,baseX,i * cellSize + 7,Graphics.VCENTER | Graphics.HCENTER);
                   }
                   if((i * cellSize + 7) != baseX) {
                      graphics.drawImage(blastFrame1,i * cellSize + 7,baseY,Graphics.VCENTER | Graphics.HCENTER);
                   } 
                }
                break;
            case 3:
                num = 0;
                // Only states below 6 can be hit. States 6 and up, including the +20 states set by
                // playFlashAnimation, are left alone.
                for(byte i = 0;i < shipCount; ++i){
                    if((shipStates[i] < 6) && (shipCells[i] / 11 == cellIndex / 11 
                            || (shipCells[i] % 11 == (cellIndex % 11)))) {
                         shipStates[i] = 9;
                         cellKind[i] = 0;
                         board[shipCells[i]] = 53;
                         score += 50;
                    }
                    num += shipStates[i] == 8 || shipStates[i] == 9 ? 1 : 0; //统计击沉的战舰
                }
                // The count includes ships sunk earlier, so allSunk compares the total sunk so
                // far, not just this blast, with lossThreshold.
                allSunk = num >= lossThreshold ? true : false;
                break;
            case 4:
                drawFrame();
               break;
        }
        animStep2++;
    }
    
    /**
     * Same step layout as playLineAnimation, but it covers the eight cells around cellIndex, drawn
     * 15 pixels apart.
     */
    public void playBlastAnimation() {
        byte num;
        switch(animStep2) {
           case 0:
                drawFrame();
                graphics.drawImage(blastFrame1,baseX - 15,baseY,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame1,baseX - 15,baseY - 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame1,baseX - 15,baseY + 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame1,baseX,baseY - 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame1,baseX,baseY + 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame1,baseX + 15,baseY,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame1,baseX + 15,baseY - 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame1,baseX + 15,baseY + 15,Graphics.VCENTER | Graphics.HCENTER);
                
             break;
           case 1:
                drawFrame();
                graphics.drawImage(blastFrame2,baseX - 15,baseY,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame2,baseX - 15,baseY - 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame2,baseX - 15,baseY + 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame2,baseX,baseY - 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame2,baseX,baseY + 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame2,baseX + 15,baseY,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame2,baseX + 15,baseY - 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame2,baseX + 15,baseY + 15,Graphics.VCENTER | Graphics.HCENTER);
              break;
            case 2:
                drawFrame();
                graphics.drawImage(blastFrame3,baseX - 15,baseY,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame3,baseX - 15,baseY - 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame3,baseX - 15,baseY + 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame3,baseX,baseY - 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame3,baseX,baseY + 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame3,baseX + 15,baseY,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame3,baseX + 15,baseY - 15,Graphics.VCENTER | Graphics.HCENTER);
                graphics.drawImage(blastFrame3,baseX + 15,baseY + 15,Graphics.VCENTER | Graphics.HCENTER);
              break;
            case 3:
                num = 0;
                // Edge cells leave out neighbours that would wrap onto the next row. In the left
                // column, cellIndex 22 checks only 33, 34, 23, 12 and 11. A corner takes the first
                // branch that matches, and its out-of-board indices match no ship cell.
                if(cellIndex % 11 == 0){
                    for(byte i = 0;i < shipCount; ++i){
                        if(shipStates[i] < 6 && (shipCells[i] == (cellIndex + 11) 
                                || shipCells[i] == (cellIndex + 11 + 1) || shipCells[i] == (cellIndex + 1)
                                || shipCells[i] == (cellIndex - 11 + 1) || shipCells[i] == (cellIndex - 11))) { 
                            shipStates[i] = 9;
                            cellKind[i] = 0;
                            board[shipCells[i]] = 53;
                            score += 50;
                        }
                        num += ((shipStates[i] == 8) || (shipStates[i] == 9)) ? 1 : 0;
                    }
                    allSunk = num >= lossThreshold ? true : false;
                }
                else if(cellIndex % 11 == 10){
                    for(byte i = 0;i < shipCount; ++i){
                        if(shipStates[i] < 6 && (shipCells[i] == (cellIndex + 11) 
                                || shipCells[i] == (cellIndex + 11 - 1) || shipCells[i] == (cellIndex - 1)
                                || shipCells[i] == (cellIndex - 11 -  1) || shipCells[i] == (cellIndex - 11))){
                            shipStates[i] = 9;
                            cellKind[i] = 0;
                            board[shipCells[i]] = 53;
                             score += 50;
                        }
                        num += ((shipStates[i] == 8) || (shipStates[i] == 9)) ? 1 : 0;
                    }
                    allSunk = num >= lossThreshold ? true : false;
                }
                else if(cellIndex / 11 == 0){
                    for(byte i = 0;i < shipCount; ++i){
                        if(shipStates[i] < 6 && (shipCells[i] == (cellIndex + 11 + 1) 
                                || shipCells[i] == (cellIndex + 11) || shipCells[i] == (cellIndex + 11 - 1)
                                || shipCells[i] == (cellIndex - 1) || shipCells[i] == (cellIndex + 1))){
                            shipStates[i] = 9;
                            cellKind[i] = 0;
                            board[shipCells[i]] = 53; 
                            score += 50;
                        }
                        num += ((shipStates[i] == 8) || (shipStates[i] == 9)) ? 1 : 0;
                    }
                    allSunk = num >= lossThreshold ? true : false;
                }
                else if(cellIndex / 11 == 10){
                    for(byte i = 0;i < shipCount; ++i){
                        if(shipStates[i] < 6 && (shipCells[i] == (cellIndex - 11 - 1) 
                                || shipCells[i] == (cellIndex - 11) || shipCells[i] == (cellIndex - 11 + 1)
                                || shipCells[i] == (cellIndex - 1) || shipCells[i] == (cellIndex + 1))){ 
                            shipStates[i] = 9;
                            cellKind[i] = 0;
                            board[shipCells[i]] = 53;
                             score += 50;
                        }
                        num += ((shipStates[i] == 8) || (shipStates[i] == 9)) ? 1 : 0;
                    }
                    allSunk = num >= lossThreshold ? true : false;
                }
                else{
                    // Interior cell: for cellIndex 23 the hit cells are 11 to 13, 33 to 35, 22 and
                    // 24.
                    for(byte i = 0;i < shipCount; ++i){
                        if((shipStates[i] < 6) && 
                                ((shipCells[i] >= cellIndex - 11 - 1 && shipCells[i] <= cellIndex - 11 + 1)
                                    || (shipCells[i] >=  cellIndex + 11 - 1 && shipCells[i] <= cellIndex + 11 + 1)
                                || (shipCells[i] == cellIndex + 1) || (shipCells[i] == cellIndex - 1)))
                        {
                            shipStates[i] = 9;
                            cellKind[i] = 0;
                            board[shipCells[i]] = 53;
                            score += 50;
                        }
                        num += ((shipStates[i] == 8) || (shipStates[i] == 9)) ? 1 : 0;
                    }
                    allSunk = num >= lossThreshold ? true : false;

                }
                break;
            case 4:
                drawFrame();
              break;
        }
        animStep2++;
    }
    
    /**
     * phase below 3 reveals live ships and then hides them by adding 20 to their state. Phase 3
     * and above restores those states.
     */
    public void playFlashAnimation() {
        if(phase < 3){
            switch(animStep2){
                case 0:
                    finished = false;
                    drawFrame();
                    animStep2++;
                    break;
                case 1:
                case 3:
                case 5:
                    drawFrame();
                    for(byte i = 0; i < shipCount; ++i) {
                        // States 7 and up are sunk or hidden ships, so they get no ghost.
                        if(shipStates[i] < 7){
                           graphics.drawImage(ghostSprite,targetXs[i],targetYs[i],Graphics.VCENTER | Graphics.HCENTER);
                        }
                     }
                     animStep2++;
                     break;
                case 2:
                case 4:
                    drawFrame();
                    animStep2++;
                  break;
                case 6:
                    finished = true;
                    for(byte i = 0; i < shipCount; ++i){
                         // Moving states 0..6 to 20..26 takes them out of the "< 6" and "< 7"
                         // tests, so blasts, picks and ghosts skip them until they are restored.
                         // Sunk states 8 and 9 are not changed.
                         shipStates[i] = shipStates[i] < 7 ? (byte)(shipStates[i] + 20) : shipStates[i];
                    }
                    // Uses up one charge of item 1. There is no check against zero here.
                    slotHealth[1]--;
                    phase = 1;
                    ammoTimer = 6;
                    animStep2 = 0;
                    nextState = 5;
              break;
        }
    }
    else {
          switch(animStep2){
            case 0:
                finished = false;
                drawFrame();
                for(byte i = 0; i < shipCount; ++i){
                     // Undoes the +20, because any state whose tens digit is 2 comes from the
                     // branch above.
                     shipStates[i] = (byte)(shipStates[i] / 10 == 2 ? (shipStates[i] - 20) : shipStates[i]);
                }
                 animStep2++;
                 break;
           case 1:
           case 2:
           case 3:
           case 4:
           case 5:
                drawFrame();
                // Ghosts appear only on odd steps (1, 3 and 5), which makes them blink.
                if(animStep2 % 2 == 1) {
                     for(byte i = 0; i < shipCount; ++i) {
                         if(shipStates[i] < 7){
                            graphics.drawImage(ghostSprite,targetXs[i],targetYs[i],Graphics.VCENTER | Graphics.HCENTER);
                         }
                     }
                }
                animStep2++;
              break;
           case 6:
                finished = true;
                phase = 0;
                animStep2 = 0;
                drawFrame();
                computeCandidates();
                nextState = 2;
              break;
          }
    }

}
    
    
    /**
     * Draws only once per request, because dialogPending is cleared afterwards. The first message
     * is used only for item 1 while its effect is still active (phase > 0).
     */
    public void drawResultMessage() {
        if(dialogPending) {
            drawWindow(graphics,0,2,115,120);
            if(ammoTimer == 1 && phase > 0) {
                 line2 = "没完啦!";
                 hintText = "已经用了啊!";
            }
            else {
                line2 = "都用光了啊";
                hintText = "换另一种吧!";
            }
                graphics.setColor(0xff0000);
                graphics.drawString(line2,120,158,Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawString(hintText,120,173,Graphics.BOTTOM | Graphics.HCENTER);
                line2 = null;
                hintText = null;
                dialogPending = false;
        }
    }
    
    /**
     * ammoTimer is used as the selected item index here, so it must be 0..5 for itemImages,
     * slotHealth and the title switch.
     */
    public void drawItemBox() {
        if(dialogPending){
           drawFrame();
           graphics.drawImage(itemBoxImage,120,160,Graphics.VCENTER | Graphics.HCENTER);
           graphics.drawImage(itemImages[ammoTimer],118,156,Graphics.VCENTER | Graphics.HCENTER);
           // The slot's remaining count chooses the number image, so slotHealth values must stay
           // within imgBank.
           graphics.drawImage(imgBank[slotHealth[ammoTimer]],129,163,Graphics.VCENTER | Graphics.HCENTER);
           switch(ammoTimer){
                case 0:titleText = "双刃镖";break;
                case 1:titleText = "木 箱";break;
                case 2:titleText = "弓 箭";break;
                case 3:titleText = "火 箭";break;
                case 4:titleText = "烟雾弹";break;
                case 5:titleText = "硬 石";break;
            }
         
            graphics.setColor(0xffff00);
            graphics.drawString(titleText,120,193,Graphics.BOTTOM | Graphics.HCENTER);
            titleText = null;
            dialogPending = false;
        }
            
    }
    
    /**
     * Opening always starts on item 0. Closing sends the game to the state for whichever item is
     * selected.
     */
    public void setItemBoxOpen(boolean open) {
        if(open) {
            itemBoxImage = loadImage("/img4/itemBox.png");
            dialogPending = true;
            ammoTimer = 0;
            nextState = 36;
        }
        else {
            itemBoxImage = null;
            titleText = null;
            switch(ammoTimer) {
                case 0:
                    shotTarget = null;
                    // Item 0 swaps in the alternate target image before moving to state 50.
                    shotTarget = loadImage("/img1/shotTarget2.png");
                    nextState = 50;
                    break;
                case 1:
                    // phase 0 makes the flash routine take its reveal branch first.
                    phase = 0;
                    nextState = 38;
                    break;
                case 2: nextState = 39;break;
                case 3: nextState = 40;break; 
                case 4: nextState = 4;break;
                case 5: nextState = 41;break;
                // Value 6 means no item was chosen. Candidates are rebuilt and play returns to
                // state 2.
                case 6:
                    computeCandidates();
                    nextState = 2;break;
            }
       }
    }
    
    /**
     * hitCount 1 stores the first pick and clears the second. Any other count stores the second
     * pick. cursorX holds the second pick's y coordinate.
     */
    public void recordPickedShip(byte i) {
        if(hitCount == 1) {
            dxA = targetXs[i];
            dyA = targetYs[i];
            cursorX = dxB = 0;
        }
        else {
            dxB = targetXs[i];
            cursorX = targetYs[i];
        }
    }
    
    /**
     * Fills in picks automatically from live ships (state below 6, not 3) in array order. If too
     * few qualify, hitCount stays below 2.
     */
    public void updatePickState(){
        if(hitCount == 0){
            for(byte i = 0; i < shipCount; ++i){
               // When a ship sets hitCount to 1, the else branch is not checked for that same
               // ship, so the second pick always comes from a later ship.
               if(hitCount == 0 && shipStates[i] < 6 && shipStates[i] != 3) {
                     dxA = targetXs[i];
                     dyA = targetYs[i];
                     hitCount = 1;
                  }
                 else if(hitCount == 1 && shipStates[i] < 6 && shipStates[i] != 3){
                     dxB = targetXs[i];
                     cursorX = targetYs[i];
                     hitCount = 2;
                     break;
                 }
            }
        }
        else if(hitCount == 1){
             for(byte i = 0; i < shipCount; ++i) {
                  // The second pick must be at a different position from the first, so one ship is
                  // never chosen twice.
                  if(shipStates[i] < 6 && shipStates[i] != 3 && (dxA != targetXs[i] || dyA != targetYs[i])){
                       dxB = targetXs[i];
                       cursorX = targetYs[i];
                       hitCount = 2;
                       break;
                   }
              }
          }
    }
    
}
