/*
 * Holds one contact's name, phone, region and address plus a boolean flag, with plain accessors
 * and a two-line text form.
 */
package com.ixravex.app.model;

import java.io.Serializable;

import com.ixravex.app.parser.Payload;

// 联系人
public class ContactInfo2 implements Payload, Serializable {
	private String name;
	private String phone;
	private String address;
	private String region;
	private boolean defaultFlag;

	public String getName() {
		return this.name;
	}

	public void setName(String paramString) {
		this.name = paramString;
	}

	public void setDefaultFlag(boolean paramBoolean) {
		this.defaultFlag = paramBoolean;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setPhone(String paramString) {
		this.phone = paramString;
	}

	public String getAddress() {
		return this.address;
	}

	public void setAddress(String paramString) {
		this.address = paramString;
	}

	public String getRegion() {
		return this.region;
	}

	public void setRegion(String paramString) {
		this.region = paramString;
	}

	public boolean isDefaultFlag() {
		return this.defaultFlag;
	}

	@Override
	public String toString() {
		// Region comes first and address follows on the next line; a null field appears as the
		// text "null", because that is how string concatenation prints it.
		return this.region + "\n" + this.address;
	}

	public boolean isAnonymous() {
		return defaultFlag;
	}
}
