/*
 * Robolectric tests for logging in, signing up and resetting a password, each run through the real
 * screens against the stub store server from StoreServerRule. The class also holds the static
 * helpers that AccountTest imports. The helpers type and click through views and then idle the
 * main looper, follow screen changes through started intents, find fragments and showing dialogs,
 * wait for toasts, and read the captcha text from the server by reflection. Tests mix screen
 * actions with direct server calls through call to set up accounts, codes and mails. They then
 * check toasts, activity results, server records and AppPreferences.
 */
package com.ixravex.app.jobs.account;

import static com.ixravex.app.StoreServerRule.call;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.ixravex.app.Screens.find;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixravex.app.Activity.FindPasswordActivity;
import com.ixravex.app.Activity.FindPasswordByEmailActivity;
import com.ixravex.app.Activity.LoginActivity;
import com.ixravex.app.Activity.MainFrameActivity;
import com.ixravex.app.Activity.MyApplication;
import com.ixravex.app.Activity.NewPhoneRegistActivity;
import com.ixravex.app.Activity.NewRegistByEmailActivity;
import com.ixravex.app.Activity.NewSetPasswordActivity;
import com.ixravex.app.Fragment.CenterFragment;
import com.ixravex.app.Fragment.FastLoginFragment;
import com.ixravex.app.Fragment.LoginFragment;
import com.ixravex.app.R;
import com.ixravex.app.StoreServerRule;
import com.ixravex.app.util.AppPreferences;
import com.ixravex.stubserver.StoreServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in, signing up and resetting a password, through the screens against the store server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * These are accounts the stub server already knows; in these tests PHONE logs in with secret1.
     */
    static final String PHONE = "13800138000", EMAIL = "demo@shop.example";
    @Rule public StoreServerRule store = new StoreServerRule();

    /**
     * Runs the tasks queued on the main looper, so posted UI work and delivered answers take
     * effect before the next check.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Each interaction idles afterwards, so listeners and the work they post run before the caller
     * asserts.
     */
    static void type(View root, int id, String text) { ((EditText) root.findViewById(id)).setText(text); idle(); }

    static void click(View root, int id) { root.findViewById(id).performClick(); idle(); }

    static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    /**
     * Waits until the latest toast equals text. A stale toast with the same text also satisfies
     * it, which is why callers reset ShadowToast before repeating an action.
     */
    static void awaitToast(String text) { StoreServerRule.await(() -> text.equals(ShadowToast.getTextOfLatestToast())); }

    /** Builds the screen from the next intent `from` started for cls (skipping others, e.g. permission requests). */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i;
        // Started intents are consumed in order and those for other classes are dropped. The
        // matching intent is used to build and fully set up the activity, so its extras reach it.
        while ((i = shadowOf(from).getNextStartedActivity()) != null) {
            if (cls.getName().equals(i.getComponent().getClassName())) return Robolectric.buildActivity(cls, i).setup().get();
        }
        throw new AssertionError("not started: " + cls.getSimpleName());
    }

    static <F extends Fragment> F fragment(FragmentActivity a, Class<F> cls) {
        // Returns the first fragment of type cls in the support fragment manager, and fails when
        // none matches.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The showing dialog holding a view with this text (waits for it). */
    static View dialogWith(String text) {
        View[] found = new View[1];
        StoreServerRule.await(() -> {
            List<Dialog> ds = ShadowDialog.getShownDialogs();
            // Dialogs are searched newest first and only while still showing, so a dismissed
            // dialog with the same text is not picked.
            for (int i = ds.size() - 1; i >= 0 && found[0] == null; i--) {
                if (ds.get(i).isShowing() && find(ds.get(i).getWindow().getDecorView(), text) != null) found[0] = ds.get(i).getWindow().getDecorView();
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void clickInDialog(String dialogText, String button) {
        // The button is found by its text inside that dialog's decor view, and the looper is idled
        // after the click.
        find(dialogWith(dialogText), button).performClick();
        idle();
    }

    /** The text of the captcha image the server last drew (what the user reads off the picture). */
    @SuppressWarnings("unchecked")
    static String captchaShown() throws Exception {
        // lastCaptcha is private on StoreServer, so it is read by reflection from the running
        // instance.
        Field f = StoreServer.class.getDeclaredField("lastCaptcha");
        f.setAccessible(true);
        Map<String, String> m = (Map<String, String>) f.get(StoreServer.current());
        // Only the map's first value is used. An empty map makes next() throw
        // NoSuchElementException, which the wait in the email sign-up test turns into false.
        return StoreServer.captchaText(m.values().iterator().next());
    }

    /** Password login on the login screen's first tab, until its answer shows. */
    static LoginActivity logIn(LoginActivity a, String user, String pwd) {
        View v = fragment(a, LoginFragment.class).getView();
        type(v, R.id.log_username, user);
        type(v, R.id.log_psd, pwd);
        // Toasts are reset first so the wait below ends on this login's toast rather than one left
        // over from before.
        ShadowToast.reset();
        click(v, R.id.log_log);
        // Any toast counts as the answer, success or failure, and callers read its text
        // afterwards.
        StoreServerRule.await(() -> ShadowToast.shownToastCount() > 0);
        return a;
    }

    static void assertLogsIn(String user, String pwd) {
        // A fresh LoginActivity shows that the credentials work on their own, apart from the
        // screen that set them.
        assertTrue(logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), user, pwd).isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordLoginFromMineSavesUserAndShowsMine() throws Exception {
        String tok = StoreServer.tokenFor(PHONE);
        // Two orders are placed for PHONE straight through the API: the first stays unpaid, and
        // the second is paid through the server.
        call("POST", "orders", tok, "goodsId", "1001", "unitId", "1001-1", "cityId", "110100", "ztId", "11");   // unpaid
        StoreServer.pay(call("POST", "orders", tok, "goodsId", "1001", "unitId", "1001-1", "cityId", "110100", "ztId", "11").getString("id"));
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.threeTab).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        View v = fragment(login, LoginFragment.class).getView();

        type(v, R.id.log_username, PHONE);
        // Clicking with a username but no password stops at the local check.
        click(v, R.id.log_log);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        logIn(login, PHONE, "wrong1");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the app logged out and the login screen open for another try.
        assertFalse(MyApplication.getInstance().isLoggedIn());

        assertTrue(logIn(login, PHONE, "secret1").isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(MyApplication.getInstance().isLoggedIn());
        assertEquals("" + StoreServer.user(PHONE).getInt("uid"), AppPreferences.getUid(null));
        // The saved password is the decimal string of secret1's hashCode, not the text itself.
        assertEquals("" + "secret1".hashCode(), AppPreferences.getPwd(null));

        CenterFragment mine = fragment(main, CenterFragment.class);
        View c = mine.getView();
        // Waits until Mine is shown and both the score hint and the unpaid badge reflect the
        // server's data.
        StoreServerRule.await(() -> !mine.isHidden() && "有120积分可用".equals(text(c, R.id.score_hint))
                && c.findViewById(R.id.unpayNum).getVisibility() == View.VISIBLE);
        assertEquals("小米", text(c, R.id.name));
        assertEquals("1", text(c, R.id.unpayNum));
        assertEquals("1", text(c, R.id.unfahuoNum));
        // Unlike the two counts above, the shouhuoNum badge is hidden rather than showing a
        // number.
        assertEquals(View.GONE, c.findViewById(R.id.shouhuoNum).getVisibility());
    }

    @Test
    public void smsLoginWithCaptchaThenVoiceCode() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View v = fragment(a, FastLoginFragment.class).getView();
        // Seven digits fail the phone format check.
        type(v, R.id.inputPhone, "1380013");
        click(v, R.id.getCode);
        assertEquals("您输入的手机号格式不对", ShadowToast.getTextOfLatestToast());

        type(v, R.id.inputPhone, PHONE);
        click(v, R.id.getCode);
        StoreServerRule.await(() -> StoreServer.codeSentTo(PHONE) != null);
        // After a successful send, the button shows a countdown.
        assertTrue(text(v, R.id.getCode).endsWith("秒后重发"));
        for (int round = 0; round < 2; round++) {           // the 2nd and 3rd SMS need the picture's code
            // Toasts are reset each round so that awaitToast sees this round's answer and not the
            // previous round's success text.
            ShadowToast.reset();
            click(v, R.id.getCode);
            awaitToast("请输入图形验证码");
            View d = dialogWith("验证");
            ((EditText) d.findViewById(R.id.input)).setText(captchaShown());
            clickInDialog("验证", "确定");
            awaitToast("验证码发送成功");
        }
        String sms = StoreServer.codeSentTo(PHONE);
        ShadowToast.reset();
        click(v, R.id.getCode);                              // a 4th: the server asks for a voice call
        // Confirming switches to a voice code, and afterwards a new code different from the last
        // SMS one is recorded.
        clickInDialog("短信发送次数过多，请使用语音验证码", "确定");
        awaitToast("验证码发送成功");
        assertNotEquals(sms, StoreServer.codeSentTo(PHONE));

        type(v, R.id.inputCode, StoreServer.codeSentTo(PHONE));
        ((CheckBox) v.findViewById(R.id.userAgreement)).setChecked(true);
        // Logging in with the voice code must end with RESULT_OK and the uid saved.
        click(v, R.id.fastIn);
        StoreServerRule.await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(MyApplication.getInstance().isLoggedIn());
        assertEquals("" + StoreServer.user(PHONE).getInt("uid"), AppPreferences.getUid(null));
    }

    @Test
    public void registerByPhoneLogsTheNewUserIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The regist link on the password tab starts the phone sign-up screen.
        click(fragment(login, LoginFragment.class).getView(), R.id.regist);
        NewPhoneRegistActivity a = next(login, NewPhoneRegistActivity.class);
        View v = a.getWindow().getDecorView();
        String phone = "13900000001";
        // Six digits are refused before a code is sent.
        type(v, R.id.inputPhone, "139000");
        click(v, R.id.getCode);
        assertEquals("您输入的手机号格式不对", ShadowToast.getTextOfLatestToast());

        type(v, R.id.inputPhone, phone);
        click(v, R.id.getCode);
        StoreServerRule.await(() -> StoreServer.codeSentTo(phone) != null);
        // Both the code on the server and the toast are awaited, so the send's answer has been
        // handled before the code is typed.
        awaitToast("验证码发送成功");
        type(v, R.id.inputCode, StoreServer.codeSentTo(phone));
        type(v, R.id.password, "abc123");
        ((CheckBox) v.findViewById(R.id.userAgreement)).setChecked(true);
        click(v, R.id.fastIn);
        StoreServerRule.await(a::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("abc123", StoreServer.user(phone).getString("password"));
        assertTrue(MyApplication.getInstance().isLoggedIn());
        assertEquals("" + StoreServer.user(phone).getInt("uid"), AppPreferences.getUid(null));
        // At the end, a fresh login screen accepts the new phone and password.
        assertLogsIn(phone, "abc123");
    }

    @Test
    public void setPasswordAfterPhoneCodeRegisters() throws Exception {
        String phone = "13900000002";
        // Requests a type-0 code directly, then passes its ticket, the sent code and the phone to
        // the screen as extras.
        String ticket = call("POST", "code/sms", null, "phone", phone, "type", "0").getString("ticket");
        Intent i = new Intent().putExtra("ticket", ticket).putExtra("verifyCode", StoreServer.codeSentTo(phone))
                .putExtra("phone", phone).putExtra("fromStart", false);
        NewSetPasswordActivity a = Robolectric.buildActivity(NewSetPasswordActivity.class, i).setup().get();
        View v = a.getWindow().getDecorView();
        type(v, R.id.inputCode, "abc");
        click(v, R.id.action);
        // Three characters fail the six-character minimum.
        assertEquals("密码长度少于6位", ShadowToast.getTextOfLatestToast());

        type(v, R.id.inputCode, "abc123");
        click(v, R.id.action);
        StoreServerRule.await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("abc123", StoreServer.user(phone).getString("password"));
        assertTrue(MyApplication.getInstance().isLoggedIn());
    }

    @Test
    public void registerByEmailWithCaptchaLogsTheNewUserIn() throws Exception {
        NewPhoneRegistActivity phoneScreen = Robolectric.buildActivity(NewPhoneRegistActivity.class).setup().get();
        // wordsTop on the phone sign-up screen starts the email sign-up screen.
        click(phoneScreen.getWindow().getDecorView(), R.id.wordsTop);
        NewRegistByEmailActivity a = next(phoneScreen, NewRegistByEmailActivity.class);
        View v = a.getWindow().getDecorView();
        String email = "new@shop.example";
        type(v, R.id.inputEmail, email);
        type(v, R.id.inputPassword, "abc12");
        click(v, R.id.regist);
        // A five-character password is refused by the length check.
        assertEquals("密码长度最少为6位", ShadowToast.getTextOfLatestToast());

        type(v, R.id.inputPassword, "abc123");
        // Waits until the server has drawn a captcha. captchaShown throws while none is stored,
        // and the lambda turns that into false.
        StoreServerRule.await(() -> { try { return captchaShown() != null; } catch (Exception e) { return false; } });
        type(v, R.id.inputCode, captchaShown());
        click(v, R.id.regist);
        StoreServerRule.await(a::isFinishing);
        assertEquals("恭喜，注册成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Sign-up saves the password on the server and logs the new account in.
        assertEquals("abc123", StoreServer.user(email).getString("password"));
        assertTrue(MyApplication.getInstance().isLoggedIn());
        assertEquals("" + StoreServer.user(email).getInt("uid"), AppPreferences.getUid(null));
    }

    @Test
    public void resetPasswordByPhoneThenLogIn() throws Exception {
        call("POST", "code/sms", null, "phone", PHONE, "type", "5");   // an earlier SMS login code
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(fragment(login, LoginFragment.class).getView(), R.id.log_forget_psd);
        // The forgot-password link opens a choice dialog, and the phone option is clicked by its
        // own text.
        clickInDialog("通过手机号重置密码", "通过手机号重置密码");
        FindPasswordActivity a = next(login, FindPasswordActivity.class);
        View v = a.getWindow().getDecorView();
        type(v, R.id.phone, PHONE);
        type(v, R.id.password, "newpass1");
        click(v, R.id.change);
        // With no code typed, the change stops with the empty-code toast.
        assertEquals("验证码为空", ShadowToast.getTextOfLatestToast());

        click(v, R.id.getCode);
        StoreServerRule.await(() -> StoreServer.codeSentTo(PHONE) != null);
        StoreServerRule.awaitAnswers(); // the screen keeps the answer's ticket, sent with the code
        type(v, R.id.code, StoreServer.codeSentTo(PHONE));
        click(v, R.id.change);
        StoreServerRule.await(a::isFinishing);
        assertEquals("密码设置成功！", ShadowToast.getTextOfLatestToast());
        // The new password works from a fresh login screen.
        assertLogsIn(PHONE, "newpass1");
    }

    @Test
    public void resetPasswordByEmailThenLogIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(fragment(login, LoginFragment.class).getView(), R.id.log_forget_psd);
        clickInDialog("通过注册邮箱重置密码", "通过注册邮箱重置密码");
        FindPasswordByEmailActivity a = next(login, FindPasswordByEmailActivity.class);
        View v = a.getWindow().getDecorView();
        // An empty email field is refused before anything is sent.
        click(v, R.id.sendEmail);
        assertEquals("邮箱为空！", ShadowToast.getTextOfLatestToast());

        type(v, R.id.email, EMAIL);
        click(v, R.id.sendEmail);
        StoreServerRule.await(a::isFinishing);
        assertEquals("更改密码邮件已成功发送到您指定的邮箱中!", ShadowToast.getTextOfLatestToast());
        call("POST", "email/reset", null, "token", StoreServer.mailTo(EMAIL), "password", "mailpw1");  // the mail's page
        // The password set through the mail's reset call now logs in.
        assertLogsIn(EMAIL, "mailpw1");
    }
}
