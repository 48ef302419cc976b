/*
 * Holds a keyword and a keyword list; the list starts empty, and setKeywords replaces it with the
 * caller's list.
 */
package com.ixravex.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchHistory implements Serializable {
	private static final long serialVersionUID = 1L;
	private String keyword;
	private ArrayList<String> keywords = new ArrayList();

	public void setKeyword(String paramString) {
		this.keyword = paramString;
	}

	public void setKeywords(ArrayList<String> paramArrayList) {
		this.keywords = paramArrayList;
	}
}
