/*
 * Holder that is its own click and long-click listener and forwards events, with the adapter
 * position read at that moment, to two optional listeners. setItemClickable registers it on the
 * row; children get it by being passed the holder as their listener, and the handlers tell them
 * apart by comparing with itemView. getView finds a child by id once and then serves it from a
 * per-holder cache.
 */
package lib.widget.recyclerview.basic;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Caches child views by id and turns clicks into position callbacks: a click on the row itself
 * goes to onRootViewClick, a click on any child the holder listens to goes to
 * onSpecificViewClick with that child's id.
 */
public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public interface OnItemClickListener {
        void onRootViewClick(int position);

        void onSpecificViewClick(int id, int position);
    }

    public interface OnItemLongClickListener {
        void onRootViewLongClick(int position);

        void onSpecificViewLongClick(View view, int id, int position);
    }

    /**
     * Keyed by view id; lives as long as the holder, which RecyclerView reuses across items, so
     * the same views serve every row it shows.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Makes taps and long presses on the whole row reach the listeners.
     */
    public void setItemClickable() {
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener == null) {
            return;
        }
        if (v == itemView) {
            // getAdapterPosition can be NO_POSITION while the row is being removed, and it is
            // passed on as is.
            onItemClickListener.onRootViewClick(getAdapterPosition());
        } else {
            onItemClickListener.onSpecificViewClick(v.getId(), getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (onItemLongClickListener == null) {
            // false leaves the long press unhandled.
            return false;
        }
        if (v == itemView) {
            onItemLongClickListener.onRootViewLongClick(getAdapterPosition());
        } else {
            onItemLongClickListener.onSpecificViewLongClick(v, v.getId(), getAdapterPosition());
        }
        // true consumes the long press, so no click follows when the finger lifts.
        return true;
    }

    /**
     * For a click on a view inside a swipe layout, with the position known at bind time.
     */
    public void swipeOnClick(View v, int position) {
        if (onItemClickListener != null) {
            // Uses the position given by the caller instead of getAdapterPosition, and reports
            // even the root view as a specific view.
            onItemClickListener.onSpecificViewClick(v.getId(), position);
        }
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // A missing id is stored as null, so get returns null again and the next call searches
            // afresh.
            views.put(viewId, view);
        }
        // Unchecked cast: a wrong type throws ClassCastException where the caller assigns the
        // result.
        return (V) view;
    }

    public TextView getTextView(int textViewId) {
        return getView(textViewId);
    }

    public ImageView getImageView(int imageViewId) {
        return getView(imageViewId);
    }

    public ImageButton getImageButton(int imageButtonId) {
        return getView(imageButtonId);
    }

    public LinearLayout getLinearLayout(int linearLayoutId) {
        return getView(linearLayoutId);
    }

    public RelativeLayout getRelativeLayout(int relativeLayoutId) {
        return getView(relativeLayoutId);
    }

    public RecyclerView getRecyclerView(int recyclerViewId) {
        return getView(recyclerViewId);
    }
}
