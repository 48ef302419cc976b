/*
 * Draws the image through its own matrix. fitImage sets a centred fit, pinching multiplies scale
 * within 1 to 3 about the fingers, and a one-finger drag pans once the image is zoomed. Each zoom
 * or pan goes through fixTranslation, which keeps the image in bounds and recomputes onLeftSide
 * and onRightSide. scale mirrors the zoom held in the matrix so that pagerCanScroll can read it,
 * and resetScale runs whenever the drawable or the view size changes.
 */
package com.ixravex.app.View;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.ixravex.app.model.MultiTouchEvent;

/**
 * ImageView that fits its image, zooms with two fingers (1x to 3x) and pans while zoomed. A tap
 * is a click. onLeftSide and onRightSide tell GalleryViewPager whether the zoomed image has
 * reached that edge, so the pager may take the swipe.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 3f;

    public boolean onLeftSide = true;
    public boolean onRightSide = true;

    private Matrix matrix;
    /**
     * Scratch buffer for reading the matrix's nine entries.
     */
    private final float[] values = new float[9];
    /**
     * Zoom relative to the fitted image; 1 means not zoomed.
     */
    private float scale = 1f;
    private final PointF last = new PointF();
    private final PointF start = new PointF();
    /**
     * Set once a drag passes the touch slop or a second finger lifts; a gesture that ends without
     * it counts as a click.
     */
    private boolean moved;
    private int touchSlop;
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
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new scale is clamped and only the ratio is applied: at 2.5, a pinch factor
                // of 1.5 is cut to 3, so the matrix scales by 1.2.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                scale = newScale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                return true;
            }
        });
    }

    /**
     * Back to the fitted, unzoomed image.
     */
    public void resetScale() {
        scale = 1f;
        fitImage();
    }

    /**
     * The pager may page freely only while the image is not zoomed.
     */
    public boolean pagerCanScroll() {
        // Exact comparison works because onScale clamps to exactly 1f and resetScale sets it.
        return scale == 1f;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A call made before init, such as from the superclass constructor, finds no matrix and is
        // skipped.
        if (matrix != null) {
            resetScale();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetScale();
    }

    private void fitImage() {
        Drawable d = getDrawable();
        // There is nothing to fit until the view is laid out and the image has a size;
        // onSizeChanged fits it later.
        if (d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // Example: a 540×540 image in a 1080×1920 view gets fit 2 and is moved down 420 so it sits
        // centred.
        float fit = Math.min((float) getWidth() / d.getIntrinsicWidth(),
                (float) getHeight() / d.getIntrinsicHeight());
        matrix.setScale(fit, fit);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * fit) / 2,
                (getHeight() - d.getIntrinsicHeight() * fit) / 2);
        setImageMatrix(matrix);
        updateSides();
    }

    /**
     * Keeps the image covering the view on each axis where it is larger, and centred where it is
     * smaller.
     */
    private void fixTranslation() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        matrix.getValues(values);
        float dx = fix(values[Matrix.MTRANS_X], getWidth(), d.getIntrinsicWidth() * values[Matrix.MSCALE_X]);
        float dy = fix(values[Matrix.MTRANS_Y], getHeight(), d.getIntrinsicHeight() * values[Matrix.MSCALE_Y]);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
        updateSides();
    }

    /**
     * Returns the shift that corrects one axis. Example: with view 1080 and content 2160, min is
     * -1080; a translation of -1200 gives +120, 50 gives -50 and -500 gives 0.
     */
    private static float fix(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            // Content no larger than the view is centred on that axis.
            return (viewSize - contentSize) / 2 - trans;
        }
        float min = viewSize - contentSize;
        if (trans < min) {
            return min - trans;
        }
        return trans > 0 ? -trans : 0;
    }

    private void updateSides() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        matrix.getValues(values);
        float left = values[Matrix.MTRANS_X];
        float right = left + d.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        // A one-pixel margin absorbs float rounding, so an image resting on an edge counts as
        // being at it.
        onLeftSide = left >= -1;
        onRightSide = right <= getWidth() + 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so pinches are tracked alongside the pan
        // logic below.
        scaleDetector.onTouchEvent(event);
        // MultiTouchEvent reads each pointer by its index, which ACTION_POINTER_UP relies on.
        MotionWrapper ev = new MultiTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(ev.getX(0), ev.getY(0));
                start.set(last);
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning needs a single finger and no pinch in progress; when not zoomed,
                // movement is tracked only for the click test.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    float x = ev.getX(0), y = ev.getY(0);
                    if (Math.abs(x - start.x) > touchSlop || Math.abs(y - start.y) > touchSlop) {
                        moved = true;
                    }
                    if (scale > 1f) {
                        matrix.postTranslate(x - last.x, y - last.y);
                        fixTranslation();
                    }
                    last.set(x, y);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left behind goes on panning from where it is.
                moved = true;
                // With two fingers down, this picks the one that did not lift: index 1 if index 0
                // lifted, else 0.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                last.set(ev.getX(remaining), ev.getY(remaining));
                break;
            case MotionEvent.ACTION_UP:
                // Only a gesture that stayed within the slop performs a click.
                if (!moved) {
                    performClick();
                }
                break;
        }
        // Always consumes the event so the view keeps receiving the whole gesture.
        return true;
    }
}
