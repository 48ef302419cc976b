/*
 * Serializable Payload pairing a key string with a value string; both are stored and returned as
 * given, null included.
 */
package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;
import java.io.Serializable;

public class KeyValue implements Payload,Serializable{

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
}
