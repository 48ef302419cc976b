/*
 * Payload wrapper around a list of AddressDetail. The setter keeps the caller's list reference, so
 * later changes to that list show here.
 */
package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;
import java.io.Serializable;
import java.util.ArrayList;

public class AddressDetailList implements Payload,Serializable{

	private ArrayList<AddressDetail> addresses;

	public ArrayList<AddressDetail> getAddresses() {
		return addresses;
	}

	public void setAddresses(ArrayList<AddressDetail> list) {
		this.addresses = list;
	}

}
