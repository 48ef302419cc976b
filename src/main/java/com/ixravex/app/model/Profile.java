package com.ixravex.app.model;

import java.io.Serializable;

/**
 * The order links of a product page (ProductParser2 "orderInfo"): phone holds the ask-a-friend
 * link, name the order link and email the WeChat gift link.
 */
public class Profile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String phone;
	private String name;
	private String email;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}
}
