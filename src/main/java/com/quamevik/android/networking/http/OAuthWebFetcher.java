/*
 * Fetches a URL with an OAuth-signed GET request on a background AsyncTask and reports the outcome
 * to an OAuthWebFetcherListener. A caller gets an instance from a static factory, may set the
 * timeout, query and JSON flag, then calls startFetchingAsynchronously, which checks connectivity,
 * arms a Timer and runs startFetching off the main thread. doInBackground turns each failure into
 * an integer code that onPostExecute maps to an onError message, or to onSuccess with the response
 * text. RemindTask shares the timer and the listenerCalled flag, and cancels the task if no result
 * arrived in time, which ends in onCancel.
 */
package com.quamevik.android.networking.http;

import android.content.Context;
import android.os.AsyncTask;

import com.quamevik.android.networking.commons.Constants;
import com.quamevik.android.networking.commons.Logger;
import com.quamevik.android.networking.commons.TSNetworkUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import net.oauth.ConsumerProperties;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.ParameterStyle;
import net.oauth.client.OAuthClient;
import net.oauth.client.URLConnectionClient;

import org.apache.http.client.ClientProtocolException;

public class OAuthWebFetcher {
	private Context mContext = null;
	private OAuthWebFetcherListener mListener;
	private byte[] responseBytes = null;
	/**
	 * Filled by startFetching from the response body and handed to onSuccess; it stays null until
	 * a fetch succeeds.
	 */
	public StringBuffer responseStringBuffer;
	private AsyncTask<Void, Void, Integer> asyncFetcherTask;
	private String url;
	private Hashtable<String, String> oAuthKeys;
	/**
	 * Written on the main thread by onPostExecute and read on the timer thread by RemindTask.
	 */
	private boolean listenerCalled = false;
	private String queryString;
	/**
	 * When true, startFetching appends "&format=json" to the URL after the encoded query.
	 */
	private boolean jsonRequestParameterAdded = false;
	/**
	 * Read only when startTimer schedules, so a new value counts only if set before
	 * startFetchingAsynchronously.
	 */
	private int requestTimeoutIntervalInSeconds = 120;
	private Timer timeoutTimer;
	String errorMessage = "";

     /**
      * Private, so instances come only from the static factories; a null query means no query is
      * appended.
      */
     private OAuthWebFetcher(Context context, OAuthWebFetcherListener listener, String url,
                             Hashtable<String, String> oAuthKeys, String query) {
		mContext = context;
		mListener = listener;
		this.url = url;
		this.oAuthKeys = oAuthKeys;
		this.queryString = query;
	}

	/**Fetches given url using GET method
     * @param context
     * @param listener
     * @param url
     * @param oAuthKeys
     * @return web fetcher object
     */
    public static OAuthWebFetcher oAuthWebFetcherGetRequest(
             Context context,
             OAuthWebFetcherListener listener, String url,
             Hashtable<String, String> oAuthKeys) {

         OAuthWebFetcher oAuthWebFetcher = new OAuthWebFetcher(context, listener, url, oAuthKeys, null);
         return oAuthWebFetcher;
    }

	 /**Fetches given url using GET method
     * @param context
     * @param listener
     * @param url
     * @param oAuthKeys
     * @param query
     * @return  web fetcher object
     */
    public static OAuthWebFetcher oAuthWebFetcherGetRequest(
             Context context,
             OAuthWebFetcherListener listener, String url,
             Hashtable<String, String> oAuthKeys, String query) {

         OAuthWebFetcher oAuthWebFetcher = new OAuthWebFetcher(context, listener, url, oAuthKeys, query);
         return oAuthWebFetcher;
    }
    /**
     * Description : 
     * This method is used to start fetching content asynchronously
     *  If Internet not available this method calls onError(Constants.StatusType.kResponseFailure,"INTERNET_NOT_AVAILABLE_ERROR", responseBytes);
     *  Otherwise starts fetching content asynchronously.
     */
    public void startFetchingAsynchronously(){
    	// With no network, no timer or task is created and onError is called at once on the
    	// caller's thread.
    	if(TSNetworkUtil.isNetworkAvailable(mContext)){
	    	// The timer is armed before the task exists; if it fired first, invalidateRequest
	    	// would find a null task and do nothing.
	    	startTimer();
	    	asyncFetcherTask = getTask();
	    	asyncFetcherTask.execute();
    	}else{
    		if (mListener != null) {
				mListener.onError(this, Constants.StatusType.kResponseFailure, "INTERNET_NOT_AVAILABLE_ERROR", responseBytes);
			}
    	}
	}
    
