package com.ixravex.app.model;

import java.io.Serializable;

/**
 * The virtual goods block of an order (OrderParser "virtual"): the content is its code (getNumber),
 * the uri the page it opens and the label the action's text.
 */
public class ExchangeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private String title;
	private String uri;
	private String label;

	public void setContent(String content) {
		this.content = content;
	}

	public String getNumber() {
		return content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getUrl() {
		return uri;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getActionText() {
		return label;
	}
}
