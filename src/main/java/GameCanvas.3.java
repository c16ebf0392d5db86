import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen canvas. Stage images live in fields: loadStage fills them one step per call and
 * releaseImages drops them again.
 */
class GameCanvas extends Canvas implements Runnable {

	private Graphics graphics;
	private byte introStep;
	private byte nextState;

	byte stage;
	private byte blinkCount;
	private boolean needsRedraw;
	private boolean paused;
	private boolean enabled;
	private boolean cursorVisible;
	private boolean cursorActive;
	private int delay1;

	private String textLine1;
	private String textLine2;
	private String caption;
	private String[] textLines;
	private byte[] cellCounters;
	private byte[][] neighbors;

	private Image activeImage;
	private Image defaultImage;
	private Image voidImage;
	private Image emptyImage;
	private Image imgPlayerALeftDown, imgPlayerARightDown, imgPlayerALeftUp;
	private Image imgPlayerBDown, imgPlayerARight;
	private Image imgPlayerBLeftDown, imgPlayerBRightDown, imgPlayerBRightUp;
	private Image imgPlayerAUp;
	private Image backgroundImage3, floorImage, blockImage;
	private Image imgEnemy1Up, imgEnemy2Right, imgEnemy3Right, imgEnemy4Right;
	private Image imgEnemy5Right, imgEnemy6Right, imgEnemy7LeftRightDown;
	private Image cachedImage, hudBackground, hitMarkImg, exitTextImage;
	private Image cachedTile, hudPanelImage, hitEffect;
	private Image auxImageB, auxImageC, bigHoleImage1;
	private Image auxImageE, imgFocus, auxImageG, bigHoleImage3;
	private Image imgEnemy1LeftUp, imgEnemy1LeftDown;
	private Image auxImageI, imgEnemy7RightDown, imgEnemy7LeftUp;
	private Image imgEnemy7LeftDown, imgEnemy7Up, glowImg;
	private Image imgEnemy1RightUp, captainIcon;
	private Image arrowUpLeft, arrowDownLeft, arrowUpRight, arrowDownRight;

	private Image arrowLeftImage, arrowRight, arrowUp, arrowDown, arrowSpecial, eliteCannonIcon;
	private Image arrowDownLeftImage, arrowUpLeftImage, arrowUpRightImage, arrowDownRightImage;
	private Image arrowUpImage, arrowDownImage, hlRight;
	private Image captureStartImage, attackEffect, dustImage;
	private Image backImage1, backImage2, backImage3;
	private Image backButton, effectImgF, targetImage;
	private Image imgMissile1Up, imgMissile1Down;
	private Image imgEnemy6LeftUp, imgEnemy6LeftDown;
	private Image imgEnemy6RightUp, imgEnemy6RightDown;
	private Image imgMissile2Up, imgMissile2Down;
	private Image imgEnemy5LeftUp, imgEnemy5RightUp, bannerImage;
	private Image imgEnemy5Down, imgEnemy5RightDown, imgSpare4, bonusImage;
	private Image imgEnemy5Left, extraImage, extraIcon;
	private Image imgEnemy5Up, overlayImage;
	private Image imgEnemy6Up;
	private Image imgEnemy6Down, imgEnemy6Left;
	private Image imgEnemy4Left, imgEnemy4Up, imgEnemy4Down;
	private Image imgEnemy4LeftUp, imgEnemy4LeftDown;
	private Image imgEnemy4RightUp, imgEnemy4RightDown;
	private Image imgEnemy3Left, imgEnemy3Up, imgEnemy3Down;
	private Image imgEnemy3LeftUp, imgEnemy3RightUp, imgEnemy3RightDown;
	private Image imgEnemy2Left, imgEnemy2Up, imgEnemy2Down;
	private Image imgEnemy2LeftUp, imgEnemy2RightUp;
	private Image imgEnemy2LeftDown, imgEnemy2RightDown;
	private Image imgEnemy1Right, imgEnemy1Left, backgroundImage;
	private Image configTextImage;
	private Random random;
	private Image[] digitImages;

