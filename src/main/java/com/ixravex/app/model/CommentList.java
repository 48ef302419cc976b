/*
 * Wraps one page of Comment objects; getItems returns the list given to setComments, or null
 * before that call.
 */
package com.ixravex.app.model;

import com.ixravex.app.parser.Payload;
import java.util.ArrayList;

/**
 * A page of consultations (CommentParser).
 */
public class CommentList implements Payload {

	private ArrayList<Comment> comments;

	public void setComments(ArrayList<Comment> comments) {
		this.comments = comments;
	}

	public ArrayList<Comment> getItems() {
		return comments;
	}
}