    /**
     * Description : 
     * This method is used to get timeout to WebFetcher
     * @return timeout
     */
    public int getTimeout(){
    	return requestTimeoutIntervalInSeconds;
    }
    
    /**
     * Description : 
     * This method is used to set timeout for WebFetcher
     * @param timeout
     */
    public void setTimeout(int timeout){
    	requestTimeoutIntervalInSeconds = timeout;
    }
    
    /**
     * Description : 
     * This method is used to get query
     * @return queryString
     */
    public String getQuery(){
    	return queryString;
    }
    
    /**
     * Description : 
     * This method is used to update query
     * @param queryString
     */
    public void updateQuery(String queryString){
    	this.queryString = queryString;
    }
    
    /**
     * Description : 
     * This method is used to check JSON RequestParaEnd
     * @return jsonRequestParameterAdded
     */
    public boolean getJSONRequestParaEnd(){
    	return jsonRequestParameterAdded;
    }
    
    /**
     * Description : 
     * This method is used to update JSON RequestParaEnd for adding querry parameter
     */
    public void setJSONRequestParaEnd( boolean flag){
    	this.jsonRequestParameterAdded = flag;
    }
    
    /**
     * Runs on the Timer's own thread once the timeout elapses.
     */
    private class RemindTask extends TimerTask {
        public void run() {
        	if(!listenerCalled){
        		// No result yet, so the running or pending task is cancelled, which leads to
        		// onCancelled and the listener's onCancel.
        		invalidateRequest();
        	}else{
        		listenerCalled = false;
        	}
        }
    }

    private void startTimer() {
        timeoutTimer = new Timer();
        // The delay is in milliseconds: the default 120 seconds gives 120 * 1000 = 120000. The int
        // product overflows for values above 2147483 seconds.
        timeoutTimer.schedule(new RemindTask(), requestTimeoutIntervalInSeconds * 1000);
    }
    
    
    public void invalidateRequest(){
    	// A finished or already cancelled task is left alone, so calling this twice or after
    	// completion does nothing.
    	if(asyncFetcherTask != null && (asyncFetcherTask.getStatus() == AsyncTask.Status.RUNNING || asyncFetcherTask.getStatus() == AsyncTask.Status.PENDING)){
    		// Passing true also interrupts the background thread if it is blocked in
    		// startFetching.
    		asyncFetcherTask.cancel(true);
		}
    }
	/** Starts fetching the contents from url */
	public void startFetching() throws Exception {
        // Blocks until the response arrives, so it must run off the main thread; calling it
        // directly arms no timeout.
        try {
    		OAuthClient client = new OAuthClient( new URLConnectionClient());
            Properties props = new Properties();

            // Every entry is copied into Properties so ConsumerProperties can read the settings
            // for the consumer named "yos"; a null table throws NullPointerException, which
            // doInBackground reports as code 4.
            Enumeration<String> keys = this.oAuthKeys.keys();
            while (keys.hasMoreElements()) {
            	 String key = keys.nextElement();
            	 String value = this.oAuthKeys.get(key);
            	 props.setProperty(key, value);
            }


			ConsumerProperties cp = new ConsumerProperties(props);

			OAuthConsumer consumer = new OAuthConsumer(null,
					cp.getConsumer("yos").consumerKey,
					cp.getConsumer("yos").consumerSecret, null);
			OAuthAccessor accessor = new OAuthAccessor(consumer);
			// Signatures use HMAC-SHA1 with the consumer secret read above.
			accessor.consumer.setProperty("oauth_signature_method",
					"HMAC-SHA1");
			
			// The request's URL is built afresh on each start; the url field stays as given.
			String requestUrl = url;
			if (queryString != null) {
				 // The query is form-encoded (a space becomes '+') and appended with no separator,
				 // so url must already end where the query belongs.
				 String encodeQuery = URLEncoder.encode(queryString, "UTF8");
				 requestUrl += encodeQuery;
			}
			
			if(jsonRequestParameterAdded){
				requestUrl = requestUrl + "&format=json";
			}

			OAuthMessage request = accessor.newRequestMessage("GET", requestUrl + "&format=json", null);
			// The signed OAuth parameters travel in the Authorization header rather than in the
			// query string.
			OAuthMessage authmsg = client.invoke(
					request,
					ParameterStyle.AUTHORIZATION_HEADER);
			 this.responseStringBuffer = new StringBuffer(authmsg.readBodyAsString());
         } catch (MalformedURLException me) {
        	 // Each failure is logged and then rethrown unchanged so doInBackground can classify
        	 // it.
        	 Logger.e("OAuthWebFetcher", me);
        	 throw me;
        } catch (OAuthException oe) {
        	Logger.e("OAuthWebFetcher", oe);
        	throw oe;
        } catch (IOException ioe) {
        	Logger.e("OAuthWebFetcher", ioe);
        	throw ioe;
        } catch (URISyntaxException e) {
			Logger.e("OAuthWebFetcher", e);
			throw e;
		}
	 }
	
