/*
 * Named category with an integer code and a list of SubCategory items, offering lookup by name and
 * a listing of names over those items. A null or empty list makes findItem return null and
 * getItemNames return an empty list.
 */
package com.ixravex.app.model;

import com.ixravex.app.util.StringUtils;
import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable{

	private String name;
	private int code;
	private ArrayList<SubCategory> items;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setItems(ArrayList<SubCategory> items) {
		this.items = items;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SubCategory findItem(String name) {
		if(items==null||items.size()==0){
			return null;
		}
		for (SubCategory item : items) {
			// Exact, case-sensitive match on SubCategory.getName; when names repeat, the first one
			// in list order wins.
			if (item.getName().equals(name)) {
				return item;
			}
		}
		return null;
	}

	public String getName() {
		if(StringUtils.isBlank(name)){
			return "";
		}
		return name;
	}

	public ArrayList<String> getItemNames() {
		ArrayList<String> names=new ArrayList<String>();
		if(items==null||items.size()==0){
			return names;
		}
		for(SubCategory item:items){
			names.add(item.getName());
		}
		return names;
	}

}
