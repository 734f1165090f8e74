/*
 * Builds its whole view tree in the constructor: a vertical root holding a header container, a
 * ListView that gets all the remaining height, and a footer container. addHeader and addFooter put
 * a view either in the fixed container or inside the ListView as a scrolling header or footer, and
 * they remember only the last view added. Clicks come in from the ListView, are shifted past any
 * scrolling headers, and are checked against the adapter's range before they reach the
 * OnHolderListener.
 */
package com.midalor.multiservices.dialogplus;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * The list part of a {@link DialogPlus}: a fixed header, the rows and a fixed footer. Headers and
 * footers added as scrolling go inside the list; row positions reported exclude them.
 */
public class ListHolder implements HolderAdapter, AdapterView.OnItemClickListener {

    private final LinearLayout root;
    private final LinearLayout headerContainer;
    private final LinearLayout footerContainer;
    private final ListView listView;
    private View header, footer;
    private BaseAdapter adapter;
    private OnHolderListener listener;

    public ListHolder(Context context) {
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        footerContainer = new LinearLayout(context);
        footerContainer.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(context);
        listView.setOnItemClickListener(this);
        root.addView(headerContainer);
        // A height of 0 with weight 1 lets the list fill the space the header and footer leave, so
        // the footer stays visible below a long list.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(footerContainer);
    }

    @NonNull
    @Override
    public View getInflatedView() {
        return root;
    }

    @Override
    public void setBackgroundResource(@ColorRes int colorResId) {
        root.setBackgroundResource(colorResId);
    }

    @Override
    public void addHeader(@NonNull View header) {
        addHeader(header, false);
    }

    @Override
    public void addHeader(@NonNull View header, boolean isScrolling) {
        if (isScrolling) {
            // On platform versions before KitKat, ListView accepts addHeaderView only before
            // setAdapter, so scrolling headers should be added first there.
            listView.addHeaderView(header);
        } else {
            headerContainer.addView(header);
        }
        // Only the last header is kept here, though any earlier ones stay in the layout.
        this.header = header;
    }

    @Override
    public void addFooter(@NonNull View footer) {
        addFooter(footer, false);
    }

    @Override
    public void addFooter(@NonNull View footer, boolean isScrolling) {
        if (isScrolling) {
            listView.addFooterView(footer);
        } else {
            footerContainer.addView(footer);
        }
        this.footer = footer;
    }

    @Nullable
    @Override
    public View getHeader() {
        return header;
    }

    @Nullable
    @Override
    public View getFooter() {
        return footer;
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener keyListener) {
        root.setOnKeyListener(keyListener);
    }

    @NonNull
    @Override
    public View getView(@NonNull LayoutInflater inflater, ViewGroup container) {
        // The same root comes back on every call, so it can be attached to only one parent.
        return root;
    }

    @Override
    public void setAdapter(@NonNull BaseAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    @Override
    public void setOnItemClickListener(OnHolderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For example, with one scrolling header a tap at ListView position 3 becomes row 2; the
        // header itself gives -1 and is dropped, as are scrolling footers at or past getCount.
        int row = position - listView.getHeaderViewsCount();
        if (listener != null && row >= 0 && row < adapter.getCount()) {
            listener.onItemClick(adapter.getItem(row), view, row);
        }
    }
}
