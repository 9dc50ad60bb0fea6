package com.quamevik.android.networking.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.quamevik.android.networking.commons.Constants;
import com.quamevik.android.networking.commons.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <strong>Remarks : </strong> This class provides factory methods to create
 * WebFetcher objects. Such an object can be used to send GET and POST requests
 * asynchronously and synchronously.
 */
public class WebFetcher
{
	private WebFetcherListener listener;
	private AsyncTask<Void, Void, Integer> asyncFetcherTask;
	private Timer timeoutTimer;
	private int responseCode;

	private byte[] postBytes = null;
	private byte[] responseBytes = null;
	private int requestTimeoutIntervalInSeconds = 120;
	private volatile boolean listenerCalled = false;
	private boolean isSecureCall = false;
	private boolean isGetRequest = true;
	private int tag;
	private Context context = null;
	private URL requestURL = null;
	private HttpURLConnection connection = null;
	private Hashtable<String, String> requestParams = null;
	private String requestJson = null;
	private boolean isPostBodyJSON = false;
	private HashMap<String, String> headersToAdd = null;
	String errorMessage = "";

	// ---->>
	// <br>
	// <b>Description : </b>
	// Factory method to create web request object for GET call.
	// <br>
	// <b>Parameters: </b>
	// @param context is the current application context.
	// @param listener is the object listening to the events of the web request.
	// @param baseUrl is the end URL of the web request.
	// @param userTag is the tag assigned to the web request.
	// @param requestParaData is the parameter data to be sent along with the web
	// request.
	// <br>
	public static WebFetcher webFetcherGetRequest(final Context context,
			final WebFetcherListener listener, final String baseUrl,
			final Hashtable<String, String> requestParaData, final int userTag,
			final boolean isSecure)
	{
		WebFetcher wf = new WebFetcher(context, listener, baseUrl, userTag,
				requestParaData, true, isSecure);// end instantiation
		// Callers must check for null: a URL that cannot be built yields no fetcher.
		if (wf.requestURL == null)
		{
			wf = null;
		}// end if
		return wf;
	}// end webFetcherGetRequest()

	// ---->>
	// <br>
	// <b>Description : </b>
	// Factory method to create web request object for POST call.
	// <br>
	// <b>Parameters: </b>
	// @param context is the current application context.
	// @param listener is the object listening to the events of the web request.
	// @param baseUrl is the end URL of the web request.
	// @param userTag is the tag assigned to the web request.
	// @param paramData is the parameter data to be sent along with the web
	// request.
	// <br>
	public static WebFetcher webFetcherPostRequest(Context context,
			WebFetcherListener listener, String baseUrl, int userTag,
			Hashtable<String, String> paramData, boolean isSecure)
	{
		WebFetcher wf = new WebFetcher(context, listener, baseUrl, userTag,
				paramData, false, isSecure);// end instantiation
		if (wf.requestURL == null)
		{
			wf = null;
		}// end if
		return wf;
	}// end method

	// ---->>
	// <br>
	// <b>Description : </b>
	// Factory method to create web request object for JSON POST call.
	// <br>
	// <b>Parameters: </b>
	// @param context is the current application context.
	// @param listener is the object listening to the events of the web request.
	// @param baseUrl is the end URL of the web request.
	// @param userTag is the tag assigned to the web request.
	// @param jsonPostBody is the JSON post body data.
	// <br>
	public static WebFetcher webFetcherJsonPostRequest(Context context,
			WebFetcherListener listener, String baseUrl, int userTag,
			String jsonPostBody, boolean isSecure)
	{
		WebFetcher wf = new WebFetcher(context, listener, baseUrl, userTag,
				jsonPostBody, false, isSecure);// end instantiation
		if (wf.requestURL == null)
		{
			wf = null;
		}// end if
		return wf;
	}// end method

