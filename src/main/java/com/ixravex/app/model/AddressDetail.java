/*
 * Serializable holder for one address split into province, city, district, street, zip and a
 * free-text detail. Each field is set and read independently, with no checks or normalisation.
 */
package com.ixravex.app.model;

import java.io.Serializable;

public class AddressDetail implements Serializable{

	/**
	 * province and district have setters but no getter in this class.
	 */
	private String province;
	private String city;
	private String district;
	private String street;
	private String zip;
	private String detail;

	public String getCity() {
		return city;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getStreet() {
		return street;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZip() {
		return zip;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getDetail() {
		return detail;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

}
