package com.yahoo.yadsdk;

import android.webkit.WebView;

import com.yahoo.yadsdk.util.YAdLog;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Handles JavaScript responses by loading <code>"javascript:"</code> URLs into a
 * {@link android.webkit.WebView}.
 */
public class JSResponder {
	/**
	 * Sends a serialized, URL-encoded JSON response to the WebView.
	 *
	 *<p>
	 * The response is serialized as such:
	 *</p>
	 * <p>
	 * <code>{"status" : status, "response" : response}</code>
	 *</p>
	 *
	 *<p>
	 * If sending fails, a <code>"FAILURE"</code> response describing the error is sent instead.
	 *</p>
	 *
	 * @param 	webView			The <code>{@link android.webkit.WebView}</code> to send the response to.
	 * @param 	txnId			The transaction UID between Java and JS.
	 * @param 	responseStatus	The status of the response. Usually <code>"FAILURE"</code> or <code>"SUCCESS"</code>.
	 * @param 	responseData	The response data you wish to return to the <code>YAdsBridge.js</code> asynchronous
	 * 							callback.
	 *
	 * @return	A boolean indicating whether or not the transmission of the response was successful.
	 */
	public boolean sendAdTag(WebView webView, String txnId, String responseStatus, String responseData) {
		// The JSON is built and encoded before anything is loaded. If that fails, the WebView is
		// untouched and the FAILURE reply below is sent instead.
		try {
			JSONObject jsonResp = new JSONObject();
			jsonResp.put("status", responseStatus);
			jsonResp.put("response", responseData);
			StringBuilder url = new StringBuilder();
			url.append("javascript:");
			url.append("var txnid=\"" + txnId + "\";");
			url.append("var cb = window.YAdsBridge.getCallback(txnid);");
			url.append("cb.call(window.YAdsBridge,\"");
			// Form-encoding escapes the double quotes inside the JSON, so they do not end the
			// surrounding JS string literal, and spaces become '+'. For example
			// {"status":"SUCCESS"} goes out as %7B%22status%22%3A%22SUCCESS%22%7D, and the
			// callback receives that encoded text.
			url.append(URLEncoder.encode(jsonResp.toString(), "utf-8"));
			url.append("\");");
			webView.loadUrl(url.toString());
			YAdLog.d("yadsdk_log", "JSResponder: sendAdTag response: " + url.toString(),
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			return true;
		} catch(Exception e) {
			YAdLog.w("yadsdk_log", "JSResponder: Received Exception while sending adTag by loading URL...",
					Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			// The fallback answers the same callback, so the JS side still gets a reply for this
			// txnId. The message text is the same whatever the exception was.
			StringBuilder sb = new StringBuilder();
			sb.append("error encoding json string using utf-8 [" + e.toString() + "];");
			try {
				JSONObject jsonResp = new JSONObject();
				jsonResp.put("status", "FAILURE");
				jsonResp.put("response", sb.toString());
				StringBuilder url = new StringBuilder();
				url.append("javascript:");
				url.append("var txnid=\"" + txnId + "\";");
				url.append("var cb = window.YAdsBridge.getCallback(txnid);");
				url.append("cb.call(window.YAdsBridge,\"");
				url.append(URLEncoder.encode(jsonResp.toString(), "utf-8"));
				url.append("\");");
				webView.loadUrl(url.toString());
			} catch(Exception e1) {
				// If the fallback also throws, for example because webView is null, the error is
				// only logged.
				YAdLog.w("yadsdk_log", "JSResponder: " +
						"Received Exception while sending failure message by adTag by loading URL...",
						Constants.LogSensitivity.YAHOO_SENSITIVE, e1);
			}
			// False is returned even when the FAILURE reply was delivered.
			return false;
		}
	}

	/**
	 * Sends a serialized, URL-encoded JSON response to the WebView.
	 *
	 *<p>
	 * The response is serialized as such:
	 *</p>
	 * <p>
	 * <code>{"status" : status, "response" : response}</code>
	 *</p>
	 *
	 * @param 	webView			The <code>{@link android.webkit.WebView}</code> to send the response to.
	 * @param 	txnId			The transaction UID between Java and JS.
	 * @param 	responseStatus	The status of the response. Usually <code>"FAILURE"</code> or <code>"SUCCESS"</code>.
	 * @param 	responseData	The response data you wish to return to the <code>YAdsBridge.js</code> asynchronous
	 * 							callback.
	 *
	 * @return	A boolean indicating whether or not the transmission of the response was successful.
	 */
	public boolean sendResponse(WebView webView, String txnId, String responseStatus, String responseData) {
		// Unlike sendAdTag, this sends no FAILURE reply on an exception, so the JS callback gets
		// nothing.
		try {
			JSONObject jsonResp = new JSONObject();
			jsonResp.put("status", responseStatus);
			jsonResp.put("response", responseData);
			StringBuilder url = new StringBuilder();
			url.append("javascript:");
			url.append("var txnid=\"" + txnId + "\";");
			url.append("var cb = window.YAdsBridge.getCallback(txnid);");
			url.append("cb.call(window.YAdsBridge,\"");
			url.append(URLEncoder.encode(jsonResp.toString(), "utf-8"));
			url.append("\");");
			// Logged before loading, so the URL is recorded even if loadUrl throws.
			YAdLog.i("yadsdk_log", "JSResponder: Sending response by loading URL: " + url.toString(),
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			webView.loadUrl(url.toString());
			return true;
		} catch(Exception e) {
			YAdLog.w("yadsdk_log", "JSResponder: Received Exception while sending response by loading URL...",
					Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}
		return false;
	}

	/**
	 * Executes the given JavaScript in the <code>{@link android.webkit.WebView}</code> by embedding it in a
	 * <code>"javascript:"</code> URL, without encoding it.
	 *
	 * @param 	webView				The <code>{@link android.webkit.WebView}</code> to pass the JavaScript response to.
	 * @param 	jsToExecute			The JavaScript code to execute as a URL.
	 *
	 * @return	A boolean indicating if the operation succeeded or not.
	 */
	public boolean sendResponse(WebView webView, String jsToExecute) {
		return sendResponse(webView, jsToExecute, false);
	}

	/**
	 * Executes the given JavaScript in the <code>{@link android.webkit.WebView}</code> by embedding it in a
	 * <code>"javascript:"</code> URL.
	 *
	 * @param 	webView				The <code>{@link android.webkit.WebView}</code> to pass the JavaScript response to.
	 * @param 	jsToExecute			The JavaScript code to execute as a URL.
	 * @param 	encodeResponse		If <code>true</code>, encode the response in utf-8 before passing to
	 * 								<code>webView.loadUrl()</code>.
	 *
	 * @return	A boolean indicating if the operation succeeded or not.
	 */
	public boolean sendResponse(WebView webView, String jsToExecute, boolean encodeResponse) {
		try {
			StringBuilder jsBuilder = new StringBuilder();
			jsBuilder.append("javascript:");
			// Encoding applies to the whole script, not just to embedded data. For example "a b"
			// becomes "a%20b".
			if (encodeResponse) {
				jsBuilder.append(URLEncoder.encode(jsToExecute, "utf-8").replace("+", "%20"));
			} else {
				jsBuilder.append(jsToExecute);
			}
			YAdLog.i("yadsdk_log", "JSResponder: Sending response by loading URL: " + jsBuilder.toString(),
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			// A null webView throws here and is reported as false.
			webView.loadUrl(jsBuilder.toString());
			return true;
		} catch(Exception e) {
			YAdLog.w("yadsdk_log", "JSResponder: Received Exception while sending response by loading URL...",
					Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}
		return false;
	}
}
