/*
 * Holds a double score, an int count and a list of Review objects. The count is stored apart from
 * the list, so nothing here keeps it equal to the list size.
 */
package com.ixravex.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PriceBreakdown implements Serializable {

    private double score;
    private int count;

    /**
     * reviews is null until setReviews is called; nothing here creates an empty list.
     */
    private ArrayList<Review> reviews;

    public double getScore() {
        return this.score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setReviews(ArrayList<Review> reviews) {
        this.reviews = reviews;
    }

    public int getCount() {
        return this.count;
    }

    public ArrayList<Review> getReviews() {
        return this.reviews;
    }
}
