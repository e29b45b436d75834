/*
 * A sprite whose constructor loads the hero01 animation data and image.
 */
package unnamed;

public final class HeroSprite extends Sprite
{
    // 变量
    public boolean toLeft = false;

    public HeroSprite() {
        this.anim = new AnimationPlayer("/AnmiationBin/hero01", "/AnmiationImg/hero01.png", 0);
    }
}