	private AsyncTask<Void, Void, Integer> getTask() {
		return new AsyncTask<Void, Void, Integer>() {
			
	         @Override
	         protected void onCancelled() { 
	             super.onCancelled();
	             timeoutTimer.cancel();
	             if (mListener != null) {
	            	 mListener.onCancel(OAuthWebFetcher.this);
	             }
	         }

			@Override
			protected Integer doInBackground(Void... params) {
				try {
					startFetching();
				} catch (SocketTimeoutException e) {
					Logger.e(WebFetcher.class.getName(), e);
					return 0;
				} catch (UnknownHostException e) {
					Logger.e(WebFetcher.class.getName(), e);
					errorMessage = e.getMessage();
					return 1;
				} catch (ClientProtocolException ce) {
					Logger.e(WebFetcher.class.getName(), ce);
					errorMessage = getStackTrace(ce);
					return 2;
				} catch (IOException e) {
					Logger.e(WebFetcher.class.getName(), e);
					errorMessage = getStackTrace(e);
					return 3;
				} catch (Exception e) {
					Logger.e(WebFetcher.class.getName(), e);
					errorMessage = getStackTrace(e);
					return 4;
				}
				// Code 5 marks success; onPostExecute treats any code other than 0 to 4 as
				// success.
				return 5;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				// Set before the timer is cancelled, so a RemindTask that still runs afterwards
				// only resets the flag instead of cancelling.
				listenerCalled = true;
				timeoutTimer.cancel();
				if(result == 0) {
					if (mListener != null) {
					mListener.onError(OAuthWebFetcher.this, Constants.StatusType.kResponseFailure, "SOCKET_TIMEOUT_EXCEPTION", responseBytes);
					}
				} else if(result == 1) {
					if (mListener != null) {
					mListener.onError(OAuthWebFetcher.this, Constants.StatusType.kResponseFailure, "UNKNOWN_HOST_EXCEPTION", responseBytes);
					}
				} else if (result == 2) {
					if (mListener != null) {
						mListener.onError(OAuthWebFetcher.this, Constants.StatusType.kResponseFailure, "CLIENT_PROTOCOL_EXCEPTION", responseBytes);
					}	
				} else if (result == 3) {
					if (mListener != null) {
						// Any other IOException is reported to the listener as a lost connection.
						mListener.onError(OAuthWebFetcher.this, Constants.StatusType.kResponseFailure, "INTERNET_NOT_AVAILABLE_ERROR", responseBytes);
					}	
				} else if (result == 4) {
					if (mListener != null) {
						mListener.onError(OAuthWebFetcher.this, Constants.StatusType.kResponseFailure, "UN_EXPECTED_ERROR", responseBytes);
					}					
				} else{
					if (mListener != null) {
						mListener.onSuccess(OAuthWebFetcher.this, responseStringBuffer);
					}
				}
			}
		};
	}

	 /**
	  * Prints the throwable's stack trace into an in-memory writer and returns it as one string
	  * for errorMessage.
	  */
	 private static String getStackTrace(final Throwable e) {
		    final StringWriter result = new StringWriter();
		    final PrintWriter printWriter = new PrintWriter(result);
		    e.printStackTrace(printWriter);
		    return result.getBuffer().toString();
		 }
}
