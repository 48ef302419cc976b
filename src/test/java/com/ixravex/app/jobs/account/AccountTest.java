/*
 * Robolectric tests that walk the account screens opened from the Mine tab, each run against the
 * stub store server that StoreServerRule supplies and driven by SignInTest's static helpers for
 * typing, clicking, dialogs and started intents. Each test logs a user in on the server or leaves
 * nobody logged in, opens a screen and acts through its real views. It then checks toasts, the
 * server's stored user record and the values kept in AppPreferences. Moves between screens are
 * followed by reading the next started intent and building that activity from it.
 */
package com.ixravex.app.jobs.account;

import static com.ixravex.app.StoreServerRule.call;
import static com.ixravex.app.jobs.account.SignInTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixravex.app.Activity.AccountManagerActivity;
import com.ixravex.app.Activity.AfterSaleActivity;
import com.ixravex.app.Activity.BrowseHistoryActivity;
import com.ixravex.app.Activity.ChangePasswordActivity;
import com.ixravex.app.Activity.CouponsActivity;
import com.ixravex.app.Activity.LoginActivity;
import com.ixravex.app.Activity.MainFrameActivity;
import com.ixravex.app.Activity.MyApplication;
import com.ixravex.app.Activity.MyFavouriteActivity;
import com.ixravex.app.Activity.NewPhoneRegistActivity;
import com.ixravex.app.Activity.OrderListActivity;
import com.ixravex.app.Activity.PickConsigneeActivity;
import com.ixravex.app.Activity.RegisterByPhoneActivity;
import com.ixravex.app.Activity.VerifyEmailActivity;
import com.ixravex.app.Activity.WebBrowserActivity;
import com.ixravex.app.Fragment.CenterFragment;
import com.ixravex.app.R;
import com.ixravex.app.StoreServerRule;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.stubserver.StoreServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The account screens reached from the Mine tab, against the store server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule public StoreServerRule store = new StoreServerRule();

    /** Opens the account overview and waits for the server's user and password status. */
    static ActivityController<AccountManagerActivity> overview() {
        ActivityController<AccountManagerActivity> c = Robolectric.buildActivity(AccountManagerActivity.class).setup();
        View v = root(c.get());
        // Loading counts as done when either the preferences report a password or the hint shows
        // the set-password wording, so the wait ends for accounts both with and without a
        // password.
        StoreServerRule.await(() -> AppPreferences.getPasswordStatus(c.get()) || "设置密码".equals(text(v, R.id.passwordHint)));
        return c;
    }

    /** Back on the overview: waits until the email row reads email. */
    static void reload(ActivityController<AccountManagerActivity> c, String email) {
        // Pausing and then resuming reruns the overview's resume path, as happens on returning
        // from a child screen. The wait then lasts until the email row shows the expected text.
        c.pause().resume();
        StoreServerRule.await(() -> email.equals(text(root(c.get()), R.id.account_email)));
    }

    /**
     * The decor view is used so that views anywhere in the activity's window can be found by id.
     */
    static View root(Activity a) { return a.getWindow().getDecorView(); }

    @Test
    public void overviewFromMineThenLogOut() throws Exception {
        store.loginAs(PHONE);
        AppPreferences.setPwd(null, "" + "secret1".hashCode());   // as the login saved it
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        // threeTab switches main to Mine, and topBg in CenterFragment then starts the account
        // overview.
        click(root(main), R.id.threeTab);
        click(fragment(main, CenterFragment.class).getView(), R.id.topBg);
        AccountManagerActivity a = next(main, AccountManagerActivity.class);
        View v = root(a);
        // The test waits for the change-password row to become visible before reading the other
        // rows.
        StoreServerRule.await(() -> v.findViewById(R.id.change_password).getVisibility() == View.VISIBLE);
        assertEquals("" + StoreServer.user(PHONE).getInt("uid"), text(v, R.id.account_id));
        assertEquals(PHONE + " 修改绑定", text(v, R.id.account_phone));
        // The row shows the address masked as a first letter and ** before the domain, then three
        // spaces and the action wording.
        assertEquals("d**@shop.example   更改绑定", text(v, R.id.account_email));
        assertEquals("修改密码", text(v, R.id.passwordHint));

        click(v, R.id.logoff);
        // Cancelling the confirm dialog must leave the session in place.
        clickInDialog("确认", "取消");
        assertTrue(MyApplication.getInstance().isLoggedIn());
        click(v, R.id.logoff);
        // Confirming finishes the overview, ends the session and clears the saved uid and password
        // to empty strings.
        clickInDialog("确认", "确认");
        assertTrue(a.isFinishing());
        assertFalse(MyApplication.getInstance().isLoggedIn());
        assertEquals("", AppPreferences.getUid(null));
        assertEquals("", AppPreferences.getPwd(null));
        click(root(main), R.id.threeTab);
        // With nobody logged in, the Mine tab now starts LoginActivity.
        next(main, LoginActivity.class);
    }

    @Test
    public void changePasswordChecksRepeatThenSavesTrimmed() throws Exception {
        store.loginAs(PHONE);
        AppPreferences.setPwd(null, "" + "secret1".hashCode());   // as the login saved it
        AccountManagerActivity a = overview().get();
        click(root(a), R.id.change_password);
        ChangePasswordActivity c = next(a, ChangePasswordActivity.class);
        View v = root(c);
        type(v, R.id.change_old, "secret1");
        type(v, R.id.change_code, "newpass2");
        // The two new-password entries differ, so the repeat check must reject them with a toast.
        type(v, R.id.change_code_re, "newpass3");
        click(v, R.id.confirm);
        assertEquals("两次输入的新密码不一样，请检查一下", ShadowToast.getTextOfLatestToast());

        // Only the first entry has a trailing space. After trimming the two match, and the trimmed
        // value is what the server stores and what preferences keep, as the hash string of
        // newpass2.
        type(v, R.id.change_code, "newpass2 ");
        type(v, R.id.change_code_re, "newpass2");
        click(v, R.id.confirm);
        StoreServerRule.await(c::isFinishing);
        assertEquals("修改密码成功!请记住新密码", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass2", StoreServer.user(PHONE).getString("password"));
        assertEquals("" + "newpass2".hashCode(), AppPreferences.getPwd(null));
    }

    @Test
    public void setPasswordWhenTheAccountHasNone() throws Exception {
        StoreServer.user(PHONE).put("password", "");       // signed up by SMS: no password yet
        store.loginAs(PHONE);
        AccountManagerActivity a = overview().get();
        assertEquals("设置密码", text(root(a), R.id.passwordHint));
        click(root(a), R.id.change_password);
        ChangePasswordActivity c = next(a, ChangePasswordActivity.class);
        View v = root(c);
        // An account without a password has no old one to ask for, so the old-password field is
        // hidden.
        assertEquals(View.GONE, v.findViewById(R.id.change_old).getVisibility());
        type(v, R.id.change_code, "setpw1");
        type(v, R.id.change_code_re, "setpw1");
        click(v, R.id.confirm);
        StoreServerRule.await(c::isFinishing);
        assertEquals("密码设置成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("setpw1", StoreServer.user(PHONE).getString("password"));
    }

    @Test
    public void bindAPhone() throws Exception {
        // The email account starts with no phone and its phone flag at 0, so the phone row offers
        // binding.
        StoreServer.user(EMAIL).put("phone", "").put("phoneVerified", 0);
        store.loginAs(EMAIL);
        AccountManagerActivity a = overview().get();
        assertEquals("绑定手机号", text(root(a), R.id.account_phone));
        click(root(a), R.id.account_phone);
        RegisterByPhoneActivity b = next(a, RegisterByPhoneActivity.class);
        View v = root(b);
        String phone = "13900000003";
        String taken = "13900000005";   // another account's, signed up by SMS login
        // The taken number becomes a separate account through direct server calls: a type-5 SMS
        // code request, then an SMS login with that code and the returned ticket.
        String t = call("POST", "code/sms", null, "phone", taken, "type", "5").getString("ticket");
        call("POST", "user/login/sms", null, "phone", taken, "code", StoreServer.codeSentTo(taken), "ticket", t);
        type(v, R.id.inputPhone, taken);
        // Pressing the action before any code is typed stops at the empty-code check.
        click(v, R.id.btn_action);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        click(v, R.id.getCode);
        awaitToast("发送成功！请查收");
        type(v, R.id.inputCode, StoreServer.codeSentTo(taken));
        click(v, R.id.btn_action);
        // The server refuses a number that already belongs to another account, and the email
        // account keeps an empty phone.
        awaitToast("该手机号已绑定其他账号");
        assertEquals("", StoreServer.user(EMAIL).getString("phone"));
        // The bind screen is finished by hand before it is reopened from the overview for the
        // fresh number.
        b.finish();

        click(root(a), R.id.account_phone);
        b = next(a, RegisterByPhoneActivity.class);
        v = root(b);
        type(v, R.id.inputPhone, phone);
        click(v, R.id.getCode);
        awaitToast("发送成功！请查收");
        type(v, R.id.inputCode, StoreServer.codeSentTo(phone));
        click(v, R.id.btn_action);
        StoreServerRule.await(b::isFinishing);
        assertEquals("恭喜，绑定手机成功，以后您也可以用手机号登录了。", ShadowToast.getTextOfLatestToast());
        // The new phone ends up both on the server and in the locally saved user.
        assertEquals(phone, StoreServer.user(EMAIL).getString("phone"));
        assertEquals(phone, AppPreferences.loadUser().getPhone());
    }

    @Test
    public void changeTheBoundPhone() throws Exception {
        store.loginAs(PHONE);
        int uid = StoreServer.user(PHONE).getInt("uid");
        AccountManagerActivity a = overview().get();
        click(root(a), R.id.account_phone);
        NewPhoneRegistActivity b = next(a, NewPhoneRegistActivity.class);
        View v = root(b);
        // The hint names the number currently bound to the account.
        assertEquals("绑定手机号:" + PHONE, text(v, R.id.HintPhone));
        String phone = "13900000004";
        type(v, R.id.inputPhone, phone);
        // A code typed before any code was requested is rejected.
        type(v, R.id.inputCode, "123456");
        click(v, R.id.action);
        assertEquals("验证码不对", ShadowToast.getTextOfLatestToast());

        click(v, R.id.getCode);
        awaitToast("验证码发送成功");
        type(v, R.id.inputCode, StoreServer.codeSentTo(phone));
        click(v, R.id.action);
        StoreServerRule.await(b::isFinishing);
        assertEquals("恭喜，更改绑定手机成功，以后请使用新手机号登录。", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        // Looking the user up by the new phone yields the original uid, so the number moved to the
        // existing account rather than creating a new one.
        assertEquals(uid, StoreServer.user(phone).getInt("uid"));
        assertEquals(phone, AppPreferences.loadUser().getPhone());
    }

    @Test
    public void bindVerifyAndChangeAnEmail() throws Exception {
        // The phone account starts without an email, so the email row offers binding.
        StoreServer.user(PHONE).put("email", "").put("emailVerified", 0);
        store.loginAs(PHONE);
        ActivityController<AccountManagerActivity> ac = overview();
        // v stays usable across the reloads below because pause and resume keep the same activity
        // and window.
        View v = root(ac.get());
        assertEquals("去绑定邮箱", text(v, R.id.account_email));

        click(v, R.id.account_email);                        // bind (type 0)
        VerifyEmailActivity e = next(ac.get(), VerifyEmailActivity.class);
        type(root(e), R.id.content, "new@shop");
        click(root(e), R.id.action);
        // The first address fails the format check with a toast; the second one passes.
        assertEquals("您输入的邮箱格式不对", ShadowToast.getTextOfLatestToast());
        type(root(e), R.id.content, "new@shop.example");
        click(root(e), R.id.action);
        clickInDialog("恭喜验证邮件发送成功，请尽快查收邮件。如果您是更改绑定邮件请在验证新邮箱地址后重新登录。", "知道了");
        // Dismissing the success dialog finishes the email screen.
        assertTrue(e.isFinishing());

        reload(ac, "n**@shop.example   去验证");             // verify (type 2): the address is filled in
        click(v, R.id.account_email);
        e = next(ac.get(), VerifyEmailActivity.class);
        // In verify mode the content field is prefilled with the stored address, so the action
        // needs no typing.
        assertEquals("new@shop.example", text(root(e), R.id.content));
        click(root(e), R.id.action);
        clickInDialog("知道了", "知道了");
        call("GET", "email/confirm?token=" + StoreServer.mailTo("new@shop.example"), null);   // the mail's link

        reload(ac, "n**@shop.example   更改绑定");           // change (type 1) shows the current address
        click(v, R.id.account_email);
        e = next(ac.get(), VerifyEmailActivity.class);
        assertEquals("new@shop.example", text(root(e), R.id.oriEmail));
        type(root(e), R.id.content, "other@shop.example");
        click(root(e), R.id.action);
        clickInDialog("知道了", "知道了");
        // After the change, the server holds the new address in place of the verified one.
        assertEquals("other@shop.example", StoreServer.user(PHONE).getString("email"));
    }

    @Test
    public void mineLinksOpenTheirScreensAndGatedOnesAfterLogin() throws Exception {
        // Nobody is logged in, so gated entries on Mine route through login first.
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        View c = fragment(main, CenterFragment.class).getView();
        click(c, R.id.unpayLayout);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        next(main, LoginActivity.class);
        click(c, R.id.couponLayout);
        // peekNextStartedActivity reads the login intent without removing it, so next below still
        // finds it. It is kept so that the login's result can be routed back to main.
        Intent asked = shadowOf(main).peekNextStartedActivity();
        LoginActivity login = logIn(next(main, LoginActivity.class), PHONE, "secret1");
        assertTrue(login.isFinishing());
        // This hands the login's result code to main as the result for that intent, after which
        // main starts the coupons screen it was first asked for.
        shadowOf(main).receiveResult(asked, shadowOf(login).getResultCode(), null);
        next(main, CouponsActivity.class);

        // These are parallel arrays: clicking ids[i] must start screens[i], and the first five
        // entries also carry the position extra listed in positions.
        int[] ids = {R.id.ordersLayout, R.id.unpayLayout, R.id.unFahuoLayout, R.id.unShouhuoLayout, R.id.unPingjiaLayouts,
                R.id.tuikuanLayout, R.id.couponLayout, R.id.favourLayout, R.id.addressLayout, R.id.historyLayout, R.id.scoreLayout};
        Class<?>[] screens = {OrderListActivity.class, OrderListActivity.class, OrderListActivity.class, OrderListActivity.class,
                OrderListActivity.class, AfterSaleActivity.class, CouponsActivity.class, MyFavouriteActivity.class,
                PickConsigneeActivity.class, BrowseHistoryActivity.class, WebBrowserActivity.class};
        int[] positions = {0, 1, 2, 3, 5};
        // Draining every intent already started means each click below is matched with its own
        // intent only.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        for (int i = 0; i < ids.length; i++) {
            click(c, ids[i]);
            Intent it = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), it.getComponent().getClassName());
            // The default of -1 makes a missing position extra fail; entries past positions.length
            // are not checked for one.
            if (i < positions.length) assertEquals(positions[i], it.getIntExtra("position", -1));
        }
    }
}
