package com.midalor.multiservices.dialogplus;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * This interface is an abstract definition for clients who needs to listen click
 * events from {@link DialogPlus} instance.
 *
 */
public interface OnClickListener {

    /**
     * Method used to notify that a {@link DialogPlus} click event in a particular view
     *
     * @param dialog -
     *               The dialog who owns this event
     * @param view   -
     *               The view that has been clicked in dialogPlus
     */
    void onClick(@NonNull DialogPlus dialog, @NonNull View view);

}
