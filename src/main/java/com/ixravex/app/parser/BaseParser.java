/*
 * Parsers subclass this, turning a JSON string into a result through parse.
 */
package com.ixravex.app.parser;

import org.json.JSONException;

public abstract class BaseParser<T> {
	public abstract T parse(String jsonString) throws JSONException;
}
