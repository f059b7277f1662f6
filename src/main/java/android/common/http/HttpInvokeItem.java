package android.common.http;

/**
 * One request to a server: its path relative to the engine's base URL, method and JSON body, and
 * the parsing of the answer, which subclasses do in {@link #deserializeResult(String)}.
 */
public class HttpInvokeItem {

	private String relativeUrl;
	private String method = "GET";
	private String requestBody;
	private boolean needToken;
	private Object resultObject;

	public void setRelativeUrl(String relativeUrl) {
		this.relativeUrl = relativeUrl;
	}

	public String getRelativeUrl() {
		return relativeUrl;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}

	public void setRequestBody(String requestBody) {
		this.requestBody = requestBody;
	}

	public String getRequestBody() {
		return requestBody;
	}

	public void setNeedToken(boolean needToken) {
		this.needToken = needToken;
	}

	public boolean isNeedToken() {
		return needToken;
	}

	public Object getResultObject() {
		return resultObject;
	}

	void setResultObject(Object resultObject) {
		this.resultObject = resultObject;
	}

	/**
	 * Turns the answer's text into the result object; an exception marks the answer as failed.
	 */
	protected Object deserializeResult(String text) throws Exception {
		return text;
	}
}