	// ----->>
	// <br>
	// <b>Description : </b>
	// Factory method to create web request object for XML POST call.
	// <br>
	// <b>Parameters: </b>
	// @param context is the current application context.
	// @param listener is the object listening to the events of the web request.
	// @param baseUrl is the end URL of the web request.
	// @param userTag is the tag assigned to the web request.
	// @param xmlPostBody is the XML post body data.
	// <br>
	public static WebFetcher webFetcherXMLPostRequest(Context context,
			WebFetcherListener listener, String baseUrl, int userTag,
			String xmlPostBody, boolean isSecure)
	{
		WebFetcher wf = new WebFetcher(context, listener, baseUrl, userTag,
				xmlPostBody, false, isSecure);// end instantiation
		if (wf.requestURL == null)
		{
			wf = null;
		}// end if
		return wf;
	}// end method

	// ---->>
	// <br>
	// <b>Description : </b>
	// Constructs the url, if any parameter data is present then url is
	// appended with Base URL otherwise url will be same the baseUrl part
	// <br>
	// <b>Parameters: </b>
	// @param BaseUrl represents the url on which request
	// <br>
	private WebFetcher(Context ctx, WebFetcherListener webFetcherListener,
			String baseUrl, int userTag,
			Hashtable<String, String> paramData, boolean isGetCall,
			boolean isSecure)
	{
		super();
		this.listener = webFetcherListener;
		this.tag = userTag;
		this.isSecureCall = isSecure;
		this.isGetRequest = isGetCall;
		this.context = ctx;
		this.requestParams = paramData;
		try
		{
			// Pairs appear in Hashtable enumeration order, not insertion order.
			if ((isGetCall) && (requestParams != null))
			{
				baseUrl = baseUrl + "?" + this.getQueryString();
			}// end if
			Logger.i("URL", "the URL is : " + baseUrl);
			if (isSecureCall)
			{
				if (!baseUrl.startsWith("https://"))
				{// when the address does not already use https
					baseUrl = "https://" + (baseUrl.startsWith("http://") ? baseUrl.substring("http://".length()) : baseUrl);// forcing to
																	// create
																	// SSL
																	// connection
					requestURL = new URL(baseUrl);// end instantiation
				}
				else if (baseUrl.indexOf("http") == -1)
				{// in case of passing the whole string and not
					// the protocol string
					requestURL = new URL("https", baseUrl, "");// end
																// instantiation
				}
				else
				{
					requestURL = new URL(baseUrl);// end instantiation
				}
			}
			else
			{
				requestURL = new URL(baseUrl);// end instantiation
			}// end else
		}// end try
		catch (final Exception e)
		{
			// A URL that cannot be built leaves requestURL null, and the factories then return
			// null.
			Logger.e(WebFetcher.class.getName(), e);
			requestURL = null;
		}// end catch
	}// end parameterized constructor

	// ---->>
	// <br>
	// <b>Description : </b>
	// Constructs the url, if any parameter data is present then url is
	// appended with Base URL otherwise url will be same the baseUrl part
	// <br>
	// <b>Parameters: </b>
	// @param BaseUrl represents the url on which request
	// <br>
	private WebFetcher(Context ctx, WebFetcherListener webFetcherListener,
			String baseUrl, int userTag,
			String jsonBody, boolean isGetCall, boolean isSecure)
	{
		super();
		this.listener = webFetcherListener;
		this.tag = userTag;
		this.isSecureCall = isSecure;
		this.isGetRequest = isGetCall;
		this.context = ctx;
		// requestParams is null here, so no query string is ever appended for String-body
		// requests.
		this.requestParams = null;
		this.requestJson = jsonBody;
		// The XML factory also comes through this constructor, so XML bodies are sent raw, the
		// same as JSON, without the multipart wrapper.
		this.isPostBodyJSON = true;
		try
		{
			if ((isGetCall) && (requestParams != null))
			{
				baseUrl = baseUrl + "?" + this.getQueryString();
			}// end if
			Logger.i("URL", "the URL is : " + baseUrl);
			if (isSecureCall)
			{
				if (!baseUrl.startsWith("https://"))
				{// when the address does not already use https
					baseUrl = "https://" + (baseUrl.startsWith("http://") ? baseUrl.substring("http://".length()) : baseUrl);// forcing to
																	// create
																	// SSL
																	// connection
					requestURL = new URL(baseUrl);// end instantiation
				}
				else if (baseUrl.indexOf("http") == -1)
				{// in case of passing the whole string and not
					// the protocol string
					requestURL = new URL("https", baseUrl, "");// end
																// instantiation
				}
				else
				{
					requestURL = new URL(baseUrl);// end instantiation
				}
			}
			else
			{
				requestURL = new URL(baseUrl);// end instantiation
			}// end else
		}// end try
		catch (Exception e)
		{
			Logger.e(WebFetcher.class.getName(), e);
			requestURL = null;
		}// end catch
	}// end parameterized constructor

