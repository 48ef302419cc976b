/*
 * Every accessor reads or writes its field directly with no checks, so null values pass through
 * unchanged.
 */
package com.ixravex.app.model;

import java.io.Serializable;

/**
 * A contact: name, phone, tip and id. The fixed serialVersionUID keeps stored
 * instances readable.
 */
public class SpecOption implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private String name;
	private String phone;
	private String tip;
	private int id;
	
	public String getTip() {
		return tip;
	}
	
	public void setTip(String tip) {
		this.tip = tip;
	}
	
	
	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setName(String name){
		this.name=name;
	}
	
	public String getName(){
		return this.name;
	}
	
	public void setPhone(String phone){
		this.phone=phone;
	}
	
	public String getPhone(){
		return this.phone;
	}
	
	/**
	 * Joins name and phone with two spaces, e.g. "N  P"; a null part prints as null.
	 */
	@Override
	public String toString() {
		return this.name+"  "+this.phone;
	}

}
