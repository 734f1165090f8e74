/*
 * The Builder collects the context, adapter, header layout, click listener and expanded flag, and
 * create passes them to the constructor. The constructor builds a ListHolder, adds the header as a
 * fixed view, attaches the adapter, and wraps the holder's view in a Dialog without a title,
 * pinned to the bottom of the screen at full width. Row clicks travel from the ListView through
 * ListHolder's OnHolderListener to the caller's listener, along with this dialog, so the callback
 * can dismiss it.
 */
package com.midalor.multiservices.dialogplus;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;

/**
 * A list dialog at the bottom of the screen with an optional header; a row tap is reported to
 * the {@link OnItemClickListener} with the row's item, view and position. Expanded, it takes the
 * whole height.
 */
public class DialogPlus {

    private final Dialog dialog;
    private final View headerView;
    private final OnItemClickListener onItemClickListener;

    DialogPlus(Builder builder) {
        LayoutInflater inflater = LayoutInflater.from(builder.context);
        onItemClickListener = builder.onItemClickListener;
        HolderAdapter holder = new ListHolder(builder.context);
        // A header layout of 0 means no header, and getHeaderView then returns null.
        if (builder.headerLayout != 0) {
            headerView = inflater.inflate(builder.headerLayout, null);
            holder.addHeader(headerView);
        } else {
            headerView = null;
        }
        holder.setAdapter(builder.adapter);
        holder.setOnItemClickListener(new OnHolderListener() {
            @Override
            public void onItemClick(@NonNull Object item, @NonNull View view, int position) {
                // The caller's listener is optional; when it is null, row taps do nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(DialogPlus.this, item, view, position);
                }
            }
        });
        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ListHolder ignores the inflater and the container and returns its prebuilt root.
        dialog.setContentView(holder.getView(inflater, null));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The width always fills the screen; the height wraps the list unless the builder was set
        // to expanded.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                builder.expanded ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static Builder newDialog(@NonNull Context context) {
        return new Builder(context);
    }

    public View getHeaderView() {
        return headerView;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private BaseAdapter adapter;
        private int headerLayout;
        private OnItemClickListener onItemClickListener;
        /**
         * Defaults to false, which gives a wrap-content height.
         */
        private boolean expanded;

        /**
         * Package-private, so callers start a dialog with newDialog.
         */
        Builder(Context context) {
            this.context = context;
        }

        public Builder setAdapter(@NonNull BaseAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder setHeader(int layoutResId) {
            this.headerLayout = layoutResId;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
            return this;
        }

        public Builder setExpanded(boolean expanded) {
            this.expanded = expanded;
            return this;
        }

        public DialogPlus create() {
            return new DialogPlus(this);
        }
    }
}
