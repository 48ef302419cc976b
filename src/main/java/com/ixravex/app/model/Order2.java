/*
 * Gathers the pieces of one order view into a single object: a JSON string, two long time values,
 * and references to many model objects. These include Catalog, Delivery, ItemList, PriceBreakdown,
 * OrderDetail2 and three Recipient fields. It implements Payload, so it can be passed wherever
 * that interface is expected, and also Serializable. Each setter replaces a reference without
 * copying, and each getter returns the stored reference. Changes made through a returned object
 * are therefore seen by anything else holding this Order2.
 */
package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;

import java.io.Serializable;
import java.util.ArrayList;

public class Order2 implements Payload, Serializable {
    /**
     * detailInfoJson is kept as the raw string; nothing in this class parses it.
     */
    private String detailInfoJson;
    /**
     * serverTime and clockOffset both start at 0 and are stored as given; nothing here derives one
     * from the other.
     */
    private long serverTime = 0;
    private long clockOffset = 0;
    private FlagSet flags;
    private String referrer;
    /**
     * Every model reference starts null, and its getter returns null until the matching setter
     * runs.
     */
    private Catalog catalog;
    private Profile orderLinks;
    private TimeSlotGroup operations;
    private ItemList labels;
    private SectionList params;
    private Delivery summary;
    private PriceBreakdown comments;
    /**
     * details is separate from labels and from brand's item list. Setting one does not change the
     * others.
     */
    private ArrayList<Item> details;
    /**
     * shippingTimeInfo, shippingInfo and shippingFareInfo are three separate Recipient fields;
     * setting one leaves the other two unchanged.
     */
    private Recipient shippingTimeInfo;
    private Recipient shippingInfo;
    private Recipient shippingFareInfo;
    private Category2 promises;
    private OrderDetail2 brand;
    private ConsultInfo consult;

    public Category2 getPromises() {
        return this.promises;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setOrderLinks(Profile profile) {
        this.orderLinks = profile;
    }

    public void setParams(SectionList sectionList) {
        this.params = sectionList;
    }

    public void setPromises(Category2 promises) {
        this.promises = promises;
    }

    public void setConsult(ConsultInfo consultInfo) {
        this.consult = consultInfo;
    }

    public void setBrand(OrderDetail2 brand) {
        this.brand = brand;
    }

    public void setComments(PriceBreakdown priceBreakdown) {
        this.comments = priceBreakdown;
    }

    public void setFlags(FlagSet flagSet) {
        this.flags = flagSet;
    }

    public void setOperations(TimeSlotGroup timeSlotGroup) {
        this.operations = timeSlotGroup;
    }

    public void setSummary(Delivery summary) {
        this.summary = summary;
    }

    public void setShippingInfo(Recipient shippingInfo) {
        this.shippingInfo = shippingInfo;
    }

    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
    }

    public void setLabels(ItemList labels) {
        this.labels = labels;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    /**
     * setDetails is the only method here that touches details; no getter returns it.
     */
    public void setDetails(ArrayList<Item> details) {
        this.details = details;
    }

    public SectionList getParams() {
        return this.params;
    }

    public void setClockOffset(long clockOffset) {
        this.clockOffset = clockOffset;
    }

    public void setShippingTimeInfo(Recipient shippingTimeInfo) {
        this.shippingTimeInfo = shippingTimeInfo;
    }

    public void setDetailInfoJson(String detailInfoJson) {
        this.detailInfoJson = detailInfoJson;
    }

    public ConsultInfo getConsult() {
        return this.consult;
    }

    public void setShippingFareInfo(Recipient shippingFareInfo) {
        this.shippingFareInfo = shippingFareInfo;
    }

    public FlagSet getFlags() {
        return this.flags;
    }

    public Delivery getSummary() {
        return this.summary;
    }

    public Catalog getCatalog() {
        return this.catalog;
    }

    public TimeSlotGroup getOperations() {
        return this.operations;
    }

    public OrderDetail2 getBrand() {
        return this.brand;
    }

    public PriceBreakdown getComments() {
        return this.comments;
    }

    public ItemList getLabels() {
        return this.labels;
    }

    public Recipient getShippingInfo() {
        return this.shippingInfo;
    }

    public String getReferrer() {
        return this.referrer;
    }

    public String getDetailInfoJson() {
        return this.detailInfoJson;
    }

    public Profile getOrderLinks() {
        return this.orderLinks;
    }

    public Recipient getShippingTimeInfo() {
        return this.shippingTimeInfo;
    }

    public Recipient getShippingFareInfo() {
        return this.shippingFareInfo;
    }

    public long getServerTime() {
        return this.serverTime;
    }

    public long getClockOffset() {
        return this.clockOffset;
    }
}
