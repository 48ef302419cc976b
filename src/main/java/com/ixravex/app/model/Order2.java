package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every non-null field is written along with the order. Each field's type must therefore be
 * Serializable, or writing throws NotSerializableException. No serialVersionUID is declared, so
 * field changes alter the computed one.
 */
public class Order2 implements Payload, Serializable {
    private String orderId;
    /**
     * Both timestamps read 0 until they are set.
     */
    private long createdAt = 0;
    private long updatedAt = 0;
    private FlagSet flags;
    private String remark;
    private Catalog catalog;
    private Profile receipt;
    private TimeSlotGroup group;
    private ItemList itemList;
    private SectionList reservation;
    private Delivery delivery;
    private PriceBreakdown pricing;
    /**
     * items is separate from itemList and from detail's item list. Setting one does not change the
     * others.
     */
    private ArrayList<Item> items;
    private Recipient recipient;
    private Recipient sender;
    private Recipient contact;
    private Category2 coupon;
    private OrderDetail2 detail;
    private ConsultInfo payment;

    public Category2 getCoupon() {
        return this.coupon;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setReceipt(Profile profile) {
        this.receipt = profile;
    }

    public void setReservation(SectionList sectionList) {
        this.reservation = sectionList;
    }

    public void setCoupon(Category2 coupon) {
        this.coupon = coupon;
    }

    public void setPayment(ConsultInfo consultInfo) {
        this.payment = consultInfo;
    }

    public void setDetail(OrderDetail2 detail) {
        this.detail = detail;
    }

    public void setPricing(PriceBreakdown priceBreakdown) {
        this.pricing = priceBreakdown;
    }

    public void setFlags(FlagSet flagSet) {
        this.flags = flagSet;
    }

    public void setGroup(TimeSlotGroup timeSlotGroup) {
        this.group = timeSlotGroup;
    }

    public void setDelivery(Delivery delivery) {
        this.delivery = delivery;
    }

    public void setSender(Recipient sender) {
        this.sender = sender;
    }

    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
    }

    public void setItemList(ItemList itemList) {
        this.itemList = itemList;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public SectionList getReservation() {
        return this.reservation;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setRecipient(Recipient recipient) {
        this.recipient = recipient;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public ConsultInfo getPayment() {
        return this.payment;
    }

    public void setContact(Recipient contact) {
        this.contact = contact;
    }

    public FlagSet getFlags() {
        return this.flags;
    }

    public Delivery getDelivery() {
        return this.delivery;
    }

    public Catalog getCatalog() {
        return this.catalog;
    }

    public TimeSlotGroup getGroup() {
        return this.group;
    }

    public OrderDetail2 getDetail() {
        return this.detail;
    }

    public PriceBreakdown getPricing() {
        return this.pricing;
    }

    public ItemList getItemList() {
        return this.itemList;
    }

    public Recipient getSender() {
        return this.sender;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public Profile getReceipt() {
        return this.receipt;
    }

    public Recipient getRecipient() {
        return this.recipient;
    }

    public Recipient getContact() {
        return this.contact;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public long getUpdatedAt() {
        return this.updatedAt;
    }
}
