/*
 * Holds the load-more row. bind attaches a click listener to its text view, and that listener's
 * onClick body is empty.
 */
package com.midalor.multiservices.ExpandableRecyclerView;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.midalor.multiservices.R;

public class OtherViewHolder extends RecyclerView.ViewHolder {

    public TextView loadmore;

    public OtherViewHolder(View itemView) {
        super(itemView);
        loadmore = itemView.findViewById(R.id.loadmore);
    }

    public void bind() {

        loadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


}
