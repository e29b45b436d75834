/*
 * Loads a string resource into parallel arrays indexed by entry. Each entry holds a main string,
 * its sub-strings, a state starting at 0 and an id equal to its index. The arrays stay null until
 * load runs.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class StringTable
{
    // 变量
    public String strs[];
    public String strStrs[][];
    public int states[];
    public int ids[];//str_Id

    // 方法
    public final void load(String s)
            throws Exception {
        InputStream inputstream = (new Object()).getClass()
                .getResourceAsStream(s);

        DataInputStream datainputstream = new DataInputStream(inputstream);
        // The header is a short entry count; each entry is then a UTF string, a byte count, and
        // that many UTF strings.
        int i = datainputstream.readShort();

        this.strs = new String[i];
        this.strStrs = new String[i][];
        this.states = new int[i];
        this.ids = new int[i];

        for (int j = 0; j < i; j++) {
            this.ids[j] = j;
            this.strs[j] = datainputstream.readUTF();
            this.states[j] = 0;

            int k = datainputstream.readByte();
            this.strStrs[j] = new String[k];
            for (int l = 0; l < k; l++) {
                this.strStrs[j][l] = datainputstream.readUTF();
            }
        }

        datainputstream.close();

        System.gc();
    }
}
