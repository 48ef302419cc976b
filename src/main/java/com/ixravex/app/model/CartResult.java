package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;
import java.util.ArrayList;

/**
 * A page of goods reviews (CartParser): this city's ("current") and others' ("other"), with the
 * counts of all reviews and of those with photos.
 */
public class CartResult implements Payload {

	private ArrayList<Review> currentItems;
	private ArrayList<Review> otherItems;
	private int allCount;
	private int photoCount;

	public void setCurrentItems(ArrayList<Review> currentItems) {
		this.currentItems = currentItems;
	}

	public ArrayList<Review> getReviews() {
		return currentItems;
	}

	public void setOtherItems(ArrayList<Review> otherItems) {
		this.otherItems = otherItems;
	}

	public ArrayList<Review> getExtraReviews() {
		return otherItems;
	}

	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}

	public int getTotalCount() {
		return allCount;
	}

	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}

	public int getPicCount() {
		return photoCount;
	}
}
