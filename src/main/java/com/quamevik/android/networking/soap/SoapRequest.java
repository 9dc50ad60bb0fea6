/*
 * Sends a SOAP call as an asynchronous XML POST and turns the reply into listener callbacks.
 * send() builds a WebFetcher with Content-Type and SOAPAction headers. A successful body is first
 * checked with SoapFault.faultWithString. If it holds no fault, it is searched for the element
 * named by responseNodeName; that element's text goes to onSuccess with true, or the whole body
 * goes with false. Error bodies go through the same fault check and reach onFailure with the fault
 * or null. The constructor does not set responseNodeName, so it must be assigned before a reply
 * arrives.
 */
package com.quamevik.android.networking.soap;

import android.content.Context;

import com.quamevik.android.networking.commons.Constants;
import com.quamevik.android.networking.commons.Logger;
import com.quamevik.android.networking.http.WebFetcher;
import com.quamevik.android.networking.http.WebFetcherListener;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapRequest {

    private final static String TAG ="SoapRequest";
    private static final int TAG_POST_REQUEST = 2343;

    Context context;
    /**
     * Created by send() and replaced on each call, so cancelRequest reaches only the latest fetch.
     * Before send() it is null, and cancelling just logs the resulting exception.
     */
    WebFetcher webFetcher;
    public String url;
    public String soapAction;
    public String responseNodeName;
    public SoapRequestListener listener;

    public String postData;

    public SoapRequest(Context context,
            SoapRequestListener listener,
            String url,
            String action,
            String postData) {

        this.context = context;
        this.listener = listener;
        this.url = url;
        this.soapAction = action;
        this.postData = postData;
    }

    public void cancelRequest() {
        try
        {
            webFetcher.invalidateRequest();
        }
        catch (Exception ex) {
            Logger.e(TAG, ex);
        }
    }

    public void send() {

        webFetcher = WebFetcher.webFetcherXMLPostRequest(context, new WebFetcherListener() {

            @Override
            public void onSuccess(WebFetcher currWebFetcher, byte[] result) {
                // Decodes with the platform default charset.
                String soapString = new String(result);

                SoapFault soapFault = SoapFault.faultWithString(soapString);

                if (soapFault.hasFault) {
                    listener.onFailure(SoapRequest.this, soapFault);
                } else {
                    String nodeContent = fetchResponseNode(soapString);
                    if (nodeContent==null) {
                        listener.onSuccess(SoapRequest.this, soapString, false);
                    } else {
                        listener.onSuccess(SoapRequest.this, nodeContent, true);
                    }
                }

            }

            @Override
            public void onError(WebFetcher currWebFetcher, Constants.StatusType error,
                    String statusMsg, byte[] errorBody) {

                SoapFault fault;

                try {
                    // A null errorBody makes this constructor throw, which the catch turns into
                    // onFailure with a null fault.
                    String faultString = new String(errorBody);

                    fault = SoapFault.faultWithString(faultString);

                    if (fault.hasFault) {
                        listener.onFailure(SoapRequest.this, fault);
                    } else {
                        listener.onFailure(SoapRequest.this, null);
                    }
                } catch (Exception ex) {
                    listener.onFailure(SoapRequest.this, null);
                }

                Logger.i(TAG, "error " + statusMsg);
            }

            @Override
            public void onCancel(WebFetcher currWebFetcher) {
                Logger.i(TAG, "onCancel ");
                listener.onCancel(SoapRequest.this);
            }
        }, url, TAG_POST_REQUEST, postData, true);
        // Both headers are set before startFetchingAsynchronously, so they accompany the POST.
        webFetcher.addHeaderField("Content-Type", "text/xml");
        webFetcher.addHeaderField("SOAPAction", soapAction);
        webFetcher.startFetchingAsynchronously();
    }

    /**
     * For each start tag whose name equals responseNodeName ignoring case, the next text event
     * becomes the result, whitespace included. If an end tag comes first, the result is an empty
     * string, and a later match overwrites an earlier one. For example, <GetResult>42</GetResult>
     * yields 42.
     */
    private String fetchResponseNode(String soapString) {

        String retVal = null;

        if (soapString == null) {

            retVal = null;

        } else {
            try {

                XmlPullParserFactory factory = XmlPullParserFactory
                        .newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(new StringReader(soapString));
                int eventType = xpp.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {

                    switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:

                        // A null responseNodeName never matches, because equalsIgnoreCase returns
                        // false for null, so the result stays null.
                        if (xpp.getName().equalsIgnoreCase(responseNodeName)) {
                            retVal = "found";
                        }

                        break;

                    case XmlPullParser.END_TAG:
                        // The response node closed with no text event, so its content is empty
                        if (retVal == "found") {
                            retVal = "";
                        }
                        break;

                    case XmlPullParser.TEXT:
                        // "found" marks that the response node's start tag has been seen
                        if (retVal == "found") {
                            retVal = xpp.getText();
                        }
                        break;
                    }

                    eventType = xpp.next();
                }
            } catch (IOException e) {
                // Null here makes send() pass the whole response with false.
                retVal = null;
            } catch (XmlPullParserException e) {
                retVal = null;
            }
        }
        return retVal;
    }
}
