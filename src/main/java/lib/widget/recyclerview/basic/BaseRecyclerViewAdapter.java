/*
 * Base adapter owning the item list behind getItemCount and a Handler on the main looper. Callers
 * change the list with clearItems, addItems or removeItem and then refresh: postNotify always
 * posts, while runOnMainThread runs inline when already on the main thread.
 */
package lib.widget.recyclerview.basic;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps its own copy of the items; callers' lists are copied in, never shared.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    private final List<T> collection = new ArrayList<>();
    /**
     * Bound to the main looper explicitly, so the adapter can be built on a thread without a
     * looper and still post.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BaseRecyclerViewAdapter() {
    }

    protected abstract boolean isAutoLoadEnable();

    protected abstract int getInitItemCount();

    @Override
    public int getItemCount() {
        return collection.size();
    }

    /**
     * The live list the adapter shows.
     */
    public List<T> getCollection() {
        return collection;
    }

    public int getCollectionSize() {
        return collection.size();
    }

    public void clearItems() {
        collection.clear();
    }

    public void addItems(Collection<T> items) {
        if (items != null) {
            collection.addAll(items);
        }
    }

    /**
     * Out-of-range indexes are ignored. The refresh is posted to the UI thread.
     */
    public void removeItem(int index) {
        if (BaseAdapterHelper.checkIsLegalIndex(collection, index)) {
            // Removed at once on the calling thread, while the refresh waits in the main queue.
            collection.remove(index);
            postNotify();
        }
    }

    /**
     * notifyDataSetChanged on the UI thread, whichever thread calls this.
     */
    public void postNotify() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    protected void runOnMainThread(Runnable runnable) {
        // Comparing loopers tells whether the caller is the main thread; running inline there
        // keeps the change in step with the caller.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
