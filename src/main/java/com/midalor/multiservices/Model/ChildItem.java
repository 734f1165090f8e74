/*
 * Plain data for one child row: a title and value pair shown by the child view holder, plus a view
 * type, an id, an icon flag and an action string, each readable and writable through getters and
 * setters.
 */
package com.midalor.multiservices.Model;

public class ChildItem {
    String column_title,column_value;
    int view_type;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    String id;
    public boolean icon;
    public String action;

    public int getView_type() {
        return view_type;
    }

    public void setView_type(int view_type) {
        this.view_type = view_type;
    }

    /**
     * The no-argument form leaves every field at its default: null strings, view_type 0 and icon
     * false.
     */
    public ChildItem() {
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public ChildItem(String column_title, String column_value, int view_type,String id, boolean icon, String action) {
        this.column_title = column_title;
        this.column_value = column_value;
        this.view_type = view_type;
        this.icon=icon;
        this.id=id;
        this.action=action;
    }

    /**
     * This shorter form sets icon to false and leaves id and action null, so callers that need
     * them must set them afterwards.
     */
    public ChildItem(String column_title, String column_value, int view_type) {
        this.column_title = column_title;
        this.column_value = column_value;
        this.view_type = view_type;
        this.icon=false;
    }

    public boolean getIcon() {
        return icon;
    }

    public void setIcon(boolean icon) {
        this.icon = icon;
    }

    public String getColumn_title() {
        return column_title;
    }

    public void setColumn_title(String column_title) {
        this.column_title = column_title;
    }

    public String getColumn_value() {
        return column_value;
    }

    public void setColumn_value(String column_value) {
        this.column_value = column_value;
    }



}
