/*
 * A black full-screen scene that hands control from one scene to the next. Its first update after
 * being shown disposes and clears the previous scene. Later updates wait until the pending next
 * scene reports done, then make it the current scene. It works through MainCanvas's static
 * previousScene, nextScene and currentScene fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScene extends Scene
{
    //变量
    private boolean isShow = false;
    private int counter = 0;

    public LoadingScene(MainCanvas c) {
        this.canvas = c;
    }

    public final void dispose() {
    }

    /**
     * Resets the counter and flag so the scene can run again, and reports itself ready at once.
     */
    public final boolean isDone() {
        this.counter = 0;
        this.isShow = false;

        return true;
    }

    public final void handleKey(int i) {
    }

    public final void handleRelease(int i) {
    }

    public final void draw(Graphics g) {
        g.setColor(0);
        g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        g.fillRect(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
    }

    public final void update() {
        // Counts from 1 to 10, then wraps to 0, since 10 becomes 11 % 11 = 0.
        this.counter = ++this.counter % 11;
        if (this.counter > 10) {
            this.counter = 10;
        }

        if (!this.isShow) {
            this.isShow = true;

            if (MainCanvas.previousScene != null) {
                MainCanvas.previousScene.dispose();
                MainCanvas.previousScene = null;
                // Returning here leaves the switch to a later update, so disposing and switching
                // never happen in the same frame.
                return;
            }
        } else if (this.isShow && MainCanvas.nextScene != null && MainCanvas.nextScene.isDone()) {
            MainCanvas.currentScene = MainCanvas.nextScene;
            MainCanvas.nextScene = null;
        }
    }
}
