/*
 * Turns a JSON object holding a comments array into a CartLineList, with one SearchFilter per
 * entry in input order; parse simply delegates to parseCommentList.
 */
package com.ixravex.app.parser;

import com.ixravex.app.model.CartLineList;
import com.ixravex.app.model.SearchFilter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListParser extends BaseParser {
	public CommentListParser() {
		super();
	}

	public CartLineList parseCommentList(String json) throws JSONException {
		CartLineList comments = new CartLineList();

		JSONObject jobj = new JSONObject(json);
		// Without a comments key the list comes back empty instead of failing, but a comments
		// value that is not an array makes getJSONArray throw.
		if (jobj.has("comments")) {
			JSONArray jcomments = jobj.getJSONArray("comments");
			int size = jcomments.length();
			for (int i = 0; i < size; i++) {
				JSONObject commentObj = jcomments.getJSONObject(i);

				SearchFilter comment = new SearchFilter();
				comment.setId(commentObj.optInt("id"));
				comment.setContent(commentObj.optString("content"));
				comment.setAddOn(commentObj.optString("addOn"));
				comment.setAnonymous(commentObj.optInt("anonymous"));
				// Photos and rate are optional: when they are absent the matching setters are
				// never called, so the SearchFilter keeps its own defaults; inside rate, each
				// missing score reads as 0 through optInt.
				if (commentObj.has("photos")) {
					ArrayList<String> imgs = new ArrayList<String>();
					JSONArray photos = commentObj.getJSONArray("photos");
					int len = photos.length();
					for (int j = 0; j < len; j++) {
						imgs.add(photos.getString(j));
					}
					comment.setPhotos(imgs);
				}
				if (commentObj.has("rate")) {
					JSONObject rate = commentObj.getJSONObject("rate");
					comment.setDescScore(rate.optInt("desc"));
					comment.setShippingScore(rate.optInt("shipping"));
					comment.setServiceScore(rate.optInt("service"));
					comment.setSpecialScore(rate.optInt("special"));
				}

				comments.addComment(comment);
			}
		}
		return comments;
	}

	@Override
	public Object parse(String json) throws JSONException {
	    return parseCommentList(json);
	}
}
