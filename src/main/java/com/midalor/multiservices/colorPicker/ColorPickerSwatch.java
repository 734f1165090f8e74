/*
 * Draws a filled circle of its colour, as large as the shorter side allows, and adds two rings
 * when it is created checked. A click hands the colour to the listener given at construction. The
 * colour and the checked state stay fixed for the life of the view.
 */
package com.midalor.multiservices.colorPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * One round colour swatch of the picker; the selected one carries a white and a black ring.
 */
public class ColorPickerSwatch extends View implements View.OnClickListener {

    private final int color;
    private final boolean checked;
    private final OnColorSelectedListener onColorSelectedListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public ColorPickerSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener) {
        super(context);
        this.color = color;
        this.checked = checked;
        this.onColorSelectedListener = listener;
        setOnClickListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, in a 96x80 view the radius is 40 and the centre is (48, 40).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Style and colour are set again on every draw, because a checked draw leaves the shared
        // Paint in stroke mode.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, radius, paint);
        if (checked) {
            paint.setStyle(Paint.Style.STROKE);
            // The ring widths scale with the swatch: a radius of 40 gives 8 px strokes, the white
            // ring at radius 24 spans 20 to 28, and the black ring at 16 spans 12 to 20, so the
            // two rings touch.
            paint.setStrokeWidth(radius / 5f);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * 0.6f, paint);
            paint.setColor(Color.BLACK);
            canvas.drawCircle(cx, cy, radius * 0.4f, paint);
        }
    }

    @Override
    public void onClick(View v) {
        if (onColorSelectedListener != null) {
            onColorSelectedListener.onColorSelected(color);
        }
    }
}
