package com.ixravex.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PriceBreakdown implements Serializable {

    private double price;
    private int quantity;

    /**
     * tiers is null until setTiers is called; nothing here creates an empty list.
     */
    private ArrayList<Review> tiers;

    public double getPrice() {
        return this.price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setTiers(ArrayList<Review> tiers) {
        this.tiers = tiers;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public ArrayList<Review> getTiers() {
        return this.tiers;
    }
}
