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

    public MapPanel() {
        digitImage = GameUtil.createImage(GameUtil.readResource("/systemMenu/digit.png"));
        barStartImage = GameUtil.createImage(GameUtil.readResource("/systemMenu/barFrame.png"));
        barFillImage = GameUtil.createImage(GameUtil.readResource("/systemMenu/barHp.png"));
        barFillAltImage = GameUtil.createImage(GameUtil.readResource("/systemMenu/barMp.png"));
        barEndImage = GameUtil.createImage(GameUtil.readResource("/systemMenu/barSep.png"));
        cursorImage = GameUtil.createImage(GameUtil.readResource("/systemMenu/cursor.png"));
    }

    public final void open() {
    }

    public final void handleKey(int key) {
    }

    public final void draw(Graphics g) {
    }
}
