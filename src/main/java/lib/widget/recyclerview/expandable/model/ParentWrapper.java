/*
 * Pairs a parent item with an expanded flag that starts false. The child list is fetched from the
 * item on every call, so it follows the item's current list.
 */
package lib.widget.recyclerview.expandable.model;

import java.util.List;

/**
 * Wraps a parent item together with its expanded state.
 */
public class ParentWrapper {

    private final BaseParentListItem parentListItem;
    private boolean expanded;

    public ParentWrapper(BaseParentListItem parentListItem) {
        this.parentListItem = parentListItem;
    }

    public BaseParentListItem getParentListItem() {
        return parentListItem;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<?> getChildItemList() {
        return parentListItem.getChildItemList();
    }
}
