/*
 * Bounds-checked list access that returns null or false instead of throwing.
 */
package lib.widget.recyclerview.basic;

import java.util.Collection;
import java.util.List;

public final class BaseAdapterHelper {

    private BaseAdapterHelper() {
        throw new UnsupportedOperationException("Don't init me");
    }

    /**
     * Null when the list is null or the index is out of range.
     */
    public static <T> T getListItem(List<T> list, int index) {
        return checkIsLegalIndex(list, index) ? list.get(index) : null;
    }

    public static <T> boolean checkIsLegalIndex(Collection<T> collection, int index) {
        // Legal is 0 to size - 1; e.g. size 3 accepts 0, 1 and 2 but not -1 or 3.
        return collection != null && index >= 0 && index < collection.size();
    }
}
