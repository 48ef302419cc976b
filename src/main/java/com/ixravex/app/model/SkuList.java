/*
 * Payload wrapping a list of Sku; skus stays null until setSkus stores the caller's list
 * reference.
 */
package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;
import java.util.ArrayList;

public class SkuList implements Payload {
	
	ArrayList<Sku> skus;

	public ArrayList<Sku> getSkus() {
		return skus;
	}

	public void setSkus(ArrayList<Sku> skus) {
		this.skus = skus;
	}
	
}
