/*
 * Reads and compares entries of the inherited values array; an index out of range throws
 * ArrayIndexOutOfBoundsException.
 */
package unnamed;

public final class IntTable extends ByteTableLoader
{
	public final int get(int index) { return this.values[index]; }

	public final boolean matchesAt(int pos, int expected) {
		if (this.values[pos] == expected) return true;
		return false;
	}
}
