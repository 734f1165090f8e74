package com.midalor.multiservices.dialogplus;

import android.support.annotation.NonNull;
import android.widget.BaseAdapter;

/**
 * This interface is an abstract definition for an adapter based view.
 */
public interface HolderAdapter extends Holder {

    /**
     * Method used for setting adapter to {@link Holder} view implementation
     *
     * @param adapter
     */
    void setAdapter(@NonNull BaseAdapter adapter);

    /**
     * Method used for setting listener to {@link Holder} view implementation
     *
     * @param listener
     */
    void setOnItemClickListener(OnHolderListener listener);

}
