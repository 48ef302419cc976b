package com.ixravex.app.parser;

/**
 * The Class APIException.
 *
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The code. */
	private int code = 0;
	
	/** The detail. */
	private String detail;

	/**
	 * Instantiates a new aPI exception.
	 *
	 * @param code the code
	 * @param summary the summary
	 * @param detail the detail
	 */
	public ApiException(int code, String summary, String detail) {
		// The summary becomes the exception message, and detail is kept alongside it.
		super(summary);
		this.code = code;
		this.detail = detail;
	}

	/**
	 * Instantiates a new aPI exception.
	 *
	 * @param summary the summary
	 */
	public ApiException(String summary) {
		// Leaves code at 0 and detail null.
		super(summary);
	}

	/**
	 * Gets the code.
	 *
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

}
