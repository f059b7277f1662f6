package android.common.http;

public interface HttpEngineCallback {

	/**
	 * The item's result object holds the parsed answer.
	 * @param isFromCache true when the answer came from the local cache.
	 */
	void handleSuccess(HttpInvokeItem item, boolean isFromCache);

	/**
	 * @param isFromCache true when the cache held no answer; false when the request or its parsing failed.
	 */
	void handleFailure(HttpInvokeItem item, boolean isFromCache);
}
