package com.midalor.multiservices.dialogplus;

import android.support.annotation.NonNull;

/**
 * This interface is an abstract definition for clients who needs to listen dismiss
 * events from {@link DialogPlus} instance.
 *
 */
public interface OnDismissListener {

    /**
     * Method used to notify that {@link DialogPlus} instance has been dismissed.
     *
     * @param dialog - The dialog who owns this event
     */
    void onDismiss(@NonNull DialogPlus dialog);

}
