/*
 * A type distinct from BaseParentViewHolder with nothing added beyond the constructor.
 */
package lib.widget.recyclerview.expandable.holder;

import android.view.View;

import lib.widget.recyclerview.basic.BaseRecyclerViewHolder;

/**
 * A child row; clicks are handled as in BaseRecyclerViewHolder.
 */
public class BaseChildViewHolder extends BaseRecyclerViewHolder {

    public BaseChildViewHolder(View itemView) {
        super(itemView);
    }
}
