/*
 * Draws a rounded-rectangle fill and then a stroked outline behind the TextView's own text. Only
 * the two-argument constructor reads the corner radius, from index 0 of the countdownText
 * styleable; the three-argument one keeps 15. Both constructors then call initPaints, which sets a
 * fully transparent fill and an opaque black 3 px border. The color and width setters change the
 * paints and request a redraw.
 */
package com.ixravex.app.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixravex.app.R;

public class CountDownText extends TextView {

    /**
     * Corner radius in pixels, used for both the x and y radius of the rounded rectangle.
     */
    private int radius = 15;
    private Paint borderPaint = new Paint();
    private Paint backgroundPaint = new Paint();
    private int borderWidth = 3;

    public CountDownText(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.countdownText);
        radius = (int) array.getDimension(0, 15f);
        array.recycle();

        initPaints();
    }

    public CountDownText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Because -1 is the int value 0xFFFFFFFF, opaque white cannot be set through this method.
     */
    public void setBGBackgroundColor(int color) {
        // -1 means "keep the current color"
        if (color == -1)
            return;
        if (backgroundPaint != null) {
            backgroundPaint.setColor(color);
            postInvalidate();
        }
    }

    public void setBorderColor(int color) {
        // -1 means "keep the current color"
        if (color == -1)
            return;
        if (borderPaint != null) {
            borderPaint.setColor(color);
            postInvalidate();
        }
    }

    /**
     * Stores the width so that a later initPaints call reuses it.
     */
    public void setBorderWidth(int width) {
        borderWidth = width;
        if (borderPaint != null) {
            borderPaint.setStrokeWidth(borderWidth);
            postInvalidate();
        }
    }

    /**
     * Must run after the field initializers, because both paints are created there and only
     * configured here.
     */
    public void initPaints() {
        borderPaint.setColor(0xff000000);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(0x00000000);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();
        // The rectangle covers the measured size, so a stroke centered on its edge is half clipped
        // by the view bounds.
        RectF rectf = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rectf, radius, radius, backgroundPaint);
        canvas.drawRoundRect(rectf, radius, radius, borderPaint);
        // The superclass draws the text last, so it sits on top of both the fill and the border.
        super.onDraw(canvas);
    }
}
