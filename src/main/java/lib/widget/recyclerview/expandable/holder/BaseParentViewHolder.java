/*
 * Parent row holder that flips its own expanded flag on a row tap, tells the expand listener which
 * way it went, then hands the click to the base class so item listeners fire too.
 */
package lib.widget.recyclerview.expandable.holder;

import android.view.View;

import lib.widget.recyclerview.basic.BaseRecyclerViewHolder;

/**
 * A parent row. A tap on the row flips its own expanded state and reports the new state to the
 * adapter; other clicks are handled as in BaseRecyclerViewHolder.
 */
public class BaseParentViewHolder extends BaseRecyclerViewHolder {

    public interface ParentListItemExpandCollapseListener {
        void onParentListItemExpanded(int position);

        void onParentListItemCollapsed(int position);
    }

    private ParentListItemExpandCollapseListener parentListItemExpandCollapseListener;
    private boolean expanded;

    public BaseParentViewHolder(View itemView) {
        super(itemView);
    }

    public void setParentListItemExpandCollapseListener(ParentListItemExpandCollapseListener listener) {
        this.parentListItemExpandCollapseListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without an expand listener the flag stays as it is, so taps before one is set change
        // nothing here.
        if (v == itemView && parentListItemExpandCollapseListener != null) {
            expanded = !expanded;
            if (expanded) {
                parentListItemExpandCollapseListener.onParentListItemExpanded(getAdapterPosition());
            } else {
                parentListItemExpandCollapseListener.onParentListItemCollapsed(getAdapterPosition());
            }
        }
        // Runs for every click, so a row tap both toggles and reaches onRootViewClick.
        super.onClick(v);
    }
}
