import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen drawn for a 176x220 display. Scene images are loaded lazily into fields and nulled
 * again to let them be collected between stages.
 */
class GameCanvas extends Canvas implements Runnable {
    private Graphics graphics;
    private Image background, frame2;
    private Image helpTextImage, configTextImage, pauseIconImage, captionBarImage;
    private Image bar, banner, captureStartImage, attackEffect;
    private String textLine1, textLine2;
    private byte menuCursor, dialogState, nextState, step, phase;
    private Random random;
    private Image effectImgF, auxImageF;
    int animState;
    private Image exitTextImage, backButton;
    private Graphics bufferGraphics;
    private boolean busy, needsRedraw;
    private String[] textLines;
    private Image background2;
    private Image backgroundImage2;
    private Image captainBodyImage;
    private Image overlayImage;
    private int delay2;
    private Image captainFront;
    private Image deskImage;
    private Image applyImage;
    private Image bannerImage;
    private Image cachedTile;
    private Image cursor;
    private boolean animating;
    private Image gameOverImage;
    private Image dustImage;
    private Image backgroundImage4;
    private boolean paused;
    byte mode;
    private Image captainHeadImage;
    private Image arrowImage;
    private Image auxImageI;
    private Image activeImage;
    private Image emptyImage;
    private Image arrowUp;
    private Image icon;

