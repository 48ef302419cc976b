package com.ixravex.app.model;

import java.io.Serializable;

/**
 * Where the product page's consultations open (ProductParser2 "consultInfo").
 */
public class ConsultInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uri;

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}
}
