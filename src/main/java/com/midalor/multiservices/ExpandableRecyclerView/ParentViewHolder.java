package com.midalor.multiservices.ExpandableRecyclerView;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holds the open or shut state of a group row; the adapter sets it on every bind and again on each
 * tap.
 */
public class ParentViewHolder extends RecyclerView.ViewHolder {

    private boolean mExpanded;

    public ParentViewHolder(View itemView) {
        super(itemView);
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    /**
     * Called when a tap opens or shuts the row, after {@link #setExpanded}.
     *
     * @param wasExpanded the state the row had before the tap
     */
    public void onExpansionToggled(boolean wasExpanded) {
    }
}
