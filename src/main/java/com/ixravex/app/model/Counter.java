package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;

/**
 * The auth token a registration answers with (AuthTokenParser): getName gives the token,
 * getCount the uid.
 */
public class Counter implements Payload {

	private String token;
	private int uid;
	private int expiresIn;

	public String getName() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getCount() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setExpiresIn(int expiresIn) {
		this.expiresIn = expiresIn;
	}
}
