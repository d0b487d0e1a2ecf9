/*
 * An ImageView drawn through one Matrix that every gesture changes in place. reset replaces the
 * matrix with a fit-and-centre mapping after each new drawable and each size change. The scale
 * detector multiplies it around the pinch focus, and one-finger moves translate it by the change
 * since the previous event.
 */
package com.obrovex.android.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows its image fitted and centred; two fingers zoom it and one finger moves it. A new image,
 * a new size or reset() fit it again.
 */
public class ScaleImageView extends ImageView {
    private Matrix matrix;
    private ScaleGestureDetector scaleDetector;
    /**
     * Last finger position in view pixels, the base for the next move step.
     */
    private float lastX, lastY;

    public ScaleImageView(Context context) {
        super(context);
        init();
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        matrix = new Matrix();
        // The MATRIX scale type makes the view draw with the matrix passed to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each factor is relative to the previous scale event, so postScale builds up the
                // total zoom step by step; no limit is kept.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void reset() {
        // The super constructor may set a drawable before init has run.
        Drawable d = getDrawable();
        // A view not yet laid out, or a drawable with no intrinsic width, cannot be fitted, so the
        // matrix is left as it is.
        if (matrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        // CENTER keeps the aspect ratio: a 2000x1000 image in a 1000x1000 view is scaled by 0.5
        // and moved down 250 px.
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // During a pinch, or with more than one finger down, moves only update the last
                // position, so the image does not jump when the pinch ends.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue moving from the finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view, the moves and the second finger too.
        return true;
    }
}
