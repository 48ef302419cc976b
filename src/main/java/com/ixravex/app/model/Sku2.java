/*
 * Holds a name, code, image, two prices, a stock and quantity bounds, a time window, two text
 * fields, a weight and a version number. Every field has a getter and a setter that store and
 * return values as given, with no validation.
 */
package com.ixravex.app.model;

import java.io.Serializable;

public class Sku2 implements Serializable {

    private String name;
    private String code;
    private String image;
    private double price;
    private String unit;
    /**
     * memberPrice is a separate double from price. Neither getter falls back to the other, so an
     * unset memberPrice reads 0.0.
     */
    private double memberPrice;
    private int stock;
    /**
     * limit starts at 10000 and minQuantity at 1, so an object built without those setters already
     * has these bounds. Nothing checks that minQuantity stays at or below limit.
     */
    private int limit = 10000;
    /**
     * available starts false regardless of stock, and a stock of 0 with available true is stored
     * as is.
     */
    private boolean available;
    private int minQuantity = 1;
    /**
     * startTime and endTime both start at 0, and no unit is fixed here. Nothing checks that
     * startTime comes before endTime.
     */
    private long startTime = 0L;
    private long endTime = 0L;
    private String summary;
    private String extraInfo;
    private double weight;
    /**
     * version starts at 0 and changes only through setVersion; nothing here increments it.
     */
    private long version = 0L;

    public String getCode() {
        return this.code;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getName() {
        return this.name;
    }

    public void setMemberPrice(double memberPrice) {
        this.memberPrice = memberPrice;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return this.price;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setMinQuantity(int minQuantity) {
        this.minQuantity = minQuantity;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return this.unit;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public double getMemberPrice() {
        return this.memberPrice;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getStock() {
        return this.stock;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getLimit() {
        return this.limit;
    }

    public boolean isAvailable() {
        return this.available;
    }

    public int getMinQuantity() {
        return this.minQuantity;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public long getVersion() {
        return this.version;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public double getWeight() {
        return this.weight;
    }

    public String getImage() {
        return this.image;
    }
}
