package com.midalor.multiservices.dialogplus;

import android.support.annotation.NonNull;

/**
 * This interface is an abstract definition for clients who needs to listen
 * back events from {@link DialogPlus} instance.
 *
 */
public interface OnBackPressListener {

  /**
   * Method used to notify that back button has been pressed for a particular {@link DialogPlus}
   *
   * @param dialog - The dialog who owns this event
   */
  void onBackPressed(@NonNull DialogPlus dialog);

}
