/*
 * Robolectric tests for choosing a city, from the cake tab's button and from the tab's page, and
 * for detecting the city at start-up, all against the stub store server that StoreServerRule
 * supplies. The checks cover the saved city preference, the cake tab's label and the URL its web
 * view last loaded. The helpers read rows straight from the list adapter, skipping header views;
 * open builds the chooser and waits until the server-fed list holds 深圳. In each test
 * MainFrameActivity starts the chooser for result, the test builds that activity from the same
 * intent, and it hands the result back with receiveResult so the cake tab reacts as it would on a
 * device.
 */
package com.ixravex.app.jobs.places;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixravex.app.Activity.ChooseCityActivity;
import com.ixravex.app.Activity.MainFrameActivity;
import com.ixravex.app.Fragment.CakeFragment;
import com.ixravex.app.R;
import com.ixravex.app.StoreServerRule;
import com.ixravex.app.model.Wish;
import com.ixravex.app.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Choose a city (cake tab, web bridge) and auto-detect the city at start, against the store server. */
@RunWith(RobolectricTestRunner.class)
public class CityTest {
    /**
     * A fresh rule per test, so each test runs against its own server; StoreServerRule.await
     * blocks until its condition holds.
     */
    @Rule public StoreServerRule store = new StoreServerRule();

    @Before
    public void grant() {
        // Granted before any activity is built, so screens that check these permissions when
        // created find them granted.
        Places.grantLocationAndStorage();
    }

