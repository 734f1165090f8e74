/*
 * Scales its drawable through an image matrix. A base scale fits the whole image inside the view,
 * a pinch multiplies the zoom factor, clamped to 1..4, and the result is centred. Pinch events
 * reach onScale through the ScaleGestureDetector, which calls setZoom, and size changes call
 * setZoom again so the fit follows the new bounds.
 */
package com.midalor.multiservices.Util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Full-screen image that fits the view at zoom 1 and zooms up to 4x with a pinch.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;
    private final Matrix matrix = new Matrix();
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // MATRIX makes setImageMatrix take effect; other scale types ignore the matrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setZoom(zoom * detector.getScaleFactor());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returning true keeps the later move events of the gesture coming, and the detector needs
        // them.
        return true;
    }

    /** Takes all the room it is given, whatever the image's size: the dialog's panel wraps its content. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reapplies the current zoom to the new width and height; before layout, setZoom can only
        // store the value.
        setZoom(zoom);
    }

    public void setZoom(float scale) {
        // For example, zoom 3 with a scale factor of 1.5 gives 4.5, clamped to 4; a result of 0.5
        // is raised to 1.
        zoom = Math.max(1f, Math.min(scale, MAX_ZOOM));
        Drawable drawable = getDrawable();
        // With no drawable or no size there is nothing to scale, but the clamped zoom is still
        // kept for the next call.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0) {
            return;
        }
        // For an 800x400 image in a 400x400 view, fit is min(0.5, 1) = 0.5, so the whole image
        // shows at zoom 1.
        float fit = Math.min(getWidth() / (float) drawable.getIntrinsicWidth(),
                getHeight() / (float) drawable.getIntrinsicHeight());
        float s = fit * zoom;
        matrix.setScale(s, s);
        // Centres the scaled image; at zoom 2 in that example s is 1.0, the image is 800 wide, and
        // the x offset is (400 - 800) / 2 = -200.
        matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * s) / 2f,
                (getHeight() - drawable.getIntrinsicHeight() * s) / 2f);
        setImageMatrix(matrix);
    }
}
