/*
 * Describes one line item: an int id, text fields, a double price, a quantity, a long timestamp
 * and a selection flag, all stored as given through setters. getId and getItemId both return
 * itemId.
 */
package com.ixravex.app.model;

import java.io.Serializable;

public class Item implements Serializable {

    private int itemId;
    private String name;
    private String code;
    /**
     * description, note and quantity each have a setter but no getter here.
     */
    private String description;
    private String note;
    private double price;
    private int quantity;
    private long timestamp;
    /**
     * selected starts false until setSelected is called.
     */
    private boolean selected;

    public int getItemId() {
        return this.itemId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return this.name;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public double getPrice() {
        return this.price;
    }

    public int getId() {
        return itemId;
    }
}
