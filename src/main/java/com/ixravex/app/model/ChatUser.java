package com.ixravex.app.model;

import java.io.Serializable;

/**
 * The sender or receiver of a gift order (OrderParser "srInfo"), with the message each left.
 */
public class ChatUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;
	private String name;
	private String avatar;
	private String message;

	public ChatUser(String userId, String name, String avatar, String message) {
		this.userId = userId;
		this.name = name;
		this.avatar = avatar;
		this.message = message;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getMessage() {
		return message;
	}
}
