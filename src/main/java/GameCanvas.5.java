import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements Runnable {//游戏主绘图类，继承cavans支持按键等功能

	private Thread gameThread;//游戏线程
	byte stage;//游戏的关卡
	byte mode;//游戏模式
	private byte phase;
	private byte nextState;//游戏状态
	private byte[][] neighbors;
	private byte step;//游戏绘图步骤
	byte[] ammo;
	private boolean busy;
	private boolean needsRedraw;
	private boolean cleared;
	private boolean allCleared;
	private boolean paused;
	private boolean animating;
	private boolean enabled;
	private int delay2;//设定线程执行的间隔时间
	private Graphics graphics;//主绘图对象
	private Graphics bufferGraphics;//手机缓冲的绘图对象
	private Image background2;
	private Image activeImage;
	private Image defaultImage;
	private Image imgPlayerAUp;
	private Image auxImageA;//辅助图片
	private Image auxImageB;//辅助图片
	private Image auxImageC;//辅助图片
	private Image auxImageD;//辅助图片
	private Image auxImageE;//辅助图片
	private Image imgEnemy2LeftDown;
	private Image eliteCannonIcon;
	private Image imgEnemy4LeftDown;
	private Image auxImageH;//辅助图片
	private Image captainIcon;
	private Image arrowImage;
	private Image angryCannonIcon;
	private Image auxImageI;
	private Image arrowRight;//辅助图片
	private Image backgroundImage2;
	private Image captainBodyImage;//角色
	private Image captainHeadImage;
	private Image imgMissile1Up;
	private Image imgMissile1Down;
	private Image exitTextImage;//字
	private Image backButton;
	private Image effectImgF;
	private Image auxImageF;
	private Image targetImage;
	private Image failTextImage;
	private Image itemBoxImage;
	private Image map1Image;
	private Image cursor;
	private Image map3Image;
	private Image map4Image;
	private Image map5Image;
	private Image auxImageG;//辅助图片
	private Image planetA;
	private Image planetB;
	private Image bigPlanet;//星球
	private Image counselor;
	private Image chookText;
	private Image coverImage;
	private Image colorPaper;
	private String textLine1;//文本信息
	private String textLine2;//文本信息
	private String caption;//字幕
	private String[] textLines;//场景或者人的对话信息
	int animState;

	public void showEndScreen() {
		// End sequence, one phase per call as step is pre-incremented from 0. Cases 5 to 9 draw
		// images loaded in runStorySequence step 27, so that sequence must run first. Step 12
		// resets step to 0 and returns to the main menu.
		switch (++this.step) {
		case 1: // 初始化结局场景
			// A 1000 ms interval holds each ending frame on screen; step 12 restores the 100 ms
			// interval.
			this.delay2 = 1000; 
			if(this.mode == 1){
				this.animState = 8;
			}
			fillColorRect(this.graphics, 0, 0, 0, 176, 220);
			// Anchor 3 is HCENTER|VCENTER, and (88,110) is the centre of the 176x220 screen.
			this.graphics.drawImage(this.background2, 88, 110, 3);
			this.graphics.setColor(0x00FFFFFF);
			loadDataFile("ending"); // 加载结局文本
			// Anchor 33 is BOTTOM|HCENTER, so the four lines end at y = 70, 90, 110 and 130,
			// centred on x = 88. The ending text must hold at least eight lines.
			for (short i = 0; i < 4; i++) { // 绘制前4行文本
				this.graphics.drawString(this.textLines[i], 88, 70 + i * 20, 33);
			}
			break;

		case 2: // 绘制后4行文本
			this.graphics.drawImage(this.background2, 88, 110, 3);
			this.graphics.setColor(0x00FFFFFF);
			for (short i = 0; i < 4; i++) {
				this.graphics.drawString(this.textLines[i + 4], 88, 70 + i * 20, 33);
			}
			break;

		case 3:
		case 4: // 绘制星球
			this.bufferGraphics.drawImage(this.bigPlanet, 88, 110, 3);
			this.graphics.drawImage(this.background2, 88, 110, 3);
			break;

		case 5: // 绘制主角背影
			this.graphics.drawImage(this.background2, 88, 110, 3);
			this.graphics.drawImage(this.activeImage, 58, 90, 3);
			break;

		case 6: // 绘制主角背影
			this.graphics.drawImage(this.background2, 88, 110, 3);
			this.graphics.drawImage(this.defaultImage, 88, 100, 3);
			
			break;

		case 7: // 绘制主角背影
			this.graphics.drawImage(this.background2, 88, 110, 3);
			this.graphics.drawImage(this.imgPlayerAUp, 108, 105, 3);
			break;

		case 8: // 绘制星星
			this.graphics.drawImage(this.background2, 88, 110, 3);
			this.graphics.drawImage(this.planetA, 108, 105, 3);
			break;

		case 9: // 绘制星星
			this.graphics.drawImage(this.background2, 88, 110, 3);
			this.graphics.drawImage(this.planetB, 108, 105, 3);
			break;

		case 10:
			this.graphics.drawImage(this.background2, 88, 110, 3);
			break;

		case 11: // 释放图像资源
			bigPlanet = null;
			planetA = null;
			planetB = null;
			exitTextImage = null;
			backButton = null;
			effectImgF = null;
			auxImageF = null;
			releaseImages();
			textLine1 = textLine2 = null;
			// All ending images are dropped before the collection, so the menu that follows loads
			// with that memory free.
			System.gc();
			break;
			
		case 12: 
			
			step = 0;
			setMusicEnabled(true);
			stage = 46;
			showMainMenu();
			cleared = true;
			needsRedraw = true;
			busy = true;
			if (this.mode == 1 && this.activeImage != null) {
				stopMusic();
			}
			drawMenuItems();
			phase = 1;
			this.delay2 = 100;
			break;
		}
	}

	public void showMapPanel(int mapType) {
		// Margins for the four corner pieces on the 176x220 screen. For example, map3 is anchored
		// bottom-left at (19,177) and map4 bottom-right at (159,177).
		int x = 17;
		int y = 43;
		// Map reveal, one phase per call with a pre-incremented step. Step 1 draws the wall map
		// frame and step 2 fills the buffer. Steps 3 to 7 blink the newly won piece, and step 7
		// draws it for good and releases it. The step is not reset here, and calls after 7 do
		// nothing.
		switch (++this.step) {
		case 1:
			fillColorRect(this.graphics, 0, 0, 0, 176, 220);
			drawBackground(mapType);

			exitTextImage = loadImage("/img4/txtMapCombine.png");
			backButton = loadImage("/img4/backWallMap.png");

			this.bufferGraphics.drawImage(exitTextImage, 88, 18, 3);
			this.bufferGraphics.drawImage(backButton, 88, 110, 3);
			this.graphics.drawImage(background2, 88, 110, 3);
			exitTextImage = null;
			backButton = null;

			break;

		case 2:
			// Pieces before mapType are drawn into the buffer and released at once. The piece
			// numbered mapType is loaded but not drawn, and stays in its field for the blink
			// steps. For mapType 1 nothing is drawn here, and a mapType outside 1 to 5 loads
			// nothing.
			switch (mapType) {
			case 1:
				if (this.map1Image == null) {
					this.map1Image = loadImage("/img4/map1.png");
				}
				break;
			case 2:
				if (this.map1Image == null) {
					this.map1Image = loadImage("/img4/map1.png");
				}
				if (this.cursor == null) {
					this.cursor = loadImage("/img4/map2.png");
				}
				this.bufferGraphics.drawImage(map1Image, x, y + 1, Graphics.TOP
						| Graphics.LEFT);
				this.map1Image = null;
				break;
			case 3:
				if (this.map1Image == null) {
					this.map1Image = loadImage("/img4/map1.png");
				}
				if (this.cursor == null) {
					this.cursor = loadImage("/img4/map2.png");
				}
				if (this.map3Image == null) {
					this.map3Image = loadImage("/img4/map3.png");
				}
				this.bufferGraphics.drawImage(map1Image, x, y + 1, Graphics.TOP
						| Graphics.LEFT);
				this.bufferGraphics.drawImage(cursor, 176 - x, y + 1,
						Graphics.TOP | Graphics.RIGHT);

				this.map1Image = null;
				this.cursor = null;
				break;
			case 4:
				if (this.map1Image == null) {
					this.map1Image = loadImage("/img4/map1.png");
				}
				if (this.cursor == null) {
					this.cursor = loadImage("/img4/map2.png");
				}
				if (this.map3Image == null) {
					this.map3Image = loadImage("/img4/map3.png");
				}
				if (this.map4Image == null) {
					this.map4Image = loadImage("/img4/map4.png");
				}
				this.bufferGraphics.drawImage(map1Image, x, y + 1, Graphics.TOP
						| Graphics.LEFT);
				this.bufferGraphics.drawImage(cursor, 176 - x, y + 1,
						Graphics.TOP | Graphics.RIGHT);
				this.bufferGraphics.drawImage(map3Image, x + 2, 220 - y,
						Graphics.BOTTOM | Graphics.LEFT);
				this.map1Image = null;
				this.cursor = null;
				this.map3Image = null;
				break;
			case 5:
				if (this.map1Image == null) {
					this.map1Image = loadImage("/img4/map1.png");
				}
				if (this.cursor == null) {
					this.cursor = loadImage("/img4/map2.png");
				}
				if (this.map3Image == null) {
					this.map3Image = loadImage("/img4/map3.png");
				}
				if (this.map4Image == null) {
					this.map4Image = loadImage("/img4/map4.png");
				}
				if (this.map5Image == null) {
					this.map5Image = loadImage("/img4/map5.png");
				}
				this.bufferGraphics.drawImage(map1Image, x, y + 1, Graphics.TOP
						| Graphics.LEFT);
				this.bufferGraphics.drawImage(cursor, 176 - x, y + 1,
						Graphics.TOP | Graphics.RIGHT);
				this.bufferGraphics.drawImage(map3Image, x + 2, 220 - y,
						Graphics.BOTTOM | Graphics.LEFT);
				this.bufferGraphics.drawImage(map4Image, 176 - x, 220 - y,
						Graphics.BOTTOM | Graphics.RIGHT);

				this.map1Image = null;
				this.cursor = null;
				this.map3Image = null;
				this.map4Image = null;
				break;
			}
			this.graphics.drawImage(background2, 88, 110, 3);
			break;

		case 3:
			if (this.mode == 1) {
				this.animState = 7;
			}
			// 继续执行case 5，绘制当前地图块
		case 5:
			// Odd steps 3, 5 and 7 draw the new piece over the background. Even steps 4 and 6 draw
			// the background alone, which makes the piece blink.
			this.graphics.drawImage(background2, 88, 110, 3);

			switch (mapType) {
			case 1:
				this.graphics.drawImage(map1Image, x, y + 1, Graphics.TOP
						| Graphics.LEFT);
				break;
			case 2:
				this.graphics.drawImage(cursor, 176 - x, y + 1,
						Graphics.TOP | Graphics.RIGHT);
				break;
			case 3:
				this.graphics.drawImage(map3Image, x + 2, 220 - y,
						Graphics.BOTTOM | Graphics.LEFT);
				break;
			case 4:
				this.graphics.drawImage(map4Image, 176 - x, 220 - y,
						Graphics.BOTTOM | Graphics.RIGHT);
				break;
			case 5:
				this.graphics.drawImage(map5Image, 60, 69, Graphics.TOP
						| Graphics.LEFT);
				break;
			}
			break;

		case 4:
		case 6:
		
			this.graphics.drawImage(background2, 88, 110, 3);
			break;
			
		case 7:
			
			this.graphics.drawImage(background2, 88, 110, 3);
			switch (mapType) {
			case 1:
				this.graphics.drawImage(map1Image, x, y + 1, Graphics.TOP
						| Graphics.LEFT);
				this.map1Image = null;
				this.targetImage = null;
				this.imgMissile1Up = null;
				this.imgMissile1Down = null;
				// Finishing map 1 also swaps the target and missile images for their third set.
				// The old ones are dropped first so both sets are never held at once.
				this.targetImage = loadImage("/img1/shotTarget3.png");
				this.imgMissile1Up = loadImage("/img4/missile3_u.png");
				this.imgMissile1Down = loadImage("/img4/missile3_d.png");
				break;
			case 2:
				this.graphics.drawImage(cursor, 176 - x, y + 1,
						Graphics.TOP | Graphics.RIGHT);
				this.cursor = null;
				break;
			case 3:
				this.graphics.drawImage(map3Image, x + 2, 220 - y,
						Graphics.BOTTOM | Graphics.LEFT);
				this.map3Image = null;
				break;
			case 4:
				this.graphics.drawImage(map4Image, 176 - x, 220 - y,
						Graphics.BOTTOM | Graphics.RIGHT);
				this.map4Image = null;
				break;
			case 5:
				this.graphics.drawImage(map5Image, 60, 69, Graphics.TOP
						| Graphics.LEFT);
				this.map5Image = null;
				break;
			}
			break;
	
		}

	}

	public void drawShipDeck() {
		
		fillColorRect(this.graphics, 0, 0, 0, 176, 220);
		fillColorRect(this.bufferGraphics, 0, 0, 0, 176, 220);
		// The deck image is needed only once: it is drawn into the buffer and its field cleared
		// right after. Captain images are cached across calls.
		this.failTextImage = loadImage("/img4/shipDeck.png");

		if (this.captainBodyImage == null) {
			this.captainBodyImage = loadImage("/img4/captainB.png");
		}
		if (this.captainHeadImage == null) {
			this.captainHeadImage = loadImage("/img4/captainH.png");
		}
		this.bufferGraphics.drawImage(failTextImage, 88, 90, 3);
		this.failTextImage = null;
		if (this.mode == 1) {
			this.animState = 1;
		}
		// With nextState 34 the deck is only prepared in the buffer and nothing reaches the screen
		// yet.
		if (this.nextState != 34) {
			this.graphics.drawImage(background2, 88, 110, 3);
			this.graphics.drawImage(captainBodyImage, 40, 118, 3);
			this.graphics.drawImage(captainHeadImage, 22, 116, 3);
		}
	}

	public void runStorySequence() {
		// Stage-51 story, one phase per call with a pre-incremented step that is never reset here.
		// There is no case 26, so that call only passes time. The three text files must hold at
		// least 10, 8 and 18 lines for the indices used.
		switch (++this.step) {
		case 1:
			// 释放当前资源并加载初始图像
			releaseImages();
			drawShipDeck(); // 绘制船板场景
			loadDataFile("talkingceo51_1"); // 加载故事文本
			loadImages(7); // 加载必要图像资源
			break;

		case 2:
			// 设置故事初始文本
			this.textLine1 = this.textLines[0];
			this.textLine2 = this.textLines[1];
			
			// 加载地图图像资源
			if (this.backgroundImage2 == null) {
				this.backgroundImage2 = loadImage("/img4/bigPlayer_1.png");
			}
			// All five map pieces are loaded together. Steps 7 and 8 draw them, and step 9
			// releases them.
			this.map1Image = loadImage("/img4/map1.png");
			this.cursor = loadImage("/img4/map2.png");
			this.map3Image = loadImage("/img4/map3.png");
			this.map4Image = loadImage("/img4/map4.png");
			this.map5Image = loadImage("/img4/map5.png");
			
			// 绘制对话场景
			drawScene(5);
			drawScene(7);
			break;

		case 3:
			// 更新角色对话
			this.textLine1 = this.textLines[2];
			this.textLine2 = this.textLines[3];
			
			// 绘制对话场景
			drawScene(6);
			drawScene(7);
			break;

		case 4:
			// 更新角色对话
			this.textLine1 = this.textLines[4];
			this.textLine2 = this.textLines[5];
			
			// 绘制对话场景
			drawScene(7);
			break;

		case 5:
			// 更新角色对话
			this.textLine1 = this.textLines[6];
			this.textLine2 = this.textLines[7];
			
			// 绘制对话场景
			drawScene(7);
			break;

		case 6:
			// 更新角色对话
			this.textLine1 = this.textLines[8];
			this.textLine2 = this.textLines[9];
			
			// 绘制背景和场景
			fillColorRect(this.graphics, 0, 0, 0, 176, 220);
			drawBackground(1);
			this.graphics.drawImage(background2, 88, 110, 3);
			break;

		case 7:
			// 开始地图绘制
			int markerX = 17;
			int markerY = 43;
			fillColorRect(this.graphics, 0, 0, 0, 176, 220);
			this.graphics.setColor(0x00FFFFFF);
			// The loading notice stays up while the four corner pieces are drawn into the buffer
			// in this one call.
			this.graphics.drawString("读取中..", 88, 200, Graphics.TOP
					| Graphics.HCENTER);
			
			for (byte i = 0; i < 4; i++) {
				switch (i) {
				case 0:
					this.bufferGraphics.drawImage(map1Image, markerX, markerY + 1,
							Graphics.TOP | Graphics.LEFT);
					break;
				case 1:
					this.bufferGraphics.drawImage(cursor, 176 - markerX,
							markerY + 1, Graphics.TOP | Graphics.RIGHT);
					break;
				case 2:
					this.bufferGraphics.drawImage(map3Image, markerX + 2, 220
							- markerY, Graphics.BOTTOM | Graphics.LEFT);
					break;
				case 3:
					this.bufferGraphics.drawImage(map4Image, 176 - markerX, 220
							- markerY, Graphics.BOTTOM | Graphics.RIGHT);
					break;
				}
				this.graphics.drawImage(background2, 88, 110, 3);
			}
			break;

		case 8:
			// 绘制第五块地图
			this.bufferGraphics.drawImage(map5Image, 60, 69, Graphics.TOP
					| Graphics.LEFT);
			this.graphics.drawImage(background2, 88, 110, 3);
			// Text for the second part is loaded now so steps 13 to 16 can read its lines.
			loadDataFile("talkingceo51_2");
			break;

		case 9:
			// 释放地图图像资源
			fillColorRect(this.graphics, 0, 0, 0, 176, 220);
			this.graphics.setColor(0x00FFFFFF);
			this.graphics.drawString("读取中..", 88, 200, Graphics.TOP
					| Graphics.HCENTER);
			
			// Exceptions from these loads are swallowed so the sequence keeps advancing.
			try {
				this.map1Image = null;
				this.cursor = null;
				this.map3Image = null;
				this.map4Image = null;
				this.map5Image = null;
				this.counselor = loadImage("/img4/counseler.png");
				this.chookText = loadImage("/img3/txtChook.png");
				this.coverImage = loadImage("/img3/ginseng.png");
				this.colorPaper = loadImage("/img3/colorPaper.png");
			} catch (Exception e) {
			}
			break;

		case 10:
			// 绘制文本
			fillColorRect(this.graphics, 0, 0, 0, 176, 220);
			this.bufferGraphics.drawImage(chookText, 88, 49, Graphics.HCENTER
					| Graphics.VCENTER);
			this.graphics.drawImage(background2, 88, 110, 3);
			break;

		case 11:
			// 绘制彩色纸图像
			this.bufferGraphics.drawImage(colorPaper, 88, 40, 3);
			this.graphics.drawImage(background2, 88, 110, 3);
			break;

		case 12:
			// 绘制人参图像
			this.bufferGraphics.drawImage(coverImage, 88, 83, 3);
			this.graphics.drawImage(background2, 88, 110, 3);
			break;

		case 13:
			// 更新角色对话
			this.textLine1 = this.textLines[0];
			this.textLine2 = this.textLines[1];
			
			// 绘制对话场景
			this.graphics.drawImage(background2, 88, 110, 3);
			drawScene(5);
			drawScene(7);
			break;

		case 14:
			// 更新角色对话
			this.textLine1 = this.textLines[2];
			this.textLine2 = this.textLines[3];
			
			// 绘制角色图像
			this.graphics.drawImage(counselor, 40, 118, 3);
			drawScene(7);
			break;

		case 15:
			// 更新角色对话
			this.textLine1 = this.textLines[4];
			this.textLine2 = this.textLines[5];
			
			// 绘制对话场景
			drawScene(7);
			break;

		case 16:
			// 更新角色对话
			this.textLine1 = this.textLines[6];
			this.textLine2 = this.textLines[7];
			
			// 绘制对话场景
			drawScene(5);
			drawScene(7);
			break;

		case 17:
			// 更新角色对话
			loadDataFile("talkingceo51_3");
			this.textLine1 = this.textLines[0];
			this.textLine2 = this.textLines[1];
			
			// 绘制对话场景
			this.graphics.drawImage(background2, 88, 110, 3);
			drawScene(5);
			drawScene(7);
			break;

		case 18:
			// 更新角色对话
			this.textLine1 = this.textLines[2];
			this.textLine2 = this.textLines[3];
			
			// 绘制对话场景
			drawScene(5);
			drawScene(7);
			break;

		case 19:
			// 更新角色对话
			this.textLine1 = this.textLines[4];
			this.textLine2 = this.textLines[5];
			
			// 绘制对话场景
			drawScene(5);
			drawScene(7);
			break;

		case 20:
			// 更新角色对话
			this.textLine1 = this.textLines[6];
			this.textLine2 = this.textLines[7];
			
			// 绘制对话场景
			drawScene(6);
			drawScene(7);
			break;

		case 21:
			// 更新角色对话
			this.textLine1 = this.textLines[8];
			this.textLine2 = this.textLines[9];
			
			// 绘制对话场景
			drawScene(5);
			drawScene(7);
			break;

		case 22:
			// 更新角色对话
			this.textLine1 = this.textLines[10];
			this.textLine2 = this.textLines[11];
			
			// 绘制对话场景
			drawScene(6);
			drawScene(7);
			break;

		case 23:
			// 更新角色对话
			this.textLine1 = this.textLines[12];
			this.textLine2 = this.textLines[13];
			
			// 绘制对话场景
			drawScene(7);
			break;

		case 24:
			// 更新角色对话
			this.textLine1 = this.textLines[14];
			this.textLine2 = this.textLines[15];
			
			// 绘制对话场景
			drawScene(7);
			break;

		case 25:
			// 更新角色对话
			this.textLine1 = this.textLines[16];
			this.textLine2 = this.textLines[17];
			
			// 绘制对话场景
			drawScene(5);
			drawScene(7);
			break;

		case 27:
			// 准备游戏开始，释放所有对话资源
			try {
				if (this.mode == 1 && this.activeImage != null) {
					stopMusic();
				}
				this.map1Image = null;
				this.cursor = null;
				this.map3Image = null;
				this.map4Image = null;
				this.map5Image = null;
				this.chookText = null;
				this.colorPaper = null;
				this.coverImage = null;
				this.counselor = null;
				if (bigPlanet == null) {
					this.bigPlanet = loadImage("/img1/bigPlanet.png");
				}
				// These are the images showEndScreen draws in its steps 3 to 9. bigPlanet is kept
				// if already loaded.
				this.activeImage = loadImage("/img3/playerBack1.png");
				this.defaultImage = loadImage("/img3/playerBack2.png");
				this.imgPlayerAUp = loadImage("/img3/playerBack3.png");
				this.planetA = loadImage("/img1/star1.png");
				this.planetB = loadImage("/img1/star2.png");
			} catch (Exception e) {
			}
			drawBackground(1);
			break;
		}

	}

	public void runChapterStep() {
		switch (this.step) {
		case 0:
			// 初始化章节场景
			drawShipDeck(); // 绘制船板场景
			loadDataFile("talkingceo" + this.stage); // 加载章节文本
			loadImages(7); // 加载必要图像资源

			// 根据不同关卡准备背景
			if (this.stage == 11 || this.stage == 21 || this.stage == 41) {
				drawScene(6);
			} else if (this.stage == 31) {
				loadImages(0);
				drawScene(5);
			}

			// 初始化章节文本
			this.textLine1 = this.textLines[0];
			this.textLine2 = this.textLines[1];
			break;

		case 1:
			// 更新章节文本和背景
			this.textLine1 = this.textLines[2];
			this.textLine2 = this.textLines[3];
			if (this.stage == 11) {
				drawScene(6);
			} else if (this.stage == 21) {
				drawCaption();
			} else if (this.stage == 31) {
				drawScene(6);
			}
			break;

		case 2:
			// 更新章节文本和背景
			this.textLine1 = this.textLines[4];
			this.textLine2 = this.textLines[5];
			if (this.stage == 11) {
				loadImages(0);
				drawScene(5);
				drawCaption();
			} else if (this.stage == 31) {
				drawScene(5);
			} else if (this.stage == 21) {
				drawScene(6);
				drawCaption();
			}
			break;

		case 3:
			// 更新章节文本和背景
			this.textLine1 = this.textLines[6];
			this.textLine2 = this.textLines[7];
			if (this.stage == 11) {
				drawScene(6);
				drawCaption();
			} else if (this.stage == 31) {
				drawScene(6);
			} else {
				drawCaption();
			}
			break;

		case 4:
			// 更新章节文本和背景
			this.textLine1 = this.textLines[8];
			this.textLine2 = this.textLines[9];
			if (this.stage == 11) {
				drawScene(6);
			} else if (this.stage == 31) {
				drawScene(6);
			}
			drawCaption();
			break;

		case 5:
			// 更新章节文本和背景
			this.textLine1 = this.textLines[10];
			this.textLine2 = this.textLines[11];
			if (this.stage == 11) {
				drawScene(6);
			}
			drawCaption();
			break;

		case 6:
			// 更新章节文本和背景
			this.textLine1 = this.textLines[12];
			this.textLine2 = this.textLines[13];
			if (this.stage == 11) {
				drawScene(6);
			}
			drawCaption();
			break;

		case 7:
			// 更新章节文本和背景
			this.textLine1 = this.textLines[14];
			this.textLine2 = this.textLines[15];
			if (this.stage == 11) {
				drawScene(6);
			} else if (this.stage == 21) {
				loadImages(0);
				drawScene(5);
			} else if (this.stage == 31) {
				// Stage 31 ends its dialogue here: after the increment the step is 11, past every
				// case.
				this.step = 10; // 跳过剩余对话
			}
			drawCaption();
			break;

		case 8:
			// 更新章节文本和背景
			this.textLine1 = this.textLines[16];
			this.textLine2 = this.textLines[17];
			if (this.stage == 11 || this.stage == 21) {
				drawScene(6);
				if (this.stage == 21) {
					// Stage 21 ends one step later than stage 31, at step 8.
					this.step = 10; // 跳过剩余对话
				}
			}
			drawCaption();
			break;

		case 9:
			// 更新章节文本和背景
			this.textLine1 = this.textLines[18];
			this.textLine2 = this.textLines[19];
			if (this.stage == 11) {
				drawScene(6);
			} else if (this.stage == 41) {
				loadImages(0);
				drawScene(5);
			}
			drawCaption();
			break;
		}

		// 绘制字幕和场景
		drawScene(7);
		// The step is advanced only after the switch, so each call runs the current value and the
		// next call the following one; unlike the other sequences here it starts at 0. Once a
		// branch sets it to 10 it becomes 11 and no case matches again, so later calls only run
		// drawScene(7).
		this.step++;
	}

	/**
	 * Draws the speaker caption for a chapter step. runChapterStep calls it before incrementing,
	 * so step here equals the case label being run. Icons for the box are loaded on the first step
	 * that needs them and drawn on the steps after. The caption string keeps its last value when a
	 * branch does not set it.
	 */
	public void drawCaption() {
		// 根据关卡类型绘制不同的字幕内容
		if (this.stage == 11) {
			if (this.step == 2) {
				this.caption = "山贼";
				try {
					this.effectImgF = loadImage("/img3/cannonUp.png");
					this.itemBoxImage = loadImage("/img4/upGradeBox.png");
				} catch (Exception e) {
				}
			} else if (this.step == 3 || this.step == 4 || this.step == 5 || this.step == 6) {
				this.graphics.drawImage(this.itemBoxImage, 118, 100, 3);
				this.graphics.drawImage(this.effectImgF, 117, 100, 3);
			} else if (this.step == 7) {
				fillColorRect(this.graphics, 0, 0, 0, 176, 60);
				this.caption = ":怒贼";
				this.graphics.setColor(0x00FFFFFF);
				this.graphics.drawImage(this.angryCannonIcon, 38, 31, 3);
			} else {
				this.graphics.drawImage(this.angryCannonIcon, 38, 31, 3);
			}
		} else if (this.stage == 41) {
			fillColorRect(this.graphics, 0, 0, 0, 176, 60);
			this.graphics.setColor(0x00FFFFFF);
			// Stage 41 alternates speakers by parity: even steps use the ranged-artillery caption
			// and icon, odd steps the bandit-king ones.
			if (this.step % 2 == 0) {
				this.caption = ":远程炮兵";
				this.graphics.drawImage(this.arrowImage, 38, 31, 3);
			} else {
				this.caption = ":山贼王";
				this.graphics.drawImage(this.imgEnemy4LeftDown, 38, 31, 3);
			}
			// The supply box shows on steps 6 to 8. Its images are loaded on step 6 and reused on
			// 7 and 8.
			if (this.step >= 6 && this.step <= 8) {
				if (this.step == 6) {
					try {
						this.effectImgF = loadImage("/img4/supply.png");
						this.itemBoxImage = loadImage("/img4/upGradeBox.png");
					} catch (Exception ex) {
					}
				}
				this.graphics.drawImage(this.itemBoxImage, 118, 110, 3);
				this.graphics.drawImage(this.effectImgF, 118, 110, 3);
			}
		} else if (this.stage == 31) {
			fillColorRect(this.graphics, 0, 0, 0, 176, 60);
			this.caption = ":山贼军师";
			this.graphics.drawImage(this.captainIcon, 38, 31, 3);
			// From step 6 onward the supply box is shown, loaded once on step 6. runChapterStep
			// stops stage 31 after step 7.
			if (this.step >= 6) {
				if (this.step == 6) {
					try {
						this.effectImgF = loadImage("/img4/supply.png");
						this.itemBoxImage = loadImage("/img4/upGradeBox.png");
					} catch (Exception ex) {
					}
				}
				this.graphics.drawImage(this.itemBoxImage, 118, 110, 3);
				this.graphics.drawImage(this.effectImgF, 118, 110, 3);
			}
		} else if (this.stage == 21) {
			if (this.step == 1) {
				fillColorRect(this.graphics, 0, 0, 0, 176, 60);
				this.caption = "";
				try {
					this.effectImgF = loadImage("/img3/turnArr.png");
					this.itemBoxImage = loadImage("/img4/upGradeBox.png");
				} catch (Exception ex) {
				}
				this.graphics.drawImage(this.itemBoxImage, 118, 110, 3);
			} else if (this.step == 2 || this.step == 3 || this.step == 4 || this.step == 5) {
				this.graphics.drawImage(this.itemBoxImage, 118, 110, 3);
				this.graphics.drawImage(this.effectImgF, 118, 110, 3);
			} else {
				this.caption = ":精锐炮兵";
				this.graphics.drawImage(this.eliteCannonIcon, 38, 31, 3);
			}
		} else if (this.stage == 6) {
			fillColorRect(this.graphics, 0, 0, 0, 176, 60);
			this.graphics.setColor(0x00FFFFFF);
			this.caption = ":山贼小头目";
			this.graphics.drawImage(this.imgEnemy2LeftDown, 38, 31, 3);
		} else if (this.stage == 26) {
			fillColorRect(this.graphics, 0, 0, 0, 176, 60);
			this.graphics.setColor(0x00FFFFFF);
			this.caption = ":怒贼";
			this.graphics.drawImage(this.angryCannonIcon, 38, 31, 3);
		}
		this.graphics.setColor(0x00FFFFFF);
		// Anchored bottom-left at (58,38), the text sits just right of the speaker icon centred at
		// (38,31).
		this.graphics.drawString(this.caption, 58, 38, Graphics.LEFT
				| Graphics.BOTTOM);
	}

	/**
	 * Ends a chapter. Stages 31 and 41 add one to each of the first six ammo counts, capped at 9
	 * (8 becomes 9, 9 stays 9). ammo must hold at least six entries. Then the chapter images and
	 * texts are released.
	 */
	public void finishStep() {

		if (this.stage == 31 || this.stage == 41) {
			for (byte i = 0; i < 6; i++) {
				this.ammo[i] = (this.ammo[i] < 9) ? (byte) (this.ammo[i] + 1)
						: this.ammo[i];
			}
		}
		this.itemBoxImage = null;
		this.backgroundImage2 = null;
		this.captainBodyImage = null;
		this.captainHeadImage = null;
		this.exitTextImage = null;
		this.backButton = null;
		this.effectImgF = null;
		this.textLine1 = null;
		this.textLine2 = null;
		this.caption = null;
	}
}
