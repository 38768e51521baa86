/*
 * Children are typed List<?>, so any item type fits and users must cast.
 */
package lib.widget.recyclerview.expandable.model;

import java.util.List;

/**
 * A parent entry of an expandable list; its children are shown under it when expanded.
 */
public interface BaseParentListItem {

    List<?> getChildItemList();
}
