package com.ixravex.app.model;

/**
 * A consultation question and its answer (CommentParser). The question is the content, the
 * answer the response; addBy is who asked.
 */
public class Comment {

	private int id;
	private String content;
	private String addOn;
	private String addBy;
	private String response;
	private String responseOn;

	public void setId(int id) {
		this.id = id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setQuestion(String content) {
		this.content = content;
	}

	public String getQuestion() {
		return content;
	}

	public void setAddOn(String addOn) {
		this.addOn = addOn;
	}

	public void setAddBy(String addBy) {
		this.addBy = addBy;
	}

	public void setUserName(String addBy) {
		this.addBy = addBy;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public void setReply(String response) {
		this.response = response;
	}

	public String getReply() {
		return response;
	}

	public void setResponseOn(String responseOn) {
		this.responseOn = responseOn;
	}
}
