/*
 * Reads a table of small numbers from a resource: a big-endian short count, then that many signed
 * bytes, each widened into values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public class ByteTableLoader
{

    public int values[];

    public ByteTableLoader()
    {
        values = null;
    }

    public final void load(String path)
        throws Exception
    {
        InputStream inputstream = (new Object()).getClass().getResourceAsStream(path);
        DataInputStream datainputstream = new DataInputStream(inputstream);
        // A count of zero yields an empty array; read errors propagate to the caller.
        short count = datainputstream.readShort();
        values = new int[count];
        for(int i = 0; i < count; i++)
            values[i] = datainputstream.readByte();

        datainputstream.close();
        System.gc();
    }
}
