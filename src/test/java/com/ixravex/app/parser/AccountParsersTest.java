/*
 * Feeds hand-written JSON answers to the login, registration, profile and upload-token parsers and
 * checks which model getter each field lands in. Each parse result is cast to the model type the
 * screens expect. The login test also saves the parsed user through AppPreferences and loads it
 * back, so it needs the Robolectric application context; the other two tests only parse.
 */
package com.ixravex.app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixravex.app.model.Counter;
import com.ixravex.app.model.SnsAccount;
import com.ixravex.app.model.UserInfo;
import com.ixravex.app.model.WeixinProfile;
import com.ixravex.app.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login, registration, WeChat profile and upload-token answers, read the way the screens read them. */
@RunWith(RobolectricTestRunner.class)
public class AccountParsersTest {

    @Test
    public void loginUserSurvivesSaveAndLoad() throws Exception {
        // The login answer nests one sns_info entry whose sns_type is built from
        // SnsAccount.TYPE_WEIXIN, so the round trip below can check that the type survives
        // storage.
        LoginResult r = (LoginResult) new LoginParser().parse("{\"is_register\":0,\"tok\":\"t1\",\"uid\":42,"
                + "\"email_verified\":1,\"phone\":\"13800000000\",\"phone_verified\":1,\"email\":\"a@b.c\","
                + "\"bg_img\":\"bg.png\",\"name\":\"Ann\",\"avatar\":\"av.png\",\"sns_info\":[{\"nickname\":\"wx\","
                + "\"sns_type\":" + SnsAccount.TYPE_WEIXIN + ",\"sns_id\":\"oid\",\"token\":\"wt\"}]}");
        UserInfo u = r.getUser();
        // The tok field is read here through getAuthToken and after loading through getToken, so
        // both getters have to agree on it.
        assertEquals("t1", u.getAuthToken());
        // email_verified 1 shows up as an email status of 1, and phone_verified 1 as a bound
        // phone.
        assertEquals(1, u.getEmailStatus());
        assertTrue(u.isPhoneBound());
        // The save uses the test application's context while loadUser takes none, so the values
        // checked below only come back if both read the same store.
        AppPreferences.saveUser(RuntimeEnvironment.getApplication(), u);

        UserInfo back = AppPreferences.loadUser();
        assertEquals("t1", back.getToken());
        // The numeric uid 42 comes back as the string "42".
        assertEquals("42", back.getUid());
        assertEquals("bg.png", back.getCenterBg());
        assertEquals("av.png", back.getAvatarUrl());
        assertEquals(SnsAccount.TYPE_WEIXIN, back.getSnsAccounts().get(0).getType());
        assertEquals("oid", back.getSnsAccounts().get(0).getSnsId());
    }

    @Test
    public void registrationTokenAndUid() throws Exception {
        // The registration answer maps tok to getName and uid to getCount on a Counter; expired_in
        // is present but not checked.
        Counter c = (Counter) new AuthTokenParser().parse("{\"tok\":\"t2\",\"uid\":7,\"expired_in\":2592000}");
        assertEquals("t2", c.getName());
        assertEquals(7, c.getCount());
    }

    @Test
    public void weixinProfileAndUploadToken() throws Exception {
        // The profile reader puts nickname into getAvatar and headimgurl into getPhotoUrl; openid
        // and unionid are not checked.
        WeixinProfile p = (WeixinProfile) new UserInfoParser().parse(
                "{\"nickname\":\"Nick\",\"openid\":\"o\",\"headimgurl\":\"h.png\",\"unionid\":\"u\"}");
        assertEquals("Nick", p.getAvatar());
        assertEquals("h.png", p.getPhotoUrl());

        // upload_token becomes the access token and the action URL the refresh token.
        AccessToken t = (AccessToken) new UploadTokenParser().parse(
                "{\"upload_token\":\"up\",\"expires\":3600,\"action\":\"http://upload.example/\"}");
        assertEquals("up", t.getAccessToken());
        assertEquals("http://upload.example/", t.getRefreshToken());
        // The freshly parsed token is expected to report itself valid.
        assertTrue(t.isValid());
    }
}
