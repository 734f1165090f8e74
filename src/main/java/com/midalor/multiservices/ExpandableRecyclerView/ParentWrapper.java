/*
 * Wraps one ParentListItem with an expanded flag that the adapter changes as rows open and shut.
 * The initial state and the child list are read through from the wrapped item on each call.
 */
package com.midalor.multiservices.ExpandableRecyclerView;

import java.util.List;

/**
 * A parent row of the list together with whether its children are shown.
 */
public class ParentWrapper {

    private final ParentListItem mParentListItem;
    /**
     * Starts false whatever isInitiallyExpanded reports; only setExpanded changes it.
     */
    private boolean mExpanded;

    public ParentWrapper(ParentListItem parentListItem) {
        mParentListItem = parentListItem;
    }

    public ParentListItem getParentListItem() {
        return mParentListItem;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    public boolean isInitiallyExpanded() {
        return mParentListItem.isInitiallyExpanded();
    }

    public List<?> getChildItemList() {
        return mParentListItem.getChildItemList();
    }
}
