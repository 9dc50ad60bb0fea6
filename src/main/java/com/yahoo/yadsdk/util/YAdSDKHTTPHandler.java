package com.yahoo.yadsdk.util;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;

import com.yahoo.yadsdk.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * This class provides an utility to perform HTTPGET requests
 *
 */
public class YAdSDKHTTPHandler {

	/**
	 * Replaced on each fetchHttpResponseFromURL call. closeConnection shuts down only the client
	 * stored here.
	 */
	DefaultHttpClient httpClient = null;
	/**
	 * Static, so the interceptor applies to every handler instance. It is attached to a client
	 * only when doGet runs.
	 */
	static HttpInterceptor httpInterceptor = null;
	/**
	 * Interface to intercept the final HttpGet url
	 */
	public interface HttpInterceptor
	{
		/**
		 * Intercepts the URL that is going to be requested
		 * @param url The final HttpGet url
		 */
		public void onRequestIntercepted(URI url);
	}

	public static void setHttpInterceptor(HttpInterceptor inter)
	{
		httpInterceptor = inter;
	}

	
	/**
	 * Get the response body for the URL and the associated headers
	 * 
	 * @param url
	 *            Ad Request or image URL
	 * @param userAgent
	 *            user agent sting for the request
	 * @param headers
	 *            any headers associated with the request
	 * @param context
	 *            HTTP context for the request
	 * @param activity 
	 * 			  The activity context
	 * @return
	 *         The raw response for the URL
	 */
	public String fetchResponseFromURL(URI url, String userAgent,
			HashMap<String, String> headers, HttpContext context, Context activity) {
		// Stays null for a null URI, a status other than 200, any exception, or a missing body.
		// Callers cannot tell these cases apart.
		String responseString = null;	
		try {
			HttpResponse response = fetchHttpResponseFromURL(url, userAgent, headers, context, activity);
			if (response != null) {
				responseString = getResponseBody(response);
				YAdLog.v("yadsdk_log", "YAdSDKHTTPHandler: The http response string is "+responseString, Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		} catch (Exception e) {
			YAdLog.w("yadsdk_log", "YAdSDKHTTPHandler: Http connection failed! Exiting gracefully...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		} 
		return responseString;
	}
	/**
	 * Get the HttpResponse for the URL and the associated headers
	 * 
	 * @param url
	 *            Ad Request or image URL
	 * @param userAgent
	 *            user agent sting for the request
	 * @param headers
	 *            any headers associated with the request
	 * @param context
	 *            HTTP context for the request
	 * @param ctx The Android context
	 * @return
	 *         The raw response for the URL
	 */
	public HttpResponse fetchHttpResponseFromURL(URI url, String userAgent,
			HashMap<String, String> headers, HttpContext context, Context ctx) {
		HttpResponse response = null;	
		try {
			if (url == null) {
				YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: The URI provided is null", Constants.LogSensitivity.WHOLE_WORLD);
				return response;
			}
			// Each request builds a new client with its own connection manager.
			httpClient = newInstance(userAgent, ctx);
			HttpResponse r = doGet(url, headers, httpClient, context);			
			// Only exactly 200 counts as success. Any other status, such as 204 or 206, returns
			// null.
			if (200 != r.getStatusLine().getStatusCode()) {
				YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: Http response status code is not OK! Received response status code is " + 
			r.getStatusLine().getStatusCode() + "", Constants.LogSensitivity.WHOLE_WORLD);
				return response;
			} else {
				YAdLog.i("yadsdk_log", "YAdSDKHTTPHandler: The response status code is OK", Constants.LogSensitivity.YAHOO_SENSITIVE);
				response = r;
			}
		} catch (Exception e) {
			YAdLog.w("yadsdk_log", "YAdSDKHTTPHandler: Http connection failed! Exiting gracefully...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		} 
		return response;
	}


	/**
	 * Http get on the specified URL resource and set the associated headers with
	 * the request
	 * 
	 * @param uri
	 *            of the resource to get
	 * @return
	 *         The http response object
	 * @throws Exception
	 */
	protected HttpResponse doGet(URI uri, HashMap<String, String> headers, DefaultHttpClient httpClient,
			HttpContext context) throws Exception {
		HttpGet httpGetRequest = null;
		try {
			httpGetRequest = new HttpGet(uri);
		} catch (IllegalArgumentException e) {
			YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: The url " + uri + " is invalid! Can't proceed with the GET request", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			// Rethrown after logging so that the caller's catch turns it into a null result.
			throw e;
		}
		if (headers == null) {
			YAdLog.w("yadsdk_log", "YAdSDKHTTPHandler: No headers provided. Make sure that this is intentional!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		} else {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				String name = entry.getKey();
				String value = entry.getValue();
				// Header values, including any Cookie added by appendCookieHeader, are logged at
				// INFO with YAHOO_SENSITIVE.
				httpGetRequest.addHeader(name, value);		
				YAdLog.i("yadsdk_log", "YAdSDKHTTPHandler: Http Get Header : " + name + " -> " + value, Constants.LogSensitivity.YAHOO_SENSITIVE);

			}
		}
		// API level 8 is Froyo. This adds "Accept-Encoding: gzip", and readEntityContent unzips
		// under the same SDK check.
		if (Build.VERSION.SDK_INT >= 8) {
			httpGetRequest.addHeader("Accept-Encoding", "gzip");
		}
		HttpResponse httpResponse;
		try {
			for (Header x : httpGetRequest.getAllHeaders()) {
				YAdLog.v("yadsdk_log", "YAdSDKHTTPHandler: Request Http header name = " + x.getName()
						+ ", value =" + x.getValue(), Constants.LogSensitivity.YAHOO_SENSITIVE);
				
			}
			
			// This is used to intercept the real http get url.
			// The url that we get from the passes url might differ from the resulting http get url
			try
			{
				// On the fetchHttpResponseFromURL path the client is new, so this adds one
				// interceptor per request.
				if(httpInterceptor != null)
				{
					httpClient.addRequestInterceptor (new HttpRequestInterceptor() {
						@Override
						public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
							try
							{
								// getOriginal returns the request as built here, before the client
								// rewrites it. Any failure, including the cast, is swallowed so
								// the request still goes out.
								String requestUrl = ((RequestWrapper) request).getOriginal().getRequestLine().getUri();							
								URI http_url = new URI(requestUrl);	
								httpInterceptor.onRequestIntercepted(http_url);
							}
							catch(Exception e)
							{
								YAdLog.v("yadsdk_log", "YAdSDKHTTPHandler: Ignoring exception due to interceptor callback", Constants.LogSensitivity.WHOLE_WORLD);
							}
							
						}		
					});
				}
			}
			catch(Exception e)
			{
				YAdLog.v("yadsdk_log", "YAdSDKHTTPHandler: Ignoring exception while adding interceptor", Constants.LogSensitivity.WHOLE_WORLD);
			}
			
			httpResponse = httpClient.execute(httpGetRequest, context);
			YAdLog.d("yadsdk_log", "YAdSDKHTTPHandler: Http request status code is : " + String.valueOf(httpResponse.getStatusLine().getStatusCode()), Constants.LogSensitivity.YAHOO_SENSITIVE);
		} catch (Exception e) {
			YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: A network issue or some unknown problem occurred..." + e.getMessage() + " !", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: The URL hit is " + uri, Constants.LogSensitivity.YAHOO_SENSITIVE);
			if (headers != null) {
				YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: The headers used are " + headers.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
			// Rethrown after the URL and headers are logged, so fetchHttpResponseFromURL returns
			// null.
			throw e;
		} 	
		YAdLog.v("yadsdk_log", "YAdSDKHTTPHandler: The status of http response received is " + String.valueOf(httpResponse.getStatusLine()), Constants.LogSensitivity.YAHOO_SENSITIVE);
		return httpResponse;
	}

	/**
	 * Get the response body for the HttpResponse object
	 * @param response The {@link HttpResponse} object
	 * @return String of the body contents
	 */
	protected String getResponseBody(HttpResponse response) {

		String responseVal = null;
		HttpEntity entity = null;
		boolean gzipped = false;
		// gzipped decides whether readEntityContent reads through the gzip decoder.
		for (Header x : response.getAllHeaders()) {
			YAdLog.v("yadsdk_log", "YAdSDKHTTPHandler: Response Http header name = " + x.getName()
					+ ", value =" + x.getValue(), Constants.LogSensitivity.YAHOO_SENSITIVE);
			//The response will be gzip encoded if we have requested it so in html request
			if (x.getName().equalsIgnoreCase("Content-Encoding") && x.getValue().equalsIgnoreCase("gzip")){
            	gzipped = true;
            }
		}
		try {
			entity = response.getEntity();
			responseVal = readEntityContent(entity, gzipped);
			} 
		catch (IOException e) {
			// Consuming the entity after a read failure releases the connection. responseVal stays
			// null.
			if (entity != null){
				try {
					entity.consumeContent();
				} catch (IOException e1) {
					YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: Received an IOException while trying to parse the http response. Giving up!", Constants.LogSensitivity.YAHOO_SENSITIVE, e1);
				}
			}
			else{
				YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: Received an IOException and entity is null, while trying to parse the http response. Giving up!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			}
		} 
		catch (Exception e) {
			YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: Some unknown error while trying to parse the http response. Giving up!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}
			return responseVal;
		}
	
	
	private String readEntityContent(HttpEntity entity, boolean gzipped) throws IOException, ParseException, Exception {
		if (entity == null) {
			YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: HTTP entity received for the previous request is NULL!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			return null; 
		}
		InputStream instream = null ;
        // This matches the SDK check in doGet. Below Froyo, gzip was never requested, so the raw
        // stream is read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && gzipped) {
        	instream = new GZIPInputStream(entity.getContent());
        }
        else{
        	instream = entity.getContent();
        }
		if (instream == null) {
			YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: Not able to open the stream to read the HTTP entity received for the previous request!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			return null;
		}
		if (entity.getContentLength() > Integer.MAX_VALUE) {
			YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: HTTP entity received for the previous request is too large to be buffered in memory!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
		
		String charset = getCharset(entity);
		if (charset == null) {
			// HttpCore's default charset is ISO-8859-1.
			charset = HTTP.DEFAULT_CONTENT_CHARSET;
		}
		Reader reader = new InputStreamReader(instream, charset);
		StringBuilder buffer = new StringBuilder();
		try {
			
			// The body is read in 1024-char chunks and held entirely in memory.
			char[] tmp = new char[1024];
			int l;
			while ((l = reader.read(tmp)) != -1) {
				buffer.append(tmp, 0, l);				
			}
		} finally {
			reader.close();
			if(instream != null) {
				instream.close();
			}
		}
		return buffer.toString();
	}	

	private String getCharset(HttpEntity entity) throws ParseException {

		if (entity == null) {
			throw new IllegalArgumentException("HTTP entity may not be null");
		}

		String charset = null;
		if (entity.getContentType() != null) {

			// Only the first element's charset is used: "text/html; charset=UTF-8" gives "UTF-8".
			// A missing charset parameter gives null.
			HeaderElement values[] = entity.getContentType().getElements();
			if (values.length > 0) {
				NameValuePair param = values[0].getParameterByName("charset");
				if (param != null) {
					charset = param.getValue();
				}
			}
		}
		YAdLog.v("yadsdk_log", "YAdSDKHTTPHandler: The charset of the http response is " + charset , Constants.LogSensitivity.YAHOO_SENSITIVE);
		return charset;
	}
	
    public static String getResponseContentSubType(HttpEntity entity) throws Exception {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }
        String responseVal = null;
        Header contentTypeHeader = entity.getContentType();
		if (contentTypeHeader != null) {
			YAdLog.v("yadsdk_log", "YAdSDKHTTPHandler: Response Http content header name = " + contentTypeHeader.getName()
                           + ", value =" + contentTypeHeader.getValue(), Constants.LogSensitivity.YAHOO_SENSITIVE);
            String contentType = contentTypeHeader.getValue();
            // "image/png" gives "png". A type without "image/" returns null.
            if (contentType.contains("image/")) {
                String[] contentTypeArr = contentType.split("/");
                if (contentTypeArr.length >= 2) {
                    responseVal = contentTypeArr[1];
                }
                YAdLog.v("yadsdk_log", "YAdSDKHTTPHandler: Image extension = " + responseVal, Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        }
        return responseVal;
    }


	/**
	 * Creates a DefaultHttpClient instance
	 * 
	 * @param agent
	 *            The userAgent sting for the request
	 * @param ctx
	 * 			  Android context
	 * @return
	 *         DefaultHttpCLient instance
	 * @throws Exception
	 */
	public DefaultHttpClient newInstance(String agent, Context ctx) throws Exception {

		HttpParams params = new BasicHttpParams();

		// Default connection and socket timeout of 30 seconds.
		HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
		// Both the connect timeout and the read timeout are 30 seconds.
		HttpConnectionParams.setSoTimeout(params, 30 * 1000);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUserAgent(params, agent);
		// Disabling the stale check skips the probe of a pooled connection before each request.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		
		// Smaller socket buffer on Verizon 4G LTE networks
	    if(MiscUtils.isVerizon4gLTE(ctx)){
	    	// The buffer is 8192 bytes. Other networks keep the library default.
	    	HttpConnectionParams.setSocketBufferSize(params, Constants.Util.VERIZON_4G_SOCKET_BUFFER_SIZE);
	     	
	    }		
		// Browser compatible cookie policy
		params.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);

		// Register standard protocols.
		SSLSocketFactory sslsocketFactory = SSLSocketFactory.getSocketFactory();
		// With the strict verifier, the host must match the certificate, and a wildcard covers
		// only one label.
		sslsocketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);	
		SchemeRegistry schemeReg = new SchemeRegistry();
		schemeReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), Constants.PROTOCOL.HTTP_PORT));
		schemeReg.register(new Scheme("https", sslsocketFactory, Constants.PROTOCOL.HTTPS_PORT));	
		// The thread-safe manager lets one client serve requests from several threads.
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schemeReg);
		return new DefaultHttpClient(conMgr, params);
	}
		
	/**
	 * Close the HTTP connection
	 */
	public void closeConnection(){
		
		try {
			if (httpClient != null) {
				// Shutdown closes every connection of that client, so further requests on it fail.
				httpClient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			YAdLog.w("yadsdk_log", "YAdSDKHTTPHandler: Unable to close the http connection. Exiting gracefully...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}
	}
	
	/**
	 * Fetches the cookie from webview's {@link CookieManager} and appends to the headers
	 * @param headers hashmap of headers
	 * @param urlHost Queried URL hostname
	 * @return Returns headers with the cookie appended
	 */
	public static HashMap<String, String> appendCookieHeader(HashMap<String, String> headers, String urlHost)
	{
		// headers is changed in place and also returned. It must be non-null when a cookie is
		// found, and an existing Cookie entry is overwritten.
		String cook = null;
		
		// Nothing to do without a host
		if((urlHost == null) || (urlHost.trim().length() == 0))
		{
			return headers;
		}
		try
		{
			cook = CookieManager.getInstance().getCookie(urlHost);
			YAdLog.v("yadsdk_log", "MiscUtils: Got cookies for the host:"+urlHost +"- "+cook, Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
		catch(Exception e)
		{
			// On failure cook stays null, and headers is returned unchanged.
			YAdLog.w("yadsdk_log", "MiscUtils: Error while accessing the cookie from cookieManager for the URL:yahoo.com", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
		if(cook != null && !cook.equals(""))
		{						
			headers.put("Cookie", cook);
		}
		return headers;
	}

}
