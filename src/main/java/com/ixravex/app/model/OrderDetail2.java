/*
 * Holds a title, description, note, count, one Attachment and a list of Item objects. getItems
 * never returns null.
 */
package com.ixravex.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetail2 implements Serializable {

    private String title;
    private String description;
    private String note;
    private int count;
    /**
     * attachment has package access, so code in the same package can read or replace it without
     * going through the setter.
     */
    Attachment attachment;
    private ArrayList<Item> items;

    public String getTitle() {
        return this.title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<Item> getItems() {
        // A null list, whether never set or set to null, is replaced by a new empty ArrayList
        // stored in the field. Later calls return that same instance, so items added to it are
        // kept.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        return this.items;
    }

    public Attachment getAttachment() {
        return this.attachment;
    }
}
