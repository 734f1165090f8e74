/*
 * Declares a callback that receives a list of MyItem objects.
 */
package com.midalor.multiservices.interfaces;

import com.midalor.multiservices.Model.MyItem;

import java.util.ArrayList;

public interface Myadapterinterface {
    public void callbackTag(ArrayList<MyItem> list);
}
