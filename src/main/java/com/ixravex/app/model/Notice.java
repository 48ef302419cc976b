package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;

/**
 * Time, url and author have setters only in this class. Title and content are returned unchanged.
 */
public class Notice implements Payload{
	
	private String title;
	private long time;
	private String content;
	private String url;
	private String author;
	
	public String getTitle(){
		return this.title;
	}
	
	public void setTitle(String title){
		this.title=title;
	}
	
	public void setTime(long time) {
		this.time = time;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

}
