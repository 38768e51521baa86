/*
 * Base for adapters with a single holder type: subclasses create the holder and bind one item,
 * while item storage and posting come from BaseRecyclerViewAdapter. Each bind looks up the item,
 * makes the row clickable, then calls the subclass. updateList and updateListWithNotify both
 * replace all items but differ in which thread changes the list.
 */
package lib.widget.recyclerview;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import lib.widget.recyclerview.basic.BaseAdapterHelper;
import lib.widget.recyclerview.basic.BaseRecyclerViewAdapter;
import lib.widget.recyclerview.basic.BaseRecyclerViewHolder;

/**
 * Adapter with one view holder type. Every bound row is made clickable, so row taps and long
 * presses reach the holder's listeners.
 */
public abstract class SingleVHAdapter<VH extends BaseRecyclerViewHolder, T> extends BaseRecyclerViewAdapter<T> {

    private final Context context;

    public SingleVHAdapter(Context context, List<T> list) {
        this.context = context;
        addItems(list);
    }

    protected abstract BaseRecyclerViewHolder onCreateViewHolderImp(ViewGroup parent);

    protected abstract void onBindViewHolderImp(VH holder, int position, T listItem);

    public Context getContext() {
        return context;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolderImp(parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        T listItem = BaseAdapterHelper.getListItem(getCollection(), position);
        // Null both for a position outside the list and for a stored null item, and either way the
        // bind throws.
        if (listItem == null) {
            throw new IllegalStateException("Incorrect ViewHolder found");
        }
        holder.setItemClickable();
        onBindViewHolderImp((VH) holder, position, listItem);
    }

    /**
     * Replaces the items and refreshes the view. Off the UI thread the whole update is posted to
     * it, with a copy of the list taken now.
     */
    public void updateList(List<T> list) {
        // Copied on the caller's thread, so later edits to the caller's list miss the posted
        // update; null becomes empty.
        final List<T> items = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                clearItems();
                addItems(items);
                notifyDataSetChanged();
            }
        });
    }

    public void updateListWithNotify(List<T> list) {
        // The list changes at once on the calling thread; only the two refreshes are posted to the
        // UI thread.
        clearItems();
        postNotify();
        addItems(list);
        postNotify();
    }
}