    // Steps through the intro/new-game dialog sequence, one state per call.
    public void advanceState() {
        // Does nothing unless needsRedraw is set. Only states -1, 1 and 25 change dialogState
        // here; every other state draws once and leaves the state as it is.
        if(this.needsRedraw) {
            switch(this.dialogState) {
                // Falls through into state 0, so the delete prompt is drawn in the same call that
                // loads its images.
                case -1: {
                    this.loadStageImages(13);
                    this.dialogState = 0;
                }
                case 0: {
                    this.drawDeleteConfirm();
                    break;
                }
                // Falls through into states 2-4, so the first text page is drawn right after
                // "newgame" is loaded.
                case 1: {
                    if(this.mode == 1) animState = 0;
                    this.releaseStageImages(12);
                    // The menu images are dropped before loadImages(6) so they can be collected
                    // before the new images are loaded.
                    this.background = null;
                    this.frame2 = null;
                    this.helpTextImage = null;
                    this.configTextImage = null;
                    this.banner = null;
                    this.bar = null;
                    this.captureStartImage = null;
                    this.attackEffect = null;
                    this.dustImage = null;
                    // nextInt()%4 lies in -3..3, so this picks 1..4. For example, -7%4 = -3, abs
                    // gives 3, and adding 1 gives 4.
                    this.drawBackground(Math.abs(this.random.nextInt()%4) + 1);
                    this.loadImages(6);
                    this.loadDataFile("newgame");
                    this.graphics.setColor(0xffffff);
                    this.dialogState = 2;
                }
                case 2:
                case 3:
                case 4: {
                    this.drawTextList();
                    break;
                }
                case 5: {
                    this.loadDataFile("apply1");
                    this.fillColorRect(this.graphics, 0, 0, 0, 176, 220);
                    this.drawPosterScene();
                    this.drawWindow(this.bufferGraphics, 0, 2, 83, 152);
                    this.graphics.setColor(0xffffff);
                    this.textLine1 = this.textLines[0];
                    this.textLine2 = this.textLines[1];
                    this.drawScene(1);
                    break;
                }
                case 6: {
                    this.textLine1 = this.textLines[2];
                    this.textLine2 = this.textLines[3];
                    this.drawScene(1);
                    break;
                }
                case 7: {
                    this.textLine1 = this.textLines[4];
                    this.textLine2 = this.textLines[5];
                    this.drawScene(1);
                    System.gc();
                    break;
                }
                case 8: {
                    this.textLine1 = this.textLines[6];
                    this.textLine2 = this.textLines[7];
                    this.drawScene(0);
                    this.graphics.setColor(0xffffff);
                    // Anchor 36 is BOTTOM|LEFT, so the two lines end at y 192 and 208.
                    this.graphics.drawString(this.textLine1, 27, 192, 36);
                    this.graphics.setColor(0xff0000);
                    this.graphics.drawString(this.textLine2, 27, 208, 36);
                    break;
                }
                case 9: {
                    // Rebuilds the scene from applyImage, captainBodyImage and deskImage, which
                    // drawPosterScene loaded in state 5. States 6-8 must not null them.
                    this.fillColorRect(bufferGraphics, 0xb66d00, 0, 0, 176, 220);
                    bufferGraphics.drawImage(applyImage, 108, 90, 3);
                    bufferGraphics.drawImage(captainBodyImage, 45, 110, 3);
                    bufferGraphics.drawImage(deskImage, 45, 135, 3);
                    this.drawWindow(bufferGraphics, 0, 2, 83, 152);
                    // From here the indices refer to "apply2", which needs at least 13 lines.
                    this.loadDataFile("apply2");
                    this.textLine1 = this.textLines[0];
                    this.textLine2 = this.textLines[1];
                    this.graphics.setColor(0xffffff);
                    this.drawScene(1);
                    break;
                }
                case 10: {
                    this.textLine1 = this.textLines[2];
                    this.textLine2 = this.textLines[3];
                    this.drawScene(1);
                    break;
                }
                case 11: {
                    this.textLine1 = this.textLines[4];
                    this.textLine2 = this.textLines[5];
                    this.drawScene(1);
                    System.gc();
                    break;
                }
                case 12: {
                    this.textLine1 = this.textLines[6];
                    this.textLine2 = this.textLines[7];
                    this.drawScene(1);
                    break;
                }
                case 13: {
                    this.textLine1 = this.textLines[8];
                    this.textLine2 = this.textLines[9];
                    this.drawScene(1);
                    break;
                }
                case 14: {
                    this.textLine1 = this.textLines[10];
                    this.textLine2 = this.textLines[11];
                    this.drawScene(1);
                    break;
                }
                case 15: {
                    this.textLine1 = this.textLines[12];
                    // An odd line has no partner, so a single space fills the second slot.
                    this.textLine2 = " ";
                    this.drawScene(1);
                    break;
                }
                case 16: {
                    // These are reloaded by drawPosterScene only, so they stay null through the
                    // deck scenes.
                    this.captainFront = this.applyImage = null;
                    this.releaseStageImages(9);
                    if(this.mode == 1 && this.activeImage != null) this.stopMusic();
                    this.drawShipDeck();
                    // "apply3" needs at least 17 lines.
                    this.loadDataFile("apply3");
                    this.textLine1 = this.textLines[0];
                    this.textLine2 = this.textLines[1];
                    this.graphics.setColor(0xffffff);
                    this.drawScene(3);
                    break;
                }
                case 17: {
                    this.textLine1 = this.textLines[2];
                    this.textLine2 = this.textLines[3];
                    this.drawScene(3);
                    System.gc();
                    break;
                }
                case 18: {
                    this.textLine1 = this.textLines[4];
                    this.textLine2 = this.textLines[5];
                    this.drawScene(3);
                    break;
                }
                case 19: {
                    this.loadImages(0);
                    this.textLine1 = this.textLines[6];
                    this.textLine2 = this.textLines[7];
                    this.drawScene(4);
                    this.backgroundImage2 = null;
                    break;
                }
                case 20: {
                    this.textLine1 = this.textLines[8];
                    this.textLine2 = this.textLines[9];
                    this.drawScene(3);
                    break;
                }
                case 21: {
                    this.textLine1 = this.textLines[10];
                    this.textLine2 = this.textLines[11];
                    this.drawScene(3);
                    break;
                }
                case 22: {
                    this.textLine1 = this.textLines[12];
                    this.textLine2 = this.textLines[13];
                    this.drawScene(3);
                    break;
                }
                case 23: {
                    this.textLine1 = this.textLines[14];
                    this.textLine2 = this.textLines[15];
                    this.drawScene(3);
                    break;
                }
                case 24: {
                    this.textLine1 = this.textLines[16];
                    this.textLine2 = " ";
                    this.drawScene(3);
                    break;
                }
                case 25: {
                    this.drawBackground(4);
                    this.graphics.drawImage(this.background2, 88, 110, 3);
                    this.graphics.setColor(0xffffff);
                    this.graphics.drawString("\u8bfb\u53d6\u4e2d..", 88, 200, 16|1);
                    // step restarts at 0 so state 26 runs the map over steps 0..7.
                    this.step = 0;
                    this.backgroundImage2 = null;
                    this.captainBodyImage = null;
                    this.applyImage = null;
                    this.deskImage = null;
                    this.captainFront = null;
                    this.releaseStageImages(9);
                    this.exitTextImage = null;
                    this.exitTextImage = null;
                    this.textLine1 = this.textLine2 = null;
                    this.releaseMenuImages();
                    this.dialogState = 26;
                    break;
                }
                case 26: {
                    // drawMap runs while step is 0..7. After that the scene is reset and control
                    // passes to phase 2.
                    if(this.step <= 7) {
                        this.drawMap(0);
                    }
                    else {
                        if(this.mode == 1 && this.activeImage != null) this.stopMusic();
                        this.resetState();
                        this.step = 0;
                        this.phase = 2;
                        this.delay2 = 100;
                        this.nextState = 0;
                    }
                    break;
                }
            }
			// The flag stays set only from state 26 on, so state 26 keeps running on every call
			// while earlier states draw once per request.
			this.needsRedraw = this.dialogState >= 26;
			this.busy = true;

        }
    }

