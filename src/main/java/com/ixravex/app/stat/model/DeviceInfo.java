/*
 * A plain mutable holder for the device, app and user attributes that
 * ClientTimeEvent.addDeviceInfo and Event.addBaseInfo read when they build payloads. Each field
 * has a default that marks it as unset: empty strings for text, -1 for most integer flags and
 * birth details, and 0 for versionCode, platformCode and cityId. Getters return fields directly.
 * The only derived values are the URL-encoded and escaped forms of the device and model names.
 */
package com.ixravex.app.stat.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeviceInfo {
    public int getIsRoot() {
        return isRoot;
    }

    public int getBirthYear() {
        return birthYear;
    }

    public int getBirthMonth() {
        return birthMonth;
    }

    public int getBirthDay() {
        return birthDay;
    }

    public int getBirthIslunar() {
        return birthIslunar;
    }

    public int getGender() {
        return gender;
    }

    public int getUserId() {
        return userId;
    }

    public int getBirthCount() {
        return birthCount;
    }

    public int getCityId() {
        return cityId;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setFirstBoot(boolean firstBoot) {
        this.firstBoot = firstBoot;
    }

    /**
     * Stored as a boolean here; ClientTimeEvent.addDeviceInfo turns it into "1" or "0" when it
     * writes the payload.
     */
    public boolean isFirstBoot() {
        return firstBoot;
    }

    public String getUdid() {
        return udid;
    }

    public void setPlatformCode(int platformCode) {
        this.platformCode = platformCode;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setHaveWifi(int haveWifi) {
        this.haveWifi = haveWifi;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setIsRoot(int isRoot) {
        this.isRoot = isRoot;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setBirthYear(int birthYear) {
        this.birthYear = birthYear;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setBirthMonth(int birthMonth) {
        this.birthMonth = birthMonth;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setBirthDay(int birthDay) {
        this.birthDay = birthDay;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public int getPlatformCode() {
        return platformCode;
    }

    public void setBirthIslunar(int birthIslunar) {
        this.birthIslunar = birthIslunar;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getLanguage() {
        return language;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getResolution() {
        return resolution;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setBirthCount(int birthCount) {
        this.birthCount = birthCount;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    /**
     * URLEncoder uses form encoding: spaces become '+' and other unsafe characters become %XX of
     * their UTF-8 bytes, so "My Phone" gives "My+Phone". UTF-8 is a charset every Java platform
     * must support, so the empty-string branch only covers the checked exception.
     */
    public String getEncodedDeviceName() {
        try {
            return URLEncoder.encode(this.deviceName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    /**
     * Takes the result of getEncodedDeviceName and rewrites each '%' as a backslash-x prefix. For
     * example, "é" encodes to "%C3%A9" and becomes "\xC3\xA9". The '+' that encoding put in place
     * of spaces is kept unchanged.
     */
    public String getEscapedDeviceName() {
        return getEncodedDeviceName().replace("%", "\\x");
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * The same '%'-to-backslash-x rewrite as getEscapedDeviceName, applied to the encoded
     * modelName.
     */
    public String getEscapedModelName() {
        return getEncodedModelName().replace("%", "\\x");
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getModelName() {
        return modelName;
    }

    public void setMccmnc(String mccmnc) {
        this.mccmnc = mccmnc;
    }

    /**
     * Mirrors getEncodedDeviceName for modelName, with the same empty-string result on the
     * encoding exception.
     */
    public String getEncodedModelName() {
        try {
            return URLEncoder.encode(this.modelName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getImei() {
        return imei;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getImsi() {
        return imsi;
    }

    public int getHaveGps() {
        return haveGps;
    }

    public int getHaveWifi() {
        return haveWifi;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMccmnc() {
        return mccmnc;
    }

    public String getNetwork() {
        return network;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    /**
     * Stays false unless setFirstBoot is called, whereas PrefStore.isFirstBoot reports true when
     * no value has been saved.
     */
    private boolean firstBoot;
    private String udid = "";
    private String productKey = "";
    private String channelId = "";
    /**
     * Unset version codes read as 0 here, not -1 like the flags further down.
     */
    private int versionCode = 0;
    private String versionName = "";
    private String osVersion = "";
    private int platformCode = 0;
    private String language = "";
    private String resolution = "";
    private String deviceName = "";
    private String modelName = "";
    private String imei = "";
    private String imsi = "";
    /**
     * -1 is the unset marker for this field and for the integer fields below, except cityId.
     * addDeviceInfo writes these values out unchanged, so the receiver sees -1 when nothing was
     * set.
     */
    private int haveGps = -1;
    private int haveWifi = -1;
    private String wifiMac = "";
    private String latitude = "";
    private String longitude = "";
    private String mccmnc = "";
    private String network = "";
    private String deviceToken = "";
    private int isRoot = -1;
    private int birthYear = -1;
    private int birthMonth = -1;
    private int birthDay = -1;
    private int birthIslunar = -1;
    private int gender = -1;
    private int userId = -1;
    private int birthCount = -1;
    private int cityId = 0;
}
