/*
 * Flattens a TreeNode forest into displayNodes, which holds exactly the visible rows in
 * depth-first order. The constructor seeds it with each root followed by its expanded subtree;
 * afterwards a row tap runs onNodeClick, which toggles the node, splices its visible subtree into
 * or out of displayNodes just below the row, and reports that range to RecyclerView. Both splices
 * recurse only into children that are themselves expanded. Every row is inflated and bound by the
 * first TreeViewBinder, so that list must not be empty.
 */
package lib.widget.recyclertreeview_lib;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a tree as a flat list: the given root nodes, each followed by the rows of its expanded
 * descendants. A row tap goes to the listener first; if it does not consume the tap, a node
 * with children is expanded or collapsed.
 */
public class TreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnTreeNodeListener {
        /**
         * Return true to stop the adapter from expanding or collapsing the node.
         */
        boolean onClick(TreeNode node, RecyclerView.ViewHolder holder);

        void onToggle(boolean isExpand, RecyclerView.ViewHolder holder);

        void onConfirm(TreeNode node, RecyclerView.ViewHolder holder);
    }

    private final List<TreeNode> displayNodes;
    private final List<? extends TreeViewBinder> viewBinders;
    private OnTreeNodeListener onTreeNodeListener;

    public TreeViewAdapter(List<TreeNode> nodes, List<? extends TreeViewBinder> viewBinders) {
        this.displayNodes = new ArrayList<>();
        this.viewBinders = viewBinders;
        if (nodes != null) {
            for (TreeNode node : nodes) {
                displayNodes.add(node);
                if (node.isExpand()) {
                    // The subtree goes at the current end, right after its root and before the
                    // next root is added.
                    addChildNodes(node, displayNodes.size());
                }
            }
        }
    }

    public void setOnTreeNodeListener(OnTreeNodeListener onTreeNodeListener) {
        this.onTreeNodeListener = onTreeNodeListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same layout id, so there is one view type and onCreateViewHolder
        // inflates viewType as a layout resource.
        return getBinder().getLayoutId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return getBinder().provideViewHolder(view);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final TreeNode node = displayNodes.get(position);
        // Set again on every bind, so a recycled holder drops the previous row's handler; the row
        // is found from the position at click time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNodeClick(holder);
            }
        });
        if (holder instanceof TreeViewBinder.ViewHolder) {
            View confirmView = ((TreeViewBinder.ViewHolder) holder).getConfirmView();
            if (confirmView != null) {
                confirmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read at click time because rows shift as nodes open and close;
                        // NO_POSITION means the row is on its way out, so the click is dropped.
                        int index = holder.getAdapterPosition();
                        if (onTreeNodeListener != null && index != RecyclerView.NO_POSITION) {
                            onTreeNodeListener.onConfirm(displayNodes.get(index), holder);
                        }
                    }
                });
            }
        }
        getBinder().bindView(holder, position, node);
    }

    @Override
    public int getItemCount() {
        return displayNodes.size();
    }

    /**
     * Row index of the node, or -1 when it is not shown.
     */
    public int indexOfNodes(TreeNode node) {
        return displayNodes.indexOf(node);
    }

    /**
     * Inserts the rows of the node's children, and of their expanded descendants, at startIndex.
     * Returns how many rows were inserted.
     */
    @SuppressWarnings("unchecked")
    public int addChildNodes(TreeNode parent, int startIndex) {
        int count = 0;
        for (TreeNode child : (List<TreeNode>) parent.getChildList()) {
            // count grows before the recursive call so a child's rows follow it directly; e.g. at
            // startIndex 5, children A (expanded, holding a1, a2) and B give A=5, a1=6, a2=7, B=8
            // and return 4.
            displayNodes.add(startIndex + count++, child);
            if (child.isExpand()) {
                count += addChildNodes(child, startIndex + count);
            }
        }
        return count;
    }

    // Removes the rows below the node and returns how many were removed.
    @SuppressWarnings("unchecked")
    private int removeChildNodes(TreeNode parent) {
        int count = 0;
        for (TreeNode child : (List<TreeNode>) parent.getChildList()) {
            if (child.isExpand()) {
                // Descendants go first; a collapsed child's rows are not shown, so skipping them
                // keeps count equal to the rows removed.
                count += removeChildNodes(child);
            }
            if (displayNodes.remove(child)) {
                count++;
            }
        }
        return count;
    }

    private void onNodeClick(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        TreeNode node = displayNodes.get(position);
        // A true return consumes the tap and the node keeps its state.
        if (onTreeNodeListener != null && onTreeNodeListener.onClick(node, holder)) {
            return;
        }
        if (node.isLeaf()) {
            return;
        }
        if (node.toggle()) {
            // toggle returns the new state, so true means just opened and the subtree goes in
            // right below the tapped row.
            notifyItemRangeInserted(position + 1, addChildNodes(node, position + 1));
        } else {
            notifyItemRangeRemoved(position + 1, removeChildNodes(node));
        }
    }

    // Every row uses the first binder; its layout id is the only view type.
    private TreeViewBinder getBinder() {
        return viewBinders.get(0);
    }
}
