/*
 * Robolectric tests for ColoredRatingBar, run with native graphics so that bitmaps hold real
 * pixels. One test draws a 3.5 rating onto a canvas five star-widths wide and compares its middle
 * pixel row with the bar's own full and empty star bitmaps. The other sends a single lift event
 * and reads the rating back from both the bar and its listener.
 */
package com.ixravex.app.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoredRatingBarTest {

    @Test
    public void aHalfRatingDrawsHalfAStar() {
        ColoredRatingBar bar = new ColoredRatingBar(RuntimeEnvironment.getApplication(), null);
        bar.setRating(3.5f);
        // starBitmaps[0] serves as the full-star picture. The canvas is sized on the basis that
        // stars sit edge to edge, each as wide as emptyStar, so star k starts at x = k * w.
        Bitmap full = bar.starBitmaps[0], empty = bar.emptyStar;
        int w = empty.getWidth(), y = empty.getHeight() / 2;
        Bitmap drawn = Bitmap.createBitmap(5 * w, empty.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));

        // differ keeps the test from passing vacuously: if the full and empty stars matched on
        // this row, every comparison below would hold trivially.
        boolean differ = false;
        for (int x = 0; x < w; x++) {
            differ |= full.getPixel(x, y) != empty.getPixel(x, y);
            // the fourth star: its left half full, its right half empty
            if (x < w / 2 - 1) assertEquals(full.getPixel(x, y), drawn.getPixel(3 * w + x, y));
            // Together with the check above, columns w/2 - 1 through w/2 + 1 go unchecked, so the
            // column where the cut falls may match neither picture. The fifth star, starting at 4
            // * w, must be empty in every column.
            if (x > w / 2 + 1) assertEquals(empty.getPixel(x, y), drawn.getPixel(3 * w + x, y));
            assertEquals(empty.getPixel(x, y), drawn.getPixel(4 * w + x, y));
        }
        assertTrue(differ);
    }

    @Test
    public void touchRatesInWholeStars() {
        ColoredRatingBar bar = new ColoredRatingBar(RuntimeEnvironment.getApplication(), null);
        // It starts at -1 so that a listener that never fires leaves a value no rating check
        // accepts.
        final float[] reported = {-1};
        bar.setOnRatingBarChangeListener(new ColoredRatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(ColoredRatingBar ratingBar, float rating, boolean fromTouch) {
                if (fromTouch) reported[0] = rating;
            }
        });
        long t = SystemClock.uptimeMillis();
        // The event is an ACTION_UP alone, with no ACTION_DOWN before it, at x = 2.6 * w. Rating
        // in whole stars turns 2.6 into 3, not 2.6 or 2.5.
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.emptyStar.getWidth() * 2.6f, 1, 0));
        assertEquals(3f, bar.getRating(), 0f); // inside the third star
        assertEquals(3f, reported[0], 0f);
    }
}
