package unnamed;

import java.io.DataInputStream;

public final class MapObject extends Sprite
{
    public int posX = 0;//X坐标
    public int posY = 0;//Y坐标
    public int keyFrames[][] = (int[][]) null;
    public int hitZones[][] = (int[][]) null;//碰撞框
    public String label = null;//名字

    public MapObject(int i) {
        this.counter = i;
    }

    //是否碰撞
    public final boolean collidesWith(IntTable c) {
        // Returns true on the first matching zone. An empty hitZones array gives false.
        for (int i = 0; i < hitZones.length; i++) {
            if (c.matchesAt(hitZones[i][0], hitZones[i][1])) {
                return true;
            }
        }
        return false;
    }

    public final void load(DataInputStream i, AnimationLoader p) throws Exception {
        // - binds tighter than >>, so the shift is scaleMax - scaleShift (currently 1). A stored
        // 200 becomes 100, and a negative value keeps its sign.
        posX = i.readShort() >> GameConstants.scaleMax - GameConstants.scaleShift;
        posY = i.readShort() >> GameConstants.scaleMax - GameConstants.scaleShift;

        // These two bytes are read and dropped. The read order must match the file layout exactly.
        i.readByte();
        i.readByte();
        this.label = i.readUTF();
        this.kind = i.readByte() >> GameConstants.scaleMax - GameConstants.scaleShift;
        this.state = i.readByte() >> GameConstants.scaleMax - GameConstants.scaleShift;
        this.direction = i.readByte();

        this.keyFrames = AnimationLoader.readEntryTable(i);
        // The zone count is a signed byte, and each zone is a short followed by a byte.
        this.hitZones = new int[i.readByte()][2];
        for (int j = 0; j < this.hitZones.length; j++) {
            this.hitZones[j][0] = i.readShort();
            this.hitZones[j][1] = i.readByte();
        }

        this.setHitBox(0, this.kind, this.state, false);
        this.setPosition(this.posX, this.posY);
    }
}
