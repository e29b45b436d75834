/*
 * Loads one map's binary resource into tables of encounters, entrances, exits and sprites, then
 * answers sprite-talk and exit requests from those tables. loadFromResource must run first: it
 * fills the instance arrays, sets the static monsterLevel and tilesetName, updates the music paths
 * in GameConstants and the GameWorld, and hands the rest of the stream to a BattleStatusPanel.
 * readEntryTable parses the three-column condition tables used for entrances and exits.
 * readAnimations builds each MapObject and lets sprites with equal labels share one
 * AnimationPlayer. tryTrigger and useExit check those tables against GameState.missionData and
 * either open a script page or switch maps, and release frees the animation players.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class AnimationLoader
{
    /**
     * Static, so the level chosen by one map load carries into later loads and is visible without
     * an instance.
     */
    public static int monsterLevel = 0;

    public String      musicName = null;
    public static String tilesetName =  null;
    public static String loadedTileset = null;

    /**
     * Each row holds two coordinates read as shorts and a third value read as a byte.
     * entranceEvents and flags are parallel arrays with one element per row.
     */
    public int[][] entrances = (int[][]) null;
    public int[][][] entranceEvents = (int[][][]) null;
    /**
     * Each row holds the target map id and the entrance index that useExit stores. exitEvents is
     * parallel to it.
     */
    public int[][] exits = (int[][]) null; 
    public int[][][] exitEvents = (int[][][]) null;
    /**
     * Rows are [index into missionData.values, value required there, monster level].
     */
    public int[][] encounters = 
    (int[][]) null;

    public MapObject[] sprites = null;

    /**
     * Labels are stored by sprite index in load order, so indexOfAnimation can search the earlier
     * ones.
     */
    public String[] animationNames;

    public int[] flags = null;

    public final void loadFromResource(String pathname,
    GameWorld gameWorld)
    throws Exception
    {
        // Binary layout read in strict order: encounter table, music name, tileset name, entrance
        // table, exit table, sprites, then the data for BattleStatusPanel. Reordering any
        // read shifts every later field.
        InputStream resourceAsStream = new Object().getClass().
        getResourceAsStream(pathname);
        DataInputStream stream = new DataInputStream(
        resourceAsStream);
        
        // Counts are read as signed bytes, so a table can hold at most 127 rows.
        this.encounters = 
        new int[stream.readByte()][3];
        for (int idx=0;
        idx<this.encounters.length;
        ++idx)
        {
            this.encounters[idx][0]
             = stream.
             readShort();
            this.encounters[idx][1] 
            = stream.readByte();
            this.encounters[idx][2] 
            = stream.readShort();
        }
        
        // The first row whose counter matches wins; if none matches, monsterLevel keeps its
        // previous value, including one left from an earlier load.
        for (int idx = 0; idx < this.encounters.length; ++idx)
        {
            // The first column is used directly as an index, so it must lie within
            // missionData.values.
            if (GameState.missionData.
            values[this.encounters
            [idx][0]] == this.
            encounters[idx][1])
            {
                monsterLevel = this.
                encounters[idx][2];
                break;
            }
        }
        
        this.musicName = stream.readUTF();
        // The previous music path becomes lastMusicPath before being replaced, so both must be
        // updated in this order.
        GameConstants.lastMusicPath = GameConstants.musicPath;
        GameConstants.musicPath = 
        new StringBuffer().append("/")
        .
append(this.musicName).toString();
        gameWorld.mapMusic =
         GameConstants.musicPath;

        tilesetName = stream.readUTF();

        this.entrances = new int
        [stream.readByte()][3];
        this.entranceEvents = new 
        int[this.entrances.length][][];
        this.flags = new int
        [this.entrances.length];
        
        for (int idx = 0; 
        idx < this.entrances.length;
         ++idx)
        {
            this.entrances[idx][0] = stream.readShort();
            this.entrances[idx][1] = stream.readShort();

            // A negative value v becomes 256 + v. For example, -3 gives 128 + 125 = 253, which
            // treats it as an unsigned byte.
            if (this.entrances[idx][0] < 0)
            {
                this.entrances[idx][0]
                 = 128 + (128 + this.
                 entrances[idx][0]);
            }
            if (this.entrances[idx][1] < 0)
            {
                this.entrances[idx][1] = 128 
                + (128+ this.entrances[idx][1]);
            }

            this.entrances[idx][2] = stream.readByte();
            // Condition table for this entrance, with the same row layout as the encounter table.
            this.entranceEvents[idx] = 
            readEntryTable(stream);
            this.flags[idx] = stream.readByte();
        }

        this.exits = new int
        [stream.readByte()][3];
        this.exitEvents = new
         int[this.exits.length][][];
        
        for (int idx=0; idx <
        this.exits.length;
        ++idx)
        {
            this.exits[idx][0]
             = stream.readByte();
            this.exits[idx][1] = stream.readByte();

            // Same unsigned fix-up as for entrances. A byte of -1 becomes 255.
            if (this.exits[idx][0] < 0)
            {
                this.exits[idx][0] = 128
                 + (128+ this.
                 exits[idx][0]);
            }
            if (this.exits[idx][1] < 0)
            {
               this.exits[idx][1] = 128 
                + (128 + this.exits[idx][1]);
            }

            this.exitEvents[idx] = 
            readEntryTable(stream);
        }
        
        // Sprite data comes before the script panel data, so the panel starts reading where
        // readAnimations stops.
        this.readAnimations(stream);
        gameWorld.scriptPanel = new 
        BattleStatusPanel(gameWorld,
         stream);
        stream.close();
        System.gc();
    }

    /**
     * Reads a count byte, then that many rows of short, byte and short. A count of zero gives an
     * empty array, so the loops in useExit simply do nothing.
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
        // drawOrder is static and is rebuilt here as the identity order 0..cnt-1, with one slot
        // per sprite.
        GameWorld.drawOrder = null;
        byte cnt = stream.readByte();
        this.animationNames = new String[cnt];
        this.sprites = new MapObject[cnt];
        GameWorld.drawOrder = new int[cnt];

        for (int i = 0; i < cnt; i++)
        {
            this.sprites[i] = new MapObject(i);
            this.sprites[i].load(stream, this);

            this.sprites[i].counter = i;
            GameWorld.drawOrder[i] = i;

            // Only indices below i are searched, and those already hold labels. The first sprite
            // with a given label creates the player, and later duplicates reuse it.
            int j = indexOfAnimation(i,
            this.sprites[i].label);
            this.animationNames[i] = this.sprites[i].label;

            if (j == -1)
            {
                // The last four characters of the label are dropped. For example, "abcd1234" gives
                // "/AnmiationBin/abcd" and "/AnmiationImg/abcd.png". Labels shorter than four
                // characters make substring throw.
                this.sprites
                [i].anim = new
                 AnimationPlayer(new
                 StringBuffer().append
                 ("/AnmiationBin/")
                 .append(this.
                 sprites[i].
                 label.substring(0,
                 this.sprites[i].
                 label.length() - 4)).
                 toString(),
                 new StringBuffer().
                 append("/AnmiationImg/")
                 .
                 append(this.sprites[i].
                 label.substring(0,
                 this.sprites[i].
                 label.length() - 4)).
                 append(".png").toString(), 0);
            }
            else
            {
                // share the player of an earlier animation with the same label
                this.sprites
                [i].anim = this.
                sprites[j].anim;
            }
        }
    }

    /**
     * A linear scan with equals returns the lowest matching index below limit, or -1 if there is
     * none.
     */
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

    public final boolean tryTrigger(int i,
    GameWorld gameWorld)
    {
        // Each talk event row is [first argument to matchesAt, second argument, script page]. Only
        // the first matching row opens its page, and later rows are not checked.
        for (int j = 0; j < this.sprites[i].talkEvents.length; j++)
        {
            if (!GameState.
            missionData.
            matchesAt(this.sprites
            [i].talkEvents[j][0],
             this.sprites[i].
             talkEvents[j][1]))
                continue;
            gameWorld.
            openScriptPage(this.sprites[i].
            talkEvents[j][2]);
            return true;
        }

        return false;
    }

    public final void useExit(int i,
    GameWorld gameWorld)
    {
        // A matching exit event takes priority: its script opens and the map change below is
        // skipped.
        for (int j = 0; j < this.exitEvents[i].length; j++)
        {
            if (GameState.
            missionData.
            values[this.exitEvents[i][j][0]] !=
             this.exitEvents[i][j][1])
                continue;
            gameWorld.
            openScriptPage(this.
            exitEvents[i][j][2]);
            return;
        }

        // With no matching event, the exit's map id and entrance are stored for the next map load,
        // the pending move is cleared to -1, and state 1 is entered.
        GameConstants.currentMapId =
         this.exits[i][0];
        GameConstants.entrance = this.
        exits[i][1];
        gameWorld.pendingMove = -1;
        GameState.enterState(1);
    }

    /**
     * Assumes the sprites were loaded; a second call after the array is set to null throws.
     */
    public final void release()
    {
        for (int i = 0; i < this.sprites.length; i++)
        {
            this.sprites[i].anim.release();
        }

        this.sprites = null;
        this.sprites = null;
        this.entrances = (int[][]) null;
        this.exits = (int[][]) null;
    }
}
