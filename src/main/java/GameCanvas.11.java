import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements Runnable{//操作画面

	private Thread gameThread;//实例线程

	private Graphics graphics;
	private Graphics bufferGraphics;

	private Image imgPlayerAUp,menuCursorRight; //player A sprite images
	private Image imgPlayerARight,imgPlayerALeftDown, imgPlayerARightDown, backgroundImage,imgPlayerALeftUp;
	private Image auxImageB, enemyRightImage, auxImageD, glowImg, imgEnemy1Up, imgEnemy1LeftDown, imgEnemy1RightUp, auxImageE, imgEnemy1LeftUp;
	private Image imgEnemy2Right, imgEnemy2Left, imgEnemy2Down, imgEnemy2Up, imgEnemy2LeftDown, imgEnemy2RightUp, imgEnemy2RightDown, imgEnemy2LeftUp;
	private Image imgEnemy3Right, imgEnemy3Left, imgEnemy3Down, imgEnemy3Up, eliteCannonIcon, imgEnemy3RightUp, imgEnemy3RightDown, imgEnemy3LeftUp;
	private Image imgEnemy4Right, imgEnemy4Left, imgEnemy4Down, imgEnemy4Up, imgEnemy4LeftDown, imgEnemy4RightUp, imgEnemy4RightDown, imgEnemy4LeftUp;
	private Image frame, auxImageH, imgEnemy5Down, imgEnemy5Up, captainIcon, imgEnemy5RightUp, imgEnemy5RightDown, imgEnemy5LeftUp;
	private Image imgEnemy6Right, imgEnemy6Left, imgEnemy6Down, imgEnemy6Up, arrowImage, imgEnemy6RightUp, imgEnemy6RightDown, imgEnemy6LeftUp;
	private Image angryCannonIcon, cursorImage, imgEnemy7LeftDown, auxImageI, imgEnemy7RightDown, imgEnemy7LeftUp, arrowRight, voidImage;
	private Image arrowDown, arrowUp, arrowDownLeft, arrowUpRight, arrowDownRight, arrowUpLeft, arrowSpecial;
	private Image hlRight,arrowLeftImage,arrowDownImage,arrowUpImage,arrowDownLeftImage,arrowUpLeftImage,arrowUpRightImage,arrowDownRightImage,captainBodyImage,captureStartImage;
	private Image attackEffect,overlayImage, hitMarkImg, bonusImage, cachedImage, bombIcon, auxImageG;
	private Image background2, activeImage,defaultImage,bigHoleImage3;
	private Random random;

	private short baseX,baseY,originX,originY,cellX[],cellY[],bonusX,bonusY,homeX,homeY;
	/**
	 * cellCounters hold each piece's step in cell indices on an 11-column board: ±1 horizontal,
	 * ±11 vertical, 10 and -12 leftward diagonals, 12 and -10 rightward ones.
	 */
	private byte cellCounters[],cellIndex[],cellState[],colZone,rowZone,nextState,cursorCell,arrowDirection,targetCell,itemKind,slideDx,slideDy,dxOffsets[],cellAux[],attackLevel,cellCount,actionCounter;
	byte stage;
	/**
	 * A value of 40 is added while a piece occupies a cell; 53 marks a hit and 54 a bomb.
	 */
	public byte[] board;
	private boolean busy,needsRedraw,autoScroll,allCleared,paused,cursorVisible,cursorActive,enabled;
	int frameCounter;
	private int delay2;


	//棋子移动动画
	public void animateMove2(){//所有棋子向前移动一格的动画
		originX=(short)cellToScreenX((short)cursorCell);
 		originY=(short)cellToScreenY((short)cursorCell);

			// Two frames, at 8 and 16 pixels; the trailing arrow sits at step-10 (−2, then 6) for
			// straight moves and step-7 (1, then 9) for diagonals.
			for(short step=8;step<=16;step+=8){
				drawClippedImage(graphics,0,0,background2,0,0,176,220,0);//画棋子移动时的背景
				if(cursorVisible  && cursorActive && board[targetCell]<50){
					if(itemKind==2 || itemKind==3 || itemKind==5) bonusX=(short)(cellToRawX((short)targetCell)+2);
					else bonusX=(short)cellToRawX((short)targetCell);
					bonusY=(short)cellToRawY((short)targetCell);
					graphics.drawImage(bonusImage,bonusX,bonusY,3);
				}
				graphics.drawImage(activeImage,originX,originY,3);//光标
				for(short cell=0;cell<cellCount;cell++){
					if(cellState[cell]<10){//未被攻击的棋子
						switch(cellCounters[cell]){
							case 1:
									if(cellState[cell]!=6) graphics.drawImage(arrowRight,cellX[cell]+(step-7-3)*dxOffsets[cell],cellY[cell],3);//方向格子
									else graphics.drawImage(arrowSpecial,cellX[cell]+(step-7-3)*dxOffsets[cell],cellY[cell],3);
									break;
							case -1:
									if(cellState[cell]!=6) graphics.drawImage(voidImage,cellX[cell]+(step-7-3)*dxOffsets[cell],cellY[cell],3);
									else graphics.drawImage(arrowSpecial,cellX[cell]+(step-7-3)*dxOffsets[cell],cellY[cell],3);
									break;
							case 11:
									graphics.drawImage(arrowDown,cellX[cell],cellY[cell]+(step-7-3)*cellAux[cell],3);
									break;
							case -11:
									if(cellState[cell]!=6) graphics.drawImage(arrowUp,cellX[cell],cellY[cell]+(step-7-3)*cellAux[cell],3);
									else graphics.drawImage(arrowSpecial,cellX[cell],cellY[cell]+(step-7-3)*cellAux[cell],3);
									break;
							case 10:
									graphics.drawImage(arrowDownLeft,cellX[cell]+(step-7)*dxOffsets[cell],cellY[cell]+(step-7)*cellAux[cell],3);
									break;
							case -12:
									graphics.drawImage(arrowUpLeft,cellX[cell]+(step-7)*dxOffsets[cell],cellY[cell]+(step-7)*cellAux[cell],3);
									break;
							case -10:
									graphics.drawImage(arrowUpRight,cellX[cell]+(step-7)*dxOffsets[cell],cellY[cell]+(step-7)*cellAux[cell],3);
									break;
							case 12:
									graphics.drawImage(arrowDownRight,cellX[cell]+(step-7)*dxOffsets[cell],cellY[cell]+(step-7)*cellAux[cell],3);
									break;
						}
						if(cellCounters[cell]!=0 || cellState[cell]!=8) {
							drawPiece(cellState[cell],cellCounters[cell],(int)(cellX[cell]+step*dxOffsets[cell]),(int)(cellY[cell]+step*cellAux[cell]));//棋子移动时各个棋子的动画
						}
					}else if(step==8 &&cellState[cell]>=10) {
						graphics.drawImage(captureStartImage,cellX[cell]+step*dxOffsets[cell],cellY[cell]+step*cellAux[cell],3);
					}else if(step==16 &&cellState[cell]>=10) {
						graphics.drawImage(attackEffect,cellX[cell]+step*dxOffsets[cell],cellY[cell]+step*cellAux[cell],3);
					}
				}
				drawStatusBar();
			}

	 		// Runs only after both frames, because the frames draw from the old cellX and cellY
	 		// that drawPieces last derived from cellIndex.
	 		for(short idx = 0; idx < cellCount; idx++) cellIndex[idx]+= cellCounters[idx];//将棋子移动到下一个格子
	}

	//棋子消除
	public void advancePieces(){
		byte doneCount=0;
		for(short idx = 0; idx < cellCount; idx++){
			cellState[idx]=(cellState[idx]>=10)?9:cellState[idx];//被攻击的棋子参数为9
			// A piece hit this turn leaves value 53 on its cell, which drawCellMark column 0 draws
			// as a hit mark.
			board[cellIndex[idx]]=(cellState[idx]==9)?53:board[cellIndex[idx]];

			if(cellState[idx]==9 && board[cellIndex[idx]]/10!=5) {board[cellIndex[idx]]=53;drawCellMark(cellIndex[idx],(byte)0);}
			board[(cellIndex[idx]-cellCounters[idx])]=(board[(cellIndex[idx]-cellCounters[idx])]/10==4)?(byte)(board[(cellIndex[idx]-cellCounters[idx])]-40):board[(cellIndex[idx]-cellCounters[idx])];//离开的格子去掉占用标记(40)
			// Pieces in state 8 or 9 stop moving; they count towards allCleared, which compares
			// against actionCounter and so ignores types 3 and 6 when any are present.
			cellCounters[idx]=(cellState[idx]!=9 && cellState[idx]!=8)? cellCounters[idx] : 0;
			doneCount=(cellState[idx]!=9 && cellState[idx]!=8)? doneCount : (byte)(doneCount+1);
		}
		allCleared = doneCount>=actionCounter;
		nextState=26;
	}

	/**
	 * Kinds 10-15 reuse the sprites of kinds 0-5; anchor 3 is Graphics.HCENTER|VCENTER. Kinds 7
	 * and 16-19 draw nothing, as does a direction not listed.
	 */
	public void drawPiece(byte kind,byte dir,int x, int y){//绘制各个棋子
		switch(kind){
		case 0:
		case 10:
			switch(dir){
				case 1:graphics.drawImage(enemyRightImage,x,y,3);break;
				case -1: graphics.drawImage(auxImageD,x,y,3);break;
				case 11: graphics.drawImage(glowImg,x,y,3);break;
				case -11: graphics.drawImage(imgEnemy1Up,x,y,3);break;
				case 10:graphics.drawImage(imgEnemy1LeftDown,x,y,3);break;
				case 12:graphics.drawImage(auxImageE,x,y,3);break;
				case -10:graphics.drawImage(imgEnemy1RightUp,x,y,3);break;
				case -12:graphics.drawImage(imgEnemy1LeftUp,x,y,3);break;
			}break;
		case 1:
		case 11:
			switch(dir){
				case 1:graphics.drawImage(imgEnemy2Right,x,y,3);break;
				case -1: graphics.drawImage(imgEnemy2Left,x,y,3);break;
				case 11: graphics.drawImage(imgEnemy2Down,x,y,3);break;
				case -11: graphics.drawImage(imgEnemy2Up,x,y,3);break;
				case 10:graphics.drawImage(imgEnemy2LeftDown,x,y,3);break;
				case 12:graphics.drawImage(imgEnemy2RightDown,x,y,3);break;
				case -10:graphics.drawImage(imgEnemy2RightUp,x,y,3);break;
				case -12:graphics.drawImage(imgEnemy2LeftUp,x,y,3);break;
			}break;
		case 2:
		case 12:
			switch(dir){
				case 1:graphics.drawImage(imgEnemy3Right,x,y,3);break;
				case -1: graphics.drawImage(imgEnemy3Left,x,y,3);break;
				case 11: graphics.drawImage(imgEnemy3Down,x,y,3);break;
				case -11: graphics.drawImage(imgEnemy3Up,(int)x,(int)y,3);break;
				case -10:graphics.drawImage(imgEnemy3RightUp,x,y,3);break;
				case 12:graphics.drawImage(imgEnemy3RightDown,x,y,3);break;
				case 10:graphics.drawImage(eliteCannonIcon,x,y,3);break;
				case -12: graphics.drawImage(imgEnemy3LeftUp,x,y,3);break;
			}break;
		case 3:
		case 13:
			switch(dir){
				// Type 3 sprites facing left, right or up are raised 2 pixels.
				case 1:graphics.drawImage(imgEnemy4Right,(int)x,(int)(y-2),3);break;
				case -1: graphics.drawImage(imgEnemy4Left,(int)x,(int)(y-2),3);break;
				case -11: graphics.drawImage(imgEnemy4Up,(int)x,(int)(y-2),3);break;
				case 11: graphics.drawImage(imgEnemy4Down,x,y,3);break;
				case 10:graphics.drawImage(imgEnemy4LeftDown,x,y,3);break;
				case 12:graphics.drawImage(imgEnemy4RightDown,x,y,3);break;
				case -10:graphics.drawImage(imgEnemy4RightUp,x,y,3);break;
				case -12: graphics.drawImage(imgEnemy4LeftUp,x,y,3);break;
			}break;
		case 4:
		case 14:
			switch(dir){
				case 1:graphics.drawImage(frame,x,y,3);break;
				case -1: graphics.drawImage(auxImageH,x,y,3);break;
				case 11: graphics.drawImage(imgEnemy5Down,x,y,3);break;
				case -11: graphics.drawImage(imgEnemy5Up,x,y,3);break;
				case 10:graphics.drawImage(captainIcon,x,y,3);break;
				case 12:graphics.drawImage(imgEnemy5RightDown,x,y,3);break;
				case -10:graphics.drawImage(imgEnemy5RightUp,x,y,3);break;
				case -12:graphics.drawImage(imgEnemy5LeftUp,x,y,3);break;
			}break;
		case 5:
		case 15:
			switch(dir){
				case 1:graphics.drawImage(imgEnemy6Right,x,y,3);break;
				case -1: graphics.drawImage(imgEnemy6Left,x,y,3);break;
				case 11: graphics.drawImage(imgEnemy6Down,x,y,3);break;
				case -11: graphics.drawImage(imgEnemy6Up,x,y,3);break;
				case 10:graphics.drawImage(arrowImage,x,y,3);break;
				case 12:graphics.drawImage(imgEnemy6RightDown,x,y,3);break;
				case -10:graphics.drawImage(imgEnemy6RightUp,x,y,3);break;
				case -12:graphics.drawImage(imgEnemy6LeftUp,x,y,3);break;
			}break;
		case 6:
			switch(dir){
				case -1:
				case 11: graphics.drawImage(angryCannonIcon,x,y,3);break;
				case 1: graphics.drawImage(angryCannonIcon,x,y,3);break;
				case -11: graphics.drawImage(cursorImage,x,y,3);break;
				case 10:graphics.drawImage(imgEnemy7LeftDown,x,y,3);break;
				case 12:graphics.drawImage(imgEnemy7RightDown,x,y,3);break;
				case -10:graphics.drawImage(auxImageI,x,y,3);break;
				case -12:graphics.drawImage(imgEnemy7LeftUp,x,y,3);break;
			}break;
		case 8:
			graphics.drawImage(attackEffect,x,y,3);//棋子攻击动画
			break;
		case 9:
			graphics.drawImage(hitMarkImg,x,y+2,3);
			break;
		case 24: case 23: case 25:
		case 26:
		case 20: case 21: case 22: graphics.drawImage(cachedImage,x,y,3);
			break;
	}

}

	public void drawPieces(int pass){
		if(cursorVisible && cursorActive && board[targetCell]<50){
			if(itemKind==2 || itemKind==3 || itemKind==5) bonusX=(short)(cellToRawX((short)targetCell)+2);
			else bonusX=(short)cellToRawX((short)targetCell);
			bonusY=(short)cellToRawY((short)targetCell);
			graphics.drawImage(bonusImage,bonusX,bonusY,3);
		}
		for(short idx = 0; idx < cellCount; idx++){
			// Refreshes the pixel positions that animateMove2 and drawHighlights read.
			cellX[idx]=(short)cellToRawX((short)cellIndex[idx]);
			cellY[idx]=(short)cellToRawY((short)cellIndex[idx]);
			// Pass 0 hides state 8 and jitters moving pieces down by 0 or 1 pixel; pass 1 draws
			// every piece but state 8 without jitter.
			if(pass==0){
				if(cellState[idx]==8 || cellState[idx]==9){
					if(cellState[idx]==9)
					drawPiece(cellState[idx],cellCounters[idx],(int)(cellX[idx]),(int)(cellY[idx])); //棋子的动画
				}
				else
					drawPiece(cellState[idx],cellCounters[idx],(int)(cellX[idx]),(int)(cellY[idx]+Math.abs(random.nextInt()%2)));
			}else if(cellState[idx]!=8)
				drawPiece(cellState[idx],cellCounters[idx],(int)(cellX[idx]),(int)(cellY[idx]));
		}
	}

	public void drawHighlights(){//各棋子前进方向的提示箭头
		for(byte idx = 0; idx<cellCount; idx++){
			// Only pieces in states 0-6 get an arrow, drawn 12 pixels ahead in their direction.
			if(cellState[idx]<7){
				switch (cellCounters[idx]){
						case -1: graphics.drawImage(arrowLeftImage,cellX[idx]+12*dxOffsets[idx],cellY[idx],3); break;
						case 1: graphics.drawImage(hlRight,cellX[idx]+12*dxOffsets[idx],cellY[idx],3); break;
						case -11: graphics.drawImage(arrowUpImage,cellX[idx],cellY[idx]+12*cellAux[idx],3); break;
						case 11: graphics.drawImage(arrowDownImage,cellX[idx],cellY[idx]+12*cellAux[idx],3); break;
						case -10: graphics.drawImage(arrowUpRightImage,cellX[idx]+12*dxOffsets[idx],cellY[idx]+12*cellAux[idx],3); break;
						case 12: graphics.drawImage(arrowDownRightImage,cellX[idx]+12*dxOffsets[idx],cellY[idx]+12*cellAux[idx],3); break;
						case 10: graphics.drawImage(arrowDownLeftImage,cellX[idx]+12*dxOffsets[idx],cellY[idx]+12*cellAux[idx],3); break;
						case -12: graphics.drawImage(arrowUpLeftImage,cellX[idx]+12*dxOffsets[idx],cellY[idx]+12*cellAux[idx],3); break;
				}
			}
		}
	}

	public void drawCellMark(byte cell,byte column){
		// Each cell is 15 pixels from an 8-pixel margin: cell 25 (column 3, row 2) gives px 53, py
		// 38.
		short px = (short)(8+((cell%11)*15));
		short py = (short)(8+((cell/11)*15));
		if(column==0){
			if(board[cell]==53)
			bufferGraphics.drawImage(hitMarkImg,px+5,2+py+21,3);
		}else{
			if(board[cell]==54)
			bufferGraphics.drawImage(bombIcon,px+5,2+py+21,3);
		}
	}

	//=======游戏开始前的准备=====================================================================================
	public void startGame(){
		// layoutPieces reads board values, so the board must hold this stage's map before pieces
		// are placed.
		drawBoard(false);
		byte[] mapLevelData = loadMap(1, "mon"+stage);//加载当前关卡的棋子数据
		layoutPieces(mapLevelData);
	}

	//=========随机摆放棋子=====================================================================================
	public void layoutPieces(byte[] pieceData){
		short idx = 0,pieces = 0;
		cellIndex[idx]=0;
		// pieceData[0..6] are the counts of piece types 0..6, laid out in that order in cellState.
		cellCount = (byte)(pieceData[0]+pieceData[1]+pieceData[2]+pieceData[3]+pieceData[4]+pieceData[5]+pieceData[6]);//场上总棋子数(不是玩家的)
		// Types 3 and 6 are left out of the count needed to clear the stage when either is
		// present.
		actionCounter = (pieceData[3]==0 && pieceData[6]==0)?cellCount:(byte)(pieceData[0]+pieceData[1]+pieceData[2]+pieceData[4]+pieceData[5]);
		enabled=(pieceData[2]+pieceData[3]+pieceData[5]>0);
		if(pieceData[0]>0) for( ; idx<pieceData[0];idx++){cellState[idx]=0;}//各类棋子的数量，类型参数编号
		if(pieceData[1]>0) for( ; pieces < pieceData[1]; pieces++,idx++ ) cellState[idx]=1;
		if(pieceData[2]>0) for(short i = 0; i < pieceData[2]; i++,idx++ ) cellState[idx]=2;
		if(pieceData[3]>0) for(short i = 0; i < pieceData[3]; i++,idx++ ) cellState[idx]=3;
		if(pieceData[4]>0) for(short i = 0; i < pieceData[4]; i++,idx++ ) cellState[idx]=4;
		if(pieceData[5]>0) for(short i = 0; i < pieceData[5]; i++,idx++ ) cellState[idx]=5;
		if(pieceData[6]>0) for(short i = 0; i < pieceData[6]; i++,idx++ ) cellState[idx]=6;

		for(short i = 0; i < cellCount; i++){
			// Retries until the cell is unoccupied (below 40), at least 4 for types 0-5, or
			// exactly 3 for type 6; it never ends if the board has no such cell. A leftover index
			// in cellIndex that already qualifies is kept.
			while(		board[cellIndex[i]]>=40
						||
							((cellState[i]<6 ) &&  board[cellIndex[i]]<4 )
				   		||
							((cellState[i]==6 ) &&  board[cellIndex[i]]!=3 )
			){
				// abs of nextInt() % 120 gives 0..119.
				cellIndex[i]=(byte)(Math.abs(random.nextInt()%120));//随机确定棋子位置
			}
			board[cellIndex[i]]+=40;
			// Rows 0-2 and 8-10 move vertically, down above cell 60 and up from it; other rows
			// move right if the column is below 5, else left. Cell 13 gives 11, cell 50 gives -1.
			cellCounters[i] =  ( (cellIndex[i]/11>=8 && cellIndex[i]/11<=10) || (cellIndex[i]/11>=0 && cellIndex[i]/11<=2))?(byte)((cellIndex[i]<60)?11:-11):(byte)((cellIndex[i]%11<5)?1:-1);
		}
	}

	//根据点击的方向进行判定
	public void setDirection(){
		// A direction not listed leaves the previous sprite and slide values in place.
		busy=false;
		switch(arrowDirection){//设定各方向移动的图片和每格的位移
		case -10:activeImage=backgroundImage;slideDx=1; slideDy=-1;break;
		case -1:activeImage=menuCursorRight;slideDx=-1;slideDy=0;break;
		case -12:activeImage=imgPlayerALeftUp;	slideDx=-1;	slideDy=-1;break;
		case -11:activeImage=imgPlayerAUp;	slideDx=0;	slideDy=-1;break;
		case 10:activeImage=imgPlayerALeftDown;	slideDx=-1;	slideDy=1;break;
		case 11:activeImage=defaultImage;	slideDx=0;	slideDy=1;break;
		case 12:activeImage=imgPlayerARightDown;	slideDx=1;	slideDy=1;break;
		case 1:activeImage=imgPlayerARight;	slideDx=1;	slideDy=0;break;
		}
	}

	/**
	 * originX and originY must already hold the cursor's screen position; the cursor moves 16
	 * pixels in two frames before cursorCell takes the step.
	 */
	public void movePiece(){
		setDirection();
		for(byte i=8;i<=16;i+=8){
				fillColorRect(graphics, 0,0,0x000000, 176, 220);
				drawClippedImage(graphics,0,0, background2,0,0, 176,220,0);
				drawPieces(1);
			switch(arrowDirection){
				case 1:graphics.drawImage(arrowRight,originX+(i-10)*slideDx,originY+(i-10)*slideDy,3);break;
				case -1:graphics.drawImage(voidImage,originX+(i-10)*slideDx,originY+(i-10)*slideDy,3);break;
				case -11:graphics.drawImage(arrowUp,originX+(i-10)*slideDx,originY+(i-10)*slideDy,3);break;
				case 11:graphics.drawImage(arrowDown,originX+(i-10)*slideDx,originY+(i-10)*slideDy,3);break;
				case 10:graphics.drawImage(arrowDownLeft,originX+(i-7)*slideDx,originY+(i-7)*slideDy,3);break;
				case -12:graphics.drawImage(arrowUpLeft,originX+(i-7)*slideDx,originY+(i-7)*slideDy,3);break;
				case -10:graphics.drawImage(arrowUpRight,originX+(i-7)*slideDx,originY+(i-7)*slideDy,3);break;
				case 12:graphics.drawImage(arrowDownRight,originX+(i-7)*slideDx,originY+(i-7)*slideDy,3);break;
			}
			graphics.drawImage(activeImage,originX+i*slideDx,originY+i*slideDy,3);
			drawStatusBar();
		}
		cursorCell += arrowDirection;
		needsRedraw=true;
		autoScroll=true;
		// Landing on a nonzero cell gives state 5, otherwise 4; cell 120 on stages 17, 27 and 37
		// also gives 4 whatever the board holds there.
		nextState=(board[cursorCell]!=0 && ((stage!=27 && stage!=17 && stage!=37)||cursorCell!=120))?(byte)5:(byte)4;
	}

	public void animateSlide(){
		setDirection();
		for(byte i=8;i<=16;i+=8){
			fillColorRect(graphics, 0,0,0x000000, 176, 220);
			drawClippedImage(graphics,0,0, background2,0,0, 176,220,0);
			// Draws only background and cursor, without pieces or status bar.
			graphics.drawImage(activeImage,originX+i*slideDx,originY+i*slideDy,3);
		}
		autoScroll=true;
	}

	//根据光标所在格设定地图原点偏移和所在区域
	public void initPosition(){
		// Columns 7-10 are zone 1, 4-6 zone 2, 0-3 zone 3; zone 2 keeps the previous homeX.
		if((cursorCell%11)>=7){
			baseX=0;
		homeX=169;
				colZone=1;
		}else if((cursorCell%11)<7 && (cursorCell%11)>3){
			baseX=0;
					colZone=2;
		}else if((cursorCell%11)<=3){
			baseX=0;
		homeX=8;
				colZone=3;
		}
		// Rows 7 and up shift the map 44 pixels up, rows 4-6 by 22; homeY for the middle rows is
		// baseY-7, that is -29.
		if((cursorCell/11)>=7){
			baseY=-44;
				homeY=213;
			rowZone=1;
		}else if((cursorCell/11)<7 && (cursorCell/11)>3){
			baseY=-22;
			homeY=(short)(baseY-7);
		rowZone=2;
		}else if((cursorCell/11)<=3){
			baseY=0;
			homeY=8;
				rowZone=3;
		}
	}

}//操作画面
