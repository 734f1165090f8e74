/*
 * Builds its grid in onCreateDialog from the values set by initialize, so initialize must be
 * called before the dialog is shown. Each swatch gets this dialog as its listener; the dialog
 * passes the chosen colour on to the caller's listener and then dismisses itself.
 */
package com.midalor.multiservices.colorPicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.GridLayout;

/**
 * Grid of colour swatches, columns wide; size 1 gives large swatches, any other value small ones.
 * A tap reports the colour and closes the dialog.
 */
public class ColorPickerDialog extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {

    public static final int SIZE_LARGE = 1;

    protected int mTitleResId;
    protected int[] mColors = new int[0];
    protected int mSelectedColor;
    /**
     * With these defaults, a dialog that was never initialized shows an empty grid with one
     * column.
     */
    protected int mColumns = 1;
    protected int mSize;
    protected ColorPickerSwatch.OnColorSelectedListener mListener;

    public void initialize(int titleResId, int[] colors, int selectedColor, int columns, int size) {
        mTitleResId = titleResId;
        mColors = colors;
        mSelectedColor = selectedColor;
        mColumns = columns;
        mSize = size;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        float density = getActivity().getResources().getDisplayMetrics().density;
        // Sizes are given in dp and converted to pixels; at density 2.0 a large swatch is 128 px,
        // a small one 96 px, and the margin 8 px.
        int side = (int) ((mSize == SIZE_LARGE ? 64 : 48) * density);
        int margin = (int) (4 * density);
        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(mColumns);
        // The padding is twice the margin, so 16 px at density 2.0.
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        for (int color : mColors) {
            // Only a colour equal to mSelectedColor gets the rings, and any duplicates of it in
            // mColors are ringed too.
            ColorPickerSwatch swatch = new ColorPickerSwatch(getActivity(), color, color == mSelectedColor, this);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = side;
            params.height = side;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitleResId)
                .setView(grid)
                .create();
    }

    @Override
    public void onColorSelected(int color) {
        if (mListener != null) {
            mListener.onColorSelected(color);
        }
        // mSelectedColor is updated, but the grid is not rebuilt, since the dialog closes next.
        mSelectedColor = color;
        dismiss();
    }
}
