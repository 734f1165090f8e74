/*
 * Holds one child row of the expandable list: the constructor looks up the title and value text
 * views once, and bind copies a ChildItem's title and value into them.
 */
package com.midalor.multiservices.ExpandableRecyclerView;

import android.view.View;
import android.widget.TextView;

import com.midalor.multiservices.Model.ChildItem;
import com.midalor.multiservices.R;

public class ChildItemViewHolder extends ChildViewHolder {

    public TextView column_title,column_value;

    public ChildItemViewHolder(View itemView) {
        super(itemView);
        column_title = itemView.findViewById(R.id.column_title);
        column_value = itemView.findViewById(R.id.column_value);
    }

    public void bind(ChildItem childItem) {
        column_title.setText(childItem.getColumn_title());
        column_value.setText(childItem.getColumn_value());
    }

}
