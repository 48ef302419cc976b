/*
 * Robolectric tests for delivery addresses and orderer contacts across the order form, the
 * add/edit screen and the picker, run against the stub store server with PHONE logged in before
 * each test. A typical test opens the order form for a goods id and unit, and follow clicks a form
 * row and builds the screen that row starts for result. The test fills or taps that screen, waits
 * for it to finish, then checks the records the server holds for uid() and the ShippingAddress in
 * the result intent, fare included. receiveResult carries results back to the form or picker. Some
 * tests first post records straight to the server with call(), so the screens find them already
 * saved.
 */
package com.ixravex.app.jobs.places;

import static com.ixravex.app.jobs.places.Places.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixravex.app.Activity.AddConsigneeActivity;
import com.ixravex.app.Activity.CompleteOrderActivity;
import com.ixravex.app.Activity.PickConsigneeActivity;
import com.ixravex.app.R;
import com.ixravex.app.StoreServerRule;
import com.ixravex.app.View.AddressWheelView;
import com.ixravex.app.model.ShippingAddress;
import com.ixravex.stubserver.StoreServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Add, edit, pick and delete delivery addresses and orderer contacts, against the store server. */
@RunWith(RobolectricTestRunner.class)
public class ConsigneeTest {
    /**
     * A fresh stub server per test, so records posted in one test are not seen by the next.
     */
    @Rule public StoreServerRule store = new StoreServerRule();

    @Before
    public void login() throws Exception {
        // Logging in before every test makes the screens' server calls and uid() refer to the same
        // user.
        store.loginAs(PHONE);
    }

    static CompleteOrderActivity openForm(int goodsId, String unitId) {
        // Intent extras for the form: goods id, city 110100, unit id, amount 1 and r "detail".
        Intent i = new Intent().putExtra("goodsId", goodsId).putExtra("cityId", 110100).putExtra("unitId", unitId)
                .putExtra("amount", 1).putExtra("r", "detail");
        CompleteOrderActivity a = Robolectric.buildActivity(CompleteOrderActivity.class, i).setup().get();
        // A visible container and a non-empty amount mean the goods' details have reached the
        // form.
        StoreServerRule.await(() -> a.findViewById(R.id.container).getVisibility() == View.VISIBLE && text(a, R.id.tv_amount).length() > 0);
        StoreServerRule.awaitAnswers(); // also the goods' cities, which the address picker is handed
        return a;
    }

