/*
 * Backs a list of plain CheckBox rows with MyItem objects. Each row shows its item's title and
 * checked flag, and a user toggle writes the flag back to the item before handing the whole list
 * to the callback. A recycled view is reused only when it is a CheckBox.
 */
package com.midalor.multiservices.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.midalor.multiservices.Model.MyItem;
import com.midalor.multiservices.interfaces.Myadapterinterface;

import java.util.ArrayList;

/**
 * Check rows over the categories; every change is reported with the whole list.
 */
public class MyCustomAdapter extends BaseAdapter {

    ArrayList<MyItem> list;
    Context context;
    Myadapterinterface myadapterinterface;

    public MyCustomAdapter(ArrayList<MyItem> list, Context context, Myadapterinterface myadapterinterface) {
        this.list = list;
        this.context = context;
        this.myadapterinterface = myadapterinterface;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckBox checkBox = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(context);
        final MyItem item = list.get(position);
        // Detaches the old listener first; otherwise setChecked below would fire it for the item
        // this recycled box used to show and report a change nobody made.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(item.getTitle());
        checkBox.setChecked(item.isChecked());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setChecked(isChecked);
                // The callback gets the full shared list, so it can read every checked flag at
                // once.
                myadapterinterface.callbackTag(list);
            }
        });
        return checkBox;
    }
}
