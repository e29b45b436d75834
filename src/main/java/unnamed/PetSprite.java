/*
 * A sprite whose constructor loads the pets animation data and image.
 */
package unnamed;

public final class PetSprite extends Sprite
{
    public PetSprite() {
        this.anim = new AnimationPlayer("/AnmiationBin/pets", "/AnmiationImg/pets.png", 0);
    }
}
