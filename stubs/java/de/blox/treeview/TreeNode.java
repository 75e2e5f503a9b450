// Stand-in for the de.blox.treeview library (TreeView), written from this app's calls only.
package de.blox.treeview;

import java.util.ArrayList;
import java.util.List;

/** A tree node holding one data object and its children. */
public class TreeNode {
    private final Object data;
    final List<TreeNode> children = new ArrayList<>();
    int x, y, width, height, span;

    public TreeNode(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }
}
