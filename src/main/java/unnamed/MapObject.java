/*
 * A map object sprite read from a binary stream. load reads position, label, kind, state,
 * direction, talk events and hide conditions in a fixed order, then sets the hit box and position.
 * isHidden tests the hide conditions against an IntTable.
 */
package unnamed;

import java.io.DataInputStream;

public final class MapObject extends Sprite
{
    public int posX = 0;//X坐标
    public int posY = 0;//Y坐标
    public int talkEvents[][] = (int[][]) null;
    public int hideConditions[][] = (int[][]) null;//隐藏条件
    public String label = null;//名字

    public MapObject(int i) {
        this.counter = i;
    }

    //是否隐藏
    public final boolean isHidden(IntTable c) {
        // Returns true on the first matching condition. An empty hideConditions array gives false.
        for (int i = 0; i < hideConditions.length; i++) {
            // Each condition is a short key with a byte value, as read in load.
            if (c.matchesAt(hideConditions[i][0], hideConditions[i][1])) {
                return true;
            }
        }
        return false;
    }

    public final void load(DataInputStream i, AnimationLoader p) throws Exception {
        // Minus binds tighter than the shift, so the stored value is shifted right by scaleMax -
        // scaleShift.
        posX = i.readShort() >> GameConstants.scaleMax - GameConstants.scaleShift;
        posY = i.readShort() >> GameConstants.scaleMax - GameConstants.scaleShift;

        // Two bytes are read and dropped so the label lines up in the stream.
        i.readByte();
        i.readByte();
        this.label = i.readUTF();
        this.kind = i.readByte() >> GameConstants.scaleMax - GameConstants.scaleShift;
        this.state = i.readByte() >> GameConstants.scaleMax - GameConstants.scaleShift;
        this.direction = i.readByte();

        this.talkEvents = AnimationLoader.readEntryTable(i);
        // The count is a signed byte, so there are at most 127 conditions, and a negative count
        // makes the allocation throw.
        this.hideConditions = new int[i.readByte()][2];
        for (int j = 0; j < this.hideConditions.length; j++) {
            this.hideConditions[j][0] = i.readShort();
            this.hideConditions[j][1] = i.readByte();
        }

        // Runs after kind and state are read because the hit box uses them.
        this.setHitBox(0, this.kind, this.state, false);
        this.setPosition(this.posX, this.posY);
    }
}
