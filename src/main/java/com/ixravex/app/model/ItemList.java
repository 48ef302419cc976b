/*
 * Wraps one list of Item objects. The setter stores the reference it is given, and the getter
 * returns it, or null until set.
 */
package com.ixravex.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemList implements Serializable {

    ArrayList<Item> items;

    public ArrayList<Item> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }
}
