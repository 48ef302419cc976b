/*
 * Holds a title, an int type and a string map of params, all package-visible; params starts as an
 * empty map, but setParams may replace it with null.
 */
package com.ixravex.app.model;

import java.util.HashMap;

import com.ixravex.app.parser.Payload;

public class Promotion implements Payload {
	String title;
	int type;
	HashMap<String, String> params = new HashMap();

	public String getTitle() {
		return this.title;
	}

	public void setType(int paramInt) {
		this.type = paramInt;
	}

	public void setTitle(String paramString) {
		this.title = paramString;
	}

	public void setParams(HashMap<String, String> paramHashMap) {
		this.params = paramHashMap;
	}

	public int getType() {
		return this.type;
	}

	public HashMap<String, String> getParams() {
		return this.params;
	}
}
