/*
 * Receives a job's start, then progress reports that carry a Result, then completion with an
 * ApiException.
 */
package com.ixravex.app.parser;

public interface Callback<Result> {
	
	public void onStart();
	
	public void onProgress(int progress, Result result);
	
	public void onComplete(ApiException exception);
	
}
