/*
 * Pairs a code and a title with a list of Product2 entries and implements Payload. code and title
 * have setters only, and products also has package access besides its getter and setter.
 */
package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;

import java.util.ArrayList;

public class ProductGroup implements Payload {

    private String code;
    private String title;

    ArrayList<Product2> products;

    public ArrayList<Product2> getProducts() {
        return this.products;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProducts(ArrayList<Product2> products) {
        this.products = products;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