	// ---->>
	// <br>
	// <b>Description : </b>
	// Method to add extra headers for the request.
	// <br>
	// <b>Parameters: </b>
	// @param headerField is the key for the header to be set.
	// @param value is the value which needs to set for the supplied key.
	// <br>
	public void addHeaderField(String headerField, String value)
	{
		if (headersToAdd == null)
		{
			headersToAdd = new HashMap<String, String>();
		}// end if
		// A second call with the same name replaces the stored value. Headers are read when
		// fetching starts, so add them before starting.
		headersToAdd.put(headerField, value);
	}// end addHeaderField()

	// ---->>
	// <br>
	// <b>Description : </b>
	// This method is used to start fetching the data from server to be display as JSON object.
	// <br>
	// <b>Return : </b>
	// A fetched JSONObject or null.
	// <br>
	public JSONObject startDirectFetchingJSONObject()
	{
		JSONObject result = null;
		try
		{
			startFetching();
			// Decoded with the platform default charset. If startFetching throws, the outer catch
			// returns null. This path runs no network check, no timer and no listener.
			String jsonAsString = new String(responseBytes);
			try
			{
				// Invalid JSON also yields null, the same result as a failed request.
				result = new JSONObject(jsonAsString);
			}// end try
			catch (JSONException e)
			{
				// not valid JSON, result stays null
			}// end catch
		}// end try
		catch (Exception exception)
		{
			result = null;
		}// end catch
		return result;
	}// end startDirectFetchJSONObject()

	// ---->>
	// <br>
	// <b>Description : </b>
	// This method is used to start fetching the data from server to be display in byte array.
	// <br>
	// <b>Return : </b>
	// Server's response as byte[] or null.
	// <br>
	public byte[] startFetchingSynchronously()
	{
		byte[] result = null;
		// Even with no network, onError is called on the calling thread. responseBytes is null
		// unless an earlier request on this object filled it.
		if (isConnectedToInternet() == false)
		{
			if (this.listener != null)
			{
				this.listener.onError(this,
						Constants.StatusType.kResponseFailure,
						"INTERNET_NOT_AVAILABLE_ERROR", responseBytes);
			}// end if
		}
		else
		{
			this.startTimer();// timer initialized to if the request does not
								// time out
			try
			{
				startFetching();
				listenerCalled = true;
				// Every path sets listenerCalled and cancels the timer before calling the
				// listener, so the timer cannot cancel a finished request.
				timeoutTimer.cancel();
				if (this.listener != null)
				{
					this.listener.onSuccess(this, responseBytes);
				}// end callback
				else
				{
					// The bytes are returned only when there is no listener. With a listener, or
					// on any error, this method returns null.
					result = responseBytes;
				}// end else
			}// end try
			catch (SocketTimeoutException e)
			{
				Logger.e(WebFetcher.class.getName(), e);
				listenerCalled = true;
				timeoutTimer.cancel();
				if (this.listener != null)
				{
					this.listener.onError(this,
							Constants.StatusType.kResponseFailure,
							"SOCKET_TIMEOUT_EXCEPTION", responseBytes);
				}// end callback to listener
			}// end catch (SocketTimeoutException)
			catch (UnknownHostException e)
			{
				Logger.e(WebFetcher.class.getName(), e);
				listenerCalled = true;
				timeoutTimer.cancel();
				if (this.listener != null)
				{
					this.listener.onError(this,
							Constants.StatusType.kResponseFailure,
							"UNKNOWN_HOST_EXCEPTION", responseBytes);
				}// end callback to listener
			}// end catch (UnknownHostException e)
			catch (ClientProtocolException e)
			{
				Logger.e(WebFetcher.class.getName(), e);
				listenerCalled = true;
				timeoutTimer.cancel();
				if (this.listener != null)
				{
					this.listener.onError(this,
							Constants.StatusType.kResponseFailure,
							"CLIENT_PROTOCOL_EXCEPTION", responseBytes);
				}// end callback to listener
			}// end catch (ClientProtocolException e)
			catch (IOException e)
			{
				Logger.e(WebFetcher.class.getName(), e);
				listenerCalled = true;
				timeoutTimer.cancel();
				// no internet
				if (this.listener != null)
				{
					this.listener.onError(this,
							Constants.StatusType.kResponseFailure,
							"INTERNET_NOT_AVAILABLE_ERROR", responseBytes);
				}// end callback to listener
			}// end catch (IOException e)
			catch (Exception e)
			{
				Logger.e(WebFetcher.class.getName(), e);
				timeoutTimer.cancel();
				listenerCalled = true;
				if (this.listener != null)
				{
					this.listener.onError(this,
							Constants.StatusType.kResponseFailure,
							"UN_EXPECTED_ERROR", responseBytes);
				}// end callback to listener
			}// end catch (Exception e)
		}// end else
		return result;
	}// end startFetchingSynchronously()

