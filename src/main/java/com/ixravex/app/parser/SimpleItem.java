/*
 * Serializable holder of a code, name, icon, description and url, with setters for all five and
 * getters only for url and icon.
 */
package com.ixravex.app.parser;

import java.io.Serializable;

public class SimpleItem implements Serializable {
	
	private int code;
	private String name;
	private String icon;
	private String desc;
	private String url;
	
	public String getUrl() {
		return url;
	}
	
	public void setCode(int code) {
		this.code = code;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
}
