package com.midalor.multiservices.ExpandableRecyclerView;

import java.util.List;

/**
 * Contract a parent row model meets for the expandable list.
 */
public interface ParentListItem {

    /**
     * GroupViewHolder.bind calls size() on this, so return an empty list rather than null.
     */
    List<?> getChildItemList();

    /**
     * Returns whether the {@link ParentViewHolder} should start in a parent
     * expanded state or collapsed state. If set to {@code true}, the parent will
     * initialize as expanded and allow the user to collapse it. If set to
     * {@code false}, the parent will initialize as collapsed and
     * allow the user to expand it.
     */
    boolean isInitiallyExpanded();

    int getView_type();
}
