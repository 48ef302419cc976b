/*
 * Exercises PriceCalendarView inside a real activity, with three day cells, one priced day, two
 * leading blank cells and a listener that captures the picked date. After layout, taps on grid
 * children check three things: an unpriced day only shows a toast, the priced day shows its price
 * and reports its year, month, day and value code, and the static selectedDate and selectedPrice
 * fields get set. The adapter is then asked to reuse a day cell for a blank position.
 */
package com.ixravex.app.View;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixravex.app.R;
import com.ixravex.app.model.SpecItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PriceCalendarViewTest {

    @Test
    public void tappingAPricedDaySelectsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<SpecItem> days = new ArrayList<SpecItem>();
        for (int d = 1; d <= 3; d++) {
            SpecItem day = new SpecItem();
            // Each description has the same year:month:day form as the keys in prices, so only day
            // 2 finds an entry.
            day.setDescription("2026:3:" + d);
            day.setRank(d);
            days.add(day);
        }
        SpecItem priced = new SpecItem();
        priced.setKey("2026:3:2");
        priced.setYear(2026);
        priced.setMonth(3);
        priced.setDay(2);
        priced.setPrice("128");
        priced.setLabel("3月2日");
        priced.setValue("t2");
        HashMap<String, SpecItem> prices = new HashMap<String, SpecItem>();
        prices.put("2026:3:2", priced);

        // Two blank cells before day 1.
        PriceCalendarView calendar = new PriceCalendarView(activity, days, prices, 2);
        // This one-element holder lets the anonymous listener write to it; it stays null until a
        // date is accepted.
        final Object[] selected = new Object[1];
        calendar.setCalendarCallback(new PriceCalendarView.OnDateSelectedListener() {
            public void onDateSelected(int year, int month, int day, String code) {
                selected[0] = new Object[] {year, month, day, code};
            }
        });
        activity.setContentView(calendar);
        // Idling the main looper lets the GridView lay out its children, so that getChildAt
        // returns cells.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) calendar.getChildAt(0);

        // With two blank cells first, grid position 2 holds day 1, which has no price entry.
        grid.getChildAt(2).performClick();
        assertEquals("该天不支持预售", ShadowToast.getTextOfLatestToast());
        assertNull(selected[0]);

        // Position 3 holds day 2, the only priced day; its price view puts ￥ before the stored
        // string 128.
        View dayTwo = grid.getChildAt(3);
        assertEquals("￥128", ((TextView) dayTwo.findViewById(R.id.price)).getText().toString());
        dayTwo.performClick();
        assertArrayEquals(new Object[] {2026, 3, 2, "t2"}, (Object[]) selected[0]);
        assertEquals("2026:3:2", PriceCalendarView.selectedDate);
        assertEquals("128", PriceCalendarView.selectedPrice);

        // A day cell reused for a blank position shows nothing.
        View blank = calendar.getAdapter().getView(0, dayTwo, grid);
        assertEquals("", ((TextView) blank.findViewById(R.id.text)).getText().toString());
        assertEquals("", ((TextView) blank.findViewById(R.id.price)).getText().toString());
    }
}
