package com.ixravex.app.model;

import java.io.Serializable;

/**
 * A friend's share of a WeChat gift order: who, when, the gift status (2 received), the friend's
 * message and its colour, and the friend's own order id, which the logistics page takes.
 */
public class FriendGift implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String avatar;
	private long time;
	private int status;
	private String message;
	private int color;
	private String receiverOrderId;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPhotoUrl() {
		return avatar;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getBuyTime() {
		return time;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getGiftStatus() {
		return status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFriendMessage() {
		return message;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getMessageColor() {
		return color;
	}

	public void setReceiverOrderId(String receiverOrderId) {
		this.receiverOrderId = receiverOrderId;
	}

	public String getExpressUrl() {
		return receiverOrderId;
	}
}