	// Loads the stage resources one step per call while drawing the loading screen with a random tip and a progress bar.
	public void loadStage() {
		// Any exception ends the current step with nothing reported. introStep has already
		// advanced, so the next call goes on to the next step and the images of the failed step
		// stay as they were, which after releaseImages means null.
		try {
			// Every call repaints the 176x220 area first, so each step must redraw the tip text,
			// the header, the label and the bar itself.
			this.fillColorRect(graphics, 0, 0, 0, 176, 220);
			int i;
			// The pre-increment makes call n run step n, from 1 to 8. Step 8 sets introStep back
			// to 0, so the following call starts again at step 1.
			switch (++this.introStep) {
				case 1:
					this.exitTextImage = null;
					this.needsRedraw = true;
					// cellCounters and neighbors need at least 10 rows here, and each neighbors
					// row needs at least 2 entries.
					for (byte b2 = 0; b2 < 10; ++b2) {
                        this.cellCounters[b2] = 0;
                        this.neighbors[b2][0] = 0;
                        this.neighbors[b2][1] = 0;
                    }
					this.blinkCount = 0;
					this.loadDataFile("tip");
					// nextInt() % 7 lies in -6..6, so Math.abs gives 0..6. Even Integer.MIN_VALUE
					// % 7 is -2, so the result is never negative.
					i = Math.abs(this.random.nextInt() % 7);
					// After loadDataFile("tip"), textLines must hold at least 21 entries in three
					// blocks of 7. For i = 3 the tip uses entries 3, 10 and 17.
					this.textLine1 = this.textLines[i + 0];
					this.textLine2 = this.textLines[i + 7];
					this.caption = this.textLines[i + 14];
					// Each line is drawn twice: first in blue at (28, y), then in white one pixel
					// right and up. The blue copy shows as an edge under the white text. The
					// anchor 36 is BOTTOM | LEFT, so y is the bottom of the text.
					for (byte i2 = 0; i2 < 2; ++i2) {
						this.graphics.setColor((i2 == 0 ? 255 : 16777215));
						this.graphics.drawString(this.textLine1, 28 + i2, 86 - i2, 36);
						this.graphics.drawString(this.textLine2, 28 + i2, 104 - i2, 36);
						this.graphics.drawString(this.caption, 28 + i2, 122 - i2, 36);
					}
					// No colour is set in this step, so the header takes the white left by the
					// last pass of the loop above. Later steps set their own header colour before
					// drawing it.
					this.graphics.drawString("小贴士:", 33, 65, 36);
					this.graphics.drawString("读取中...", 88, 200, Graphics.TOP | Graphics.HCENTER);
					// The bar grows from x = 38 by 10 pixels per step: 10, 20, 30, 40, 50, 60,
					// then 80 at step 7 and 90 at step 8. It is drawn in the white left by the
					// text loop.
					this.graphics.fillRect(38, 185, 10, 3);
					// Each step collects garbage before the next one, so images dropped earlier
					// can be reclaimed before more are loaded.
					System.gc();
					break;
				case 2:
					this.imgEnemy1Left = this.loadImage("/img2/enemy1_l.png");
					this.imgEnemy1Up = this.loadImage("/img2/enemy1_u.png");
					this.glowImg = this.loadImage("/img2/enemy1_d.png");
					this.imgEnemy1RightUp = this.loadImage("/img2/enemy1_ru.png");
					this.auxImageE = this.loadImage("/img2/enemy1_rd.png");
					this.imgEnemy1LeftUp = this.loadImage("/img2/enemy1_lu.png");
					this.imgEnemy1LeftDown = this.loadImage("/img2/enemy1_ld.png");
					this.imgEnemy1Right = this.loadImage("/img2/enemy1_r.png");
					// The null checks here and in steps 6 and 8 load an image only when the field
					// is empty. A second run without releaseImages keeps the existing image.
					if (this.imgFocus == null) {
						this.imgFocus = this.loadImage("/img3/focus.png");
					}
					this.graphics.setColor(16776960);
					this.graphics.drawString("小贴士:", 33, 65, 36);
					for (byte i2 = 0; i2 < 2; ++i2) {
						this.graphics.setColor((i2 == 0 ? 255 : 16777215));
						this.graphics.drawString(this.textLine1, 28 + i2, 86 - i2, 36);
						this.graphics.drawString(this.textLine2, 28 + i2, 104 - i2, 36);
						this.graphics.drawString(this.caption, 28 + i2, 122 - i2, 36);
					}
					this.graphics.drawString("读取中...", 88, 200, Graphics.TOP | Graphics.HCENTER);
					this.graphics.fillRect(38, 185, 20, 3);
					System.gc();
					break;
				case 3:
					this.arrowRight = this.loadImage("/img2/shadow_r.png");
					this.voidImage = this.loadImage("/img2/shadow_l.png");
					this.arrowUp = this.loadImage("/img2/shadow_u.png");
					this.arrowDown = this.loadImage("/img2/shadow_d.png");
					this.arrowUpRight = this.loadImage("/img2/shadow_ru.png");
					this.arrowDownRight = this.loadImage("/img2/shadow_rd.png");
					this.arrowUpLeft = this.loadImage("/img2/shadow_lu.png");
					this.arrowDownLeft = this.loadImage("/img2/shadow_ld.png");
					this.arrowSpecial = this.loadImage("/img2/shadow_mon.png");
					this.imgEnemy2Left = this.loadImage("/img2/enemy2_l.png");
					this.imgEnemy2Up = this.loadImage("/img2/enemy2_u.png");
					this.imgEnemy2Down = this.loadImage("/img2/enemy2_d.png");
					this.imgEnemy2RightUp = this.loadImage("/img2/enemy2_ru.png");
					this.imgEnemy2RightDown = this.loadImage("/img2/enemy2_rd.png");
					this.imgEnemy2LeftUp = this.loadImage("/img2/enemy2_lu.png");
					this.imgEnemy2LeftDown = this.loadImage("/img2/enemy2_ld.png");
					this.imgEnemy2Right = this.loadImage("/img2/enemy2_r.png");
					this.graphics.setColor(16711935);
					this.graphics.drawString("小贴士:", 33, 65, 36);
					for (byte i2 = 0; i2 < 2; ++i2) {
						this.graphics.setColor((i2 == 0 ? 255 : 16777215));
						this.graphics.drawString(this.textLine1, 28 + i2, 86 - i2, 36);
						this.graphics.drawString(this.textLine2, 28 + i2, 104 - i2, 36);
						this.graphics.drawString(this.caption, 28 + i2, 122 - i2, 36);
					}
					this.graphics.drawString("读取中...", 88, 200, Graphics.TOP | Graphics.HCENTER);
					this.graphics.fillRect(38, 185, 30, 3);
					System.gc();
					break;
				case 4:
					this.imgEnemy3Left = this.loadImage("/img2/enemy3_l.png");
					this.imgEnemy3Up = this.loadImage("/img2/enemy3_u.png");
					this.imgEnemy3Down = this.loadImage("/img2/enemy3_d.png");
					this.imgEnemy3RightUp = this.loadImage("/img2/enemy3_ru.png");
					this.imgEnemy3RightDown = this.loadImage("/img2/enemy3_rd.png");
					this.imgEnemy3LeftUp = this.loadImage("/img2/enemy3_lu.png");
					this.eliteCannonIcon = this.loadImage("/img2/enemy3_ld.png");
					this.imgEnemy3Right = this.loadImage("/img2/enemy3_r.png");
					this.imgEnemy4Left = this.loadImage("/img2/enemy4_l.png");
					this.imgEnemy4Up = this.loadImage("/img2/enemy4_u.png");
					this.imgEnemy4Down = this.loadImage("/img2/enemy4_d.png");
					this.imgEnemy4RightUp = this.loadImage("/img2/enemy4_ru.png");
					this.imgEnemy4RightDown = this.loadImage("/img2/enemy4_rd.png");
					this.imgEnemy4LeftUp = this.loadImage("/img2/enemy4_lu.png");
					this.imgEnemy4LeftDown = this.loadImage("/img2/enemy4_ld.png");
					this.imgEnemy4Right = this.loadImage("/img2/enemy4_r.png");
					// For stages below 6 the directional set comes from /img1, and above 30 from
					// /img4. For stages 6 to 30 these fields are not assigned, so after
					// releaseImages they stay null.
					if (this.stage < 6) {
						this.hlRight = this.loadImage("/img1/arrow_r.png");
						this.arrowLeftImage = this.loadImage("/img1/arrow_l.png");
						this.arrowDownImage = this.loadImage("/img1/arrow_d.png");
						this.arrowUpImage = this.loadImage("/img1/arrow_u.png");
						this.arrowDownLeftImage = this.loadImage("/img1/arrow_ld.png");
						this.arrowUpLeftImage = this.loadImage("/img1/arrow_lu.png");
						this.arrowUpRightImage = this.loadImage("/img1/arrow_ru.png");
						this.arrowDownRightImage = this.loadImage("/img1/arrow_rd.png");
					} else if (this.stage > 30) {
						this.hlRight = this.loadImage("/img4/fireAttack_r.png");
						this.arrowLeftImage = this.loadImage("/img4/fireAttack_l.png");
						this.arrowDownImage = this.loadImage("/img4/fireAttack_d.png");
						this.arrowUpImage = this.loadImage("/img4/fireAttack_u.png");
						this.arrowDownLeftImage = this.loadImage("/img4/fireAttack_ld.png");
						this.arrowUpLeftImage = this.loadImage("/img4/fireAttack_lu.png");
						this.arrowUpRightImage = this.loadImage("/img4/fireAttack_ru.png");
						this.arrowDownRightImage = this.loadImage("/img4/fireAttack_rd.png");
					}
					this.graphics.setColor(16777200);
					this.graphics.drawString("小贴士:", 33, 65, 36);
					for (byte i2 = 0; i2 < 2; ++i2) {
						this.graphics.setColor((i2 == 0 ? 255 : 16777215));
						this.graphics.drawString(this.textLine1, 28 + i2, 86 - i2, 36);
						this.graphics.drawString(this.textLine2, 28 + i2, 104 - i2, 36);
						this.graphics.drawString(this.caption, 28 + i2, 122 - i2, 36);
					}
					this.graphics.drawString("读取中...", 88, 200, Graphics.TOP | Graphics.HCENTER);
					this.graphics.fillRect(38, 185, 40, 3);
					System.gc();
					break;
				case 5:
					this.imgEnemy5Left = this.loadImage("/img2/enemy5_l.png");
					this.imgEnemy5Up = this.loadImage("/img2/enemy5_u.png");
					this.imgEnemy5Down = this.loadImage("/img2/enemy5_d.png");
					this.imgEnemy5RightUp = this.loadImage("/img2/enemy5_ru.png");
					this.imgEnemy5RightDown = this.loadImage("/img2/enemy5_rd.png");
					this.imgEnemy5LeftUp = this.loadImage("/img2/enemy5_lu.png");
					this.captainIcon = this.loadImage("/img2/enemy5_ld.png");
					this.imgEnemy5Right = this.loadImage("/img2/enemy5_r.png");
					this.imgEnemy6Left = this.loadImage("/img2/enemy6_l.png");
					this.imgEnemy6Up = this.loadImage("/img2/enemy6_u.png");
					this.imgEnemy6Down = this.loadImage("/img2/enemy6_d.png");
					this.imgEnemy6RightUp = this.loadImage("/img2/enemy6_ru.png");
					this.imgEnemy6RightDown = this.loadImage("/img2/enemy6_rd.png");
					this.imgEnemy6LeftUp = this.loadImage("/img2/enemy6_lu.png");
					this.imgEnemy6LeftDown = this.loadImage("/img2/enemy6_ld.png");
					this.imgEnemy6Right = this.loadImage("/img2/enemy6_r.png");
					this.imgEnemy7Up = this.loadImage("/img2/enemy7_u.png");
					this.auxImageI = this.loadImage("/img2/enemy7_ru.png");
					this.imgEnemy7RightDown = this.loadImage("/img2/enemy7_rd.png");
					this.imgEnemy7LeftUp = this.loadImage("/img2/enemy7_lu.png");
					this.imgEnemy7LeftDown = this.loadImage("/img2/enemy7_ld.png");
					this.imgEnemy7LeftRightDown = this.loadImage("/img2/enemy7_rld.png");
					this.graphics.setColor(65535);
					this.graphics.drawString("小贴士:", 33, 65, 36);
					for (byte i2 = 0; i2 < 2; ++i2) {
						this.graphics.setColor((i2 == 0 ? 255 : 16777215));
						this.graphics.drawString(this.textLine1, 28 + i2, 86 - i2, 36);
						this.graphics.drawString(this.textLine2, 28 + i2, 104 - i2, 36);
						this.graphics.drawString(this.caption, 28 + i2, 122 - i2, 36);
					}
					this.graphics.drawString("读取中...", 88, 200, Graphics.TOP | Graphics.HCENTER);
					this.graphics.fillRect(38, 185, 50, 3);
					System.gc();
					break;
				case 6:
					if (this.floorImage == null) {
						this.floorImage = this.loadImage("/img1/holl1.png");
					}
					if (this.blockImage == null) {
						this.blockImage = this.loadImage("/img1/holl2.png");
					}
					// releaseImages never clears bigHoleImage1, auxImageG or bigHoleImage3. Once
					// loaded, these three are kept across stages and never reloaded.
					if (this.bigHoleImage1 == null) {
						this.bigHoleImage1 = this.loadImage("/img4/bigHoll1.png");
					}
					if (this.auxImageG == null) {
						this.auxImageG = this.loadImage("/img4/bigHoll2.png");
					}
					if (this.bigHoleImage3 == null) {
						this.bigHoleImage3 = this.loadImage("/img4/bigHoll3.png");
					}
					// A new blank 17x17 mutable image is created on every load, because
					// releaseImages sets activeImage to null.
					this.activeImage = Image.createImage(17, 17);
					this.defaultImage = this.loadImage("/img2/playerA_d.png");
					this.imgPlayerAUp = this.loadImage("/img2/playerA_u.png");
					this.imgPlayerARight = this.loadImage("/img2/playerA_r.png");
					this.imgPlayerALeftDown = this.loadImage("/img2/playerA_ld.png");
					this.imgPlayerARightDown = this.loadImage("/img2/playerA_rd.png");
					this.backgroundImage = this.loadImage("/img2/playerA_ru.png");
					this.imgPlayerALeftUp = this.loadImage("/img2/playerA_lu.png");
					this.imgPlayerBDown = this.loadImage("/img2/playerB_d.png");
					this.emptyImage = this.loadImage("/img2/playerB_u.png");
					this.hudPanelImage = this.loadImage("/img2/playerB_r.png");
					this.auxImageB = this.loadImage("/img2/playerB_l.png");
					this.imgPlayerBLeftDown = this.loadImage("/img2/playerB_ld.png");
					this.imgPlayerBRightDown = this.loadImage("/img2/playerB_rd.png");
					this.imgPlayerBRightUp = this.loadImage("/img2/playerB_ru.png");
					this.auxImageC = this.loadImage("/img2/playerB_lu.png");
					this.backImage1 = this.loadImage("/img1/dust1.png");
					this.backImage2 = this.loadImage("/img1/dust2.png");
					this.backImage3 = this.loadImage("/img1/dust3.png");
					this.graphics.setColor(15793935);
					this.graphics.drawString("小贴士:", 33, 65, 36);
					for (byte i2 = 0; i2 < 2; ++i2) {
						this.graphics.setColor((i2 == 0 ? 255 : 16777215));
						this.graphics.drawString(this.textLine1, 28 + i2, 86 - i2, 36);
						this.graphics.drawString(this.textLine2, 28 + i2, 104 - i2, 36);
						this.graphics.drawString(this.caption, 28 + i2, 122 - i2, 36);
					}
					this.graphics.drawString("读取中...", 88, 200, Graphics.TOP | Graphics.HCENTER);
					this.graphics.fillRect(38, 185, 60, 3);
					System.gc();
					break;
				case 7:
					// digitImages needs 10 slots, filled from num0.png to num9.png in order.
					for (i = 0; i < 10; ++i) {
						this.digitImages[i] = this.loadImage(new StringBuffer().append("/img3/num").append(i).append(".png").toString());
					}
					this.hudBackground = this.loadImage("/img3/scoreBox.png");
					this.hitMarkImg = this.loadImage("/img1/skeleton.png");
					this.captureStartImage = this.loadImage("/img1/flame1.png");
					this.attackEffect = this.loadImage("/img1/flame2.png");
					this.dustImage = this.loadImage("/img1/flame3.png");
					// Stages below 11 use shotTarget and missile1. Stage 11 and above switch to
					// shotTarget3 and missile3. The missile2 images below are the same for every
					// stage.
					this.targetImage = ((this.stage < 11) ? this.loadImage("/img1/shotTarget.png") : this.loadImage("/img1/shotTarget3.png"));
					this.imgMissile1Up = ((this.stage < 11) ? this.loadImage("/img4/missile1_u.png") : this.loadImage("/img4/missile3_u.png"));
					this.imgMissile1Down = ((this.stage < 11) ? this.loadImage("/img4/missile1_d.png") : this.loadImage("/img4/missile3_d.png"));
					this.imgMissile2Up = this.loadImage("/img4/missile2_u.png");
					this.imgMissile2Down = this.loadImage("/img4/missile2_d.png");
					this.graphics.setColor(16715760);
					this.graphics.drawString("小贴士:", 33, 65, 36);
					for (byte i2 = 0; i2 < 2; ++i2) {
						this.graphics.setColor((i2 == 0 ? 255 : 16777215));
						this.graphics.drawString(this.textLine1, 28 + i2, 86 - i2, 36);
						this.graphics.drawString(this.textLine2, 28 + i2, 104 - i2, 36);
						this.graphics.drawString(this.caption, 28 + i2, 122 - i2, 36);
					}
					this.graphics.drawString("读取中...", 88, 200, Graphics.TOP | Graphics.HCENTER);
					this.graphics.fillRect(38, 185, 80, 3);
					System.gc();
					break;
				case 8:
					if (this.cachedImage == null) {
						this.cachedImage = this.loadImage("/img4/itemIce1.png");
					}
					if (this.hitEffect == null) {
						this.hitEffect = this.loadImage("/img3/txtItem.png");
					}
					this.graphics.setColor(16715760);
					this.graphics.drawString("小贴士:", 33, 65, 36);
					for (byte i2 = 0; i2 < 2; ++i2) {
						this.graphics.setColor((i2 == 0 ? 255 : 16777215));
						this.graphics.drawString(this.textLine1, 28 + i2, 86 - i2, 36);
						this.graphics.drawString(this.textLine2, 28 + i2, 104 - i2, 36);
						this.graphics.drawString(this.caption, 28 + i2, 122 - i2, 36);
					}
					// The tip strings are needed only on the loading screen, so they are dropped
					// once the last step has drawn them.
					this.exitTextImage = null;
					this.backButton = null;
					this.effectImgF = null;
					this.textLine1 = null;
					this.textLine2 = null;
					this.caption = null;
					// Setting introStep to 0 and nextState to 1 together end the loading sequence.
					// If either is left out, loading either does not restart cleanly next time or
					// is never marked finished.
					this.introStep = 0;
					this.nextState = 1;
					this.graphics.setColor(16777215);
					this.graphics.drawString("读取中...", 88, 200, Graphics.TOP | Graphics.HCENTER);
					this.graphics.fillRect(38, 185, 90, 3);
					System.gc();
					break;
				// Only reached if introStep is already above 8 before the increment. Such a call
				// just repaints the area and draws nothing else.
				default:
					break;
			}
		} catch (Exception e2) {
		}
	}