    /**
     * Anchor 16|1 is TOP|HCENTER, so x is the window's centre. For kind 0 the window is shifted by
     * (5,16). For example, (0,2,83,152) gives x=88 (half of 176) and a top cap at 168. The rows go
     * at 178 and 190, and the bottom goes at 200.
     */
    public void drawWindow(final Graphics graphics, final int kind, final int rows, int left, int top) {
        final int y = (kind == 0)?(top + 16):top;
        final int x = (kind == 0)?(left + 5):left;
        if(kind == 0) {
            // The cap images are cached in fields, so they are loaded on first use or after a
            // field has been nulled.
            if(this.backgroundImage4 == null) this.backgroundImage4 = this.loadImage("/img1/winTop1.png");
        }
		else {
            if(this.overlayImage == null) this.overlayImage = this.loadImage("/img1/winTop2.png");
        }
        if(this.bannerImage == null) this.bannerImage = this.loadImage("/img1/winMid.png");
        if(this.cachedTile == null) this.cachedTile = this.loadImage("/img1/winBot.png");
		if (kind == 0) {
			graphics.drawImage(backgroundImage4, x, y, 16 | 1);
			// The kind 0 cap is 10 px tall and the other cap 14 px. Each middle row adds 12 px.
			top = y + 10;
		}else {
			graphics.drawImage(overlayImage, x, y, 16 | 1);
			top = y + 14;
		}

		for (int i = 0; i < rows; i++) {
			graphics.drawImage(bannerImage, x, top, 16 | 1);
			top += 12;
		}
		// The bottom piece is raised 2 px to overlap the last row.
		graphics.drawImage(this.cachedTile, x, top - 2, 16 | 1);
    }

    public void drawPosterScene() {
        this.fillColorRect(this.bufferGraphics, 0xd88656, 0, 0, 176, 220);
        Image image;
        // The poster is drawn into the buffer once and its reference is cleared right away, so it
        // is not kept.
        this.bufferGraphics.drawImage(image = (this.emptyImage = this.loadImage("/img1/poster.png")), 108, 90, 3);
        image = null;
        this.emptyImage = image;
        if(this.captainBodyImage == null) this.captainBodyImage = this.loadImage("/img4/captainB.png");
        // deskImage and applyImage are reloaded on every call. The captain images load only when
        // null.
        this.deskImage = this.loadImage("/img1/desk.png");
        this.bufferGraphics.drawImage(this.captainBodyImage, 45, 110, 3);
        this.bufferGraphics.drawImage(this.deskImage, 45, 135, 3);
        if(this.captainHeadImage == null) this.captainHeadImage = this.loadImage("/img4/captainH.png");
        if(this.captainFront == null) this.captainFront = this.loadImage("/img4/captainF.png");
        this.applyImage = this.loadImage("/img4/apply.png");
    }

    public void drawDeleteConfirm() {
        this.drawWindow(this.graphics, 0, 7, 83, 60);
        this.graphics.setColor(0xffffff);
        this.graphics.drawString("\u662f\u5426\u5220\u9664\u8bb0\u5f55", 44, 115, 36);
        this.graphics.drawString("\u4ece\u65b0\u5f00\u59cb?", 44, 135, 36);
        // Anchor 24 is TOP|RIGHT and 20 is TOP|LEFT, so the two images sit either side of x=88.
        // menuCursor 0 picks the first pair, and any other value picks the second.
        this.graphics.drawImage(((this.menuCursor == 0)?this.exitTextImage:this.effectImgF), 80, 145, 24);
        this.graphics.drawImage(((this.menuCursor == 0)?this.backButton:this.auxImageF), 96, 145, 20);
    }

    }
