/*
 * Helpers for a flat adapter list that mixes parent entries, each wrapped in ParentWrapper, with
 * expanded child items stored as plain objects. generateParentChildItemList builds the starting
 * list with one wrapper per parent and no children, and the other two methods scan such a list by
 * position.
 */
package lib.widget.recyclerview.expandable;

import java.util.ArrayList;
import java.util.List;

import lib.widget.recyclerview.expandable.model.BaseParentListItem;
import lib.widget.recyclerview.expandable.model.ParentWrapper;

public class ExpandableAdapterHelper {
    public static List<Object> generateParentChildItemList(List<? extends BaseParentListItem> parentItemList) {
        BaseParentListItem parentListItem;
        ParentWrapper parentWrapper;
        List<Object> parentWrapperList = new ArrayList<>();

        int parentListItemCount = parentItemList.size();
        for (int i = 0; i < parentListItemCount; ++i) {
            parentListItem = parentItemList.get(i);
            parentWrapper = new ParentWrapper(parentListItem);
            parentWrapperList.add(parentWrapper);
        }
        return parentWrapperList;
    }

    /**
     * Counts non-ParentWrapper entries in indexes 0 to position-1; for [P, c, c, P] and position 3
     * the result is 2. position must not exceed the list size.
     */
    public static int getExpandedItemCount(List<Object> itemList, int position) {
        int expandedItemCount = 0;
        Object item;
        if (position == 0) {
            return expandedItemCount;
        } else {
            for (int i = 0; i < position; ++i) {
                item = itemList.get(i);
                if (item instanceof ParentWrapper) {
                    continue;
                } else {
                    ++expandedItemCount;
                }
            }
        }
        return expandedItemCount;
    }

    //获取第parentIndex个父项在列表中的position，找不到时返回-1
    public static int getParentWrapperIndex(List<Object> itemList, int parentIndex) {
        int parentIndexCnt = 0;
        int listItemCount = itemList.size();
        for (int i = 0; i < listItemCount; i++) {
            Object item = itemList.get(i);
            if (item instanceof ParentWrapper) {
                parentIndexCnt++;
                // parentIndex is zero-based: for [P, c, P] with parentIndex 1 the count reaches 2
                // at i=2, so 2 is returned.
                if (parentIndexCnt > parentIndex) {
                    return i;
                }
            }
        }

        return -1;
    }
}