	// ---->>
	// <br>
	// <b>Description : </b>
	// Constructs the query string of the web request from request parameter's data.
	// <br>
	// <b>Return : </b>
	// The formatted query string.
	// <br>
	private String getQueryString()
	{
		String queryString = null;
		if (requestParams != null)
		{
			StringBuffer strbuf = new StringBuffer("");
			Enumeration<String> enumerationHashtable = requestParams.keys();
			boolean more_QueryString = false;
			while (enumerationHashtable.hasMoreElements())
			{
				String key = enumerationHashtable.nextElement();
				// A Hashtable cannot hold null keys or values, so key and value are never null
				// here.
				String value = requestParams.get(key);
				try
				{
					// URLEncoder turns a space into "+". For example, {"q":"a b"} gives "?q=a+b".
					key = URLEncoder.encode(key, "UTF-8");
					value = URLEncoder.encode(value, "UTF-8");
				}// end try
				catch (Exception e)
				{
					// If encoding fails, the raw key and value are appended.
					Logger.e(WebFetcher.class.getName(), e);
				}// end catch
				strbuf.append(key + "=" + value);
				// "&" goes only between pairs. For example, two pairs give "a=1&b=2", with no
				// trailing "&".
				more_QueryString = enumerationHashtable.hasMoreElements();
				if (more_QueryString == true)
				{
					strbuf.append("&");
				}// end if
			}// end while
			queryString = strbuf.toString();
		}// end if
		return queryString;
	}// end getQueryString()

