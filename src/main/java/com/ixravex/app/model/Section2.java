/*
 * Holds a section id, a title and a list of Item objects. getId and getName are second names that
 * return the same values as getSectionId and getTitle.
 */
package com.ixravex.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Section2 implements Serializable {

    private int sectionId;
    private String title;
    ArrayList<Item> items;

    public int getSectionId() {
        return this.sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public String getTitle() {
        return this.title;
    }

    public ArrayList<Item> getItems() {
        return this.items;
    }

    public int getId() {
        return sectionId;
    }

    public String getName() {
        return title;
    }
}