    /** City names the list shows, in order (hot cities first). */
    static List<String> names(ListView list) {
        List<String> r = new ArrayList<>();
        // An adapter that is still null, because the cities have not come yet, gives an empty list
        // rather than an error; the rows are built fresh with getView and are not the views on
        // screen.
        if (list.getAdapter() != null) for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            r.add(((TextView) row.findViewById(R.id.city_name)).getText().toString());
        }
        return r;
    }

    static void tap(ListView list, String name) {
        // Clicks the first row whose name matches exactly, so a city listed twice, as 北京 is in the
        // hot and letter sections, is tapped in its first place; no match fails the test.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.city_name);
            if (t.getText().toString().equals(name)) { t.performClick(); return; }
        }
        fail("no city " + name);
    }

    static CakeFragment cake(MainFrameActivity main) {
        // Optional.get throws if no CakeFragment is attached to the main activity.
        return (CakeFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CakeFragment).findFirst().get();
    }

    static ChooseCityActivity open(Intent i) {
        // setup runs create through resume, but the city list fills only after the server answers,
        // hence the wait below.
        ChooseCityActivity a = Robolectric.buildActivity(ChooseCityActivity.class, i).setup().get();
        ListView list = a.findViewById(R.id.import_contact_listview);
        StoreServerRule.await(() -> names(list).contains("深圳"));
        return a;
    }

    @Test
    public void cityChosenFromCakeTabBySearchIsSavedAndReloadsTheTab() {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // The cake tab's own chooseCity button starts the chooser for result, caught on the next
        // line.
        cake(main).getView().findViewById(R.id.chooseCity).performClick();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        ChooseCityActivity a = open(next.intent);
        ListView list = a.findViewById(R.id.import_contact_listview);
        // hot cities (from the server's divisions) head the list, then every city by letter
        assertEquals(List.of("北京", "上海", "北京", "广州", "上海", "深圳", "香港"), names(list));
        EditText search = a.findViewById(R.id.birth_search_et);
        // "s" leaves 上海 in both sections plus 深圳, so the filter applies to the hot section as well
        // as the letter section.
        search.setText("s");
        StoreServerRule.await(() -> names(list).equals(List.of("上海", "上海", "深圳")));
        // 广 narrows the list to 广州 alone, and no hot row remains because 广州 is not among the hot
        // cities.
        search.setText("广");
        StoreServerRule.await(() -> names(list).equals(List.of("广州")));
        tap(list, "广州");
        assertTrue(a.isFinishing());
        // Choosing from the cake tab saves the city, here 440100 for 广州, before the chooser
        // finishes.
        assertEquals(440100, AppPreferences.loadCity(a).getCityId());
        shadowOf(main).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        assertEquals("广州", ((TextView) cake(main).getView().findViewById(R.id.chooseCity)).getText().toString());
        // After the result comes back the tab shows the new name and reloads its page with
        // cityId=440100.
        assertTrue(shadowOf((WebView) cake(main).getView().findViewById(R.id.webview)).getLastLoadedUrl().contains("cityId=440100"));
    }

    @Test
    public void pageAsksForACityWithoutSavingItAndOverseasIsRefused() {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // Calling chooseCity directly is the path the tab's page takes through the web bridge,
        // unlike the button click in the test above.
        cake(main).chooseCity();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        // Built step by step so the search clear button can be clicked after create but before
        // start, while the list has no data.
        ActivityController<ChooseCityActivity> c = Robolectric.buildActivity(ChooseCityActivity.class, next.intent).create();
        ChooseCityActivity a = c.get();
        ListView list = a.findViewById(R.id.import_contact_listview);
        a.findViewById(R.id.birth_search_clear).performClick(); // clearing before the list has come
        c.start().postCreate(null).resume().visible();
        StoreServerRule.await(() -> names(list).contains("深圳"));
        tap(list, "香港");
        // 香港 is refused with a toast and the chooser stays open.
        assertEquals("海外还没开通哦，暂时不支持选择此地区", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        tap(list, "深圳");
        assertTrue(a.isFinishing());
        // The saved city name stays empty, so a city asked for by the page is not stored in
        // preferences.
        assertEquals("", AppPreferences.loadCity(a).getName());
        shadowOf(main).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        String js = shadowOf((WebView) cake(main).getView().findViewById(R.id.webview)).getLastLoadedUrl();
        // The page receives the choice as a javascript: URL calling oibridge.chooseCityRet with
        // the name 深圳 and id 440300.
        assertTrue(js, js.startsWith("javascript:oibridge.chooseCityRet") && js.contains("深圳") && js.contains("440300"));
    }

    static void locateAt(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        LocationManager m = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Sets the shadow LocationManager's last known GPS fix, so any reading of it by the app
        // returns these coordinates.
        shadowOf(m).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    @Test
    public void locatedCityIsSavedWhenNoneIsStored() {
        // With no city stored, the app is expected to resolve these coordinates to 北京 (110100) and
        // save that without asking.
        locateAt(39.91, 116.41);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // The toast announcing the detected city marks the point where the saved city is in place.
        StoreServerRule.await(() -> "自动定位到：北京".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(110100, AppPreferences.loadCity(main).getCityId());
        assertEquals("北京", ((TextView) cake(main).getView().findViewById(R.id.chooseCity)).getText().toString());
        assertTrue(shadowOf((WebView) cake(main).getView().findViewById(R.id.webview)).getLastLoadedUrl().contains("cityId=110100"));
    }

    @Test
    public void anotherStoredCityAsksAndIgnoreIsRemembered() {
        Wish shanghai = new Wish();
        shanghai.setCityId(310100);
        shanghai.setName("上海");
        // Stores 上海 first, so the detected 北京 differs from it and a dialog asks whether to switch.
        AppPreferences.saveCity(RuntimeEnvironment.getApplication(), shanghai);
        locateAt(39.91, 116.41);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // Waits until the dialog's 忽略 button is found on screen.
        StoreServerRule.await(() -> Places.find(Places.dialogView(), "忽略") != null);
        assertNotNull(Places.find(Places.dialogView(), "当前选择城市是：上海，是否切换到自动定位到的城市：北京"));
        Places.click(Places.dialogView(), "忽略");
        // Ignoring records the detected city's code, 110100, as the one to skip, while the stored
        // city stays 上海.
        assertEquals(110100, AppPreferences.getIgnoreChangeCityCode(main));
        assertEquals("上海", AppPreferences.loadCity(main).getName());
    }
}
