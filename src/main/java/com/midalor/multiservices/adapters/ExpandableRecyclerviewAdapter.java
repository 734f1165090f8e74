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

/**
 * Adapter for an expandable list whose parents are GroupItem and children are ChildItem.
 */
public  class ExpandableRecyclerviewAdapter extends ExpandableRecyclerAdapter<GroupViewHolder, ChildItemViewHolder> {
    private LayoutInflater mInflator;

    /**
     * Context is kept only for its inflater; the lists and RecyclerView go to the base adapter
     * unchanged.
     */
    public ExpandableRecyclerviewAdapter(Context context, List<? extends ParentListItem> parentItemList, List<Object> mItemList, RecyclerView recyclerView) {
        super(context, parentItemList,mItemList,recyclerView);
        mInflator = LayoutInflater.from(context);
    }

    @Override
    public GroupViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View movieCategoryView = mInflator.inflate(R.layout.list_parent_view, parentViewGroup, false);
        return new GroupViewHolder(movieCategoryView);
    }

    @Override
    public ChildItemViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View moviesView =mInflator.inflate(R.layout.list_child_view, childViewGroup, false);
        return new ChildItemViewHolder(moviesView);
    }

    @Override
    public void onBindParentViewHolder(GroupViewHolder movieCategoryViewHolder, int position, ParentListItem parentListItem) {
        // Casts without a check, so every parent item must be a GroupItem or binding throws
        // ClassCastException.
        GroupItem movieCategory = (GroupItem) parentListItem;
        movieCategoryViewHolder.bind(movieCategory);
    }

    @Override
    public void onBindChildViewHolder(ChildItemViewHolder moviesViewHolder, int position, Object childListItem) {
        // Every child item must be a ChildItem, for the same reason.
        ChildItem movies = (ChildItem) childListItem;
        moviesViewHolder.bind(movies);
    }

}
