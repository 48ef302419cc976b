/*
 * Holds the user and the registration flag that LoginParser fills from a login response.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.UserInfo;

public class LoginResult implements Payload {
	
	private UserInfo user = null;
	private boolean registered;
	
	public UserInfo getUser() {
		return user;
	}
	
	public void setUser(UserInfo user) {
		this.user = user;
	}
	
	public void setRegistered(boolean registered) {
		this.registered = registered;
	}
	
}
