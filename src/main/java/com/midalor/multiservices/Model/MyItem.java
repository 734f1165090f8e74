/*
 * Holds one checkable row with a title, an id and a checked flag; only the flag can change after
 * construction, so rows can toggle it in place.
 */
package com.midalor.multiservices.Model;

public class MyItem {

    String title, id;
    boolean checked;

    public MyItem(String title, boolean checked, String id) {
        this.title = title;
        this.checked = checked;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
