/*
 * Scene that fills the background with colour 0, draws one fixed white text line anchored at the
 * menu point, and on any key press asks the app to switch to scene 3; isDone returns true at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EndScreen extends GameState {
    @Override
    public final boolean isDone() {
        return true;
    }

    @Override
    public final void update() {
    }

    @Override
    public final void draw(Graphics g) {
        GameUtil.fillBackground(g, 0);
        g.setColor(-1);
        g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        g.drawString("艾梅尔!!!!!!!!", ScreenLayout.menuWidth, ScreenLayout.menuHeight, 33);
    }

    @Override
    public final void handleKey(int key) {
        app.switchScene(3);
    }

    @Override
    public final void handleRelease(int i) {
    }

    @Override
    public final void dispose() {
    }
}
