package lib.widget.recyclerview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import lib.widget.recyclerview.basic.BaseAdapterHelper;
import lib.widget.recyclerview.basic.BaseRecyclerViewAdapter;
import lib.widget.recyclerview.basic.BaseRecyclerViewHolder;
import lib.widget.recyclerview.expandable.ExpandableAdapterHelper;
import lib.widget.recyclerview.expandable.holder.BaseChildViewHolder;
import lib.widget.recyclerview.expandable.holder.BaseParentViewHolder;
import lib.widget.recyclerview.expandable.model.BaseParentListItem;
import lib.widget.recyclerview.expandable.model.ParentWrapper;

/**
 * Expandable RecyclerView.Adapter. To create an expandable adapter, the developer
 * <p>
 * 1. Create a parent ViewHolder class, which must extend {@link BaseParentViewHolder}.
 * Data is bound to it in {@link #onBindParentViewHolder(BaseParentViewHolder, int, BaseParentListItem)}. <br>
 * 2. Create a child ViewHolder class, which must extend {@link BaseChildViewHolder}.
 * Data is bound to it in {@link #onBindChildViewHolder(BaseChildViewHolder, int, Object)}.
 * <p>
 * 3. Provide a list of {@link BaseParentListItem} objects, each holding its children.
 * <p>
 * Create an adapter class for your expandable list extending
 * {@link ExpandableVHAdapter}. In order to properly bind data with ViewHolders,
 * the developer has to implement the following methods:
 * {@code onCreateParentViewHolder},
 * {@code onCreateChildViewHolder},
 * {@code onBindParentViewHolder},
 * {@code onBindChildViewHolder}.
 * <p>
 * Expanding a parent item inserts its children right after it in the list,
 * collapsing it removes them again.
 *
 * @param <PVH>         extends {@link BaseParentViewHolder}
 * @param <CVH>         extends {@link BaseChildViewHolder}
 * @param <PT> Parent a {@link BaseParentListItem} object containing a list of children
 */
