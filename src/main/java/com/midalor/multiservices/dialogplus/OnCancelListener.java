package com.midalor.multiservices.dialogplus;

import android.support.annotation.NonNull;

/**
 * This interface is an abstract definition for clients who needs to listen cancel
 * events from {@link DialogPlus} instance.
 *
 */
public interface OnCancelListener {

  /**
   * Method used to notify that {@link DialogPlus} instance has been canceled.
   *
   * @param dialog - The dialog who owns this event
   */
  void onCancel(@NonNull DialogPlus dialog);

}
