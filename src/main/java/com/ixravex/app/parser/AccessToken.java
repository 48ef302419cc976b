/*
 * Plain mutable holder for an access token, refresh token, scope and expiry, passed around as a
 * Payload; because isValid compares expireTime with System.currentTimeMillis, the expiry must be
 * an absolute epoch time in milliseconds, not a duration.
 */
package com.ixravex.app.parser;

import android.text.TextUtils;

public class AccessToken implements Payload {
    private String accessToken;
    private long expireTime;
    private String refreshToken;
    private String scope;

    public AccessToken() {
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getExpireTime() {
        return this.expireTime;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    /**
     * True only when a non-empty access token is set and the expiry lies strictly in the future;
     * an expiry never set stays 0, so the token then always counts as invalid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(this.accessToken) && this.expireTime > System.currentTimeMillis();
    }

    public String getScope() {
        return this.scope;
    }

    // Names UploadTokenParser uses: the upload token is the access token, the action the refresh
    // token, which uploads send as the action.
    public void setUploadToken(String accessToken) {
        // Shares the field with setAccessToken, and setAction shares one with setRefreshToken, so
        // whichever setter of a pair runs last decides the stored value.
        this.accessToken = accessToken;
    }

    public void setAction(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
