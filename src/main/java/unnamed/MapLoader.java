/*
 * Loads map data from binary resources. Mode 0 reads a header table from path+"Head.x", the tile
 * layers and extra lists from path+".x", and a sheet image; mode 1 reads only the layers and
 * lists, and any other mode leaves every table null. Values are big-endian and read with
 * DataInputStream, and each list is prefixed by a short count. release drops the tables and the
 * image for garbage collection.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class MapLoader
{

    /**
     * One row per header record, four shorts each.
     */
    public short headRecords[][];
    /**
     * tileLayers[layer][entry] holds five values: three shorts, then two signed bytes widened to
     * short (range -128..127).
     */
    public short tileLayers[][][];
    /**
     * Variable-length rows of shorts, each prefixed in the file by its own length.
     */
    public short extraRecords[][];
    public Image sheetImage;
    public byte sheetData[];

    public MapLoader(String path, String imagePath, int mode)
    {
        headRecords = (short[][])null;
        tileLayers = (short[][][])null;
        extraRecords = (short[][])null;
        switch(mode)
        {
        case 0:
            loadHeads(path);
            loadLayers(path);
            sheetData = null;
            sheetData = GameUtil.readResource(imagePath);
            sheetImage = GameUtil.createImage(sheetData);
            break;

        case 1:
            loadLayers(path);
            break;
        }
    }

    public final void loadHeads(String path)
    {
        try
        {
            InputStream inputstream = (new Object()).getClass().getResourceAsStream(path + "Head.x");
            DataInputStream datainputstream = new DataInputStream(inputstream);
            headRecords = (short[][])null;
            headRecords = new short[datainputstream.readShort()][4];
            for(int i = 0; i < headRecords.length; i++)
            {
                headRecords[i][0] = datainputstream.readShort();
                headRecords[i][1] = datainputstream.readShort();
                headRecords[i][2] = datainputstream.readShort();
                headRecords[i][3] = datainputstream.readShort();
            }

            datainputstream.close();
            System.gc();
        }
        catch(Exception exception)
        {
            // keeps printing the path of the unreadable header
            do
                System.out.println(path);
            while(true);
        }
    }

    public final void loadLayers(String path)
    {
        InputStream inputstream = (new Object()).getClass().getResourceAsStream(path + ".x");
        DataInputStream datainputstream = new DataInputStream(inputstream);
        try
        {
            tileLayers = (short[][][])null;
            // Layout: a short layer count, then for each layer a short entry count followed by 8
            // bytes per entry (3 shorts + 2 bytes); e.g. a layer of 10 entries takes 2 + 80 bytes.
            tileLayers = new short[datainputstream.readShort()][][];
            for(int i = 0; i < tileLayers.length; i++)
            {
                tileLayers[i] = new short[datainputstream.readShort()][5];
                for(int j = 0; j < tileLayers[i].length; j++)
                {
                    tileLayers[i][j][0] = datainputstream.readShort();
                    tileLayers[i][j][1] = datainputstream.readShort();
                    tileLayers[i][j][2] = datainputstream.readShort();
                    tileLayers[i][j][3] = (short)datainputstream.readByte();
                    tileLayers[i][j][4] = (short)datainputstream.readByte();
                }

            }

            // The extra lists follow directly after the last layer, so the layer section must be
            // read in full first.
            extraRecords = new short[datainputstream.readShort()][];
            for(int k = 0; k < extraRecords.length; k++)
            {
                extraRecords[k] = new short[datainputstream.readShort()];
                for(int l = 0; l < extraRecords[k].length; l++)
                    extraRecords[k][l] = datainputstream.readShort();

            }

            datainputstream.close();
            System.gc();
        }
        catch(Exception exception)
        {
            // On a read error the tables keep whatever was built before it: tileLayers may be
            // partly filled and extraRecords left null.
            exception.printStackTrace();
        }
    }

    public final void release()
    {
        headRecords = (short[][])null;
        tileLayers = (short[][][])null;
        extraRecords = (short[][])null;
        sheetImage = null;
        System.gc();
    }
}
