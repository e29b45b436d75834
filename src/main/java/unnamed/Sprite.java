/*
 * Holds a map sprite's position, facing, animation frame and a hit box relative to its foot point,
 * tests that box against an 8-pixel tile grid, and draws an animation with an optional shadow. The
 * shadow image is static: the first constructor loads it, and all sprites share it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
    public int x;
    public int y;
    public int kind;
    public int state;
    public int hitBox[];
    public int direction;
    public int frame;
    public boolean visible;
    public static Image shadowImage = null;
    public static byte shadowData[] = null;
    public int offsetY;
    public boolean flag;
    public int counter;
    public AnimationPlayer anim;

    public Sprite()
    {
        x = 0;
        y = 0;
        kind = 0;
        state = 0;
        hitBox = null;
        direction = 0;
        frame = 0;
        visible = false;
        offsetY = 0;
        flag = false;
        counter = 0;
        hitBox = new int[4];
        if(shadowImage == null)
        {
            shadowData = GameUtil.readResource("/game/yingzi.png");
            shadowImage = GameUtil.createImage(shadowData);
        }
    }

    public final void setPosition(int i, int j)
    {
        x = i;
        y = j;
    }

    public final void move(int i, int j)
    {
        x += i;
        y += j;
    }

    public final void setDirection(int i)
    {
        direction = i;
        frame = 0;
    }

    /**
     * With fromLeft, the box spans i..j-1 horizontally and k pixels upward; otherwise it is j
     * wide, centred on x, and k/3 tall above y, e.g. j=16, k=30 gives {-8, -10, 7, -1}.
     */
    public final void setHitBox(int i, int j, int k, boolean fromLeft)
    {
        if(fromLeft)
        {
            hitBox[0] = i;
            hitBox[1] = -k;
            hitBox[2] = j - 1;
            hitBox[3] = -1;
        } else
        {
            hitBox[0] = -(j >> 1);
            hitBox[1] = -(k / 3);
            hitBox[2] = (j >> 1) - 1;
            hitBox[3] = -1;
        }
    }

    public final int hitTile(short tiles[][], int ignoredTile)
    {
        // Box corners become 8-pixel tile indices, scanned row by row from the top and left to
        // right; the first solid tile is returned, so the final return is always 0. E.g. x=20,
        // y=40 with {-8,-10,7,-1} checks rows 3..4 and columns 1..3.
        int row = (y + hitBox[1]) / 8;
        int lastCol = (x + hitBox[2]) / 8;
        int lastRow = (y + hitBox[3]) / 8;
        int tile = 0;
        for(; row <= lastRow; row++)
        {
            for(int col = (x + hitBox[0]) / 8; col <= lastCol; col++)
                if(tiles[row][col] != ignoredTile)
                {
                    tile = tiles[row][col];
                    // tiles 16..24 do not block
                    if(tile >= 16 && tile < 25)
                        tile = 0;
                    if(tile != 0)
                        return tile;
                }

        }

        return tile;
    }

    public void dispose()
    {
        hitBox = null;
    }

    public final void draw(Graphics g, AnimationPlayer animation, int i, int j)
    {
        // The clip is reset first so a clip left by earlier drawing does not cut the sprite.
        g.setClip(0, 0, ScreenLayout.screenWidth, ScreenLayout.screenHeight);
        // Only kind 32 in state 48 gets the shadow, bottom-centred (33) at the foot point; the
        // animation is lifted by offsetY.
        if(kind == 32 && state == 48)
            g.drawImage(shadowImage, i, j, 33);
        animation.paint(g, i, j - offsetY);
    }
}
