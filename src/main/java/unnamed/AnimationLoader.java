package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class AnimationLoader
{
    public static int monsterLevel = 0;

    public String      folderName = null;
    public static String bundleName =  null;
    public static String tag = null;

    public int[][] frameEntries = (int[][]) null;
    public int[][][] frameGroups = (int[][][]) null;
    public int[][] triggerEntries = (int[][]) null; 
    public int[][][] triggerGroups = (int[][][]) null;
    public int[][] resourceEntries = 
    (int[][]) null;

    public MapObject[] animations = null;

    public String[] animationNames;

    public int[] flags = null;

    public final void loadFromResource(String pathname,
    GameWorld gameWorld)
    throws Exception
    {
        // Binary layout read in strict order: resource table, folder name, bundle name, frame
        // table, trigger table, animations, then the data for BattleStatusPanel. Reordering any
        // read shifts every later field.
        InputStream resourceAsStream = new Object().getClass().
        getResourceAsStream(pathname);
        DataInputStream stream = new DataInputStream(
        resourceAsStream);
        
        // Counts are signed bytes, so a count byte of 128 or more reads as negative and the array
        // allocation throws.
        this.resourceEntries = 
        new int[stream.readByte()][3];
        for (int idx=0;
        idx<this.resourceEntries.length;
        ++idx)
        {
            this.resourceEntries[idx][0]
             = stream.
             readShort();
            this.resourceEntries[idx][1] 
            = stream.readByte();
            this.resourceEntries[idx][2] 
            = stream.readShort();
        }
        
        // The first row whose counter matches wins; if none matches, monsterLevel keeps its
        // previous value, including one left from an earlier load.
        for (int idx = 0; idx < this.resourceEntries.length; ++idx)
        {
            if (GameState.missionData.
            values[this.resourceEntries
            [idx][0]] == this.
            resourceEntries[idx][1])
            {
                monsterLevel = this.
                resourceEntries[idx][2];
                break;
            }
        }
        
        this.folderName = stream.readUTF();
        // The previous music path becomes lastMusicPath before being replaced, so both must be
        // updated in this order.
        GameConstants.lastMusicPath = GameConstants.musicPath;
        GameConstants.musicPath = 
        new StringBuffer().append("/")
        .
append(this.folderName).toString();
        gameWorld.mapMusic =
         GameConstants.musicPath;

        bundleName = stream.readUTF();

        this.frameEntries = new int
        [stream.readByte()][3];
        this.frameGroups = new 
        int[this.frameEntries.length][][];
        this.flags = new int
        [this.frameEntries.length];
        
        for (int idx = 0; 
        idx < this.frameEntries.length;
         ++idx)
        {
            this.frameEntries[idx][0] = stream.readShort();
            this.frameEntries[idx][1] = stream.readShort();

            // Folds a negative 16-bit value into 256 plus the value, e.g. -1 becomes 255 and -128
            // becomes 128. Values below -256 stay negative.
            if (this.frameEntries[idx][0] < 0)
            {
                this.frameEntries[idx][0]
                 = 128 + (128 + this.
                 frameEntries[idx][0]);
            }
            if (this.frameEntries[idx][1] < 0)
            {
                this.frameEntries[idx][1] = 128 
                + (128+ this.frameEntries[idx][1]);
            }

            this.frameEntries[idx][2] = stream.readByte();
            this.frameGroups[idx] = 
            readEntryTable(stream);
            this.flags[idx] = stream.readByte();
        }

        this.triggerEntries = new int
        [stream.readByte()][3];
        this.triggerGroups = new
         int[this.triggerEntries.length][][];
        
        for (int idx=0; idx <
        this.triggerEntries.length;
        ++idx)
        {
            this.triggerEntries[idx][0]
             = stream.readByte();
            this.triggerEntries[idx][1] = stream.readByte();

            // Same folding for signed bytes: any byte from -128 to -1 maps to 128 to 255.
            if (this.triggerEntries[idx][0] < 0)
            {
                this.triggerEntries[idx][0] = 128
                 + (128+ this.
                 triggerEntries[idx][0]);
            }
            if (this.triggerEntries[idx][1] < 0)
            {
               this.triggerEntries[idx][1] = 128 
                + (128 + this.triggerEntries[idx][1]);
            }

            this.triggerGroups[idx] = 
            readEntryTable(stream);
        }
        
        this.readAnimations(stream);
        gameWorld.scriptPanel = new 
        BattleStatusPanel(gameWorld,
         stream);
        stream.close();
        System.gc();
    }

    /**
     * Each row holds a short, a byte and a short, the same layout as the resource table. An empty
     * table is returned for a count of zero.
     */
    public static int[][] readEntryTable(
    DataInputStream stream)
    throws Exception
    {
        int[][] numArray = (int[][]) null; 
        numArray = new int
        [stream.readByte()][3];

        for (int idx=0; idx < numArray.length ; ++idx)
        {
            numArray[idx][0] = stream.readShort();
            numArray[idx][1] = stream.readByte();
            numArray[idx][2] = stream.readShort();
        }

        return numArray;
    }

    private void readAnimations(DataInputStream stream)
       throws Exception
    {
        GameWorld.drawOrder = null;
        // A count of zero leaves all three arrays empty; GameWorld.drawOrder is replaced for every
        // load.
        byte cnt = stream.readByte();
        this.animationNames = new String[cnt];
        this.animations = new MapObject[cnt];
        GameWorld.drawOrder = new int[cnt];

        for (int i = 0; i < cnt; i++)
        {
            this.animations[i] = new MapObject(i);
            this.animations[i].load(stream, this);

            this.animations[i].counter = i;
            GameWorld.drawOrder[i] = i;

            // Only earlier slots are searched, since animationNames[i] and later entries are not
            // filled yet.
            int j = indexOfAnimation(i,
            this.animations[i].label);
            this.animationNames[i] = this.animations[i].label;

            if (j == -1)
            {
                // The last four characters of the label are dropped, so labels are assumed to be
                // at least four long; a shorter label throws. Path prefixes are used exactly as
                // written.
                this.animations
                [i].anim = new
                 AnimationPlayer(new
                 StringBuffer().append
                 ("/AnmiationBin/")
                 .append(this.
                 animations[i].
                 label.substring(0,
                 this.animations[i].
                 label.length() - 4)).
                 toString(),
                 new StringBuffer().
                 append("/AnmiationImg/")
                 .
                 append(this.animations[i].
                 label.substring(0,
                 this.animations[i].
                 label.length() - 4)).
                 append(".png").toString(), 0);
            }
            else
            {
                // share the player of an earlier animation with the same label
                this.animations
                [i].anim = this.
                animations[j].anim;
            }
        }
    }

    private int indexOfAnimation(int limit,
     String label)
    {
        for (int idx = 0; idx < limit; ++idx)
        {
            if (this.animationNames[idx].equals(label))
            {
                return idx;
            }
        }

        return -1;
    }

    /**
     * Opens the panel for the first key frame whose mission check passes and returns true; returns
     * false if none pass or there are no key frames.
     */
    public final boolean tryTrigger(int i,
    GameWorld gameWorld)
    {
        for (int j = 0; j < this.animations[i].keyFrames.length; j++)
        {
            if (!GameState.
            missionData.
            matchesAt(this.animations
            [i].keyFrames[j][0],
             this.animations[i].
             keyFrames[j][1]))
                continue;
            gameWorld.
            openScriptPage(this.animations[i].
            keyFrames[j][2]);
            return true;
        }

        return false;
    }

    /**
     * The first trigger row whose counter equals the expected value opens that panel and returns.
     * Otherwise the trigger entry values are stored and the state switches to 1.
     */
    public final void handleMismatch(int i,
    GameWorld gameWorld)
    {
        for (int j = 0; j < this.triggerGroups[i].length; j++)
        {
            if (GameState.
            missionData.
            values[this.triggerGroups[i][j][0]] !=
             this.triggerGroups[i][j][1])
                continue;
            gameWorld.
            openScriptPage(this.
            triggerGroups[i][j][2]);
            return;
        }

        GameConstants.currentMapId =
         this.triggerEntries[i][0];
        GameConstants.entrance = this.
        triggerEntries[i][1];
        gameWorld.pendingMove = -1;
        GameState.enterState(1);
    }

    /**
     * Assumes the animations were loaded; a second call after the array is set to null throws.
     */
    public final void release()
    {
        for (int i = 0; i < this.animations.length; i++)
        {
            this.animations[i].anim.release();
        }

        this.animations = null;
        this.animations = null;
        this.frameEntries = (int[][]) null;
        this.triggerEntries = (int[][]) null;
    }
}
