/*
 * Generic tree node with content, a parent link, children and two flags that TreeViewAdapter reads
 * to build rows. The parent link is set only by addChild, before the child is appended. isExpand
 * changes only through toggle, and hasChild is a flag of its own, not derived from the child list.
 */
package lib.widget.recyclertreeview_lib;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree. Until hasChild is set false the node counts as possibly having children,
 * so a node whose children are not loaded yet can still be opened.
 */
public class TreeNode<T> {
    private T content;
    private TreeNode parent;
    /**
     * Handed out live by getChildList; nodes added to it directly get no parent link.
     */
    private List<TreeNode> childList = new ArrayList<>();
    private boolean isExpand;
    private boolean hasChild = true;

    public TreeNode(T content) {
        this.content = content;
    }

    public T getContent() {
        return content;
    }

    /**
     * True while no children have been added.
     */
    public boolean isLeaf() {
        return childList.isEmpty();
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * Flips the expanded state and returns the new one.
     */
    public boolean toggle() {
        isExpand = !isExpand;
        return isExpand;
    }

    /**
     * Null for a root node.
     */
    public TreeNode getParent() {
        return parent;
    }

    public List<TreeNode> getChildList() {
        return childList;
    }

    public TreeNode addChild(TreeNode node) {
        node.parent = this;
        childList.add(node);
        // Returns this node, not the child, so calls chain: root.addChild(a).addChild(b) gives
        // root two children.
        return this;
    }

    public boolean hasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }
}
