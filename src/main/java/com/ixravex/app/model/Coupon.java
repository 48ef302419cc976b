/*
 * Holds a coupon's int status, title and content exactly as set, with no checks; status defaults
 * to 0 and the strings default to null.
 */
package com.ixravex.app.model;

// 优惠券
public class Coupon {
	private int status;
	private String title;
	private String content;

	public int getStatus() {
		return this.status;
	}

	public void setStatus(int paramInt) {
		this.status = paramInt;
	}

	public void setTitle(String paramString) {
		this.title = paramString;
	}

	public String getTitle() {
		return this.title;
	}

	public void setContent(String paramString) {
		this.content = paramString;
	}

	public String getContent() {
		return this.content;
	}
}
