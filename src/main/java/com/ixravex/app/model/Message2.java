package com.ixravex.app.model;

import java.io.Serializable;

/**
 * A message on an order (OrderParser "messageInfo"): read marks the shop's reply and type holds
 * the timestamp.
 */
public class Message2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String text;
	private boolean read;
	private int type;

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isRead() {
		return read;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