	// ---->>
	// <br>
	// <b>Description : </b>
	// This method is used for connection setting and to get data from server.
	// <br>
	// <b>Parameters: </b>
	// @throws Exception if any error occurs while processing.
	// <br>
	private void startFetching() throws Exception
	{
		try
		{
			byte[] data = null;
			if (requestURL != null)
			{
				if (this.isSecureCall)
				{
					connection = (HttpsURLConnection) requestURL
							.openConnection();// end URLConnection
				}// end if(this.isSecureCall)
				else
				{
					connection = (HttpURLConnection) requestURL
							.openConnection();// end URLConnection
				}// end if

				// Seconds become milliseconds, so the default 120 gives 120000. Connect and each
				// read are limited separately. Values above 2147483 seconds overflow int.
				connection
						.setConnectTimeout(this.requestTimeoutIntervalInSeconds * 1000);
				connection
						.setReadTimeout(this.requestTimeoutIntervalInSeconds * 1000);

				if (headersToAdd != null)
				{
					Set<String> headers = headersToAdd.keySet();
					for (String header : headers)
					{
						String value = headersToAdd.get(header);
						if ((header != null) && (value != null))
						{
							// Entries with a null name or value are skipped. addRequestProperty
							// adds alongside any existing value for that name instead of replacing
							// it.
							connection.addRequestProperty(header, value);
						}// end if
					}// end for
				}// end if

				if (isGetRequest == true)
				{
					connection.connect();// via GET connection
				}// end if
				else
				{
					// The body is built first because writePostBytes only sends postBytes. If
					// postBytes is null, no output is written.
					this.buildPostRequest();
					this.writePostBytes(connection);// via POST connection
				}// end else

				// Read the status before getInputStream. For error statuses getInputStream throws
				// an IOException, and the catch below stores the error body in responseBytes.
				responseCode = connection.getResponseCode();
				InputStream in = connection.getInputStream();

				final ByteArrayBuffer buffer = new ByteArrayBuffer(1000);
				int current;
				while ((current = in.read()) != -1)
				{
					buffer.append((byte) current);
				}// end while
				in.close();

				data = buffer.toByteArray();
			}// end if
			// data stays null only when requestURL is null. The plain Exception then reaches the
			// UN_EXPECTED_ERROR path, or code 4 in the async task.
			if (data == null)
			{
				throw new Exception();
			}// end if
			else
			{
				this.responseBytes = data;
			}// end else
		}// end try
		catch (final Exception e)
		{
			// keep the server's error body, if there is one
			InputStream in = connection != null ? connection.getErrorStream() : null;
			// Listeners receive this error body as responseBytes in onError. Without an error
			// stream, responseBytes keeps whatever it held before, which is null on the first
			// request.
			if (in != null)
			{
				final ByteArrayBuffer buffer = new ByteArrayBuffer(1000);
				int current;
				while ((current = in.read()) != -1)
				{
					buffer.append((byte) current);
				}// end while
				in.close();
				final byte[] data = buffer.toByteArray();
				if (data != null)
				{
					this.responseBytes = data;
				}// end if
			}// end if
			Logger.e(WebFetcher.class.getName(), e);
			// The original exception is rethrown with its type intact, so callers can still tell a
			// timeout, an unknown host and a protocol error apart.
			throw e;
		}// end catch
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}// end if
		}// end finally
	}// end method

	// ---->>
	// <br>
	// <b>Description : </b>
	// This method is used for writing post bytes into connection of post method.
	// <br>
	// <b>Parameters: </b>
	// @param connection - it holds the URL connection of the web request.
	// <br>
	private void writePostBytes(URLConnection connection) throws Exception
	{

		if (postBytes != null)
		{
			try
			{
				if (isPostBodyJSON == false)
				{
					// setRequestProperty replaces any Content-Type already added through
					// addHeaderField, so form posts always go out as multipart. JSON and XML
					// bodies get no Content-Type here; callers set one with addHeaderField.
					connection.setRequestProperty("Content-Type",
							"multipart/form-data; boundary=" + BOUNDARY);
				}// end if

				// Turning on output makes HttpURLConnection send a POST. This must come before
				// getOutputStream.
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(postBytes);
				out.flush();
				out.close();
			}// end try
			catch (MalformedURLException ex)
			{
				Logger.e(WebFetcher.class.getName(), ex);
				throw ex;
			}// end catch
			catch (IOException ex)
			{
				Logger.e(WebFetcher.class.getName(), ex);
				throw ex;
			}// end catch
		}// end if
	}// end method

	// ---->>
	// <br>
	// <b>Description : </b>
	// This method is used for building post request call.
	// <br>
	private void buildPostRequest()
	{
		
		try{

			ByteArrayOutputStream strBuf = new ByteArrayOutputStream();

			if(this.isPostBodyJSON == true)
			{
				// getBytes uses the platform default charset. If requestJson is null, the
				// exception is logged below and postBytes keeps its previous value.
				strBuf.write(requestJson.getBytes());
			}// end if
			else
			{
				String body = getBoundaryMessage(BOUNDARY, requestParams);
				strBuf.write(body.getBytes());
				
				// The closing delimiter ends with "--", which tells the receiver that no further
				// parts follow.
				final String endBoundary = "\r\n" + "--" + BOUNDARY + "--" + "\r\n";
				String endData = new String(endBoundary.getBytes(), "UTF-8");
				strBuf.write(endData.getBytes());
			}// end else

			postBytes = strBuf.toByteArray();
			strBuf.close();
		}// end try
		catch(Exception ex){
			Logger.e(WebFetcher.class.getName(), ex);
		}// end catch
	}// end buildPostRequest()

	// ---->>
	// <br>
	// <b>Description : </b>
	// Builds the multipart body: each key, value pair is preceded by
	// the given boundary.
	// <br>
	// <b>Parameters: </b>
	// @param boundary is responsible for defining boundary of the data content.
	// @param pairs - is the key, value pair comprising of web request.
	// <br>
	private String getBoundaryMessage(String boundary,
			Hashtable<String, String> pairs)
	{

		StringBuffer res = new StringBuffer();
		String head = "\r\n";

		try
		{
			head = new String(head.getBytes(), "UTF-8");
			res.append(head);// appending the head separator
		}// end try
		catch (UnsupportedEncodingException e)
		{
			Logger.e(WebFetcher.class.getName(), e);
		}// end catch

		if (pairs != null)
		{
			Enumeration<String> keysEnum = pairs.keys();
			while (keysEnum.hasMoreElements())
			{
				String key = keysEnum.nextElement();
				String value = pairs.get(key);
				try
				{
					// Each part is CRLF, "--", boundary, CRLF, the disposition line, a blank line,
					// then the value. For example, {"a":"1"} gives "\r\n\r\n--" + BOUNDARY +
					// "\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1".
					String message = "\r\n--" + boundary + "\r\n";
					message = new String(message.getBytes(), "UTF-8");
					res.append(message);

					message = "Content-Disposition: form-data; name=\"" + key
							+ "\"" + "\r\n\r\n";
					message = new String(message.getBytes(), "UTF-8");
					res.append(message);

					message = new String(value.getBytes(), "UTF-8");
					res.append(message);

				}// end try
				catch (UnsupportedEncodingException e)
				{
					Logger.e(WebFetcher.class.getName(), e);
				}// end catch
			}// end while
			return res.toString();
		}// end if
		return res.toString();
	}// end getBoundaryMessage()

	// ---->>
	// <br>
	// <b>Description : </b>
	// This method is used to start fetching the data from server asynchronously.
	// <br>
	public void startFetchingAsynchronously()
	{

		if (isConnectedToInternet() == false)
		{
			if (this.listener != null)
			{
				this.listener.onError(this,
						Constants.StatusType.kResponseFailure,
						"INTERNET_NOT_AVAILABLE_ERROR", responseBytes);
			}// end callback
		}
		else
		{

			this.startTimer();// timer initialized to if the request does not
								// time out
			asyncFetcherTask = getTask();
			asyncFetcherTask.execute();
		}// end else
	}// end method startFetchingAsynchronously()

	// ---->>
	// <br>
	// <b>Description : </b>
	// This method is used for interrupting request.
	// <br>
	public void invalidateRequest()
	{
		if (asyncFetcherTask != null)
		{
			if (asyncFetcherTask.getStatus() == AsyncTask.Status.RUNNING
					|| asyncFetcherTask.getStatus() == AsyncTask.Status.PENDING)
			{
				// cancel(true) interrupts the worker thread. onCancelled then runs instead of
				// onPostExecute, so the listener gets onCancel rather than onError.
				asyncFetcherTask.cancel(true);// interrupt
												// thread
			}// end if
		}// end if
	}// end method invalidateRequest()

	// ---->>
	// <br>
	// <b>Description : </b>
	// This method is used for returning the timeout of webfetcher.
	// <br>
	// <b>Parameters: </b>
	// @return this method will return a integer value of time out.
	// <br>
	public int getTimeout()
	{
		return requestTimeoutIntervalInSeconds;
	}// end getTimeout()

	// ---->>
	// <br>
	// <b>Description : </b>
	// setter to set the tag for web request.
	// <br>
	// <b>Parameters: </b>
	// @param userTag for the web request.
	// <br>
	public void setTag(int userTag)
	{
		this.tag = userTag;
	}// end declartion

	// ---->>
	// <br>
	// <b>Description : </b>
	// setter to set time out for web request.
	// <br>
	// <b>Parameters: </b>
	// @param timeout is the time in seconds.
	// <br>
	public void setTimeout(int timeout)
	{
		// Only requests started after this call use the new value, because the timer and the
		// connection read it when they start.
		requestTimeoutIntervalInSeconds = timeout;
	}// end setTimeout()

	// ---->>
	// <br>
	// <b>Description : </b>
	// gettor for web request tag.
	// <br>
	// <b>Return: </b>
	// an integer value for the web request.
	// <br>
	public int getTag()
	{
		return this.tag;
	}// end getTag()

	// ---->>
	// <br>
	// <b>Description : </b>
	// gettor method for the end URL.
	// <br>
	// <b>Return: </b>
	// the current end URL object.
	public URL getUrl()
	{
		return this.requestURL;
	}// end getUrl()

	// ---->>
	// <br>
	// <b>Description : </b>
	// setter method for the end URL.
	// <br>
	// <b>Parameters: </b>
	// @param url is the link of the web request.
	// <br>
	public void setUrl(URL url)
	{
		this.requestURL = url;
	}// end setUrl()

	// ---->>
	// <br>
	// <b>Description : </b>
	// This method is used for getting the task to execute.
	// <br>
	// <b>Return: </b>
	// getting AsyncTask for further processing.
	// <br>
	private AsyncTask<Void, Void, Integer> getTask()
	{
		AsyncTask<Void, Void, Integer> fetcherTask = new AsyncTask<Void, Void, Integer>()
		{

			// ---->>
			// <br>
			// <b>Description : </b>
			// This method is used for canceling current task.
			// <br>
			@Override
			protected void onCancelled()
			{
				super.onCancelled();
				// Stops the pending timeout so it cannot try to cancel this task a second time.
				timeoutTimer.cancel();
				if (listener != null)
				{
					listener.onCancel(WebFetcher.this);
				}// end
					// callback
			}// end onCancelled()

			// ---->>
			// <br>
			// <b>Description : </b>
			// The system calls this to perform work in a worker thread and
			// delivers
			// it the parameters given to AsyncTask.execute()
			// Here initiating the fetching of web request according to the type
			// of request.
			// <br>
			// <b>Parameters: </b>
			// @param arg0 is the parameter to be sent to back ground thread for
			// further processing.
			// <br>
			@Override
			protected Integer doInBackground(Void... arg0)
			{
				// The three specific catches must stay ahead of IOException because they are its
				// subclasses. The codes 0 to 4 returned here must match the branches in
				// onPostExecute.
				try
				{
					startFetching();
				}// end try
				catch (SocketTimeoutException e)
				{
					Logger.e(WebFetcher.class.getName(), e);
					return 0;
				}// end catch
				catch (UnknownHostException e)
				{
					// errorMessage is only stored on this object. None of the listener calls pass
					// it on.
					errorMessage = e.getMessage();
					Logger.e(WebFetcher.class.getName(), e);
					return 1;
				}// end catch
				catch (ClientProtocolException ce)
				{
					errorMessage = getStackTrace(ce);
					Logger.e(WebFetcher.class.getName(), ce);
					return 2;
				}// end catch
				catch (IOException e)
				{
					errorMessage = getStackTrace(e);
					Logger.e(WebFetcher.class.getName(), e);
					return 3;
				}// end catch
				catch (Exception e)
				{
					errorMessage = getStackTrace(e);
					Logger.e(WebFetcher.class.getName(), e);
					return 4;
				}// end catch
				// 5 means success. onPostExecute treats any code outside 0 to 4 as success.
				return 5;
			}// end doInBackground()

			@Override
			// ---->>
			// <br>
			// <b>Description : </b>
			// The system calls this to perform work on the UI thread and
			// Provide a callback to your main controller if the data as
			// either success or an error.
			// <br>
			// <b>Parameters: </b>
			// @param x is the result code returned by doInBackground().
			// <br>
			protected void onPostExecute(Integer x)
			{
				// The flag is set before the timer is cancelled. A RemindTask that is already
				// running then sees that a result was delivered and does not cancel the task.
				listenerCalled = true; // valuable assignment, only to inform
										// that the listener
										// is called. And no need to call the
										// listener
										// internally due timer timeout
				timeoutTimer.cancel();// no need to trigger the timerClass istance
										// of (TimerTask)
				if (x == 0)
				{// Here check for SOCKET TIME OUT EXCEPTION
					if (listener != null)
					{
						listener.onError(
								WebFetcher.this,
								Constants.StatusType.kResponseFailure,
								"SOCKET_TIMEOUT_EXCEPTION", responseBytes);
					}// end callback to listener
				}// end if
				else if (x == 1)
				{// Here check for UNKNOWN HOST EXCEPTION
					if (listener != null)
					{
						listener.onError(
								WebFetcher.this,
								Constants.StatusType.kResponseFailure,
								"UNKNOWN_HOST_EXCEPTION", responseBytes);
					}// end callback to listener
				}// end else if
				else if (x == 2)
				{// Here check for CLIENT PROTOCOL EXCEPTION
					if (listener != null)
					{
						listener.onError(
								WebFetcher.this,
								Constants.StatusType.kResponseFailure,
								"CLIENT_PROTOCOL_EXCEPTION", responseBytes);
					}// end callback to listener
				}// end else if
				else if (x == 3)
				{// Here check for NO INTERNET
					if (listener != null)
					{
						listener.onError(WebFetcher.this,
								Constants.StatusType.kResponseFailure,
								"INTERNET_NOT_AVAILABLE_ERROR", responseBytes);
					}// end if
				}// end if
				else if (x == 4)
				{// Here check for UNEXPECTED ERROR
					if (listener != null)
					{
						listener.onError(WebFetcher.this,
								Constants.StatusType.kResponseFailure,
								"UN_EXPECTED_ERROR", responseBytes);
					}// end callback to listener
				}// end else if
				else
				{// success
					if (listener != null)
					{
						listener.onSuccess(WebFetcher.this, responseBytes);
					}// end callback to listener
				}// end else
			}// end onPostExecute(Integer)
		};// end task class
		return fetcherTask;
	}// end getTask()

	// ---->>
	// <br>
	// <b>Description : </b>
	// Timer's task which run for given period of time which are set
	// according to the request. In case if timer is not stopped
	// by the receiving the event, the request is cancelled by this
	// task.
	// <br>
	private class RemindTask extends TimerTask
	{
		// ---->>
		// <br>
		// <b>Description : </b>
		// Cancels the request if no listener has been called yet.
		// <br>
		@Override
		public void run()
		{
			// The request is cancelled only if no result has been delivered yet. Otherwise the
			// flag is cleared so the next request starts from false.
			if (listenerCalled == false)
			{
				invalidateRequest();
			}// end if
			else
			{
				listenerCalled = false;
			}// end else
		}// end run()
	}// end class RemindTask

	// ---->>
	// <br>
	// <b>Description : </b>
	// Method which initailize the timer and
	// associate with the timeout value given by the request.
	// <br>
	private void startTimer()
	{
		timeoutTimer = new Timer();
		listenerCalled = false;
		// Fires once, on the Timer's own thread, after the timeout. For example, 120 seconds gives
		// 120000 ms. A negative timeout makes schedule throw IllegalArgumentException.
		timeoutTimer.schedule(new RemindTask(),
				this.requestTimeoutIntervalInSeconds * 1000);
	}// end startTimer()

	// ---->>
	// <br>
	// <b>Description : </b>
	// Method which checks for internet connection.
	// <br>
	// <b>Return: </b>
	// true if connection is available and vice versa.
	// <br>
	private boolean isConnectedToInternet()
	{
		// context must not be null. Every start method calls this check first.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as available.
		if (netInfo != null && netInfo.isConnectedOrConnecting())
		{
			return true;
		}// end if
		return false;
	}// end isConnectedToInternet()

	// ---->>
	// <br>
	// <b>Description : </b>
	// It convert stack trace exception into string.
	// <br>
	// <b>Parameters: </b>
	// @param e is the exception.
	// <br>
	// <b>Return: </b>
	// returning the converted string of stack trace.
	// <br>
	private static String getStackTrace(Throwable e)
	{
		StringWriter s_writer = new StringWriter();
		PrintWriter p_writer = new PrintWriter(s_writer);
		e.printStackTrace(p_writer);
		// The full trace text becomes errorMessage for the protocol, I/O and unexpected error
		// cases.
		return s_writer.getBuffer().toString();
	}// end getStackTrace()

	/**
	 * Separates the multipart parts. The same text must not appear inside any field value, or the
	 * receiver will split the body at that point.
	 */
	final private String BOUNDARY = "----------V2ymHFg03ehbqgZCaKO6jy";

	public int responseCode()
	{
		return this.responseCode;
	}

}
