/*
 * Groups a title, two integer counters, a String-keyed map of Sku2 entries and an ordered list of
 * Section2 entries. The setters store the given map and list references as they are, and the
 * getters return those same references.
 */
package com.ixravex.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Catalog implements Serializable {

    private String title;
    private int count;
    /**
     * total can be set, but unlike count it has no getter in this class.
     */
    private int total;
    private HashMap<String, Sku2> skus;
    private ArrayList<Section2> sections;

    public int getCount() {
        return this.count;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSections(ArrayList<Section2> sections) {
        this.sections = sections;
    }

    public void setSkus(HashMap<String, Sku2> skus) {
        this.skus = skus;
    }

    public HashMap<String, Sku2> getSkus() {
        return this.skus;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<Section2> getSections() {
        return this.sections;
    }

    public String getTitle() {
        return this.title;
    }
}
