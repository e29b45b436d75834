package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The shop that script op -12 opens.
 */
public final class ShopPanel {
    public final void open(int shop) {
    }

    public final void handleKey(int key) {
    }

    public final void draw(Graphics g) {
    }
}