public abstract class ExpandableVHAdapter<PVH extends BaseParentViewHolder, CVH extends BaseChildViewHolder, PT extends BaseParentListItem, T>
        extends BaseRecyclerViewAdapter<T> implements BaseParentViewHolder.ParentListItemExpandCollapseListener {

  /**
   * Rows in itemList are either a ParentWrapper (parent) or a raw child object (child).
   */
  private static final int TYPE_PARENT = 0;
  private static final int TYPE_CHILD = 1;

  public interface ExpandCollapseListener {
    /**
     * Called when a list item is expanded.
     *
     * @param position The index of the item in the list being expanded
     */
    void onListItemExpanded(int position);

    /**
     * Called when a list item is collapsed.
     *
     * @param position The index of the item in the list being collapsed
     */
    void onListItemCollapsed(int position);
  }

  private ExpandCollapseListener expandCollapseListener;

  /**
   * parentItemList is the caller's list; itemList is the flattened list actually shown, with
   * children of expanded parents placed right after them.
   */
  private List<PT> parentItemList;
  protected List<Object> itemList;

  // Recycler views this adapter is currently attached to
  private List<RecyclerView> attachedRecyclerViewPool;

  /**
   * Primary constructor.
   * @param parentItemList The list of parent items that this adapter will wrap
   */
  public ExpandableVHAdapter(@NonNull List<PT> parentItemList) {
    this.parentItemList = parentItemList;
    // The flat list is built once here. Later parent changes reach it only through the
    // notifyParent methods.
    itemList = ExpandableAdapterHelper.generateParentChildItemList(parentItemList);
    attachedRecyclerViewPool = new ArrayList<>();
  }

  @Override
  public int getItemViewType(int position) {
    // The row type comes from the entry itself: a ParentWrapper is a parent, any other non-null
    // entry is a child, and a null entry throws.
    Object listItem = BaseAdapterHelper.getListItem(itemList, position);
    if (listItem instanceof ParentWrapper) {
      return TYPE_PARENT;
    } else if (listItem != null) {
      return TYPE_CHILD;
    } else {
      throw new IllegalStateException("Null object added");
    }
  }

  /**
   * Abstract method called from {@link #onCreateViewHolder(ViewGroup, int)} if the
   * viewType parameter and TYPE_PARENT constant value
   * are equal.
   *
   * @param parentViewGroup The {@link ViewGroup} to create the
   *                        {@link RecyclerView.ViewHolder}.
   * @return The newly created {@link BaseParentViewHolder} object.
   */
  protected abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

  /**
   * Abstract method called from {@link #onCreateViewHolder(ViewGroup, int)} if the
   * viewType parameter and TYPE_CHILD constant value are equal.
   *
   * @param childViewGroup The {@link ViewGroup} to create the
   *                       {@link RecyclerView.ViewHolder}.
   * @return The newly created {@link BaseChildViewHolder} object.
   */
  protected abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

  @Override
  public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    BaseRecyclerViewHolder baseRecyclerViewHolder;
    if (viewType == TYPE_PARENT) {
      PVH parentViewHolder = onCreateParentViewHolder(parent);
      // Only parent holders get the adapter as their listener, so only parent rows can expand or
      // collapse.
      parentViewHolder.setParentListItemExpandCollapseListener(this);
      baseRecyclerViewHolder = parentViewHolder;
    } else if (viewType == TYPE_CHILD) {
      baseRecyclerViewHolder = onCreateChildViewHolder(parent);
    } else {
      throw new IllegalStateException("Incorrect ViewType found");
    }
    return baseRecyclerViewHolder;
  }

  /**
   * Abstract method called from {@link #onBindViewHolder(BaseRecyclerViewHolder, int)} if
   * type of the given {@link RecyclerView.ViewHolder} is {@link #TYPE_PARENT}.
   * <p>
   * Bind data to the {@link BaseParentViewHolder}, using {@code parentListItem}.
   *
   * @param parentViewHolder The {@link RecyclerView.ViewHolder} to bind data to.
   * @param position         The item position.
   * @param parentListItem   The {@link BaseParentListItem} based data object
   */
  protected abstract void onBindParentViewHolder(PVH parentViewHolder, int position, BaseParentListItem parentListItem);

  /**
   * Abstract method called from {@link #onBindViewHolder(BaseRecyclerViewHolder, int)} if
   * type of the given {@link RecyclerView.ViewHolder} is {@link #TYPE_CHILD}.
   * <p>
   * Bind data to the {@link BaseChildViewHolder}, using {@code childListItem}.
   *
   * @param childViewHolder The {@link RecyclerView.ViewHolder} to bind data to.
   * @param position         The item position.
   * @param childListItem    The child data object
   */
  protected abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

  @Override
  public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {

    Object listItem = BaseAdapterHelper.getListItem(itemList, position);
    if (listItem == null) {
      throw new IllegalStateException("Incorrect ViewHolder found");
    }

    // Dispatch goes by the holder's view type. Parent binders get the unwrapped item, not the
    // ParentWrapper.
    if (holder.getItemViewType() == TYPE_PARENT) {
      PVH parentViewHolder = (PVH) holder;
      parentViewHolder.setItemClickable();
      onBindParentViewHolder(parentViewHolder, position, ((ParentWrapper) listItem).getParentListItem());
    } else if (holder.getItemViewType() == TYPE_CHILD) {
      CVH childViewHolder = (CVH) holder;
      childViewHolder.setItemClickable();
      onBindChildViewHolder(childViewHolder, position, listItem);
    }
  }

  @Override
  public int getItemCount() {
    return itemList.size();
  }

  @Override
  public void onParentListItemExpanded(int position) {
    // If the entry at this position is not a ParentWrapper, the call does nothing.
    Object listItem = BaseAdapterHelper.getListItem(itemList, position);
    if (listItem instanceof ParentWrapper) {
      expandParentListItem((ParentWrapper) listItem, position);
    }
  }

  @Override
  public void onParentListItemCollapsed(int position) {
    Object listItem = BaseAdapterHelper.getListItem(itemList, position);
    if (listItem instanceof ParentWrapper) {
      collapseParentListItem((ParentWrapper) listItem, position);
    }
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    // Each attach adds the recycler view; each detach removes one entry for it.
    attachedRecyclerViewPool.add(recyclerView);
  }

  @Override
  public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    super.onDetachedFromRecyclerView(recyclerView);
    attachedRecyclerViewPool.remove(recyclerView);
  }

  public void setExpandCollapseListener(ExpandCollapseListener expandCollapseListener) {
    this.expandCollapseListener = expandCollapseListener;
  }

  private void expandParentListItem(ParentWrapper listItem, int position) {

    // Expanding an already expanded parent does nothing, so its children are never added twice.
    if (!listItem.isExpanded()) {
      listItem.setExpanded(true);
      List<?> childItemList = listItem.getChildItemList();
      if (childItemList != null) {

        int childItemListSize = childItemList.size();
        for (int i = 0; i < childItemListSize; i++) {
          // Children go directly after the parent in their own order. With the parent at 4 and 3
          // children, they land at 5, 6 and 7.
          itemList.add(position + i + 1, childItemList.get(i));
        }

        notifyItemRangeInserted(position + 1, childItemListSize);
      }

      if (expandCollapseListener != null) {
        // The listener is given the position minus the count that getExpandedItemCount returns for
        // it.
        int expandedCountBeforePosition = ExpandableAdapterHelper.getExpandedItemCount(itemList, position);
        expandCollapseListener.onListItemExpanded(position - expandedCountBeforePosition);
      }
    }
  }

  private void collapseParentListItem(ParentWrapper listItem, int position) {
    // Collapsing an already collapsed parent does nothing.
    if (listItem.isExpanded()) {
      listItem.setExpanded(false);

      List<?> childItemList = listItem.getChildItemList();
      if (childItemList != null) {

        int childItemListSize = childItemList.size();
        // Children are removed from last to first so earlier indexes do not shift. With the parent
        // at 4 and 3 children, 7, 6 and 5 are removed in that order.
        for (int i = childItemListSize - 1; i >= 0; i--) {
          itemList.remove(position + i + 1);
        }

        // The removed range assumes the child list is the same size as when the parent was
        // expanded.
        notifyItemRangeRemoved(position + 1, childItemListSize);
      }

      if (expandCollapseListener != null) {
        int expandedCountBeforePostion = ExpandableAdapterHelper.getExpandedItemCount(itemList, position);
        expandCollapseListener.onListItemCollapsed(position - expandedCountBeforePostion);
      }
    }
  }

  public void notifyParentItemInserted(int position) {
    // position is an index in parentItemList, which must already hold the new item.
    PT parentListItem = parentItemList.get(position);

    // If the parent item added was the last position, the wrapper will not exist
    int parentWrapperIndex;
    if (position < parentItemList.size() - 1) {
      // Use the current state of the list to find the parent wrapper that
      // the new parent needs to be inserted before
      parentWrapperIndex = ExpandableAdapterHelper.getParentWrapperIndex(itemList, position);
    } else {
      // Just use the size of the list because the parent will be inserted at the end
      parentWrapperIndex = itemList.size();
    }

    // -1 means no wrapper index was found; then nothing is inserted or notified.
    if (parentWrapperIndex != -1) {
      int sizeChanged = insertParentItem(parentWrapperIndex, parentListItem);
      notifyItemRangeInserted(parentWrapperIndex, sizeChanged);
    }
  }

  public void notifyParentItemRangeInserted(int positionStart, int itemCount) {

    int parentWrapperIndex;
    if (positionStart < parentItemList.size() - itemCount) {
      parentWrapperIndex = ExpandableAdapterHelper.getParentWrapperIndex(itemList, positionStart);
    } else {
      parentWrapperIndex = itemList.size();
    }
  }

  /**
   * Only the wrapper is added, without children, so the returned row count is always 1.
   */
  private int insertParentItem(int index, BaseParentListItem parentListItem) {
    int sizeChanged = 1;
    ParentWrapper parentWrapper = new ParentWrapper(parentListItem);
    itemList.add(index, parentWrapper);
    return sizeChanged;
  }
}
