/*
 * Drives the hour wheel of TimePickerDialog by touch under Robolectric and checks what the save
 * button reports. The dialog gets four labels with index 0 selected, is shown, and its hour
 * WheelView is looked up in the dialog's decor view. A long upward drag, a settle period and a
 * click on save must leave both the wheel and the single-selection listener at index 3.
 */
package com.ixravex.app.View;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixravex.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimePickerDialogTest {

    @Test
    public void draggingTheWheelUpPicksTheLastDay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimePickerDialog picker = new TimePickerDialog(activity, "送达时间");
        picker.setHourItemsAt(new ArrayList<String>(Arrays.asList("今天", "明天", "后天", "周五")), 0);
        // It starts at -1 so that a listener that never fires cannot match index 3.
        final int[] picked = {-1};
        picker.setSelectListener(new TimePickerDialog.OnTimeConfirmListener() {
            public void onSingleSelected(int index) { picked[0] = index; }
            public void onDualSelected(int hourIndex, int minuteIndex) { }
        });
        picker.show();
        // Idling lets the dialog inflate its layout before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        WheelView wheel = (WheelView) dialog.findViewById(R.id.hour);

        // A slow drag far upwards: the wheel stops at its last item.
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 2000, 0));
        // Forty moves of 50 pixels each, 100 ms apart, run from y = 1950 up to 0. That is 2000
        // pixels of travel, far more than four items need, so the wheel is pushed against its end.
        for (int y = 1950; y >= 0; y -= 50) {
            t += 100;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        // A further second at rest before lifting keeps the release from carrying much speed, so
        // the wheel settles where the drag left it.
        t += 1000;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 0, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 0, 0));
        // The wheel settles with a Scroller: let its time pass before running its messages.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();

        // Both the wheel's own index and the listener's index are checked, so the test fails if
        // the wheel moved without reporting or reported without moving.
        dialog.findViewById(R.id.save).performClick();
        assertEquals(3, wheel.getCurrentItem());
        assertEquals(3, picked[0]);
    }
}
