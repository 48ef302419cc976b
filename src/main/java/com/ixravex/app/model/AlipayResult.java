package com.ixravex.app.model;

import android.text.TextUtils;

/**
 * The result string Alipay's pay call returns, "resultStatus={9000};memo={...};result={...}",
 * split into its three parts. A part that is missing stays null.
 */
public class AlipayResult {

	public String resultStatus;
	public String memo;
	public String result;

	public AlipayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = valueOf(part, "resultStatus");
			} else if (part.startsWith("memo")) {
				memo = valueOf(part, "memo");
			} else if (part.startsWith("result")) {
				result = valueOf(part, "result");
			}
		}
	}

	private String valueOf(String part, String key) {
		String prefix = key + "={";
		return part.substring(prefix.length(), part.lastIndexOf("}"));
	}
}
