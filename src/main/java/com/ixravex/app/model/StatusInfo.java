/*
 * Serializable pair of an int status and a message string, both stored and returned unchanged;
 * status starts at 0 and message at null.
 */
package com.ixravex.app.model;

import java.io.Serializable;

public class StatusInfo implements Serializable{

	private int status;
	private String message;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

}
