package com.ixravex.app.parser;

import java.util.HashMap;

/**
 * The Class RawJson.
 *
 */
public class RawJson implements Payload {
	
	/** The raw. */
	private String raw;
	
	/** The values. */
	private HashMap<String, String> values = null;
	
	/**
	 * Instantiates a new raw json.
	 */
	public RawJson() {}
	
	/**
	 * Instantiates a new raw json.
	 *
	 * @param json the json
	 */
	public RawJson(String json) {
		raw = json;
	}
	
	/**
	 * Instantiates a new raw json.
	 *
	 * @param key the key
	 * @param value the value
	 */
	public RawJson(String key, String value) {
		// Leaves raw null; only the single-argument constructor sets it.
		this.put(key, value);
	}
	
	/**
	 * Gets the raw.
	 *
	 * @return the raw
	 */
	public String getRaw() {
		return raw;
	}
	
	/**
	 * Gets the value.
	 *
	 * @param key the key
	 * @return the value
	 */
	public String getValue(String key) {
		// The map exists only after the first put, so lookups before then return null instead of
		// throwing.
		return null == values ? null : values.get(key);
	}
	
	/**
	 * Put.
	 *
	 * @param key the key
	 * @param value the value
	 */
	public void put(String key, String value) {
		if(null == values) {
			values = new HashMap<String, String>();
		}
		values.put(key, value);
	}

	public String getString(String key) {
		return getValue(key);
	}
}
