package com.midalor.multiservices.dialogplus;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * This interface is an abstract definition for clients who needs to listen holder
 * events from {@link DialogPlus} instance.
 * <p/>
 * This is a generic way to response for view holder events
 */
public interface OnHolderListener {

  /**
   * Method used to notify a content holder item click event.
   *
   * @param item The item clicked in the view holder
   * @param view The view clicked in the view holder
   * @param position The position of the clicked item
   */
  void onItemClick(@NonNull Object item, @NonNull View view, int position);

}
