package com.talriza.swiftback.driver.parse;

/**
 * Receives the answer of a request on the main thread: the response body, or null when the
 * request failed.
 */
public interface AsyncTaskCompleteListener {

	void onTaskCompleted(String response, int serviceCode);
}
