package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;
import com.ixravex.app.util.StringUtils;
import java.io.Serializable;

/**
 * Receiver address. Most text getters return "" for blank, so callers can compare them without
 * null checks.
 */
public class ShippingAddress implements Payload,Serializable{

	/**
	 * Fixed so that stored serialized instances still read back after the class changes.
	 */
	private static final long serialVersionUID = 1L;
	
	private int quantity;
	private String title;
	private String remark;
	private String province;
	private String city;
	private String district;
	private String detail;
	private String receiverName;
	private String phone;
	private String postcode;
	private int points;
	private double weight;
	/**
	 * A new address counts as selected until told otherwise.
	 */
	private boolean selected=true;
	private int sortOrder;

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public String getTitle() {
		return title;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}

	public double getWeight() {
		return weight;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getRemark() {
		return remark;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getPostcode() {
		if(StringUtils.isBlank(postcode)){
			return "";
		}
		return postcode;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public int getPoints() {
		return points;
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

	public int getSortOrder() {
		return sortOrder;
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
	 * Reads the fields directly rather than through the getters, so blanks are not swapped for "".
	 * Output is "province city district", then a newline, then detail.
	 */
	public String getFullAddress() {
		return this.province+" "+this.city+" "+this.district+"\n"+this.detail;
	}
	
	/**
	 * For name X and phone 1 this gives "X (1)". getReceiverInfo gives "X 1".
	 */
	public String getNameWithPhone() {
		return this.receiverName+" ("+this.phone+")";
	}
	
	public String getReceiverInfo() {
		return this.receiverName+" "+this.phone;
	}
	
	public String getAddressText() {
		return this.province+" "+this.city+" "+this.district+"\n"+this.detail;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setId(int quantity) {
		this.quantity = quantity;
	}

	public void setName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getName() {
		return getReceiverName();
	}

	public void setCityId(int points) {
		this.points = points;
	}

	public int getCityId() {
		return points;
	}

	public void setCounty(String district) {
		this.district = district;
	}

	public String getCounty() {
		return getDistrict();
	}

	public void setCountyId(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public int getCountyId() {
		return sortOrder;
	}

	public void setAddress(String detail) {
		this.detail = detail;
	}

	public void setStreet(String detail) {
		this.detail = detail;
	}

	public String getStreet() {
		return getDetail();
	}

	public void setSecondPhone(String title) {
		this.title = title;
	}

	public void setBackupPhone(String title) {
		this.title = title;
	}

	public String getBackupPhone() {
		return title;
	}

	public void setShippingFare(double weight) {
		this.weight = weight;
	}

	public void setTip(String remark) {
		this.remark = remark;
	}

	public void setCoord(String postcode) {
		this.postcode = postcode;
	}

	/**
	 * Compares quantity, points and the blank-normalised strings, so null and "" count as equal.
	 * Title, remark, weight, sortOrder and selected are ignored.
	 */
	@Override
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}
		if (anObject == null) {
			return false;
		}
		if (anObject instanceof ShippingAddress) {
			ShippingAddress address = (ShippingAddress) anObject;
			if (this.getQuantity() != address.getQuantity()
					|| !this.getProvince().equals(address.getProvince())
					|| !this.getCity().equals(address.getCity())
					|| this.getPoints() != address.getPoints()
					|| !this.getDistrict().equals(address.getDistrict())
					|| !this.getDetail().equals(address.getDetail())
					|| !this.getReceiverName().equals(address.getReceiverName())
					|| !this.getPhone().equals(address.getPhone())
					|| !this.getPostcode().equals(address.getPostcode())
					|| this.getPoints() != address.getPoints()) {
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
		int result = quantity;
		result = 31 * result + points;
		result = 31 * result + getProvince().hashCode();
		result = 31 * result + getCity().hashCode();
		result = 31 * result + getDistrict().hashCode();
		result = 31 * result + getDetail().hashCode();
		result = 31 * result + getReceiverName().hashCode();
		result = 31 * result + getPhone().hashCode();
		result = 31 * result + getPostcode().hashCode();
		return result;
	}

	/**
	 * Three lines, in the order name and phone, then province, city and district, then detail,
	 * with a trailing space.
	 */
	@Override
	public String toString() {
		return receiverName+" "+phone+"\n" +province+" "+city+" "+district+"\n" +detail+" ";
	}

}
