/*
 * Serializable Payload holding a receiver's name and phone, a province, city, district and detail
 * address, a coordinate string, city and county ids, a fare, a tip, a backup phone and a selected
 * flag. The string getters for the address parts, name, phone and coord return "" when blank,
 * while the composed strings and toString read the raw fields. equals and hashCode both use those
 * normalised getters, so they agree for hash-based collections. Several alias accessors share
 * fields with the main ones.
 */
package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;
import com.ixravex.app.util.StringUtils;
import java.io.Serializable;

public class ShippingAddress implements Payload,Serializable{

	/**
	 * Fixed at 1L so stored instances stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private int id;
	private String backupPhone;
	private String tip;
	private String province;
	private String city;
	private String district;
	private String detail;
	private String receiverName;
	private String phone;
	private String coord;
	private int cityId;
	private double shippingFare;
	/**
	 * Starts true, so a new address counts as selected until setSelected(false).
	 */
	private boolean selected=true;
	private int countyId;

	public void setShippingFare(double shippingFare) {
		this.shippingFare = shippingFare;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void setBackupPhone(String backupPhone) {
		this.backupPhone = backupPhone;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * backupPhone and tip are returned raw and may be null, unlike the blank-normalised getters
	 * further down.
	 */
	public String getBackupPhone() {
		return backupPhone;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public void setTip(String tip) {
		this.tip = tip;
	}

	public double getShippingFare() {
		return shippingFare;
	}

	public void setCountyId(int countyId) {
		this.countyId = countyId;
	}

	public void setCoord(String coord) {
		this.coord = coord;
	}

	public String getTip() {
		return tip;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getCoord() {
		if(StringUtils.isBlank(coord)){
			return "";
		}
		return coord;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDistrict() {
		if(StringUtils.isBlank(district)){
			return "";
		}
		return district;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getProvince() {
		if(StringUtils.isBlank(province)){
			return "";
		}
		return province;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCity() {
		if(StringUtils.isBlank(city)){
			return "";
		}
		return city;
	}

	public int getCountyId() {
		return countyId;
	}

	public String getDetail() {
		if(StringUtils.isBlank(detail)){
			return "";
		}
		return detail;
	}

	public String getReceiverName() {
		if(StringUtils.isBlank(receiverName)){
			return "";
		}
		return receiverName;
	}

	public String getPhone() {
		if(StringUtils.isBlank(phone)){
			return "";
		}
		return phone;
	}

	/**
	 * Reads raw fields rather than the getters, so a null part is rendered by string concatenation
	 * as null. Example: province A, city B, district C and detail D give "A B C\nD".
	 */
	public String getFullAddress() {
		return this.province+" "+this.city+" "+this.district+"\n"+this.detail;
	}
	
	/**
	 * Raw fields again: name N and phone P give "N (P)".
	 */
	public String getNameWithPhone() {
		return this.receiverName+" ("+this.phone+")";
	}
	
	/**
	 * Same two fields joined by a single space: "N P".
	 */
	public String getReceiverInfo() {
		return this.receiverName+" "+this.phone;
	}
	
	/**
	 * Builds exactly the same text as getFullAddress.
	 */
	public String getAddressText() {
		return this.province+" "+this.city+" "+this.district+"\n"+this.detail;
	}

	public int getId() {
		return id;
	}

	/**
	 * setName and getName alias receiverName; getName goes through getReceiverName and so gets the
	 * same "" normalisation.
	 */
	public void setName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getName() {
		return getReceiverName();
	}

	/**
	 * setCounty and getCounty alias district in the same way.
	 */
	public void setCounty(String district) {
		this.district = district;
	}

	public String getCounty() {
		return getDistrict();
	}

	/**
	 * setAddress and setStreet both write detail, and getStreet reads it through the normalising
	 * getDetail.
	 */
	public void setAddress(String detail) {
		this.detail = detail;
	}

	public void setStreet(String detail) {
		this.detail = detail;
	}

	public String getStreet() {
		return getDetail();
	}

	/**
	 * Writes backupPhone, the same field as setBackupPhone.
	 */
	public void setSecondPhone(String backupPhone) {
		this.backupPhone = backupPhone;
	}

	/**
	 * Compares id, cityId and the blank-normalised strings, so null and "" count as equal.
	 * backupPhone, tip, shippingFare, countyId and selected are ignored.
	 */
	@Override
	public boolean equals(Object anObject) {
		// Identity shortcut avoids all field comparisons when both references are the same object.
		if (this == anObject) {
			return true;
		}
		if (anObject == null) {
			return false;
		}
		// Any subclass instance passes the instanceof check, so it can compare equal to a plain
		// ShippingAddress.
		if (anObject instanceof ShippingAddress) {
			ShippingAddress address = (ShippingAddress) anObject;
			if (this.getId() != address.getId()
					|| !this.getProvince().equals(address.getProvince())
					|| !this.getCity().equals(address.getCity())
					|| this.getCityId() != address.getCityId()
					|| !this.getDistrict().equals(address.getDistrict())
					|| !this.getDetail().equals(address.getDetail())
					|| !this.getReceiverName().equals(address.getReceiverName())
					|| !this.getPhone().equals(address.getPhone())
					|| !this.getCoord().equals(address.getCoord())
					|| this.getCityId() != address.getCityId()) {
				return false;
			} else {
				return true;
			}

		}
		return false;

	}
	
	/**
	 * Built from the same values that equals compares.
	 */
	@Override
	public int hashCode() {
		// Folds id, then cityId, then each normalised string's hash with the usual factor 31, in a
		// fixed order; int overflow simply wraps. Hashing the getters rather than the fields keeps
		// blank values hashing alike, matching equals.
		int result = id;
		result = 31 * result + cityId;
		result = 31 * result + getProvince().hashCode();
		result = 31 * result + getCity().hashCode();
		result = 31 * result + getDistrict().hashCode();
		result = 31 * result + getDetail().hashCode();
		result = 31 * result + getReceiverName().hashCode();
		result = 31 * result + getPhone().hashCode();
		result = 31 * result + getCoord().hashCode();
		return result;
	}

	@Override
	public String toString() {
		// Raw fields on three parts: "name phone", a newline, "province city district", a newline,
		// then detail followed by a trailing space.
		return receiverName+" "+phone+"\n" +province+" "+city+" "+district+"\n" +detail+" ";
	}

}
