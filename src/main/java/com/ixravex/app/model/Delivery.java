/*
 * Holds delivery settings as plain fields filled through setters. The getters return them
 * unchanged except getDetail, which turns a null or empty detail into an empty string. Two extra
 * getters read existing fields under other names: getName returns address and getImages returns
 * the slots list.
 */
package com.ixravex.app.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class Delivery implements Serializable {

    private String zone;
    private String detail;
    private String address;
    /**
     * getSlots and getImages both return this same list reference.
     */
    private ArrayList<String> slots;
    private String phone;
    private String timeRange;
    private int minAmount;
    private int maxCount;
    /**
     * distance, like available and zone2, is written by a setter but has no getter in this class.
     */
    private int distance;
    private String instructions;
    private int deliveryType;
    private boolean available;
    private String zone2;

    public int getDeliveryType() {
        return this.deliveryType;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSlots(ArrayList<String> slots) {
        this.slots = slots;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getAddress() {
        return this.address;
    }

    public void setMinAmount(int minAmount) {
        this.minAmount = minAmount;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getMaxCount() {
        return this.maxCount;
    }

    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
    }

    public ArrayList<String> getSlots() {
        return this.slots;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public int getMinAmount() {
        return this.minAmount;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getTimeRange() {
        return this.timeRange;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getInstructions() {
        return this.instructions;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so callers always get a non-null string;
     * a null detail reads as "".
     */
    public String getDetail() {
        return TextUtils.isEmpty(this.detail) ? "" : this.detail;
    }

    public String getZone() {
        return this.zone;
    }

    /**
     * Returns the address field, so the result always equals getAddress.
     */
    public String getName() {
        return address;
    }

    public ArrayList<String> getImages() {
        return slots;
    }

    public void setZone2(String zone2) {
        this.zone2 = zone2;
    }
}
