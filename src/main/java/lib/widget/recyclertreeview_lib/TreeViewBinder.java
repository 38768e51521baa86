/*
 * Abstract factory that TreeViewAdapter calls to create and bind rows of one layout; VH gives
 * bindView the subclass's own holder type. The nested ViewHolder returns no confirm view unless a
 * subclass overrides getConfirmView, and only a returned view gets a click handler that calls
 * onConfirm.
 */
package lib.widget.recyclertreeview_lib;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Creates and binds the rows of one layout. The layout id also serves as the row's view type.
 */
public abstract class TreeViewBinder<VH extends RecyclerView.ViewHolder> {

    public abstract int getLayoutId();

    public abstract VH provideViewHolder(View itemView);

    public abstract void bindView(VH holder, int position, TreeNode node);

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View rootView) {
            super(rootView);
        }

        /**
         * The view that confirms this row's node, or null when the row has none.
         */
        public View getConfirmView() {
            return null;
        }
    }
}
