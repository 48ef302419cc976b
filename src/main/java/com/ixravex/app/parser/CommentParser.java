/*
 * Parses a top-level JSON array of comment objects into a CommentList, creating one Comment per
 * element with its id, content, author, timestamps and response copied as given.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.Comment;
import com.ixravex.app.model.CommentList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser extends BaseParser {
	public CommentList parseComments(String json) throws JSONException {
		CommentList commentList = new CommentList();
		// The input must be a JSON array, not an object; any other text makes the JSONArray
		// constructor throw JSONException.
		JSONArray jsonComment = new JSONArray(json);
		ArrayList<Comment> comments = new ArrayList<Comment>();
		
		for(int i = 0; i < jsonComment.length(); i++) {
			// getJSONObject throws on a non-object element, so one bad entry fails the whole list.
			JSONObject jsonObject = jsonComment.getJSONObject(i);
			Comment comment = new Comment(); 
			comment.setId(jsonObject.optInt("id"));
			comment.setContent(jsonObject.optString("content"));
			comment.setAddOn(jsonObject.optString("addOn"));
			comment.setAddBy(jsonObject.optString("addBy"));
			comment.setResponse(jsonObject.optString("response"));
			comment.setResponseOn(jsonObject.optString("responseOn"));
			comments.add(comment);
		}
		commentList.setComments(comments);
	  return commentList;
	}
	
	@Override
	public Object parse(String json) throws JSONException {
		return parseComments(json);
	}

}