    /** Clicks a row of the form and starts the screen it asks for. */
    static <T extends Activity> T follow(Activity from, int row, Class<T> screen, ShadowActivity.IntentForResult[] asked) {
        from.findViewById(row).performClick();
        // asked[0] keeps the request so the caller can later answer it with receiveResult, which
        // needs that same intent.
        asked[0] = shadowOf(from).getNextStartedActivityForResult();
        // Fails at once if the row started a different screen than the test expects.
        assertEquals(screen.getName(), asked[0].intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(screen, asked[0].intent).setup().get();
        // Waits until no dialog is showing, so later taps do not act behind one.
        StoreServerRule.await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    static String confirm(Activity a) {
        // Returns the newest toast, which is the check message only if this click posted one; an
        // older toast would otherwise be returned.
        a.findViewById(R.id.confirm).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addressAddedFromOrderFormIsCheckedSavedAndQuotedForTheChosenUnit() {
        CompleteOrderActivity form = openForm(1001, "1001-2");
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        AddConsigneeActivity add = follow(form, R.id.layout_address, AddConsigneeActivity.class, asked);
        // The checks run in order: empty name, then phone format, then delivery area, then street,
        // each step below fixing one field and meeting the next message.
        assertEquals("联系人姓名不可为空", confirm(add));
        ((EditText) add.findViewById(R.id.inputname)).setText("张三");
        ((EditText) add.findViewById(R.id.inputphone)).setText("1390000");
        // "1390000" has only seven digits and is rejected.
        assertEquals("手机号码格式错误", confirm(add));
        ((EditText) add.findViewById(R.id.inputphone)).setText("13900000000");
        assertEquals("请选择配送区域", confirm(add));
        add.findViewById(R.id.inputaddress).performClick();
        View picker = dialogView();
        ((AddressWheelView) picker.findViewById(R.id.country)).setCurrentItem(1);
        click(picker, "确定");
        assertEquals("北京 北京 海淀区", text(add, R.id.inputaddress));
        assertEquals("请输入街道地址", confirm(add));
        ((EditText) add.findViewById(R.id.inputstreet)).setText("中关村大街8号");
        add.findViewById(R.id.confirm).performClick();
        StoreServerRule.await(add::isFinishing);
        JSONObject saved = StoreServer.consigneesOf(uid()).get(0);
        // The server stores county 110108 for the 海淀区 picked on the wheel.
        assertEquals(110108, saved.optInt("countyId"));
        assertEquals("中关村大街8号", saved.optString("address"));
        ShippingAddress back = (ShippingAddress) shadowOf(add).getResultIntent().getSerializableExtra("entity");
        assertEquals(15.0, back.getShippingFare(), 0.001); // county 10 + the 2-pound unit's 5
        assertEquals(saved.optInt("id"), back.getId()); // the order names it by this id
        shadowOf(form).receiveResult(asked[0].intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // After the result is handed back, the form's address row shows the new street.
        assertTrue(text(form, R.id.tv_address).contains("中关村大街8号"));
    }

    /** The row texts (name/phone line and address line) the picker's list shows. */
    static String rows(PickConsigneeActivity p) {
        ListView list = p.findViewById(R.id.list);
        StringBuilder b = new StringBuilder();
        // Each row becomes "name_phone tv_address|", so an empty list, or an adapter not yet set,
        // gives "", which the delete tests assert.
        if (list.getAdapter() != null) for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            b.append(((TextView) row.findViewById(R.id.name_phone)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tv_address)).getText()).append('|');
        }
        return b.toString();
    }

    static View row(PickConsigneeActivity p, int i) {
        ListView list = p.findViewById(R.id.list);
        // Builds a fresh row view for position i with getView(i, null, list), not the one on
        // screen; the delete tests click the delete button inside such a row.
        return list.getAdapter().getView(i, null, list);
    }

    static void tapRow(PickConsigneeActivity p, int i) {
        ListView list = p.findViewById(R.id.list);
        // Passes i as both position and id to the list's item click listener.
        list.performItemClick(row(p, i), i, i);
    }

    @Test
    public void contactAddedFromOrderFormThenEditedAndDeletedInThePicker() throws Exception {
        CompleteOrderActivity form = openForm(1001, "1001-1");
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        AddConsigneeActivity add = follow(form, R.id.layout_contact, AddConsigneeActivity.class, asked);
        // Entered from the contact row, the same add screen is titled for a contact and asks for
        // no address fields.
        assertEquals("添加联系人信息", text(add, R.id.title));
        ((EditText) add.findViewById(R.id.inputname)).setText("李四");
        ((EditText) add.findViewById(R.id.inputphone)).setText("23700000000");
        assertEquals("手机号码格式错误", confirm(add));
        ((EditText) add.findViewById(R.id.inputphone)).setText("13700000000");
        add.findViewById(R.id.confirm).performClick();
        StoreServerRule.await(add::isFinishing);
        assertEquals("李四", StoreServer.contactsOf(uid()).get(0).optString("name"));
        shadowOf(form).receiveResult(asked[0].intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertEquals("李四 13700000000", text(form, R.id.tv_contact));

        PickConsigneeActivity pick = Robolectric.buildActivity(PickConsigneeActivity.class,
                new Intent().putExtra("pickConsignee", false)).setup().get();
        StoreServerRule.await(() -> rows(pick).contains("李四"));
        // In edit mode a row tap opens the add screen for that record with startActivity, not for
        // result, so getNextStartedActivity catches it.
        pick.findViewById(R.id.edit).performClick();
        tapRow(pick, 0);
        Intent edit = shadowOf(pick).getNextStartedActivity();
        AddConsigneeActivity change = Robolectric.buildActivity(AddConsigneeActivity.class, edit).setup().get();
        assertEquals("修改联系人信息", text(change, R.id.title));
        ((EditText) change.findViewById(R.id.inputname)).setText("李小四");
        change.findViewById(R.id.confirm).performClick();
        StoreServerRule.await(change::isFinishing);
        assertEquals("李小四", StoreServer.contactsOf(uid()).get(0).optString("name"));
        // Handing the edit's result back makes the picker reload from the server, awaited on the
        // next line.
        shadowOf(pick).receiveResult(edit, Activity.RESULT_OK, shadowOf(change).getResultIntent());
        StoreServerRule.awaitAnswers(); // the list has reloaded
        assertTrue(rows(pick).contains("李小四"));

        // Delete asks for confirmation; the record goes from both server and list only after 确认.
        row(pick, 0).findViewById(R.id.delete).performClick();
        click(dialogView(), "确认");
        StoreServerRule.awaitAnswers();
        assertTrue(StoreServer.contactsOf(uid()).isEmpty());
        assertEquals("", rows(pick));
    }

    @Test
    public void addressEditedAndAddedInThePickerFromOrderForm() throws Exception {
        call("POST", "consignees", "name", "张三", "phone", "13900000000", "cityId", "110100", "countyId", "110105", "address", "朝阳路8号");
        CompleteOrderActivity form = openForm(1001, "1001-2");
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        // With an address already saved, the address row opens the picker instead of the add
        // screen the first test reached.
        PickConsigneeActivity pick = follow(form, R.id.layout_address, PickConsigneeActivity.class, asked);
        StoreServerRule.await(() -> rows(pick).contains("朝阳路8号"));
        pick.findViewById(R.id.edit).performClick();
        tapRow(pick, 0);
        Intent edit = shadowOf(pick).getNextStartedActivity();
        AddConsigneeActivity change = Robolectric.buildActivity(AddConsigneeActivity.class, edit).setup().get();
        StoreServerRule.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("修改收货信息", text(change, R.id.title));
        // The edit screen fills the area from the saved county 110105 as 北京 北京 朝阳区.
        assertEquals("北京 北京 朝阳区", text(change, R.id.inputaddress));
        ((EditText) change.findViewById(R.id.inputstreet)).setText("朝阳路9号");
        change.findViewById(R.id.confirm).performClick();
        StoreServerRule.await(change::isFinishing);
        JSONObject saved = StoreServer.consigneesOf(uid()).get(0);
        assertEquals("朝阳路9号", saved.optString("address"));
        // Only the street changed; the county is sent back unchanged.
        assertEquals(110105, saved.optInt("countyId"));
        shadowOf(pick).receiveResult(edit, Activity.RESULT_OK, shadowOf(change).getResultIntent());
        StoreServerRule.awaitAnswers();
        assertTrue(rows(pick).contains("朝阳路9号"));

        // Cancel leaves edit mode before the add-address row is used.
        pick.findViewById(R.id.cancel).performClick();
        pick.findViewById(R.id.addAddressLayout).performClick();
        Intent added = shadowOf(pick).getNextStartedActivity();
        AddConsigneeActivity add = Robolectric.buildActivity(AddConsigneeActivity.class, added).setup().get();
        StoreServerRule.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) add.findViewById(R.id.inputname)).setText("赵六");
        ((EditText) add.findViewById(R.id.inputphone)).setText("13900000002");
        add.findViewById(R.id.inputaddress).performClick();
        // Confirming the wheel untouched takes its current selection for the area.
        click(dialogView(), "确定");
        ((EditText) add.findViewById(R.id.inputstreet)).setText("朝阳路10号");
        add.findViewById(R.id.confirm).performClick();
        StoreServerRule.await(add::isFinishing);
        assertEquals(2, StoreServer.consigneesOf(uid()).size());
        shadowOf(pick).receiveResult(added, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // Receiving the add screen's result makes the picker finish at once and pass the new
        // address on to the form.
        assertTrue(pick.isFinishing());
        ShippingAddress back = (ShippingAddress) shadowOf(pick).getResultIntent().getSerializableExtra("entity");
        assertEquals(5.0, back.getShippingFare(), 0.001); // 朝阳区 0 + the 2-pound unit's 5
    }

    @Test
    public void pickedAddressCarriesItsFareAndOneOutsideTheGoodsCitiesIsRefused() throws Exception {
        call("POST", "consignees", "name", "王五", "phone", "13900000001", "cityId", "440100", "countyId", "440106", "address", "天河路1号");
        call("POST", "consignees", "name", "张三", "phone", "13900000000", "cityId", "110100", "countyId", "110108", "address", "中关村大街8号");
        CompleteOrderActivity form = openForm(1002, "1002-1");
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        PickConsigneeActivity pick = follow(form, R.id.layout_address, PickConsigneeActivity.class, asked);
        StoreServerRule.await(() -> rows(pick).contains("天河路1号"));
        // The server's order of the two records is not relied on, so the 广州 row's index is found
        // from the first row's name.
        int gz = rows(pick).startsWith("王五") ? 0 : 1;
        tapRow(pick, gz);
        // Goods 1002 is not offered in 广州, so that row is refused with a toast and the picker
        // stays open.
        assertEquals("该商品在【广州】不提供", ShadowToast.getTextOfLatestToast());
        assertFalse(pick.isFinishing());
        tapRow(pick, 1 - gz);
        StoreServerRule.await(pick::isFinishing);
        ShippingAddress back = (ShippingAddress) shadowOf(pick).getResultIntent().getSerializableExtra("entity");
        // Fare 10.0 for county 110108 with unit 1002-1, against 15.0 for the same county with unit
        // 1001-2 in the first test.
        assertEquals(10.0, back.getShippingFare(), 0.001);
        shadowOf(form).receiveResult(asked[0].intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertTrue(text(form, R.id.tv_address).contains("中关村大街8号"));
    }

    @Test
    public void addressIsDeletedFromMine() throws Exception {
        call("POST", "consignees", "name", "张三", "phone", "13900000000", "cityId", "110100", "countyId", "110105", "address", "朝阳路8号");
        // Fully qualified because MainFrameActivity is not imported in this file.
        com.ixravex.app.Activity.MainFrameActivity main = Robolectric.buildActivity(com.ixravex.app.Activity.MainFrameActivity.class).setup().get();
        main.findViewById(R.id.threeTab).performClick();
        main.findViewById(R.id.addressLayout).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        PickConsigneeActivity pick = Robolectric.buildActivity(PickConsigneeActivity.class, i).setup().get();
        StoreServerRule.await(() -> rows(pick).contains("朝阳路8号"));
        // Drains every activity already started, so the check after the tap sees only what the tap
        // itself starts.
        while (shadowOf(pick).getNextStartedActivity() != null) { }
        tapRow(pick, 0); // from Mine the list is only for managing
        assertNull(shadowOf(pick).getNextStartedActivity());
        assertFalse(pick.isFinishing());
        // The row's delete button is used in edit mode, turned on here first.
        pick.findViewById(R.id.edit).performClick();
        row(pick, 0).findViewById(R.id.delete).performClick();
        click(dialogView(), "确认");
        StoreServerRule.awaitAnswers();
        assertTrue(StoreServer.consigneesOf(uid()).isEmpty());
        assertEquals("", rows(pick));
    }

    /**
     * Casts the view to TextView, so the id must name one.
     */
    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
}
