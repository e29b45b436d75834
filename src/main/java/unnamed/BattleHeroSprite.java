/*
 * Builds a hero's battle sprite: the constructor loads the animation for the given hero id,
 * renders it into a 32x50 image and captures those pixels, while draw repaints it with the
 * sprite's current direction, frame and position until dispose releases it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleHeroSprite extends Sprite {
    public int healHp;
    public int healMp;
    public boolean fainted = false;
    public boolean hit = false;
    public int damage;
    public int[] pixelBuffer = new int[1600];

    public BattleHeroSprite(int heroId) {
        this.counter = heroId;
        this.anim = new AnimationPlayer(
            "/AnmiationBin/zhandouhero" + heroId,
            "/AnmiationImg/zhandouhero" + heroId + ".png", 0);
        Image image = Image.createImage(32, 50);
        Graphics graphics = image.getGraphics();
        this.anim.paint(graphics, 16, 48);
        image.getRGB(this.pixelBuffer, 0, 32, 0, 0, 32, 50);

        // White pixels of any alpha become alpha-zero white, which makes white fully transparent
        // in the 1600-entry (32x50) buffer.
        for (int i = 0; i < this.pixelBuffer.length; ++i) {
            if ((this.pixelBuffer[i] & 16777215) == 16777215) {
                this.pixelBuffer[i] = 16777215;
            }
        }

        System.gc();
    }

    public final void draw(Graphics graphics) {
        this.anim.setAnimIndex(this.direction);
        this.anim.frameIndex = this.frame;
        this.anim.paint(graphics, this.x, this.y);
    }

    public final void dispose() {
        this.anim.release();
    }
}
