/*
 * Lifecycle every scene implements: readiness check, per-frame update and draw, key press and
 * release, and dispose.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scene {
    public MainCanvas canvas = null;

    public abstract boolean isDone();

    public abstract void update();

    public abstract void draw(Graphics g);

    public abstract void handleKey(int key);

    public abstract void handleRelease(int key);

    public abstract void dispose();
}