	// Drops the references to the stage images so the garbage collector can reclaim them.
	public void releaseImages() {
		this.backgroundImage3 = null;
		this.imgEnemy1Right = null;
		this.imgEnemy2Right = null;
		this.imgEnemy3Right = null;
		this.imgEnemy4Right = null;
		this.imgEnemy5Right = null;
		this.imgEnemy6Right = null;
		this.imgEnemy7LeftRightDown = null;
		this.imgEnemy1Left = null;
		this.imgEnemy1Up = null;
		this.glowImg = null;
		this.imgEnemy1RightUp = null;
		this.auxImageE = null;
		this.imgEnemy1LeftUp = null;
		this.imgEnemy1LeftDown = null;
		this.arrowRight = null;
		this.voidImage = null;
		this.arrowUp = null;
		this.arrowDown = null;
		this.arrowUpRight = null;
		this.arrowDownRight = null;
		this.arrowUpLeft = null;
		this.arrowDownLeft = null;
		this.arrowSpecial = null;
		this.imgEnemy2Left = null;
		this.imgEnemy2Up = null;
		this.imgEnemy2Down = null;
		this.imgEnemy2RightUp = null;
		this.imgEnemy2RightDown = null;
		this.imgEnemy2LeftUp = null;
		this.imgEnemy2LeftDown = null;
		this.imgEnemy3Left = null;
		this.imgEnemy3Up = null;
		this.imgEnemy3Down = null;
		this.imgEnemy3RightUp = null;
		this.imgEnemy3RightDown = null;
		this.imgEnemy3LeftUp = null;
		this.eliteCannonIcon = null;
		this.imgEnemy4Left = null;
		this.imgEnemy4Up = null;
		this.imgEnemy4Down = null;
		this.imgEnemy4RightUp = null;
		this.imgEnemy4RightDown = null;
		this.imgEnemy4LeftUp = null;
		this.imgEnemy4LeftDown = null;
		this.hlRight = null;
		this.arrowLeftImage = null;
		this.arrowDownImage = null;
		this.arrowUpImage = null;
		this.arrowDownLeftImage = null;
		this.arrowUpLeftImage = null;
		this.arrowUpRightImage = null;
		this.arrowDownRightImage = null;
		this.imgEnemy5Left = null;
		this.imgEnemy5Up = null;
		this.imgEnemy5Down = null;
		this.imgEnemy5RightUp = null;
		this.imgEnemy5RightDown = null;
		this.imgEnemy5LeftUp = null;
		this.captainIcon = null;
		// A collection partway through lets the first half of the released images be reclaimed
		// before the rest are dropped.
		System.gc();
		this.imgEnemy6Left = null;
		this.imgEnemy6Up = null;
		this.imgEnemy6Down = null;
		this.imgEnemy6RightUp = null;
		this.imgEnemy6RightDown = null;
		this.imgEnemy6LeftUp = null;
		this.imgEnemy6LeftDown = null;
		this.imgEnemy7Up = null;
		this.auxImageI = null;
		this.imgEnemy7RightDown = null;
		this.imgEnemy7LeftUp = null;
		this.imgEnemy7LeftDown = null;
		this.activeImage = null;
		this.defaultImage = null;
		this.imgPlayerAUp = null;
		this.imgPlayerARight = null;
		this.imgPlayerALeftDown = null;
		this.imgPlayerARightDown = null;
		this.backgroundImage = null;
		this.imgPlayerALeftUp = null;
		this.imgPlayerBDown = null;
		this.emptyImage = null;
		this.hudPanelImage = null;
		this.auxImageB = null;
		this.imgPlayerBLeftDown = null;
		this.imgPlayerBRightDown = null;
		this.imgPlayerBRightUp = null;
		this.auxImageC = null;
		this.captureStartImage = null;
		this.attackEffect = null;
		this.dustImage = null;
		this.backImage1 = null;
		this.backImage2 = null;
		this.backImage3 = null;
		this.hitEffect = null;
		// Only the digit slots are cleared. The digitImages array itself is kept for step 7 to
		// fill again.
		for (byte i = 0; i < 10; ++i) {
            this.digitImages[i] = null;
        }
		this.imgMissile1Up = null;
		this.imgMissile1Down = null;
		this.imgMissile2Up = null;
		this.imgMissile2Down = null;
		// Clearing floorImage, blockImage, imgFocus, cachedImage and hitEffect means the null
		// checks in loadStage will load them again on the next stage.
		this.floorImage = null;
		this.blockImage = null;
		this.hudBackground = null;
		this.hitMarkImg = null;
		this.targetImage = null;
		this.configTextImage = null;
		this.imgSpare4 = null;
		this.bonusImage = null;
		this.extraImage = null;
		this.extraIcon = null;
		this.cachedImage = null;
		this.imgFocus = null;
		this.overlayImage = null;
		this.bannerImage = null;
		this.cachedTile = null;
		// Besides the images, these two flags are reset, so enabled and cursorVisible are false
		// until other code sets them again.
		this.enabled = false;
		this.cursorVisible = false;
		System.gc();
	}
}
