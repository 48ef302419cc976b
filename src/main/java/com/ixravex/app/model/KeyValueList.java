package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;
import java.util.ArrayList;

/**
 * A list of labelled values (InfoListParser).
 */
public class KeyValueList implements Payload {

	private ArrayList<KeyValue2> items;

	public void setItems(ArrayList<KeyValue2> items) {
		this.items = items;
	}
}
