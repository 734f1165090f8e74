/*
 * Data for one group header. It exposes its children through the ParentListItem interface, so the
 * list code can count and show them.
 */
package com.midalor.multiservices.Model;

import com.midalor.multiservices.ExpandableRecyclerView.ParentListItem;

import java.util.ArrayList;
import java.util.List;

public class GroupItem implements ParentListItem {

    String name,id;
    int view_type;

    public String getName() {
        return name;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public boolean getIcon() {
        return icon;
    }

    public void setIcon(boolean icon) {
        this.icon = icon;
    }

    public String otherInfo;
    public boolean icon;

    public void setName(String name) {
        this.name = name;
    }

    public List<ChildItem> getItems() {
        return items;
    }

    public void setItems(List<ChildItem> items) {
        this.items = items;
    }

    /**
     * Starts as an empty list, so a new group reports zero children and its arrow is hidden.
     * setItems replaces this reference with the caller's list.
     */
    public List<ChildItem> items = new ArrayList<>();

    public GroupItem() {
    }

    @Override
    public int getView_type() {
        return view_type;
    }

    public void setView_type(int view_type) {
        this.view_type = view_type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public List<?> getChildItemList() {
        return items;
    }

    /**
     * Always false, so every group starts collapsed.
     */
    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

}
