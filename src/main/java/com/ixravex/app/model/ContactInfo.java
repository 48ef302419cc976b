/*
 * Serializable Payload holding a name, phone and email as plain strings; getters return exactly
 * what was set, null included, with no trimming or validation.
 */
package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;
import java.io.Serializable;

public class ContactInfo implements Payload,Serializable{

	private String name;
	private String phone;
	private String email;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
