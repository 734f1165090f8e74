package com.midalor.multiservices.dialogplus;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * This interface is an abstract definition for clients who needs to listen item click
 * events from {@link DialogPlus} instance.
 *
 */
public interface OnItemClickListener {

    /**
     * Method used to notify that a {@link DialogPlus} item click event in a particular view
     *
     * @param dialog
     *              The dialog who owns this event
     * @param item
     *              The item clicked in the dialog plus view
     * @param view
     *              The view clicked in the dialog plus
     * @param position
     *              The position of the item clicked
     */
    void onItemClick(@NonNull DialogPlus dialog, @NonNull Object item, @NonNull View view, int position);

}
