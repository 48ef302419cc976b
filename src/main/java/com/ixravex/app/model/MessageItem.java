/*
 * Payload for one message with a count, timestamp, title, remark, tag and read flag; strings start
 * as "" and read starts false.
 */
package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;

public class MessageItem implements Payload{
	
	private int count;
	private long timestamp;
	private String title="";
	private String remark="";
	private String tag="";
	private boolean read=false;
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public void setRead(boolean read) {
		this.read = read;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	public boolean isRead() {
		return read;
	}

	// Names MessageListParser uses.
	public void setId(int count) {
		// setId stores into count, so an id and a count share one field and whichever setter runs
		// last wins; setAddOn and setResponse share timestamp and read the same way.
		this.count = count;
	}

	public void setAddOn(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * title has setters but no getter in this class.
	 */
	public void setType(String title) {
		this.title = title;
	}

	/**
	 * Writes the same tag field as setTag.
	 */
	public void setContent(String tag) {
		this.tag = tag;
	}

	public void setResponse(boolean read) {
		this.read = read;
	}

}
