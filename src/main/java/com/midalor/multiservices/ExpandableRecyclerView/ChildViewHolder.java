package com.midalor.multiservices.ExpandableRecyclerView;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base holder for child rows; it adds nothing to RecyclerView.ViewHolder.
 */
public class ChildViewHolder extends RecyclerView.ViewHolder {

    /**
     * Default constructor.
     *
     * @param itemView The {@link View} being hosted in this ViewHolder
     */
    public ChildViewHolder(View itemView) {
        super(itemView);
    }

}
