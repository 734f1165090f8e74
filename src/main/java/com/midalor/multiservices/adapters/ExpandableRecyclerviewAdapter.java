/*
 * Supplies the row views for a two-level list on top of ExpandableRecyclerAdapter: it inflates a
 * parent layout or a child layout and hands each item to its holder's bind method. The base class
 * decides which item is a parent or a child and calls these hooks with it.
 */
package com.midalor.multiservices.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.midalor.multiservices.ExpandableRecyclerView.ChildItemViewHolder;
import com.midalor.multiservices.ExpandableRecyclerView.GroupViewHolder;
import com.midalor.multiservices.ExpandableRecyclerView.ParentListItem;
import com.midalor.multiservices.Model.ChildItem;
import com.midalor.multiservices.Model.GroupItem;
import com.midalor.multiservices.R;

import java.util.List;

public  class ExpandableRecyclerviewAdapter extends ExpandableRecyclerAdapter<GroupViewHolder, ChildItemViewHolder> {
    private LayoutInflater mInflator;

    /**
     * Passes both lists and the RecyclerView to the base class; the inflater comes from the same
     * context that the rows are built in.
     */
    public ExpandableRecyclerviewAdapter(Context context, List<? extends ParentListItem> parentItemList, List<Object> itemList, RecyclerView recyclerView) {
        super(context, parentItemList,itemList,recyclerView);
        mInflator = LayoutInflater.from(context);
    }

    @Override
    public GroupViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View groupView = mInflator.inflate(R.layout.list_parent_view, parentViewGroup, false);
        return new GroupViewHolder(groupView);
    }

    @Override
    public ChildItemViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View childView =mInflator.inflate(R.layout.list_child_view, childViewGroup, false);
        return new ChildItemViewHolder(childView);
    }

    @Override
    public void onBindParentViewHolder(GroupViewHolder groupViewHolder, int position, ParentListItem parentListItem) {
        // Every parent item given to this adapter must be a GroupItem, or this cast throws
        // ClassCastException.
        GroupItem groupItem = (GroupItem) parentListItem;
        groupViewHolder.bind(groupItem);
    }

    @Override
    public void onBindChildViewHolder(ChildItemViewHolder childViewHolder, int position, Object childListItem) {
        // Likewise every child item must be a ChildItem.
        ChildItem childItem = (ChildItem) childListItem;
        childViewHolder.bind(childItem);
    }

}
