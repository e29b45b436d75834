/*
 * Base for the screens GameState creates in states 6 to 8; tick and subPhase are per-instance
 * counters.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class MiniGame extends GameState {
    public int tick = 0;
    public int subPhase = 0;

    public abstract void update();

    public abstract void draw(Graphics g);

    public abstract void handleKey(int key);

    public abstract void handleRelease(int key);

    public abstract void dispose();
}
