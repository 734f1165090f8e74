/*
 * Declares the contract for a view container that is inflated once, takes an optional header and
 * footer, each of which can scroll with the content or not, plus a background colour and a key
 * listener, and returns its inflated view.
 */
package com.midalor.multiservices.dialogplus;

import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface Holder {

    @NonNull
    View getInflatedView();

    void setBackgroundResource(@ColorRes int colorResId);

    void addHeader(@NonNull View header);

    void addHeader(@NonNull View header, boolean isScrolling);

    void addFooter(@NonNull View footer);

    void addFooter(@NonNull View footer, boolean isScrolling);

    @Nullable
    View getHeader();

    @Nullable
    View getFooter();

    void setOnKeyListener(View.OnKeyListener listener);

    @NonNull
    View getView(@NonNull LayoutInflater inflater, ViewGroup container);

}
