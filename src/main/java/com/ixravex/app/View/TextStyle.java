/*
 * Mutable bundle of text drawing options held in public fields. The single constructor fills every
 * field except lineWidth from fixed defaults, and callers then change fields directly.
 */
package com.ixravex.app.View;

import android.graphics.Color;

public class TextStyle {
    public int style;
    public String text;
    public int textColor;
    public float textSize;
    public int strokeColor;
    public int backgroundColor;
    public boolean bold;
    public int hintColor;
    public float hintSize;
    public float maxWidth;
    public String symbol;
    public float offset;
    public int lineColor;
    public int lineWidth;


    /**
     * Color.parseColor reads the eight-digit form as alpha plus RGB, so MASK_COLOR is partly
     * transparent while the six-digit colours are opaque.
     */
    public static final int MASK_COLOR = Color.parseColor("#88363636");
    public static final int WHITE_TEXT = Color.parseColor("#ffffff");
    public static final int BLUE_COLOR = Color.parseColor("#00BFFF");
    public static final int WHITE_HINT = Color.parseColor("#ffffff");
    public static final int WHITE_LINE = Color.parseColor("#ffffff");


    /**
     * The defaults are style 0, white text and hint at size 14, a blue stroke, a MASK_COLOR
     * background, not bold, maxWidth 100, symbol x, offset 0 and a white line.
     */
    public TextStyle(String text) {
        applyValues(
                0,
                text,
                WHITE_TEXT,
                14,
                BLUE_COLOR,
                MASK_COLOR,
                false,
                WHITE_HINT,
                14,
                100,
                "x",
                0,
                WHITE_LINE
        );
    }

    /**
     * Copies each argument into the field of the same name; lineWidth is not a parameter and keeps
     * its default of 0.
     */
    private void applyValues(int style,
                             String text,
                             int textColor,
                             float textSize,
                             int strokeColor,
                             int backgroundColor,
                             boolean bold,
                             int hintColor,
                             float hintSize,
                             float maxWidth,
                             String symbol,
                             float offset,
                             int lineColor
    ) {
        this.style = style;
        this.text = text;
        this.textColor = textColor;
        this.textSize = textSize;
        this.strokeColor = strokeColor;
        this.backgroundColor = backgroundColor;
        this.bold = bold;
        this.hintColor = hintColor;
        this.hintSize = hintSize;
        this.maxWidth = maxWidth;
        this.symbol = symbol;
        this.offset = offset;
        this.lineColor = lineColor;
    }
}
