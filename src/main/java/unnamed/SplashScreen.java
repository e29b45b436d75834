/*
 * Runs the opening sequence from a frame counter: three full-screen pictures for 20 frames each,
 * then a prompt asking whether to turn music on. update advances the counter but holds it at 60,
 * so the prompt stays until handleKey answers. handleKey sets musicEnabled and moves the counter
 * to 61, and the next draw switches the canvas to scene 3. isDone loads the pictures the sequence
 * draws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 开场画面
 * 依次显示LOGO，然后询问是否开启音乐
 */
public final class SplashScreen extends Scene {
    /** 开场动画帧计数器 */
	private int frameCounter = 0;

    /** LOGO图片1 */
    private Image logoImage1 = null;
    /** LOGO图片1的原始资源数据 */
    private byte[] logoImageData1 = null;

    /** LOGO图片2 */
	private Image logoImage2 = null;
    /** LOGO图片2的资源数据 */
	private byte[] logoImageData2 = null;

    /** 开场画面图片 */
	private Image splashImage = null;

	public SplashScreen(MainCanvas mainCanvas) {
		this.canvas = mainCanvas;
	}

	/**
	 * Loads both logos from resource bytes and the splash picture through loadImage, then always
	 * reports completion.
	 */
	public final boolean isDone() {
        this.logoImageData1 = GameUtil.readResource("/logo/logo1.png");
        this.logoImage1 = GameUtil.createImage(this.logoImageData1);
        this.logoImageData2 = GameUtil.readResource("/logo/logo2.png");
        this.logoImage2 = GameUtil.createImage(this.logoImageData2);

        this.splashImage = GameUtil.loadImage();
        return true;
    }

    public final void draw(Graphics g) {
        GameUtil.fillBackground(g, 0xFFFFFF);
		// Frames 0 to 19 show the second logo, 20 to 39 the first, and 40 to 59 the splash
		// picture, each centred on the menu point.
		if (frameCounter < 20) {
			g.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
            g.drawImage(logoImage2, ScreenLayout.menuWidth, ScreenLayout.menuHeight,
                    Graphics.HCENTER | Graphics.VCENTER);
		} else if (frameCounter < 40) {
            g.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
            g.drawImage(logoImage1, ScreenLayout.menuWidth, ScreenLayout.menuHeight,
                    Graphics.HCENTER | Graphics.VCENTER);
        } else if (frameCounter < 60){
			g.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
			g.drawImage(splashImage, ScreenLayout.menuWidth, ScreenLayout.menuHeight,
					Graphics.HCENTER | Graphics.VCENTER);
        } else if (frameCounter == 60) {
            GameUtil.fillBackground(g, 0x000000);

            g.setColor(0xFFFFFF);
			g.drawString("是否开启音乐", ScreenLayout.menuWidth, ScreenLayout.menuHeight,
					Graphics.HCENTER | Graphics.TOP);

            g.drawString("是", 0, ScreenLayout.screenHeight,
                    Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("否", ScreenLayout.screenWidth, ScreenLayout.screenHeight,
					Graphics.RIGHT | Graphics.BOTTOM);
        } else {
            // Reached only after handleKey has set the counter to 61, since update never moves it
            // past 60.
            this.canvas.switchScene(3);
        }
    }

    public final void update() {
        // Holding at 60 keeps the music prompt on screen until a key is handled.
        if (frameCounter != 60)
            frameCounter++;
    }

    public final void handleKey(int key) {
        switch (key) {
			// -6 turns music on and -7 turns it off; because the counter is not checked, either
			// key pressed during the logos also jumps to 61 and goes straight to the scene switch.
			case -6:
            GameConstants.musicEnabled = true;
            frameCounter = 61;
            break;
			case -7:
            GameConstants.musicEnabled = false;
            frameCounter = 61;
            break;
        }
    }

    public final void handleRelease(int key) {
    }

    public final void dispose() {
        // Drops the decoded pictures and asks the VM to collect them.
        this.logoImage1 = this.logoImage2 = this.splashImage = null;
        System.gc();
    }
}
