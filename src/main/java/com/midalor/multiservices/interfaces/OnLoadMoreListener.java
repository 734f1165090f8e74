/*
 * Declares a callback that the list adapter invokes to request more rows.
 */
package com.midalor.multiservices.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
