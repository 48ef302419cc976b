/*
 * Holds the list of SimpleItem entries parsed from a response together with the raw JSON text they
 * came from.
 */
package com.ixravex.app.parser;

import java.util.ArrayList;

public class ItemResult implements Payload{
	
	/**
	 * Package-private, and null until setItems is called.
	 */
	ArrayList<SimpleItem> items;
    private String rawJson;
    public ItemResult() {
		super();
	}


	public ArrayList<SimpleItem> getItems() {
		return items;
	}

	public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }
	
	public void setItems(ArrayList<SimpleItem> items) {
		this.items = items;
	}
}
