package com.ixravex.app.util;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.LruCache;
import android.view.Gravity;

/**
 * Creates rectangle drawables whose fill fades from the given color on the gravity side to
 * transparent on the other side. Recent results sit in a small LRU cache keyed on all three
 * inputs, so a repeated request skips rebuilding the color ramp.
 */
public class GradientDrawables {
    /**
     * Holds at most 10 drawables. Equal inputs reuse the cached state, but each later caller gets its own Drawable.
     */
    private static final LruCache<Integer, Drawable> cache = new LruCache<Integer, Drawable>(10);

    /**
     * 创建渐变的背景图
     */
    public static Drawable createGradientDrawable(int startColor, int startToEndWidth, int gravity) {
        // The key is computed before the width is clamped below, and int overflow simply wraps.
        int key = ((startColor * 31 + startToEndWidth) * 31) + gravity;
        Drawable cachedDrawable = cache.get(key);
        if (cachedDrawable != null) {
            // mutate gives this caller's copy its own state, so changing it leaves the cached
            // drawable as it was.
            return cachedDrawable.getConstantState().newDrawable().mutate();
        }
        // Keeping at least two stops holds the divisor (startToEndWidth - 1) above zero.
        startToEndWidth = Math.max(startToEndWidth, 2);
        final PaintDrawable drawable = new PaintDrawable();
        drawable.setShape(new RectShape());
        final int[] colors = new int[startToEndWidth];
        final int r = Color.red(startColor);
        final int g = Color.green(startColor);
        final int b = Color.blue(startColor);
        final int a = Color.alpha(startColor);
        for (int i = 0; i < startToEndWidth; i++) {
            final float val = 1.0f * i / (startToEndWidth - 1);
            // Alpha follows val cubed, so the ramp stays faint for most of its length. With 5
            // stops and alpha 255, the cubes are 0, 0.016, 0.125, 0.42 and 1, which gives alphas
            // 0, 3, 31, 107 and 255 when the clamp leaves values in 0..1 unchanged.
            colors[i] = Color.argb((int) ((float) a * MathUtils.clamp(0, 1, (float) Math.pow(val, 3))), r, g, b);
        }
        final float x0, y0, x1, y1;
        // Stop 0 is transparent, so the color is full at x1. LEFT puts x1 at 0 and RIGHT puts it
        // at the full width. Any other horizontal gravity leaves both x values at 0, so there is
        // no horizontal change.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                x0 = 1;
                x1 = 0;
                break;
            case Gravity.RIGHT:
                x0 = 0;
                x1 = 1;
                break;
            default:
                x0 = 0;
                x1 = 0;
                break;
        }
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                y0 = 1;
                y1 = 0;
                break;
            case Gravity.BOTTOM:
                y0 = 0;
                y1 = 1;
                break;
            default:
                y0 = 0;
                y1 = 0;
                break;
        }
        drawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // This is called with the drawable's size, which turns the 0 and 1 factors into
                // pixel coordinates.
                return new LinearGradient(width * x0, height * y0, width * x1, height * y1,
                        colors, null, Shader.TileMode.CLAMP);
            }
        });
        cache.put(key, drawable);
        return drawable;
    }
}
