package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The in-game menu opened from the map; its images also serve the battle's status bars.
 */
public final class MapPanel {
    public Image digitImage;
    public Image barStartImage;
    public Image barFillImage;
    public Image barFillAltImage;
    public Image barEndImage;
    public Image cursorImage;

    public final void open() {
    }

    public final void handleKey(int key) {
    }

    public final void draw(Graphics g) {
    }
}
