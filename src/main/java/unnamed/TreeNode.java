/*
 * Node holding an int value with left, right, parent and next links plus a visited flag.
 */
package unnamed;

public final class TreeNode {
    public TreeNode left = null;
    public TreeNode right = null;
    public TreeNode parent = null;
    public TreeNode next = null;
    public boolean visited = false;
    public int value = 0;

    public TreeNode(int value) {
        this.value = value;
    }
}
