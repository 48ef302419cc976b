/*
 * Serializable Payload with a name, price, code, brand, spec, remark and a tag list. brand and
 * spec read back as "" when blank; the other getters return raw fields.
 */
package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;
import com.ixravex.app.util.StringUtils;
import java.io.Serializable;
import java.util.ArrayList;

public class ProductItem implements Payload,Serializable{

	private String name;
	private double price;
	/**
	 * Created once per instance and handed out directly by getTags, so a caller adding to that
	 * list changes this item; addTag accepts duplicates and null.
	 */
	private ArrayList<String> tags=new ArrayList<String>();
	private String code;
	private String brand;
	private String spec;
	private String remark;

	public String getName() {
		return name;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBrand() {
		if(StringUtils.isBlank(brand)){
			return "";
		}
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getSpec() {
		if(StringUtils.isBlank(spec)){
			return "";
		}
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public double getPrice() {
		return price;
	}

	public void addTag(String tag) {
		tags.add(tag);
	}

	public ArrayList<String> getTags() {
		return tags;
	}

	// Names the invoice block is read with: header name, receiver name and phone.
	public String getTitle() {
		// getTitle, getRegion and getAddress return name, brand and spec raw, so unlike getBrand
		// and getSpec they can return null.
		return name;
	}

	public String getRegion() {
		return brand;
	}

	public String getAddress() {
		return spec;
	}
}
