package com.ixravex.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The parameter sections of a product page (ProductParser2 "productParamsInfo").
 */
public class SectionList implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<Section> sections;

	public void setSections(ArrayList<Section> sections) {
		this.sections = sections;
	}
}
